/*
 * Opens the home activity and taps each of its seven buttons in turn. It checks that each tap
 * starts the expected screen, then builds that screen from the same intent to check that it
 * starts. The about screen's version text is also compared with a fixed string.
 */
package com.dorreria.glucool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.view.ViewAbout;
import com.dorreria.glucool.view.ViewAdd;
import com.dorreria.glucool.view.ViewCalc;
import com.dorreria.glucool.view.ViewSend;
import com.dorreria.glucool.view.ViewSettings;
import com.dorreria.glucool.view.ViewStats;
import com.dorreria.glucool.view.ViewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlucoolTest {

    @Test
    public void eachHomeButtonStartsItsScreen() {
        Glucool home = Robolectric.buildActivity(Glucool.class).setup().get();
        // buttons and screens are parallel arrays: index i of one pairs with index i of the other.
        int[] buttons = { R.id.add_button, R.id.view_button, R.id.stats_button, R.id.send_button,
                R.id.prefs_button, R.id.calc_button, R.id.info_button };
        List<Class<? extends Activity>> screens = Arrays.asList(ViewAdd.class, ViewView.class,
                ViewStats.class, ViewSend.class, ViewSettings.class, ViewCalc.class, ViewAbout.class);
        for (int i = 0; i < buttons.length; i++) {
            // The click goes to the image view inside each button, not to the button view itself.
            home.findViewById(buttons[i]).findViewById(R.id.image).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens.get(i), started).setup().get();
            if (screen instanceof ViewAbout) {
                // the about screen shows the manifest's version
                assertEquals("Glucool Lite 1.0", ((TextView) screen.findViewById(R.id.app_name_version)).getText().toString());
            }
        }
    }
}
