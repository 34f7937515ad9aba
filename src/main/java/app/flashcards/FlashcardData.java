package app.flashcards;

import android.content.Context;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.flashcards.card.CardItem;
import app.flashcards.model.ArticleInfo;
import app.flashcards.model.CardData;
import app.flashcards.model.CardEntry;
import app.purchase.DialogUtils;
import app.storage.WordStore;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.torvibex.container.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The flash cards of a product, kept in the app's files as the JSON the export writes:
 * {"catalog": catalog id, product id: [card, ...]}, a card being {"word", "kind", "front": [list,
 * index] or null, "back": [list, index]}. dictionary is the flash-card dictionary the cards are
 * rendered from; the screen sets it from the controller's flash-card session (none in a demo).
 */
public class FlashcardData {
    public final Context context;
    public final Product2 product;
    public final List<CardItem> cards = new ArrayList<>();
    public Dictionary dictionary;

    public FlashcardData(Context context, Product2 product) {
        // The application context is kept, so holding this object does not hold an activity.
        this.context = context.getApplicationContext();
        this.product = product;
        // Cards are read in the constructor; a missing file leaves the list empty.
        load();
    }

    File getFile() {
        // There is one file per product; e.g. product id "abc" gives flashcards_abc.json in the
        // files directory.
        return new File(context.getFilesDir(), "flashcards_" + product.id + ".json");
    }

    private void load() {
        File file = getFile();
        if (!file.isFile()) {
            return;
        }
        try {
            // Only this product's array is read; the catalog key and other keys are ignored.
            JSONArray array = new JSONObject(DialogUtils.readAll(new FileInputStream(file))).optJSONArray(product.id);
            for (int i = 0; array != null && i < array.length(); i++) {
                cards.add(cardFrom(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private void save() {
        OutputStream out = null;
        try {
            // The file is rewritten as a whole on every change.
            out = new FileOutputStream(getFile());
            out.write(toJson(cards).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(out);
        }
    }

    /** A card on the item's entry, unless it has one; the new card or null. */
    public CardItem add(WordItem item) {
        // Cards are told apart by their back entry (list and item index), not by word text.
        CardEntry back = entryOf(item);
        // A duplicate returns null and writes nothing.
        if (find(back) != null) {
            return null;
        }
        // A new card has no front and is of the one-card-per-article kind.
        CardItem card = new CardItem(item.getText(), new CardData(null, back),
                new ArticleInfo(ArticleInfo.Kind.ONE_CARD_FOR_ARTICLE));
        cards.add(card);
        save();
        return card;
    }

    /** Whether the item's entry has a card. */
    public boolean has(WordItem item) {
        return find(entryOf(item)) != null;
    }

    /** Takes the card of the item's entry out, if it has one. */
    public void remove(WordItem item) {
        // For an item without a card, find gives null and the list holds no null, so nothing is
        // removed or saved.
        if (cards.remove(find(entryOf(item)))) {
            save();
        }
    }

    /** Points each card at its word's entry in the dictionary now open (one base replaced by another). */
    public void relocate(Dictionary dictionary) {
        for (int i = 0; i < cards.size(); i++) {
            CardItem card = cards.get(i);
            // The word is looked up in the card's old list index.
            WordItem found = WordStore.locate(dictionary, card.word, card.data.back.wordlistIndex);
            // A word that is not found gets the entry (-1, -1) and the card stays. Each card is
            // replaced by a new object that keeps its front and kind.
            cards.set(i, new CardItem(card.word, new CardData(card.data.front, found != null ? entryOf(found) : new CardEntry(-1, -1)),
                    card.article));
        }
        // Saved once after all cards, even when none changed.
        save();
    }

    private static CardEntry entryOf(WordItem item) {
        return new CardEntry(item.getListIndex(), item.getGlobalIndex());
    }

    private CardItem find(CardEntry back) {
        for (CardItem card : cards) {
            // Entries match on both indexes, so cards that relocate left at (-1, -1) all match one
            // another.
            if (card.data.back.wordlistIndex == back.wordlistIndex && card.data.back.itemIndex == back.itemIndex) {
                return card;
            }
        }
        return null;
    }

    public JSONObject toJson(List<CardItem> cards) {
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (CardItem card : cards) {
                array.put(new JSONObject()
                        .put("word", card.word)
                        .put("kind", card.article.kind.name())
                        .put("front", CardEntry.isBlank(card.data.front) ? JSONObject.NULL : toJson(card.data.front))
                        .put("back", toJson(card.data.back)));
            }
            // The catalog id lets fromJson refuse a file from another catalogue.
            object.put("catalog", ProductCatalog.getInstance().catalogId).put(product.id, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Adds the cards of an export file to this product's: null when they are in, the product id of
     * the file when it holds the cards of another product of the catalogue. A file of another
     * catalogue throws "error_another_container"; one with no cards of a known product throws too.
     */
    public String fromJson(JSONObject data) throws JSONException {
        // A file without a catalog key is accepted.
        String catalog = data.optString("catalog", null);
        if (catalog != null && !catalog.equals(ProductCatalog.getInstance().catalogId)) {
            throw new JSONException("error_another_container");
        }
        JSONArray array = data.optJSONArray(product.id);
        if (array == null) {
            // The first key, in the object's iteration order, that is a known product with an
            // array is returned, so the caller can import for that product.
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"catalog".equals(key) && data.optJSONArray(key) != null
                        && ProductCatalog.getInstance().findProduct(key) != null) {
                    return key;
                }
            }
            throw new JSONException("No cards of " + product.id);
        }
        // All cards are parsed before any is added, so a bad card leaves the list unchanged.
        List<CardItem> imported = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            imported.add(cardFrom(array.getJSONObject(i)));
        }
        for (CardItem card : imported) {
            // Cards whose back entry is already present are skipped; repeats within the file are
            // dropped too, because each added card is found afterwards.
            if (find(card.data.back) == null) {
                cards.add(card);
            }
        }
        // Saved even when nothing was added.
        save();
        return null;
    }

    private static JSONArray toJson(CardEntry entry) {
        return new JSONArray().put(entry.wordlistIndex).put(entry.itemIndex);
    }

    private static CardEntry entryFrom(JSONArray array) throws JSONException {
        // Null stands for no entry; an array with fewer than two items throws.
        return array == null ? null : new CardEntry(array.getInt(0), array.getInt(1));
    }

    private static CardItem cardFrom(JSONObject object) throws JSONException {
        // back is required; getJSONArray throws when it is missing or null.
        CardEntry back = entryFrom(object.getJSONArray("back"));
        ArticleInfo.Kind kind;
        try {
            // A missing kind defaults to one card per article; an unknown name becomes a
            // JSONException, so callers handle it like bad JSON.
            kind = ArticleInfo.Kind.valueOf(object.optString("kind", ArticleInfo.Kind.ONE_CARD_FOR_ARTICLE.name()));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown card kind " + object.optString("kind"));
        }
        return new CardItem(object.getString("word"), new CardData(entryFrom(object.optJSONArray("front")), back),
                new ArticleInfo(kind));
    }
}
