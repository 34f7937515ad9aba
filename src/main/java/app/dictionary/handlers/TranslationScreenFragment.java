package app.dictionary.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.ShareActivity;
import com.torvibex.dictionary.TranslationFragment;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.widget.WebView;

import app.dictionary.core.resources.AppResources;
import app.dictionary.handlers.toolbar.ArticleToolbar;
import app.dictionary.handlers.toolbar.BaseToolbar;
import app.dictionary.handlers.toolbar.HandheldToolbar;
import app.dictionary.handlers.toolbar.PanelDropdown;
import app.dictionary.handlers.toolbar.ToolbarController;
import app.dictionary.handlers.toolbar.ToolbarPanel;
import app.dictionary.handlers.toolbar.quick.QuickAccess;
import app.dictionary.ui.AppSettings;
import app.dictionary.ui.action.DictionaryAction;
import app.purchase.ArticleViewSetup;
import app.purchase.DialogUtils;
import app.tasks.ArticleCallbacks;

public class TranslationScreenFragment extends TranslationFragment {
    /**
     * Setup runs in order: loading view, resources, settings, toolbars, article callbacks, and
     * only then restoring saved state.
     */
    @Override
    public void Oa() {
        // The loading view exists only in handheld layouts, because a() removes it otherwise; the
        // field keeps any earlier value.
        View ld = m().findViewById(R.id.loading);
        if (ld != null) {
            oa = ld;
        }
        if (oa != null) {
            oa.setVisibility(View.GONE);
            oa.findViewById(R.id.progress).setVisibility(View.GONE);
        }

        ra = new AppResources(m().getApplicationContext());
        l().i();
        // When settings are not ready yet, Qa() is deferred to a callback instead of being called
        // now.
        if (AppSettings.z().Wb()) {
            AppSettings.z().ua().a(new SettingsReadyCallback(this));
        } else {
            Qa();
        }

        ba = new DrawerActivityHelper(this);
        DialogUtils.a(ba, "settings_article_font_size");
        DialogUtils.a(ba, "hide_settings");
        DialogUtils.a(ba, "settings_my_view");
        DialogUtils.a(ba, "settings_highlight");
        DialogUtils.a(ba, "settings_speakers_visibility");

        ToolbarController view = Y;
        View c = S();
        View.OnClickListener w = this.aa;
        view.g = w;
        view.a.m().t().a((View) null);
        view.d();
        // Handheld mode builds a bottom toolbar from the view with id toolbar_handheld_bottom;
        // other modes take the article toolbar from the factory.
        if (view.a.s()) {
            View hbe = view.a.m().findViewById(R.id.toolbar_handheld_bottom);
            if (AppSettings.z().od() != null) {
                AppSettings.z().od().a(hbe);
            }

            HandheldToolbar d = new HandheldToolbar(view.a.m(), hbe, view.a.k(), w, view.b());
            view.e = d;
        } else {
            ArticleToolbar f = view.a(c, view.a.k(), w);
            view.a(f);
        }

        ta = Ca();
        g().a(p());
        p().k();
        p().a(new ArticleLoadListener(this));
        // Saved state is restored only after the callbacks are attached, so it has somewhere to be
        // applied.
        Bundle bundle = this.savedState;
        if (bundle != null) {
            n(bundle);
        }

        Ja();
        v().r();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.ka = inflater.inflate(R.layout.translation_view, null);
        ma = (WebView) this.ka.findViewById(R.id.web);
        na = (TextView) this.ka.findViewById(R.id.nomatch);
        pa = this.ka.findViewById(R.id.popup);
        v();

        PurchaseDialogs.a(this.ka);
        Aa = this.ka.findViewById(R.id.demo);
        Ba = this.ka.findViewById(R.id.promo);
        if (ArticleViewSetup.enabled && ArticleViewSetup.a(v())) {
            ArticleViewSetup.a(v(), k());
        }

        Ua();
        View m = this.ka;
        // Outside handheld mode, the handheld toolbar and loading views are taken out of the tree.
        // Both must exist in the layout, or getParent throws a NullPointerException.
        if (!DialogUtils.handheldMode) {
            View toolbar = m.findViewById(R.id.toolbar_handheld_bottom);
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
            View loading = m.findViewById(R.id.loading);
            ((ViewGroup) loading.getParent()).removeView(loading);
        }
        return m;
    }


