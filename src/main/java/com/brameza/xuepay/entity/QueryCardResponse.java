/*
 * Outer Gson layer whose "query_card" object nests the card list.
 */
package com.brameza.xuepay.entity;

import com.google.gson.annotations.SerializedName;

public class QueryCardResponse {

    @SerializedName("query_card")
    private CardList queryCard;

    public CardList getQueryCard() {
        return queryCard;
    }
}
