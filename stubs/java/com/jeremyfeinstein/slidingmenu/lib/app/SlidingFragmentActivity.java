// Stand-in for SlidingMenu's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu.lib.app),
// which is not served: a FragmentActivity whose content sits above a SlidingMenu whose behind view
// is set by setBehindContentView; views of both are found through findViewById, so fragments can be
// put into the behind view.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!attached) {
            attached = true;
            slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(layoutResID);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && slidingMenu != null) {
            view = slidingMenu.findViewById(id);
        }
        return view;
    }
}
