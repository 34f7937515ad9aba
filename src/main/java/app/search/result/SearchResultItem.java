/*
 * Holds one entry of a word-list search result: the word, its list and index, its position in the
 * list and the direction it belongs to. Equality matches items by list index, global index, sound,
 * direction and word. For the list index it picks the real or the plain index by whether each side
 * comes from a regular search. hashCode hashes a subset of these fields, and the transient fields
 * are null or false after deserialization.
 */
package app.search.result;

import app.dictionary.core.DictionaryPair;

import com.evrivo.wrappers.engine.JNIEngine;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResultItem implements Serializable {
    public static final long serialVersionUID = -667419604217021821L;
       
    public String labelTag = null;
    public int id = -1;
    public int pictureId;
    public String word;
    public boolean hasHierarhy;
    public int soundId;
    public int wordId;
    /**
     * Transient, so typeList and direction are null after the item is deserialized, while
     * realTypeList and realIndexList survive.
     */
    public transient JNIEngine.eWordListType typeList;
    public int indexList;
    public ArrayList<Integer> path;
    public int globalIndex;
    public boolean isSearchItem;
    public boolean additionalInfo = false;
    public transient DictionaryPair direction;
    public JNIEngine.eWordListType realTypeList;
    public int realIndexList;
    public boolean supportLink = true;
    public boolean merged;
    public boolean isLocked = false;
    public String wordSecondary;
    public boolean hasDemoHeader;

    public transient boolean sealed;

    // creates and discards a copy while the class is initialized
    static {
        new SearchResultItem(new SearchResultItem());
    }
    
    public SearchResultItem() {
    }

    /**
     * Copies field by field; path is shared by reference, so changes to the list are seen by both
     * items.
     */
    public SearchResultItem(SearchResultItem other) {
        id = other.id;
        pictureId = other.pictureId;
        word = other.word;
        hasHierarhy = other.hasHierarhy;
        soundId = other.soundId;
        wordId = other.wordId;
        typeList = other.typeList;
        indexList = other.indexList;
        additionalInfo = other.additionalInfo;
        labelTag = other.labelTag;
        direction = other.direction;
        path = other.path;
        realTypeList = other.realTypeList;
        realIndexList = other.realIndexList;
        isSearchItem = other.isSearchItem;
        merged = other.merged;
        supportLink = other.supportLink;
        globalIndex = other.globalIndex;
        realIndexList = other.realIndexList;
        isLocked = other.isLocked;
        hasDemoHeader = other.hasDemoHeader;
        wordSecondary = other.wordSecondary;
    }

    public int getGlobalIndex() {
        return globalIndex;
    }

    public ArrayList<Integer> getPath() {
        return path;
    }

    public DictionaryPair getDirection() {
        return direction;
    }

    public String getWord() {
        return word;
    }
    
	public boolean hasHierarchy() {
		return hasHierarhy;
	}
	
	@Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means an instance of a subclass never equals a plain
        // SearchResultItem.
        if (SearchResultItem.class != obj.getClass())
            return false;
        final SearchResultItem other = (SearchResultItem) obj;
        // For each side, the compared index is realIndexList when its realTypeList is
        // REGULAR_SEARCH and indexList otherwise; an item with realTypeList REGULAR_SEARCH and
        // realIndexList 3 matches one of another type with indexList 3.
        if (realTypeList == JNIEngine.eWordListType.REGULAR_SEARCH){
            if (other.realTypeList == JNIEngine.eWordListType.REGULAR_SEARCH){
                if (realIndexList != other.realIndexList)
                    return false;
            } else {
                if (realIndexList != other.indexList)
                    return false;
            }   
        } else {
            if (other.realTypeList == JNIEngine.eWordListType.REGULAR_SEARCH) {
                if (indexList != other.realIndexList)
                    return false;
            } else {
                if (indexList != other.indexList)
                    return false;
            }  
        }
        if (globalIndex != other.globalIndex)
            return false;
        if (soundId != other.soundId)
            return false;
        // Fields such as id, pictureId, wordId and path play no part in equality.
        if (direction == null) {
            if (other.direction != null)
                return false;
        } else if (!direction.equals(other.direction))
            return false;
        if (word == null) {
            if (other.word != null)
                return false;
        } else if (!word.equals(other.word))
            return false;
        return true;
    }
    
	/**
	 * Hashes only fields that equals compares, so equal items have equal hashes.
	 */
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For an item with null word and direction and with soundId and globalIndex at zero, each
        // of the four steps only multiplies by 31, giving 31 to the fourth power, 923521.
        result = prime * result + ((word == null) ? 0 : word.hashCode());
        result = prime * result + soundId;
        result = prime * result + globalIndex;
        // The direction is hashed through its string form, and a null direction adds 0.
        result = prime * result + ((direction == null) ? 0 : direction.toString().hashCode());
        return result;
	}
     
    @Override
    public String toString() {
        // Uses Object's format: the class name, @, and this class's overridden hashCode in hex.
        return super.toString();
    }
}
