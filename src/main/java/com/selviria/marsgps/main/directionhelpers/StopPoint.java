/*
 * Declares a plain holder class with one public string field.
 */
package com.selviria.marsgps.main.directionhelpers;

public class StopPoint {

    public String str;
}
