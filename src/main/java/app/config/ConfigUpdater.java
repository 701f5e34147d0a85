/*
 * Builds and queues HTTP form requests for client configuration and OAuth access tokens on a
 * shared TransactionProcessor, then turns each reply into updates of the CoreManager reached
 * through the listener. Every request uses the same ResponseHandler. The busy flag, set by
 * whichever fetch method ran last, tells that handler whether to parse a reply as an access token
 * or as a configuration. A parsed token leads on to fetchWithAccessToken, a provisioning reply
 * leads on to fetchConfigWithKey at its new URL, and an OAuth-only configuration asks the platform
 * side for sign-in. A complete configuration is applied to the core, which is then started or shut
 * down.
 */
package app.config;

import app.audio3.ChannelChangeRunnable;
import app.audio3.ChannelManager;
import app.call2.DispatchTask;
import app.core.CryptoProvider;
import app.core.DebugLog;
import app.core.ResponseParser;
import app.core2.CoreManager;
import app.observers.ActionRunnable;
import app.transaction.TransactionProcessor;

import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.OauthAccessToken;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.core.webservice.WebserviceFailureResponse;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;

import java.util.Hashtable;

/**
 * Fetches the client configuration and reports the results to the core.
 */
public final class ConfigUpdater {
    /**
     * One flag covers every request in flight. fetchAccessToken sets it and every other fetch
     * method clears it, so the most recent call decides how replies are parsed.
     */
    public boolean busy = false;
    /**
     * Typed as the empty ConfigUpdateCallback, yet every use casts it to
     * CoreManager.ConfigUpdateListener. It must therefore hold one of those before any reply
     * arrives or before fetchConfigWithKey fails.
     */
    public ConfigUpdateCallback listener = null;
    /**
     * The single listener handed to every transaction this class queues.
     */
    public final ResponseHandler responseHandler = new ResponseHandler();
    /**
     * Cast to VoicePrivacyBridge wherever the public key is read, so it must also implement that
     * type. A failed cast is caught and logged like any other key error.
     */
    public final CryptoProvider keyProvider;
    public final ResponseParser parser;
    /**
     * Shared client whose device token is overwritten by each fetch method before it queues a
     * transaction.
     */
    public final TransactionProcessor httpClient;
    private static final String CONTENT_TYPE = "application/json";

    /**
     * Queues a configuration request carrying the page query parameter, the protocol version and,
     * when it can be read, the public key in hex. A key error is only logged, and the request
     * still goes out without PublicKey. The retries argument sets whether the transaction may be
     * retried.
     */
    public void fetchConfig(String url, String deviceToken, boolean retries) {
        // Need to generate version & public key as well.
        Hashtable<String, String> queryParams = new Hashtable<>(2); // max two parameters
        queryParams.put("page", CONFIG_UPDATE_PAGE);
        // Create body
        Hashtable<String, String> bodyParams = new Hashtable<>(2);
        byte[] publicKey = null;
        try {
            publicKey = ((VoicePrivacyBridge) keyProvider).getEcDsaPublicKey();
        } catch (Exception e) {
            DebugLog.exception(e);
            // And ignore
        }
        if (publicKey != null) {
            bodyParams.put("PublicKey", Helpers.toHexString(publicKey));
        } else {
            DebugLog.debug0(2, "CU: public key null");
        }
        bodyParams.put("PROTOCOL_VERSION", Integer.toString(13));
        // Create headers
        Hashtable<String, String> headers = new Hashtable<>(1);
        headers.put("ACCEPT", CONTENT_TYPE);
        // The token is stored on the shared client rather than on this transaction, which is why
        // each fetch method sets it again before queueing.
        httpClient.setDeviceToken(deviceToken);
        // Clearing busy makes the ResponseHandler parse the reply as a configuration.
        busy = false;
        // Send transaction
        TransactionProcessor.Transaction transaction = new TransactionProcessor.FormTransaction(url, queryParams, bodyParams, headers, responseHandler);
        // The type number differs per request kind: 16384 for configuration fetches, 16385 for the
        // access token request and 16386 for the token-authorized configuration fetch.
        transaction.type = 16384;
        transaction.retryable = retries;
        transaction.flagged = true;
        httpClient.addTransaction(transaction);
    }

