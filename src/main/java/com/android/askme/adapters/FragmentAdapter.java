/*
 * Supplies the three pages of a pager, one fragment type for each position 0 to 2; any other
 * position gives null.
 */
package com.android.askme.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.TelraLin.MyFragment;
import com.example.askme.AskMeResultsFragment;
import com.example.askme.DealsListingFragment;
import com.example.askme.FreeAdsResultsFragment;

public class FragmentAdapter extends FragmentStatePagerAdapter{

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
        
    }

    @Override
    public MyFragment getItem(int position) {
    	MyFragment myFragment = null;
    	
        switch(position) {
          case 0:
        	  myFragment = new AskMeResultsFragment();
        	  break;
          case 1:
        	  myFragment = new FreeAdsResultsFragment();
        	  break;
          case 2:
        	  myFragment = new DealsListingFragment();
        	  break;
        }
        return myFragment;
    }
    
    @Override
    public int getCount() {
        // Must match the cases handled in getItem.
        return 3;
    }
   
    @Override  
    public int getItemPosition(Object object) {  
          
        // Returning POSITION_NONE makes the pager treat every page as changed on
        // notifyDataSetChanged, so all pages are destroyed and created again.
        return POSITION_NONE;  
   }  

}
