package app.dictionary.handlers.toolbar;

import android.content.Context;

/**
 * A screen part whose toolbars a ToolbarController keeps.
 */
public interface ToolbarOwner {
    Context getOwnerContext();
}
