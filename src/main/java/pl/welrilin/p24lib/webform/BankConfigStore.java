/*
 * Stores one ConfigId per bank identifier in an app-private file, encrypted with a key built from
 * a built-in master key mixed with the device's ANDROID_ID. File names are the hash of the
 * identifier, so save, load and delete for one id reach the same file. Loading returns null when
 * the file is missing or reading throws, and hasBankConfig turns that into false.
 */
package pl.welrilin.p24lib.webform;

import android.content.Context;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import pl.welrilin.p24lib.codec.Base64Codec;
import pl.welrilin.p24lib.support.Crypto;
import pl.welrilin.p24lib.support.IoUtils;
import pl.welrilin.p24lib.support.Logger;
import pl.welrilin.p24lib.util.P24Keys;

public class BankConfigStore {

    private static final String LOG_TAG = "c";

    /**
     * Each long is written as base-255 digits, one char per digit, with the most significant digit
     * first. Elements are processed from last to first and every digit is inserted at the front,
     * so element 0 leads the string. For example 256 gives 256 % 255 = 1, then 1 % 255 = 1, which
     * is two chars of value 1.
     */
    private static String buildMasterKey() {
        // części klucza głównego (wartości zastępcze)
        long[] chars = new long[]{0L, 0L, 0L, 0L, 0L, 0L, 0L};
        StringBuilder master = new StringBuilder(49);
        for (int i = 6; i >= 0; i--) {
            long sum = chars[i];
            while (sum > 0) {
                master.insert(0, (char) (sum % 0xff));
                sum /= 0xff;
            }
        }
        return master.toString();
    }

    private static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // ANDROID_ID can be null; a fixed salt is used then, so key derivation always has input.
        if (id == null) {
            id = P24Keys.DEFAULT_KEY_SALT.toString();
        }
        return id;
    }

    private static String hashName(String input) {
        return Crypto.hashString(input);
    }

    private static String encryptValue(String value, String androidId) {
        Key mKey = deriveKey(buildMasterKey(), androidId, P24Keys.STORE_ALGORITHM.toString());
        try {
            return Crypto.encrypt(value, mKey);
        } catch (Exception e) {
            // An encryption failure yields null instead of an exception.
            return null;
        }
    }

    private static Key deriveKey(String masterKey, String androidId, String algorithm) {
        byte[] encBytes = Base64Codec.decode(masterKey);
        byte[] idBytes = androidId.getBytes();

        // Only the first half of the decoded key is mixed, and at most as many bytes as the id
        // has. With a 32-byte key and a 16-character id, bytes 0 to 15 are XORed. A different
        // ANDROID_ID therefore gives a different key.
        for (int i = 0; i < idBytes.length && i < encBytes.length / 2; i++) {
            encBytes[i] = (byte) (encBytes[i] ^ idBytes[i]);
        }

        return newSecretKey(encBytes, algorithm);
    }

    private static Key newSecretKey(byte[] fromBytes, String algorithm) {
        return new SecretKeySpec(fromBytes, 0, fromBytes.length, algorithm);
    }

    static ConfigId loadBankConfig(String id, Context context) {
        String filename = hashName(id);
        FileInputStream input = null;
        try {
            Logger.logDebug(LOG_TAG, "próbuję odczytać zapisane dane logowania dla " + id);
            input = context.openFileInput(filename);
            String encrypted = new String(IoUtils.readBytes(input));
            // The file content is decrypted with a key derived from the current ANDROID_ID, and
            // the result is parsed by ConfigId.of.
            return ConfigId.of(decryptValue(encrypted, getAndroidId(context)));

        } catch (FileNotFoundException fnfe) {
            Logger.logDebug(LOG_TAG, "nie odnaleziono zapisanych danych logowania dla '" + id + "'");
        } catch (Exception e) {
            Logger.logError(e.getLocalizedMessage(), e);
            Logger.logDebug(LOG_TAG, "błąd podczas szukania hasła w bankCofig: " + e.getLocalizedMessage());
        } finally {
            // Runs on every path, including when openFileInput threw and input is still null.
            IoUtils.closeQuietly(input);
        }

        return null;
    }

    public static void saveBankConfig(String id, ConfigId data, Context context) {
        Logger.logDebug(LOG_TAG, "saveStoreUnit()");
        String fileName = hashName(id);
        String encrypted = encryptValue(data.serialize(), getAndroidId(context));
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE overwrites any earlier file for the same id.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(encrypted.getBytes());
            Logger.logDebug(LOG_TAG, "zapisano bank config, plik '" + fileName + "', dane: '" + encrypted);
        } catch (Exception e) {
            Logger.logError(e.getLocalizedMessage(), e);
        } finally {
            IoUtils.closeQuietly(fos);
        }

    }

    private static String decryptValue(String encrypted, String androidId) {
        Key mKey = deriveKey(buildMasterKey(), androidId, P24Keys.STORE_ALGORITHM.toString());
        try {
            return Crypto.decrypt(encrypted, mKey);
        } catch (Exception e) {
            Logger.logDebug(LOG_TAG, "decrypt error: " + e.getClass().getSimpleName() + " " + e.getLocalizedMessage());
        }
        return null;
    }

    public static void deleteBankConfig(String id, Context context) {
        context.deleteFile(hashName(id));
    }

    public static boolean hasBankConfig(String bankName, Context context) {
        // Costs a full read and decrypt, not just a file existence check.
        return loadBankConfig(bankName, context) != null;
    }
}
