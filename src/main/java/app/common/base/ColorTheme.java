package app.common.base;

/**
 * A colour theme of the app: the colour its action bars show.
 */
public class ColorTheme {
    /**
     * A colour resource id, not a colour value; it is 0 until set.
     */
    public int colorRes;

    public int getColorRes() {
        return colorRes;
    }
}