    @Override
    public void a(Menu menu, MenuInflater inflater) {

        if (v() != null && !v().isFinishing()) {
            // While M() is true, Ia() runs and no menu is inflated.
            if (((ShareActivity) v()).M()) {
                Ia();
                return;
            }

            if (Y.d != null) {
                inflater.inflate(R.menu.share, menu);
            }

            Y.a(menu);
            if (s()) {
                inflater.inflate(R.menu.translation, menu);
                // When r().g() holds, every item the settings accept is shown as an action (1 is
                // SHOW_AS_ACTION_IF_ROOM).
                if (r() != null && r().g()) {
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        if (AppSettings.z().a(item)) {
                            item.setShowAsAction(1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void b(Menu menu) {

        // Needs a live activity, a view (K), and g().j() to hold before touching the menu.
        if (v() != null && !v().isFinishing() && K != null && g().j()) {
            BaseToolbar optionsBar;
            ArticleToolbar contentBar;
            // When La() holds, both toolbars are hidden with 8, which is View.GONE.
            if (La()) {
                Ia();
                ToolbarController holder = Y;
                optionsBar = holder.e;
                if (optionsBar != null) {
                    optionsBar.b(8);
                }

                contentBar = holder.d;
                if (contentBar != null) {
                    contentBar.b(8);
                }
            } else {
                Y.a(menu);
                if (!Z && p() != null && !m().isFinishing() && g().j()) {
                    // While ua holds and wa does not, only items that were visible last time (ia)
                    // stay shown, and all of them are disabled, so the menu looks unchanged while
                    // unusable.
                    if (ua && !wa) {
                        for (int i = 0, size = menu.size(); i < size; ++i) {
                            MenuItem menuItem = menu.getItem(i);
                            menuItem.setVisible(ia.contains(menuItem.getItemId()));
                            menuItem.setEnabled(false);
                        }

                        ToolbarController holder = Y;
                        ArticleToolbar contentBar_ = holder.d;
                        if (contentBar_ != null) {
                            contentBar_.g(true);
                        }

                        BaseToolbar optionsBar_ = holder.e;
                        if (optionsBar_ != null) {
                            for (View view : optionsBar_.b()) {
                                if (view != null) {
                                    view.setClickable(false);
                                }
                            }
                        }
                    } else {
                        wa = false;
                        if (this.va) {
                            Ba.setVisibility(8);
                            d(8);
                        }

                        if (s()) {
                            ToolbarController holder = Y;
                            boolean flag_no_actions = d("flag_no_actions");
                            boolean showStar = Na();
                            boolean showTitle = this.va;
                            WordItem j = holder.a.p().j;
                            // When the star is shown, the toolbars are updated only once a current
                            // word exists.
                            if (!showStar || j != null) {
                                if (AppSettings.z().a(holder.a.m().getResources().getConfiguration())) {
                                    holder.e.b.setVisibility(8);
                                    ToolbarPanel bar = holder.panel;
                                    boolean show = (bar != null && bar.b.d() && AppSettings.z().Cb());
                                    holder.b.a(menu, flag_no_actions || show, j);
                                } else {
                                    holder.a(holder.e, showStar, showTitle);
                                    holder.a(holder.e, flag_no_actions, showStar, showTitle);
                                }

                                PanelDropdown dropdown = holder.panel.b;
                                // hChange is false only when there is no title, actions are
                                // allowed, a word is loaded, the word is not H(), and settings
                                // reject it in l().
                                boolean hChange = true;
                                if (!showTitle && !flag_no_actions && holder.a.p().j != null) {
                                    WordItem wordItem = holder.a.p().j;
                                    if (wordItem == null || !wordItem.H()) {

                                        if (!AppSettings.z().l(holder.a.p().j)) {
                                            hChange = false;
                                        }
                                    }

                                }

                                dropdown.e(hChange);
                                ToolbarPanel bar = holder.panel;
                                int action;
                                if (flag_no_actions || bar.b.d()) {
                                    action = 8;
                                } else {
                                    action = 0;
                                }

                                bar.a(action);
                            }
                        } else {
                            ToolbarController holder = Y;
                            boolean flag_no_actions = d("flag_no_actions");
                            boolean showStar = Na();
                            boolean showTitle = this.va;
                            holder.a(holder.d, showStar, showTitle);
                            holder.a(holder.d, flag_no_actions, showStar, showTitle);
                            if (!showTitle) {
                                ArticleCallbacks callbacks = holder.a.p();
                                WordItem wordItem = callbacks.j;
                                if (wordItem != null && callbacks.k != null) {
                                    holder.d.l.e(flag_no_actions || wordItem.H() || AppSettings.z().l(callbacks.j));
                                }
                            }
                        }

                        // Records the ids now visible, so the disabled branch above can show the
                        // same set later.
                        ia.clear();
                        int i = 0;

                        for (int j = menu.size(); i < j; ++i) {
                            MenuItem menuItem = menu.getItem(i);
                            if (menuItem.isVisible()) {
                                ia.add(menuItem.getItemId());
                            }
                        }
                    }
                }
            }

            // When the configuration check is off and not in handheld mode, quick access uses the
            // toolbar button. Otherwise it is a menu item and the options bar is hidden.
            if (!AppSettings.z().a(M().getConfiguration()) && !DialogUtils.handheldMode) {
                ToolbarController holder = Y;
                optionsBar = holder.e;
                if (optionsBar != null) {
                    optionsBar.b.setVisibility(View.VISIBLE);
                    DictionaryAction pb = AppSettings.z().pb();
                    Dictionary pb1 = ShareActivity.d(holder.a.m());
                    // The non-short-circuit & evaluates both sides, but the result matches &&.
                    boolean bool = QuickAccess.a(holder.a.m(), pb1, holder.a.g()) & pb.b();
                    ImageView ibtnQuickAccess = (ImageView) holder.e.l;
                    if (ibtnQuickAccess != null) {
                        if (pb.a().equals(DictionaryAction.IconMode.REGULAR_CUSTOM_DRAWABLE)) {
                            ibtnQuickAccess.setImageDrawable(pb.a(pb1, holder.a.m().getResources()));
                        }


                        ibtnQuickAccess.setVisibility(bool ? View.VISIBLE : View.GONE);
                    }


                    holder.e.m.setVisibility(View.VISIBLE);
                }
            } else {
                ToolbarController holder = Y;
                optionsBar = holder.e;
                if (optionsBar != null) {
                    optionsBar.b.setVisibility(View.GONE);
                }

                MenuItem item = menu.findItem(R.id.direction);
                Dictionary pb1 = ShareActivity.d(holder.a.m());
                DictionaryAction pb = AppSettings.z().pb();
                boolean bool = QuickAccess.a(holder.a.m(), pb1, holder.a.g());
                if (bool & pb.b()) {
                    if (pb.a().equals(DictionaryAction.IconMode.REGULAR_CUSTOM_DRAWABLE) && item != null) {
                        item.setIcon(pb.a(pb1, holder.a.m().getResources()));
                    }

                    holder.a(item, true);
                } else {
                    holder.a(item, false);
                }

                MenuItem launch = menu.findItem(R.id.launch);
                holder.a(launch, true);
            }
        }
    }

    @Override
    public boolean h() {
        return false;
    }

    @Override
    public boolean za() {
        return true;
    }
}
