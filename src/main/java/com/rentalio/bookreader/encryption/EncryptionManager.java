/*
 * Protects book files by AES-encrypting only their leading bytes and reading them back.
 * encryptHeader encrypts the first 512 bytes with encrypt and writes a file image laid out as a
 * 4-byte big-endian length from toBytes, the ciphertext, and the untouched remainder.
 * decryptHeader and decryptHeaderToByte reverse that layout: byteArrayToInt reads the length,
 * decrypt restores the header, and the rest is copied across. Both encrypt and decrypt derive
 * their key and IV from keyPadding, so a file opens only with the same key string used to write
 * it. decryptForkey and getKey form a separate path that uses a SHA-1-derived key in ECB mode.
 */
package com.rentalio.bookreader.encryption;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import codec.CodecUtils;

public class EncryptionManager {

	/**
	 * Number of leading bytes that encryptHeader encrypts; every shown caller of encrypt passes
	 * exactly this many bytes.
	 */
	public static final int ENCRYPTION_BYTE_SIZE = 512;
	public static final int LIGHT_ENCRYPTION_SIZE = 128;
	public static final int STRONG_ENCRYPTION_SIZE = 512;

	/**
	 * Reads four bytes starting at offsetToDeduct as a big-endian int, reversing toBytes; for
	 * example, bytes 00 00 02 10 give 528.
	 */
	public static int byteArrayToInt(byte[] bytes, int offsetToDeduct) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (bytes[i + offsetToDeduct] & 0x000000FF) << shift;
		}
		return value;
	}

	public static byte[] encrypt(byte[] value, String key, int size)
			throws Exception {

		// Both key and IV come from the same 16-character padded string, so decrypt must call
		// keyPadding on the identical key to recover the data. PKCS5 padding always adds at least
		// one block, so a 512-byte header becomes 528 bytes.
		String paddedkey = keyPadding(key);

		// The padded key doubles as the IV
		SecretKeySpec skeyspec = new SecretKeySpec(paddedkey.getBytes(), "AES");
		byte[] iv = paddedkey.getBytes();
		IvParameterSpec ivspec = new IvParameterSpec(iv);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeyspec, ivspec);

		byte[] encrypted = cipher.doFinal(value);

		return encrypted;
	}

	public static byte[] decrypt(byte[] value, String key, int size)
			throws Exception {

		// The same key and IV derivation as encrypt is needed here, or doFinal fails on the
		// padding check or returns wrong bytes.
		String paddedkey = keyPadding(key);

		SecretKeySpec skeyspec = new SecretKeySpec(paddedkey.getBytes(), "AES");
		byte[] iv = paddedkey.getBytes();
		IvParameterSpec ivspec = new IvParameterSpec(iv);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeyspec, ivspec);

		byte[] encrypted = cipher.doFinal(value);

		return encrypted;
	}

	/**
	 * Hashes the UTF-8 bytes with SHA-1, giving 20 bytes, then keeps the first 16 to form an
	 * AES-128 key. If either exception is caught, it returns null.
	 */
	public static SecretKeySpec getKey(final String password) {
		byte[] keyByte;
		SecretKeySpec key = null;
		try {
			keyByte = password.getBytes("UTF-8");
			MessageDigest sha = null;
			sha = MessageDigest.getInstance("SHA-1");
			keyByte = sha.digest(keyByte);
			keyByte = Arrays.copyOf(keyByte, 16);
			key = new SecretKeySpec(keyByte, "AES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return key;
	}

	public static byte[] decryptForkey(byte[] message, String key, int size)
			throws Exception {
		// The message is first run through CodecUtils.decode, so callers pass the encoded form
		// rather than raw ciphertext.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		message = CodecUtils.decode(message);
		byte[] decrypted = cipher.doFinal(message);
		return decrypted;
	}

	public static String getHexString(byte[] b) throws Exception {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 always yields three hex digits, and dropping the first keeps a
			// zero-padded pair; for example, 0x0A becomes "10a", which becomes "0a".
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	// Encodes the key and pads it with '0' or cuts it to exactly 16 characters
	public static String keyPadding(String key) {
		StringBuilder paddedkey = new StringBuilder(
				CodecUtils.encode(key.getBytes()));
		// For example, an encoded key of 12 characters gets four '0's appended, while one of 16 or
		// more is cut to its first 16.
		if (paddedkey.length() < 16) {
			while (paddedkey.length() < 16) {
				paddedkey.append("0");
			}
		} else {
			return paddedkey.substring(0, 16);
		}
		return paddedkey.toString();
	}

	// File layout: 4-byte length of the encrypted header, the encrypted header, then the plain rest
	public static File decryptHeader(Context context, String filename,
			String key, int size) throws Exception {

		// The output is a plaintext copy in the app cache directory; deleteOnExit and the delete
		// on failure are its only cleanup here, so the caller owns the returned file.
		File tempFile = File.createTempFile(
				UUID.randomUUID().toString().replace("-", ""), "dat",
				context.getCacheDir());

		if (tempFile.exists()) {
			tempFile.delete();
		}
		tempFile.createNewFile();

		RandomAccessFile source = new RandomAccessFile(filename, "r");
		RandomAccessFile target = new RandomAccessFile(tempFile, "rw");

		try {
			tempFile.deleteOnExit();
			byte[] b = new byte[4];
			source.read(b, 0, 4);
			// Trace for a 1000-byte book written by encryptHeader: the prefix reads 528, those 528
			// bytes decrypt to 512, and the remaining 488 bytes start at offset 532.
			int encdatalength = EncryptionManager.byteArrayToInt(b, 0);
			byte[] encdata = new byte[encdatalength];
			source.seek(4);
			source.read(encdata, 0, encdatalength);
			System.gc();
			byte[] decryptpart = EncryptionManager.decrypt(encdata, key, size);
			b = null;
			encdata = null;
			System.gc();
			target.write(decryptpart);
			// Copies the unencrypted tail in 1 MiB chunks, seeking to each chunk start. A tail
			// under 1 MiB, such as the 488 bytes above, takes a single pass.
			int offset = 4 + encdatalength;
			while (offset < source.length()) {
				byte[] data = new byte[1048576];
				source.seek(offset);
				int read = source.read(data, 0, 1048576);
				target.write(data, 0, read);
				data = null;
				System.gc();
				offset += 1048576;
			}
			System.gc();
			source.close();
			target.close();
		} catch (Exception e) {
			source.close();
			target.close();
			tempFile.delete();
			throw e;
		}
		return tempFile;
	}

	public static byte[] decryptHeaderToByte(Context context, String filename,
			String key, int size) throws Exception {

		// Performs the same steps as decryptHeader, then loads the result into memory and deletes
		// the temp file.
		File tempFile = File.createTempFile(
				UUID.randomUUID().toString().replace("-", ""), "dat",
				context.getCacheDir());

		if (tempFile.exists()) {
			tempFile.delete();
		}
		tempFile.createNewFile();

		RandomAccessFile source = new RandomAccessFile(filename, "r");
		RandomAccessFile target = new RandomAccessFile(tempFile, "rw");

		try {
			tempFile.deleteOnExit();
			byte[] b = new byte[4];
			source.read(b, 0, 4);
			int encdatalength = EncryptionManager.byteArrayToInt(b, 0);
			byte[] encdata = new byte[encdatalength];
			source.seek(4);
			source.read(encdata, 0, encdatalength);
			System.gc();
			byte[] decryptpart = EncryptionManager.decrypt(encdata, key, size);
			b = null;
			encdata = null;
			System.gc();
			target.write(decryptpart);
			int offset = 4 + encdatalength;
			while (offset < source.length()) {
				byte[] data = new byte[1048576];
				source.seek(offset);
				int read = source.read(data, 0, 1048576);
				target.write(data, 0, read);
				data = null;
				System.gc();
				offset += 1048576;
			}

			System.gc();
			source.close();
			target.close();
		} catch (Exception e) {
			source.close();
			target.close();
			tempFile.delete();
			throw e;
		}

		// The whole decrypted book is held in one array, sized by casting the file length to int.
		byte[] buffer = new byte[(int) tempFile.length()];
		FileInputStream inputStream = new FileInputStream(tempFile);
		inputStream.read(buffer);
		inputStream.close();
		tempFile.delete();
		return buffer;
	}

	// Encrypts the first ENCRYPTION_BYTE_SIZE bytes and prefixes the result with its length
	public static byte[] encryptHeader(byte[] fileArray, String key, int size)
			throws Exception {
		// Requires fileArray to hold at least ENCRYPTION_BYTE_SIZE bytes, or arraycopy throws. The
		// output is 4 + 528 + (length − 512) bytes, so a 1000-byte input yields 1020 bytes.
		byte[] tempdata = new byte[ENCRYPTION_BYTE_SIZE];
		System.arraycopy(fileArray, 0, tempdata, 0, ENCRYPTION_BYTE_SIZE);

		int nontempdatalength = fileArray.length - ENCRYPTION_BYTE_SIZE;
		byte[] nottempdata = new byte[nontempdatalength];
		System.arraycopy(fileArray, ENCRYPTION_BYTE_SIZE, nottempdata, 0,
				nontempdatalength);

		tempdata = encrypt(tempdata, key, size);
		int fileArraysize = nontempdatalength + tempdata.length;

		byte[] filearray2 = new byte[fileArraysize];

		System.arraycopy(tempdata, 0, filearray2, 0, tempdata.length);

		System.arraycopy(nottempdata, 0, filearray2, tempdata.length,
				nottempdata.length);

		byte[] encdatasize = toBytes(tempdata.length);

		byte[] finalbyte = new byte[encdatasize.length + filearray2.length];

		System.arraycopy(encdatasize, 0, finalbyte, 0, encdatasize.length);

		System.arraycopy(filearray2, 0, finalbyte, encdatasize.length,
				filearray2.length);

		return finalbyte;
	}

	/**
	 * Big-endian encoding of the ciphertext length, read back by byteArrayToInt.
	 */
	private static byte[] toBytes(int i) {
		byte[] result = new byte[4];
		result[0] = (byte) (i >> 24);
		result[1] = (byte) (i >> 16);
		result[2] = (byte) (i >> 8);
		result[3] = (byte) (i);

		return result;
	}
}
