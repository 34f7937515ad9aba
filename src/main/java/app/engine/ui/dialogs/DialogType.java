package app.engine.ui.dialogs;

/** The requests the words screen's menu makes. */
public enum DialogType {
    /**
     * The only request that DialogRequest.show carries out.
     */
    SWITCH_LANGUAGE
}
