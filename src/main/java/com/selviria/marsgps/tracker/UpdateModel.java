/*
 * Gson model of the version-check reply: a status string and an update url.
 */
package com.selviria.marsgps.tracker;

public class UpdateModel {

    public String status;
    public String url;

}
