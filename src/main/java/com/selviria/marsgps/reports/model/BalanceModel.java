/*
 * Gson mapping for the credit response after it is wrapped under "data". Each Data entry is one
 * tracker, with its SIM number, serial, title, credit text and log time all kept as strings, and
 * @SerializedName maps the server's keys onto differently named fields.
 */
package com.selviria.marsgps.reports.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BalanceModel {

    @SerializedName("data")
    @Expose
    public List<Data> data = null;

    public class Data {

        @SerializedName("SimNumber")
        @Expose
        public String phone;
        @SerializedName("DeviceSerial")
        @Expose
        public String deviceSerial;
        @SerializedName("DeviceTitle")
        @Expose
        public String deviceTitle;
        @SerializedName("CUSDResponse")
        @Expose
        public String credit;

        @SerializedName("LogDateTime")
        @Expose
        public String date;
    }
}
