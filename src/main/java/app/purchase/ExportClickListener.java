/*
 * Starts exporting the selected catalog items when the panel button is clicked, then hides the
 * action panel.
 */
package app.purchase;

import android.content.Context;
import android.view.View;

import app.widget.ActionPanel;

import com.torvibex.container.CatalogoFragment;
import com.torvibex.container.Utils;

import java.util.HashSet;

public class ExportClickListener implements View.OnClickListener {
    public final ActionPanel dialog;
    public final HashSet selected;
    public final CatalogoFragment fragment;

    public ExportClickListener(CatalogoFragment fragment, HashSet set, ActionPanel panel) {
        this.fragment = fragment;
        selected = set;
        dialog = panel;
    }

    @Override
    public void onClick(View v) {
        // ExportTask runs in parallel with an empty Context array. It receives the host activity
        // and the selected set through its constructor instead.
        Utils.executeParallel(
            new ExportTask(
                CatalogoFragment.getHostActivity(fragment),
                selected),
            new Context[0]);
        // The panel is hidden right after the task starts, without waiting for the export to
        // finish.
        dialog.hide(3);
    }
}
