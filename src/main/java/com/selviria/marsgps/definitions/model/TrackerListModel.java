/*
 * Gson target for the wrapped tracker response: the top-level "data" array becomes a list of
 * Datum, one per tracker, each with an optional nested PNumber.
 */
package com.selviria.marsgps.definitions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackerListModel {

    @SerializedName("data")
    @Expose
    public List<Datum> data = null;

    public  class Datum {

        @SerializedName("fuel_normal")
        @Expose
        public String fuelNormal;

        @SerializedName("fuel_stop")
        @Expose
        public String fuelStop;

        /**
         * A nested JSON object, parsed through PNumber rather than as a string.
         */
        @SerializedName("p_number")
        @Expose
        public PNumber pNumber;

        @SerializedName("serial")
        @Expose
        public String serial;

        @SerializedName("sim_number")
        @Expose
        public String simNumber;

        /**
         * A missing speed_allowed stays null. A non-numeric value makes Gson throw
         * JsonSyntaxException, which TrackerListFragment catches and reports as a parse error.
         */
        @SerializedName("speed_allowed")
        @Expose
        public Integer speedAllowed;

        @SerializedName("title")
        @Expose
        public String title;

    }

}
