/*
 * Records page and event statistics as AppLogger lines, keeping the last started page and the
 * school name in static fields. Both onPageStart and setCurrentPage set the page that record
 * attaches to each event.
 */
package brameza.commerce.application;

import android.app.Activity;
import android.content.Context;

import logging.core.AppLogger;

/**
 * 页面与事件统计：记录当前页面、学校名称和事件
 */
public final class AppConfig {
    private static String currentPage = "";
    private static String schoolName = "";

    public static void onPageStart(String page) {
        currentPage = page;
        AppLogger.log("page start: " + page);
    }

    /**
     * Leaves currentPage unchanged, so events after a page ends are still tagged with that page.
     */
    public static void onPageEnd(String page) {
        AppLogger.log("page end: " + page);
    }

    public static void onResume(Activity activity) {
        AppLogger.log("resume: " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        AppLogger.log("pause: " + activity.getClass().getSimpleName());
    }

    public static void setSchoolName(String name) {
        schoolName = name;
        AppLogger.log("school: " + name);
    }

    public static void setCurrentPage(String page) {
        currentPage = page;
    }

    public static void record(Context context, String event) {
        // The context argument is not read; only the event and currentPage reach the log.
        AppLogger.log("event: " + event + " on " + currentPage);
    }
}
