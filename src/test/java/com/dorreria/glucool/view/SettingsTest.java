/*
 * Robolectric tests that use each Preferences entry of ViewSettings the way a user would, then
 * check what Settings, the helpers and the menu subtitles hold afterwards. JUnit builds a new
 * instance for each test, so every test gets a fresh ViewSettings activity and a Settings object
 * over it. Entries are found by their title string; tapping one idles the main looper and returns
 * the latest AlertDialog. submit fills that dialog's visible text fields in tree order before
 * pressing the positive button, and open follows entries that start another screen.
 */
package com.dorreria.glucool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.helper.DataHelperExerciseType;
import com.dorreria.glucool.helper.DataHelperInsulin;
import com.dorreria.glucool.helper.DataHelperInsulinType;
import com.dorreria.glucool.helper.DataHelperMedicationType;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingInsulin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * Each Preferences entry, used from the Settings menu as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Field initializers run again for each test method, so no activity state carries over from
     * one test to the next.
     */
    private final ViewSettings menu = Robolectric.buildActivity(ViewSettings.class).setup().get();
    private final Settings settings = new Settings(menu);

    /** Taps the list row titled by titleRes and returns the dialog it shows. */
    private static AlertDialog tap(ListMenu screen, int titleRes) {
        // Matches by title text rather than position. An absent title fails the test with an
        // AssertionError.
        ListView lv = screen.findViewById(R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((ListMenu.ListMenuItem) lv.getAdapter().getItem(i)).getTitle().equals(screen.getString(titleRes))) {
                lv.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        throw new AssertionError("no entry " + screen.getString(titleRes));
    }

    /**
     * Reads the subtitle straight from the adapter item, so it reflects whatever the menu last
     * rebuilt; returns null when no title matches.
     */
    private String subtitle(int titleRes) {
        ListView lv = menu.findViewById(R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            ListMenu.ListMenuItem item = (ListMenu.ListMenuItem) lv.getAdapter().getItem(i);
            if (item.getTitle().equals(menu.getString(titleRes))) return item.getSubtitle();
        }
        return null;
    }

    /** Types into the dialog's visible text fields in order, then presses its positive button. */
    private static void submit(AlertDialog dialog, String... values) {
        List<EditText> edits = new ArrayList<>();
        // Values go to the first visible EditTexts in depth-first order. Extra fields stay
        // untouched, while more values than fields would throw.
        collect(dialog.getWindow().getDecorView(), edits);
        for (int i = 0; i < values.length; i++) edits.get(i).setText(values[i]);
        yes(dialog);
    }

    private static void yes(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View v, List<EditText> out) {
        // Hidden fields are skipped, so the fields that get filled depend on the dialog's current
        // mode, as in the height dialog after choosing inches.
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private Activity open(int titleRes) {
        tap(menu, titleRes);
        // The tap only records the start request; the target screen is built from that intent.
        Intent started = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(started), started).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bgUnitsAreSavedAndTheRangeDialogFollowsThem() {
        // Item 1 of the units chooser is mg/dL. After choosing it, the target-range subtitle is
        // shown in mg/dL as well.
        assertEquals("mmol/L", subtitle(R.string.BGUnits));
        shadowOf(tap(menu, R.string.BGUnits)).clickOnItem(1);
        assertFalse(settings.getMml());
        assertEquals("mg/dL", subtitle(R.string.BGUnits));
        assertEquals("72 - 162 mg/dL", subtitle(R.string.targetRange));

        AlertDialog range = tap(menu, R.string.targetRange);
        assertEquals("(mg/dL)", ((TextView) range.findViewById(R.id.lowUnits)).getText().toString());
        assertEquals("72", ((EditText) range.findViewById(R.id.low)).getText().toString());
        // 90 to 180 mg/dL is saved in mmol/L
        submit(range, "90", "180");
        // Dividing by 18 converts mg/dL to mmol/L: 90 / 18 = 5.0 and 180 / 18 = 10.0.
        assertEquals(5.0, settings.getLow(), 0.001);
        assertEquals(10.0, settings.getHigh(), 0.001);
    }

    @Test
    public void aBadRangeKeepsTheOldOne() {
        submit(tap(menu, R.string.targetRange), "5", "10");
        assertEquals("5.0 - 10.0 mmol/L", subtitle(R.string.targetRange));
        // An empty low, a low that is not a number, and a low above the high must each leave 5.0
        // to 10.0 in place.
        for (String[] bad : new String[][] { { "", "11" }, { "x", "11" }, { "12", "6" } }) {
            submit(tap(menu, R.string.targetRange), bad);
            assertEquals(5.0, settings.getLow(), 0.001);
            assertEquals(10.0, settings.getHigh(), 0.001);
        }
    }

    @Test
    public void aStandardRowDrawnInADropdownRowHidesTheDropdownIcon() {
        ListView lv = menu.findViewById(R.id.list);
        View units = lv.getAdapter().getView(0, null, lv); // BG units: a dropdown
        assertEquals(View.VISIBLE, units.findViewById(R.id.dropdown_icon).getVisibility());
        // Row 0's dropdown view is passed as convertView for row 1, so the adapter has to hide the
        // icon again when it reuses the view.
        View range = lv.getAdapter().getView(1, units, lv); // target range: standard
        assertEquals(View.GONE, range.findViewById(R.id.dropdown_icon).getVisibility());
    }

    @Test
    public void weightUnitsAreSaved() {
        assertEquals("kg", subtitle(R.string.weightUnits));
        shadowOf(tap(menu, R.string.weightUnits)).clickOnItem(1);
        assertFalse(settings.getKgs());
        assertEquals("lbs", subtitle(R.string.weightUnits));
    }

    @Test
    public void heightIsSavedInTheChosenUnits() {
        assertEquals(menu.getString(R.string.enterHeightToComputeBMI), subtitle(R.string.yourHeight));
        AlertDialog dialog = tap(menu, R.string.yourHeight);
        // Choosing inches shows the feet and inches fields. 5 ft 11 in is 71 in, and 71 × 2.54 =
        // 180.34, so the height is kept in centimetres even though getCm is false.
        dialog.findViewById(R.id.in).performClick();
        submit(dialog, "5", "11");
        assertFalse(settings.getCm());
        assertEquals(180.34, settings.getHeight(), 0.01);
        assertEquals("5'11''", subtitle(R.string.yourHeight));
    }

    @Test
    public void dataOfInterestIsSavedAndTheAddMenuFollowsIt() {
        AlertDialog dialog = tap(menu, R.string.dataOfInterest);
        // Item 3 of the list is expected to turn BP off; the choice is saved only when the
        // positive button is pressed.
        shadowOf(dialog).clickOnItem(3);
        yes(dialog);
        assertFalse(settings.getShowDataBP());

        // A new ViewAdd reads the saved setting, so none of its rows may offer a new BP reading.
        ViewAdd add = Robolectric.buildActivity(ViewAdd.class).setup().get();
        ListView lv = add.findViewById(R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            assertFalse(((ListMenu.ListMenuItem) lv.getAdapter().getItem(i)).getTitle().equals(add.getString(R.string.newBPReading)));
        }
    }

    @Test
    public void eachTypeListAddsRenamesAndDeletes() {
        int[] entries = { R.string.insulinTypes, R.string.medication_types, R.string.exercise_types };
        // Index i of names reads back the type list opened by entries[i].
        List<Supplier<List<String>>> names = Arrays.asList(
                () -> new DataHelperInsulinType(menu).selectAllNames(),
                () -> new DataHelperMedicationType(menu).selectAllNames(),
                () -> new DataHelperExerciseType(menu).selectAllNames());
        for (int i = 0; i < entries.length; i++) {
            Activity list = open(entries[i]);
            ListView lv = list.findViewById(R.id.list);
            View add = list.findViewById(R.id.add);

            // The starting count is read from the store instead of assumed.
            int before = names.get(i).get().size(); // exercise types come with defaults

            add.performClick();
            submit(ShadowAlertDialog.getLatestAlertDialog(), "Alpha");
            add.performClick();
            // Of the three adds, a second "Alpha" and a blank name must both be rejected, so
            // exactly one row is added, in the store and in the adapter alike.
            submit(ShadowAlertDialog.getLatestAlertDialog(), "Alpha"); // duplicate refused
            add.performClick();
            submit(ShadowAlertDialog.getLatestAlertDialog(), "  "); // blank ignored
            List<String> now = names.get(i).get();
            assertEquals(before + 1, now.size());
            assertEquals(before + 1, lv.getAdapter().getCount());

            // The list row is taken to sit at the same index as the name in selectAllNames.
            int row = now.indexOf("Alpha");
            lv.performItemClick(null, row, row);
            submit(ShadowAlertDialog.getLatestAlertDialog(), "Zeta");
            now = names.get(i).get();
            assertFalse(now.contains("Alpha"));
            // The renamed entry is expected at index before, the position just past the names that
            // were there at the start.
            assertEquals("Zeta", now.get(before));

            // A row is drawn fresh to reach its delete icon, and deleting needs the confirm
            // dialog's positive button.
            lv.getAdapter().getView(before, null, lv).findViewById(R.id.delete_icon).performClick();
            yes(ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(names.get(i).get().contains("Zeta"));
            assertEquals(before, lv.getAdapter().getCount());
        }
    }

    private String backupMenu(int itemRes) {
        // Runs the backup task inline so that its result dialog exists once the confirm is
        // pressed; the title of that dialog is returned.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ViewBackup backup = (ViewBackup) open(R.string.backupAndRestore);
        yes(tap(backup, itemRes));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void backupThenChangeThenRestoreGivesTheFirstDataBack() {
        DataHelperInsulinType types = new DataHelperInsulinType(menu);
        DataHelperInsulin doses = new DataHelperInsulin(menu);
        // Saves one type, one dose that points at it, and a 5 to 10 range before backing up. Every
        // one of these is changed before the restore.
        long rapid = types.insert("Rapid").getId();
        doses.insert(new ReadingInsulin(0, DateTimeHelper.now(), 4.0, DateTimeHelper.now(), rapid));
        settings.setRange(5, 10);
        assertEquals(menu.getString(R.string.backupSuccessful), backupMenu(R.string.backup));

        types.delete(rapid);
        types.insert("Slow");
        doses.deleteAll();
        settings.setRange(6, 12);

        assertEquals(menu.getString(R.string.restoreSuccessful), backupMenu(R.string.restore));
        assertEquals(Arrays.asList("Rapid"), types.selectAllNames());
        List<ReadingInsulin> restored = doses.selectAll();
        assertEquals(1, restored.size());
        assertEquals(4.0, restored.get(0).getValue(), 0.001);
        // After the restore, the dose must point at whatever id the restored Rapid type now has.
        assertEquals(types.select("Rapid").getId(), restored.get(0).getInsulinTypeId());
        assertEquals(5.0, settings.getLow(), 0.001);
    }

    @Test
    public void restoreWithoutABackupFileReportsTheError() {
        // With this file removed from external storage, restore has nothing to read and must
        // report restoreIOError.
        new File(Environment.getExternalStorageDirectory(), "glucool_backup.dat").delete();
        assertEquals(menu.getString(R.string.restoreIOError), backupMenu(R.string.restore));
    }
}
