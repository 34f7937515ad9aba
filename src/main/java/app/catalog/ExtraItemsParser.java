/*
 * Turns one keyed entry of a product's catalog JSON into component objects and appends them to a
 * list supplied at construction. Each addItems call looks up the object stored under the key,
 * picks a component class from the key's name, and adds the result to that same list, so repeated
 * calls accumulate components in call order. The product given at construction is passed only to
 * dictionary and wordform components.
 */
package app.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/***
 * Reads product components from catalog JSON
 */
public final class ExtraItemsParser implements ExtraHandler {
    /**
     * Holder to fill
     */
    public final List items;
    /***
     * Product
     */
    public final Product2 product;

    /***
     * Build parser with specified holder
     *
     * @param holder target
     */
    public ExtraItemsParser(List holder, Product2 product) {
        // The given list is kept by reference, so components added later show up in the caller's
        // list too.
        items = holder;
        this.product = product;
    }

    @Override
    public void addItems(String key, JSONObject source) {
        List newItems;
        // optJSONObject yields null when the key is absent or not an object; the non-penreader
        // constructors then get null as their data.
        JSONObject target = source.optJSONObject(key);
        if ("penreader".equals(key)) {
            // one component per nested entry
            newItems = new ArrayList<>();
            // Without a nested object the penreader branch adds nothing.
            if (target != null) {
                Iterator<String> it = target.keys();
                String componentKey;
                while (it.hasNext()) {
                    componentKey = it.next();
                    // Each nested key becomes its own component, built from the object stored
                    // under that key.
                    Component feature = new Component.PenreaderComponent(componentKey, target.optJSONObject(componentKey), null);
                    newItems.add(feature);
                }
            }
        } else {
            Component item;
            // Keys with a demo_ prefix pass true as the demo flag; numbered variants such as
            // sound_1 to sound_4 map to the same constructor.
            switch (key) {
                case "dict":
                    item = new Component.DictComponent(product, target, false, null);
                    break;
                case "demo_dict":
                    item = new Component.DictComponent(product, target, true, null);
                    break;
                case "pict":
                    item = new Component.PictComponent(target, false, null);
                    break;
                case "demo_pict":
                    item = new Component.PictComponent(target, true, null);
                    break;
                case "sound_1":
                case "sound_2":
                case "sound_3":
                case "sound_4":
                    item = new Component.SoundComponent(target, false, null);
                    break;
                case "demo_sound_1":
                case "demo_sound_2":
                case "demo_sound_3":
                case "demo_sound_4":
                    item = new Component.SoundComponent(target, true, null);
                    break;
                case "wordform_1":
                case "wordform_2":
                    item = new Component.WordformComponent(product, target, null);
                    break;
                case "game_1":
                case "game_2":
                case "game_3":
                case "game_4":
                case "game_5":
                case "game_6":
                    item = new Component.GameComponent(target, null);
                    break;
                case "morpho_1":
                case "morpho_2":
                case "morpho_3":
                case "morpho_4":
                case "morpho_5":
                    item = new Component.MorphoComponent(target, null);
                    break;
                default:
                    // An unknown key throws before anything is appended, leaving the list
                    // unchanged.
                    throw new IllegalArgumentException();
            }
            newItems = Collections.singletonList(item);
        }
        items.addAll(newItems);
    }
}
