package com.TelraLin.home.model;

import com.google.a.a.c_2;

/**
 * Holds limit, offset and total count as ints, and previous and next as plain strings.
 */
public class Meta{

    public int limit;

    @c_2(a = "total_count")
    public int totalCount;

    public int offset;

    public String previous;

    public String next;

}
