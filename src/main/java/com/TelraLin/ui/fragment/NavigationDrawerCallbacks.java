package com.TelraLin.ui.fragment;

/**
 * The host of the navigation drawer: told which row was picked, by position and title.
 */
public interface NavigationDrawerCallbacks {

    void onDrawerItemSelected(int position, String itemName);
}
