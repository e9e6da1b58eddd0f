/*
 * Paging metadata that Gson fills from a list response, with total_count mapped to totalCount.
 */
package com.TelraLin.home.model;

import com.google.gson.annotations.SerializedName;

public class Meta{

    public int limit;

    @SerializedName("total_count")
    public int totalCount;

    public int offset;

    public String previous;

    public String next;

}
