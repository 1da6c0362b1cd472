/*
 * Gson model of a student's NAME and SNO, both kept as Strings and null when absent.
 */
package com.brameza.xuepay.entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class StudentInfo {

    @SerializedName("NAME")
    private String name;
    @SerializedName("SNO")
    private String sno;

    public String getName() {
        return name;
    }

    public String getSno() {
        return sno;
    }

}
