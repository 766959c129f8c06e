/*
 * Works like a labelled image button with a second text line below the label. The
 * image_subheader_button layout is inflated vertically, the main label comes from the XML
 * attributes through AttributeHelper, and setSubheaderText fills the second line at run time.
 */
package com.dorreria.glucool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorreria.glucool.helper.AttributeHelper;
import com.dorreria.glucool.lite.R;

public class CustomImageSubHeaderButton extends LinearLayout {

	private TextView tv;
	private TextView tvSub;
	private ImageButton btn;
	
	public CustomImageSubHeaderButton(Context context) {
		this(context, null);
	}
	
	public CustomImageSubHeaderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(VERTICAL);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
	    LayoutInflater li;
	    li = (LayoutInflater)context.getSystemService(infService);
	    li.inflate(R.layout.image_subheader_button, this, true);
	    
	    tv = (TextView)findViewById(R.id.label);
	    tvSub = (TextView)findViewById(R.id.sub_label);
	    btn = (ImageButton)findViewById(R.id.image);
	    
	    tv.setText(AttributeHelper.getText(context, attrs));
	}
	
	public void setSubheaderText(String text) {
		tvSub.setText(text);
	}
	
	@Override 
	public void setOnClickListener(View.OnClickListener listener) {
		// The container, main label and image all get the listener, but the sub label is not given
		// it directly. A null listener is ignored, leaving any earlier one in place.
		if (listener!=null) {
			super.setOnClickListener(listener);
			tv.setOnClickListener(listener);
			btn.setOnClickListener(listener);
		}	    
	}
	
	public void setImageResource(int resId) {
		btn.setImageResource(resId);
	}
	
}
