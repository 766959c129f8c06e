/*
 * Combines a label and an image button into one clickable control, inflated from the image_button
 * layout in a vertical LinearLayout. The label text comes from the view's XML attributes through
 * AttributeHelper.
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

public class CustomImageButton extends LinearLayout {

	private TextView tv;
	private ImageButton btn;
	
	public CustomImageButton(Context context) {
		this(context, null);
	}
	
	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(VERTICAL);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
	    LayoutInflater li;
	    li = (LayoutInflater)context.getSystemService(infService);
	    li.inflate(R.layout.image_button, this, true);
	    
	    tv = (TextView)findViewById(R.id.label);
	    btn = (ImageButton)findViewById(R.id.image);
	    
	    tv.setText(AttributeHelper.getText(context, attrs));
	}
	
	@Override 
	public void setOnClickListener(View.OnClickListener listener) {
		// The same listener goes to the container, label and image, so a tap on any of them runs
		// it; a null listener is ignored, so this cannot clear an existing one.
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
