/*
 * Gson model of a query reply: a success flag under the lower-case "issucceed" key, a name, and a
 * list of ObjMessage rows.
 */
package com.brameza.xuepay.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryResult {

    @SerializedName("issucceed")
    private boolean issucceed;
    @SerializedName("name")
    private String name;
    /**
     * Null, not empty, when "rows" is absent.
     */
    @SerializedName("rows")
    private List<ObjMessage> rows;

    public boolean getIssucceed() {
        return issucceed;
    }

    public String getName() {
        return name;
    }

    public List<ObjMessage> getRows() {
        return rows;
    }

}
