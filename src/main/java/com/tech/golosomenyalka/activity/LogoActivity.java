/*
 * Plays a splash sequence of logo images and then opens the presets screen. onCreate looks up a
 * drawable named logo1 by name and fades it in; if there is none, Presets starts at once.
 * AnimationFadeInListener waits SPLASH_DISPLAY_LENGHT after each fade-in, then either fades out
 * toward the next queued logo or waits once more and starts Presets. AnimationFadeOutListener
 * swaps in the next drawable and starts a new fade-in, so the two listeners alternate until
 * logoList is empty. Leaving the screen finishes the activity, and the pending launch checks
 * isFinishing so it opens nothing.
 */
package com.tech.golosomenyalka.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.utils.ParamsHelper;
import com.tech.golosomenyalka.utils.VoicechangerApplication;
import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogoActivity extends VCActivity
{
	/**
	 * Extra key built from the package name; when it is true, onCreate finishes before showing
	 * anything.
	 */
	public static final String INTENT_EXTRA_EXIT = VoicechangerApplication.getContext().getPackageName() + ".exit";
	ImageView logoView;

	/**
	 * Delay in milliseconds, used after every fade-in and again before Presets is started.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	
	/**
	 * Drawable ids still to show after logo1; filled only with logo2 and drained from the front by
	 * the fade-out listener.
	 */
	List<Integer> logoList = new ArrayList<Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		
		// Checked before any view or animation setup, so an exit request shows nothing.
		boolean shouldExit = getIntent().getBooleanExtra(INTENT_EXTRA_EXIT, false);
		if (shouldExit)
		{
			finish();
			return;
		}
		
		final Intent intent = new Intent(this, Presets.class);
		
		logoView = (ImageView)findViewById(R.id.logoView);
		
		// Resolved by name at runtime; 0 means no such drawable, and the else branch skips the
		// splash entirely.
		int id1 = getResources().getIdentifier(getApplicationContext().getPackageName() + ":drawable/logo1", null, null);
		if (id1 > 0){
			int id2 = getResources().getIdentifier(getApplicationContext().getPackageName() + ":drawable/logo2", null, null);
			// logo2 is optional; with only logo1 the queue stays empty and the first fade-in leads
			// straight to the launch delay.
			if (id2 != 0)
				logoList.add(id2);

			
			logoView.setImageResource(id1);
			
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
			anim.setAnimationListener(new AnimationFadeInListener(logoView));
			logoView.startAnimation(anim); 	
			        
		}
		else{
			startActivity(intent);
		}

	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		Map<String,String> flurryParams = new HashMap<String, String>();
		flurryParams.put("branch", ParamsHelper.getBranch(this));
		flurryParams.put("device", Build.DEVICE);
		flurryParams.put("model", Build.MODEL);
		flurryParams.put("product", Build.PRODUCT);
		// Analytics event sent on every start, carrying the branch and the device, model and
		// product build fields.
		AnalyticsLogger.logEvent("log: app started", flurryParams, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	
	
	public class AnimationFadeInListener implements Animation.AnimationListener {

		
		ImageView imageView;
		public AnimationFadeInListener(ImageView imageView){
			this.imageView = imageView;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {

			@Override
			public void run() {
			
				// Trace with logo1 and logo2: logo1 fades in, after 1000 ms it fades out, logo2
				// fades in, after 1000 ms the queue is empty, so another 1000 ms passes before
				// Presets opens.
				if (logoList.size() > 0){
				Animation anim = AnimationUtils.loadAnimation(LogoActivity.this, R.anim.fadeout);
				anim.setAnimationListener(new AnimationFadeOutListener(imageView));
				
				
				imageView.startAnimation(anim);
			}
			else{
			
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {

				@Override
				public void run() {
				final Intent intent = new Intent(LogoActivity.this, Presets.class);
				
				// A splash that was left (onPause finishes it) opens nothing.
				if (!isFinishing())
					startActivity(intent);
				}}, SPLASH_DISPLAY_LENGHT);
			}
			}}, SPLASH_DISPLAY_LENGHT);
		}
	}

	public class AnimationFadeOutListener implements Animation.AnimationListener {

		ImageView imageView;
		
		public AnimationFadeOutListener(ImageView imageView){
			this.imageView = imageView;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (logoList.size() > 0){
				// Removing the head keeps each id shown only once, so the alternation stops once
				// the queue is empty.
				Integer id = logoList.get(0);
				logoList.remove(0);
				logoView.setImageResource(id);		
				Animation anim = AnimationUtils.loadAnimation(LogoActivity.this, R.anim.fadein);
				animation.setAnimationListener(new AnimationFadeInListener(logoView));
				
				anim.setAnimationListener(new AnimationFadeInListener(logoView));
				logoView.startAnimation(anim); 
				
			}
		}
	}
}
