/*
 * Shows the user's saved addresses, fetched again from the server each time the screen resumes.
 * Rows ask for delete, select or set default through local broadcasts, which AddressReceiver takes
 * only between onResume and onPause. Delete goes through a confirmation dialog first. Fetch,
 * delete and set-default answers all arrive at onResponse, and each success passes through
 * handleAddressResponse. That method rebuilds the adapter's list and keeps AddressManager's stored
 * default in step with the server.
 */
package com.TelraLin.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.R;
import com.TelraLin.adapter.AddressAdapter;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.address.AddressManager;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.model.AddressData;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.SetDefaultAddressRequest;
import com.TelraLin.parser.AddressParser;
import com.TelraLin.ui.customviews.fonts.TextViewYMMedium;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's saved addresses. With the "is_for_selection" extra set, a chosen address goes
 * back to the caller with result code 208. Request codes 423 (fetch), 430 (delete) and 431 (set
 * default) all come back through onResponse.
 */
public class AddressListActivity extends BaseActivity implements ApiResponseListener {
    /**
     * Shown only while the last response held at least one address, and always together with
     * titleView.
     */
    RecyclerView addressRecycler;
    LinearLayout progressLayout;
    /**
     * Read once from the launching intent in onCreate and handed to the adapter; the activity
     * itself does not read it again.
     */
    boolean forSelection;
    /**
     * The "default" object from the latest successful response, or null when parsing it yields
     * nothing.
     */
    AddressData defaultAddress;
    AddressAdapter addressAdapter;
    LinearLayoutManager layoutManager;
    TextViewYMMedium titleView;
    FrameLayout mainLayout;

