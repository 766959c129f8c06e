package com.dorreria.glucool.view;

import android.os.Bundle;

import com.dorreria.glucool.lite.R;

public final class ViewSettings extends ListMenu {

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.preferences);

        setHeaderText(R.string.preferences);
	}

}
