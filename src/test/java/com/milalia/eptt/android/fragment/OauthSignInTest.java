package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.webkit.WebView;
import android.widget.TextView;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.di.base.BaseActivity;
import com.milalia.eptt.core.common.ErrorCode;
import com.sun.net.httpserver.HttpServer;
import com.syscom.eptt.android.R;

import app.core2.CoreManager;
import app.eventqueue.EventQueue;
import app.util.CommonUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.pttserver.PttServer;

/**
 * OAuth sign-in: activating an account that signs in through an identity provider gets
 * the OAuth configuration from the stand-in server; the started app shows the sign-in screen on
 * the login page, whose redirect to https://localhost is caught by its web view. A refusal
 * (?error=access_denied) reaches the screen as an error; a redirect carrying ?code= has the core
 * post that code to the configuration's access URL (the identity provider's token endpoint, here
 * an endpoint of this test), fetch the user's configuration with the access token it answers,
 * and register. The sign-in screen, recreated as the device turns, shows the login page again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
public class OauthSignInTest {
    @Test
    public void refusalShowsAnErrorAndACodeSignsIn() throws Exception {
        LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<>();
        HttpServer tokenEndpoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tokenEndpoint.createContext("/token", ex -> {
            String request = ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posted.add(request);
            // the identity provider issues a token for the code its login page gave, and refuses others
            boolean good = request.contains("code=AUTH123");
            byte[] answer = (good ? "{\"access_token\":\"TOKEN1\",\"token_type\":\"Bearer\"}" : "{\"error\":\"invalid_grant\"}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(good ? 200 : 400, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        tokenEndpoint.start();
        PttServer server = new PttServer(0, 0, 0, Files.createTempDirectory("pttserver"));
        int alice = server.addUser("alice", "Alice", "A", "CODEA1");
        server.useOAuth(alice, "http://127.0.0.1:1/login", "http://127.0.0.1:" + tokenEndpoint.getAddress().getPort() + "/token");
        server.start();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ActivityController<? extends Activity> controller = StartAppTest.launch(server.provisionUrl());
        BaseActivity first = (BaseActivity) controller.get();
        try {
            ActivationFragment screen = (ActivationFragment) container(first);
            screen.getBinding().inputField.setText("CODEA1");
            screen.getBinding().provisionButton.performClick();
            await(() -> container(first) instanceof OauthFragment);
            // the device turns while the sign-in screen shows: the screen comes back on the login page
            controller.recreate();
            BaseActivity activity = (BaseActivity) controller.get();
            await(() -> container(activity) instanceof OauthFragment);
            WebView web = container(activity).requireView().findViewById(R.id.webview);
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:1/login"));
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("response_type=code"));

            // the user refuses at the login page
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost/?error=access_denied"));
            // the identity provider refuses the code the refusal leaves; the screen shows that error
            String remedy = CommonUtils.getErrorRemedy(activity, ErrorCode.NETWORK_TIMEOUT);
            await(() -> {
                TextView shown = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
                return shown != null && remedy.contentEquals(shown.getText());
            });
            assertFalse(activity.dialogFactory.hasDialog("SIGNING_IN"));
            assertFalse(server.registeredUsers().contains(alice));

            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost/?code=AUTH123"));
            await(() -> posted.stream().anyMatch(r -> r.contains("code=AUTH123")));
            String request = posted.stream().filter(r -> r.contains("code=AUTH123")).findFirst().get();
            assertTrue(request, request.startsWith("POST ") && request.contains("grant_type=authorization_code")
                    && request.contains("client_id=com.syscom.eptt.android"));
            await(() -> server.registeredUsers().contains(alice));
            await(() -> container(activity) instanceof TabFragment);

            // a failure answer whose value is null keeps its code, and the app hears of it
            CoreManager core = ESChatServiceConnection.coreManager.service.coreManager.coreSession;
            byte[] failure = "{\"failure\":{\"code\":41,\"details\":{\"param\":\"PublicKey\",\"value\":null}}}".getBytes(StandardCharsets.UTF_8);
            core.eventQueue.post(new EventQueue.QueuedEvent() {
                @Override
                public void process() {
                    core.configUpdater.responseHandler.onResponse(null, failure);
                }
            });
            await(() -> activity.getActivationViewModel().getErrors().getValue() != null
                    && activity.getActivationViewModel().getErrors().getValue().error == ErrorCode.CONFIG_UPDATE_FAILURE_PUBLIC_KEY_REQUIRED);
        } finally {
            controller.pause().stop().destroy();
            ESChatServiceConnection.coreManager.service.coreManager.destroyCore(false);
            server.stop();
            tokenEndpoint.stop(0);
        }
    }
}
