/*
 * Folds a fixed set of accented Latin-1 vowels (grave and some acute forms) to plain ASCII letters
 * so a failed dictionary search can be retried. indexOfAccent finds the first character in the
 * Latin-1 letter range, and removeAccents rewrites the word from that point using accentMap.
 */
package app.lookup;

import java.util.HashMap;
import java.util.Map;

public class AccentFolder {
	/**
	 * Each value is one letter, so a replacement never changes the string length and the loop
	 * bound in removeAccents stays valid.
	 */
	public final Map<Character, String> accentMap = new HashMap<>();

	{
		accentMap.put('\u00c0', "A");
		accentMap.put('\u00e0', "a");
		accentMap.put('\u00c8', "E");
		accentMap.put('\u00c9', "E");
		accentMap.put('\u00e8', "e");
		accentMap.put('\u00e9', "e");
		accentMap.put('\u00cc', "I");
		accentMap.put('\u00ec', "i");
		accentMap.put('\u00d2', "O");
		accentMap.put('\u00d3', "O");
		accentMap.put('\u00f2', "o");
		accentMap.put('\u00f3', "o");
		accentMap.put('\u00d9', "U");
		accentMap.put('\u00f9', "u");
	}

	/**
	 * Returns the index of the first code unit from 192 to 255, or -1 if there is none; for
	 * example "café" gives 3.
	 */
	public int indexOfAccent(String word) {
		int n = word.length();
		for (int i = 0; i < n; i++) {
			int c = word.codePointAt(i);
			if (isAccented(c)) {
				return i;
			}
		}
		return -1;
	}

	// Latin-1 Supplement letters range
	public final boolean isAccented(int c) {
		return (c >= 192 && c <= 255);
	}

	public String removeAccents(String word) {
		int idx = indexOfAccent(word);
		if (idx != -1) {
			StringBuilder sb = new StringBuilder(word);
			int n = sb.length();
			for (int i = idx; i < n; i++) {
				int c = sb.codePointAt(i);
				if (isAccented(c)) {
					// Characters in the range but absent from the map, such as ñ, are left as they
					// are.
					String repl = accentMap.get(sb.charAt(i));
					if (repl != null) {
						sb.replace(i, i + 1, repl);
					}
				}
			}
			word = sb.toString();
		}
		return word;
	}
}
