package app.dictionary.handlers;

import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.WordListAdapter;

import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The levels a word list has been opened into: each entry is the item that was opened and the
 * list's state from before (to come back to), newest first; path is the catalog path of the level
 * shown. A path bar (Holder) may show the levels.
 */
public class SearchAdapters {
    public final LinkedList<Pair<WordItem, Parcelable>> entries = new LinkedList<Pair<WordItem, Parcelable>>();
    public WordListAdapter adapter;
    public ListView2 listView;
    public LinkedList<Integer> path = new LinkedList<Integer>();
    /** Set when a header level was folded away. */
    public boolean collapsed;
    /** The path bar that shows the levels; null for none. */
    public Holder holder;

    public SearchAdapters(ListView2 listView, WordListAdapter adapter) {
        this.listView = listView;
        this.adapter = adapter;
    }

    /** The path bar of a stack; null for none. */
    public static Holder getState(SearchAdapters stack) {
        return stack.holder;
    }

    /** Adds an opened level. */
    public void push(WordItem item, Parcelable state) {
        // The newest level is at index 0, so peek and pop work at the front.
        entries.addFirst(new Pair<WordItem, Parcelable>(item, state));
        refresh();
    }

    /** The newest level; null when there is none. */
    public Pair<WordItem, Parcelable> peek() {
        return entries.peekFirst();
    }

    /** Drops the newest level and returns the catalog path of the level below it. */
    public LinkedList<Integer> pop() {
        // Throws NoSuchElementException when no level is open, so callers check isActive first.
        entries.removeFirst();
        // The path can be shorter than the levels; an empty path stays empty.
        if (!path.isEmpty()) {
            path.removeLast();
        }
        refresh();
        // A copy is returned, so the caller cannot change the stack's path.
        return new LinkedList<Integer>(path);
    }

    /** Drops the newest level and keeps the path. */
    public void removeLastEntry() {
        // Unlike pop, the path and the path bar stay as they were.
        entries.removeFirst();
    }

    public void clear() {
        entries.clear();
        path.clear();
        refresh();
    }

    /** Whether any level is open. */
    public boolean isActive() {
        return !entries.isEmpty();
    }

    /** The path of a child: the parent's path and the child's index; it becomes the stack's path. */
    public LinkedList<Integer> addPath(List<Integer> parentPath, int index) {
        // The parent's list is copied first, so adding the index never changes the caller's list.
        path = new LinkedList<Integer>(parentPath);
        path.add(index);
        // The returned list is a separate copy from the stored path.
        return new LinkedList<Integer>(path);
    }

    /** Shows the levels in the path bar. */
    public void refresh() {
        if (holder != null) {
            holder.update();
        }
    }

    /**
     * The path bar: the root and one crumb per open level. A first tap selects a crumb, a tap on
     * the selected crumb goes back to its level.
     */
    public static class Holder {
        /** Told which level to go back to: how many levels stay open. */
        public interface Listener {
            void onLevelChosen(int depth);
        }

        /** A crumb: its link (the global index of its level's item, -1 for the root; its depth) and views. */
        public static class Entry {
            public final Pair<Integer, Integer> link;
            public final View view;
            public final View selectedIcon;

            public Entry(Pair<Integer, Integer> link, View view) {
                this.link = link;
                this.view = view;
                this.selectedIcon = view;
            }
        }

        public final SearchAdapters owner;
        /** The scrolling view of the bar. */
        public final View container;
        /** The row the crumbs are in. */
        public final ViewGroup parentView;
        public final List<Entry> entries = new ArrayList<Entry>();
        /** The crumb shown as current: the newest level's. */
        public Entry entry;
        public Listener listener;
        public String rootLabel = "";

        public Holder(SearchAdapters owner, View container, ViewGroup parentView) {
            this.owner = owner;
            this.container = container;
            this.parentView = parentView;
            owner.holder = this;
        }

        /** Builds the crumbs of the owner's levels, oldest first; the bar shows only while a level is open. */
        public void update() {
            parentView.removeAllViews();
            entries.clear();
            LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
            entries.add(newEntry(inflater, -1, 0, rootLabel));
            int depth = 0;
            // The entries run newest first, so walking from the end adds the crumbs oldest first.
            // With two levels open, the crumbs are root (depth 0), first level (1) and second
            // level (2).
            for (int i = owner.entries.size() - 1; i >= 0; i--) {
                WordItem item = owner.entries.get(i).first;
                depth++;
                // A level opened without an item gets index -1 and an empty label.
                entries.add(newEntry(inflater, item == null ? -1 : item.getGlobalIndex(), depth,
                        item == null ? "" : item.getText()));
            }
            // With no level open, the current crumb is the root.
            entry = entries.get(entries.size() - 1);
            container.setVisibility(owner.isActive() ? View.VISIBLE : View.GONE);
            // The crumb positions are only known after layout, so the remaining work is posted.
            container.post(new LayoutWaitTask(this));
        }

        public final Entry newEntry(LayoutInflater inflater, int globalIndex, int depth, String label) {
            TextView view = (TextView) inflater.inflate(R.layout.path_crumb, parentView, false);
            // Only the root has no separator in front of it.
            view.setText(depth == 0 ? label : " / " + label);
            Entry crumb = new Entry(new Pair<Integer, Integer>(globalIndex, depth), view);
            // The tag lets the click listener find the crumb behind a view.
            view.setTag(crumb);
            view.setOnClickListener(new SelectionClickListener(this));
            parentView.addView(view);
            return crumb;
        }

        /** Marks one crumb as selected (or none). */
        public void setSelected(boolean selected, Entry selectedEntry) {
            for (Entry crumb : entries) {
                // Passing false clears every crumb whatever the entry is.
                crumb.selectedIcon.setSelected(selected && crumb == selectedEntry);
            }
        }

        /** Scrolls the crumb into view and goes back to its level when it is not the current one. */
        public static void applyEntry(Holder holder, Entry crumb) {
            if (crumb == null) {
                return;
            }
            // Scrolls so the crumb's right edge meets the bar's right edge. The value is never
            // below 0, so crumbs that already fit leave the bar at its start.
            holder.container.scrollTo(Math.max(0, crumb.view.getRight() - holder.container.getWidth()), 0);
            // Tapping the current crumb only scrolls. Any other crumb reports its depth, which is
            // the number of levels to keep open.
            if (crumb != holder.entry && holder.listener != null) {
                holder.listener.onLevelChosen(crumb.link.second);
            }
        }
    }
}
