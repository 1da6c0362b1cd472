package com.brameza.xuepay.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 学生卡
 */
@SuppressWarnings("unused")
public class CardInfo {
    @SerializedName("CARDNO")
    private String cardNo;
}
