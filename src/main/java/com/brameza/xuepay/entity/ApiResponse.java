/*
 * Generic Gson envelope for server replies: a success flag, a message and two payloads left as raw
 * JsonElement so each caller parses them into its own type.
 */
package com.brameza.xuepay.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ApiResponse {

    /**
     * Stays false when "IsSucceed" is missing.
     */
    @SerializedName("IsSucceed")
    private boolean isSucceed;
    @SerializedName("Msg")
    private String msg;
    @SerializedName("Obj")
    private JsonElement obj;
    @SerializedName("Obj2")
    private JsonElement obj2;

    public boolean getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getObj() {
        return obj;
    }

    public JsonElement getObj2() {
        return obj2;
    }

}
