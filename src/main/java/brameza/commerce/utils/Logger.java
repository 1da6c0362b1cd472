/*
 * Exposes a static log(String) hook whose body is empty, so calls have no effect.
 */
package brameza.commerce.utils;

public class Logger {
    public static void log(String tag){
    }
}
