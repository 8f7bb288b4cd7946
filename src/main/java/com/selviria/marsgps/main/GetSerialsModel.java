/*
 * Gson target for a device list under a top-level "data" key. Each Datum gives a serial, a title
 * and a SIM number through getters and setters.
 */
package com.selviria.marsgps.main;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSerialsModel {

    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    public class Datum {

        /**
         * The Java field names differ from the JSON keys: "serial" fills deviceSerial and "title"
         * fills deviceTitle. These are the same names DataPositionAll uses for its capitalised
         * keys.
         */
        @SerializedName("serial")
        @Expose
        private String deviceSerial;

        @SerializedName("title")
        @Expose
        private String deviceTitle;

        /**
         * "sim_number" fills simNumber, which stays null when the key is missing.
         */
        @SerializedName("sim_number")
        @Expose
        private String simNumber;

        public String getDeviceSerial() {
            return deviceSerial;
        }

        public void setDeviceSerial(String deviceSerial) {
            this.deviceSerial = deviceSerial;
        }

        public String getDeviceTitle() {
            return deviceTitle;
        }

        public void setDeviceTitle(String deviceTitle) {
            this.deviceTitle = deviceTitle;
        }

        public String getSimNumber() {
            return simNumber;
        }

        public void setSimNumber(String simNumber) {
            this.simNumber = simNumber;
        }

    }
}
