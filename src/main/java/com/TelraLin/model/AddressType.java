package com.TelraLin.model;

/**
 * What an address is used for. The ordinal is what a parcelled AddressData carries.
 */
public enum AddressType {
    SHIPPING, BILLING, BOTH
}
