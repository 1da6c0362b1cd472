/*
 * Gson model holding one account's balance from the "balance" key, kept as a String.
 */
package com.brameza.xuepay.entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AccountBalance {

    @SerializedName("balance")
    private String balance;

    public String getBalance() {
        return balance;
    }

}
