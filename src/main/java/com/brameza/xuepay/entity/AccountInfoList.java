/*
 * Gson model for the "accinfo" array; getAccinfo returns null when the key is absent.
 */
package com.brameza.xuepay.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountInfoList {

    @SerializedName("accinfo")
    private List<AccountBalance> accinfo;

    public List<AccountBalance> getAccinfo() {
        return accinfo;
    }

}
