package com.torvibex;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import app.navigation.ActivityNavigator;
import app.navigation.DrawerBase;

import com.oup.elt.collocations.R;

/**
 * A screen with a navigation drawer beside its content, opened from the action bar.
 */
public class NavDrawerActivity extends ActionBarActivity implements DrawerBase.Host {
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle toggle;
    public DrawerBase drawer;

    /** Puts the screen's layout into the drawer layout's content frame. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.nav_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (toggle != null) {
            toggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toggle != null) {
            toggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (toggle != null && toggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    /** The drawer's panel, where a drawer puts its rows. */
    public View getDrawerPanel() {
        return findViewById(R.id.drawer_panel);
    }

    public DrawerBase getDrawer() {
        return drawer;
    }

    /** The row of the drawer that stands for this screen; none by default. */
    @Override
    public ActivityNavigator currentType() {
        return null;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (drawer != null) {
            drawer.update();
        }
    }
}
