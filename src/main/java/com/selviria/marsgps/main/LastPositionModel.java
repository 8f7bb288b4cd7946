/*
 * Gson target for a position response under a top-level "data" array. Each Datum holds a device's
 * title, car number, SIM number, last time and coordinates, speed, a digital value, driver name
 * and photo. Unlike DataPositionAll, it has no serial, and speed arrives as a number rather than a
 * string.
 */
package com.selviria.marsgps.main;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LastPositionModel {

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

        @SerializedName("DeviceTitle")
        @Expose
        private String deviceTitle;

        @SerializedName("CarNumber")
        @Expose
        private String carNumber;

        @SerializedName("SimNumber")
        @Expose
        private String simNumber;

        /**
         * Kept as the raw string; no date parsing happens here.
         */
        @SerializedName("LastdateTime")
        @Expose
        private String lastdateTime;

        @SerializedName("LastLat")
        @Expose
        private String lastLat;

        @SerializedName("LastLon")
        @Expose
        private String lastLon;

        /**
         * Integer, so a missing LastSpeed stays null. Unboxing the result of getLastSpeed into an
         * int then throws NullPointerException.
         */
        @SerializedName("LastSpeed")
        @Expose
        private Integer lastSpeed;

        /**
         * A primitive double: a missing Digital key or a JSON null leaves it at 0.0, which looks
         * the same as a real zero.
         */
        @SerializedName("Digital")
        @Expose
        private double digital;

        @SerializedName("DriverFullName")
        @Expose
        private String driverFullName;

        @SerializedName("Photo")
        @Expose
        private String photo;

        public String getDeviceTitle() {
            return deviceTitle;
        }

        public void setDeviceTitle(String deviceTitle) {
            this.deviceTitle = deviceTitle;
        }

        public String getCarNumber() {
            return carNumber;
        }

        public void setCarNumber(String carNumber) {
            this.carNumber = carNumber;
        }

        public String getSimNumber() {
            return simNumber;
        }

        public void setSimNumber(String simNumber) {
            this.simNumber = simNumber;
        }

        public String getLastdateTime() {
            return lastdateTime;
        }

        public void setLastdateTime(String lastdateTime) {
            this.lastdateTime = lastdateTime;
        }

        public String getLastLat() {
            return lastLat;
        }

        public void setLastLat(String lastLat) {
            this.lastLat = lastLat;
        }

        public String getLastLon() {
            return lastLon;
        }

        public void setLastLon(String lastLon) {
            this.lastLon = lastLon;
        }

        public Integer getLastSpeed() {
            return lastSpeed;
        }

        /**
         * Stores the boxed value as given, null included.
         */
        public void setLastSpeed(Integer last_speed) {
            this.lastSpeed = last_speed;
        }

        /**
         * Returns the primitive, so callers always get a number, 0.0 when nothing was parsed.
         */
        public double getDigital() {
            return digital;
        }

        /**
         * Takes an Integer and widens it into the double field, so only whole numbers can be set
         * here, and passing null throws NullPointerException on unboxing. Gson does not call this
         * setter; it writes the field directly.
         */
        public void setDigital(Integer digital) {
            this.digital = digital;
        }

        public String getDriverFullName() {
            return driverFullName;
        }

        public void setDriverFullName(String driverFullName) {
            this.driverFullName = driverFullName;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

    }
}
