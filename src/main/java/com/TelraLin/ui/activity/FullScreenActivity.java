/*
 * Shows a list of catalogue items full screen. It reads the item list and a start index from its
 * launch intent and hands them to the page container. The header's back icon goes through the same
 * close path as the system back key.
 */
package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.TelraLin.R;
import com.TelraLin.adapter.ImageClickListener;
import com.TelraLin.model.ItemCatalogue;
import com.TelraLin.ui.customviews.ViewPagerContainer;

import java.util.ArrayList;

/**
 * Activity to show items in a full screen.
 */
public class FullScreenActivity extends BaseActivity implements View.OnClickListener,
        ImageClickListener {

    @Bind(R.id.ll_page_container) ViewPagerContainer mViewContainer;
    @Bind(R.id.i_header) View mHeader;
    ArrayList<ItemCatalogue> catalogue;
    Context activityContext;
    int startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);
        ButterKnife.bind(this);
        // The header is an included layout, so its back icon and title are looked up inside
        // mHeader, which ButterKnife.bind on the line above has filled.
        mHeader.findViewById(R.id.ivBackBtn).setOnClickListener(this);
        ((TextView) mHeader.findViewById(R.id.tvHeader)).setText("Product Details");
        activityContext = this;
        Intent intent = getIntent();
        // Without a "position" extra the container starts at index 0, and without a "catalogue"
        // extra the list stays null and nothing is shown.
        startPosition = intent.getIntExtra("position", 0);
        catalogue = intent.getParcelableArrayListExtra("catalogue");
        if (catalogue != null) {
            mViewContainer.showItems(catalogue, this, startPosition);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onImageClick(int position) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBackBtn:
                onBackPressed();
                break;
            default:
                break;
        }

    }
}
