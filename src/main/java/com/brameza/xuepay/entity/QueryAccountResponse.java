/*
 * Outer Gson layer whose "query_accinfo" object nests the accinfo balance list.
 */
package com.brameza.xuepay.entity;

import com.google.gson.annotations.SerializedName;

public class QueryAccountResponse {

    @SerializedName("query_accinfo")
    private AccountInfoList queryAccinfo;

    public AccountInfoList getQueryAccinfo() {
        return queryAccinfo;
    }
}
