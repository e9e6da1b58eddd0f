/*
 * Gson model for one entry in a home section. It holds display and routing fields, a media list
 * read from the JSON key media, import_id mapped to importId, and a nested Data object.
 */
package com.TelraLin.home.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Item{
    public int weight;
    public boolean published;
    public String destinationType;
    public String url;
    public String city;
    public String title;

    @SerializedName("media")
    public List<Media> mediaList;

    @SerializedName("import_id")
    public long importId;

    public Data data;

    /**
     * Deal and pricing numbers for the item, all held as whole numbers.
     */
    public class Data{
        public int storeFrontId;

        public int dealId;

        public int basePrice;

        public int discount;

        public String embedUrl;

        public int offerPrice;

        public long offerId;
    }

    public class Media{
        public int weight;
        public long id;
        public String alt;
        public int height;
        public int width;
        /**
         * The timestamps stay as raw strings; nothing here parses them.
         */
        public String created;
        public String updated;
        public String type;

        @SerializedName("item_id")
        public long itemId;

        public String url;
    }
}
