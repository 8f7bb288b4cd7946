/*
 * Gson target for the nested "p_number" object of a tracker entry, holding four string parts keyed
 * plaque_char, plaque_city_code, plaque_code_1 and plaque_code_2.
 */
package com.selviria.marsgps.definitions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PNumber {

    /**
     * Each part stays null when its key is absent.
     */
    @SerializedName("plaque_char")
    @Expose
    public String plaqueChar;

    @SerializedName("plaque_city_code")
    @Expose
    public String plaqueCityCode;

    @SerializedName("plaque_code_1")
    @Expose
    public String plaqueCode1;

    @SerializedName("plaque_code_2")
    @Expose
    public String plaqueCode2;

}
