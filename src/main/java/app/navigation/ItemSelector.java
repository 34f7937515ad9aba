/*
 * Matches the host activity's current ActivityNavigator to a navigation-drawer item and selects it
 * in both drawer.selected and the adapter; it also re-expands remembered groups. The four select
 * methods share one pattern: a null current type clears drawer.selected and returns false, and
 * otherwise the type maps to a group or a child, with true meaning an item was selected. They
 * differ in which types map to groups, whether failures are logged, and whether a missing child
 * blocks selection.
 */
package app.navigation;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.catalog.CatalogFilter;
import app.catalog.Product2;
import app.catalog.ProductCatalog;

import app.dictionary.ui.AppSettings;

import app.purchase.DialogUtils;

import app.util.StringUtil;

import com.torvibex.dictionary.LaunchApplication;

import java.util.HashSet;

public class ItemSelector {

//=========================================================================
//	EXPANDED STATE
//=========================================================================

	public static final HashSet<ActivityNavigator> expandedTypes = new HashSet<>();


	public static void expandGroups(DrawerBase drawer) {

		for (ActivityNavigator type : ActivityNavigator.values()) {
			if (expandedTypes.contains(type)) {
				int index = drawer.adapter.getGroupPosition(type);
				// Positions below 1 are skipped, which covers a missing group and also the group
				// at position 0.
				if (index > 0)
					drawer.listView.expandGroup(index);
			}
		}
	}


//=========================================================================
//	SELECT ITEM
//=========================================================================

	public static boolean selectCurrentItem(DrawerBase drawer) {

		ActivityNavigator type = ((DrawerBase.Host) drawer.activity).currentType();
		if (type == null) {
			drawer.selected = null;
			return false;
		}

		DrawerItem toSelect = null;

//	Calculate correct child item first
		switch (type.ordinal()) {

			case 2:
			case 19: {

				Product2 currentProduct = LaunchApplication.getCurrentProduct();
				int groupIndex = drawer.adapter.getGroupPosition(ActivityNavigator.MY_DICTIONARIES);
				DrawerItem dictionaries = drawer.adapter.getGroup(groupIndex);

			//	locate current product
				for (int dictIndex = 0, size = dictionaries.children.size(); dictIndex < size; ++dictIndex)
					if (currentProduct.equals(dictionaries.children.get(dictIndex).target)) {
						toSelect = drawer.adapter.getChild(groupIndex, dictIndex);
						break;
					}

				break;
			}

			case 1: {

				toSelect = drawer.adapter.getGroup(drawer.adapter.getGroupPosition(type));

				break;
			}

			case 7:
			{
				// With only the in-app or full-pack catalog, nothing is selected and false is
				// returned.
				if (ProductCatalog.onlyInAppOrFullPack()) {
					break;
				}

				if (AppSettings.getInstance().isNightDisplay()) {
					CatalogFilter.FilterType filter = CatalogFilter.getInstance().current;

					int groupIndex = drawer.adapter.getGroupPosition(ActivityNavigator.FIND_DICTIONARY);
					DrawerItem dictionaries = drawer.adapter.getGroup(groupIndex);

					// Picks the child whose target equals the catalog's current filter.
					for (int i = 0, size = dictionaries.children.size(); i < size; ++i)
						if (filter.equals(dictionaries.children.get(i).target)) {
							toSelect = drawer.adapter.getChild(groupIndex, i);
							break;
						}
				} else {

				//	the group gets selected here, but the method still reports false
					int groupIndex = drawer.adapter.getGroupPosition(ActivityNavigator.FIND_DICTIONARY);
					drawer.adapter.selectItem(drawer.selected = drawer.adapter.getGroup(groupIndex));
				}

				break;
			}

			case 21:
			case 30: {

			//	the group gets selected here, but the method still reports false
				drawer.adapter.selectItem(drawer.selected = drawer.adapter.getGroup(drawer.adapter.getGroupPosition(type)));

				break;
			}

			default: {
			{
				toSelect = drawer.adapter.findChild(type);
			}
			break;	}

		}

		// Also null for the branches that already selected a group themselves.
		if (toSelect == null)
			return false;

		ExpandableDrawerAdapter adapter = drawer.adapter;
		adapter.selectItem(drawer.selected = toSelect);

		return true;
	}


	public static boolean trySelectWithLog(DrawerBase drawer) {

		// While a dialog is showing, the selection is left untouched.
		if (null != DialogUtils.findDialog((FragmentActivity)drawer.activity))
			return false;

		ActivityNavigator type = ((DrawerBase.Host) drawer.activity).currentType();
		if (type == null) {
			drawer.selected = null;
			return false;
		}

		try {

			DrawerItem toSelect = null;
			ExpandableDrawerAdapter adapter = drawer.adapter;

			switch (type.ordinal()) {

				case 2:
				case 3:
				case 41: {

					int groupIndex = drawer.adapter.getGroupPosition(type);
					if (groupIndex < 0)
						throw new IllegalStateException("Group position < 0");

					toSelect = drawer.adapter.getGroup(groupIndex);

					break;
				}

				default:

					toSelect = drawer.adapter.findChild(type);
					if (toSelect == null)
						throw new IllegalStateException("ChildItem == null");

					break;
			}

			drawer.selected = toSelect;
			adapter.selectItem(toSelect);

		} catch (IllegalStateException e) {

			// Failures are logged with the type, activity and adapter, and false is returned with
			// drawer.selected unchanged.
			StringBuilder sb = StringUtil.newBuilder("Select.trySelectOLDAE; type:").append(type.toString());
			sb.append(" d.activity:").append(drawer.activity.toString());
			sb.append(" d.adapter:").append(drawer.adapter.toString());
			Log.e("shdd", sb.toString());
			e.printStackTrace();

			return false;
		}

		return true;
	}


	public static boolean selectIfPresent(DrawerBase drawer) {

		ActivityNavigator type = ((DrawerBase.Host) drawer.activity).currentType();
		// A type with no child item is never selected, even one whose branch below selects its
		// group.
		if (type == null || drawer.adapter.findChild(type) == null) {
			drawer.selected = null;
			return false;
		}

		DrawerItem toSelect;

	//	Calculate correct child item first
		switch (type.ordinal()) {
			case 2:
			case 3: {

				toSelect = drawer.adapter.getGroup(drawer.adapter.getGroupPosition(type));

				break;
			}

			default: {

				toSelect = drawer.adapter.findChild(type);

				break;
			}

		}

		if (toSelect == null)
			return false;

		ExpandableDrawerAdapter adapter = drawer.adapter;
		adapter.selectItem(drawer.selected = toSelect);

		return true;
	}


	public static boolean selectOrFallback(DrawerBase drawer) {

		ActivityNavigator type = ((DrawerBase.Host) drawer.activity).currentType();
		if (type == null) {
			drawer.selected = null;
			return false;
		}

		switch (type.ordinal()) {
		// These types select their group directly and return true; all other types go through
		// selectCurrentItem.
		case 2:
		case 10:
		case 12: {

			ExpandableDrawerAdapter adapter = drawer.adapter;
			adapter.selectItem(drawer.selected = adapter.getGroup(adapter.getGroupPosition(type)));

			return true;
		}

		default: {

			return selectCurrentItem(drawer);
		}

		}

	}

}
