/*
 * Builds the preferences list and keeps each value row's subtitle in step with Settings. The range
 * and height dialogs are made once and reused, while the unit dialogs are made anew on each tap.
 * Every submit handler writes Settings first and then rebuilds the subtitle from Settings.
 * Changing the BG unit also refreshes the range dialog and the range row, because both show the
 * range in that unit.
 */
package com.dorreria.glucool.view;

import android.os.Bundle;

import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.dialogs.DialogBGUnits;
import com.dorreria.glucool.dialogs.DialogData;
import com.dorreria.glucool.dialogs.DialogHeight;
import com.dorreria.glucool.dialogs.DialogRange;
import com.dorreria.glucool.dialogs.DialogWeightUnits;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

/**
 * Preferences menu. The choice entries show the current value as their subtitle and update it
 * after a change; the other entries open their list screens or dialogs.
 */
public final class ViewSettings extends ListMenu {

	/**
	 * Row handles are kept so that callbacks can replace their subtitles after a change.
	 */
	private ListMenuItem bgUnitsItem;
	private ListMenuItem rangeItem;
	private ListMenuItem weightUnitsItem;
	private ListMenuItem heightItem;

	/**
	 * These are built once in onCreate, and each open loads the current settings into them first.
	 */
	private DialogRange rangeDialog;
	private DialogHeight heightDialog;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.preferences);

        final Settings settings = getSettings();

        setHeaderText(R.string.preferences);

        rangeDialog = new DialogRange(this, settings);
        rangeDialog.setOnSubmitListener(new DialogRange.OnSubmitListener() {
			@Override
			public void onPositiveButtonClicked(double low, double high) {
				settings.setRange(low, high);
				// rangeItem is assigned further down. This still works because the handler runs
				// only after the user submits, when onCreate has already finished.
				setSubtitle(rangeItem, getRangeString());
			}

			// Cancel leaves Settings and the subtitle as they were.
			@Override
			public void onNegativeButtonClicked() {
			}
		});

        heightDialog = new DialogHeight(this);
        heightDialog.setOnSubmitListener(new DialogHeight.OnSubmitListener() {
			@Override
			public void onSubmit() {
				// Both the unit flag and the height are read from the dialog before the subtitle
				// is rebuilt from Settings.
				settings.setCm(heightDialog.isCm());
				settings.setHeight(heightDialog.getHeight());
				setSubtitle(heightItem, getHeightString());
			}
		});

        bgUnitsItem = addItem(getString(R.string.BGUnits), getBGUnitsString(), null, MenuType.dropdown, new OnListMenuItemClick() {
			@Override
			public void onClick(ListMenuItem item) {
				new DialogBGUnits(ViewSettings.this, new DialogBGUnits.OnBGItemSelectionHandler() {
					@Override
					public void onItemSelected(boolean isMml) {
						settings.setMml(isMml);
						setSubtitle(bgUnitsItem, getBGUnitsString());
						// The range is stored in mmol/L; show it in the new units
						rangeDialog.update();
						setSubtitle(rangeItem, getRangeString());
					}
				}, settings.getMml()).show();
			}
		}, null);

        rangeItem = addItem(getString(R.string.targetRange), getRangeString(), null, MenuType.standard, new OnListMenuItemClick() {
			@Override
			public void onClick(ListMenuItem item) {
				// The dialog is reloaded from Settings on every open, so values left in it by a
				// cancelled edit do not show again.
				rangeDialog.setRange(settings.getLow(), settings.getHigh());
				rangeDialog.show();
			}
		}, null);

        weightUnitsItem = addItem(getString(R.string.weightUnits), getWeightUnitsString(), null, MenuType.dropdown, new OnListMenuItemClick() {
			@Override
			public void onClick(ListMenuItem item) {
				new DialogWeightUnits(ViewSettings.this, new DialogWeightUnits.OnWeightItemSelectionHandler() {
					@Override
					public void onItemSelected(boolean isKgs) {
						settings.setKgs(isKgs);
						setSubtitle(weightUnitsItem, getWeightUnitsString());
					}
				}, settings.getKgs()).show();
			}
		}, null);

        heightItem = addItem(getString(R.string.yourHeight), getHeightString(), null, MenuType.standard, new OnListMenuItemClick() {
			@Override
			public void onClick(ListMenuItem item) {
				// The height dialog is also reloaded on each open, with the stored unit flag and
				// the stored height.
				heightDialog.show(settings.getCm(), settings.getHeight());
			}
		}, null);

        addItem(getString(R.string.dataOfInterest), getString(R.string.dataOfInterestSub), null, MenuType.standard, new OnListMenuItemClick() {
			@Override
			public void onClick(ListMenuItem item) {
				new DialogData(ViewSettings.this, settings).show();
			}
		}, null);

        // These rows pass a screen class and no click handler, unlike the rows above, which pass a
        // handler and no class.
        addItem(getString(R.string.insulinTypes), getString(R.string.insulinTypesSub), InsulinTypesList.class, MenuType.standard, null, null);
        addItem(getString(R.string.medication_types), getString(R.string.medication_types_sub), ViewMedicationTypes.class, MenuType.standard, null, null);
        addItem(getString(R.string.exercise_types), getString(R.string.exercise_types_sub), ViewExerciseTypes.class, MenuType.standard, null, null);
        addItem(getString(R.string.backupAndRestore), getString(R.string.backupAndRestoreSub), ViewBackup.class, MenuType.standard, null, null);
	}

	private String getBGUnitsString() {
		return getString(getSettings().getMml() ? R.string.Mml : R.string.Mp);
	}

	private String getRangeString() {
		Settings settings = getSettings();
		return Helper.getValueString(settings.getLow(), settings.getMml()) + " - "
				+ Helper.getValueString(settings.getHigh(), settings.getMml(), this, true);
	}

	private String getWeightUnitsString() {
		return getString(getSettings().getKgs() ? R.string.Kg : R.string.Lbs);
	}

	private String getHeightString() {
		Settings settings = getSettings();
		double height = settings.getHeight();
		// A height of zero or less counts as unset, so the row shows the enterHeightToComputeBMI
		// prompt instead of a formatted height.
		return (height > 0) ? Helper.formatHeight(height, settings.getCm()) : getString(R.string.enterHeightToComputeBMI);
	}

}
