package com.TelraLin.common.address;

/**
 * The outcome of checking an address form.
 */
public enum AddressValidation {
    ALL_GOOD, INVALID_EMAIL, MOBILE_NOT_TEN, INVALID_PINCODE, HAS_NULL_FIELDS
}
