/*
 * Holds the profile that EditprofileActivity parses from the fetch reply. Each SerializedName
 * gives the JSON key read, and any key absent from the reply leaves its field null.
 */
package com.selviria.marsgps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetProfileModel {
    @SerializedName("UserFName")
    @Expose
    public String userFName;
    @SerializedName("UserLName")
    @Expose
    public String userLName;
    @SerializedName("NationalCode")
    @Expose
    public String nationalCode;
    @SerializedName("Mobile")
    @Expose
    public String mobile;
    @SerializedName("EmailAddress")
    @Expose
    public String emailAddress;

}
