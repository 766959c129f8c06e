/*
 * Wraps an inflated Button that shows a decimal value and opens a DecimalPickerDialog when
 * clicked. A positive dialog result goes back through setValue with notification on. setValue
 * stores the value, shows it on the button and passes it to the dialog, then calls the
 * OnChangedListener. Code that sets a value can pass false to skip that callback. The dialog's
 * allowed range is forwarded unchanged through setRange.
 */
package com.dorreria.glucool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorreria.glucool.dialogs.DecimalPickerDialog;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

public class DecimalPickerButton extends LinearLayout {

	private Button button;
	private Context context;
	private double currentValue;

	private DecimalPickerDialog dialog;
	private OnChangedListener listener;

	public DecimalPickerButton(Context context) {
		this(context, null);
	}

	public DecimalPickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		dialog = new DecimalPickerDialog(this.context);
		dialog.setTitle(R.string.insulinValueTitle);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.decimal_picker_button, this, true);

		// The lookup works only after inflate has attached the layout to this view, and it expects
		// that layout to contain a Button with id button.
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});

		dialog.setOnSubmitListener(new DecimalPickerDialog.OnSubmitListener() {

			@Override
			public void onPositiveButtonClicked(double value) {
				// Passing true makes a user's choice reach the OnChangedListener; the negative
				// button leaves the value and text unchanged.
				setValue(value, true);
			}

			@Override
			public void onNegativeButtonClicked() {
			}
		});
	}

	/**
	 * Keeps currentValue, the button text and the dialog in step, so the dialog reopens at the
	 * last value; with triggerCallback false the listener is not called.
	 */
	public void setValue(double value, boolean triggerCallback) {
		currentValue = value;
		button.setText(Helper.formatDouble(value));
		dialog.setValue(value);

		if (triggerCallback)
			notifyChange();
	}

	public double getValue() {
		return this.currentValue;
	}

	public void setRange(int unitsMin, int unitsMax, int decimalsMin,
			int decimalsMax) {
		dialog.setRange(unitsMin, unitsMax, decimalsMin, decimalsMax);
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing while no listener has been registered.
	 */
	protected void notifyChange() {
		if (listener != null)
			listener.onChanged(currentValue);
	}

	public interface OnChangedListener {
		public void onChanged(double value);
	}

	public void setTextSize(float size) {
		button.setTextSize(size);
	}
}
