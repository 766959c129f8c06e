/*
 * Lists every Constants.ExportFormat value and reports the tapped format to the listener set
 * through setOnSubmitListener. The tapped index maps back through values()[item], because the list
 * is built in enum order. A tap reports the format and closes the dialog.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.helper.Helper;

public class DialogExportFormat {

	private AlertDialog mDialog = null;
	private Context mContext;

	
	public interface OnSubmitListener {
		void onSubmit(Constants.ExportFormat type);
	}
	
	private OnSubmitListener listener;
	
	public DialogExportFormat(Context context) {
		
		mContext = context;
		
		CharSequence[] items = getItems();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// -1 means no item is preselected.
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// An exception from the listener is swallowed, so the dialog still closes.
						try {
							if(listener != null) {
								listener.onSubmit(Constants.ExportFormat.values()[item]);
							}
						} catch(Exception ex) {
						}
						if(mDialog != null) {
							mDialog.cancel();
						}
					}
				});
		builder.setCancelable(true);
		
		mDialog = builder.create();
	}

	private String[] getItems() {
		Constants.ExportFormat[] values = Constants.ExportFormat.values();
		String[] items = new String[values.length];
		for(int i = 0; i < values.length; i++) {
			Constants.ExportFormat type = values[i];
			items[i] = Helper.getExportFormatString(mContext, type);
		}
		return items;
	}

	
	public void show() {
		if (mDialog != null) mDialog.show();
	}

	public void setTitle(String title) {
		if (mDialog != null) mDialog.setTitle(title);
	}
	
	/**
	 * If no listener is set when an item is tapped, the tap only closes the dialog.
	 */
	public void setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }	
}
