/*
 * Static helpers for theme JSON. getJsonString loads text from a file path when that file exists,
 * and otherwise from a bundled asset. hasValue and getValueFromJsonObj read string fields from a
 * parsed JSONObject and swallow lookup errors, so callers get false or "" instead of an exception.
 */
package com.rentalio.customui.playerTheme;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ThemeUtils {

	/**
	 * True only when the key is present and its string value is non-empty; a missing key or any
	 * exception from the lookup yields false.
	 */
	public static boolean hasValue(JSONObject jsonObject, String value) {
		boolean isKey = false;
		try {
			if (jsonObject.has(value)) {
				if (!jsonObject.getString(value).isEmpty()) {
					isKey = true;
				}
			}
		} catch (Exception e) {
		}
		return isKey;
	}

	public static String getJsonString(String jsonName, Context context,
			String path) {
		String json = "";

		try {
			File file = new File(path);
			// The file at path wins; the asset named jsonName is read only when no such file
			// exists.
			if (file.exists()) {
				// Checking if File exists on the DIR
				FileInputStream fileInputStream = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fileInputStream));
				StringBuilder sb = new StringBuilder();

				try {

					String s = null;
					while ((s = reader.readLine()) != null) {
						// readLine strips line terminators, so the lines are joined with nothing
						// between them.
						sb.append(s);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				json = sb.toString(); // Assigning data from file(DIR) to
										// json string

			} else {

				InputStream is = context.getAssets().open(jsonName);
				// The buffer is sized from available() and filled by a single read call.
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				json = new String(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, including a missing asset, makes the method return "".
			return "";
		}
		return json;
	}

	public static String getValueFromJsonObj(JSONObject jsonObject, String value) {
		String jsonValue = "";
		try {
			jsonValue = jsonObject.getString(value);
		} catch (Exception e) {
		}
		return jsonValue;
	}

}