    /**
     * Registered in onResume and unregistered in onPause, so row actions are handled only while
     * this screen is in the foreground.
     */
    private BroadcastReceiver addressReceiver = new AddressReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        titleView = (TextViewYMMedium) findViewById(R.id.address_list_title_tv);
        // Defaults to false, so a launch without the extra shows the list for managing addresses
        // rather than for picking one.
        forSelection = getIntent().getBooleanExtra("is_for_selection", false);
        // Starts empty; handleAddressResponse replaces the contents with setAddresses once the
        // server answers.
        addressAdapter = new AddressAdapter(this, new ArrayList<AddressData>(), forSelection);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        initHeader();
        initAddButton();
        // Must run in onCreate because it also binds progressLayout and mainLayout, which
        // fetchAddresses uses from onResume.
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Senders must use these same three action strings, because AddressReceiver compares
        // against them exactly.
        IntentFilter filter = new IntentFilter("com.TelraLin.action.DELETE_ADDRESS");
        filter.addAction("com.TelraLin.action.SELECT_ADDRESS");
        filter.addAction("com.TelraLin.action.SET_DEFAULT_ADDRESS");
        LocalBroadcastManager.getInstance(this).registerReceiver(addressReceiver, filter);
        // List and title stay hidden until a response arrives; only handleAddressResponse with a
        // non-empty list shows them again.
        setListVisible(false);
        // Fetching on every resume means an address added in AddressEntryActivity appears as soon
        // as the user comes back.
        fetchAddresses();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addressReceiver);
    }

    private void initHeader() {
        findViewById(R.id.ivBackBtn).setOnClickListener(new AddressBackClickListener(this));
        ((TextView) findViewById(R.id.tvHeader)).setText("My Addresses");
    }

    private void initAddButton() {
        findViewById(R.id.tv_add_edit_icon).setOnClickListener(new AddButtonClickListener(this));
    }

    /**
     * Sends one "Add a new Address" event to three trackers. EventTracker gets a label made of a
     * comma followed by the app mode. The other two get a map holding the action key with an empty
     * value plus "App Mode". It is package-private so AddButtonClickListener can call it.
     */
    final void trackAddClick(){
        String appMode=AppUtils.getAppMode();
        EventTracker.trackEvent("Address List", "V3 My Addresses", "Add a new Address", ","+appMode);

        HashMap<String, String> Params = new HashMap<String, String>();
        Params.put("Add a new Address","");
        Params.put("App Mode",appMode);
        ParamEventLogger.logEvent("V3 My Addresses", Params);
        AnalyticsTracker.track("V3 My Addresses", Params, this);
    }

    /**
     * Besides configuring the list, binds the progress and main layouts that the fetch and
     * response code toggle.
     */
    private void setupRecyclerView() {
        addressRecycler = (RecyclerView) findViewById(R.id.rv_other_address_list);
        assert addressRecycler != null;
        addressRecycler.setNestedScrollingEnabled(false);
        addressRecycler.setLayoutManager(layoutManager);

        addressRecycler.setHasFixedSize(true);
        addressRecycler.setNestedScrollingEnabled(false);
        addressRecycler.setAdapter(addressAdapter);
        // The adapter is still empty at this point, so this only draws the empty state.
        addressAdapter.notifyDataSetChanged();
        progressLayout = (LinearLayout) findViewById(R.id.rl_progress_bar);
        mainLayout=(FrameLayout)findViewById(R.id.ll_address_view_main_layout);
    }

    /**
     * Toggles only the list and its title; progressLayout and mainLayout are driven separately by
     * the request and response code.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            addressRecycler.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            addressRecycler.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole content and shows the spinner. The 423 branch of onResponse or onError
     * undoes both.
     */
    private void fetchAddresses() {
        // 423 must match the onResponse branch that renders the list.
        ApiRequest request = ApiRequestFactory.create(this, 423, "USER_ADDRESS_VOLLEY", this);
        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        request.execute();
    }

    /**
     * The broadcast intent itself becomes the result data, so the caller receives its "address_id"
     * extra unchanged.
     */
    private void returnSelection(Intent data) {
        setResult(208, data);
        trackSelectClick();
        exitScreen();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitScreen();
    }

    /**
     * Closes the screen with the reverse slide animation; used by the back arrow, hardware back
     * and a finished selection.
     */
    final void exitScreen() {
        finish();
        this.overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    private void setDefaultAddress(int addressId) {
        // The cast below requires the factory to return a SetDefaultAddressRequest for this tag;
        // any other type would throw ClassCastException.
        ApiRequest request = ApiRequestFactory.create(this, 431, "SET_DEFAULT_ADDRESS_VOLLEY", this);
        // Hidden again in the 431 branch of onResponse.
        progressLayout.setVisibility(View.VISIBLE);
        trackSetDefaultClick();
        ((SetDefaultAddressRequest) request).submit(addressId);

    }
    /**
     * Same three-tracker pattern as trackAddClick, with the action "Set as Default".
     */
    private void trackSetDefaultClick(){
        String appMode = AppUtils.getAppMode();
        EventTracker.trackEvent("Address List", "V3 My Addresses", "Set as Default", "," + appMode);
        HashMap<String, String> Params = new HashMap<String, String>();
        Params.put("Set as Default","");
        Params.put("App Mode",appMode);
        ParamEventLogger.logEvent("V3 My Addresses", Params);
        AnalyticsTracker.track("V3 My Addresses", Params, this);
    }
    /**
     * Same three-tracker pattern, with the action "Select Address"; runs just before the screen
     * closes with its result.
     */
    private void trackSelectClick(){
        String appMode=AppUtils.getAppMode();
        EventTracker.trackEvent("Address List", "V3 My Addresses", "Select Address", "," + appMode);
        HashMap<String, String> Params = new HashMap<String, String>();
        Params.put("Select Address","");
        Params.put("App Mode",appMode);
        ParamEventLogger.logEvent("V3 My Addresses", Params);
        AnalyticsTracker.track("V3 My Addresses", Params, this);
    }
    /**
     * No request is sent here; the server is called only from DeleteConfirmListener, and
     * cancelling just closes the dialog.
     */
    private void confirmDelete(final int addressId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.title_delete_address));
        builder.setPositiveButton(getResources().getString(R.string.label_yes), new DeleteConfirmListener(this, addressId));
        builder.setNegativeButton(getResources().getString(R.string.label_cancel), new DeleteCancelListener(this));
        builder.create().show();
    }
    /**
     * Called only from the dialog's "Yes" handler, so only confirmed deletions are counted.
     */
    final void trackRemoveClick(){
        String appMode = AppUtils.getAppMode();
        EventTracker.trackEvent("Address List", "V3 My Addresses", "Remove Address", "," + appMode);
        HashMap<String, String> Params = new HashMap<String, String>();
        Params.put("Remove Address","");
        Params.put("App Mode",appMode);
        ParamEventLogger.logEvent("V3 My Addresses", Params);
        AnalyticsTracker.track("V3 My Addresses", Params, this);
    }

    /**
     * Shared by all three success paths, so delete and set-default responses must carry the full
     * list in the same shape as a fetch. For example, {"default":{...},"address":[a,b]} stores the
     * default in AddressManager and gives the adapter two rows. Only entries of the "address"
     * array reach the adapter.
     */
    private void handleAddressResponse(JSONObject dataObject) {
        ArrayList<AddressData> addressList = new ArrayList<>();
        defaultAddress = AddressParser.parse(dataObject.optJSONObject("default"));
        if (defaultAddress == null)
            AddressManager.getInstance(this).clearDefaultAddress();
        else
            AddressManager.getInstance(this).storeAddress(defaultAddress);
        // A missing "address" key gives an empty list, which hides the list and title.
        JSONArray listJson = dataObject.optJSONArray("address");
        if (listJson != null) addressList.addAll(AddressParser.parseAddressList(listJson));

        if (addressList != null && addressList.size() > 0) {
            setListVisible(true);
        } else {
            setListVisible(false);
        }
        // Called even for an empty list, so rows of a deleted address do not stay on screen.
        addressAdapter.setAddresses(addressList);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // A null response is ignored for every request code, and the progress views stay as they
        // were.
        if (response != null) {
            if (requestCode == 423) {
                try {
                    // Views are restored before parsing, so a malformed body still brings back the
                    // content and hides the spinner.
                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    JSONObject dataObject = new JSONObject(response);
                    // A body with an "error" key only shows its message; the list on screen is
                    // left unchanged.
                    if (dataObject.has("error")) {
                        Toast.makeText(this, dataObject.optString("error", "Some error occurred"), Toast.LENGTH_SHORT).show();
                    } else {
                        handleAddressResponse(dataObject);
                    }
                } catch (JSONException e) {
                    // Parse failures are logged as handled exceptions, and the user sees no
                    // message.
                    Crittercism.logHandledException(e);
                }
            }
            else if (requestCode == 430) {
                try {
                    // Only the spinner is hidden here, since a delete never hid mainLayout.
                    progressLayout.setVisibility(View.GONE);
                    JSONObject dataObject = new JSONObject(response);
                    if (dataObject.has("error")) {
                        Toast.makeText(this, dataObject.optString("error", "Couldn't delete Address"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Address Deleted", Toast.LENGTH_SHORT).show();
                        // A successful delete response replaces the whole list, so the deleted row
                        // disappears without a new fetch.
                        handleAddressResponse(dataObject);
                    }
                } catch (JSONException e) {
                    Crittercism.logHandledException(e);
                }
            }
            else if (requestCode == 431) {
                try {
                    // As with delete, only the spinner needs hiding because set-default left the
                    // content visible.
                    progressLayout.setVisibility(View.GONE);
                    JSONObject dataObject = new JSONObject(response);
                    if (dataObject.has("error")) {
                        Toast.makeText(this, dataObject.optString("error", "Couldn't set default Address"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Address set as default", Toast.LENGTH_SHORT).show();
                        // The response updates both the list and AddressManager's stored default
                        // through handleAddressResponse.
                        handleAddressResponse(dataObject);
                    }
                } catch (JSONException e) {
                    Crittercism.logHandledException(e);
                }
            }
        }
    }

    /**
     * VolleyError carries no request code, so failures of all three requests are handled alike:
     * the spinner goes and the screen's content shows again.
     */
    @Override
    public void onError(VolleyError error) {
        mainLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        Toast.makeText(this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    /** The rows' broadcasts: delete, select and set default. */
    static class AddressReceiver extends BroadcastReceiver {
        private final AddressListActivity activity;

        AddressReceiver(AddressListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // A missing extra gives 0, which is then passed on unchanged for delete and set
            // default; selection ignores the id and returns the whole intent.
            int addressId = intent.getIntExtra("address_id", 0);
            if ("com.TelraLin.action.DELETE_ADDRESS".equals(intent.getAction())) {
                activity.confirmDelete(addressId);
            } else if ("com.TelraLin.action.SELECT_ADDRESS".equals(intent.getAction())) {
                activity.returnSelection(intent);
            } else if ("com.TelraLin.action.SET_DEFAULT_ADDRESS".equals(intent.getAction())) {
                activity.setDefaultAddress(addressId);
            }
        }
    }

    /**
     * Logs the click, opens AddressEntryActivity with a forward slide, and relies on onResume to
     * refetch when the user returns.
     */
    static class AddButtonClickListener implements View.OnClickListener {
        private final AddressListActivity activity;

        AddButtonClickListener(AddressListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.trackAddClick();
            activity.startActivity(new Intent(activity, AddressEntryActivity.class));
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    /**
     * The header arrow calls exitScreen directly rather than going through onBackPressed.
     */
    static class AddressBackClickListener implements View.OnClickListener {
        private final AddressListActivity activity;

        AddressBackClickListener(AddressListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.exitScreen();
        }
    }

    /** "Yes" in the delete dialog: deletes the address on the server (430). */
    static class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final AddressListActivity activity;
        /**
         * Captured when the dialog is built, so the id that reaches the server is the one from the
         * broadcast that opened the dialog.
         */
        private final int addressId;

        DeleteConfirmListener(AddressListActivity activity, int addressId) {
            this.activity = activity;
            this.addressId = addressId;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            activity.trackRemoveClick();
            // Shows only the spinner over the list; the 430 branch of onResponse or onError hides
            // it again.
            activity.progressLayout.setVisibility(View.VISIBLE);
            ((com.TelraLin.network.DeleteAddressRequest) ApiRequestFactory.create(activity, 430, "DELETE_ADDRESS_VOLLEY", activity)).submit(addressId);
        }
    }

    static class DeleteCancelListener implements android.content.DialogInterface.OnClickListener {
        DeleteCancelListener(AddressListActivity activity) {
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Closes the dialog without contacting the server.
            dialog.dismiss();
        }
    }
}
