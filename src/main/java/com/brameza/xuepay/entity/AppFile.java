/*
 * Gson model pairing a file's NAME and PATH strings; either is null when its key is absent.
 */
package com.brameza.xuepay.entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AppFile {

    @SerializedName("NAME")
    private String name;
    @SerializedName("PATH")
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

}
