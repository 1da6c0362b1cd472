/*
 * Gson model for an ID and name pair; the keys are "ID" in upper case and "Name" in mixed case.
 */
package com.brameza.xuepay.entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class NamedItem {

    @SerializedName("ID")
    private String id;
    @SerializedName("Name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
