/*
 * Each test opens an editor under Robolectric, through the Add menu or, for the edit cases,
 * through an intent. It sets the editor's widgets as a person would, presses the add or update
 * button and reads the result back through the DataHelper classes. idle runs work the editors post
 * to the main looper, such as spinner callbacks and dialogs, before the next step. Records are
 * dated to the previous day through yesterday, so their times are fixed relative to the clock.
 */
package com.dorreria.glucool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Constants.WhenType;
import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.dialogs.InsulinAdderDialog;
import com.dorreria.glucool.helper.DataHelper;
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
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.models.Reading;
import com.dorreria.glucool.models.ReadingBG;
import com.dorreria.glucool.models.ReadingBP;
import com.dorreria.glucool.models.ReadingCarb;
import com.dorreria.glucool.models.ReadingExercise;
import com.dorreria.glucool.models.ReadingHB;
import com.dorreria.glucool.models.ReadingInsulin;
import com.dorreria.glucool.models.ReadingMedication;
import com.dorreria.glucool.models.ReadingWeight;
import com.dorreria.glucool.widgets.BGReadingTypeSpinner;
import com.dorreria.glucool.widgets.BGValuePicker;
import com.dorreria.glucool.widgets.CarbReadingTypeSpinner;
import com.dorreria.glucool.widgets.DecimalPicker;
import com.dorreria.glucool.widgets.InsulinTypeSpinner;
import com.dorreria.glucool.widgets.NumberPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Add menu (lite: BG, insulin, BP, weight, then four starred entries) and the editors it opens,
 * used as a person would, against the real database.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the Add menu, taps the row and returns the editor that row starts. */
	private <T extends Activity> T openFromAddMenu(int row, Class<T> editor) {
		ViewAdd menu = Robolectric.buildActivity(ViewAdd.class).setup().get();
		// The row index is the position in the Add menu, so these calls rely on its order: BG 0,
		// insulin 1, BP 2, weight 3.
		shadowOf((ListView) menu.findViewById(R.id.list)).performItemClick(row);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(editor.getName(), started.getComponent().getClassName());
		// Building from the captured intent passes on any extras the menu put into it.
		T activity = Robolectric.buildActivity(editor, started).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		// Robolectric's main looper does not run posted messages on its own, so this runs every
		// task queued so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A time on the day before today (the sandbox clock's today), at hour:30. */
	private static Time yesterday(int hour) {
		Time t = new Time();
		t.setToNow();
		// Subtracting one from monthDay can give 0, and normalize rolls that into the previous
		// month. For example, a run on the 1st of March gives the last day of February, at
		// hour:30:00.
		t.set(0, 30, hour, t.monthDay - 1, t.month, t.year);
		t.normalize(false);
		return t;
	}

	@Test
	public void bgReadingIsStoredWithItsInsulinDose() {
		// The type is stored before the editor opens, so that its spinner lists it.
		long rapid = new DataHelperInsulinType(app).insert("Rapid").getId();
		EditorBG editor = openFromAddMenu(0, EditorBG.class);
		// lite: no carbs part, and the reminder only shows the sorry dialog
		assertEquals(View.GONE, editor.findViewById(R.id.carbTypeSpinner).getVisibility());
		CheckBox reminder = editor.findViewById(R.id.reminder);
		reminder.performClick();
		assertEquals(app.getString(R.string.sorry), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(reminder.isChecked());

		((BGValuePicker) editor.findViewById(R.id.value)).setValue(7.3);
		((BGReadingTypeSpinner) editor.findViewById(R.id.typeSpinner)).setSelected(WhenType.pre_lunch);
		((EditText) editor.findViewById(R.id.comment)).setText("after a walk");
		((InsulinTypeSpinner) editor.findViewById(R.id.insulinTypeSpinner)).setSelected(rapid);
		// Lets the spinner's posted selection handling run before the dose is entered.
		idle();
		((DecimalPicker) editor.findViewById(R.id.insulinUnits)).setValue(4.5);
		editor.findViewById(R.id.add).performClick();

		// A successful save finishes the editor.
		assertTrue(editor.isFinishing());
		ReadingBG bg = new DataHelperBG(app).getLatest();
		assertEquals(7.3, bg.getValue(), 1e-9);
		assertEquals(WhenType.pre_lunch, bg.getWhenType());
		assertEquals("after a walk", bg.getComment());
		// The dose is saved as its own insulin record, tied to the selected type by id.
		ReadingInsulin dose = new DataHelperInsulin(app).getLatest();
		assertEquals(4.5, dose.getValue(), 1e-9);
		assertEquals(rapid, dose.getInsulinTypeId());
	}

	@Test
	public void carbTypeSpinnerWithNoneFirstSelectsTheAskedType() {
		EditorBG editor = openFromAddMenu(0, EditorBG.class);
		CarbReadingTypeSpinner carbs = editor.findViewById(R.id.carbTypeSpinner);
		// Although the spinner is hidden in lite, it still maps a type to its row and back, and
		// that is what this checks.
		carbs.setSelected(Constants.CarbWhenType.lunch);
		assertEquals(Constants.CarbWhenType.lunch, carbs.getSelectedType());
	}

	@Test
	public void insulinDoseWithoutTypeIsRefused() {
		// With no insulin type stored, the spinner's only row is "Add new", so its adder opens.
		EditorInsulin editor = openFromAddMenu(1, EditorInsulin.class);
		AlertDialog adder = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(adder instanceof InsulinAdderDialog);
		// Cancelling the adder leaves the spinner with no insulin type selected.
		adder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		editor.findViewById(R.id.add).performClick();

		// The toast, the unfinished editor and the empty insulin table together show that the dose
		// was refused and nothing was saved.
		assertEquals(app.getString(R.string.pleaseSelectInsulinType), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertNull(new DataHelperInsulin(app).getLatest());
	}

	@Test
	public void insulinDoseIsStoredWithATypeAddedFromTheSpinner() {
		new DataHelperInsulinType(app).insert("Rapid");
		EditorInsulin editor = openFromAddMenu(1, EditorInsulin.class);
		InsulinTypeSpinner spinner = editor.findViewById(R.id.insulinTypeSpinner);
		// The last row is the add-new entry, and selecting it opens the adder dialog.
		spinner.setSelection(spinner.getCount() - 1);
		idle();
		InsulinAdderDialog adder = (InsulinAdderDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(adder).getView()).setText("Glargine");
		// The positive button stores the typed name as a new type, which the spinner then selects.
		adder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// The new type is looked up by name, because its id is not returned to the test.
		long glargine = new DataHelperInsulinType(app).select("Glargine").getId();
		assertEquals(glargine, spinner.getSelectedId());
		((DecimalPicker) editor.findViewById(R.id.value)).setValue(12.5);
		editor.findViewById(R.id.add).performClick();

		ReadingInsulin dose = new DataHelperInsulin(app).getLatest();
		assertEquals(12.5, dose.getValue(), 1e-9);
		assertEquals(glargine, dose.getInsulinTypeId());
	}

	@Test
	public void bpReadingStartsFromTheLatestAndIsStored() {
		// Stored a day back so that it is the latest BP; the editor starts its pickers from it.
		new DataHelperBP(app).insert(new ReadingBP(0, null, 128, 84, 71, yesterday(8)));
		EditorBP editor = openFromAddMenu(2, EditorBP.class);
		NumberPicker sys = editor.findViewById(R.id.sys);
		assertEquals(128, sys.getCurrent());
		assertEquals(84, ((NumberPicker) editor.findViewById(R.id.dia)).getCurrent());
		assertEquals(71, ((NumberPicker) editor.findViewById(R.id.rate)).getCurrent());
		// Only sys changes, so dia and rate must be carried over from the prefilled values.
		sys.setCurrent(135);
		editor.findViewById(R.id.add).performClick();

		ReadingBP bp = new DataHelperBP(app).getLatest();
		assertEquals(135, bp.getSys());
		assertEquals(84, bp.getDia());
		assertEquals(71, bp.getRate());
	}

	@Test
	public void weightEnteredInPoundsIsStoredInKg() {
		// Puts Settings into pounds before the editor opens, so the editor shows the pound label.
		new Settings(app).setKgs(false);
		EditorWeight editor = openFromAddMenu(3, EditorWeight.class);
		assertEquals(app.getString(R.string.yourWeightLbs), ((TextView) editor.findViewById(R.id.weightLabel)).getText().toString());
		((NumberPicker) editor.findViewById(R.id.weightUnits)).setCurrent(154);
		((NumberPicker) editor.findViewById(R.id.weightDecimals)).setCurrent(3);
		editor.findViewById(R.id.add).performClick();

		// The whole and tenth pickers give 154.3 lb, stored as 154.3 / 2.2046 ≈ 69.99 kg. The
		// tight tolerance requires the editor to use this same factor.
		assertEquals(154.3 / 2.2046, new DataHelperWeight(app).getLatest().getValue(), 1e-9);
	}

	@Test
	public void starredLiteEntriesShowTheFeatureDisabledDialog() {
		ViewAdd menu = Robolectric.buildActivity(ViewAdd.class).setup().get();
		ListView list = menu.findViewById(R.id.list);
		// There are four working rows and four starred ones, and the starred rows sit at positions
		// 4 to 7.
		assertEquals(8, list.getAdapter().getCount());
		for (int row = 4; row < 8; row++) {
			shadowOf(list).performItemClick(row);
			// No activity starts for a starred row; a message dialog shows instead.
			assertNull(shadowOf(menu).getNextStartedActivity());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog instanceof DialogMessage && dialog.isShowing());
			assertEquals(app.getString(R.string.featureDisabledMessage), shadowOf(dialog).getMessage());
			// Closes the dialog before the next row is tried.
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			idle();
		}
	}

	/** Opens the editor on the stored record, presses its button and checks the record was rewritten, not added. */
	private void assertEditUpdates(Class<? extends Activity> editorClass, DataHelper dh, long id, java.util.function.LongFunction<Reading> get) throws Exception {
		// Reading the stored record as JSON gives a field-by-field snapshot to compare with the
		// record after the update.
		JSONObject before = get.apply(id).toJSON();
		// The id extra opens the editor on an existing record rather than on a new one.
		Intent intent = new Intent(app, editorClass).putExtra(Constants.TAG_EDIT_ACTIVITY_ID, id);
		Activity editor = Robolectric.buildActivity(editorClass, intent).setup().get();
		idle();
		Button update = editor.findViewById(R.id.add);
		// The class name is the failure message, so a failure names the editor that broke. The
		// button must read as update, not add.
		assertEquals(editorClass.getSimpleName(), app.getString(R.string.update_reading), update.getText().toString());
		update.performClick();

		// Exactly one row means the press rewrote the record instead of inserting another. So each
		// table must hold only the record put in for this check.
		assertEquals(editorClass.getSimpleName(), 1, dh.selectAll().size());
		JSONObject after = get.apply(id).toJSON();
		// created_at is dropped from both sides, so only the other fields must come through
		// unchanged.
		before.remove("created_at");
		after.remove("created_at");
		assertEquals(editorClass.getSimpleName(), before.toString(), after.toString());
	}

	@Test
	public void everyEditorUpdatesTheRecordItIsOpenedWith() throws Exception {
		DataHelperBG bg = new DataHelperBG(app);
		bg.insert(new ReadingBG(0, null, 8.4, yesterday(9), "before sport", WhenType.pre_exercise));
		// The id comes from getLatest here, as it does for carbs below.
		assertEditUpdates(EditorBG.class, bg, bg.getLatest().getId(), bg::get);

		DataHelperInsulin insulin = new DataHelperInsulin(app);
		long rapid = new DataHelperInsulinType(app).insert("Rapid").getId();
		// The insulin insert result is passed straight in as the id, while BP, weight and HB call
		// getId on what insert returns.
		assertEditUpdates(EditorInsulin.class, insulin, insulin.insert(new ReadingInsulin(0, null, 6.5, yesterday(9), rapid)), insulin::get);

		DataHelperBP bp = new DataHelperBP(app);
		assertEditUpdates(EditorBP.class, bp, bp.insert(new ReadingBP(0, null, 131, 86, 77, yesterday(9))).getId(), bp::get);

		DataHelperWeight weight = new DataHelperWeight(app);
		assertEditUpdates(EditorWeight.class, weight, weight.insert(new ReadingWeight(0, null, 81.7, yesterday(0))).getId(), weight::get);

		DataHelperHB hb = new DataHelperHB(app);
		assertEditUpdates(EditorHB.class, hb, hb.insert(new ReadingHB(0, null, 6.8, yesterday(0))).getId(), hb::get);

		DataHelperCarb carb = new DataHelperCarb(app);
		carb.insert(new ReadingCarb(0, null, 42, yesterday(12), "pasta", Constants.CarbWhenType.lunch));
		assertEditUpdates(EditorCarb.class, carb, carb.getLatest().getId(), carb::get);

		DataHelperExercise exercise = new DataHelperExercise(app);
		// No exercise type is inserted, so this relies on the table already holding at least one
		// row and takes the first row's id.
		long walking = new DataHelperExerciseType(app).selectAll().get(0).getId();
		assertEditUpdates(EditorExercise.class, exercise, exercise.insert(new ReadingExercise(0, null, 35, yesterday(18), walking, "park")), exercise::get);

		DataHelperMedication medication = new DataHelperMedication(app);
		long metformin = new DataHelperMedicationType(app).insert("Metformin", 500).getId();
		// The medication type is stored first, so the editor can show the record's type.
		assertEditUpdates(EditorMedication.class, medication, medication.insert(new ReadingMedication(0, null, 2, yesterday(8), metformin)), medication::get);
	}
}
