/*
 * Hashes strings to fixed-width hex and round-trips strings through a cipher, with both algorithm
 * names taken from P24Keys. encrypt and decrypt share one transformation and undo each other:
 * UTF-8 bytes are enciphered and then Base64-encoded, and decrypt runs the same steps in reverse,
 * so it needs matching key material and the Base64 text that encrypt produced.
 */
package pl.welrilin.p24lib.support;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import pl.welrilin.p24lib.codec.Base64Codec;
import pl.welrilin.p24lib.util.P24Keys;

public class Crypto {

    public static String hashString(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance(P24Keys.ALGORITHM_2.toString());
            digest.update(value.getBytes("UTF-8"));
            // Signum 1 reads the digest as a positive number, but toString drops leading zeros, so
            // a digest starting with byte 0x0a gives a string one character short; the loop pads
            // the front with '0' until it is at least 32 characters long.
            String hex = new BigInteger(1, digest.digest()).toString(16);
            while (hex != null && hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            Logger.logThrowable(e);
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            Logger.logThrowable(e);
            throw new RuntimeException(e);
        }
    }

    public static String encrypt(String value, Key key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(P24Keys.DECRYPT_DATA_TRANSFORMATION2.toString());
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64Codec.encode(cipher.doFinal(value.getBytes("UTF8")));
    }

    public static String decrypt(String value, Key key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(P24Keys.DECRYPT_DATA_TRANSFORMATION2.toString());
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] utf8EncodedData = cipher.doFinal(Base64Codec.decode(value));
        return new String(utf8EncodedData, "UTF8");
    }
}
