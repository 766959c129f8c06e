/*
 * Robolectric tests that drive the View menu, every journal list, the details dialog, the daily
 * report (ListCombined) and the reading helpers' cached selects, tapping screens as a user would.
 * setUp registers one Journal per reading kind, and the tests reach specific kinds by position: 0
 * BG, 1 insulin, 2 medication, 3 BP, 4 weight, 5 carb, 6 exercise, 7 HB. A test usually stores
 * readings through a new helper, opens a screen through ViewView with open(), and reloads it with
 * pause().resume() followed by idle(). Because the AsyncTask executor runs inline, a screen's data
 * has fully loaded once idle() returns.
 */
package com.dorreria.glucool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.helper.DataHelperBG;
import com.dorreria.glucool.helper.DataHelperBP;
import com.dorreria.glucool.helper.DataHelperCarb;
import com.dorreria.glucool.helper.DataHelperExercise;
import com.dorreria.glucool.helper.DataHelperExerciseType;
import com.dorreria.glucool.helper.DataHelperHB;
import com.dorreria.glucool.helper.DataHelperInsulin;
import com.dorreria.glucool.helper.DataHelperInsulinType;
import com.dorreria.glucool.helper.DataHelperMedication;
import com.dorreria.glucool.helper.DataHelperMedicationType;
import com.dorreria.glucool.helper.DataHelperWeight;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.models.ReadingBP;
import com.dorreria.glucool.models.ReadingCarb;
import com.dorreria.glucool.models.ReadingExercise;
import com.dorreria.glucool.models.ReadingHB;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.models.ReadingMedication;
import com.dorreria.glucool.models.ReadingWeight;
import com.dorreria.glucool.widgets.DateNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BiConsumer;
import java.util.function.DoubleFunction;
import java.util.function.Supplier;

/** The View menu's journals and daily report, driven as a user would from ViewView. */
@RunWith(RobolectricTestRunner.class)
public class JournalsTest {

    /** One journal: its list and editor, how a reading is put in and changed, and what its row shows. */
    private record Journal(Class<? extends Activity> list, Class<? extends Activity> editor, boolean dayHeaders,
            int valueView, BiConsumer<Double, Time> add, BiConsumer<Long, Double> change,
            DoubleFunction<String> shown, Supplier<Integer> count) { }

    /**
     * Application context shared by every helper and Settings object built in this class.
     */
    private Context ctx;
    /**
     * The order of this list is fixed by setUp, and tests rely on it whenever they call
     * journals.get(n).
     */
    private final List<Journal> journals = new ArrayList<>();

