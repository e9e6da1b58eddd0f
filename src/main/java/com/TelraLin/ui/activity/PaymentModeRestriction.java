package com.TelraLin.ui.activity;

/**
 * Which payment modes an applied coupon allows; ALL (ordinal 0) is also "no coupon".
 */
public enum PaymentModeRestriction {
    ALL, PREPAID_ONLY, COD_ONLY
}
