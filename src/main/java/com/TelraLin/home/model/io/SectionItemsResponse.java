/*
 * Gson root that holds one section's heading and its items.
 */
package com.TelraLin.home.model.io;

import com.TelraLin.home.model.Item;

import java.util.List;

public class SectionItemsResponse extends BaseResponse{

    public List<Item> items;

    public String heading;
}
