/*
 * Holds an immutable column count for a catalog grid, made through Builder, whose count is 1
 * unless setCount is called; nothing rejects zero or negative counts.
 */
package app.common.purchase.layout;

/**
 * How many columns a grid of the catalog has.
 */
public final class ColumnLayout {
    public final int count;

    private ColumnLayout(int count) {
        this.count = count;
    }

    public static class Builder {
        public int count = 1;

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public ColumnLayout build() {
            return new ColumnLayout(count);
        }
    }
}
