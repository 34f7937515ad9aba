package app.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.catalog.Component;
import app.catalog.Product2;
import app.purchase.FileChecks;

import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A message with buttons, and optionally a heading with an icon above the buttons. Given a product
 * component and an install callback, it offers the storage places to move the component's file to.
 */
public class ConfirmDialog extends CommonDialog implements Utils.Transformer<Boolean, Void> {

    public static class ConfirmArgs extends Args {
        public String title;
        public int icon;

        /**
         * Returns this as the caller's subtype, so setters can be chained.
         */
        @SuppressWarnings("unchecked")
        public <T extends Args> T setTitle(String title) {
            this.title = title;
            return (T) this;
        }
    }

    /** Puts a component's file into a storage place, from the places that hold it. */
    public interface InstallCallback {
        Boolean onInstall(ConfirmDialog dialog, Product2 product, FileChecks.FileEntry[] libraries,
                          FileChecks.FileEntry destination, Component component, Utils.Transformer<Boolean, Void> callback);
    }

    /** Checks the files of a component in the given places. */
    public interface ValidationCallback {
        Boolean validate(ConfirmDialog dialog, Product2 product, FileChecks.FileEntry[] fileEntries, Component component);
    }

    public View view;
    public InstallCallback installCallback;
    public Product2 product;
    public Component component;
    private final List<FileChecks.FileEntry> places = new ArrayList<>();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.confirm_dialog_content, container, false);
        ConfirmArgs confirmArgs = (ConfirmArgs) args;
        TextView heading = (TextView) view.findViewById(R.id.confirm_dialog_heading);
        // Without a title the heading is hidden, and the icon with it.
        if (confirmArgs.title != null) {
            heading.setText(confirmArgs.title);
            // Keeps the current typeface's family and only adds bold.
            heading.setTypeface(heading.getTypeface(), Typeface.BOLD);
            // The icon goes left of the title. An icon of 0 draws none.
            heading.setCompoundDrawablesWithIntrinsicBounds(confirmArgs.icon, 0, 0, 0);
        } else {
            heading.setVisibility(View.GONE);
        }
        RadioGroup placeViews = (RadioGroup) view.findViewById(R.id.confirm_dialog_places);
        // Places are offered only when an install callback is set. The component must then be set
        // too, as its productId is read.
        if (installCallback != null) {
            places.addAll(FileChecks.getLocations(component.productId));
            for (FileChecks.FileEntry place : places) {
                RadioButton button = new RadioButton(inflater.getContext());
                // The button's id is its place's index in places, which onButtonClicked uses to
                // pick the destination.
                button.setId(places.indexOf(place));
                button.setText(place.path);
                placeViews.addView(button);
            }
        }
        return view;
    }

    /** The positive button moves the file to the chosen place, from the others. */
    @Override
    public void onButtonClicked(int which) {
        // -1 when no button is checked.
        int chosen = ((RadioGroup) view.findViewById(R.id.confirm_dialog_places)).getCheckedRadioButtonId();
        // Only the positive button with a checked place starts a move. Every other click does
        // nothing here.
        if (installCallback == null || which != DialogInterface.BUTTON_POSITIVE || chosen < 0) {
            return;
        }
        // A copy, so places keeps every entry. The places not chosen become the sources.
        List<FileChecks.FileEntry> libraries = new ArrayList<>(places);
        // Removes by index, since the checked id is the place's position.
        FileChecks.FileEntry destination = libraries.remove(chosen);
        // Passes this as the callback, so convert shows the move's progress.
        installCallback.onInstall(this, product, libraries.toArray(new FileChecks.FileEntry[0]), destination,
                component, this);
    }

    /** The move's progress: null when it starts, then whether it succeeded. */
    @Override
    public Void convert(Boolean result) {
        // view is null before the content is created, and then nothing is shown.
        if (view != null) {
            // null shows the progress. A result hides it and shows a toast.
            view.findViewById(R.id.progress).setVisibility(result == null ? View.VISIBLE : View.GONE);
            if (result != null) {
                Toast.makeText(view.getContext(), result ? R.string.move_done : R.string.move_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }
}
