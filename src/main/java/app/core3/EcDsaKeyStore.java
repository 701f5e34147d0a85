/*
 * Creates a key through the inherited generateEcDsaKey, applies it with setEcDsaKey, and saves it
 * encrypted with KeyStoreHelper's master key in the app-private file keyfileE; loadKey reads,
 * decrypts and applies it again later. Both paths expect exactly 145 clear bytes, split as the
 * first 48 into scalar and the next 97 into q. loadKey only finds a file after generateKey has
 * saved one, and every failure is logged under tag AVP and returned as false, not thrown.
 */
package app.core3;

import android.content.Context;

import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.security.KeyStoreHelper;

/**
 * Generates the ecdsa key and keeps it encrypted with the master key in a private file.
 */
public final class EcDsaKeyStore extends VoicePrivacyBridge {

    /**
     * Used for openFileOutput and openFileInput, so it must be set before generateKey or loadKey
     * runs.
     */
    public Context context;

    public EcDsaKeyStore(Context context) {
        this.context = context;
    }

    // key is stored in its encrypted form not clear text
    public final boolean writeKeyBytes(FileOutputStream outputStream, byte[] data) {
        boolean success = false;

        try {
            // Bytes are written one at a time, so wcount equals data.length whenever no exception
            // occurs; an empty array counts as success and leaves an empty file. The stream is
            // closed in the finally below whatever the outcome.
            int wcount = 0;
            for (byte b : data) {
                outputStream.write(b);
                wcount++;
            }
            success = wcount == data.length;
        } catch (IOException exception) {
            Debugger.e("AVP", "failure writing keyfile", exception);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return success;
    }


    public final boolean generateKey() {
        Debugger.i("AVP", "generateKey.");
        boolean status = false;

        byte[] clearKeys = generateEcDsaKey();

        // 145 = 48 + 97; a null result or any other length stops here, before anything is set or
        // written.
        if ((clearKeys == null) || (clearKeys.length != 48 + 97)) {
            // key generation error
            Debugger.e("AVP", "Unable to generate EcDsaKey");
            return false;
        }

        Debugger.i("AVP", "generateEcDsaKey done length = " + clearKeys.length);
        byte[] scalar = new byte[48];
        byte[] q = new byte[97];
        System.arraycopy(clearKeys, 0, scalar, 0, 48);
        System.arraycopy(clearKeys, 48, q, 0, 97);
        // The key is applied in memory before it is saved, so a failed set leaves any existing
        // keyfileE untouched.
        if (!setEcDsaKey(scalar, q)) {
            Debugger.e("AVP", "failed to generate ec dsa key");
            return false;
        }


        FileOutputStream outputStm = null;
        try {
            Debugger.i("AVP", "save key.");
            // All 145 bytes are encrypted at once; a null result leaves status false and the file
            // is never opened.
            byte[] encData = KeyStoreHelper.encryptWithMasterKey(clearKeys);
            if (encData != null) {
                // MODE_PRIVATE replaces any earlier keyfileE content once the open succeeds.
                outputStm = context.openFileOutput("keyfileE", Context.MODE_PRIVATE);
                status = writeKeyBytes(outputStm, encData);
            }
        } catch (Exception ex) {
            Debugger.e("AVP", "failure writing keyfile", ex);
        } finally {
            if (outputStm != null) {
                try {
                    outputStm.close();
                } catch (Exception ignored) {
                }
            }
        }

        return status;
    }

    public final boolean loadKey() {
        FileInputStream inputStream = null;
        boolean status = false;
        ByteArrayOutputStream byteOutputStream = null;
        try {

            Debugger.i("AVP", "load key");

            // The file is read in 1024-byte chunks into a growing buffer, so its size is not
            // limited before decryption.
            byte[] data = new byte[1024];
            // byte array to append keystore file
            byteOutputStream = new ByteArrayOutputStream();
            inputStream = context.openFileInput("keyfileE");

            int count;
            while ((count = inputStream.read(data)) != -1) {
                byteOutputStream.write(data, 0, count);
            }
            byte[] byteArray = byteOutputStream.toByteArray();
            // decrypt with keys in masterkey and set the plain data values
            byte[] ks = KeyStoreHelper.decryptWithMasterKey(byteArray);

            // The copies run before the length check: a null or shorter-than-145 decrypted array
            // throws here and ends in the catch with status false, while a longer one passes the
            // copies and is rejected by the check below.
            byte[] scalar = new byte[48];
            byte[] value_q = new byte[97];
            System.arraycopy(ks, 0, scalar, 0, 48);
            System.arraycopy(ks, 48, value_q, 0, 97);

            if (ks.length == 48 + 97) {
                status = setEcDsaKey(scalar, value_q);
                if (!status) {
                    Debugger.e("AVP", "Failed to set ec dsa key");
                }
            } else {
                Debugger.e("AVP", "Failed to set ec dsa key read count wrong decrypted");
            }

        } catch (Exception ex) {
            // A missing keyfileE also lands here, because openFileInput throws when the file does
            // not exist.
            Debugger.e("AVP", "failure reading keyfile, " + ex.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (byteOutputStream != null) {
                try {
                    byteOutputStream.flush();
                    byteOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return status;
    }
}
