// Stand-in for the MoEngage SDK's GeoLocation model (com.moe.pushlibrary.models), which cannot be had.
package com.moe.pushlibrary.models;

public class GeoLocation {
}
