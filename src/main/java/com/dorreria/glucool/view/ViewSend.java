/*
 * Screen for exporting a report. The user picks a date range and a format, and checkboxes choose
 * which data sets to include. Send starts a ReportBuilder. When its listener fires, a toast shows
 * the file name and a share chooser opens with the report attached. The default range is the 30
 * days up to today, or 15 days in the lite build, where every control is disabled and a
 * sample-report message is shown. The start and end fields hold the chosen range, and setRange
 * keeps them, the subtitle text and the range dialog in step.
 */
package com.dorreria.glucool.view;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.dialogs.DialogDateRange;
import com.dorreria.glucool.dialogs.DialogExportFormat;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.helper.DateTimeHelper;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.helper.ReportBuilder;
import com.dorreria.glucool.lite.R;

public final class ViewSend extends CustomActivity{

	private DateTimeHelper dth;
	private Time start;
	private Time end;

	private DialogDateRange dialog;
	
	private DialogExportFormat dialogFormat;

	private LinearLayout range;
	private TextView rangeSub;

	private LinearLayout formatItem;
	private TextView formatSub;

	private CheckBox bg;
	private CheckBox insulin;
	private CheckBox bp;
	private CheckBox weight;

	private Button send;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_send); 

		dth = new DateTimeHelper(this);
		dialog = new DialogDateRange(this);		
		dialogFormat = new DialogExportFormat(this);

		range = (LinearLayout) findViewById(R.id.range);
		rangeSub = (TextView) findViewById(R.id.rangeSub);

		formatItem = (LinearLayout) findViewById(R.id.format);
		formatSub = (TextView) findViewById(R.id.formatSub);

		bg = (CheckBox) findViewById(R.id.bg);
		insulin = (CheckBox) findViewById(R.id.insulin);
		bp = (CheckBox) findViewById(R.id.bp);
		weight = (CheckBox) findViewById(R.id.weight);

		send = (Button) findViewById(R.id.send);

		TypedArray a = obtainStyledAttributes(R.styleable.CustomView);
		ImageView iv = (ImageView) findViewById(R.id.range_icon);
		// the range row shows the dropdown icon of the CustomView styleable
		iv.setImageResource(a.getResourceId(R.styleable.CustomView_listItemIconDropdown, 0));
		// The TypedArray must be recycled once its value has been read.
		a.recycle();

		// Blood glucose is always included: the box is checked and disabled, so the user cannot
		// untick it.
		bg.setChecked(true);
		bg.setEnabled(false);
		insulin.setChecked(true);
		bp.setChecked(true);
		weight.setChecked(true);

		range.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
		
		formatItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFormat.show();
			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendButtonClicked();
			}
		});

		dialog.setOnSubmitListener(new DialogDateRange.OnSubmitListener() {
			@Override
			public void onSubmit() {
				// The dialog's dates go through setRange, which also writes them back into the
				// dialog, so reopening it shows the range now in use.
				setRange(dialog.getStart(), dialog.getEnd());				
			}			
		});
		
		dialogFormat.setOnSubmitListener(new DialogExportFormat.OnSubmitListener() {			
			@Override
			public void onSubmit(Constants.ExportFormat format) {
				setFormat(format);				
			}
		});	
		
		end = dth.getToday();
		// The range counts back from today: if today is the 31st of a 31-day month, start is the
		// 1st.
		start = DateTimeHelper.addDays(end, -30);		
		if(Version.isLite(this)) {
			// The lite build recomputes start from end, 15 days back, replacing the 30-day value
			// just set.
			start = DateTimeHelper.addDays(end, -15);
			//disable
			range.setEnabled(false);
			formatItem.setEnabled(false);
			bg.setEnabled(false);
			insulin.setEnabled(false);
			bp.setEnabled(false);
			weight.setEnabled(false);
			// show
			showLiteSendDialog();
		}
		
		// Runs after the lite branch, so the narrowed range is what gets displayed and passed to
		// the dialog.
		setRange(start, end);
		// html is the format shown at first. setFormat changes only the subtitle text.
		setFormat(Constants.ExportFormat.html);		
	}

	protected void showLiteSendDialog() {
		new DialogMessage(this).showMessage(R.string.sample_report, R.string.sample_report_message);				
	}

	private void setRange(Time start, Time end) {
		// Updates the fields that onSendButtonClicked passes to ReportBuilder.
		this.start = start;
		this.end = end;
		this.rangeSub.setText(dth.formatShortDate(start, false) + " - " + dth.formatShortDate(end, false));
		this.dialog.setRange(start, end);
	}
	
	private void setFormat(Constants.ExportFormat format) {
		this.formatSub.setText(Helper.getExportFormatString(this, format));
	}

	protected void onSendButtonClicked() {					
		boolean includeBG = bg.isChecked();
		boolean includeInsulin = insulin.isChecked();
		boolean includeBP = bp.isChecked();
		boolean includeWeight = weight.isChecked();	
		// The builder object is not kept. Its result arrives through reportListener when loading
		// completes.
		new ReportBuilder(this, start, end, includeBG, includeInsulin, includeBP, includeWeight, reportListener);
	}

	private ReportBuilder.OnLoadCompleteListener reportListener = new ReportBuilder.OnLoadCompleteListener() {		
		@Override
		public void onLoadComplete() {
			// ReportBuilder.FILENAME fills the placeholder in the saved-report message before the
			// share step starts.
			Toast.makeText(ViewSend.this, getString(R.string.message_report_saved, ReportBuilder.FILENAME), Toast.LENGTH_LONG).show();			
			sendMessage();
		}
	};

	private void sendMessage() {
		final Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.emailTitle));
		i.putExtra(Intent.EXTRA_TEXT, getString(R.string.emailContent));		
		// The report is attached as a stream from ReportBuilder.getUri(), with subject and body
		// taken from string resources.
		i.putExtra(Intent.EXTRA_STREAM, ReportBuilder.getUri());
		i.setType("text/plain");
		// createChooser always shows a picker titled with the app name, even if the user has set a
		// default app for sending.
		startActivity(Intent.createChooser(i, getText(R.string.app_name)));
	}
}
