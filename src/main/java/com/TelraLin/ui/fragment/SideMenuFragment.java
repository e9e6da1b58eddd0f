/*
 * Builds the drawer's rows from parallel title and icon lists, pruned by app mode, and shows them
 * through an ArrayAdapter of MenuRow objects. In bazaar mode a network reply rebuilds the rows
 * with category sub-items under "Top Collections". Row clicks go through navigateTo, which tells
 * the host activity through NavigationDrawerCallbacks, while category clicks start
 * ProductSearchActivity. The host must call setupDrawer after attaching the fragment to wire in
 * its DrawerLayout and toolbar toggle, and a connectivity receiver with this fragment as its
 * listener lives from onCreateView to onDestroy.
 */
package com.TelraLin.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.common.util.DrawerCallback;
import com.TelraLin.common.util.NetworkStateReceiver;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.ui.activity.ProductSearchActivity;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation drawer menu. Its entries depend on the app mode, a "Top Collections" row is filled
 * from a network request, and a header with a get-started button appears while offline.
 */
public class SideMenuFragment extends Fragment implements View.OnClickListener, DrawerCallback, ApiResponseListener
{
    /**
     * drawerLayout, drawerToggle and sideDrawerView are set only by setupDrawer; until then
     * navigateTo and onClick skip closing the drawer.
     */
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    View sideDrawerView;
    /**
     * Set in onAttach; onCreateView and setupDrawer both read it, so they depend on the fragment
     * already being attached.
     */
    Activity activity;
    private NetworkStateReceiver networkReceiver;
    /**
     * Created only when updateHeader first finds no network and no header; later calls just resize
     * it.
     */
    private FrameLayout headerFrame;
    ListView menuList;
    MenuAdapter menuAdapter;
    /**
     * Holds the latest top-category request; each call of requestTopCategories replaces it.
     */
    ApiRequest categoryRequest;
    /**
     * The host activity, when it implements NavigationDrawerCallbacks; it is cleared in onDetach
     * so no callbacks reach a detached host.
     */
    private NavigationDrawerCallbacks listener;
    /**
     * menuTitles and menuIcons are parallel by index, and populateCategories pairs titles.get(i)
     * with icons.get(i), so both arrays must keep the same order and length.
     */
    public String[] menuTitles = {"Home", "Top Collections", "My Orders", "My Addresses", "Review", "About Us",
            "Privacy Policy", "Terms Of Use", "Share"};
    public Integer[] menuIcons = {R.drawable.navigationdrawer_icon_home,
            R.drawable.navigationdrawer_icon_category, R.drawable.navigationdrawer_icon_myorder,
            R.drawable.navigationdrawer_icon_address, R.drawable.navigationdrawer_icon_review,
            R.drawable.navigationdrawer_icon_about, R.drawable.navigationdrawer_icon_privacy,
            R.drawable.navigationdrawer_icon_terms_of_use, R.drawable.navigationdrawer_icon_share};
    /**
     * Working copies pruned per mode; MenuItemClickHandler also looks up titles by list position
     * in these.
     */
    ArrayList<String> titles = new ArrayList<>(menuTitles.length);
    ArrayList<Integer> icons = new ArrayList<>(menuIcons.length);
    private int selectedPosition = 0;
    
