package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;
import com.dorreria.glucool.widgets.NumberPicker;

public class DecimalPickerDialog extends AlertDialog {
    private OnSubmitListener listener = null;

    /**
     * Last committed value. It starts at 0, so the pickers open at Helper.getUnits(0) and
     * Helper.getDecimals(0) until setValue is called.
     */
    private double currentValue = 0;
    
    public DecimalPickerDialog(Context context) {
        super(context);

        
        LayoutInflater inflater =
            (LayoutInflater)context.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.decimal_picker, null);
        setView(v);

        // The picker fields are declared at the end of the class, and they are assigned here
        // before setRange or setValue can reach them.
        unitsPicker = (NumberPicker)v.findViewById(R.id.units);
        decimalsPicker = (NumberPicker)v.findViewById(R.id.decimals);
        // Default limits are 0 to 200 for the whole part and 0 to 9 for the single decimal digit;
        // setRange can replace them.
        unitsPicker.setRange(0,200);
        decimalsPicker.setRange(0,9);
        unitsPicker.setCurrent(Helper.getUnits(currentValue));
        decimalsPicker.setCurrent(Helper.getDecimals(currentValue));

        
        setButton(DialogInterface.BUTTON_POSITIVE,
                  context.getText(R.string.ok),
                  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The pickers are read only on OK, so scrolling and then cancelling leaves
                    // currentValue unchanged.
                    currentValue = Helper.toDouble(unitsPicker.getCurrent(), decimalsPicker.getCurrent());
                    dialog.cancel();
                    
                    if (listener != null) {
                        listener.onPositiveButtonClicked(currentValue);
                    }
                }
            });

        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getText(R.string.cancel),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Puts the pickers back to the committed value, so the next show does not display
                // the choice that was abandoned.
                setValue(currentValue);
                dialog.cancel();
                
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }
            }
        });
    }
    
    public void setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }
    
    public interface OnSubmitListener
    {
        void onPositiveButtonClicked(double value);
        void onNegativeButtonClicked();
    }
    
    /**
     * Sets the committed value and the shown value together; call it before show to preset the
     * dialog.
     */
    public void setValue(double value) {
        currentValue = value;
        unitsPicker.setCurrent(Helper.getUnits(value));
        decimalsPicker.setCurrent(Helper.getDecimals(value));
    }
    
    /**
     * Passes the limits straight to the two pickers and leaves currentValue as it is.
     */
    public void setRange(int unitsLowerLimit, int unitsUpperLimit, int decimalsLowerLimit, int decimalsUpperLimit) {
        unitsPicker.setRange(unitsLowerLimit,unitsUpperLimit);
        decimalsPicker.setRange(decimalsLowerLimit,decimalsUpperLimit);
    }
    
    private NumberPicker unitsPicker;
    private NumberPicker decimalsPicker;
}
