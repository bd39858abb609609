/*
 * Decides for each file whether it carries the encrypted header and, if it does, has
 * EncryptionManager decrypt it to a plain copy whose path is returned. The header test reads only
 * the first four bytes. A failure during decryption falls back to the original path.
 */
package com.rentalio.bookreader.utils.encryptionFixed;

import android.content.Context;

import com.rentalio.bookreader.encryption.EncryptionManager;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Turns a media asset of the book (audio or video of a link) into a path that a media player can
 * open. A header-encrypted asset (4-byte length, AES header, plain rest) is decrypted with its key
 * into a copy in the cache folder; any other file is played as it is.
 */
public class ConversionUtils {

	/**
	 * Returns (as a String) the playable path of the asset at path. mode tells the kind of media
	 * (0 audio, 1 video); key is the asset's key, the book's ISBN (or asset folder) followed
	 * by the file name. A file that is not header-encrypted, or does not decrypt with the key, is
	 * returned unchanged.
	 */
	public static Object getAssetFromPath(Context context, String path, int mode, String key) throws Exception {
		if (!hasEncryptedHeader(new File(path))) {
			return path;
		}
		try {
			File plain = EncryptionManager.decryptHeader(context, path, key, EncryptionManager.ENCRYPTION_BYTE_SIZE);
			// the media framework opens the copy from its own process
			plain.setReadable(true, false);
			return plain.getAbsolutePath();
		} catch (Exception e) {
			return path;
		}
	}

	/**
	 * True when the first 4 bytes give a length of whole AES blocks that fits in the file, as the
	 * header written by EncryptionManager.encryptHeader does.
	 */
	private static boolean hasEncryptedHeader(File file) throws Exception {
		// A file under 20 bytes cannot hold the 4-byte length plus one 16-byte block.
		if (!file.isFile() || file.length() < 4 + 16) {
			return false;
		}
		byte[] lengthBytes = new byte[4];
		RandomAccessFile source = new RandomAccessFile(file, "r");
		try {
			source.readFully(lengthBytes);
		} finally {
			source.close();
		}
		int headerLength = EncryptionManager.byteArrayToInt(lengthBytes, 0);
		// Example: a length of 32 passes for a file of at least 36 bytes; 30 fails because it is
		// not a whole number of 16-byte blocks.
		return headerLength > 0 && headerLength % 16 == 0 && headerLength <= 4 * EncryptionManager.ENCRYPTION_BYTE_SIZE
				&& 4L + headerLength <= file.length();
	}
}
