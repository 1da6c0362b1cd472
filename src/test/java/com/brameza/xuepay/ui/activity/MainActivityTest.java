/*
 * Tests MainActivity's first-run chain: school selection, then the first-time terms page, then web
 * login. A second test checks that a malformed title colour in the cached school profile falls
 * back to the app theme colour. Each result is fed back with receiveResult, and the next started
 * intent is read to follow the chain.
 */
package com.brameza.xuepay.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brameza.commerce.R;
import brameza.commerce.core.SchoolManager;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.views.AgreeArticleActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.select_school.SelectSchoolActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunAsksForSchool() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectSchoolActivity.class.getName(), next.getComponent().getClassName());
        CacheUtils.put("School_id", "10001");   // as the pick in SchoolListActivity leaves it
        // The "web" extra set to true is what routes the chain on to the terms page and then to
        // web login.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("web", true));
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreeArticleActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getBooleanExtra("isFirst", false));
        // Cancelling the terms is still expected to go on to WebLoginActivity.
        shadowOf(activity).receiveResult(terms, Activity.RESULT_CANCELED, null);
        assertEquals(WebLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a school now stored, an OK result with no data for the first started activity must
        // finish the new MainActivity.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void schoolWithoutAValidTitleColourKeepsTheAppColour() {
        SchoolManager.getInstance().schoolProfile = new Gson().fromJson("{}", SchoolProfileModel.class);
        // "#12" is too short to be a colour, so the app's theme colour must be used.
        CacheUtils.put("school_profile", "{\"viewconfig\":{\"title_backgroundcolor\":\"#12\"}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ContextCompat.getColor(activity, R.color.app_theme_color), activity.getPrimaryColor());
        // SchoolManager is a shared singleton, so the profile is cleared for later tests.
        SchoolManager.getInstance().schoolProfile = null;
    }
}
