/*
 * Picks the theme colour. It uses the school config's title background colour when that is present
 * and parses, and otherwise the app's default theme colour resource.
 */
package com.brameza.xuepay.util.theme;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import javax.inject.Inject;
import javax.inject.Singleton;

import brameza.commerce.R;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.ViewConfig;

/**
 * 主题颜色：学校配置的标题颜色，否则为默认主题色
 */
@Singleton
public class ThemeProvider {

    @Inject
    public ThemeProvider() {
    }

    public int getThemeColor(Context context) {
        try {
            ViewConfig config = SchoolProfileModel.getSchoolConfig().getViewconfig();
            // An empty string skips parsing. A value such as "#FF0000" parses, while text that
            // Color.parseColor rejects throws and falls through to the default.
            if (config != null && !config.getTitle_backgroundcolor().isEmpty()) {
                return Color.parseColor(config.getTitle_backgroundcolor());
            }
        } catch (Exception e) {
            // 没有学校配置或颜色无效时使用默认颜色
        }
        return ContextCompat.getColor(context, R.color.app_theme_color);
    }
}
