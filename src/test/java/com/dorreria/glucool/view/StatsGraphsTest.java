/*
 * Robolectric tests that drive ViewStats and the stats screens it opens. They check the
 * key-figures table, the menu, the progress dialogs on teardown, and the JSON each graph screen
 * hands to its WebView page. open clicks a ViewStats list entry, builds the activity from the
 * started intent and dismisses the sample notice for entries above 1. draw then waits for the page
 * URL, calls the handler's loadGraph from another thread, idles the main looper, captures the
 * resulting javascript: URL and calls donePlotting. args turns that URL's call arguments into a
 * JSONArray, and readings are stored through the data helpers before a screen is opened.
 */
package com.dorreria.glucool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.GraphDataBuilderInsulin;
import com.dorreria.glucool.GraphDataBuilderMedication;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.helper.DataHelperBG;
import com.dorreria.glucool.helper.DataHelperInsulinType;
import com.dorreria.glucool.helper.DataHelperMedicationType;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.models.ReadingMedication;
import com.dorreria.glucool.widgets.DateRangePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Registering UiThreadWebView makes every WebView in these tests throw when loadUrl runs off the
 * main looper. So draw only passes if the activity posts its javascript: call back to the main
 * thread instead of loading it from the bridge thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StatsGraphsTest.UiThreadWebView.class)
public class StatsGraphsTest {

