/*
 * Pairs a source and a target language. Equality compares the two Language references by identity,
 * while the hash and the string form both use the languages' codes as "source-target". The string
 * form is the key DictionaryManager uses in its direction maps.
 */
package app.dictionary.core;

import java.io.Serializable;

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
		return this.source.getName() + "-" + this.target.getName();
	}
	
	public final String getKeyName() {
		return this.source.keyName + "-" + this.target.keyName;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof DictionaryPair) {
			DictionaryPair other = (DictionaryPair) o;
			return other.source == this.source && other.target == this.target;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes the same text toString returns, so equal pairs share a hash whenever equal
		// languages have equal codes.
		return (this.source.code + "-" + this.target.code).hashCode();
	}

	@Override
	public String toString() {
		return source.code + "-" + target.code;
	}
	
}
