/*
 * Selects components whose demo flag equals the given flag; Product2.getItemsWithFlag applies it
 * to a product's items.
 */
package app.catalog;

public class FlagFilter extends Filter {
    public final boolean flag;

    public FlagFilter(Product2 product2, boolean z) {
        this.flag = z;
    }

    @Override
    public boolean matches(Object obj) {
        return ((Component) obj).demo == this.flag;
    }
}
