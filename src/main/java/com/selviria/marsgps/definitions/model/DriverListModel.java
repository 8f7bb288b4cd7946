/*
 * Gson target for the wrapped driver response: the top-level "data" array becomes a list of Datum,
 * one per array element, each filled from the JSON keys named in its annotations.
 */
package com.selviria.marsgps.definitions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriverListModel {

    /**
     * Stays null when the JSON has no "data" key.
     */
    @SerializedName("data")
    @Expose
    public List<Datum> data = null;

    public  class Datum {

        @SerializedName("DeviceSerial")
        @Expose
        public String deviceSerial;

        @SerializedName("DeviceTitle")
        @Expose
        public String deviceTitle;

        /**
         * Integer rather than int, so a missing DriverCode stays null instead of 0.
         */
        @SerializedName("DriverCode")
        @Expose
        public Integer driverCode;

        @SerializedName("DriverFullName")
        @Expose
        public String driverFullName;

        @SerializedName("DriverIdNo")
        @Expose
        public String driverIdNo;

        @SerializedName("Mobile")
        @Expose
        public String mobile;

        /**
         * Typed Object, so Gson accepts any JSON type here: a string stays a String, a number
         * becomes a Double, and an object becomes a map.
         */
        @SerializedName("Photo")
        @Expose
        public Object photo;

    }

}
