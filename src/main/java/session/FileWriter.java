/*
 * Decrypts one book file's Base64 text with the book key and overwrites the file at path with the
 * plain bytes. Text whose trimmed form starts with "<" is left alone. Any failure while decrypting
 * or writing is printed and sets the tampered flag instead of being thrown to the caller.
 */
package session;

import com.rentalio.bookreader.encryption.EncryptionManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes one file of an encrypted book back in place, decrypted: the file's text is the Base64
 * form of its AES cipher text under the book's key (EncryptionManager.decryptForkey). A file that
 * does not decrypt marks the book as tampered (SDKManager.isTampered). A file already decrypted
 * when the book was opened before (markup, which Base64 text never begins with) is left as it is.
 */
public class FileWriter {

    public static void write(String content, String key, String path) {
        // Trimmed first, so whitespace before the markup still counts as already decrypted.
        if (content.trim().startsWith("<")) {
            return;
        }
        try {
            byte[] decrypted = EncryptionManager.decryptForkey(content.getBytes(StandardCharsets.UTF_8), key, 0);
            // Opening the stream truncates the existing file; the finally closes it even when the
            // write fails.
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(decrypted);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKManager.getInstance().setTampered(true);
        }
    }
}
