package app.dictionary.handlers;

import org.json.JSONObject;

/**
 * A result the article page sent, on the main thread: the page state may have changed (its
 * favourite button), so the menu is shown again.
 */
public class JsonResultTask implements Runnable {
    public final ArticleBridge bridge;
    public final JSONObject object;

    public JsonResultTask(ArticleBridge bridge, JSONObject object) {
        this.bridge = bridge;
        this.object = object;
    }

    @Override
    public void run() {
        // The menu is rebuilt for every result the page sends, whatever it holds.
        bridge.fragment.getHostActivity().refreshOptionsMenu();
    }
}
