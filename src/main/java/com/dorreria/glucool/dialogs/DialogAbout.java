/*
 * Builds the about dialog from a layout. The title and body text depend on whether Version.isLite
 * reports the lite variant, and the current version string is inserted into the body text. Linkify
 * turns recognisable addresses in the text into links. The dialog is created once in the
 * constructor, show only displays it, and the Close button dismisses it.
 */
package com.dorreria.glucool.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.PackageName;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

/**
 * Dialog showing information about current app version.
 *
 */
public final class DialogAbout {

	private final AlertDialog dialog;

	/**
	 * Constructs information dialog.
	 * @param context Calling activity.
	 */
	public DialogAbout(CustomActivity context) {
		final LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(
				R.layout.dialog_about,
				(ViewGroup) context.findViewById(R.id.root));
		
		final TextView title = (TextView) v.findViewById(R.id.title);
		final TextView text = (TextView) v.findViewById(R.id.text);
		
		PackageName pn = new PackageName();
		// The version is looked up for the package name that PackageName supplies.
		String version = Helper.getCurrentVersion(context, pn.get());
		if(Version.isLite(context)) {
			title.setText(R.string.aboutTitleLite);
			// The format string takes the version as its only argument; the full variant below
			// does the same.
			text.setText(String.format(context.getString(R.string.aboutTextLite), version));
		} else {
			title.setText(R.string.aboutTitle);
			text.setText(String.format(context.getString(R.string.aboutText), version));
		}
		
        // Linkify.ALL makes web URLs, email addresses, phone numbers and map addresses in the text
        // clickable.
        Linkify.addLinks(text, Linkify.ALL);
		final AlertDialog.Builder builder =
			new AlertDialog.Builder(context);
		// The Close button uses dismiss rather than cancel, so only dismiss handling runs and the
		// dialog is not treated as cancelled.
		builder.setNeutralButton(
				R.string.close,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setView(v);
		dialog = builder.create();
	}

	/**
	 * Shows the dialog.
	 */
	public void show() {
		dialog.show();
	}
}
