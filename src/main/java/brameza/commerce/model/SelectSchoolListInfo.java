/*
 * Gson model of one school-list entry (id, name and pinyin), mapped from capitalized JSON keys;
 * ActionDispatcher.requestSchools builds a list of these.
 */
package brameza.commerce.model;

import com.google.gson.annotations.SerializedName;

public class SelectSchoolListInfo {
    @SerializedName("SchoolId")
    private String schoolId;
    @SerializedName("SchoolName")
    private String schoolName;
    @SerializedName("SchoolPinyin")
    private String schoolPinyin;

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolPinyin() {
        return schoolPinyin;
    }
}
