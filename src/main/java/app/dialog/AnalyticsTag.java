package app.dialog;

/**
 * Tags of the dialogs that callers look up again; a dialog shown under UNKNOWN is tagged by its
 * message instead.
 */
public enum AnalyticsTag {
    /**
     * Shared by all untagged dialogs, which are told apart by message.
     */
    UNKNOWN,
    TAG_FLASHCARDS_DIALOG_WRONG_PRODUCT_IN_IMPORT,
    PHONE_STATE_EXPLANATION_TAG,
    PURCHASES_EMPTY_BOUGHT_TAG
}
