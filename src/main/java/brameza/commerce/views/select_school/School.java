/*
 * Immutable school entry for the selection list; a null pinyin becomes an empty string, so the
 * adapter's sort comparator never receives null.
 */
package brameza.commerce.views.select_school;

final class School {
    private final String id;
    private final String name;
    private final String pinyin;

    School(String id, String name, String pinyin) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin == null ? "" : pinyin;
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getPinyin() {
        return pinyin;
    }
}
