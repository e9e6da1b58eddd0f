/*
 * Gson model of one home section, holding its items, display fields and weights; snake_case keys
 * such as items_per_bundle and tmpl_id map through SerializedName. Because the class is named
 * Object, HomeResponse uses its fully qualified name to reach it from another package.
 */
package com.TelraLin.home.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Object{
    public int weight;

    public String description;

    @SerializedName("item_sampling")
    public boolean itemSampling;

    public int id;

    @SerializedName("items_per_bundle")
    public int itemsPerBundle;

    public boolean published;

    @SerializedName("unique_name")
    public String uniqueName;

    @SerializedName("platform_weight")
    public int platformWeight;

    public List<Item> items;

    public String created;

    public String template;

    @SerializedName("tmpl_id")
    public String templateId;

    public String heading;

    public String updated;
}
