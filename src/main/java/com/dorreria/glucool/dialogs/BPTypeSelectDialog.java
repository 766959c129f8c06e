/*
 * Offers a single-choice dialog between systolic and diastolic blood pressure, and keeps the
 * choice in mIsSys. A registered listener is told only when a tap actually changes that flag. The
 * dialog is built once in the constructor, and show can be called again later.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorreria.glucool.lite.R;

public class BPTypeSelectDialog {
	
    public interface OnChangedListener
    {
        void onChanged(boolean isSys);
    }

	/**
	 * Selected type: true for systolic, false for diastolic.
	 */
	private boolean mIsSys = true;
	private AlertDialog mDialog = null;
	private OnChangedListener listener;
	
	public BPTypeSelectDialog(Context context, boolean isSys)
	{
		// Passes false, so building the dialog never fires the callback, even though no listener
		// could be registered yet.
		setSys(isSys, false);
		
		String[] typeStr = {
				context.getString(R.string.systolic),
				context.getString(R.string.diastolic) };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.select_bp_type);
		
		// Index 0 is systolic and index 1 is diastolic, and the click handler maps back with
		// item==0.
		builder.setSingleChoiceItems(typeStr, mIsSys ? 0 : 1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						setSys((item==0), true);

						if(mDialog != null) {
							mDialog.cancel();
						}
					}
				});
		
		mDialog = builder.create();
	}
	
	public void show()
	{
		if(mDialog != null)
			mDialog.show();
	}
	
	public void setSys(boolean isSys, boolean triggerCallback) {
		boolean oldIsSys = mIsSys;
		mIsSys = isSys;
		
		// Tapping the type that is already selected fires nothing.
		if(triggerCallback && oldIsSys != mIsSys)
			notifyChange();
	}
	
    public void setOnChangeListener(OnChangedListener listener)
    {
        this.listener = listener;
    }
    
    protected void notifyChange()
    {
        if (listener != null)
        {
            listener.onChanged(mIsSys);
        }

    }
}
