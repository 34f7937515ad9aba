package app.dictionary.core;

import java.io.Serializable;

/**
 * A source/target language pair; its string form is the direction key used by DictionaryManager.
 */
public final class DictionaryPair implements Serializable {

	public static final long serialVersionUID = 1L;
	public Language source;
	public Language target;
	

	public DictionaryPair(int sourceLanguage, int targetLanguage) {
		this.source = Language.fromId(sourceLanguage);
		this.target = Language.fromId(targetLanguage);
	}

	public DictionaryPair(Language sourceLanguage, Language targetLanguage) {
		this.source = sourceLanguage;
		this.target = targetLanguage;
	}

	public final String getDisplayName() {
		return name(this.source) + "-" + name(this.target);
	}
	
	public final String getKeyName() {
		return keyName(this.source) + "-" + keyName(this.target);
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof DictionaryPair) {
			DictionaryPair other = (DictionaryPair) o;
			// Compares languages by identity, which is consistent with hashCode only while each
			// language has one instance.
			return other.source == this.source && other.target == this.target;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// Must match the direction strings from getDirection, or getDirectionIndex finds nothing.
		return code(source) + "-" + code(target);
	}

	// A language the engine names but the app does not know reads as "null".
	private static String code(Language language) {
		return language == null ? "null" : language.code;
	}

	private static String name(Language language) {
		return language == null ? "null" : language.getName();
	}

	private static String keyName(Language language) {
		return language == null ? "null" : language.keyName;
	}
	
}
