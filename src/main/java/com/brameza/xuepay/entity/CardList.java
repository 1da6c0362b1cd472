/*
 * Gson model for the "card" array of CardInfo; getCard returns null when the key is absent.
 */
package com.brameza.xuepay.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardList {

    @SerializedName("card")
    private List<CardInfo> card;

    public List<CardInfo> getCard() {
        return card;
    }

}
