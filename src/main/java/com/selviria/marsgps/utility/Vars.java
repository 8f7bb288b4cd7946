/*
 * Holds shared string constants: the preference file name and the keys stored in it, the HTTPS
 * endpoints of the backend API, a list of letters and one further key. All members are static, so
 * callers read them without creating an instance. The keys and URLs are final, while ALPHABET and
 * POSITION are plain static fields.
 */
package com.selviria.marsgps.utility;

public class Vars {

    //preference
    public static final String PREF_NAME = "marsGPS";
    //user
    public static final String PREF_USER_ID = "user";
    public static final String PREF_STATUS = "status";
    public static final String PREF_MAP_TYPE = "map_type";
    public static final String PREF_GOOGLE_MAP_TYPE = "google_map_type";
    public static final String PREF_LANGUAGE = "language";
    public static final String PREF_USER_NAME = "Name";
    //url
    public static final String URL_REGISTER = "https://www.fleet-portal.example/api/membership.php";
    /**
     * Every endpoint is a full absolute URL on the same host, so moving the API to another host
     * means editing each entry in this group.
     */
    public static final String URL_TRACKER_LIST = "https://www.fleet-portal.example/api/trackers.php";
    public static final String URL_GET_PROFILE = "https://www.fleet-portal.example/api/Profile.php";
    public static final String URL_TEMP_CHART = "https://www.fleet-portal.example/api/TempChart.php";
    public static final String URL_SPEED_CHART = "https://www.fleet-portal.example/api/SpeedChart.php";
    public static final String URL_GET_SERIAL = "https://www.fleet-portal.example/api/GetSerials.php";
    public static final String URL_CHANGE_PASSWORD = "https://www.fleet-portal.example/api/changepassword.php";
    public static final String URL_UPDATE_TRACKER = "https://www.fleet-portal.example/api/trackersupdate.php";
    public static final String URL_CHECK_UPDATE = "https://www.fleet-portal.example/api/versioncontrol.php";
    public static final String URL_CHARGE = "https://www.fleet-portal.example/api/Charge.php";
    public static final String URL_DRIVER_LIST = "https://www.fleet-portal.example/api/Drivers.php";
    public static final String URL_UPDATE_DRIVER_LIST = "https://www.fleet-portal.example/api/driversupdate.php";

    /**
     * The letters are kept in array order, so any code that maps an index to a letter depends on
     * this sequence staying unchanged.
     */
    public static String[] ALPHABET = {"الف", "ب", "پ", "ت", "ث", "ج", "چ", "ح", "خ", "د", "ذ", "ر", "ز", "ژ", "س", "ش", "ص", "ض",
            "ط", "ظ", "ع", "غ", "ف", "ق", "ک", "گ", "ل", "م", "ن", "و", "ه", "ی"};

    public static String POSITION = "position";


}