    /**
     * Works like fetchConfig but sends no query parameters and no protocol version, and it
     * requires the public key. Without the key nothing is queued, and the listener gets
     * onConfigUpdateWsError with code 3 and no details. This transaction is never retryable.
     */
    public void fetchConfigWithKey(String url, String deviceToken) {
        // Need to generate version & public key as well.
        Hashtable<String, String> queryParams = null; // no parameters
        // Create body
        Hashtable<String, String> bodyParams = new Hashtable<>(2);
        byte[] publicKey = null;
        try {
            publicKey = ((VoicePrivacyBridge) keyProvider).getEcDsaPublicKey();
        } catch (Exception e) {
            DebugLog.exception(e);
            // And ignore
        }
        if (publicKey != null) {
            bodyParams.put("PublicKey", Helpers.toHexString(publicKey));
            // Create headers
            Hashtable<String, String> headers = new Hashtable<>(1);
            headers.put("ACCEPT", CONTENT_TYPE);
            httpClient.setDeviceToken(deviceToken);
            busy = false;
            // Send transaction
            TransactionProcessor.Transaction transaction = new TransactionProcessor.FormTransaction(url, queryParams, bodyParams, headers, responseHandler);
            transaction.type = 16384;
            transaction.retryable = false;
            httpClient.addTransaction(transaction);
        } else {
            DebugLog.debug0(2, "CU: public key null");
            ((CoreManager.ConfigUpdateListener) listener).onConfigUpdateWsError(3, null);
        }
    }

    /**
     * Queues a configuration request authorized by accessToken, with the public key and any extra
     * params in the body and any headerParams added to the headers. The params and headerParams
     * are merged after the built-in entries, so a duplicate key replaces access_token, PublicKey
     * or ACCEPT. Hashtable rejects null values, so accessToken must not be null.
     */
    public void fetchWithAccessToken(String url, String deviceToken, String accessToken, Hashtable<String, String> params, Hashtable<String, String> headerParams) {
        // Create body
        Hashtable<String, String> bodyParams = new Hashtable<String, String>(3 + (params != null ? params.size() : 0)); // access token, public key, optional params
        bodyParams.put("access_token", accessToken);
        // the configuration service asks for the device's key with every configuration request
        try {
            // If reading or hex-encoding the key throws, the exception is logged and the body
            // simply lacks PublicKey.
            bodyParams.put("PublicKey", Helpers.toHexString(((VoicePrivacyBridge) keyProvider).getEcDsaPublicKey()));
        } catch (Exception e) {
            DebugLog.exception(e);
        }
        if (params != null) {
            bodyParams.putAll(params);
        }
        // Create headers
        Hashtable<String, String> headers = new Hashtable<>(1);
        headers.put("ACCEPT", CONTENT_TYPE);
        if (headerParams != null) {
            headers.putAll(headerParams);
        }
        httpClient.setDeviceToken(deviceToken);
        // Cleared so that the reply, which usually follows a parsed access token, comes back
        // through the configuration branch.
        busy = false;
        // Send transaction
        TransactionProcessor.Transaction transaction = new TransactionProcessor.FormTransaction(url, null, bodyParams, headers, responseHandler);
        transaction.type = 16386;
        transaction.retryable = true;
        httpClient.addTransaction(transaction);
    }

    /**
     * Trades the authorization code of the OAuth redirect for an access token at url (the
     * configuration's accessUrl). The reply is parsed as an access token (busy), which then
     * fetches the configuration with it.
     */
    public void fetchAccessToken(String url, String deviceToken, String clientId, String code) {
        Hashtable<String, String> bodyParams = new Hashtable<>(4);
        bodyParams.put("grant_type", "authorization_code");
        bodyParams.put("code", code);
        bodyParams.put("client_id", clientId);
        bodyParams.put("redirect_uri", "https://localhost");
        Hashtable<String, String> headers = new Hashtable<>(1);
        headers.put("ACCEPT", CONTENT_TYPE);
        httpClient.setDeviceToken(deviceToken);
        // Only this method sets busy, so replies are parsed as access tokens until another fetch
        // method clears it.
        busy = true;
        TransactionProcessor.Transaction transaction = new TransactionProcessor.FormTransaction(url, null, bodyParams, headers, responseHandler);
        transaction.type = 16385;
        transaction.retryable = true;
        httpClient.addTransaction(transaction);
    }

