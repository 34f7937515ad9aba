package app.tasks.blocks;

/**
 * A block of an article that the user can fold away.
 */
public class Panel {
    public enum PanelState {
        Open,
        Close
    }
}
