/*
 * Serializable options for showing a translation: running heads, swiping, whether it comes from
 * favourites and from which folder, the search type and a sticky flag.
 */
package app.dictionary.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TranslateArgs implements Serializable {

	public enum SearchType {
		UNDEFINED, WILDCARD, SIMILAR, ANAGRAM, FTS
	}

	/**
	 * показать ли "running heads"
	 */
	public boolean mShowRunningHeads = true;

	/**
	 * сейчас использовать свайп или нет
	 */
	public boolean mSwipeAllow = true;

	public boolean mFromFavourites = false;

	public List<String> mFavouriteFolder = new ArrayList<>();

	public SearchType mSearchType = SearchType.UNDEFINED;

	public boolean sticky = false;

	public TranslateArgs() {
	}

	/**
	 * mSearchType is not copied, so the new instance starts as UNDEFINED, and the folder list is
	 * the same object as the source's.
	 */
	public TranslateArgs(TranslateArgs args) {
		mShowRunningHeads = args.mShowRunningHeads;
		mFromFavourites = args.mFromFavourites;
		mSwipeAllow = args.mSwipeAllow;
		mFavouriteFolder = args.mFavouriteFolder;
		sticky = args.sticky;
	}

	public SearchType getSearchType() {
		return mSearchType;
	}

	public void setFavouriteFolder(List<String> favouriteFolder) {
		// Stores a copy, so later changes to the caller's list do not reach this object; a null
		// argument throws.
		mFavouriteFolder = new ArrayList<>(favouriteFolder);
	}

	@Override
	public String toString() {
		// sticky is left out of the text.
		final StringBuilder sb = new StringBuilder("TranslateArgs{");
		sb.append("mShowRunningHeads=").append(mShowRunningHeads);
		sb.append(", mSwipeAllow=").append(mSwipeAllow);
		sb.append(", mFromFavourites=").append(mFromFavourites);
		sb.append(", mFavouriteFolder=").append(mFavouriteFolder);
		sb.append(", mSearchType=").append(mSearchType);
		sb.append('}');
		return sb.toString();
	}
}
