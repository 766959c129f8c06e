package com.dorreria.glucool.helper;

import android.content.Context;
import android.util.AttributeSet;

import com.dorreria.glucool.lite.R;

/**
 * Helper class for reading attributes from the xml files
 */
public class AttributeHelper {
	private final static String androidns = "http://schemas.android.com/apk/res/android";	
	private final static int emptyResId = R.string.empty;
	
	/**
	 * Get resource for the "text" attribute. The result can be either a resource
	 * id or a string if the attribute is hard coded. Remember not to use
	 * hard coded strings in the application.
	 */
	public static String getText(Context context, AttributeSet attrs) {
		int textResId = attrs.getAttributeResourceValue(androidns,	"text", emptyResId);
		if (textResId != emptyResId) {
			return context.getString(textResId);
		} else {
			return attrs.getAttributeValue(androidns, "text");
		}
	}
	
	/**
	 * Get resource for the "src" attribute
	 */
	public static int getImageResource(AttributeSet attrs) {	
		return attrs.getAttributeResourceValue(androidns, "src", R.drawable.icon);		
	}

	/**
	 * Get resource for the "background" attribute
	 */
	public static int getBackgroundResource(AttributeSet attrs) {	
		return attrs.getAttributeResourceValue(androidns, "background", R.drawable.icon);		
	}	

}
