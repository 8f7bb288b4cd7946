/*
 * Wrapper that Gson fills from an object whose "data" array holds DataPositionAll entries; getData
 * returns null when that key is missing.
 */
package com.selviria.marsgps.main;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LastPositionAllModel {

    @SerializedName("data")
    @Expose
    private List<DataPositionAll> data = null;

    public List<DataPositionAll> getData() {
        return data;
    }

    public void setData(List<DataPositionAll> data) {
        this.data = data;
    }

}
