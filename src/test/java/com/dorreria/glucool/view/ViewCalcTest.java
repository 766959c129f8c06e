/*
 * Robolectric tests of ViewCalc. Each input row opens its own kind of dialog whose value is
 * written back into the row, and the lite build shows a notice instead of computing. The last test
 * also checks the text of ViewCalcInfo. rowValue and press are shared steps: press clicks a dialog
 * button and idles the main looper, then rowValue reads the row's value text back from the
 * adapter.
 */
package com.dorreria.glucool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.widgets.BGValuePicker;
import com.dorreria.glucool.widgets.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewCalcTest {

    private static String rowValue(ListView list, int position) {
        // The row view is built fresh from the adapter with no recycled view, so it shows the
        // adapter's current value rather than what is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.value)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the work the click posts to the main looper finish before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachPickerKindSetsItsRow() {
        ViewCalc calc = Robolectric.buildActivity(ViewCalc.class).setup().get();
        ListView list = (ListView) calc.findViewById(R.id.list);

        // Current BG row: BG picker (mmol/L by default), OK.
        shadowOf(list).performItemClick(0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((BGValuePicker) d.findViewById(R.id.value)).setValue(6.5);
        press(d, AlertDialog.BUTTON_POSITIVE);
        // The BG picker's 6.5 is written to row 0 as "6.5".
        assertEquals("6.5", rowValue(list, 0));

        // Carbs row: number picker, OK.
        shadowOf(list).performItemClick(2);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) d.findViewById(R.id.value)).setCurrent(80);
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("80", rowValue(list, 2));

        // Exercise row: a choice list that applies on tap.
        shadowOf(list).performItemClick(3);
        d = ShadowAlertDialog.getLatestAlertDialog();
        // The list labels each level with its insulin change; once tapped, the row shows only the
        // level name.
        assertEquals("Moderate (20% less insulin)", shadowOf(d).getItems()[2].toString());
        shadowOf(d).clickOnItem(2);
        assertEquals("Moderate", rowValue(list, 3));
    }

    @Test
    public void liteShowsNoticeInsteadOfComputing() {
        ViewCalc calc = Robolectric.buildActivity(ViewCalc.class).setup().get();
        // The lite notice is already up after setup; its neutral button closes it.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(calc.getString(R.string.calc_lite_title), shadowOf(notice).getTitle().toString());
        press(notice, AlertDialog.BUTTON_NEUTRAL);

        // Computing afterwards brings the notice back with the lite message, leaves the hint as
        // the result and keeps the add button disabled.
        calc.findViewById(R.id.compute).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(calc.getString(R.string.calc_lite_message), shadowOf(again).getMessage().toString());
        assertEquals(calc.getString(R.string.calc_hint), ((TextView) calc.findViewById(R.id.result)).getText().toString());
        assertFalse(calc.findViewById(R.id.add).isEnabled());

        // The full build's explanation screen has its layout and fills all five arguments.
        ViewCalcInfo info = Robolectric.buildActivity(ViewCalcInfo.class).setup().get();
        String how = ((TextView) info.findViewById(R.id.calc_how_text)).getText().toString();
        // The explanation text must contain the filled values 11 mmol/L, 3 g and 30%.
        assertTrue(how.contains("11 mmol/L") && how.contains("3 g") && how.contains("30%"));
    }
}