    /**
     * Constructor.
     *
     * @param keyProvider Supplies the public key sent with config requests.
     * @param parser      Parser for configuration and access token responses.
     * @param httpClient  Processor that sends the transactions.
     */
    public ConfigUpdater(CryptoProvider keyProvider, ResponseParser parser, TransactionProcessor httpClient) {
        this.keyProvider = keyProvider;
        this.parser = parser;
        this.httpClient = httpClient;
    }

    /**
     * Shared transaction listener for every request of this class; it relays transport errors and
     * dispatches each reply by the busy flag.
     */
    public final class ResponseHandler implements TransactionProcessor.TransactionListener {
        /**
         * Transport failures go straight to the listener's onConfigUpdateError with the
         * processor's code and message.
         */
        @Override
        public void onError(TransactionProcessor.Transaction t, int errcode, String errmsg) {
            ((CoreManager.ConfigUpdateListener) listener).onConfigUpdateError(errcode, errmsg);
        }

        /**
         * Decodes the reply with the system encoding and logs it when debug bit 0x20 is on. It
         * then either handles an access token (when busy is set) or parses a configuration and
         * acts on the kind it turns out to be.
         */
        @Override
        public void onResponse(TransactionProcessor.Transaction t, byte[] data) {
            // Data is configuration in some format.
            Configuration configuration;
            String dataStr = Helpers.byteArrayToString(data);
            int length = dataStr.length();
            // The reply is logged in slices of at most 1024 chars. For example, a 2500-char reply
            // prints as 0-1024, 1024-2048 and 2048-2500, because the end index i + min(length - i,
            // 1024) never passes length.
            if ((DebugLog.getFilter() & 0x20) == 32) {
                int MAX_PRINT_LEN = 1024;
                DebugLog.debug0(32, "CU: Got data: ");
                for (int i = 0; i < length; i += MAX_PRINT_LEN) {
                    DebugLog.debug0(32, dataStr.substring(i, i + Math.min(length - i, MAX_PRINT_LEN)));
                }
            }
            if (busy) {
                // Parse access token

                OauthAccessToken oauthToken = parser.parseAccessTokenResponse(dataStr);
                // A missing parse result, or a token without access_token, reports error 5 with
                // the bad-config message.
                if ((oauthToken == null) || (oauthToken.access_token == null)) {
                    ((CoreManager.ConfigUpdateListener) listener).onConfigUpdateError(5, "Config Update Failure: ERROR_BAD_CONFIG");
                } else {
                    CoreManager.ConfigUpdateListener coreListener = (CoreManager.ConfigUpdateListener) listener;
                    DebugLog.debug0(8, "CM: Got access token. Try to get config");
                    CoreManager core = coreListener.coreManager;
                    // A stopped core drops the token. Otherwise the session moves to PROVISIONING,
                    // the timeout restarts, and the configuration is fetched with the token from
                    // the configUrl of the oauthConfig that the OAuth branch below stored in
                    // core.configuration.
                    if (core.running) {
                        core.setSessionState(SessionState.PROVISIONING);
                        core.restartTimeout();
                        DebugLog.event("CONFIG_UPDATE ACCESS_TOKEN NETWORK=%s",
                                String.valueOf(core.network.getIpVersion()));
                        core.configUpdater.fetchWithAccessToken(core.configuration.oauthConfig.configUrl, core.provisionInfo.deviceToken, oauthToken.access_token, null, null);
                    } else {
                        DebugLog.debug0(2, "CM: Core not running. Drop access token.");
                    }
                }
            } else {
                // Parse configuration
                configuration = new Configuration();
                WebserviceFailureResponse.Failure failure = parser.parseConfigurationFile(configuration, dataStr);
                // The first parse decodes with the system encoding. If it succeeds but declares a
                // different encoding (compared ignoring case), the raw bytes are decoded again
                // with the declared one and parsed into a fresh Configuration, so nothing from the
                // first pass carries over.
                if ((failure == null) && (!configuration.encoding.equalsIgnoreCase(Helpers.getSystemEncoding()))) {
                    DebugLog.debug3(2, "CU: The encoding of the received config did not match what we expected. Re-decode it. ", configuration.encoding, " != ", Helpers.getSystemEncoding());
                    dataStr = Helpers.byteArrayToString(data, 0, data.length, configuration.encoding);
                    configuration = new Configuration();
                    failure = parser.parseConfigurationFile(configuration, dataStr);
                }
                // Parse failures go to onConfigUpdateWsError with the failure code and, if
                // present, the details value.
                if (failure != null) {
                    ((CoreManager.ConfigUpdateListener) listener).onConfigUpdateWsError(failure.code, (failure.details != null) ? failure.details.value : null);
                } else {
                    // Configuration is parsed.
                    if (configuration.provisionInfo != null) {
                        DebugLog.debug0(8, "CU: Got provision config");
                        Configuration.ProvisionInfo provisionInfo = configuration.provisionInfo;
                        // A provisioning reply with a configUrl ends here. When the core is
                        // running, it keeps the provision info, a runnable is posted to the
                        // ChannelManager handler, and the configuration is fetched from the new
                        // URL with the new device token. Provision info without a configUrl falls
                        // through to the checks below.
                        if (provisionInfo.configUrl != null) {
                            CoreManager.ConfigUpdateListener coreListener = (CoreManager.ConfigUpdateListener) listener;
                            DebugLog.debug1(32, "CM: provisionConfigInd: ", provisionInfo);
                            CoreManager core = coreListener.coreManager;
                            if (core.running) {
                                DebugLog.event("CONFIG_UPDATE PROVISION_CONFIG NETWORK=%s",
                                        String.valueOf(core.network.getIpVersion()));
                                core.provisionInfo = provisionInfo;
                                ChannelManager channelManager = (ChannelManager) core.platformCallback;
                                channelManager.handler.post(new ActionRunnable(channelManager, provisionInfo, 6));
                                core.configUpdater.fetchConfigWithKey(provisionInfo.configUrl, provisionInfo.deviceToken);
                                return;
                            }
                            DebugLog.debug0(2, "CM: Core not running. Drop provision config.");
                            return;
                        }
                    }
                    // Three outcomes follow: a valid configuration is applied, an invalid one that
                    // still holds a valid OAuth config starts user sign-in, and anything else
                    // reports error 5.
                    boolean ok = configuration.isValid();
                    if ((!ok) && (Helpers.isValidOAuthConfig(configuration))) {
                        CoreManager.ConfigUpdateListener coreListener = (CoreManager.ConfigUpdateListener) listener;
                        DebugLog.debug1(32, "CM: oauthConfigInd: ", configuration);
                        CoreManager core = coreListener.coreManager;
                        if (core.running) {
                            // Stored so that the access token branch above can later read its
                            // oauthConfig.configUrl.
                            core.configuration = configuration;
                            Helpers.setSystemEncoding(configuration.encoding);
                            core.setSessionState(SessionState.WAITING_FOR_SIGN_IN);
                            core.retryCount = 0;
                            DebugLog.event("CONFIG_UPDATE OAUTH_CONFIG NETWORK=%s",
                                    String.valueOf(core.network.getIpVersion()));
                            ChannelManager channelManager = (ChannelManager) core.platformCallback;
                            Configuration.OauthConfig oauthConfig = configuration.oauthConfig;
                            String oauthUrl = oauthConfig.oauthUrl;
                            String accessUrl = oauthConfig.accessUrl;
                            // Authorization code flow when an access URL is configured, token flow otherwise
                            String responseType = accessUrl != null && accessUrl.length() != 0 ? "code" : "token";
                            Debugger.s("MO", "userAuthenticationRequired: url=" + oauthUrl);
                            channelManager.handler.post(new ChannelChangeRunnable(channelManager, oauthUrl, responseType));
                        } else {
                            DebugLog.debug0(2, "CM: Core not running. Drop oauth config.");
                        }
                    } else {
                        if (ok) {
                            // Here merge basic featureKeys into one because they are now handled the same
                            if (configuration.featureKeys[FeatureKey.FK_FORCE_DUTY_MODE]) {
                                // While forced duty mode is on, disabling location is never
                                // allowed, whatever the server sent.
                                configuration.featureKeys[FeatureKey.FK_ALLOW_LOCATION_DISABLE] = false;
                            }
                            CoreManager.ConfigUpdateListener coreListener = (CoreManager.ConfigUpdateListener) listener;
                            DebugLog.debug1(32, "CM: userConfigInd: ", configuration);
                            CoreManager core = coreListener.coreManager;
                            // In PROVISIONING every field checked below must be present, with
                            // userId checked only from session API version 12 up. Otherwise the
                            // core moves to UNREGISTERED, reports error 38 and shuts down. Outside
                            // PROVISIONING these fields are not checked.
                            if (!core.running) {
                                DebugLog.debug0(2, "CM: Core not running. Drop user config.");
                            } else if (core.sessionState == SessionState.PROVISIONING && (core.session.protocolVersion >= 12 && configuration.userId <= 0
                                    || configuration.username == null || configuration.userToken < 0
                                    || configuration.serverName == null || configuration.serverPort <= 0
                                    || configuration.serverUrl == null || configuration.globalToken < 0)) {
                                DebugLog.debug0(1, "CM: Invalid client config during provisioning. Bail out.");
                                core.setSessionState(SessionState.UNREGISTERED);
                                ((ChannelManager) core.platformCallback).reportError(ErrorCode.CONFIG_UPDATE_FAILURE_INTERNAL, null);
                                CoreManager.shutdown(core);
                            } else {
                                // Queued transactions of type 2 are removed when the list URL
                                // changed, or when it is unchanged (or was unset before) and the
                                // server URL changed. For example, a previous listUrl of "a" and a
                                // new one of null count as a change. A previous serverUrl of null
                                // never triggers removal by itself.
                                Configuration previous = core.configuration;
                                if (previous != null) {
                                    String listUrl = previous.listUrl;
                                    if (listUrl == null || listUrl.equals(configuration.listUrl)) {
                                        // Here core.configuration is still the previous
                                        // configuration, the same object as previous.
                                        String serverUrl = core.configuration.serverUrl;
                                        if (serverUrl != null && !serverUrl.equals(configuration.serverUrl)) {
                                            DebugLog.debug0(2, "CM: URL change detected. Cleanup transaction processor queue");
                                            core.transactionProcessor.removeTransactions(new int[]{2});
                                        }
                                    } else {
                                        DebugLog.debug0(2, "CM: URL change detected. Cleanup transaction processor queue");
                                        core.transactionProcessor.removeTransactions(new int[]{2});
                                    }
                                }
                                Helpers.setSystemEncoding(configuration.encoding);
                                if (configuration.oauthConfig != null) {
                                    DebugLog.debug0(8, "CM: This config has an oauthConfig");
                                }
                                // applyConfiguration runs while core.configuration still holds the
                                // previous config; the new one is stored only afterwards, with the
                                // retry count reset and the settings updated.
                                CoreManager.applyConfiguration(core, configuration);
                                core.configuration = configuration;
                                core.retryCount = 0;
                                CoreManager.updateSettings(core);
                                DebugLog.event("CONFIG_UPDATE USER_CONFIG NETWORK=%s",
                                        String.valueOf(core.network.getIpVersion()));
                                ChannelManager channelManager = (ChannelManager) core.platformCallback;
                                Configuration stored = core.configuration;
                                Debugger.i("MO", "storeConfiguration");
                                // The stored configuration is posted to the ChannelManager handler
                                // as a DispatchTask rather than handled inline.
                                channelManager.handler.post(new DispatchTask(channelManager, stored, 5));
                                // A core that CoreManager.isReady rejects is shut down; a ready
                                // core starts its startHandler only if it is still running.
                                if (CoreManager.isReady(core)) {
                                    if (core.running) {
                                        core.startHandler.start();
                                    }
                                } else {
                                    CoreManager.shutdown(core);
                                }
                            }
                        }
                        // Reached only for a configuration that is invalid and also not a valid
                        // OAuth config, because the OAuth case takes the other branch.
                        if (!ok) {
                            ((CoreManager.ConfigUpdateListener) listener).onConfigUpdateError(5, "Config Update Failure: ERROR_BAD_CONFIG");
                        }
                    }
                }
            }
        }
    };

    /**
     * Receives the results of configuration updating.
     */
    public interface ConfigUpdateCallback {
    }

    /**
     * Value of the page query parameter, sent only by fetchConfig.
     */
    private static final String CONFIG_UPDATE_PAGE = "configUpdate";
}
