/*
 * Robolectric tests of ViewSend in the lite build. After setup the sample-report notice is up and
 * the choices are disabled; sending writes an HTML report, opens a chooser around an ACTION_SEND
 * mail, and reports an error instead when the report cannot be saved. cells, row and assertAverage
 * read figures out of the HTML by regular expression so that report averages can be checked
 * against the listed readings.
 */
package com.dorreria.glucool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dorreria.glucool.helper.ReportBuilder;
import com.dorreria.glucool.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ViewSendTest {

    @Test
    public void sendBuildsSampleReportAndHandsItToMail() throws Exception {
        ViewSend send = Robolectric.buildActivity(ViewSend.class).setup().get();
        // lite: the sample report notice is up and the choices are locked
        assertEquals(send.getString(R.string.sample_report_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (int id : new int[] { R.id.range, R.id.format, R.id.bg, R.id.insulin, R.id.bp, R.id.weight }) {
            assertFalse(send.findViewById(id).isEnabled());
        }

        send.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File report = new File(send.getFilesDir(), ReportBuilder.FILENAME);
        String html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // Any T_…_T or V_… token left in the report is a placeholder that was never replaced. The
        // first one found becomes the failure message.
        Matcher token = Pattern.compile("\\b(T_\\w+_T|V_\\w+)\\b").matcher(html);
        boolean left = token.find();
        assertFalse(left ? token.group() : "", left);

        // 15-day range: 14 sample days of 6 BG readings, 16 BP readings (one per day, today included)
        List<Double> bg = cells(html, "col_value_bg(?: outOfRange)?");
        // Fourteen sample days of six BG readings give 84 cells; BP and weight have one reading
        // per day over 16 days, today included.
        assertEquals(84, bg.size());
        assertEquals(16, cells(html, "col_sys_bp").size());
        assertEquals(16, cells(html, "col_value_weight").size());
        // The mean of all 84 BG cells must be within 0.101 of the first figure of the
        // overall-average row.
        assertAverage(bg, row(html, R.string.T_Overall_average, send).get(0), 0.101);
        // Every sample reading falls inside 30 days, so the 30-day average equals the overall one.
        assertEquals(row(html, R.string.T_Overall_average, send).get(0), row(html, R.string.T_30_day_average, send).get(0));
        // Figures 1 to 3 of the overall row are the systolic, diastolic and rate averages, each
        // checked against its own column within 0.051.
        List<Double> bpAverages = row(html, R.string.T_Overall_average, send).subList(1, 4);
        String[] bpCols = { "col_sys_bp", "col_dia_bp", "col_rate_bp" };
        for (int i = 0; i < 3; i++) {
            assertAverage(cells(html, bpCols[i]), bpAverages.get(i), 0.051);
        }
        assertEquals(4, row(html, R.string.T_7_day_average, send).size());

        assertEquals(send.getString(R.string.message_report_saved, ReportBuilder.FILENAME), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(send.getString(R.string.emailTitle), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ReportBuilder.getUri(), uri);
        // The file behind the attached URI must hold the same HTML as the saved report.
        assertEquals(html, new String(Files.readAllBytes(new File(uri.getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aReportThatCannotBeSavedToTheCardSaysSoAndSendsNothing() {
        ViewSend send = Robolectric.buildActivity(ViewSend.class).setup().get();
        // External storage is pointed at a cache subdirectory that is never created, so saving to
        // the card fails.
        ShadowEnvironment.setExternalStorageDirectory(new File(send.getCacheDir(), "no_card").toPath());
        send.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text ends right after the colon, and no mail chooser is started.
        assertEquals("Error saving report to SD card: ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(send).getNextStartedActivity());
    }

    private static List<Double> cells(String html, String cls) {
        List<Double> values = new ArrayList<Double>();
        // cls is inserted as a regex, so a pattern such as col_value_bg(?: outOfRange)? matches
        // both classes. Only purely numeric cells are collected.
        Matcher m = Pattern.compile("<td class=\"" + cls + "\">([0-9.]+)</td>").matcher(html);
        while (m.find()) values.add(Double.parseDouble(m.group(1)));
        return values;
    }

    /** The figures of the averages row titled with the given string. */
    private static List<Double> row(String html, int title, ViewSend send) {
        List<Double> values = new ArrayList<Double>();
        // The title is quoted so its text is matched literally. Every row with that title is
        // scanned, and cells that are not numbers are skipped.
        Matcher m = Pattern.compile("<tr><td>" + Pattern.quote(send.getString(title)) + "</td>((?:<td>[^<]*</td>)+)</tr>").matcher(html);
        while (m.find()) {
            Matcher v = Pattern.compile("<td>([0-9.]+)</td>").matcher(m.group(1));
            while (v.find()) values.add(Double.parseDouble(v.group(1)));
        }
        return values;
    }

    private static void assertAverage(List<Double> values, double average, double delta) {
        double sum = 0;
        for (double v : values) sum += v;
        // Compares the arithmetic mean of the listed values with the given average within delta.
        // An empty list yields NaN and fails.
        assertEquals(sum / values.size(), average, delta);
    }
}
