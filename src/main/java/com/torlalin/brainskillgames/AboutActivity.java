/*
 * Runs the about screen and sends taps on its rate, social, image and back views to an action.
 * onCreate inflates the layout, then initViews finds each view, registers this activity as their
 * shared click listener and sets the quantify.ttf font on the text prompts, and only then calls
 * createAd. onClick switches on the tapped view's id. Rating opens the store page through an
 * ACTION_VIEW intent, and both the back button and the system back key lead to HomeActivity.
 */
package com.torlalin.brainskillgames;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlalin.brainskillgames.Helper.Global;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout btnRate;
	private ImageView littleTreeHouse;
	private ImageView suaveSolutions;
	private RelativeLayout btnBackToMainScreen;
	private TextView tvInfo;
	private TextView rate;
	private LinearLayout facebook;
	private LinearLayout twitter;
	private TextView tvTwitterPrompt;
	private TextView tvFacebookPrompt;
	private TextView tvGPlusPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
		createAd();
	}

	/**
	 * Each lookup casts to the view class the layout must use for that id, and a mismatch throws
	 * ClassCastException when the screen opens. Only views registered here reach onClick, so a new
	 * button needs both a listener line here and a case there.
	 */
	public void initViews() {
		btnRate = (LinearLayout) findViewById(R.id.rateApp);
		btnRate.setOnClickListener(this);
		facebook = (LinearLayout) findViewById(R.id.facebook);
		facebook.setOnClickListener(this);
		twitter = (LinearLayout) findViewById(R.id.twitter);
		twitter.setOnClickListener(this);
		littleTreeHouse = (ImageView) findViewById(R.id.littleTreeHouse);
		littleTreeHouse.setOnClickListener(this);
		suaveSolutions = (ImageView) findViewById(R.id.suaveSolutions);
		suaveSolutions.setOnClickListener(this);
		btnBackToMainScreen = (RelativeLayout) findViewById(R.id.btnBackToMainScreen);
		btnBackToMainScreen.setOnClickListener(this);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		Global.changeTextViewFont(this, tvInfo, "quantify.ttf");
		rate = (TextView) findViewById(R.id.rate);
		Global.changeTextViewFont(this, rate, "quantify.ttf");
		tvFacebookPrompt = (TextView) findViewById(R.id.tvFacebookPrompt);
		Global.changeTextViewFont(this, tvFacebookPrompt, "quantify.ttf");
		tvTwitterPrompt = (TextView) findViewById(R.id.tvTwitterPrompt);
		Global.changeTextViewFont(this, tvTwitterPrompt, "quantify.ttf");
	}

	@Override
	public void onBackPressed() {
		// The superclass handling runs first, and HomeActivity is then started through
		// switchActivity as well.
		super.onBackPressed();
		switchActivity(this, HomeActivity.class);
	}

	public void rateApp() {
		// The store link for this package is fixed; ACTION_VIEW lets the system choose an app that
		// can open it.
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.torlalin.brainskillgames");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rateApp:
			rateApp();
			break;
		case R.id.facebook:
			facebook();
			break;
		case R.id.twitter:
			twitter();
			break;
		case R.id.littleTreeHouse:
			littleTreeHouse();
			break;
		case R.id.suaveSolutions:
			suaveSolution();
			break;
		case R.id.btnBackToMainScreen:
			switchActivity(this, HomeActivity.class);
			break;
		}
	}
}
