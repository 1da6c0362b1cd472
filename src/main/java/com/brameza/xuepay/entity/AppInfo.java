/*
 * Gson model of one app entry that maps the server's upper-case keys onto fields, with equals and
 * hashCode built over all 34 fields, so two entries match only when every value does. Only the two
 * name fields have setters; AppResult.ofError and AppState.ofError use them to build a placeholder
 * that carries the names alone.
 */
package com.brameza.xuepay.entity;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AppInfo {

    /**
     * Each String field stays null when its key is missing from the JSON.
     */
    @SerializedName("ID")
    private String itemId;
    @SerializedName("APPNAME")
    private String appName;
    @SerializedName("EAPPNAME")
    private String englishAppName;
    @SerializedName("CREATEDATE")
    private String createDate;
    @SerializedName("CREATENO")
    private String createNo;
    @SerializedName("FLAG")
    private String flag;
    @SerializedName("FLOWID")
    private String flowId;
    @SerializedName("SDATE")
    private String startDate;
    @SerializedName("EDATE")
    private String endDate;
    @SerializedName("PCIURL")
    private String pciUrl;
    @SerializedName("SPCIURL")
    private String sPciUrl;
    @SerializedName("APPSNAME")
    private String appsName;
    @SerializedName("PARAM1")
    private String param1;
    @SerializedName("PARAM2")
    private String param2;
    @SerializedName("PARAM3")
    private String param3;
    @SerializedName("ISQY")
    private String isQy;
    @SerializedName("ISLONG")
    private String isLong;
    /**
     * The only primitive field: a missing "APPTYPE" leaves 0, and equals compares it with !=
     * rather than Objects.equal.
     */
    @SerializedName("APPTYPE")
    private int appType;
    @SerializedName("SYSTYPE")
    private String sysType;
    @SerializedName("APPDESCRIBE")
    private String appDescribe;
    @SerializedName("EAPPDESCRIBE")
    private String englishAppDescribe;
    @SerializedName("HANDLEDESCRIBE")
    private String handleDescribe;
    @SerializedName("EHANDLEDESCRIBE")
    private String englishHandleDescribe;
    @SerializedName("WEBSHOW")
    private String webShow;
    @SerializedName("CONNTYPE")
    private String connType;
    @SerializedName("ORDERNO")
    private String orderNo;
    @SerializedName("CONNURL")
    private String connUrl;
    @SerializedName("ALERTMESSAGE")
    private String alertMessage;
    @SerializedName("TEMPLATE")
    private String template;
    @SerializedName("CALLDES")
    private String callDes;
    @SerializedName("WHYCLOSE")
    private String whyClose;
    @SerializedName("ISTITELS")
    private String isTitles;
    @SerializedName("TITELSCOLORS")
    private String titleColors;
    @SerializedName("SCSTATE")
    private String scState;


    /**
     * Only some fields have getters; this class reads the others only in equals and hashCode.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Changing a name after the object is in a HashSet or used as a HashMap key changes its hash,
     * so set names before inserting.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getEnglishAppName() {
        return englishAppName;
    }

    public void setEnglishAppName(String name) {
        this.englishAppName = name;
    }

    public String getItemId()
    {
        return itemId;
    }

    public String getFlag() {
        return flag;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getPciUrl() {
        return pciUrl;
    }

    public String getSPciUrl() {
        return sPciUrl;
    }

    public String getParam1() {
        return param1;
    }

    public String getSysType() {
        return sysType;
    }

    public String getConnType() {
        return connType;
    }

    public String getConnUrl() {
        return connUrl;
    }

    /**
     * Compares field by field and stops at the first difference, checking appType first, then
     * orderNo, then the remaining strings.
     */
    @Override
    public boolean equals(Object obj) {
        // The identity check skips all 34 comparisons when an entry is compared with itself.
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        // Uses getClass rather than instanceof, so an instance of any subclass never equals a
        // plain AppInfo even when all values are identical.
        if(getClass() != obj.getClass())
            return false;
        // The getClass check above guarantees obj is exactly an AppInfo, so this cast cannot fail.
        final AppInfo other = (AppInfo)obj;
        if(appType !=other.appType)
            return false;
        // Objects.equal accepts nulls: two entries that both lack ORDERNO count as equal here,
        // while null against any non-null value does not.
        if(!Objects.equal(orderNo, other.orderNo))
            return false;
        if(!Objects.equal(itemId, other.itemId))
            return false;
        if(!Objects.equal(appName, other.appName))
            return false;
        if(!Objects.equal(englishAppName, other.englishAppName))
            return false;
        if(!Objects.equal(createDate, other.createDate))
            return false;
        if(!Objects.equal(createNo, other.createNo))
            return false;
        if(!Objects.equal(flag, other.flag))
            return false;
        if(!Objects.equal(flowId, other.flowId))
            return false;
        if(!Objects.equal(startDate, other.startDate))
            return false;
        if(!Objects.equal(endDate, other.endDate))
            return false;
        if(!Objects.equal(pciUrl, other.pciUrl))
            return false;
        if(!Objects.equal(sPciUrl, other.sPciUrl))
            return false;
        if(!Objects.equal(appsName, other.appsName))
            return false;
        if(!Objects.equal(param1, other.param1))
            return false;
        if(!Objects.equal(param2, other.param2))
            return false;
        if(!Objects.equal(param3, other.param3))
            return false;
        if(!Objects.equal(isQy, other.isQy))
            return false;
        if(!Objects.equal(isLong, other.isLong))
            return false;
        if(!Objects.equal(sysType, other.sysType))
            return false;
        if(!Objects.equal(appDescribe, other.appDescribe))
            return false;
        if(!Objects.equal(englishAppDescribe, other.englishAppDescribe))
            return false;
        if(!Objects.equal(handleDescribe, other.handleDescribe))
            return false;
        if(!Objects.equal(englishHandleDescribe, other.englishHandleDescribe))
            return false;
        if(!Objects.equal(webShow, other.webShow))
            return false;
        if(!Objects.equal(connType, other.connType))
            return false;
        if(!Objects.equal(connUrl, other.connUrl))
            return false;
        if(!Objects.equal(alertMessage, other.alertMessage))
            return false;
        if(!Objects.equal(template, other.template))
            return false;
        if(!Objects.equal(callDes, other.callDes))
            return false;
        if(!Objects.equal(whyClose, other.whyClose))
            return false;
        if(!Objects.equal(isTitles, other.isTitles))
            return false;
        if(!Objects.equal(titleColors, other.titleColors))
            return false;
        if(!Objects.equal(scState, other.scState))
            return false;
        // Reached only when all 34 fields match.
        return true;
    }

    /**
     * Feeds the same 34 fields that equals checks into one array hash, so equal entries always
     * hash alike; reordering the arguments changes the hash values but keeps that guarantee.
     */
    @Override
    public int hashCode() {
        // A field compared in equals may be left out here, but any field hashed here must also be
        // compared in equals, or equal entries could get different hashes.
        return Objects.hashCode(orderNo, itemId, appName, englishAppName, createDate, createNo, flag, flowId, startDate, endDate, pciUrl, sPciUrl, appsName, param1, param2, param3, isQy, isLong, appType, sysType, appDescribe, englishAppDescribe, handleDescribe, englishHandleDescribe, webShow, connType, connUrl, alertMessage, template, callDes, whyClose, isTitles, titleColors, scState);
    }
}
