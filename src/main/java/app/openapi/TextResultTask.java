/*
 * Sends a text-mode translation reply built from the session once the lookup has run.
 */
package app.openapi;

import android.os.Message;

public class TextResultTask implements Runnable {
    public final DictionaryLoader owner;
    public final Message message;
    public final String text;
    public final DictionarySession engine;
    
    public TextResultTask(DictionaryLoader owner, Message msg, String text, DictionarySession engine) {
        this.owner = owner;
        message = msg;
        this.text = text;
        this.engine = engine;
    }

    @Override
    public void run() {
        // Java evaluates arguments from left to right, so the HTML is rendered before the text
        // builder is finished.
        owner.service.sendTranslation(message, text, engine.runAndGetResult(),
                engine.getResultText());
    }
}
