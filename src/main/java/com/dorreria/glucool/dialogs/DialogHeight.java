/*
 * Lets the user enter a height either in centimetres or in feet and inches, switched by two radio
 * buttons. radioListener keeps isCm in step with the buttons, and refreshDisplay shows only the
 * matching input group. Callers preset the dialog with show(isCm, currentHeight). After onSubmit
 * they read getHeight, which returns centimetres, and isCm. Cancel only closes the dialog.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

public class DialogHeight extends AlertDialog {

    /**
     * true means the centimetre field is in use, and false means feet and inches.
     */
    private boolean isCm = true;

    private RadioButton radioCm;
    private RadioButton radioIn;

    private EditText heightCm;
    private EditText heightFt;
    private EditText heightIn;

    private LinearLayout heightFtIn;

    private OnSubmitListener listener;
    
	public DialogHeight(Context context) {
		super(context);

		LayoutInflater inflater =
           (LayoutInflater)context.getSystemService(
                                   Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.height_dialog_contents, null);

		radioCm = (RadioButton)v.findViewById(R.id.cm);
        radioIn = (RadioButton)v.findViewById(R.id.in);
        
		heightCm = (EditText)v.findViewById(R.id.heightCm);
		heightFt = (EditText)v.findViewById(R.id.heightFt);
		heightIn = (EditText)v.findViewById(R.id.heightIn);
   
		heightFtIn = (LinearLayout)v.findViewById(R.id.heightFtIn);

		setTitle(R.string.enterYourHeight);
		setView(v);


        setButton(DialogInterface.BUTTON_POSITIVE,
		          context.getText(R.string.ok),
		          new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// The fields keep their text after cancel, so the listener can still call
		    	// getHeight and isCm.
		    	dialog.cancel();
		    	
		    	if (listener != null) {
		            listener.onSubmit();
		        }
		    }
		});

		setButton(DialogInterface.BUTTON_NEGATIVE,
		          context.getText(R.string.cancel),
		          new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.cancel();
		    }
		});
		
        // Both buttons share the listener, so any change of checked state recomputes the unit.
        radioCm.setOnCheckedChangeListener(radioListener);
        radioIn.setOnCheckedChangeListener(radioListener);
        refreshDisplay();
	}

    /**
     * A field initializer runs before the constructor body, so this listener exists before it is
     * attached.
     */
    private CompoundButton.OnCheckedChangeListener radioListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // radioCm is read instead of isChecked because the callback also fires for the button
            // that is being unchecked.
            isCm = radioCm.isChecked();
            refreshDisplay();
        }
    };
    
    /**
     * Sets up listener for onSubmit action.
     * @param listener
     */
    public void setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }
    
    public interface OnSubmitListener {
        void onSubmit();
    }

    protected void refreshDisplay() {
        heightCm.setVisibility(isCm ? View.VISIBLE : View.GONE);
        heightFtIn.setVisibility(isCm ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills all three fields from one height so that switching units shows the same value. A zero
     * or negative height clears all three fields.
     */
    private void setCurrent(double height) {
        if(height > 0) {
            heightCm.setText(Helper.getHeightCm(height));
            heightFt.setText(Helper.getHeightFt(height));
            heightIn.setText(Helper.getHeightIn(height));
        } else {
            heightCm.setText("");
            heightFt.setText("");
            heightIn.setText("");
        }
    }
    
    /**
     * Returns 0 when the active field is blank or cannot be parsed. In feet and inches both fields
     * must parse, so 5 ft with a blank inches field gives 0.
     */
    public double getHeight() {
        double height = 0;
        
        if(isCm) {
            try {
                height = Double.parseDouble(heightCm.getText().toString());
            } catch (Exception ex) {
            }
        } else {
            try {
                int ft = Integer.parseInt(heightFt.getText().toString());
                int in = Integer.parseInt(heightIn.getText().toString());

                // Helper.toCm turns the parsed feet and inches into the centimetre value that is
                // returned.
                height = Helper.toCm(ft, in);
            } catch (Exception ex) {
            }
        }

        return height;
    }

    public boolean isCm() {
        return isCm;
    }

    /**
     * Presets the unit and the fields before showing, so the dialog opens with the caller's
     * current height.
     */
    public void show(boolean isCm, double currentHeight) {
    	this.isCm = isCm;
        radioCm.setChecked(isCm);
        radioIn.setChecked(!isCm);
        
        setCurrent(currentHeight);
        refreshDisplay();
        super.show();
	}
}
