package app.permission;

import com.torvibex.ActionBarActivity;

/**
 * Waits for a dangerous permission on behalf of a screen: a PermissionRequest asks for it and tells
 * the holder the answer.
 */
public abstract class PermissionHolder {

    /** Who asks for the phone state: the account (IVS) or the serial activation. */
    public enum SenderType {
        IVS,
        SERIAL
    }

    /**
     * The answer passed to setResult.
     */
    public enum PermissionResult {
        ALREADY_GRANTED,
        GRANTED,
        DENIED
    }

    private final ActionBarActivity activity;
    public final String permission;

    public PermissionHolder(ActionBarActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    public ActionBarActivity getActivity() {
        return activity;
    }

    /** Who asks, for a request that serves several; none by default. */
    public SenderType getSenderType() {
        // Null by default. A holder whose request serves both IVS and SERIAL overrides this to say
        // which one is asking.
        return null;
    }

    /** The answer to the request. */
    public abstract void setResult(PermissionResult result);
}
