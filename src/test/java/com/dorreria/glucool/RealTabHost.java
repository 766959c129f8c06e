package com.dorreria.glucool;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's stock TabActivity and TabHost shadows keep tabs in a list of their own, with a
 * detached TabHost, so no tab is drawn and every tab's content shows at once. These shadows
 * (named in robolectric.properties) replace them and let the framework's own code run, as on a
 * device.
 */
public final class RealTabHost {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}
}
