package app.dictionary.search;

import app.dictionary.handlers.DictionaryWordsFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.dictionary.core.list.FulltextWordAdapter;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;

/**
 * The cells of the picture dictionary's grid: each entry with its picture, when it has one.
 */
public class PictureDictionaryPresenter extends FulltextWordAdapter {
    public final DictionaryWordsFragment fragment;

    /** The trailing flag is the one the fragment passes; the rows do not depend on it. */
    public PictureDictionaryPresenter(DictionaryWordsFragment fragment, Context context, Dictionary dictionary, int listIndex,
                                      int count, boolean flag) {
        // Always the FTS type, with null as the parent's last argument.
        super(context, dictionary, listIndex, count, Type.FTS, null);
        this.fragment = fragment;
    }

    @Override
    public int getRowLayout() {
        // The layout must contain an ImageView with id word_picture, which getView casts without a
        // check.
        return R.layout.picture_cell;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        WordItem item = getWordItem(position);
        ImageView picture = (ImageView) view.findViewById(R.id.word_picture);
        // A negative picture index means no picture, and then no bytes are read.
        Bitmap bitmap = item != null && item.getPictureIndex() >= 0 ? loadPicture(item) : null;
        // The bitmap is set even when null, so a recycled cell drops the previous entry's picture.
        picture.setImageBitmap(bitmap);
        // INVISIBLE, not GONE, so cells keep the same size with or without a picture.
        picture.setVisibility(bitmap != null ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    /** The entry's picture, an SVG one rendered at the cell's size; null when it can't be read. */
    public Bitmap loadPicture(WordItem item) {
        byte[] bytes = dictionary.getPicture(item.getPictureIndex(), 0);
        if (bytes == null) {
            return null;
        }
        // Markup bytes are rendered to PNG first, because BitmapFactory decodes only bitmap
        // formats.
        if (Utils.hasMarkupSignature(bytes)) {
            // The render is square at the cell size: a 96-pixel dimension gives a 96×96 image.
            int size = context.getResources().getDimensionPixelSize(R.dimen.picture_cell_size);
            bytes = Dictionary.renderSvgToPng(bytes, size, size);
        }
        // decodeByteArray returns null for bytes it cannot decode, and the cell then hides its
        // picture.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
