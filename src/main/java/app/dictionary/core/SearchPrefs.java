/*
 * Holds process-wide search screen settings in static fields and moves them to and from
 * SharedPreferences. Font values come from the default preferences file. Panel block states and
 * the hide flag come from DialogUtils' preferences. Search state, list index and localization come
 * from the "Settings" file, or from "Settings_ODAPI" when useOdApi is set. Per-screen input,
 * search type and full-text tab live in a SearchState created lazily through AppSettings;
 * loadState fills it and the statics, and saveState writes them back with product-specific keys.
 */
package app.dictionary.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.purchase.DialogUtils;
import app.dictionary.ui.AppSettings;
import app.input.InputType;
import app.tasks.blocks.Panel;

import com.oup.elt.collocations.R;
import com.torvibex.container.SettingsFontFragment;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.WordsActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchPrefs {
    public static int fontSize;
    public static float fontScale;
    public static int activeListIndex;
    public static int localizationCode;
    /**
     * Read once through takePendingIndex, which clears it.
     */
    public static Integer pendingIndex;
    /**
     * Set by DictionaryOpener.createDictionary from hasEnabledGroup; initialized is raised only
     * while this is true.
     */
    public static boolean ready;
    public static boolean initialized;
    public static boolean blocksHidden;
    public static SearchState store;
    public static boolean useOdApi = false;
    /** Opens the settings files for several processes (the Open Dictionary API service reads them). */
    public static boolean multiProcessPrefs;
    /** Set while nothing may be saved (a service answering for another app). */
    public static boolean stateSavingDisabled;

    public static Panel.PanelState getBlocksState() {
        return blocksHidden ? Panel.PanelState.Close : Panel.PanelState.Open;
    }

    /**
     * Reads the JSON array saved under "switch_blocks_states" and returns 17 slots, each taking
     * the saved integer if present, else AppSettings' default for that index. Example: a saved
     * "[1,0]" gives 1 and 0 for slots 0 and 1, and slots 2 to 16 get their defaults because optInt
     * returns the fallback past the array's end. Unparsable JSON is printed and every slot uses
     * its default.
     */
    public static int[] getBlockStates() {
        SharedPreferences panelState = DialogUtils.getPreferences();

        JSONArray jsonArray = null;

        String json = panelState.getString("switch_blocks_states", null);
        if (json != null) {
            try {
                jsonArray = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int[] states = new int[17];
        for (int i = 0; i < 17; i++) {
            int def = AppSettings.getInstance().getDefaultBlockState(i);
            if (jsonArray != null && i <= jsonArray.length()) {
                def = jsonArray.optInt(i, def);
            }
            states[i] = def;
        }
        return states;
    }

    /**
     * Single-slot form of getBlockStates, with the same fallbacks.
     */
    public static int getBlockState(int value) {
        SharedPreferences panelState = DialogUtils.getPreferences();
        JSONArray jsonArray = null;
        String json = panelState.getString("switch_blocks_states", null);
        if (json != null) {
            try {
                jsonArray = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int def = AppSettings.getInstance().getDefaultBlockState(value);

        if (jsonArray != null && value <= jsonArray.length()) {
            return jsonArray.optInt(value, def);
        }

        return def;
    }

    /**
     * The caller supplies the whole JSON array, and it is stored as given.
     */
    public static void saveBlockStates(String json) {
        DialogUtils.getPreferences()
                .edit()
                .putString("switch_blocks_states", json).apply();
    }

    public static void loadFontSize(Context context) {
        fontSize = SettingsFontFragment.readFontSize(getDefaultSettings(context));
    }

    public static void loadFontScale(Context context) {
        fontScale = SettingsFontFragment.readFontScale(getDefaultSettings(context));
    }

    public static void setUserInputFor(WordsActivity activity, String input) {
        getStore().setUserInput(activity, input);
    }

    public static void setFtsTabFor(WordsActivity activity, String tab) {
        getStore().setFtsTab(activity, tab);
    }

    public static String getFtsTabFor(WordsActivity activity) {
        return getStore().getFtsTab(activity);
    }

    public static void setSearchTypeFor(WordsActivity activity, InputType type) {
        getStore().setSearchType(activity, type);
    }

    public static InputType getSearchTypeFor(WordsActivity activity) {
        return getStore().getSearchType(activity);
    }

    /**
     * Updates the static and persists it under "hide_blocks", which loadState reads back; returns
     * the value passed in.
     */
    public static boolean setBlocksHidden(boolean blocksHidden) {
        SearchPrefs.blocksHidden = blocksHidden;
        DialogUtils.getPreferences().edit().putBoolean("hide_blocks", SearchPrefs.blocksHidden).apply();
        return blocksHidden;
    }

    /**
     * Caps input at the dict_max_length_input resource: with a limit of 5, "abcdefg" becomes
     * "abcde"; null and shorter strings are returned unchanged.
     */
    public static String truncateInput(String userInput) {
        int maxLength = LaunchApplication.getAppResources().getInteger(R.integer.dict_max_length_input);
        if (userInput != null && userInput.length() > maxLength) {
            userInput = userInput.substring(0, maxLength);
        }
        return userInput;
    }

    public static void onLanguageChanged(Context context, Product2 product) {
        Language to = Language.from(product.langTo);
        // A code that maps to English is accepted only when langTo is exactly "en", while other
        // languages are accepted whenever they map. On acceptance the id is stored and the whole
        // state is saved at once.
        if (to != null && (to != Language.English || TextUtils.equals(product.langTo, "en"))) {
            SearchPrefs.localizationCode = to.id;
            saveState(context);
        }
    }

    /**
     * One-shot read: the finally block clears the field after the return value is taken, so a
     * second call yields null.
     */
    public static Integer takePendingIndex() {
        try {
            return SearchPrefs.pendingIndex;
        } finally {
            SearchPrefs.pendingIndex = null;
        }
    }

    public static boolean isReady() {
        return SearchPrefs.ready;
    }

    /**
     * Created on first use through AppSettings, which decides the concrete SearchState type.
     */
    public static SearchState getStore() {
        SearchState hm = store;
        if (hm == null)
            hm = store = AppSettings.getInstance().createSearchState();
        return hm;
    }

    public static SharedPreferences getSettings(Context context) {
        return getSettingsNamed(context, !useOdApi ? "Settings" : "Settings_ODAPI");
    }

    public static SharedPreferences getSettingsNamed(Context context, String name) {
        // Multi-process mode is used for the API variant as well as when multiProcessPrefs is set.
        int mode = multiProcessPrefs || useOdApi ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
        return context.getSharedPreferences(name, mode);
    }

    /**
     * Built at class load, so LaunchApplication.instance must be set before SearchPrefs is first
     * used; the name follows Android's default preferences file naming.
     */
    public static final String preferencesName = LaunchApplication.instance.getPackageName() + "_preferences";

    public static SharedPreferences getDefaultSettings(Context context) {
        return getSettingsNamed(context, preferencesName);
    }

    public static void loadState(Context context) {
        SharedPreferences settings = getSettings(context);
        // Premium installs key the state by the product selected in AppSettings, others by the
        // current product; with no product the key suffix is empty.
        Product2 product = ProductCatalog.getInstance().isPremium() ? AppSettings.getInstance().getSelectedProduct() : LaunchApplication.getCurrentProduct();
        String pdid = product == null ? "" : product.id;
        // Search state is restored only when AppSettings allows it, while the list index and
        // localization are always read.
        if (AppSettings.getInstance().isSearchStateSaved()) {
            getStore().loadFrom(settings, pdid);
        }
        // -1 when no list index was saved for this product; a localization code of 0 means none
        // was saved.
        SearchPrefs.activeListIndex = settings.getInt("activeListIndex_" + pdid, -1);
        SearchPrefs.localizationCode = settings.getInt("activeListLocalizationLanguageCode", 0);
        blocksHidden = DialogUtils.getPreferences().getBoolean("hide_blocks", false);
    }

    public static void saveState(Context context) {
        if (!stateSavingDisabled) {
            SharedPreferences.Editor editor = getSettings(context).edit();
            String pdid = LaunchApplication.getCurrentProduct().id;
            // The store is written whatever isSearchStateSaved returns, with keys suffixed by the
            // current product's id.
            getStore().saveTo(editor, pdid);
            editor.putInt("activeListIndex_" + pdid, SearchPrefs.activeListIndex);
            // 0 is never written, so an earlier saved localization stays.
            if (SearchPrefs.localizationCode != 0) {
                editor.putInt("activeListLocalizationLanguageCode", SearchPrefs.localizationCode);
            }
            editor.apply();
        }
    }

    /**
     * Search state per screen; pdid is the product id that suffixes product-specific keys.
     */
    public interface SearchState {

        void loadFrom(SharedPreferences settings, String pdid);

        void saveTo(SharedPreferences.Editor editor, String pdid);

        void setSearchType(WordsActivity activity, InputType inputType);

        InputType getSearchType(WordsActivity activity);

        void setFtsTab(WordsActivity activity, String tab);

        String getFtsTab(WordsActivity activity);

        void setUserInput(WordsActivity activity, String tab);

        String getUserInput(WordsActivity activity);

        /** The query typed last. */
        String getQuery();
    }

    /**
     * One shared state that ignores the activity argument, so every screen sees the same input,
     * type and tab.
     */
    public static class SingleSearchState implements SearchState {

        public final String userInputKey;
        public final String searchTypeKey;
        public final String ftsTabKey;

        public String userInput;
        public InputType searchType;
        public String ftsTab;

        public SingleSearchState(String userInputKey, String searchTypeKey, String ftsTabKey) {
            this.userInputKey = userInputKey;
            this.searchTypeKey = searchTypeKey;
            this.ftsTabKey = ftsTabKey;
        }

        @Override
        public InputType getSearchType(WordsActivity activity) {
            return this.searchType;
        }

        @Override
        public void saveTo(SharedPreferences.Editor editor, String pdid) {
            // Null fields are skipped, so values saved earlier stay in the preferences.
            if (userInput != null) {
                // User input is stored without the product suffix and carries across products;
                // search type and tab are stored per product.
                editor.putString(userInputKey, userInput);
            }
            if (searchType != null) {
                editor.putString(searchTypeKey + "_" + pdid, searchType.key);
            }
            if (ftsTab != null) {
                editor.putString(ftsTabKey + "_" + pdid, ftsTab);
            }
        }

        @Override
        public void loadFrom(SharedPreferences settings, String pdid) {
            userInput = truncateInput(settings.getString(userInputKey, ""));
            // A missing key falls back to AppSettings' default search type, with HEADWORD given to
            // fromKey as the last resort.
            searchType = InputType.fromKey(settings.getString(searchTypeKey + "_" + pdid, AppSettings.getInstance().getDefaultSearchType().key), InputType.HEADWORD);
            ftsTab = settings.getString(ftsTabKey + "_" + pdid, null);
        }

        @Override
        public void setSearchType(WordsActivity activity, InputType inputType) {
            this.searchType = inputType;
        }

        @Override
        public void setFtsTab(WordsActivity activity, String tab) {
            this.ftsTab = tab;
        }

        @Override
        public String getFtsTab(WordsActivity activity) {
            return this.ftsTab;
        }

        @Override
        public void setUserInput(WordsActivity activity, String input) {
            this.userInput = input;
        }

        @Override
        public String getUserInput(WordsActivity activity) {
            return userInput;
        }

        @Override
        public String getQuery() {
            return userInput;
        }

    }

    /**
     * Keeps separate state for a "phrasebook" and a "dictionary" tab in one map keyed
     * "<tab>:<field>"; subclasses pick the tab for each activity through isDictionary.
     */
    public static abstract class BaseSearchState implements SearchState {
        public final String[] tabs = new String[]{"phrasebook", "dictionary"};
        public final HashMap<String, String> values = new HashMap<>();

        public abstract boolean isDictionary(WordsActivity activity);

        @Override
        public InputType getSearchType(WordsActivity activity) {
            return InputType.fromKey(values.get(keyFor(activity, "search_type")), InputType.HEADWORD);
        }

        @Override
        public void saveTo(SharedPreferences.Editor editor, String pdid) {
            // Every tab and field is written, null values included, and Android's editor treats a
            // null string as removing the key.
            for (String tab : tabs) {
                editor.putString(tab + ":user_input", values.get(tab + ":user_input"));
            }
            for (String tab : tabs) {
                editor.putString(tab + ":search_type_" + pdid, values.get(tab + ":search_type"));
            }
            for (String tab : tabs) {
                editor.putString(tab + ":fts_tab_" + pdid, values.get(tab + ":fts_tab"));
            }
        }

        /**
         * suffix plays the role of pdid in saveTo; query is not restored here, so getQuery returns
         * null until setUserInput runs.
         */
        @Override
        public void loadFrom(SharedPreferences settings, String suffix) {
            for (String tab : tabs) {
                values.put(tab + ":user_input", truncateInput(settings.getString(tab + ":user_input", "")));
            }
            for (String tab : tabs) {
                values.put(tab + ":search_type", settings.getString(tab + ":search_type_" + suffix, AppSettings.getInstance().getDefaultSearchType().key));
            }
            for (String tab : tabs) {
                values.put(tab + ":fts_tab", settings.getString(tab + ":fts_tab_" + suffix, null));
            }
        }

        @Override
        public void setSearchType(WordsActivity activity, InputType inputType) {
            // inputType must be non-null because its key is read directly.
            values.put(keyFor(activity, "search_type"), inputType.key);
        }

        @Override
        public void setFtsTab(WordsActivity activity, String tab) {
            values.put(keyFor(activity, "fts_tab"), tab);
        }

        @Override
        public String getFtsTab(WordsActivity activity) {
            return values.get(keyFor(activity, "fts_tab"));
        }

        @Override
        public void setUserInput(WordsActivity activity, String botInput) {
            values.put(keyFor(activity, "user_input"), botInput);
            // query follows the input set last in either tab, whichever tab is shown later.
            query = botInput;
        }

        @Override
        public String getUserInput(WordsActivity activity) {
            return values.get(keyFor(activity, "user_input"));
        }

        /** The input set last, in either tab. */
        public String query;

        @Override
        public String getQuery() {
            return query;
        }

        /**
         * Example: an activity for which isDictionary is true and the key "fts_tab" give
         * "dictionary:fts_tab", which saveTo stores as "dictionary:fts_tab_" plus the product id.
         */
        public final String keyFor(WordsActivity activity, String key) {
            StringBuilder sb = new StringBuilder();
            sb.append(isDictionary(activity) ? "dictionary" : "phrasebook").append(':').append(key);
            return sb.toString();
        }
    }

}
