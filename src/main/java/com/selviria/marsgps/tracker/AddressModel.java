/*
 * Gson model of a reverse-geocoding JSON reply. Each field maps a snake_case key to a public
 * field, and the nested Address holds the parts of the place. The tracker list copies displayName
 * into a row's address. All values are kept as strings, numeric ones included.
 */
package com.selviria.marsgps.tracker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressModel {

    @SerializedName("place_id")
    @Expose
    public String placeId;
    @SerializedName("licence")
    @Expose
    public String licence;
    @SerializedName("osm_type")
    @Expose
    public String osmType;
    @SerializedName("osm_id")
    @Expose
    public String osmId;
    @SerializedName("boundingbox")
    @Expose
    public List<String> boundingbox = null;
    @SerializedName("lat")
    @Expose
    public String lat;
    @SerializedName("lon")
    @Expose
    public String lon;
    @SerializedName("display_name")
    @Expose
    public String displayName;
    @SerializedName("place_rank")
    @Expose
    public String placeRank;
    @SerializedName("category")
    @Expose
    public String category;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("importance")
    @Expose
    public String importance;
    @SerializedName("addresstype")
    @Expose
    public String addresstype;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("address")
    @Expose
    public Address address;


    /**
     * Nested object under the address key; any key the reply omits, such as suburb, stays null.
     */
    public class Address {

        @SerializedName("suburb")
        @Expose
        public String suburb;
        @SerializedName("county")
        @Expose
        public String county;
        @SerializedName("city")
        @Expose
        public String city;
        @SerializedName("state")
        @Expose
        public String state;
        @SerializedName("postcode")
        @Expose
        public String postcode;
        @SerializedName("country")
        @Expose
        public String country;
        @SerializedName("country_code")
        @Expose
        public String countryCode;

    }


}
