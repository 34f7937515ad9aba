/*
 * Holds an ItemsOwner and a list of items for the b.a.f.M.b_2 interface. It declares no methods of
 * its own.
 */
package app.purchase;

import java.util.ArrayList;

public class ItemsCallback implements b.a.f.M.b_2 {

    public final ItemsOwner owner;
    public final ArrayList items;

    public ItemsCallback(ItemsOwner owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }
}
