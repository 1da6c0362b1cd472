/*
 * Decodes Base64 text into a UTF-8 string; input that is not valid Base64 makes Base64.decode
 * throw IllegalArgumentException.
 */
package brameza.commerce.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public final class CryptoUtils {

    /**
     * 推送中Base64编码的文本
     */
    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
