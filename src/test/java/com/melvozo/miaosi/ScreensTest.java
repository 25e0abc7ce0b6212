/*
 * Checks that every activity the manifest declares can be created and set up under Robolectric
 * after a login without throwing.
 */
package com.melvozo.miaosi;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.melvozo.miaosi.activity.PuzzleDetailsActivity;
import com.melvozo.miaosi.activity.SortActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTestBase {

    /** Every screen the manifest declares opens with its layout; two need their own start first. */
    @Test
    @SuppressWarnings("unchecked")
    public void everyDeclaredScreenOpens() throws Exception {
        login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The two screens that need extras are started through their own setIntent helpers from a
        // plain host activity, and the captured intents become their launch intents.
        SortActivity.setIntent(host, "41", "手作");
        PuzzleDetailsActivity.setIntent(host, "晨光", "601", false);
        Intent puzzle = nextStarted(host);
        Intent sort = nextStarted(host);
        ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.melvozo.miaosi", PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : screens) {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(info.name);
            try {
                // Every other screen is built with a null intent, so each must open without
                // extras.
                Intent intent = c == PuzzleDetailsActivity.class ? puzzle : c == SortActivity.class ? sort : null;
                assertNotNull(Robolectric.buildActivity(c, intent).setup().get().getWindow().getDecorView());
            } catch (RuntimeException e) {
                // Wrapping the failure with the class name tells which screen broke; the loop
                // stops at the first failure.
                throw new AssertionError(info.name, e);
            }
        }
    }
}
