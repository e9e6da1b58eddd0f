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
import com.TelraLin.analytics.events.EventLogger;
import com.TelraLin.analytics.tracking.EventTracker;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.common.util.DrawerCallback;
import com.TelraLin.common.util.NetworkStateReceiver;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.ui.activity.ProductSearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation drawer menu. Its entries depend on the user type, a "Top Collections" row is filled
 * from a network request, and a header with a get-started button appears while offline.
 */
public class SideMenuFragment extends Fragment implements View.OnClickListener, DrawerCallback, ApiResponseListener
{
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    View sideDrawerView;
    Activity activity;
    private NetworkStateReceiver networkReceiver;
    private FrameLayout headerFrame;
    ListView menuList;
    MenuAdapter menuAdapter;
    ApiRequest categoryRequest;
    private SideMenuListener listener;
    /**
     * menuTitles and menuIcons are parallel, so the icon at each index belongs to the title at
     * that index. The titles also serve as removal keys and are matched in populateCategories, so
     * renaming one means updating those strings too.
     */
    public String[] menuTitles = {"Home", "Top Collections", "My Orders", "My Addresses", "Review", "About Us",
            "Privacy Policy", "Terms Of Use", "Share"};
    public Integer[] menuIcons = {R.drawable.navigationdrawer_icon_home,
            R.drawable.navigationdrawer_icon_category, R.drawable.navigationdrawer_icon_myorder,
            R.drawable.navigationdrawer_icon_address, R.drawable.navigationdrawer_icon_review,
            R.drawable.navigationdrawer_icon_about, R.drawable.navigationdrawer_icon_privacy,
            R.drawable.navigationdrawer_icon_terms_of_use, R.drawable.navigationdrawer_icon_share};
    ArrayList<String> titles = new ArrayList<>(menuTitles.length);
    ArrayList<Integer> icons = new ArrayList<>(menuIcons.length);
    private int selectedPosition = 0;
    
