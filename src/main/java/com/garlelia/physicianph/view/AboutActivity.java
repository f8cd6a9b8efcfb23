/*
 * Shows the about screen. It applies the theme before inflating the layout, fills one text view
 * with HTML-formatted heading text and another with the version name from the package manager, and
 * wires a back button that closes the screen.
 */
package com.garlelia.physicianph.view;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlelia.physicianph.util.ThemeManager;

/**
 * AboutActivity: This screen shows the about heading and the application
 * version.
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so the layout is inflated only after the theme call.
		ThemeManager.applyTheme(this);
		setContentView(R.layout.aboutpage);

		// Any failure in this block, such as a missing view or a failed package lookup, is
		// swallowed, and the steps after it, including the back button listener, are skipped.
		try {

			TextView tvLine1 = (TextView) findViewById(R.id.tv_about_line_1);

			tvLine1.setText(Html.fromHtml(getString(R.string.about_line_1_heading)));

			// The installed versionName is substituted into the about_version format string.
			String aboutVersion = getString(R.string.about_version,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			TextView tvVersion = (TextView) findViewById(R.id.tv_about_verison);

			tvVersion.setText(aboutVersion);
			Button btBack = (Button) findViewById(R.id.bt_about_back);
			btBack.setOnClickListener(this);
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_about_back:
			finish();
			break;
		default:
			break;
		}
	}

}
