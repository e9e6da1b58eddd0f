/*
 * Builds the home page from one network reply. onCreateView starts a sections request for the city
 * argument, with this fragment as the listener. The answer arrives later in onResponse or onError.
 * onResponse parses it with Gson and inflates one row per section, each with a horizontal item
 * list and a See all link. messageText serves both the empty case and the error case, and is
 * hidden whenever sections are shown.
 */
package com.TelraLin.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.adapter.SectionItemsAdapter;
import com.TelraLin.home.model.io.HomeResponse;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.HomeSectionsRequest;
import com.TelraLin.ui.activity.SeeAllActivity;
import com.TelraLin.ui.activity.SeeAllArticles;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

/**
 * The home page's content: the home sections of the city given as the "city" argument, each with
 * its heading, its items and a "See all" link to the section's full list.
 */
public class HomeFragment extends Fragment implements ApiResponseListener {

    /**
     * Request code handed to the factory for the home sections call; onResponse does not branch on
     * it.
     */
    static final int HOME_SECTIONS_REQUEST = 430;

    LinearLayout sectionsLayout;
    TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        sectionsLayout = (LinearLayout) view.findViewById(R.id.ll_home_sections);
        messageText = (TextView) view.findViewById(R.id.tv_home_message);
        // A missing arguments bundle or a missing key gives a null city, which goes to
        // fetchSections as it is.
        String city = getArguments() == null ? null : getArguments().getString("city");
        ((HomeSectionsRequest) ApiRequestFactory.create(getActivity(), HOME_SECTIONS_REQUEST,
                "HOME_SECTIONS_VOLLEY", this)).fetchSections(city);
        return view;
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The reply can arrive after the fragment was detached, when getActivity() would be null,
        // so it is dropped then; a null body is dropped too.
        if (!isAdded() || response == null) {
            return;
        }
        HomeResponse homeResponse = new Gson().fromJson(response, HomeResponse.class);
        // Old rows are cleared first, so a later reply replaces the sections instead of adding a
        // second copy.
        sectionsLayout.removeAllViews();
        if (homeResponse.objects == null || homeResponse.objects.isEmpty()) {
            messageText.setText(R.string.home_no_sections);
            messageText.setVisibility(View.VISIBLE);
            return;
        }
        // Hides a message left over from an earlier empty or failed reply.
        messageText.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // section is final so that each See all listener keeps its own section; tapping the third
        // row's link opens the third section.
        for (final com.TelraLin.home.model.Object section : homeResponse.objects) {
            View sectionView = inflater.inflate(R.layout.item_home_section, sectionsLayout, false);
            ((TextView) sectionView.findViewById(R.id.tv_section_heading)).setText(section.heading);
            RecyclerView itemsView = (RecyclerView) sectionView.findViewById(R.id.rv_section_items);
            itemsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            SectionItemsAdapter adapter = new SectionItemsAdapter();
            adapter.setItems(section.items, getActivity(), section.heading);
            itemsView.setAdapter(adapter);
            sectionView.findViewById(R.id.tv_see_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSeeAll(section);
                }
            });
            sectionsLayout.addView(sectionView);
        }
    }

    /** Articles sections open the articles list, the others the products list. */
    void openSeeAll(com.TelraLin.home.model.Object section) {
        // The test ignores case, so "Articles" opens SeeAllArticles. A null or any other template
        // goes to SeeAllActivity, because equalsIgnoreCase(null) is false.
        Class<?> screen = "articles".equalsIgnoreCase(section.template) ? SeeAllArticles.class : SeeAllActivity.class;
        Intent intent = new Intent(getActivity(), screen);
        // The id is sent as a String extra, so 42 becomes "42" and the next screen reads it as a
        // string.
        intent.putExtra("section_id", String.valueOf(section.id));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onError(VolleyError error) {
        if (!isAdded()) {
            return;
        }
        messageText.setText(R.string.home_load_error);
        messageText.setVisibility(View.VISIBLE);
    }
}
