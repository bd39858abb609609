/*
 * Turns an encrypted resource into a decrypted temporary file in one pass: load writes the head
 * that decryptHead returns, then copies the untouched rest of the stream after it. kind only picks
 * the return type; every kind is decrypted the same way, and the key is used for the head alone.
 */
package loader;

import android.content.Context;

import com.rentalio.bookreader.encryption.EncryptionManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads an encrypted resource of an unpacked book. Encrypted resources keep the layout that
 * EncryptionManager.encryptHeader writes: a 4-byte length, the encrypted head of the file, then
 * the rest of the file as it was. The resource is decrypted with the given key into a temporary
 * file in the cache folder.
 *
 * kind: 0 audio, 1 video (the temporary file's path is returned as a String), 4 image, 5 SVG
 * image (the temporary File is returned).
 */
public class ExtractedFileLoader {

    public static final int KIND_AUDIO = 0;
    public static final int KIND_VIDEO = 1;
    public static final int KIND_IMAGE = 4;
    public static final int KIND_SVG = 5;

    private ExtractedFileLoader() {
    }

    public static Object load(Context context, String path, int kind, String key) throws Exception {
        // The temporary name keeps the source's extension: "media/clip.mp3" gives something like
        // res123.mp3, and a path with no dot gets ".dat".
        File file = File.createTempFile("res", "." + extensionOf(path), context.getCacheDir());
        // Removal waits for VM exit, so each call leaves one more file in the cache folder until
        // then.
        file.deleteOnExit();
        InputStream in = new FileInputStream(path);
        OutputStream out = new FileOutputStream(file);
        try {
            // The head goes first, so the output keeps the file's byte order: decrypted head, then
            // the rest unchanged.
            out.write(decryptHead(in, key));
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed in finally, also when decryption or copying throws.
            in.close();
            out.close();
        }
        // Any other kind, not only 4 and 5, gets the File.
        if (kind == KIND_AUDIO || kind == KIND_VIDEO) {
            return file.getAbsolutePath();
        }
        return file;
    }

    /**
     * The decrypted head of a header-encrypted stream; the stream is left at the plain rest.
     */
    public static byte[] decryptHead(InputStream in, String key) throws Exception {
        DataInputStream data = new DataInputStream(in);
        // readInt reads a big-endian length, e.g. bytes 00 00 01 00 give a 256-byte head;
        // readFully throws EOFException when the stream ends before the head does.
        byte[] head = new byte[data.readInt()];
        data.readFully(head);
        // DataInputStream reads no further than asked, so in is left right after the head for the
        // caller's copy.
        return EncryptionManager.decrypt(head, key, EncryptionManager.STRONG_ENCRYPTION_SIZE);
    }

    private static String extensionOf(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "dat" : path.substring(dot + 1);
    }
}
