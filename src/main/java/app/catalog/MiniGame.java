/*
 * Lists the mini-games a catalog product may offer and decides which of them the current app state
 * and product allow. parse turns a comma-separated game list into enum constants. filterAvailable
 * keeps the constants whose conditions hold, in input order, and hands the result to
 * AppSettings.filterGames for a final pass. The static block fills the two language lists once,
 * and all callers share them.
 */
package app.catalog;

import android.app.Activity;
import android.util.Log;

import app.purchase.DialogUtils;
import core.store.base.games.ProductEligibility;
import app.dictionary.ui.AppSettings;
import app.dictionary.core.Language;

import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public enum MiniGame {
    PONS,
    SPELLING,
    HANGMAN,
    UNKNOWN;
    
    public static final ArrayList<String> latinLanguages = new ArrayList<>();
    /**
     * Read by filterAvailable to hold back HANGMAN when both sides of a product's language pair
     * are listed here.
     */
    public static final ArrayList<String> nonLatinLanguages = new ArrayList<>();

    static {
        nonLatinLanguages.add(Language.Arabic.code);
        nonLatinLanguages.add(Language.Chinese.code);
        nonLatinLanguages.add(Language.Japanese.code);
        nonLatinLanguages.add(Language.Korean.code);
        nonLatinLanguages.add(Language.Hindi.code);
        nonLatinLanguages.add(Language.Persian.code);
        nonLatinLanguages.add(Language.Persian2.code);
        nonLatinLanguages.add(Language.Thai.code);
        nonLatinLanguages.add(Language.Vietnamese.code);
        nonLatinLanguages.add(Language.Hebrew.code);
        nonLatinLanguages.add(Language.Urdu.code);
        latinLanguages.add(Language.Russian.code);
        latinLanguages.add(Language.English.code);
        latinLanguages.add(Language.French.code);
        latinLanguages.add(Language.Italian.code);
        latinLanguages.add(Language.German.code);
        latinLanguages.add(Language.Spanish.code);
        latinLanguages.add(Language.Chinese.code);
    }

    /**
     * Dispatches on ordinal: 0 is PONS, 1 SPELLING, 2 HANGMAN; UNKNOWN is never added. Duplicates
     * in the input list stay duplicated in the result.
     */
    public static List<MiniGame> filterAvailable(Activity activity, Product2 product2, List<MiniGame> list) {
        MiniGame miniGame;
        ArrayList<MiniGame> arrayList = new ArrayList<>();
        for (MiniGame miniGame2 : list) {
            int ordinal = miniGame2.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    // HANGMAN needs a downloaded dictionary and an enabled options setting in the
                    // app config before the language check runs. Example: Arabic to English
                    // passes, since English is not in nonLatinLanguages; Arabic to Chinese is left
                    // out.
                    if (ordinal == 2 && Utils.isDictionaryDownloaded() && LaunchApplication.instance.getConfig(activity).options.isEnabled()) {
                        // hangman is left out only when both languages are in the non-Latin list
                        boolean z = !nonLatinLanguages.contains(product2.langFrom) || !nonLatinLanguages.contains(product2.langTo);
                        if (z) {
                            miniGame = HANGMAN;
                            arrayList.add(miniGame);
                        }
                    }
                } else if (!DialogUtils.collect(LaunchApplication.getDictionaries()).isEmpty()) {
                    miniGame = SPELLING;
                    arrayList.add(miniGame);
                }
            } else if (ProductEligibility.isEligible(product2)) {
                miniGame = PONS;
                arrayList.add(miniGame);
            }
        }
        return AppSettings.getInstance().filterGames(activity, arrayList);
    }

    /**
     * Null input gives an immutable empty list. Tokens are upper-cased with Locale.US, so case
     * mapping does not depend on the device locale, and then matched with valueOf. Tokens are not
     * trimmed, so "pons, hangman" yields only PONS. Example: "pons,hangman" gives [PONS, HANGMAN].
     */
    public static List<MiniGame> parse(String str) {
        MiniGame miniGame;
        if (str == null) {
            return Collections.emptyList();
        }
        ArrayList arrayList = new ArrayList();
        for (String str2 : str.split(",")) {
            try {
                miniGame = valueOf(str2.toUpperCase(Locale.US));
            } catch (IllegalStateException unused) {
                continue;
            } catch (IllegalArgumentException unused2) {
                Log.e("shdd_games", "Illegal argument in SupportedGames parsing");
                continue;
            }
            arrayList.add(miniGame);
        }
        return arrayList;
    }
}
