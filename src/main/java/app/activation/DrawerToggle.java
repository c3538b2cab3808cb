/*
 * Wraps ActionBarDrawerToggle so subclasses can react to the drawer opening or closing. They
 * override the no-argument hooks, which run after the superclass has updated its own state.
 */
package app.activation;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;

/** The action bar's drawer button; subclasses hear the drawer open and close. */
class DrawerToggle extends ActionBarDrawerToggle {
    DrawerToggle(Activity activity, DrawerController drawer) {
        super(activity, drawer, R.string.drawer_open, R.string.drawer_close);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        onDrawerOpened();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        onDrawerClosed();
    }

    public void onDrawerOpened() {
    }

    public void onDrawerClosed() {
    }
}
