package com.torvibex.container;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.dictionary.core.SearchPrefs;
import app.dictionary.ui.AppSettings;

import com.oup.elt.collocations.R;

import java.util.ArrayList;
import java.util.List;

/**
 * "My View": a switch for each display block of the articles. Changes are pending until the screen
 * is left; then the settings profile saves them (AppSettings.saveMyViewOrder) into the block states
 * the articles read (SearchPrefs.getBlockStates).
 */
public class SettingsMyViewFragment extends Fragment {
    /** Block index to the state the user chose on this screen, not yet saved. */
    private static final SparseArray<Boolean> pendingStates = new SparseArray<>();

    /**
     * The same map for every instance; it is cleared only in onPause after a save.
     */
    public static SparseArray<Boolean> getPendingStates() {
        return pendingStates;
    }

    /** The blocks shown: their saved state, or the pending one where the user changed it. */
    public static List<Integer> getEnabledThematics() {
        // Index i of the saved states is block i; 1 means shown.
        int[] states = SearchPrefs.getBlockStates();
        List<Integer> enabled = new ArrayList<>();
        for (int i = 0; i < states.length; i++) {
            Boolean pending = pendingStates.get(i);
            // A pending choice overrides the saved state. Blocks past the end of the saved states
            // are never listed, pending or not.
            if (pending != null ? pending : states[i] == 1) {
                enabled.add(i);
            }
        }
        return enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_my_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout blocks = (LinearLayout) view.findViewById(R.id.settings_my_view_blocks);
        List<Integer> enabled = getEnabledThematics();
        // A switch per name in the resource array; a name with no saved state starts off.
        String[] names = getResources().getStringArray(R.array.settings_my_view_blocks);
        for (int i = 0; i < names.length; i++) {
            final int block = i;
            SwitchCompat toggle = new SwitchCompat(getActivity());
            toggle.setText(names[i]);
            // Padding is in pixels, not dp.
            toggle.setPadding(0, 16, 0, 16);
            toggle.setChecked(enabled.contains(i));
            // Only recorded here; nothing is saved until the screen pauses.
            toggle.setOnCheckedChangeListener((button, checked) -> pendingStates.put(block, checked));
            blocks.addView(toggle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing is saved when no switch changed. Clearing after the save makes
        // getEnabledThematics read the saved states again.
        if (pendingStates.size() > 0) {
            AppSettings.getInstance().saveMyViewOrder();
            pendingStates.clear();
        }
    }
}
