/*
 * String helpers: an emptiness test that treats null as empty, and a formatter that groups a pay
 * code into blocks of four.
 */
package brameza.commerce.utils;

public final class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * 付款码每四位一组显示
     */
    public static String formatCodeNumber(String code) {
        if (code == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            // A space goes before every fourth character except the first; for example,
            // "1234567890" becomes "1234 5678 90".
            if (i > 0 && i % 4 == 0) {
                builder.append(' ');
            }
            builder.append(code.charAt(i));
        }
        return builder.toString();
    }
}
