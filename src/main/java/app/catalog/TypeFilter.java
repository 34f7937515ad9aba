/*
 * Selects components whose type equals the given type; Product2.getItemsOfType applies it to a
 * product's items.
 */
package app.catalog;

public class TypeFilter extends Filter {
    public final Component.ComponentType type;

    public TypeFilter(Product2 product2, Component.ComponentType componentType) {
        this.type = componentType;
    }

    @Override
    public boolean matches(Object obj) {
        return ((Component) obj).type == this.type;
    }
}
