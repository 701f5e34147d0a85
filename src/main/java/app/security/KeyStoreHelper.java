/*
 * Keeps an RSA key pair in the Android keystore under one fixed alias and uses it to wrap secrets
 * stored as Base64 strings in SharedPreferences, chiefly AES keys that then encrypt strings and
 * byte arrays with the IV prepended to the ciphertext. init must run first: it fills the shared
 * static prefs and creates the key pair, and while prefs is null the store, retrieve and remove
 * methods fail. When the disableLocalEncryption tunable is set, the encryption methods return
 * their input unchanged and stored keys are kept as plain strings.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.jcommon.Debugger;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class KeyStoreHelper {
    /**
     * True only while createKeys is generating the pair, so isSigningKeyReady reports false
     * meanwhile; the finally block in createKeys resets it even when generation throws.
     */
    public static boolean creatingKey;
    private static final String KS_PROVIDER = "AndroidKeyStore";
    /**
     * Null until init assigns it; storeKey, retrieveKey and removeKey check for null and fail
     * instead of throwing.
     */
    public static SharedPreferences prefs;
    /**
     * Monitor taken only by init, so two callers cannot both assign prefs and start key creation
     * at once.
     */
    public static final Object lock = new Object();
    private static final String SIGNING_KEY_PAIR_ALIAS = "EPTT_KSH_ALIAS";
    /**
     * Preference name of the AES key used by encryptAESBytes and decryptAESBytes, created on first
     * encryption.
     */
    private static final String AES_KEY_DB = "dbkey";

    /**
     * Encrypts the key string's default-charset bytes with the public key from the alias
     * certificate, Base64-encodes the result and commits it under keyName. RSA with PKCS#1 v1.5
     * padding and a 2048-bit key accepts at most 245 bytes (256 minus 11); a Base64-encoded
     * 32-byte AES key with its trailing newline is 45 bytes and fits. Returns false, writing
     * nothing, when prefs is null, the certificate is missing or encryption throws.
     */
    public static boolean storeKey(String key, String keyName) {
        Debugger.i("KSH", "storeKey key for name = " + keyName);
        if (prefs == null) {
            Debugger.w("KSH", "sharedPref is null");
            return false;
        }

        String keyStr = key;
        if (!PlatformTunablesHelper.tunables().disableLocalEncryption) {
            // encrypt the key using master keys
            Debugger.i("KSH", "encrypt key using master RSA key");
            try {
                Certificate cert = getCertificate();
                // A null certificate means the alias is absent or the keystore failed to load;
                // keyStr then stays null so nothing is written.
                if (cert == null) {
                    keyStr = null;
                } else {
                    PublicKey pubKey = cert.getPublicKey();
                    Cipher cipher = getMasterCipher();
                    cipher.init(Cipher.ENCRYPT_MODE, pubKey);
                    byte[] bdata = cipher.doFinal(key.getBytes());
                    keyStr = Base64.encodeToString(bdata, Base64.DEFAULT);
                }
            } catch (Exception e) {
                Debugger.e("KSH", "Exception encrypting data with master key: ", e);
                keyStr = null;
            }
        }

        if (keyStr != null) {
            SharedPreferences.Editor editor = prefs.edit();
            Debugger.i("KSH", ("storeKey encrypted key bytes length " + keyStr.length()));
            editor.putString(keyName, keyStr);
            // commit writes synchronously and its result becomes the return value, so callers
            // learn whether the entry reached storage.
            return editor.commit();
        } else {
            Debugger.e("KSH", "Failed to store key for " + keyName);
            return false;
        }
    }

    /**
     * Reverses storeKey: reads the Base64 entry, decodes it and decrypts it with the alias private
     * key. Returns null when prefs is null, the entry is missing or empty, or decryption throws;
     * with encryption disabled the stored string is returned as is.
     */
    public static String retrieveKey(final String keyName) {
        Debugger.v("KSH", "retrieveKey retrieving key for name = " + keyName);
        if (prefs == null) {
            Debugger.w("KSH", "sharedPref is null");
            return null;
        }
        String keyStr = prefs.getString(keyName, null);
        if (keyStr == null || keyStr.length() <= 0) {
            Debugger.w("KSH", "retrieveKey error retrieving key for name = " + keyName);
            return null;
        }

        if (PlatformTunablesHelper.tunables().disableLocalEncryption) {
            return keyStr;
        } else {
            Debugger.v("KSH", "decrypt key using master RSA key");
            try {
                PrivateKey keyEntry = getPrivateKey();
                Cipher cipher = getMasterCipher();
                cipher.init(Cipher.DECRYPT_MODE, keyEntry);
                byte[] encryptedBytes = cipher.doFinal(Base64.decode(keyStr, Base64.DEFAULT));
                // Decoded with the default charset, matching the getBytes call in storeKey.
                return new String(encryptedBytes);
            } catch (Exception e) {
                Debugger.e("KSH", "Exception decrypting data with master key: ", e);
                return null;
            }
        }
    }

    /**
     * Wraps the Base64-decoded bytes of the stored string as an AES key spec; a null or empty
     * result from retrieveKey yields null.
     */
    public static SecretKey retrieveAESKey(final String keyName) {
        SecretKey aesKey = null;
        String keyStr = retrieveKey(keyName);
        if (keyStr != null && keyStr.length() > 0) {
            byte[] rawKey = Base64.decode(keyStr, Base64.DEFAULT);
            aesKey = new SecretKeySpec(rawKey, "AES");
        } else {
            Debugger.w("KSH", "retrieveAESKey error retrieving key for name = " + keyName);
        }
        return aesKey;
    }

    /**
     * The commit result is ignored, so a failed removal is not reported.
     */
    public static void removeKey(final String keyName) {
        Debugger.i("KSH", "removeKey for name = " + keyName);
        if (prefs == null) {
            Debugger.w("KSH", "sharedPref is null");
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(keyName);
        editor.commit();
    }

    /**
     * Builds the RSA/NONE/PKCS1Padding transformation, the padding createKeys allows for the pair;
     * a new Cipher per call keeps callers from sharing cipher state.
     */
    public static Cipher getMasterCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        return Cipher.getInstance(String.format("%s/%s/%s", KeyProperties.KEY_ALGORITHM_RSA, "NONE", KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1));
    }


    /**
     * load(null) must precede any query on the Android keystore. Returns null when the alias has
     * no entry or any step throws.
     */
    public static Certificate getCertificate() {
        Certificate cert = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(KS_PROVIDER);
            keyStore.load(null);
            cert = keyStore.getCertificate(SIGNING_KEY_PAIR_ALIAS);
        } catch (Exception e) {
            Debugger.s("KSH", "Fail getCertificate: " + SIGNING_KEY_PAIR_ALIAS);
            Debugger.e("KSH", e.getMessage(), e);
        }
        return cert;
    }

    /**
     * The key is read without a password; a missing alias or any keystore error gives null.
     */
    public static PrivateKey getPrivateKey() {
        PrivateKey key = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(KS_PROVIDER);
            keyStore.load(null);
            key = (PrivateKey)keyStore.getKey(SIGNING_KEY_PAIR_ALIAS, null);
        } catch (Exception e) {
            Debugger.s("KSH", "Fail getPrivateKey: " + SIGNING_KEY_PAIR_ALIAS);
            Debugger.e("KSH", e.getMessage(), e);
        }
        return key;
    }

    /**
     * Falls back to android.util.Log when no Debugger instance exists, so messages from init and
     * createKeys are kept even before Debugger is set up.
     */
    public static void logWarning(String message) {
        if (Debugger.getInstance() == null)
            Log.w("KSH", message);
        else
            Debugger.w("KSH", message);
    }

    /**
     * Returns true at once when encryption is disabled and false while creatingKey is set;
     * otherwise the result is whether the alias exists, with keystore errors read as false.
     */
    public static boolean isSigningKeyReady() {
        if (PlatformTunablesHelper.tunables().disableLocalEncryption) {
            return true;
        }

        String message = "isSigningKey alias=" + SIGNING_KEY_PAIR_ALIAS + ", creating=" + creatingKey;
        if (Debugger.getInstance() == null)
            Log.i("KSH", message);
        else
            Debugger.i("KSH", message);

        if (creatingKey) {
            return false;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance(KS_PROVIDER);
            keyStore.load(null);
            return keyStore.containsAlias(SIGNING_KEY_PAIR_ALIAS);
        } catch (Exception e) {
            Debugger.w("KSH", e.getMessage(), e);
        }
        return false;
    }

    /**
     * Generates a 2048-bit RSA pair with public exponent 65537 inside the Android keystore under
     * the alias, allowed to encrypt and decrypt with the PKCS#1 padding getMasterCipher uses. The
     * generator stores the pair itself; the returned KeyPair is only logged. Checked generator
     * exceptions are rethrown as RuntimeException, and nothing is generated when isSigningKeyReady
     * already returns true, including when encryption is disabled.
     */
    public static void createKeys() throws RuntimeException {
        if (!isSigningKeyReady()) {
            logWarning("create keys for " + SIGNING_KEY_PAIR_ALIAS);
            creatingKey = true;
            try {
                final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KS_PROVIDER);
                keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(SIGNING_KEY_PAIR_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setDigests("SHA-256", "SHA-384", "SHA-512")
                        .setUserAuthenticationRequired(false).build());
                final KeyPair keyPair = keyPairGenerator.generateKeyPair();
                Debugger.s("KSH", "Public Key is: " + keyPair.getPublic().toString());
            } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
                throw new RuntimeException(e);
            } finally {
                creatingKey = false;
            }
            logWarning("done creating keys for " + SIGNING_KEY_PAIR_ALIAS);
        } else {
            logWarning("keys already exist for " + SIGNING_KEY_PAIR_ALIAS);
        }
    }

    /**
     * prefs is assigned only on the first call, so later contexts are ignored. A failure in
     * createKeys is logged and swallowed, so init returns normally without a pair and later
     * storeKey calls find no certificate and return false.
     */
    public static void init(Context ctx) {
        synchronized (lock) {
            if (prefs == null) {
                prefs = ctx.getSharedPreferences("eschat-prefs", Context.MODE_PRIVATE);
            }

            if (PlatformTunablesHelper.tunables().disableLocalEncryption){
                logWarning("Bypass KeyStoreHelper enabled");
                return;
            }

            try {
                createKeys();
            } catch (Exception ex) {
                String msg = "Failed to create key store helper. WE ARE DOOMED: " + ex.toString();
                if (Debugger.getInstance() == null)
                    Log.e("KSH", msg);
                else
                    Debugger.e("KSH", msg);
            }
        }
    }
    /**
     * Returns a fresh 256-bit key from the default AES provider, or null when no AES KeyGenerator
     * is available.
     */
    public static SecretKey generateAesKey() {

        Debugger.i("KSH", "generateAesKey key");
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
        } catch (Exception e) {
            return null;
        }

        // Generate a 256-bit key
        final int outputKeyLength = 256;

        SecretKey secretKey;
        keyGenerator.init(outputKeyLength);
        secretKey = keyGenerator.generateKey();
        // Logs the encoded length, 32 bytes for a 256-bit key.
        Debugger.i("KSH", "generateAesKey key = " + secretKey.getEncoded().length);

        return secretKey;
    }

    /**
     * With encryption enabled, existence is tested by fully decrypting the stored key, so an entry
     * that cannot be decrypted counts as absent.
     */
    public static boolean hasKey(String keyName) {
        if (PlatformTunablesHelper.tunables().disableLocalEncryption) {
            return true;
        }

        return retrieveAESKey(keyName) != null;
    }

    /**
     * Encrypts raw bytes with the alias public key; inputs over 245 bytes make doFinal throw, and
     * that, like a missing certificate, gives null.
     */
    public static byte[] encryptWithMasterKey(final byte[] data) {
        if (PlatformTunablesHelper.tunables().disableLocalEncryption) {
            return data;
        }
        Debugger.i("KSH", "encrypt key using master RSA key");
        try {
            Certificate cert = getCertificate();
            if (cert != null) {
                PublicKey pubKey = cert.getPublicKey();
                Cipher cipher = getMasterCipher();
                cipher.init(Cipher.ENCRYPT_MODE, pubKey);
                return cipher.doFinal(data);
            }
        } catch (Exception e) {
            Debugger.e("KSH", "Exception encrypting bdata with master key: ", e);
        }
        return null;
    }

    /**
     * A null private key makes cipher.init throw, which is caught and returned as null, as are
     * padding failures.
     */
    public static byte[] decryptWithMasterKey(final byte[] data) {
        if (PlatformTunablesHelper.tunables().disableLocalEncryption) {
            return data;
        }
        Debugger.v("KSH", "decrypt key using master RSA key");
        try {
            PrivateKey keyEntry = getPrivateKey();
            Cipher cipher = getMasterCipher();
            cipher.init(Cipher.DECRYPT_MODE, keyEntry);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Debugger.e("KSH", "Exception decrypting bdata with master key: ", e);
            return null;
        }
    }

    /**
     * Creates and stores an AES key under keyName on first use, returning null if it cannot be
     * stored so no data is encrypted under a key that would be lost. Initialising without an IV
     * makes the cipher pick a random one, prepended to the ciphertext before Base64 encoding. For
     * example, a 5-byte string pads to 16 bytes, giving 16 + 16 = 32 bytes, encoded as 44
     * characters plus a newline.
     */
    public static String encryptString(final String data, String keyName) {
        if (PlatformTunablesHelper.tunables().disableLocalEncryption) {
            return data;
        }

        Debugger.i("KSH", "encryptAESData length =" + data.length());
        SecretKey aesKey = retrieveAESKey(keyName);
        if (aesKey == null) {
            aesKey = generateAesKey();
            if (aesKey != null) {
                String keyStr = Base64.encodeToString(aesKey.getEncoded(), Base64.DEFAULT);
                if (!storeKey(keyStr, keyName)) {
                    return null;
                }
            } else {
                Debugger.e("KSH", "Failed to generate AES key for name = " + keyName);
                return null;
            }
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);

            byte[] cipherData = cipher.doFinal(data.getBytes());
            byte[] iv = cipher.getIV();

            byte[] output = new byte[cipherData.length + iv.length];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(cipherData, 0, output, iv.length, cipherData.length);
            return Base64.encodeToString(output, Base64.DEFAULT);
        } catch (Exception e) {
            Debugger.e("KSH", "encryptAES failed to get cipher " + e.toString());
            return null;
        }
    }

    /**
     * Never creates a key: a missing key returns null. The first 16 decoded bytes are the IV
     * written by encryptString and the rest is ciphertext; input under 16 bytes makes the array
     * allocation throw, which is caught and returned as null, as are bad padding and a wrong key.
     */
    public static String decryptString(final String data, final String keyName) {
        if (PlatformTunablesHelper.tunables().disableLocalEncryption) {
            return data;
        }

        Debugger.i("KSH", "decryptAESData length =" + data.length());
        SecretKey aesKey = retrieveAESKey(keyName);
        if (aesKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            byte[] inputData = Base64.decode(data, Base64.DEFAULT);

            final int ivLengthBytes = 16;
            byte[] iv = new byte[ivLengthBytes];
            byte[] input = new byte[inputData.length - iv.length];

            System.arraycopy(inputData, 0, iv, 0, ivLengthBytes);
            System.arraycopy(inputData, ivLengthBytes, input, 0, inputData.length - ivLengthBytes);

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
            byte[] decryptedData = cipher.doFinal(input);
            return new String(decryptedData);
        } catch (Exception e) {
            Debugger.e("KSH", "decryptAES failed to get cipher " + e.toString());
            return null;
        }
    }
    /**
     * Same scheme as encryptString but always with the AES_KEY_DB key and on raw bytes, returning
     * the IV followed by the ciphertext without Base64.
     */
    public static byte[] encryptAESBytes(final byte[] data) {
        if (PlatformTunablesHelper.tunables().disableLocalEncryption) {
            return data;
        }
        Debugger.i("KSH", "encryptAESData length =" + data.length);
        SecretKey aesKey = retrieveAESKey(AES_KEY_DB);
        if (aesKey == null) {
            aesKey = generateAesKey();
            if (aesKey != null) {
                String keyStr = Base64.encodeToString(aesKey.getEncoded(), Base64.DEFAULT);
                if (!storeKey(keyStr, AES_KEY_DB)) {
                    return null;
                }
            } else {
                Debugger.e("KSH", "Failed to generate AES key for name = " + AES_KEY_DB);
                return null;
            }
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);

            byte[] cipherData = cipher.doFinal(data);
            byte[] iv = cipher.getIV();

            byte[] output = new byte[cipherData.length + iv.length];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(cipherData, 0, output, iv.length, cipherData.length);
            return (output);
        } catch (Exception e) {
            Debugger.e("KSH", "encryptAES failed to get cipher " + e);
            return null;
        }
    }

    /**
     * Expects the layout encryptAESBytes produces, a 16-byte IV then ciphertext; a missing key or
     * any failure gives null.
     */
    public static byte[] decryptAESBytes(final byte[] data) {
        if (PlatformTunablesHelper.tunables().disableLocalEncryption) {
            return data;
        }
        Debugger.i("KSH", "decryptAESData length =" + data.length);
        SecretKey aesKey = retrieveAESKey(AES_KEY_DB);
        if (aesKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            final int ivLengthBytes = 16;
            byte[] iv = new byte[ivLengthBytes];
            byte[] input = new byte[data.length - iv.length];

            System.arraycopy(data, 0, iv, 0, ivLengthBytes);
            System.arraycopy(data, ivLengthBytes, input, 0, data.length - ivLengthBytes);

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);

            return cipher.doFinal(input);
        } catch (Exception e) {
            Debugger.e("KSH", "decryptAESData failed to get cipher " + e.toString());
            return null;
        }
    }
}
