/*
 * Sets the installed versionName in the shadow package manager before building AboutActivity,
 * which then shows it with a "V" prefix ("2.3" becomes "V2.3").
 */
package com.melvozo.miaosi.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.melvozo.miaosi.AppTestBase;
import com.melvozo.miaosi.R;
import com.melvozo.miaosi.activity.AboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AboutTest extends AppTestBase {

    @Test
    public void aboutScreenShowsTheInstalledVersion() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.melvozo.miaosi").versionName = "2.3";
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V2.3", ((TextView) a.findViewById(R.id.version)).getText().toString());
    }
}
