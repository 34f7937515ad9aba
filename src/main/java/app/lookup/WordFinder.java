/*
 * Wraps one opened search engine for a language and turns a word into an entry index, or -1 when
 * it is absent. Text is normalized first, and if the plain search misses and the text has an
 * accented letter, the search is repeated on the accent-folded form. lookupItem takes the instance
 * lock and may call lookupText while holding it, while close locks the engine object instead.
 */
package app.lookup;

import app.dictionary.core.Language;
import app.dictionary.api.HeaderSource;
import app.dictionary.exception.DictionaryException;
import app.dictionary.ui.AppSettings;
import app.engine.search.BaseSearchEngine;
import app.purchase.util.ByteCodec;
import app.purchase.util.TextNormalizer;

import com.evrivo.core.WordItem;

import java.io.IOException;
import java.util.regex.Pattern;

public class WordFinder {
  public final AccentFolder accentFolder;
  public final Language language;
  public final Pattern tabPattern = Pattern.compile("\t");
  public final BaseSearchEngine dictionary;
  public final int flags;

  public WordFinder(Language language, String shortcut, BaseSearchEngine dictionary) {
    this.language = language;
    this.flags = ByteCodec.toCode(shortcut);
    this.dictionary = dictionary;
    this.accentFolder = new AccentFolder();
  }

  public synchronized int getOption(int type) {
    return dictionary.getVariantIndex(type, 0);
  }

  /**
   * The String parameter is the text to find, not a language. A null item falls back to a plain
   * text search. When the engine has type variants 11 and 3, the search is by word forms and also
   * passes the item's language name and text; otherwise it is a plain text search. Any hit marks
   * the item as found.
   */
  public int lookupItem(WordItem wordItem, String language) {
    int itemIndex;
    synchronized (this) {
      if (wordItem == null) {
        return lookupText(language);
      } else if (dictionary.hasTypeVariant(11) && dictionary.hasTypeVariant(3)) {
        String dictionaryLanguage = AppSettings.getInstance().getLanguageName(wordItem.getLanguageCode());
        String wordName = wordItem.getText();

        if (dictionary != null && language != null) {
          String lang = TextNormalizer.normalize(language, false);
          itemIndex = dictionary.findWordIndexByForms(lang, dictionaryLanguage, wordName);

          if (itemIndex == -1 && accentFolder.indexOfAccent(lang) != -1) {
            String accentStripped = accentFolder.removeAccents(lang);
            itemIndex = dictionary.findWordIndexByForms(accentStripped, dictionaryLanguage, wordName);
          }
        } else {
          itemIndex = -1;
        }
      } else {
        itemIndex = lookupText(language);
      }

      if (itemIndex != -1) {
        wordItem.setFound(true);
      }
    }
    return itemIndex;
  }

  public final int lookupText(String text) {
    int idx = -1;
    if (dictionary != null && text != null) {
      String cleaned = TextNormalizer.normalize(text, false);
      try {
        if (language == Language.Chinese) {
          // Chinese entries may hold several tab-separated variants
          String[] lines = tabPattern.split(cleaned);
          // The first tab-separated variant that matches wins, and later ones are not searched.
          for (String line : lines) {
            idx = dictionary.findWordIndex(line);
            if (idx != -1) break;
          }
        } else {
          idx = dictionary.findWordIndex(cleaned);
          if (idx == -1 && accentFolder.indexOfAccent(cleaned) != -1) {
            String folded = accentFolder.removeAccents(cleaned);
            idx = dictionary.findWordIndex(folded);
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      return idx;
    }
    return idx;
  }

  /**
   * Locks the engine itself rather than this WordFinder while releasing it; a release failure is
   * only printed.
   */
  public void close() {
    if (dictionary != null) {
      synchronized (dictionary) {
        try {
          dictionary.release();
        } catch (DictionaryException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public HeaderSource getIndex() {
    synchronized (this) {
      return dictionary.createHeaderSource();
    }
  }
}
