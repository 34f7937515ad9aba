/*
 * Selects components whose type is in the given list and whose demo flag equals the given flag;
 * Product2.getItemsOfTypes builds it from its varargs types.
 */
package app.catalog;

import java.util.List;

public class TypeListAndFlagFilter extends Filter {
    public final boolean flag;
    public final List types;

    public TypeListAndFlagFilter(Product2 product2, List list, boolean z) {
        this.types = list;
        this.flag = z;
    }

    @Override
    public boolean matches(Object obj) {
        Component component = (Component) obj;
        return this.types.contains(component.type) && component.demo == this.flag;
    }
}
