package app.purchase;

/**
 * Where a component's file is stored.
 */
public class ComponentInfo {
    /**
     * Set once, in the constructor.
     */
    public final String path;

    public ComponentInfo(String path) {
        this.path = path;
    }
}
