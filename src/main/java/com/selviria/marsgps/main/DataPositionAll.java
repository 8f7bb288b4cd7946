/*
 * Holds one device entry of the all-positions response. Gson fills it through
 * LastPositionAllModel, and callers read and change it through plain getters and setters. Every
 * parsed field is a String, including coordinates, speed and temperature, so callers convert them
 * themselves.
 */
package com.selviria.marsgps.main;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataPositionAll {

    @SerializedName("DeviceSerial")
    @Expose
    private String deviceSerial;

    @SerializedName("DeviceTitle")
    @Expose
    private String deviceTitle;

    @SerializedName("CarNumber")
    @Expose
    private String carNumber;

    @SerializedName("SimNumber")
    @Expose
    private String simNumber;

    @SerializedName("LastdateTime")
    @Expose
    private String lastdateTime;

    /**
     * Latitude and longitude arrive as text. Double.parseDouble on them throws when the value is
     * null or not numeric.
     */
    @SerializedName("LastLat")
    @Expose
    private String lastLat;

    @SerializedName("LastLon")
    @Expose
    private String lastLon;

    /**
     * The JSON key is the literal expression text CONVERT(trackers.last_speed,CHAR(3)). The field
     * is filled only when the response uses exactly that key, and stays null otherwise.
     */
    @SerializedName("CONVERT(trackers.last_speed,CHAR(3))")
    @Expose
    private String speed;

    /**
     * Filled only from the key that matches this exact CONVERT expression text; any other spelling
     * leaves temp null.
     */
    @SerializedName("CONVERT(trackers.last_temp,CHAR(4))")
    @Expose
    private String temp;

    @SerializedName("DriverFullName")
    @Expose
    private String driverFullName;

    @SerializedName("Photo")
    @Expose
    private String photo;

    @SerializedName("engine")
    @Expose
    private String engine;

    @SerializedName("output")
    @Expose
    private String output;

    private String address = "";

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

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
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

    /**
     * Returns "" rather than null until setAddress is given another value.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

}
