/*
 * Presents the method drawer's flat list of input methods as an expandable list with exactly one
 * group, whose header is an empty FrameLayout, so every method appears as a child of that group.
 * Child views come from tram_item. The selected method is shown by background color instead of the
 * check mark, and each info icon reports clicks to the model tagged with its method.
 */
package app.dictionary.handlers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;

import app.navigation.DrawerBase;
import app.input.InputType;

public class ExpandableTramAdapter extends BaseExpandableListAdapter {

	public final DictionaryWordsFragment owner;
	public final DictionaryWordsFragment.MethodDrawer.MethodDrawerAdapter model;

	public ExpandableTramAdapter(DictionaryWordsFragment owner, DictionaryWordsFragment.MethodDrawer.MethodDrawerAdapter model) {
		super();
		this.owner = owner;
		this.model = model;
	}

	@Override
	public boolean hasStableIds() {
		// Child ids are their positions and the only group id is 0, so ids stay stable only while
		// the model's order does not change.
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// groupPosition is ignored because there is only one group.
		Object result = model.getItem(childPosition);
		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View item;
		DictionaryWordsFragment.MethodDrawer.MethodDrawerAdapter methodModel = model;
		final InputType method = methodModel.getItem(childPosition);
		// A recycled view is reused as is; every part set below is reset on each call, so no state
		// from an earlier method is left behind.
		item = convertView;
		if(null == item){
			// root view
			item = methodModel.inflater.inflate(R.layout.tram_item, parent, false);
		}
		// hide check here, use background instead
		item.findViewById(R.id.check).setVisibility(View.GONE);
		item.findViewById(R.id.type).setVisibility(View.GONE);
		TextView text = (TextView) item.findViewById(R.id.name);

		// Methods are compared by identity, and nothing is highlighted when no method is selected.
		boolean highlightSelection = null != methodModel.selected && methodModel.selected == method;
		int bgColor = highlightSelection ? R.color.drawer_list_item_sel_bg : android.R.color.transparent;
		Drawable bg = Utils.getItemBackground(methodModel.context,
				methodModel.resources.getColor(bgColor));
		item.setBackgroundDrawable(bg);
		text.setText(method.titleResId);

		// info
		ImageView iv = (ImageView) item.findViewById(R.id.info);
		iv.setOnClickListener(methodModel);
		// The tag tells the model's shared click handler which method's info icon was tapped.
		iv.setTag(method);

		DrawerBase.applyStyle(item, text, methodModel.context);

		return item;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count;
		DictionaryWordsFragment.MethodDrawer.MethodDrawerAdapter methodModel = model;
		count = methodModel.getCount();
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
	    Object result = null;
	    return result;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		long result = 0;
		return result;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View result = convertView;
		if(null == result){
			// The group header is an empty placeholder created on the owner's activity.
			result = new FrameLayout(owner.wordsActivity);
		}
		return result;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		boolean result;
		result = true;
		return result;
	}

}
