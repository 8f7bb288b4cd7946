/*
 * Holds the parsed chart reply as a list of rows, each with a log time text, a speed and a
 * temperature, which callers read through getters only.
 */
package com.selviria.marsgps.reports.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the chart reply wrapped as {"data":[...]}: one row per log in the asked window.
 */
public class SpeedChartModel {

    /**
     * Stays null when the reply has no "data" key, so callers get null rather than an empty list.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public List<Datum> getData() {
        return data;
    }

    public class Datum {

        @SerializedName("LogDateTime")
        @Expose
        private String logDateTime;

        @SerializedName("Speed")
        @Expose
        private Double speed;

        @SerializedName("Temp")
        @Expose
        private double temp;

        public String getLogDateTime() {
            return logDateTime;
        }

        public Double getSpeed() {
            return speed;
        }

        public double getTemp() {
            return temp;
        }
    }
}
