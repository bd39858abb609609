/*
 * encode writes Base64 text without line breaks because of NO_WRAP; decode reads its Base64 from
 * bytes, not from a String.
 */
package codec;

import android.util.Base64;

/**
 * Base64 text form of bytes, as the encryption helpers use it: a key is turned into its Base64
 * text, and a Base64 message is turned back into bytes before it is decrypted.
 */
public class CodecUtils {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
