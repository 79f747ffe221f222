/*
 * Full-screen base activity that applies the fullscreen theme and layout and makes its close
 * button finish the activity.
 */
package com.lt.plugin;

import android.os.Bundle;
import android.view.View;

public abstract class GeneralFullscreenActivityBase extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.FullscreenTheme);
		setContentView(R.layout.activity_fullscreen);

		View close_button = findViewById(R.id.close_button);
		// A subclass override or the "k_hidebackbutton" extra hides the button, and then no
		// listener is attached.
		if (isBackButtonHidden() || getIntent().getBooleanExtra("k_hidebackbutton", false)) {//如果不要显示按钮
			close_button.setVisibility(View.GONE);
		} else {
			close_button.setOnClickListener(v -> {
				onCloseClicked(v);
			});
		}
	}

	private void onCloseClicked(View v) {
		finish();
	}

	protected boolean isBackButtonHidden(){
		return false;
	}

}