    private void setupMenu()
    {
        this.titles.addAll(Arrays.asList(this.menuTitles));
        this.icons.addAll(Arrays.asList(this.menuIcons));
        // This runs before populateCategories sets the adapter, so a header needed at an offline
        // start is already in the list when the adapter is attached; menuList must be set by this
        // point.
        this.updateHeader();
        // Entries that don't apply to the current app mode are removed
        final int appMode = AskMe.getInstance().getAppMode();
        if (appMode == AskMe.MODE_LISTINGS) {
            // Titles and icons are removed by value, and each value is distinct, so the two lists
            // stay aligned; Integer.valueOf makes remove take an Object rather than an index.
            this.titles.remove("My Addresses");
            this.icons.remove(Integer.valueOf(R.drawable.navigationdrawer_icon_address));
            this.titles.remove("Top Collections");
            this.icons.remove(Integer.valueOf(R.drawable.navigationdrawer_icon_category));
            this.titles.remove("My Orders");
            this.icons.remove(Integer.valueOf(R.drawable.navigationdrawer_icon_myorder));
            // Rows are built at once, and no network request is made in this mode.
            this.populateCategories(null);
        }
        else if (appMode == AskMe.MODE_BAZAAR) {
            this.titles.remove("Review");
            this.icons.remove(Integer.valueOf(R.drawable.navigationdrawer_icon_review));
            // Plain rows show first; when the request answers, onResponse rebuilds them with
            // categories under Top Collections. In any other mode setupMenu adds no rows.
            this.populateCategories(null);
            this.requestTopCategories();
        }
    }
    
    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        // The cast sits outside the try below, so a context that is not an Activity throws
        // ClassCastException here.
        this.activity = (Activity)activity;
        // If the host does not implement NavigationDrawerCallbacks, listener stays null, and every use of
        // it is null-checked.
        try {
            this.listener = (NavigationDrawerCallbacks)activity;
        }
        catch (ClassCastException ex) {
            // The failure is logged, and attaching continues with no listener.
            Crittercism.logHandledException(ex);
        }
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Reports position 0 as "Home" to the host on creation; the drawer is closed only if
        // setupDrawer has already run.
        this.navigateTo(this.selectedPosition, "Home");
    }
    
    public void navigateTo(final int selectedPosition, final String title) {
        this.selectedPosition = selectedPosition;
        if (this.drawerLayout != null) {
            // Home closes the drawer at once; any other item closes it 500 ms later through a
            // Handler on the calling thread's looper, while the host is told immediately below.
            if (selectedPosition == 0) {
                this.drawerLayout.closeDrawer(this.sideDrawerView);
            }
            else {
                new Handler().postDelayed(new CloseDrawerRunnable(this), 500L);
            }
        }
        if (this.listener != null) {
            // For row clicks this is the raw list position, with any header row counted.
            this.listener.onDrawerItemSelected(selectedPosition, title);
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }
    
    public void setupDrawer(final int drawerViewId, final DrawerLayout drawerLayout, final Toolbar toolbar) {
        // The drawer view is looked up in the host activity, so onAttach must have run first.
        this.sideDrawerView = this.activity.findViewById(drawerViewId);
        this.drawerLayout = drawerLayout;
        this.drawerToggle = new DrawerToggle(this, this.getActivity(), this.drawerLayout, R.string.drawer_open, R.string.drawer_close, toolbar);
        // setDrawerListener replaces any listener set earlier, leaving the toggle as the one that
        // receives open and close events.
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        // Posted to the drawer's queue, so syncState runs after this setup call returns rather
        // than during it.
        this.drawerLayout.post(new OpenDrawerRunnable(this));
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        View inflate = null;
        if (inflate == null) {
            inflate = layoutInflater.inflate(R.layout.side_drawer_list, viewGroup, false);
        }
        // menuList and menuAdapter must exist before setupMenu, because updateHeader reads the
        // list and populateCategories fills the adapter.
        this.menuList = (ListView)inflate.findViewById(R.id.side_menu_list);
        this.menuAdapter = new MenuAdapter(this, this.activity);
        this.setupMenu();
        (this.networkReceiver = new NetworkStateReceiver()).setListener(this);
        // Paired with unregisterReceiver in onDestroy(). Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        this.getContext().registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        return inflate;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.getContext().unregisterReceiver(this.networkReceiver);
    }
    
    /**
     * Results come back to onResponse or onError on this fragment, and onRetry calls this
     * method again.
     */
    public void requestTopCategories() {
        (this.categoryRequest = ApiRequestFactory.create(this.getContext(), 432, "TOP_10_CATEGORY_VOLLEY", this)).execute();
    }
    
    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // The fragment adds no items to the options menu.
        this.setHasOptionsMenu(false);
    }
    
    @Override
    public void onClick(final View view) {
        // Any click handled here closes the drawer first, if setupDrawer has wired one.
        if (this.drawerLayout != null && this.sideDrawerView != null) {
            this.drawerLayout.closeDrawer(this.sideDrawerView);
        }
        switch (view.getId()) {
            case R.id.tvGetStarted: {
                if (this.listener != null) {
                    // The header's get-started button is reported as position 0 titled "Login";
                    // with no listener the click does nothing more.
                    this.listener.onDrawerItemSelected(0, "Login");
                    break;
                }
                break;
            }
            default: {
                // Any other clicked view is assumed to be a category view from MenuAdapter, whose
                // tag holds its CategoryItem.
                final CategoryItem categoryItem = (CategoryItem)view.getTag();
                this.trackCategoryClick(categoryItem);
                final Intent intent = new Intent(this.getActivity(), ProductSearchActivity.class);
                intent.putExtra("searchFor", categoryItem.name);
                intent.putExtra("id", categoryItem.id);
                // For example, a category named Shoes gives the source "TopCategories:Shoes".
                final String source = "TopCategories:" + categoryItem.name;
                intent.putExtra("location_city", AppUtils.getCity(this.getActivity()));
                intent.putExtra("source for page launch", source);
                this.getActivity().startActivity(intent);
                break;
            }
        }
    }
    
    public void trackCategoryClick(final CategoryItem categoryItem) {
        final String appMode = AppUtils.getAppMode();
        // The event label joins name, id and mode with commas; name Shoes with id 12 gives
        // "Shoes,12," followed by the mode string.
        EventTracker.trackEvent("Home", "V3 Side Menu Category Click ", "category", categoryItem.name + "," + categoryItem.id + "," + appMode);
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        // Parameter keys are used exactly as written, trailing spaces included, so anything
        // reading them must match them exactly.
        hashMap.put("App Mode", appMode);
        hashMap.put("Category name ", categoryItem.name);
        hashMap.put("Category Id ", categoryItem.id);
        ParamEventLogger.logEvent("V3 Side Menu Category Click", hashMap);
    }
    
    @Override
    public void onResponse(final String response, final int requestCode) {
        if (response != null) {
            try {
                final JSONObject jsonObject = new JSONObject(response);
                // A missing or false status leaves the current rows unchanged.
                if (jsonObject.optBoolean("status")) {
                    final ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
                    // getJSONArray throws when results is missing or is not an array, which falls
                    // through to the catch and plain rows.
                    final JSONArray jsonArray = jsonObject.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        final JSONObject categoryJson = jsonArray.getJSONObject(i);
                        // optString does not throw on a missing key, so an entry without a name or
                        // store_front_id is still added.
                        list.add(new CategoryItem(this, categoryJson.optString("name"), categoryJson.optString("store_front_id")));
                    }
                    // An empty results array gives an empty list, and Top Collections then shows
                    // as a plain row.
                    this.populateCategories(list);
                }
            }
            catch (JSONException ex) {
                Crittercism.logHandledException(ex);
                this.populateCategories(null);
            }
        }
        else {
            // A null response still rebuilds the rows, without categories.
            this.populateCategories(null);
        }
    }
    
    @Override
    public void onError(final VolleyError networkError) {
        // A network failure leaves a usable menu of plain rows; a new request is sent only when
        // onRetry is called.
        this.populateCategories(null);
    }
    
    private void populateCategories(final ArrayList<CategoryItem> list) {
        // The adapter is emptied first, so each call rebuilds the whole menu from titles.
        this.menuAdapter.clear();
        this.menuAdapter.notifyDataSetInvalidated();
        for (int i = 0; i < this.titles.size(); ++i) {
            // Only the row titled Top Collections (case ignored) gets the list, and only when the
            // list is non-null and non-empty.
            if (this.titles.get(i).equalsIgnoreCase("Top Collections") && list != null && list.size() > 0) {
                this.menuAdapter.add(new MenuRow(this, this.titles.get(i), this.icons.get(i).intValue(), list));
            }
            else {
                this.menuAdapter.add(new MenuRow(this, this.titles.get(i), this.icons.get(i).intValue()));
            }
        }
        // The adapter and the click handler are both set again on every rebuild.
        this.menuList.setAdapter(this.menuAdapter);
        this.menuList.setOnItemClickListener(new MenuItemClickHandler(this));
    }
    
    @Override
    public void onRetry() {
        // A retry sends a new top-category request, whose reply arrives at onResponse or onError.
        this.requestTopCategories();
    }
    
    @Override
    public void openSettings() {
        AppUtils.openSettings(this.getContext());
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The header is re-evaluated each time onResume() runs, so the current connectivity is reflected.
        this.updateHeader();
    }
    
    /**
     * Shows the get-started header only while offline. At most one header is ever added, because
     * the second branch requires a header count of zero; going online later collapses it to 1x1
     * px, and going offline again restores its size.
     */
    private void updateHeader() {
        // The application context is used for the connectivity check.
        final boolean networkAvailable = AppUtils.isNetworkAvailable(this.getActivity().getApplicationContext());
        if (networkAvailable && this.menuList.getHeaderViewsCount() > 0 && this.headerFrame != null) {
            // Collapse the existing header instead of removing it from the list
            final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(1, 1);
            this.headerFrame.setLayoutParams(layoutParams);
        }
        else if (!networkAvailable && this.menuList.getHeaderViewsCount() == 0) {
            (this.headerFrame = new FrameLayout(this.getActivity())).setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // The header's get-started button sends its clicks to onClick.
            final View inflate = LayoutInflater.from(this.getActivity()).inflate(R.layout.view_drawer_header, null);
            inflate.findViewById(R.id.tvGetStarted).setOnClickListener(this);
            this.headerFrame.addView(inflate);
            // isSelectable false keeps the header from being clicked as a row, but it still takes
            // position 0, which MenuItemClickHandler subtracts.
            this.menuList.addHeaderView(this.headerFrame, null, false);
        }
        else if (!networkAvailable && this.headerFrame != null) {
            this.headerFrame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
    }

    /** The drawer's toggle, with the arguments in the order this fragment passes them. */
    static final class DrawerToggle extends ActionBarDrawerToggle {
        final SideMenuFragment fragment;

        DrawerToggle(SideMenuFragment fragment, Activity activity, DrawerLayout drawerLayout, int openRes, int closeRes,
                     Toolbar toolbar) {
            super(activity, drawerLayout, toolbar, openRes, closeRes);
            this.fragment = fragment;
        }
    }

    /** Brings the toggle's icon in step with the drawer once the drawer is laid out. */
    static final class OpenDrawerRunnable implements Runnable {
        final SideMenuFragment fragment;

        OpenDrawerRunnable(SideMenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // drawerToggle is assigned in setupDrawer before this runnable is posted, so it is set
            // when this runs.
            fragment.drawerToggle.syncState();
        }
    }

    /**
     * Carries out the delayed drawer close that navigateTo schedules for every item except Home.
     */
    static final class CloseDrawerRunnable implements Runnable {
        final SideMenuFragment fragment;

        CloseDrawerRunnable(SideMenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // This runs 500 ms after navigateTo and uses the drawerLayout and sideDrawerView the
            // fragment holds at that time.
            fragment.drawerLayout.closeDrawer(fragment.sideDrawerView);
        }
    }

    /** One top category of the "Top Collections" row; name and store_front_id. */
    static final class CategoryItem {
        final SideMenuFragment fragment;
        public final String name;
        public final String id;

        CategoryItem(SideMenuFragment fragment, String name, String id) {
            this.fragment = fragment;
            this.name = name;
            this.id = id;
        }
    }

    /** One menu row: title, icon and, for "Top Collections", its categories. */
    static final class MenuRow {
        final SideMenuFragment fragment;
        final String title;
        final int iconRes;
        final ArrayList<CategoryItem> categories;

        MenuRow(SideMenuFragment fragment, String title, int iconRes) {
            this(fragment, title, iconRes, null);
        }

        MenuRow(SideMenuFragment fragment, String title, int iconRes, ArrayList<CategoryItem> categories) {
            this.fragment = fragment;
            this.title = title;
            this.iconRes = iconRes;
            this.categories = categories;
        }
    }

    /** The menu's rows; a row's categories are listed under it, each tagged and clicked through the fragment. */
    static final class MenuAdapter extends android.widget.ArrayAdapter<MenuRow> {
        final SideMenuFragment fragment;

        MenuAdapter(SideMenuFragment fragment, Activity activity) {
            super(activity, R.layout.item_side_menu);
            this.fragment = fragment;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call, so sub-items never carry over from
            // another row.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_side_menu, parent, false);
            MenuRow row = getItem(position);
            ((android.widget.ImageView) view.findViewById(R.id.iv_menu_icon)).setImageResource(row.iconRes);
            ((android.widget.TextView) view.findViewById(R.id.tv_menu_title)).setText(row.title);
            ViewGroup subItems = (ViewGroup) view.findViewById(R.id.ll_sub_items);
            // Only the Top Collections row, when it is built with categories, has a non-null list
            // here.
            if (row.categories != null) {
                for (CategoryItem categoryItem : row.categories) {
                    android.widget.TextView categoryView = (android.widget.TextView) LayoutInflater.from(getContext())
                            .inflate(R.layout.item_side_menu_category, subItems, false);
                    categoryView.setText(categoryItem.name);
                    // The tag is read back in onClick's default branch to build the search intent.
                    categoryView.setTag(categoryItem);
                    // Category clicks go to the fragment's onClick, not to the list's item-click
                    // handler.
                    categoryView.setOnClickListener(fragment);
                    subItems.addView(categoryView);
                }
            }
            return view;
        }
    }

    /** A row click navigates to the row's title; header rows come before the titles. */
    static final class MenuItemClickHandler implements android.widget.AdapterView.OnItemClickListener {
        final SideMenuFragment fragment;

        MenuItemClickHandler(SideMenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            // With the offline header, position 1 maps to titles.get(0), which is "Home"; without
            // the header, position 0 does. navigateTo still receives the raw position.
            fragment.navigateTo(position, fragment.titles.get(position - fragment.menuList.getHeaderViewsCount()));
        }
    }
}
