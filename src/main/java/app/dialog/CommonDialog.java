/*
 * Shows a dialog fragment with a title, up to three buttons and subclass content, and reports what
 * happens to it as synchronous local broadcasts. A caller fills an Args and calls show, which
 * assigns a fresh request id, stores the Args in the fragment arguments and registers the listener
 * for an action made of the class name plus that id. onCreate reads the Args back and onCreateView
 * builds the layout from them. The show, click, cancel and dismiss callbacks each send an intent
 * built by buildResultIntent, and listeners are unregistered on the main looper after dismissal.
 */
package app.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dictionary.ui.AppSettings;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.oup.elt.collocations.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base dialog with an optional title, up to three buttons and a content view
 * supplied by subclasses. Results are sent as local broadcasts.
 */
public abstract class CommonDialog extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Callback for the hosting activity; notifyButtonClicked calls it when the activity implements
     * it, before the button broadcast is sent.
     */
    public interface DialogResultListener {
        public void onDialogResult(AnalyticsTag analyticsTag, int which, Bundle senderArgs);
    }

    /**
     * Extra and event keys share the class-name prefix; LISTENER_TYPE_KEY holds an event key such
     * as BUTTONS_KEY, ON_SHOW_KEY, ON_CANCEL_KEY or ON_DISMISS_KEY, telling receivers which event
     * an intent carries.
     */
    public static final String DIALOG_ARGS_KEY = CommonDialog.class.getName() + ".dialog_args";
    public static final String LISTENER_TYPE_KEY = CommonDialog.class.getName() + ".listener_type";
    public static final String ON_CANCEL_KEY = CommonDialog.class.getName() + ".oncancel";
    public static final String ON_SHOW_KEY = CommonDialog.class.getName() + ".onshow";
    public static final String ON_DISMISS_KEY = CommonDialog.class.getName() + ".ondismiss";
    public static final String BUTTONS_KEY = CommonDialog.class.getName() + ".buttons";
    public static final String SENDER_ARGS_KEY = CommonDialog.class.getName() + ".sender_args";
    public static final String BUTTON_TYPE_KEY = CommonDialog.class.getName() + ".button_type";
    /**
     * Prefix of every result action; a dialog's action is this name followed by its request id,
     * e.g. request id 7 gives the class name with 7 appended.
     */
    public static final String CLASS_NAME = CommonDialog.class.getName();
    /**
     * Shared by all dialogs in the process; incrementAndGet gives 1 to the first dialog shown and
     * 2 to the next, so each show gets its own broadcast action.
     */
    public static final AtomicInteger REQUEST_CODE_COUNTER = new AtomicInteger();

    /**
     * Looks up a shown dialog by the string form of its tag; UNKNOWN is never searched for,
     * because dialogs shown without a tag are stored under a tag made from their message hash.
     */
    public static CommonDialog findDialog(FragmentActivity activity, AnalyticsTag analyticsTag) {
        if (AnalyticsTag.UNKNOWN == analyticsTag) {
            return null;
        }
        return (CommonDialog) activity.getSupportFragmentManager().findFragmentByTag(analyticsTag.toString());
    }

    public static String getListenerType(Intent intent) {
        return intent.getStringExtra(LISTENER_TYPE_KEY);
    }

    /**
     * Set by show and reset from the fragment arguments in onCreate, so it is null until one of
     * them runs; onCreateView relies on it.
     */
    public Args args;

    /**
     * Listeners added by registerReceiver; keys are held weakly, so a listener that becomes
     * unreachable elsewhere drops out of the set, and onDismiss unregisters whatever is left.
     */
    public final Set<BroadcastReceiver> receivers = Collections.newSetFromMap(new WeakHashMap<BroadcastReceiver, Boolean>());

    /**
     * Called before a button or item result is dispatched; with autoDismiss false the dialog stays
     * open and the caller has to dismiss it.
     */
    public void dismissIfAutoDismiss() {
        if (args.autoDismiss) {
            dismiss();
        }
    }

    /**
     * Builds the dialog layout: the buttons, the title and the content view
     * returned by {@link #createContentView(LayoutInflater, ViewGroup, Bundle)}.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_dialog_fragment, container, false);

        // dialog buttons
        final LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.cmn_dlg_btns_lnr_lt);
        // With no ButtonSpec the whole button row is hidden and the per-button setup is skipped.
        if (args.buttons.size() == 0) {
            buttonsLayout.setVisibility(View.GONE);
        } else {
            buttonsLayout.setVisibility(View.VISIBLE);
            // Maps each DialogInterface button constant to its view; every configured button is
            // removed from the map, so whatever is left afterwards gets hidden. A spec's which
            // must be one of these three keys, since get returns null for any other value.
            final SparseArray<TextView> buttons = new SparseArray<TextView>(3);
            buttons.put(DialogInterface.BUTTON_POSITIVE, (TextView) buttonsLayout.findViewById(R.id.common_dialog_btn_positive));
            buttons.put(DialogInterface.BUTTON_NEGATIVE, (TextView) buttonsLayout.findViewById(R.id.common_dialog_btn_negative));
            buttons.put(DialogInterface.BUTTON_NEUTRAL, (TextView) buttonsLayout.findViewById(R.id.common_dialog_btn_neutral));
            for (ButtonSpec value : args.buttons) {
                final TextView textView = buttons.get(value.which);
                if (value.textResId != 0) {
                    textView.setText(value.textResId);
                } else {
                    textView.setText(value.text);
                }
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(this);

                // maxLines below 2 makes each button single-line; otherwise every visible button
                // gets exactly that many lines, e.g. maxLines 3 sets three lines on each.
                if (Args.getMaxLines(args) < 2) {
                    textView.setSingleLine();
                } else {
                    textView.setLines(Args.getMaxLines(args));
                }

                // A lone positive button gets weight 1 so it takes up the row's spare space.
                if (args.buttons.size() == 1 && value.which == DialogInterface.BUTTON_POSITIVE) {
                    ((LinearLayout.LayoutParams) textView.getLayoutParams()).weight = 1.0f;
                }
                buttons.remove(value.which);
            }
            for (int i = 0; i < buttons.size(); i++) {
                buttons.valueAt(i).setVisibility(View.GONE);
            }
        }

        // title
        final TextView title = (TextView) view.findViewById(R.id.common_dialog_title);
        // A title resource wins over the message; the Args setters clear one when setting the
        // other, so normally only one of them is set.
        if (Args.getMessage(args) == null && args.titleResId == 0) {
            title.setVisibility(View.GONE);
        } else {
            if (args.titleResId != 0) {
                title.setText(args.titleResId);
            } else {
                title.setText(Args.getMessage(args));
            }
            title.setVisibility(View.VISIBLE);
            AppSettings.getInstance().styleTextView(title);
        }

        // content
        final FrameLayout contentFrame = (FrameLayout) view.findViewById(R.id.content_frame);
        // Subclasses may return null, in which case the content frame stays empty.
        final View content = createContentView(inflater, contentFrame, savedInstanceState);
        if (content != null) {
            contentFrame.addView(content);
        }

        return view;
    }

    /**
     * Shows without an analytics tag, so the fragment tag falls back to the message hash.
     */
    public <T extends CommonDialog> T show(FragmentActivity activity, Args args, BroadcastReceiver listener) {
        return show(activity, args, AnalyticsTag.UNKNOWN, listener);
    }

    @SuppressWarnings("unchecked")
    public <T extends CommonDialog> T show(FragmentActivity activity, Args args, AnalyticsTag analyticsTag, BroadcastReceiver listener) {
        // A dialog already shown under the same analytics tag is dismissed first, so at most one
        // dialog per tag is open; for UNKNOWN, findDialog returns null and nothing is dismissed.
        final DialogFragment dialog = findDialog(activity, analyticsTag);
        if (dialog != null) {
            dialog.dismiss();
        }
        // The request id is reassigned on every show, overwriting any id the caller set, and it
        // has to be in place before registerReceiver builds the filter from it.
        args.setRequestCode(REQUEST_CODE_COUNTER.incrementAndGet());
        this.args = args;
        if (args.requestId == null) {
            throw new IllegalStateException("You should set Args.id");
        }

        final Bundle bundle = new Bundle();
        // Args are stored in the fragment arguments so they survive recreation; they are read back
        // in onCreate(Bundle).
        bundle.putSerializable(DIALOG_ARGS_KEY, args);
        setArguments(bundle);

        // Registration comes before the fragment is shown, so the listener is in place when onShow
        // broadcasts.
        registerReceiver(activity, listener);

        // Untagged dialogs use the message hash as the fragment tag, e.g. a null message gives the
        // tag "0", so two untagged dialogs with equal messages share a tag.
        super.show(activity.getSupportFragmentManager(), AnalyticsTag.UNKNOWN.equals(analyticsTag) ? String.valueOf(args.getHashCode()) : analyticsTag.toString());
        return (T) this;
    }

    /**
     * Registers the listener for the broadcasts of this dialog.
     */
    public void registerReceiver(FragmentActivity activity, BroadcastReceiver listener) {
        if (listener != null) {
            // The filter matches only this dialog's action, so a listener hears only the dialog it
            // was registered with.
            LocalBroadcastManager.getInstance(activity).registerReceiver(listener, new IntentFilter(CLASS_NAME + args.requestId.intValue()));
            receivers.add(listener);
        }
    }

    /**
     * Creates the view placed in the content frame; may return null.
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * sendBroadcastSync runs the matching receivers before returning, so a result is handled
     * before the caller continues; the manager comes from getActivity(), so the fragment has to be
     * attached.
     */
    public void dispatchResult(Intent intent) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.sendBroadcastSync(intent);
    }

    /**
     * Restores the args from the fragment arguments and applies the dialog style.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must hold Args under DIALOG_ARGS_KEY, as show stores them; after
        // recreation they come back from the saved fragment arguments.
        args = (Args) getArguments().getSerializable(DIALOG_ARGS_KEY);

        setCancelable(args.cancelable);

        final int themeResId = getThemeResId();
        // no title style
        final int style = STYLE_NO_TITLE;
        int theme = 0;
        // no frame or no input style
        if (style == STYLE_NO_FRAME || style == STYLE_NO_INPUT) {
            theme = android.R.style.Theme_Panel;
        }
        // a theme provided by subclasses replaces the default one
        if (themeResId != 0) {
            theme = themeResId;
        }
        setStyle(style, theme);
    }

    /**
     * Every result intent carries the dialog's action, the event key under LISTENER_TYPE_KEY and
     * the whole fragment arguments under SENDER_ARGS_KEY, so receivers can read back the Args that
     * opened the dialog.
     */
    public Intent buildResultIntent(String listenerType) {
        return new Intent().setAction(CLASS_NAME + args.requestId.intValue()).putExtra(LISTENER_TYPE_KEY, listenerType).putExtra(SENDER_ARGS_KEY, getArguments());
    }

    /**
     * Final, so the order is fixed: first the subclass hook, then the activity callback, then the
     * broadcast with the button constant under BUTTON_TYPE_KEY.
     */
    public final void notifyButtonClicked(int which) {
        onButtonClicked(which);
        if (getActivity() instanceof DialogResultListener) {
            final DialogResultListener listener = (DialogResultListener) getActivity();
            AnalyticsTag analyticsTag;
            // Tags made from a message hash, such as "0", match no AnalyticsTag constant, so
            // valueOf throws and the activity is told UNKNOWN.
            try {
                analyticsTag = AnalyticsTag.valueOf(getTag());
            } catch (IllegalArgumentException e) {
                analyticsTag = AnalyticsTag.UNKNOWN;
            }
            listener.onDialogResult(analyticsTag, which, getArguments());
        }
        dispatchResult(buildResultIntent(BUTTONS_KEY).putExtra(BUTTON_TYPE_KEY, which));
    }

    public void onButtonClicked(int which) {
        // hook for subclasses
    }

    /**
     * Disables cancel on touch outside and registers the show listener.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside never closes the dialog; back still cancels it when Args.cancelable is
        // true, as set in onCreate.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Sends only the cancel event; the dismiss event is sent separately by onDismiss.
        dispatchResult(buildResultIntent(ON_CANCEL_KEY));
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first, even for a view that is not one of the three buttons; such a view
        // then reports nothing.
        dismissIfAutoDismiss();
        int which;
        switch (view.getId()) {
        case (R.id.common_dialog_btn_positive):
            which = DialogInterface.BUTTON_POSITIVE;
            break;
        case (R.id.common_dialog_btn_neutral):
            which = DialogInterface.BUTTON_NEUTRAL;
            break;
        case (R.id.common_dialog_btn_negative):
            which = DialogInterface.BUTTON_NEGATIVE;
            break;
        default:
            return;
        }
        notifyButtonClicked(which);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The broadcast receivers are unregistered only after the dismiss broadcast, and after the
        // click that dismissed the dialog is reported, so listeners still get those last events.
        super.onDismiss(dialog);
        dispatchResult(buildResultIntent(ON_DISMISS_KEY));

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The weak set is read when the runnable runs, so listeners collected by then are
                // skipped; the manager was captured before posting, so the runnable does not call
                // getActivity().
                for (BroadcastReceiver receiver : receivers) {
                    broadcastManager.unregisterReceiver(receiver);
                }
            }
        });
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Listeners registered in show receive this once the dialog window is shown.
        dispatchResult(buildResultIntent(ON_SHOW_KEY));
    }

    /**
     * Subclasses override this to supply another theme; returning 0 keeps the DialogFragment
     * default.
     */
    public int getThemeResId() {
        return R.style.ContainerDialogTheme;
    }

    /**
     * Dialog settings, kept in the fragment arguments.
     */
    public static class Args implements Serializable {

        /**
         * Text shown in the title view, and the source of the fragment tag for untagged dialogs.
         */
        public String message;

        public int titleResId;

        public Integer requestId;

        /**
         * Lines per button; values below 2 mean single-line buttons.
         */
        public int maxLines = 1;

        /**
         * Passed to setCancelable in onCreate.
         */
        public boolean cancelable = true;

        /**
         * When true, a button or item click dismisses the dialog before its result is sent.
         */
        public boolean autoDismiss = true;

        /**
         * Empty by default, so a dialog without setButtons has no button row.
         */
        public Set<ButtonSpec> buttons = Collections.emptySet();

        public final int hashOf(Object object) {
            return object != null ? object.hashCode() : 0;
        }

        public static String getMessage(Args args) {
            return args.message;
        }

        public static int getMaxLines(Args args) {
            return args.maxLines;
        }

        @SuppressWarnings("unchecked")
        public final <T extends Args> T setRequestCode(int id) {
            this.requestId = id;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public <T extends Args> T setMessage(String message) {
            this.message = message;
            this.titleResId = 0;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public <T extends Args> T setButtons(ButtonSpec... buttons) {
            // ButtonSpec equality depends only on which, so specs for the same button collapse and
            // the HashSet keeps the first one given, e.g. YES then positive("Go") keeps YES; null
            // gives an empty set.
            this.buttons = buttons == null ? Collections.<ButtonSpec> emptySet() : Collections.unmodifiableSet(new HashSet<ButtonSpec>(Arrays.asList(buttons)));
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public <T extends Args> T setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            this.message = null;
            return (T) this;
        }

        /**
         * Hash of the message alone, 0 when it is null; used as the fragment tag for untagged
         * dialogs.
         */
        public int getHashCode() {
            int result = hashOf(message);
            return result;
        }
    }

    /**
     * Spec to create button with text either from string resource or String.
     */
    public static class ButtonSpec implements Serializable {

        /**
         * These presets are equal to any other spec for the same button, so YES and OK cannot both
         * be set on one dialog.
         */
        public static final ButtonSpec NO = new ButtonSpec(DialogInterface.BUTTON_NEGATIVE, R.string.no);
        public static final ButtonSpec YES = new ButtonSpec(DialogInterface.BUTTON_POSITIVE, R.string.yes);

        public static final ButtonSpec CANCEL = new ButtonSpec(DialogInterface.BUTTON_NEGATIVE, R.string.cancel);
        public static final ButtonSpec OK = new ButtonSpec(DialogInterface.BUTTON_POSITIVE, R.string.ok);

        public static ButtonSpec neutralResource(int resid) {
            return new ButtonSpec(DialogInterface.BUTTON_NEUTRAL, resid);
        }

        public static ButtonSpec negative(String text) {
            return new ButtonSpec(DialogInterface.BUTTON_NEGATIVE, text);
        }

        public static ButtonSpec neutral(String text) {
            return new ButtonSpec(DialogInterface.BUTTON_NEUTRAL, text);
        }

        public static ButtonSpec positive(String text) {
            return new ButtonSpec(DialogInterface.BUTTON_POSITIVE, text);
        }

        /** One of the constants from {@link DialogInterface} */
        public final int which;

        public final String text;

        public final int textResId;

        /**
         * Text comes from the resource and text stays null.
         */
        public ButtonSpec(int which, int textResId) {
            this.which = which;
            this.text = null;
            this.textResId = textResId;
        }

        /**
         * Literal text; textResId 0 makes onCreateView use it.
         */
        public ButtonSpec(int which, String text) {
            this.which = which;
            this.text = text;
            this.textResId = 0;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if ((object instanceof ButtonSpec) == false) {
                return false;
            }
            final ButtonSpec other = (ButtonSpec) object;
            return which == other.which;
        }

        @Override
        public int hashCode() {
            return which;
        }

    }

}
