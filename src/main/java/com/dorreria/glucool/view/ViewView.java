package com.dorreria.glucool.view;

import android.os.Bundle;

import com.dorreria.glucool.lite.R;

public final class ViewView extends ListMenu {

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.journals);

        setHeaderText(R.string.journals);
	}

}
