/*
 * Shows filter items in two collapsible sections: section 0 holds categories under "BY PRODUCT
 * SERVICES" and section 1 holds locations under "BY LOCALITY". The constructor copies the given
 * lists into the _1 backup fields and leaves the displayed lists empty, so no rows appear until a
 * header is tapped. Tapping a header refills that section from its backup and empties the other
 * section, or empties its own section if it is already open. The selected row is kept in static
 * fields of SearchResultsActivity; setSelected writes them and getRowView reads them to place the
 * tick.
 */
package com.selnozo.headerlistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelraLin.R;
import com.example.askme.SearchResultsActivity;
import com.example.askme.SearchResultsActivity.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class CustomSectionAdapter extends SectionAdapter {

    Context context;
    LayoutInflater inflater;
    public static class FilterViewHolder {
        public TextView filter_lable;
        public ImageView selectedImage;

    }

    private static final String TAG = "CustomSectionAdapter";

	/**
	 * These displayed lists drive numberOfRows and getRowView, and the header click handler
	 * empties or refills them.
	 */
	public List<FilterItem> locationFiltesList = new ArrayList<FilterItem>();
    public List<FilterItem> categoryFiltersList = new ArrayList<FilterItem>();
    /**
     * These are full backups that are filled once in the constructor and then only read, to refill
     * the displayed lists.
     */
    public List<FilterItem> locationFiltesList_1 = new ArrayList<FilterItem>();
    public List<FilterItem> categoryFiltersList_1 = new ArrayList<FilterItem>();

	public  CustomSectionAdapter(ArrayList<FilterItem> locationFiltesList,
			ArrayList<FilterItem> categoryFiltersList,Context context) {
        // The copies keep the backups from changing when the caller later changes its own lists.
        locationFiltesList_1= new ArrayList<FilterItem>(locationFiltesList);
        categoryFiltersList_1 = new ArrayList<FilterItem>(categoryFiltersList);
        this.context=context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int numberOfSections() {
		return 2;
	}
	
	@Override
	public int numberOfRows(int section) {
		// Any section other than 1 counts categories, which matches getRowView, where section 0
		// reads the category list.
		return (section==1) ? locationFiltesList.size() : categoryFiltersList.size();
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
		return true;
	}

    /**
     * The selection lives in static fields, so it is shared by every adapter instance;
     * notifyDataSetChanged redraws the ticks.
     */
    public void setSelected(int selected, int sectionType){
        SearchResultsActivity.sectionType=sectionType;
        SearchResultsActivity.selected=selected;
        notifyDataSetChanged();
    }
	
	@Override
	public Object getRowItem(int section, int row) {
		// This returns null for every row, so row data is only reachable through the lists
		// themselves.
		return null;
	}

	@Override
	public View getRowView(int section, int row, View reusedView, ViewGroup parent) {
        FilterViewHolder viewHolder;
        if (reusedView == null) {
            reusedView = inflater.inflate(R.layout.filter_item_layout, null);

            viewHolder = new FilterViewHolder();
            viewHolder.filter_lable = (TextView) reusedView.findViewById(R.id.filter_lable);

            viewHolder.selectedImage = (ImageView) reusedView.findViewById(R.id.filter_tick);


            reusedView.setTag(viewHolder);
        } else {
            viewHolder = (FilterViewHolder) reusedView.getTag();
        }
        FilterItem tempModel;
        if (section == 0) {
            tempModel= categoryFiltersList.get(row);
        }else {
            tempModel= locationFiltesList.get(row);
        }
        // Both values must match. For example, with selected=2 and sectionType=1, only the third
        // location row shows the tick.
        if (row == SearchResultsActivity.selected && SearchResultsActivity.sectionType==section) {
            viewHolder.selectedImage.setVisibility(View.VISIBLE);
        }else {
            viewHolder.selectedImage.setVisibility(View.GONE);

        }

        viewHolder.filter_lable.setText(tempModel.value);
		return reusedView;
	}

	@Override
	public View getSectionHeaderView(final int section, View reusedView, ViewGroup parent) {
		// The header is inflated fresh on each call and reusedView is ignored, so every visibility
		// setting below starts from the layout defaults.
		LayoutInflater inflater=LayoutInflater.from(context);
		reusedView=inflater.inflate(R.layout.drop_down_filter, null, false);
        TextView txt_view=(TextView)reusedView.findViewById(R.id.txt_header);
        ImageView img_dropdown=(ImageView)reusedView.findViewById(R.id.img_dropdown);
        TextView txt_no_filters=(TextView)reusedView.findViewById(R.id.txt_no_filters);
        // Only the location backup is checked. If it is empty, the section 0 header shows the
        // no-filters text in place of its title and arrow, and the section 1 header only hides its
        // arrow.
        if (locationFiltesList_1.size()==0) {
            if (section==0) {
                txt_no_filters.setVisibility(View.VISIBLE);
                img_dropdown.setVisibility(View.GONE);
                txt_view.setVisibility(View.GONE);
            } else {
                img_dropdown.setVisibility(View.GONE);
            }
        } else {
            txt_no_filters.setVisibility(View.GONE);
            img_dropdown.setVisibility(View.VISIBLE);

            txt_view.setVisibility(View.VISIBLE);
            // This converts 10dp to pixels, truncating the float result. On a screen with density
            // 2.0 it gives 20 px.
            final int p_10= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            if (section==0) {
                txt_view.setText("BY PRODUCT SERVICES");
                // A right arrow marks a collapsed section (an empty displayed list) and a down
                // arrow marks an open one.
                if (categoryFiltersList.isEmpty()) {
                    img_dropdown.setImageResource(R.drawable.right_arrow_button);
                } else {
                    img_dropdown.setImageResource(R.drawable.down_arrow_button);
                }
            } else if (section==1) {
                txt_view.setText("BY LOCALITY");
                if (locationFiltesList.isEmpty()) {
                    img_dropdown.setImageResource(R.drawable.right_arrow_button);
                }else{
                    img_dropdown.setImageResource(R.drawable.down_arrow_button);
                }
            }
            txt_view.setTextColor(Color.WHITE);
            txt_view.setPadding(p_10,p_10,0,p_10);
            txt_view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // The section index is stored as an Integer tag so the click handler can read back which
        // header was tapped.
        reusedView.setTag(section);
        reusedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (Integer)v.getTag();

                // Starting with both sections closed, a tap on section 0 fills the categories from
                // the backup and clears the locations. A second tap on it clears the categories
                // again.
                if (id==0) {
                    if(categoryFiltersList.size()<1){
                        // addAll copies the backup's elements into the displayed list, so the
                        // backup stays intact for later refills.
                        categoryFiltersList.addAll(new ArrayList<FilterItem>(categoryFiltersList_1));
                        locationFiltesList.clear();
                    }else{
                        categoryFiltersList.clear();
                    }
                    notifyDataSetChanged();
                }else{
                    if(locationFiltesList.size()<1){
                        locationFiltesList.addAll(new ArrayList<FilterItem>(locationFiltesList_1));
                        categoryFiltersList.clear();
                    }else{
                        locationFiltesList.clear();
                    }
                    notifyDataSetChanged();
                }
            }
        });
		return reusedView;
	}
	
	@Override
	public int getSectionHeaderViewTypeCount() {
		return 2;
	}

}
