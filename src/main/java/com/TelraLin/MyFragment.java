package com.TelraLin;

import android.support.v4.app.Fragment;

/**
 * Base of the three pages of the older search results pager.
 */
public class MyFragment extends Fragment {

	public MyFragment() {
	}
}
