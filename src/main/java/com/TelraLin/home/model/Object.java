package com.TelraLin.home.model;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Shares its simple name with java.lang.Object, so code in other packages uses the qualified name.
 */
public class Object{
    public int weight;

    public String description;

    @c_2(a = "item_sampling")
    public boolean itemSampling;

    public int id;

    @c_2(a = "items_per_bundle")
    public int itemsPerBundle;

    public boolean published;

    @c_2(a = "unique_name")
    public String uniqueName;

    @c_2(a = "platform_weight")
    public int platformWeight;

    public List<Item> items;

    public String created;

    public String template;

    @c_2(a = "tmpl_id")
    public String templateId;

    public String heading;

    public String updated;
}
