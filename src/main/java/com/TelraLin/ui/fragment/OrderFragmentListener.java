package com.TelraLin.ui.fragment;

/**
 * The screen behind an order dialog, asked to load its data again.
 */
public interface OrderFragmentListener {

    void onRetry(String apiName);
}
