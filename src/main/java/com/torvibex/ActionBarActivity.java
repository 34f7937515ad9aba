package com.torvibex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import app.dictionary.handlers.DictionaryWordsFragment;
import app.dictionary.ui.AppSettings;
import app.navigation.DrawerBase;
import app.permission.PermissionRequest;
import app.purchase.ActionBarTheme;
import app.purchase.DialogUtils;
import app.purchase.PurchaseManager;
import app.ui.flow.ActivityDialogPresenter;
import app.ui.flow.ActivityFlagRunnable;
import app.ui.flow.FinishFlowRunnable;
import app.ui.flow.ResetStartingFlagRunnable;
import app.ui.flow.WeakActivityRemover;

import com.torvibex.dictionary.LaunchApplication;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Base of the app's screens. Keeps a registry of the open screens, the dialog each shows, and runs
 * the start flow (licence check, then the start routing) on the first screen of a start.
 */
public class ActionBarActivity extends AppCompatActivity {
    /** True from the app's start until its first screen has run the start flow. */
    public static boolean starting = true;
    /**
     * Weak references keep the registry from holding destroyed screens, and onDestroy removes the
     * entry. Only the main thread touches it, from the lifecycle methods.
     */
    public static final SparseArray<WeakReference<Activity>> activities = new SparseArray<>();
    private static int lastId = 0;

    /**
     * Ids start at 1 and grow with each screen created, so they are never reused within a run.
     */
    private final int id = ++lastId;
    private Dialog dialog;
    private boolean active;
    private boolean inForeground;
    private Runnable dismissAction;

    public interface ActivityVisitor {
        /** Returns false to stop the visit. */
        boolean visit(int id, WeakReference<Activity> ref);
    }

    public static Activity getActivity(WeakReference<Activity> ref) {
        // Null both for a missing entry and for a screen already collected.
        return ref == null ? null : ref.get();
    }

    /** Shows each open screen to the visitor, until it answers false. */
    public static void visit(ActivityVisitor visitor) {
        // Walking from the end lets a visitor remove the current entry without skipping any entry
        // not yet visited. Since SparseArray keeps keys in ascending order, this also visits the
        // newest screens first.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!visitor.visit(activities.keyAt(i), activities.valueAt(i))) {
                return;
            }
        }
    }

    public static Dialog getDialog(ActionBarActivity activity) {
        return activity.dialog;
    }

    public static void setDialog(ActionBarActivity activity, Dialog dialog) {
        activity.dialog = dialog;
    }

    /** The start flow is done once the dictionary check is; the screen shows the new state. */
    public static void afterDictionaryCheck(ActionBarActivity activity) {
        activity.refresh();
    }

    public static void afterProductDialogs(ActionBarActivity activity) {
        afterDictionaryCheck(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is registered before any other step, so visits from later lifecycle calls
        // find it.
        activities.put(id, new WeakReference<Activity>(this));
        active = true;
    }

    /** The action bar, now set up, takes the colour theme chosen in the settings. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyTheme(this);
    }

    /** Shown again: the theme may have been changed on another screen meanwhile. */
    @Override
    protected void onRestart() {
        super.onRestart();
        applyTheme(this);
    }

    /** A screen's action bar takes the colour theme chosen in the settings. */
    public static void applyTheme(AppCompatActivity activity) {
        ActionBarTheme theme = AppSettings.getInstance().getActionBarTheme();
        if (theme != null) {
            theme.load(activity);
            theme.apply(activity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        visit(new WeakActivityRemover(this));
        new FinishFlowRunnable(this).run();
        if (starting) {
            // Posted runnables run after onResume returns. handleAction below therefore runs
            // first, while starting is still true.
            getWindow().getDecorView().post(new ResetStartingFlagRunnable(this));
            getWindow().getDecorView().post(new ActivityFlagRunnable(this, false));
            new ActivityDialogPresenter(this).handleAction();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so anything the pause triggers already sees the screen as
        // in the background.
        inForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        active = false;
        activities.remove(id);
        // A dialog still showing when its screen is destroyed would leak its window, so it is
        // dismissed first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /** Results of the purchase screens go to the purchase in progress. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PurchaseManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (dismissAction != null) {
            // The action is not cleared after running, so it runs on every touch until it is
            // replaced or set to null.
            dismissAction.run();
        }
    }

    public boolean isActive() {
        // A screen that is finishing already counts as inactive, before onDestroy has run.
        return active && !isFinishing();
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /** The app's state, which says whether a dictionary is ready. */
    public LaunchApplication getState() {
        return LaunchApplication.instance;
    }

    /** Shows the app's current state again; screens add their own parts. */
    public void refresh() {
        supportInvalidateOptionsMenu();
    }

    /** After the account message the start routing goes on. */
    public void afterAccountDialog() {
        new ActivityDialogPresenter(this).handleAction();
    }

    /** How the screen was opened (extra "w"). */
    public Serializable getLaunchMode() {
        // Null when the screen was opened without the extra.
        return getIntent().getSerializableExtra("w");
    }

    /** An action run at the user's next touch, such as dismissing a snackbar. */
    public void setDismissAction(Runnable action) {
        dismissAction = action;
    }

    /** The system's answers to permission requests go to the request that asked. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest.dispatchResult(requestCode, permissions, grantResults);
    }

    /** Shows the options menu again. */
    public void refreshOptionsMenu() {
        supportInvalidateOptionsMenu();
    }

    /** Shows the screen's content again (settings changed). */
    public void reload() {
        refresh();
    }

    /** Closes the search box of a screen that has one. */
    public void collapseSearch() {
    }

    /** The search box of a screen that has one; null for others. */
    public DictionaryWordsFragment getSearchPanel() {
        return null;
    }

    /**
     * Each screen reports its view to the analytics trackers when it is shown. The first screen of
     * a start runs the profile's start checks: the dictionary check after an app update, and a
     * message the profile has for the user once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LaunchApplication.trackScreen(getClass().getSimpleName());
        // onStart runs before onResume, so these checks run while starting is still true, before
        // the start flow in onResume.
        if (starting) {
            AppSettings settings = AppSettings.getInstance();
            settings.checkDictionaryUpdates(this);
            Pair<DrawerBase.Action, String> message = settings.getCongratulationMessage();
            if (message != null && message.first == DrawerBase.Action.SHOW_DIALOG) {
                DialogUtils.showMessage(this, message.second);
            }
        }
    }
}