    @Before
    public void setUp() {
        // The lists load through AsyncTask: run the background part at once, the rest on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every helper is given the application context, so data written here is what the opened
        // activities read back.
        ctx = RuntimeEnvironment.getApplication();
        // Every put-in and change goes through a new helper, as the editors do (a new helper
        // also clears the shared select cache).
        long insulinType = new DataHelperInsulinType(ctx).insert("Rapid").getId();
        // The type rows are created first so that readings can point at their ids; the names
        // Rapid, Pill and Rowing later show up in the daily report labels.
        long medType = new DataHelperMedicationType(ctx).insert("Pill", 500).getId();
        long exType = new DataHelperExerciseType(ctx).insert("Rowing", "min").getId();
        // BG journal: the value is stored as given with the first WhenType, and a row shows it as
        // a double, so 5.0 shows as "5.0".
        journals.add(new Journal(ListBG.class, EditorBG.class, true, R.id.value,
                (v, t) -> new DataHelperBG(ctx).insert(new ReadingBG(0, null, v, t, "", Constants.WhenType.values()[0])),
                (id, v) -> { DataHelperBG h = new DataHelperBG(ctx); ReadingBG r = h.get(id); r.setValue(v); h.updateOrInsert(r); },
                v -> "" + v, () -> new DataHelperBG(ctx).selectAll().size()));
        journals.add(new Journal(ListInsulin.class, EditorInsulin.class, true, R.id.value,
                (v, t) -> new DataHelperInsulin(ctx).insert(new ReadingInsulin(0, null, v, t, insulinType)),
                (id, v) -> { DataHelperInsulin h = new DataHelperInsulin(ctx); ReadingInsulin r = h.get(id); r.setValue(v); h.updateOrInsert(r); },
                v -> "" + v, () -> new DataHelperInsulin(ctx).selectAll().size()));
        // Medication rows show the value truncated to an int, so 5.0 is expected as "5".
        journals.add(new Journal(ListMedication.class, EditorMedication.class, true, R.id.value,
                (v, t) -> new DataHelperMedication(ctx).insert(new ReadingMedication(0, null, v, t, medType)),
                (id, v) -> { DataHelperMedication h = new DataHelperMedication(ctx); ReadingMedication r = h.get(id); r.setValue(v); h.updateOrInsert(r); },
                v -> "" + (int) v, () -> new DataHelperMedication(ctx).selectAll().size()));
        // BP has no single value: the test value becomes the systolic figure, with 80 and 70 fixed
        // for the other two. The row is read from R.id.sys, and a change only sets sys.
        journals.add(new Journal(ListBP.class, EditorBP.class, true, R.id.sys,
                (v, t) -> new DataHelperBP(ctx).insert(new ReadingBP(0, null, (int) v.doubleValue(), 80, 70, t)),
                (id, v) -> { DataHelperBP h = new DataHelperBP(ctx); ReadingBP r = h.get(id); r.setSys((int) v.doubleValue()); h.updateOrInsert(r); },
                v -> "" + (int) v, () -> new DataHelperBP(ctx).selectAll().size()));
        // Weight is one of the two journals without day headers; 70.0 is expected as "70.0 kg".
        journals.add(new Journal(ListWeight.class, EditorWeight.class, false, R.id.value,
                (v, t) -> new DataHelperWeight(ctx).insert(new ReadingWeight(0, null, v, t)),
                (id, v) -> { DataHelperWeight h = new DataHelperWeight(ctx); ReadingWeight r = h.get(id); r.setValue(v); h.updateOrInsert(r); },
                v -> v + " kg", () -> new DataHelperWeight(ctx).selectAll().size()));
        journals.add(new Journal(ListCarb.class, EditorCarb.class, true, R.id.value,
                (v, t) -> new DataHelperCarb(ctx).insert(new ReadingCarb(0, null, v, t, "", Constants.CarbWhenType.values()[0])),
                (id, v) -> { DataHelperCarb h = new DataHelperCarb(ctx); ReadingCarb r = h.get(id); r.setValue(v); h.updateOrInsert(r); },
                v -> "" + (int) v, () -> new DataHelperCarb(ctx).selectAll().size()));
        // Exercise rows show whole units followed by " min", so 30.0 is expected as "30 min".
        journals.add(new Journal(ListExercise.class, EditorExercise.class, true, R.id.value,
                (v, t) -> new DataHelperExercise(ctx).insert(new ReadingExercise(0, null, v, t, exType, "")),
                (id, v) -> { DataHelperExercise h = new DataHelperExercise(ctx); ReadingExercise r = h.get(id); r.setValue(v); h.updateOrInsert(r); },
                v -> (int) v + " min", () -> new DataHelperExercise(ctx).selectAll().size()));
        // HB has no day headers; 5.0 is expected as "5.0%".
        journals.add(new Journal(ListHB.class, EditorHB.class, false, R.id.value,
                (v, t) -> new DataHelperHB(ctx).insert(new ReadingHB(0, null, v, t)),
                (id, v) -> { DataHelperHB h = new DataHelperHB(ctx); ReadingHB r = h.get(id); r.setValue(v); h.updateOrInsert(r); },
                v -> v + "%", () -> new DataHelperHB(ctx).selectAll().size()));
    }

    /** A time of day, a number of days back. */
    private static Time at(int daysAgo, int hour, int minute) {
        Time t = new Time();
        // The time starts from now only to pick up today's date; the next line replaces the clock
        // fields.
        t.setToNow();
        // Keeps today's day, month and year but sets the given hour and minute with seconds at 0.
        // For example, at(1, 9, 0) gives yesterday at 09:00:00 once the next line moves it back
        // one day.
        t.set(0, minute, hour, t.monthDay, t.month, t.year);
        return DateTimeHelper.addDays(t, -daysAgo);
    }

