/*
 * Shows the About screen. Version.isLite chooses the lite or full text for the about and changelog
 * views. The installed version string, read through Helper.getCurrentVersion for the package name
 * from PackageName, is placed into the about text and the title line.
 */
package com.dorreria.glucool.view;

import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.PackageName;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

public final class ViewAbout extends CustomActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_about);
        
        boolean isLite = Version.isLite(this);
        
        PackageName pn = new PackageName();
        String version = Helper.getCurrentVersion(this, pn.get());

        TextView tv = (TextView)findViewById(R.id.about);
        tv.setText(isLite ? getString(R.string.aboutTextLite, version) : getString(R.string.aboutText, version));
        // Linkify scans the text the view already holds, so it must run after setText. Calling
        // setText again later would drop the links.
        Linkify.addLinks(tv, Linkify.ALL);
        
        ((TextView)findViewById(R.id.changelog)).setText(isLite ? R.string.changelogTextLite : R.string.changelogText);
        ((TextView)findViewById(R.id.app_name_version)).setText(getString(R.string.app_name_version, version));
    }
}
