/*
 * Shows the about screen as a title-less window whose content is the about layout.
 */
package com.pelderex.weatherreport;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

//关于页面
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
	}
}
