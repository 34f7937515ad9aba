package app.dictionary.core;

import com.evrivo.core.Dictionary;

/**
 * Opens the word chosen in a LinkDialog in the words screen, in the current list.
 */
public class LinkResultHandler {
    public final WordSearchController owner;
    public final WordSearchController controller;

    public LinkResultHandler(WordSearchController owner, WordSearchController controller) {
        this.owner = owner;
        this.controller = controller;
    }

    /**
     * Sends the word with its label to the words screen, in whichever list the dictionary has
     * current at the moment of the call.
     */
    public void open(String word, String label) {
        Dictionary dictionary = controller.getCurrentDictionary();
        // With no dictionary open the word is still sent, for list 0.
        int listId = dictionary != null ? dictionary.getCurrentWordlistIndex() : 0;
        controller.sendWordMessage(word, listId, -1, label);
    }
}
