package app.ui.purchase.intents;

/** Extras of the intents that start the app's screens. */
public final class IntentKeys {
    /** Set on the launch intent when the open API's snackbar opens the app. */
    public static final String EXTRA_FROM_OPEN_API = "from_open_api";

    /**
     * Private, so the class only holds constants.
     */
    private IntentKeys() {
    }
}