    /**
     * Must run after menuList is assigned, because updateHeader reads its header count. On Android
     * before 4.4 a ListView rejects addHeaderView once an adapter is set, so updateHeader runs
     * before populateCategories.
     */
    private void setupMenu()
    {
        this.titles.addAll(Arrays.asList(this.menuTitles));
        this.icons.addAll(Arrays.asList(this.menuIcons));
        this.updateHeader();
        // Entries that don't apply to the current user type are removed
        final int userType = AskMe.getInstance().getUserType();
        if (userType == 600) {
            this.titles.remove("My Addresses");
            // Passing an Integer makes List.remove match by value, while a plain int would be
            // taken as an index. Each title and its icon are removed together so the two lists
            // stay aligned.
            this.icons.remove(Integer.valueOf(R.drawable.navigationdrawer_icon_address));
            this.titles.remove("Top Collections");
            this.icons.remove(Integer.valueOf(R.drawable.navigationdrawer_icon_category));
            this.titles.remove("My Orders");
            this.icons.remove(Integer.valueOf(R.drawable.navigationdrawer_icon_myorder));
            this.populateCategories((ArrayList<CategoryItem>)null);
        }
        else if (userType == 601) {
            this.titles.remove("Review");
            this.icons.remove(Integer.valueOf(R.drawable.navigationdrawer_icon_review));
            // The menu is filled first without category rows and rebuilt when the category
            // response arrives.
            this.populateCategories((ArrayList<CategoryItem>)null);
            this.requestTopCategories();
        }
    }
    
    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        this.activity = (Activity)activity;
        // If the host does not implement SideMenuListener, listener stays null, and every use of
        // it is null-checked.
        try {
            this.listener = (SideMenuListener)activity;
        }
        catch (ClassCastException ex) {
            com.crittercism.app.a_2.a(ex);
        }
    }
    
    @Override
    public void b(final Bundle bundle) {
        super.b(bundle);
        this.navigateTo(this.selectedPosition, "Home");
    }
    
    public void navigateTo(final int selectedPosition, final String title) {
        this.selectedPosition = selectedPosition;
        if (this.drawerLayout != null) {
            // Position 0 is handled on the spot. Other positions post CloseDrawerRunnable 500 ms
            // later on the calling thread's looper. In both cases the listener is told at once.
            if (selectedPosition == 0) {
                this.drawerLayout.i(this.sideDrawerView);
            }
            else {
                new Handler().postDelayed(new CloseDrawerRunnable(this), 500L);
            }
        }
        if (this.listener != null) {
            this.listener.navigateTo(selectedPosition, title);
        }
    }
    
    @Override
    public void d() {
        super.d();
        // Cleared so that later navigation and header clicks skip the callback.
        this.listener = null;
    }
    
    /**
     * Needs activity from onAttach. drawerViewId is looked up in the activity, not in this
     * fragment's view.
     */
    public void setupDrawer(final int drawerViewId, final DrawerLayout drawerLayout, final Toolbar toolbar) {
        this.sideDrawerView = this.activity.findViewById(drawerViewId);
        this.drawerLayout = drawerLayout;
        this.drawerToggle = new DrawerToggle(this, this.k(), this.drawerLayout, R.string.drawer_open, R.string.drawer_close, toolbar);
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        this.drawerLayout.post(new OpenDrawerRunnable(this));
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        View inflate = null;
        if (inflate == null) {
            inflate = layoutInflater.inflate(R.layout.side_drawer_list, viewGroup, false);
        }
        this.menuList = (ListView)inflate.findViewById(R.id.side_menu_list);
        this.menuAdapter = new MenuAdapter(this, this.activity);
        this.setupMenu();
        (this.networkReceiver = new NetworkStateReceiver()).setListener(this);
        // Paired with unregisterReceiver in u(). Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        this.j().registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        return inflate;
    }
    
    @Override
    public void u() {
        super.u();
        this.j().unregisterReceiver(this.networkReceiver);
    }
    
    /**
     * Results come back to onResponse or onErrorResponse on this fragment, and onRetry calls this
     * method again.
     */
    public void requestTopCategories() {
        (this.categoryRequest = ApiRequestFactory.createRequest(this.j(), 432, "TOP_10_CATEGORY_VOLLEY", this)).execute();
    }
    
    @Override
    public void d(final Bundle bundle) {
        super.d(bundle);
        this.d(false);
    }
    
    @Override
    public void onClick(final View view) {
        if (this.drawerLayout != null && this.sideDrawerView != null) {
            this.drawerLayout.i(this.sideDrawerView);
        }
        switch (view.getId()) {
            case R.id.tvGetStarted: {
                if (this.listener != null) {
                    this.listener.navigateTo(0, "Login");
                    break;
                }
                break;
            }
            default: {
                // Every clicked view other than the get-started button must carry a CategoryItem
                // tag.
                final CategoryItem categoryItem = (CategoryItem)view.getTag();
                this.trackCategoryClick(categoryItem);
                final Intent intent = new Intent(this.k(), ProductSearchActivity.class);
                intent.putExtra("searchFor", categoryItem.name);
                intent.putExtra("id", categoryItem.id);
                final String source = "TopCategories:" + categoryItem.name;
                intent.putExtra("location_city", AppUtils.getLocationCity(this.k()));
                // Intent extras are looked up by exact key, so these strings, spaces included,
                // must match what the receiving activity reads.
                intent.putExtra("source for page launch", source);
                this.k().startActivity(intent);
                break;
            }
        }
    }
    
    public void trackCategoryClick(final CategoryItem categoryItem) {
        final String appMode = AppUtils.getAppMode();
        EventTracker.trackEvent("Home", "V3 Side Menu Category Click ", "category", categoryItem.id + "," + categoryItem.id + "," + appMode);
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("App Mode", appMode);
        hashMap.put("Category name ", categoryItem.name);
        hashMap.put("Category Id ", categoryItem.id);
        EventLogger.logEvent("V3 Side Menu Category Click", hashMap);
    }
    
    @Override
    public void onResponse(final String response, final int requestCode) {
        // requestCode is not checked, so every response is parsed as the category list. A null
        // body or malformed JSON rebuilds the menu without categories, and a false "status" leaves
        // the menu as it is.
        if (response != null) {
            try {
                final JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("status")) {
                    final ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
                    final JSONArray jsonArray = jsonObject.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        // optString returns "" for a missing field, so such entries are kept with
                        // an empty name or id.
                        list.add(new CategoryItem(this, jsonObject2.optString("name"), jsonObject2.optString("store_front_id")));
                    }
                    this.populateCategories(list);
                }
            }
            catch (JSONException ex) {
                com.crittercism.app.a_2.a(ex);
                this.populateCategories((ArrayList<CategoryItem>)null);
            }
        }
        else {
            this.populateCategories((ArrayList<CategoryItem>)null);
        }
    }
    
    @Override
    public void onErrorResponse(final com.b.a.ad networkError) {
        this.populateCategories((ArrayList<CategoryItem>)null);
    }
    
    /**
     * Rebuilds the whole menu from titles and icons. The "Top Collections" row gets the category
     * list only when that list is non-null and non-empty; otherwise it is a plain row.
     */
    private void populateCategories(final ArrayList<CategoryItem> list) {
        this.menuAdapter.clear();
        this.menuAdapter.notifyDataSetInvalidated();
        for (int i = 0; i < this.titles.size(); ++i) {
            if (this.titles.get(i).equalsIgnoreCase("Top Collections") && list != null && list.size() > 0) {
                this.menuAdapter.add(new MenuRow(this, this.titles.get(i), this.icons.get(i).intValue(), list));
            }
            else {
                this.menuAdapter.add(new MenuRow(this, this.titles.get(i), this.icons.get(i).intValue()));
            }
        }
        this.menuList.setAdapter(this.menuAdapter);
        this.menuList.setOnItemClickListener(new MenuItemClickHandler(this));
    }
    
    @Override
    public void onRetry() {
        this.requestTopCategories();
    }
    
    @Override
    public void openSettings() {
        AppUtils.openSettings(this.j());
    }
    
    @Override
    public void s() {
        super.s();
        // The header is re-evaluated each time s() runs, so the current connectivity is reflected.
        this.updateHeader();
    }
    
    /**
     * Shows the get-started header only while offline. At most one header is ever added, because
     * the second branch requires a header count of zero; going online later collapses it to 1x1
     * px.
     */
    private void updateHeader() {
        final boolean networkAvailable = AppUtils.isNetworkAvailable(this.k().getApplicationContext());
        if (networkAvailable && this.menuList.getHeaderViewsCount() > 0 && this.headerFrame != null) {
            // Collapse the existing header instead of removing it from the list
            final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(1, 1);
            this.headerFrame.setLayoutParams(layoutParams);
        }
        else if (!networkAvailable && this.menuList.getHeaderViewsCount() == 0) {
            (this.headerFrame = new FrameLayout(this.k())).setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            final View inflate = LayoutInflater.from(this.k()).inflate(R.layout.view_drawer_header, null);
            inflate.findViewById(R.id.tvGetStarted).setOnClickListener(this);
            this.headerFrame.addView(inflate);
            // Added as not selectable, so the header row takes no item clicks; its button is
            // handled in onClick.
            this.menuList.addHeaderView(this.headerFrame, null, false);
        }
    }
}
