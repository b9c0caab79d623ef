/*
 * Builds a key-to-value string map from two assets and answers lookups from it. loadDictionary
 * turns the key asset's bytes into entries through readAssetBytes and decodeEntries, reads the
 * value asset with readLines, and pairs the two lists by position. reload clears the map and
 * refills it from fixed asset names.
 */
package app.ime.input2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionaryLoader {
	public Map<String, String> dictionary = new HashMap<String, String>();

	public static DictionaryLoader instance;
	public Context context;

	public DictionaryLoader(Context context) {
		this.context = context;
	}

	/**
	 * Lines are read with the default charset and lose their terminators. The stream is not closed
	 * here; loadDictionary closes it through try-with-resources.
	 */
	public static List<String> readLines(InputStream in) throws IOException {
		List<String> result = new ArrayList<String>();
		InputStreamReader streamreader = new InputStreamReader(in);
		BufferedReader bufferedreader = new BufferedReader(streamreader);
		String line = "";
		while ((line = bufferedreader.readLine()) != null) {
			result.add(line);
		}

		return result;
	}

	public static DictionaryLoader getInstance(Context context) {
		if (instance == null) {
			instance = new DictionaryLoader(context);
		}

		return instance;
	}

	public boolean loadDictionary(String key, String value) {
		List<String> keys = new ArrayList<String>();
		byte[] bytes = readAssetBytes(context, key);
		String[] keyArray = this.decodeEntries(bytes);
		// Only entries 300 through 399 become keys, so the decoded key asset must hold at least
		// 400 entries.
		for (int i = 300; i < 400; i++) {
			keys.add(keyArray[i]);
		}
		List<String> values = null;
		try (InputStream in = context.getAssets().open(value)) {
			values = readLines(in);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (values == null)
			return false;

		// Pairing is by position: entry 300 maps to the first value line, so the value asset needs
		// at least 100 lines.
		for (int i = 0; i < keys.size(); i++) {
			dictionary.put(keys.get(i), values.get(i));
		}
		return true;
	}

	public void reload() {
		if (instance != null) {
			dictionary.clear();
			loadDictionary("key.txt", "value.txt");
		}
	}

	public String lookup(String key) {
		return dictionary.get(key);
	}

	public static final byte[] readAssetBytes(Context context, String name) {
		InputStream is;
		try {
			is = context.getAssets().open(name);
			if (is == null) {
				return null;
			}

			byte[] keys = new byte[is.available()];
			is.read(keys);
			is.close();

			return keys;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String[] decodeEntries(byte bytes[]) {
		String result[] = null;
		try {
			// UTF-16LE: two bytes per char
			int length2Bytes = bytes.length;

			char[] shortCharArray = new char[length2Bytes / 2];

			int shortcharArrayLen = 0;

			int entryCounts = 0;
			// Each byte pair is read as a little-endian char, so bytes 0x41 0x00 give 'A'. A '\r'
			// is kept as the entry marker and the '\n' pair after it is skipped. A backslash
			// followed by the byte 'n' becomes a real newline.
			for (int i = 2; i < length2Bytes; i += 2) {
				// read from second byte, first two bytes are marking
				char c = (char) ((bytes[i + 1] & 0xff) << 8 | (bytes[i] & 0xff));
				if (c == '\r') {
					// entry end; skip the following '\n'
					entryCounts++;
					i += 2;
				} else if (c == '\\' && bytes[i + 2] == 'n') {
					c = '\n';
					i += 2;
				}
				shortCharArray[shortcharArrayLen++] = c;
			}
			// set entry counts
			result = new String[entryCounts];

			// start index
			int start = 0;

			// walk thru from start
			int i = 0, entryIndex = 0, len = 0;

			// Slots that were never written are still '\0', so the scan stops there. Text after
			// the last '\r' is dropped, so "ab\r\ncd" yields only "ab".
			for (i = 0; i < shortCharArray.length; i++) {
				char c = shortCharArray[i];
				if (c == '\0')
					break;
				if (c == '\r') {
					result[entryIndex] = new String(shortCharArray, start, len);
					start = i + 1;
					len = 0;
					entryIndex++;
				} else {
					len++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
}
