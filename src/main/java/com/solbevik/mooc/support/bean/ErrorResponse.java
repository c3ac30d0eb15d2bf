/*
 * Holds the error id and message that the server returns under errid and errmsg.
 */
package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorResponse implements Serializable {
    private static final long serialVersionUID = -3818150138355280561L;
    @SerializedName("errid")
    public int errid;

    @SerializedName("errmsg")
    public String errMsg;
}
