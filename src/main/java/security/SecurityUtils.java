/*
 * Makes SHA-256 hex digests and does AES-256-CBC encryption with a key made by hashing a text.
 * encrypt draws a fresh random IV on each call and puts it in front of the cipher text before
 * Base64; decrypt splits that prefix back off. Both sides must therefore derive the key from the
 * same text. sha256 is shared by hash and by the key derivation.
 */
package security;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing of the requests whose answers the server signs in turn (FavoriteBookListRequest): a
 * SHA-256 digest of a text, and AES encryption of the "hash" header with a key made from a text
 * (its SHA-256 digest). An encrypted text is Base64 of the 16-byte IV followed by the
 * AES/CBC/PKCS5 cipher text.
 */
public class SecurityUtils {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    /**
     * The AES block size, and also the length of the IV prefix in every encrypted text.
     */
    private static final int IV_LENGTH = 16;

    /** SHA-256 digest of the UTF-8 text, as lower-case hex. */
    public static String hash(String text) {
        byte[] digest = sha256(text);
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0..255, so negative bytes print as two hex
            // digits (-1 becomes "ff"); 32 digest bytes give 64 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The current time in milliseconds, the time a signature is made at. */
    public static long getTimestamp(Context context) {
        // The context is not used; the value comes from the device clock.
        return System.currentTimeMillis();
    }

    public static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on each call, so the same text and key give a different result each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The 32-byte SHA-256 digest of the key text is the AES key, so AES-256 is used.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            // NO_WRAP keeps the output on one line with no line breaks.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure is rethrown unchecked rather than returned as null.
            throw new IllegalStateException(e);
        }
    }

    /** Reverses encrypt; null when the text is null or was not encrypted with this key. */
    public static String decrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sha256(key), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(in, 0, IV_LENGTH)));
            // Decrypts only the bytes after the IV prefix; a wrong key, bad Base64 or input
            // shorter than the IV throws, and the catch then returns null.
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
