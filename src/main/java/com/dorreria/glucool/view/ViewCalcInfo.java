/*
 * Shows an explanation screen whose text is filled with worked example values in the user's
 * glucose unit. The defaults are 200 and 100 with ratios 100 and 50; when the mml unit is set they
 * become 11 and 5 with ratios 6 and 3.
 */
package com.dorreria.glucool.view;

import android.os.Bundle;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.lite.R;

public final class ViewCalcInfo extends CustomActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_calc_info);
        
        String curBG = "200 " + getString(R.string.mp);
        String targetBG = "100 " + getString(R.string.mp);
        String bgRatio = "100";
        String carbRatio = "50";
        
        boolean isMml = getSettings().getMml();
        if (isMml) {
            curBG = "11 " + getString(R.string.mml);
            targetBG = "5 " + getString(R.string.mml);
            bgRatio = "6";
            carbRatio = "3";
        }
        
        TextView tv = (TextView) findViewById(R.id.calc_how_text);
        // The last argument is a literal percent sign, supplied as a format argument.
        tv.setText(getString(R.string.calc_how_text, curBG, targetBG, bgRatio, carbRatio, "%"));
        
    }
    
}