    private static void idle() {
        // Runs everything queued on the main looper, including AsyncTask results, whose background
        // part has already run inline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen through its entry in the View menu. */
    private static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        // A fresh ViewView is built on each call, so its menu reflects the Settings in force at
        // that moment.
        ViewView menu = Robolectric.buildActivity(ViewView.class).setup().get();
        ListView entries = menu.findViewById(R.id.list);
        int i = 0;
        while (((ListMenu.ListMenuItem) entries.getAdapter().getItem(i)).getCls() != cls) i++;
        entries.performItemClick(null, i, i);
        // The click only records the start request, so the test builds the target activity itself
        // from that intent, which keeps any extras the menu added.
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, started).setup();
        // Lets the first load finish so that callers see rows or noItems straight away.
        idle();
        return c;
    }

    private static View row(Activity a, int position) {
        ListView lv = a.findViewById(R.id.list);
        // Asks the adapter for a new view (convertView is null), so the result reflects the
        // adapter's current data even before the ListView has laid out any children.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Presses a dialog button; the dialog runs its listener from the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Taps a row and returns the dialog it opened. */
    private static AlertDialog tap(Activity a, int position) {
        ListView lv = a.findViewById(R.id.list);
        // The click goes to the freshly drawn row; the list's item listener then opens the details
        // AlertDialog, which the shadow records as the latest one.
        lv.performItemClick(row(a, position), position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void viewMenuListsTheDailyReportAndEachTrackedJournal() {
        // With BP hidden, ListBP must be missing from the menu, and the daily report still comes
        // first.
        new Settings(ctx).setShowDataBP(false);
        ListView entries = Robolectric.buildActivity(ViewView.class).setup().get().findViewById(R.id.list);
        List<Class<?>> shown = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            shown.add(((ListMenu.ListMenuItem) entries.getAdapter().getItem(i)).getCls());
        }
        assertEquals(List.of(ListCombined.class, ListBG.class, ListInsulin.class, ListMedication.class,
                ListWeight.class, ListCarb.class, ListExercise.class, ListHB.class), shown);
    }

    @Test
    public void eachJournalListsItsWindowNewestFirstUnderDayHeaders() {
        for (Journal j : journals) {
            // Each journal starts out empty, so the noItems view must be showing before anything
            // is added.
            ActivityController<? extends Activity> c = open(j.list());
            Activity a = c.get();
            assertEquals(j.list().getSimpleName(), View.VISIBLE, a.findViewById(R.id.noItems).getVisibility());

            // Two readings: 5.0 yesterday at 09:00 and 7.0 today at 08:00. They land on different
            // days, so each gets its own header.
            j.add().accept(5.0, at(1, 9, 0));
            j.add().accept(7.0, at(0, 8, 0));
            // The readings were added after the screen loaded, so the screen is paused and resumed
            // to reload it.
            c.pause().resume();
            idle();
            assertEquals(j.list().getSimpleName(), View.GONE, a.findViewById(R.id.noItems).getVisibility());
            ListAdapter rows = ((ListView) a.findViewById(R.id.list)).getAdapter();
            if (j.dayHeaders()) {
                // Newest first with headers gives: Today header, 7.0, Yesterday header, 5.0. A
                // header row hides its R.id.main part.
                assertEquals(4, rows.getCount());
                assertEquals(ctx.getString(R.string.today), text(row(a, 0), R.id.dateHeader));
                assertEquals(View.GONE, row(a, 0).findViewById(R.id.main).getVisibility());
                assertEquals(j.shown().apply(7.0), text(row(a, 1), j.valueView()));
                assertEquals(ctx.getString(R.string.yesterday), text(row(a, 2), R.id.dateHeader));
                assertEquals(j.shown().apply(5.0), text(row(a, 3), j.valueView()));
            } else {
                // Without headers there are only the two readings, with today's 7.0 on top.
                assertEquals(2, rows.getCount());
                assertEquals(j.shown().apply(7.0), text(row(a, 0), j.valueView()));
                assertEquals(j.shown().apply(5.0), text(row(a, 1), j.valueView()));
            }

            // One step back moves the whole window past both readings.
            a.findViewById(R.id.prev).performClick();
            // The prev click starts a reload, which idle() completes before noItems is checked.
            idle();
            assertEquals(View.VISIBLE, a.findViewById(R.id.noItems).getVisibility());
        }
    }

    @Test
    public void leavingAJournalWhileItLoadsTakesItsProgressDialogsAlong() {
        // The executor now queues background work instead of running it, so each list stays
        // mid-load with its progress dialog showing.
        List<Runnable> pending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        // The daily report is checked along with every journal list.
        List<Class<? extends Activity>> lists = new ArrayList<>(List.of(ListCombined.class));
        for (Journal j : journals) lists.add(j.list());
        for (Class<? extends Activity> list : lists) {
            ActivityController<? extends Activity> c = open(list);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            c.pause().stop().destroy();
            // Checks every dialog shown so far, including those from earlier screens, so a
            // leftover dialog from any list fails the test.
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(list.getSimpleName(), d.isShowing());
            // Only after the activity is destroyed do the held loads run; their results are
            // delivered to a dead screen, and the queue is emptied so the next list starts clean.
            pending.forEach(Runnable::run);
            pending.clear();
            idle();
        }
    }

    @Test
    public void exerciseRowWithoutValueDrawnInARecycledRowShowsNoValue() {
        // Journal 6 is exercise. The 0.0 reading at 09:00 comes before the 30.0 reading at 08:00,
        // so the rows are: header, 0.0, 30.0.
        journals.get(6).add().accept(0.0, at(0, 9, 0));
        journals.get(6).add().accept(30.0, at(0, 8, 0));
        Activity a = open(ListExercise.class).get();
        ListView lv = a.findViewById(R.id.list);
        // Draws row 1 (the 0.0 reading) into the view first drawn for row 2, which shows "30 min".
        // The value must come out empty rather than keep the 30 from before.
        assertEquals("", text(lv.getAdapter().getView(1, row(a, 2), lv), R.id.value));
    }

    @Test
    public void navigatorCoversThePickedDayAndStepsWholeDaysAcrossADaylightSavingChange() {
        TimeZone zone = TimeZone.getDefault();
        // A zone with daylight saving is used; the JVM default is global, so the old zone is put
        // back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Time picked = new Time();
            // Time.set takes (second, minute, hour, monthDay, month, year) with a zero-based
            // month, so this is 27 October 1969 at 09:00.
            picked.set(0, 0, 9, 27, 9, 1969); // clocks went back on the 26th; the sandbox's today is 1 Jan 1970
            journals.get(0).add().accept(6.0, picked);
            Activity a = open(ListBG.class).get();
            a.findViewById(R.id.date).performClick();
            // Tapping the date opens a DatePickerDialog; its month argument is also zero-based.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(1969, 9, 27);
            press(picker, AlertDialog.BUTTON_POSITIVE);
            // Row 0 is the day header, so the reading is in row 1.
            assertEquals("6.0", text(row(a, 1), R.id.value));
            a.findViewById(R.id.prev).performClick();
            // A single step back moves from the 27th to the 20th, seven whole days across the
            // clock change on the 26th, and does not drift an hour into the 19th.
            assertEquals(20, ((DateNavigator) a.findViewById(R.id.nav)).getDate().monthDay);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bgJournalShowsOutOfRangeValuesApart() {
        // 12.0 at 09:00 is the newer reading, so it is row 1 and 5.5 is row 2, below the Today
        // header.
        journals.get(0).add().accept(5.5, at(0, 8, 0));
        journals.get(0).add().accept(12.0, at(0, 9, 0));
        Activity a = open(ListBG.class).get();
        View high = row(a, 1), normal = row(a, 2);
        // An out-of-range value is shown in R.id.valueOOR instead of R.id.value, and in a
        // different text colour.
        assertEquals(View.GONE, high.findViewById(R.id.value).getVisibility());
        assertEquals(View.VISIBLE, high.findViewById(R.id.valueOOR).getVisibility());
        assertEquals("12.0", text(high, R.id.valueOOR));
        assertEquals(View.VISIBLE, normal.findViewById(R.id.value).getVisibility());
        assertEquals(View.GONE, normal.findViewById(R.id.valueOOR).getVisibility());
        assertEquals("5.5", text(normal, R.id.value));
        assertNotEquals(((TextView) normal.findViewById(R.id.value)).getCurrentTextColor(),
                ((TextView) high.findViewById(R.id.valueOOR)).getCurrentTextColor());
    }

    @Test
    public void detailsDialogDeletesAndEditsTheReading() {
        for (Journal j : journals) {
            j.add().accept(5.0, at(0, 8, 0));
            j.add().accept(7.0, at(0, 9, 0));
            ActivityController<? extends Activity> c = open(j.list());
            Activity a = c.get();
            // With day headers, row 0 is the header, so the first reading is in row 1.
            int first = j.dayHeaders() ? 1 : 0;

            // Taps the newest reading, 7.0 at 09:00. In the details dialog, the negative button
            // asks for a delete and the positive one opens the editor.
            AlertDialog details = tap(a, first);
            assertEquals(ctx.getString(R.string.details), shadowOf(details).getTitle().toString());
            press(details, AlertDialog.BUTTON_NEGATIVE);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(ctx.getString(R.string.delete_reading_q), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
            press(confirm, AlertDialog.BUTTON_POSITIVE);
            // After the delete the store holds one reading, and the adapter has already dropped
            // the row without a reload.
            assertEquals(j.list().getSimpleName(), 1, (int) j.count().get());
            assertEquals(first + 1, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
            assertEquals(j.shown().apply(5.0), text(row(a, first), j.valueView()));

            // The row now at first is the 5.0 reading. The editor's intent carries its id, and the
            // test applies the edit through change() just as the editor would save it.
            press(tap(a, first), AlertDialog.BUTTON_POSITIVE);
            Intent edit = shadowOf(a).getNextStartedActivity();
            assertEquals(j.editor().getName(), edit.getComponent().getClassName());
            long id = edit.getLongExtra(Constants.TAG_EDIT_ACTIVITY_ID, -1);
            j.change().accept(id, 6.0);
            // The change is made outside the screen, so the list is reloaded to show 6.0.
            c.pause().resume();
            idle();
            assertEquals(j.shown().apply(6.0), text(row(a, first), j.valueView()));
        }
    }

    @Test
    public void weightOptionsSetTheJournalTimeSpan() {
        // Journal 4 is weight. The readings are 20 and 60 days old; with the starting time span
        // only the 20-day one is listed, so the count is 1.
        Journal weight = journals.get(4);
        weight.add().accept(70.0, at(20, 8, 0));
        weight.add().accept(72.0, at(60, 8, 0));
        Activity a = open(ListWeight.class).get();
        assertEquals(1, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());

        // Options item 0 opens the time-span chooser; choosing three_months reloads the list and
        // saves the choice as the enum's ordinal.
        shadowOf(a).clickMenuItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constants.TimeSpan.three_months.ordinal());
        idle();
        assertEquals(2, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
        // There are no headers and the list is newest first, so the older 72.0 reading is row 1.
        assertEquals("72.0 kg", text(row(a, 1), R.id.value));
        assertEquals(Constants.TimeSpan.three_months.ordinal(), new Settings(ctx).getJournalTimeSpan());
    }

    @Test
    public void dailyReportMergesTheDayInTimeOrderWithItsSummary() {
        // The report lists only today's readings, and oldest first: medication 07:00, BG 08:00,
        // insulin 08:05, BP 09:00, BG 12:00, carb 12:30, exercise 17:00, carb 18:00. Yesterday's
        // BG and the older weight are not rows.
        journals.get(4).add().accept(70.0, at(3, 8, 0));           // weight, an older day
        journals.get(0).add().accept(9.0, at(1, 20, 0));           // BG, yesterday: not listed
        journals.get(5).add().accept(40.0, at(0, 12, 30));         // carb
        journals.get(0).add().accept(5.0, at(0, 8, 0));            // BG
        journals.get(3).add().accept(120.0, at(0, 9, 0));          // BP
        journals.get(1).add().accept(4.0, at(0, 8, 5));            // insulin
        journals.get(0).add().accept(7.0, at(0, 12, 0));           // BG
        journals.get(2).add().accept(1.0, at(0, 7, 0));            // medication
        journals.get(6).add().accept(30.0, at(0, 17, 0));          // exercise
        journals.get(5).add().accept(20.0, at(0, 18, 0));          // carb
        ActivityController<ListCombined> c = open(ListCombined.class);
        Activity a = c.get();

        String[] types = new String[8];
        ListAdapter rows = ((ListView) a.findViewById(R.id.list)).getAdapter();
        assertEquals(8, rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            View r = row(a, i);
            // The BP row has no R.id.type, so its text is read from R.id.label instead.
            types[i] = r.findViewById(R.id.type) != null ? text(r, R.id.type) : text(r, R.id.label);
        }
        assertEquals("Medication: Pill", types[0]);
        assertTrue(types[1].startsWith("BG: "));
        assertEquals("Insulin: Rapid", types[2]);
        assertEquals("BP", types[3]);
        assertTrue(types[4].startsWith("BG: "));
        assertTrue(types[5].startsWith("Carbs: "));
        assertEquals("Exercise: Rowing", types[6]);
        assertTrue(types[7].startsWith("Carbs: "));
        assertEquals("7.0", text(row(a, 4), R.id.value));
        // The average takes only today's BG readings, (5.0 + 7.0) / 2 = 6.0, leaving out
        // yesterday's 9.0; carbs add to 40 + 20 = 60. The weight line still shows the 70.0 reading
        // from three days ago, even though it is not listed.
        assertEquals("Daily average: 6.0 mmol/L", text(a.getWindow().getDecorView(), R.id.bg));
        assertEquals("Carbs: 60.0 g", text(a.getWindow().getDecorView(), R.id.carb));
        assertEquals("Weight: 70.0 kg", text(a.getWindow().getDecorView(), R.id.weight));

        // Delete and edit work from the report as in the lists; a deleted reading stays gone on resume.
        press(tap(a, 4), AlertDialog.BUTTON_NEGATIVE);
        // Confirms the delete of row 4, the 7.0 BG reading. The count drops at once, stays 7 after
        // a reload, and the average becomes 5.0.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(7, rows.getCount());
        c.pause().resume();
        idle();
        assertEquals(7, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Daily average: 5.0 mmol/L", text(a.getWindow().getDecorView(), R.id.bg));
        // Two BG readings remain in store: yesterday's 9.0 and today's 5.0.
        assertEquals(2, (int) journals.get(0).count().get());
        // Row 1 is today's 5.0 BG reading; once it is edited to 3.0 it is today's only BG reading,
        // so the average is 3.0.
        press(tap(a, 1), AlertDialog.BUTTON_POSITIVE);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditorBG.class.getName(), edit.getComponent().getClassName());
        journals.get(0).change().accept(edit.getLongExtra(Constants.TAG_EDIT_ACTIVITY_ID, -1), 3.0);
        c.pause().resume();
        idle();
        assertEquals("Daily average: 3.0 mmol/L", text(a.getWindow().getDecorView(), R.id.bg));

        // Each summary line follows its show-data setting.
        new Settings(ctx).setShowDataCarb(false);
        // A newly opened report reads the changed setting: the carb line is hidden while the BG
        // line stays visible.
        ListCombined hidden = open(ListCombined.class).get();
        assertEquals(View.GONE, hidden.findViewById(R.id.carb).getVisibility());
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.bg).getVisibility());
    }

    /** Cached selects of one span that differ in type, open end or limit each get their own rows. */
    @Test
    public void cachedSelectsKeepTypeOpenEndAndLimitApart() {
        // A single helper serves every select here. All the calls share field and span, and differ
        // only in the WhenType filter, an open start or end, or a "1" limit, and each must return
        // its own result.
        DataHelperBG bg = new DataHelperBG(ctx);
        bg.insert(new ReadingBG(0, null, 5.0, at(1, 8, 0), "", Constants.WhenType.pre_breakfast));
        bg.insert(new ReadingBG(0, null, 7.0, at(0, 8, 0), "", Constants.WhenType.unscheduled));
        Time from = at(2, 0, 0), to = at(0, 23, 0), noon = at(1, 12, 0);
        // Only the 5.0 reading is pre_breakfast; with no filter both readings match.
        assertEquals(1, bg.select("datetime", from, to, Constants.WhenType.pre_breakfast, null, true).size());
        assertEquals(2, bg.select("datetime", from, to, null, null, true).size());
        // An open end from yesterday noon returns only today's 7.0; an open start up to that noon
        // returns only yesterday's 5.0.
        assertEquals(7.0, bg.select("datetime", noon, null, null, null, true).get(0).getValue(), 0);
        assertEquals(5.0, bg.select("datetime", null, noon, null, null, true).get(0).getValue(), 0);
        assertEquals(1, bg.select("datetime", from, to, "1").size());
        // The carb helper gets readings of its own, so a "1" limit must hold for it as well as for
        // BG.
        journals.get(5).add().accept(5.0, at(1, 8, 0));
        journals.get(5).add().accept(7.0, at(0, 8, 0));
        assertEquals(1, new DataHelperCarb(ctx).select("datetime", from, to, "1").size());
    }

    /** A helper kept by a screen shows its own put-ins, changes and deletes in a cached select. */
    @Test
    public void cachedSelectsShowTheHelpersOwnWrites() {
        Time from = at(2, 0, 0), to = at(0, 23, 0);
        // Each helper is kept and reused, so its selects can come from cache; each check verifies
        // that the helper's own writes still reach the next select.
        DataHelperBG bg = new DataHelperBG(ctx);
        Supplier<ArrayList<ReadingBG>> bgs = () -> bg.select("datetime", from, to, null);
        assertEquals(0, bgs.get().size());
        bg.insert(new ReadingBG(0, null, 5.0, at(0, 8, 0), "", Constants.WhenType.unscheduled));
        ReadingBG r = bg.get(bgs.get().get(0).getId());
        r.setValue(6.0);
        bg.updateOrInsert(r);
        assertEquals(6.0, bgs.get().get(0).getValue(), 0);

        DataHelperHB hb = new DataHelperHB(ctx);
        Supplier<ArrayList<ReadingHB>> hbs = () -> hb.select("datetime", from, to, null);
        assertEquals(0, hbs.get().size());
        // HB's insert returns the stored reading, while exercise's insert at 427 returns the id
        // itself.
        long id = hb.insert(new ReadingHB(0, null, 5.0, at(0, 8, 0))).getId();
        ReadingHB h = hb.get(hbs.get().get(0).getId());
        h.setValue(6.0);
        hb.updateOrInsert(h);
        assertEquals(6.0, hbs.get().get(0).getValue(), 0);
        hb.delete(id);
        assertEquals(0, hbs.get().size());

        DataHelperExercise ex = new DataHelperExercise(ctx);
        Supplier<ArrayList<ReadingExercise>> exs = () -> ex.select("datetime", from, to, null, true);
        assertEquals(0, exs.get().size());
        id = ex.insert(new ReadingExercise(0, null, 30.0, at(0, 8, 0), 1, ""));
        ReadingExercise e = ex.get(exs.get().get(0).getId());
        e.setValue(40.0);
        ex.updateOrInsert(e);
        assertEquals(40.0, exs.get().get(0).getValue(), 0);
        ex.delete(id);
        assertEquals(0, exs.get().size());
    }

    /** Saving a new reading twice through updateOrInsert keeps one row with the last value. */
    @Test
    public void updateOrInsertStoresANewReadingOnce() {
        // dose starts with id 0. The second updateOrInsert has to update the row the first call
        // created, so exactly one row with 5.0 is expected.
        DataHelperInsulin ins = new DataHelperInsulin(ctx);
        ReadingInsulin dose = new ReadingInsulin(0, null, 4.0, at(0, 8, 0), 1);
        ins.updateOrInsert(dose);
        dose.setValue(5.0);
        ins.updateOrInsert(dose);
        assertEquals(1, ins.selectAll().size());
        assertEquals(5.0, ins.selectAll().get(0).getValue(), 0);
    }
}
