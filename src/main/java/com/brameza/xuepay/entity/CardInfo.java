package com.brameza.xuepay.entity;

/**
 * 学生卡
 */
public class CardInfo {
}
