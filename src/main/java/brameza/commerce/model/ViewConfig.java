/*
 * Gson model of a school's view settings; a missing title background colour reads as "".
 */
package brameza.commerce.model;

public class ViewConfig {
    private String title_backgroundcolor;

    public String getTitle_backgroundcolor() {
        return title_backgroundcolor == null ? "" : title_backgroundcolor;
    }
}
