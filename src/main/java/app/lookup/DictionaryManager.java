/*
 * Keeps one WordFinder per dictionary in a map keyed by a name from AppSettings. addDictionary
 * opens a search engine over a region of a file and registers it, and getDictionary looks one up
 * by numeric language id through that language's keyName.
 */
package app.lookup;

import android.content.Context;

import app.dictionary.core.Language;
import app.dictionary.core.WordSearchController;
import app.dictionary.ui.AppSettings;
import app.engine.search.BaseSearchEngine;
import app.engine.search.SoundSearchEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DictionaryManager {
  public final Context context;
  public final Map<String, WordFinder> dictionaries;
  public final WordSearchController prefs;

  public DictionaryManager(Context context, WordSearchController prefs) {
    this.context = context;
    this.prefs = prefs;
    this.dictionaries = new HashMap<>(2);
  }

  public WordFinder getDictionary(int languageCode) {
    Language language = Language.fromId(languageCode);
    String key = language.keyName;
    return dictionaries.get(key);
  }

  /**
   * Chinese gets the sound-based engine and every other language the base one. If opening the
   * range of length bytes starting at offset fails, the trace is printed and nothing is
   * registered. A later dictionary with the same key replaces the earlier one.
   */
  public void addDictionary(String langCode, String shortcut, File base, long offset, long length) {
    Language language = Language.from(langCode);
    BaseSearchEngine engine;

    if (Language.Chinese == language) {
      engine = new SoundSearchEngine(prefs, context);
    } else {
      engine = new BaseSearchEngine(prefs, context);
    }

    try {
      engine.openDictionary(base.getAbsolutePath(), offset, length);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    String s = AppSettings.getInstance().getDictionaryKey(language, shortcut);
    dictionaries.put(s, new WordFinder(language, shortcut, engine));
  }
}
