/*
 * Gson model of a push message. Its MsgContent object carries a payment's amount, merchant and
 * result as strings, matched to capitalized JSON keys. msgContent is null when the message has no
 * MsgContent.
 */
package brameza.commerce.model;

import com.google.gson.annotations.SerializedName;

/**
 * 推送网关的推送内容
 */
public class CloudSocketPush {
    @SerializedName("MsgContent")
    private MsgContent msgContent;

    public MsgContent getMsgContent() {
        return msgContent;
    }

    /**
     * 交易结果
     */
    public static class MsgContent {
        @SerializedName("Amount")
        public String amount;
        @SerializedName("Merchant")
        public String merchant;
        @SerializedName("Result")
        public String result;
    }
}