    /** A WebView that, as on a device, refuses loadUrl off the UI thread. */
    @Implements(WebView.class)
    public static class UiThreadWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Under Robolectric the test thread owns the main looper, so only calls made from
            // threads such as the one started in draw are rejected.
            if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("not on the UI thread");
            super.loadUrl(url);
        }
    }

    /**
     * The graph screens load this page first; draw waits until it is the last loaded URL before
     * calling into the handler.
     */
    private static final String PAGE = "file:///android_asset/simple_graph.html";

    /** The lite sample notices of entries 2 to 8. */
    private static final int[] NOTICES = { R.string.sample_bg_pie_message, R.string.sample_insulin_graph_message,
            R.string.sample_medication_graph_message, R.string.sample_bp_graph_message, R.string.sample_bp_pie_message,
            R.string.sample_weight_graph_message, R.string.sample_carb_graph_message };

    /** ViewStats entry order: key figures, BG, BG pie, insulin, medication, BP, BP pie, weight, carbs. */
    private static final Class<?>[] ENTRIES = { StatsTable.class, GraphViewBG.class, GraphViewBGPie.class,
            GraphViewInsulin.class, GraphViewMedication.class, GraphViewBP.class, GraphViewBPPie.class,
            GraphViewWeight.class, GraphViewCarb.class };

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, about five
     * seconds in all, so background loading can post its results. The final assertion fails the
     * test if the condition never held.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks ViewStats' entry, starts the screen it opens and closes a lite sample notice. */
    private static ActivityController<? extends Activity> open(int entry) throws InterruptedException {
        // A fresh ViewStats is built on each call; only the intent its list click starts is used.
        ViewStats stats = Robolectric.buildActivity(ViewStats.class).setup().get();
        shadowOf((ListView) stats.findViewById(R.id.list)).performItemClick(entry);
        Intent started = shadowOf(stats).getNextStartedActivity();
        // The clicked position must start the class at the same index of ENTRIES, so ENTRIES has
        // to follow the ViewStats list order.
        assertEquals(ENTRIES[entry].getName(), started.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                (Class<? extends Activity>) ENTRIES[entry], started).setup();
        // NOTICES is indexed from entry 2, so entry 2 reads NOTICES[0] and entry 8 reads
        // NOTICES[6].
        if (entry > 1) { // lite: every graph but the BG graph first shows its sample notice
            DialogMessage notice = null;
            // If several DialogMessage instances have been shown, the last one in the shown list
            // is taken as the notice.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof DialogMessage) notice = (DialogMessage) d;
            }
            assertEquals(c.get().getString(NOTICES[entry - 2]), shadowOf(notice).getMessage());
            notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        }
        return c;
    }

    /** Waits for the page, answers it as the page does (handler.loadGraph on the bridge's own
     *  thread, then donePlotting) and returns the javascript: URL the activity gave the WebView. */
    private static String draw(Activity a) throws Exception {
        // Reads the WebView with id web through its shadow, which records the last loaded URL and
        // the registered JavaScript interfaces.
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.web));
        waitUntil(() -> PAGE.equals(web.getLastLoadedUrl()));
        Object handler = web.getJavascriptInterface("handler");
        // loadGraph is called by reflection on a plain thread, as the page's bridge would call it.
        // Any javascript: URL the activity produces is therefore posted to the main looper rather
        // than loaded directly.
        Thread bridge = new Thread(() -> {
            try {
                handler.getClass().getMethod("loadGraph").invoke(handler);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        // join makes loadGraph finish before the idle below runs whatever it posted to the main
        // thread.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The URL is captured before donePlotting, so it is the call the activity made in answer
        // to loadGraph.
        String url = web.getLastLoadedUrl();
        handler.getClass().getMethod("donePlotting").invoke(handler);
        return url;
    }

    /** The arguments handed to gotGraph (data, options) or gotPieGraph (data). */
    private static JSONArray args(String url) throws Exception {
        // Keeps what lies between the first '(' and the last character, then wraps it in brackets.
        // For example, javascript:gotGraph(D,O) becomes [D,O], with the data at index 0 and the
        // options at index 1.
        return new JSONArray("[" + url.substring(url.indexOf('(') + 1, url.length() - 1) + "]");
    }

    /**
     * Noon of the day that many days before today. Because the same Time is built for inserting
     * and for expected strings, the millisecond values in the graph data can be matched exactly.
     */
    private static Time daysAgo(int days) {
        return DateTimeHelper.setToNoon(DateTimeHelper.addDays(Constants.getToday(), -days));
    }

    /**
     * Stores one BG reading with the given value, day and time-of-day type, using the activity as
     * the helper's context.
     */
    private static void bg(Activity a, double value, int daysAgo, Constants.WhenType when) {
        ReadingBG r = new ReadingBG();
        r.setValue(value);
        r.setDatetime(daysAgo(daysAgo));
        r.setWhenType(when);
        new DataHelperBG(a).insert(r);
    }

    @Test
    public void keyFiguresShowTheAveragesOfTheStoredReadings() throws Exception {
        Activity app = Robolectric.buildActivity(ViewStats.class).setup().get();
        bg(app, 5.0, 2, Constants.WhenType.pre_breakfast);
        bg(app, 7.0, 2, Constants.WhenType.pre_lunch);
        bg(app, 9.0, 20, Constants.WhenType.pre_breakfast);
        bg(app, 3.0, 200, Constants.WhenType.bedtime);

        Activity table = open(0).get();
        TextView count = table.findViewById(R.id.numberOfReadings);
        // The reading count is filled once loading finishes, so non-empty text signals that all
        // figures are present.
        waitUntil(() -> count.getText().length() > 0);
        int[] ids = { R.id.averageWeek, R.id.averageMorningWeek, R.id.averageMonth, R.id.averageMorningMonth,
                R.id.averageThreeMonths, R.id.averageMorningThreeMonths, R.id.averageSixMonths,
                R.id.averageMorningSixMonths, R.id.averageYear, R.id.averageMorningYear, R.id.averageAll,
                R.id.averageMorningAll, R.id.numberOfReadings, R.id.averageReadingsPerDay };
        // With 5.0 and 7.0 two days ago, 9.0 twenty days ago and 3.0 two hundred days ago: the
        // week averages (5+7)/2 = 6.0, and its morning (pre_breakfast) figure is 5.0. Month to six
        // months average 5, 7 and 9 to 7.0, with morning 5 and 9 also giving 7.0. Year and all
        // average 24/4 = 6.0 with morning 7.0, the bedtime reading being excluded. There are 4
        // readings, which makes less than one per day.
        String[] shown = { "6.0", "5.0", "7.0", "7.0", "7.0", "7.0", "7.0", "7.0", "6.0", "7.0", "6.0", "7.0", "4", "< 1" };
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) table.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void leavingAStatsScreenWhileItLoadsTakesItsProgressDialogAlong() throws Exception {
        List<Runnable> pending = new ArrayList<>();
        // AsyncTasks are queued here instead of run, so each screen stays in its loading state
        // with its progress dialog up.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        for (int entry = 0; entry < ENTRIES.length; entry++) {
            ActivityController<? extends Activity> c = open(entry);
            shadowOf(Looper.getMainLooper()).idle();
            List<Dialog> progress = new ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) progress.add(d);
            // The class name is the failure message, naming the screen that showed no progress
            // dialog or more than one.
            assertEquals(ENTRIES[entry].getSimpleName(), 1, progress.size());
            c.pause().stop().destroy();
            // Destroying the activity must also dismiss the dialog it showed while loading.
            assertFalse(ENTRIES[entry].getSimpleName(), progress.get(0).isShowing());
            // The held tasks run only after the activity is gone, and the idle delivers their
            // results, so a late result must not fail against a destroyed screen.
            pending.forEach(Runnable::run);
            pending.clear();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void keyFiguresMenuHasTheMainEntriesAndAboutShowsTheDialog() {
        StatsTable table = Robolectric.buildActivity(StatsTable.class).setup().get();
        Menu menu = new RoboMenu(table);
        table.onCreateOptionsMenu(menu);
        String[] titles = { table.getString(R.string.new_reading), table.getString(R.string.view_readings),
                table.getString(R.string.stats), table.getString(R.string.send),
                table.getString(R.string.preferences), table.getString(R.string.about) };
        // The menu must hold exactly these six titles in this order; items 2 and 5 are then picked
        // by position.
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        table.onOptionsItemSelected(menu.getItem(2));
        assertEquals(ViewStats.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());

        table.onOptionsItemSelected(menu.getItem(5));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(table.getString(R.string.aboutTitleLite),
                ((TextView) about.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void bgGraphHandsThePageTheReadingsOfThePickedRange() throws Exception {
        Activity app = Robolectric.buildActivity(ViewStats.class).setup().get();
        bg(app, 5.5, 20, Constants.WhenType.pre_breakfast);
        bg(app, 8.5, 5, Constants.WhenType.pre_lunch);
        bg(app, 6.5, 3, Constants.WhenType.pre_lunch);
        bg(app, 9.5, 1, Constants.WhenType.pre_lunch);
        // Expected data points are written as [millis,value] pairs; the graph JSON must contain
        // them verbatim.
        String early = "[" + daysAgo(20).toMillis(false) + ",5.5]";
        String late = "[" + daysAgo(5).toMillis(false) + ",8.5]";
        String endDay = "[" + daysAgo(3).toMillis(false) + ",6.5]";

        Activity graph = open(1).get();
        String url = draw(graph);
        assertTrue(url.startsWith("javascript:gotGraph("));
        // With no range picked, both the 20-day-old and 5-day-old readings are drawn.
        assertTrue(url.contains(early) && url.contains(late));
        JSONObject options = args(url).getJSONObject(1);
        assertEquals("time", options.getJSONObject("xaxis").getString("mode"));
        // The options handed to the page carry a time x axis and month names starting at January.
        assertEquals("Jan", options.getJSONObject("xaxis").getJSONArray("monthNames").getString(0));

        graph.findViewById(R.id.start).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Time start = daysAgo(10);
        picker.updateDate(start.year, start.month, start.monthDay);
        // Moving the start to ten days ago must redraw without the 20-day-old reading.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        url = draw(graph);
        assertTrue(url.contains(late));
        assertFalse(url.contains(early));

        // The picked end day is kept whole: its noon reading is drawn, the day after is not.
        graph.findViewById(R.id.end).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Time end = daysAgo(3);
        picker.updateDate(end.year, end.month, end.monthDay);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        url = draw(graph);
        assertTrue(url.contains(endDay));
        assertFalse(url.contains(",9.5]"));

        // A range set after the shown one is taken whole.
        DateRangePicker nav = graph.findViewById(R.id.nav);
        // The new range lies entirely after the current end of three days ago, and the start must
        // stay the requested day.
        nav.setRange(daysAgo(2), daysAgo(1), false);
        assertEquals(daysAgo(2).monthDay, nav.getStart().monthDay);
    }

    @Test
    public void liteGraphsDrawSampleDataAndThePickersRedraw() throws Exception {
        Activity app = Robolectric.buildActivity(ViewStats.class).setup().get();
        // Insulin and medication types are stored so that those graphs have types to plot.
        new DataHelperInsulinType(app).insert("Rapid");
        new DataHelperInsulinType(app).insert("Basal");
        new DataHelperMedicationType(app).insert("Metformin", 500);
        new DataHelperMedicationType(app).insert("Statin", 20);
        for (int entry = 2; entry < ENTRIES.length; entry++) {
            String url = draw(open(entry).get());
            // Entries 2 (BG pie) and 6 (BP pie) call gotPieGraph; every other graph calls
            // gotGraph, and each must hand over a non-empty data array.
            boolean pie = entry == 2 || entry == 6;
            assertTrue(url, url.startsWith(pie ? "javascript:gotPieGraph(" : "javascript:gotGraph("));
            assertTrue(url, args(url).getJSONArray(0).length() > 0);
        }

        Activity bgPie = open(2).get();
        draw(bgPie);
        bgPie.findViewById(R.id.nav).performClick();
        // Tapping the nav bar opens a span choice; items are picked by TimeSpan ordinal, so year
        // must follow that enum's order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constants.TimeSpan.year.ordinal());
        assertTrue(draw(bgPie).startsWith("javascript:gotPieGraph("));

        Activity bpPie = open(6).get();
        draw(bpPie);
        Menu menu = new RoboMenu(bpPie);
        bpPie.onCreateOptionsMenu(menu);
        bpPie.onOptionsItemSelected(menu.getItem(1));
        // Item 1 of the menu's choice dialog switches the pie to diastolic, which changes the
        // header. The redrawn pie then has a single slice labelled with the hypotension range for
        // 60.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(bpPie.getString(R.string.diastolic), ((TextView) bpPie.findViewById(R.id.header)).getText().toString());
        JSONArray slices = args(draw(bpPie)).getJSONArray(0);
        assertEquals(1, slices.length());
        assertEquals(bpPie.getString(R.string.hypotension_range, 60), slices.getJSONObject(0).getString("label"));
    }

    @Test
    public void tickedGraphOptionsChangeTheNextDrawing() throws Exception {
        Activity app = Robolectric.buildActivity(ViewStats.class).setup().get();
        new DataHelperInsulinType(app).insert("Rapid");
        new DataHelperInsulinType(app).insert("Basal");
        new DataHelperMedicationType(app).insert("Metformin", 500);
        Class<?>[] prefScreens = { ViewInsulinGraphPreferences.class, ViewMedicationGraphPreferences.class };
        for (int i = 0; i < 2; i++) {
            ActivityController<? extends Activity> c = open(3 + i);
            Activity graph = c.get();
            // Before the option is ticked, no series is drawn with lines shown.
            assertFalse(draw(graph).contains("\"lines\":{\"show\":true}"));

            Menu menu = new RoboMenu(graph);
            graph.onCreateOptionsMenu(menu);
            graph.onOptionsItemSelected(menu.getItem(0));
            Intent started = shadowOf(graph).getNextStartedActivity();
            assertEquals(prefScreens[i].getName(), started.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity prefs = Robolectric.buildActivity((Class<? extends Activity>) prefScreens[i], started).setup().get();
            // Position 2 of the preference list is the daily-average option; clicking it ticks the
            // box.
            shadowOf(((android.preference.PreferenceActivity) prefs).getListView()).performItemClick(2); // daily average
            prefs.finish();

            // Cycling through restart, start and resume lets the screen pick up the changed
            // preference before the next draw.
            c.pause().stop().restart().start().resume();
            assertTrue(draw(graph).contains("\"lines\":{\"show\":true}"));
        }
    }

    @Test
    public void dailyDoseAveragesKeepTheFractionsAndALastDayOfOneDose() throws Exception {
        CustomActivity app = Robolectric.buildActivity(ViewStats.class).setup().get();
        // Both highlight-average preferences are turned on directly, so the builders add the
        // daily-average series without a preference screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(ViewInsulinGraphPreferences.PREFS_KEY_HIGHLIGHT_INSULIN_AVERAGE, true)
                .putBoolean(ViewMedicationGraphPreferences.PREFS_KEY_HIGHLIGHT_MEDICATION_AVERAGE, true).commit();
        Time now = new DateTimeHelper(app).getNow();
        long insulin = new DataHelperInsulinType(app).insert("Rapid").getId();
        long medication = new DataHelperMedicationType(app).insert("Metformin", 500).getId();

        ArrayList<ReadingInsulin> doses = new ArrayList<ReadingInsulin>();
        ArrayList<ReadingMedication> pills = new ArrayList<ReadingMedication>();
        for (double v : new double[] { 4.5, 5.0 }) {
            doses.add(new ReadingInsulin(0, null, v, now, insulin));
            pills.add(new ReadingMedication(0, null, v, now, medication));
        }
        Time yesterday = DateTimeHelper.addDays(now, -1);
        doses.add(new ReadingInsulin(0, null, 8.0, yesterday, insulin));
        pills.add(new ReadingMedication(0, null, 8.0, yesterday, medication));
        GraphDataBuilderInsulin gi = new GraphDataBuilderInsulin(app);
        // The builders are called directly with today as both range ends, bypassing the screens.
        gi.createJSONData(doses, now, now);
        GraphDataBuilderMedication gm = new GraphDataBuilderMedication(app);
        gm.createJSONData(pills, now, now);
        // series 0 spans the axis, series 1 is the daily average
        assertEquals(4.75, gi.getData().getJSONObject(1).getJSONArray("data").getJSONArray(0).getDouble(1), 0);
        assertEquals(4.75, gm.getData().getJSONObject(1).getJSONArray("data").getJSONArray(0).getDouble(1), 0);
        assertEquals(8.0, gi.getData().getJSONObject(1).getJSONArray("data").getJSONArray(1).getDouble(1), 0);
        assertEquals(8.0, gm.getData().getJSONObject(1).getJSONArray("data").getJSONArray(1).getDouble(1), 0);
        // The medication minimum is the smallest dose stored, 4.5.
        assertEquals(4.5, gm.getMin(), 0); // rising doses: the first is the least
    }
}
