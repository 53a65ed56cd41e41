/*
 * Replays strokes read from an asset ITF file on a single-character widget, as if they were drawn
 * by hand. replay reads the strokes scaled to the widget's width and height and starts the task.
 * doInBackground then walks each stroke on a background thread, posts pen-down, move and up calls
 * to the UI thread, and sleeps between points and between strokes.
 */
package com.evtatec.atk.scw.test;

import android.app.Activity;
import android.os.AsyncTask;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.core.Path;
import com.evtatec.atk.scw.SingleCharWidget;
import com.evtatec.atk.scw.SingleCharWidgetApi;
import com.evtatec.atk.text.common.test.AssetsItfReader;

import java.util.List;

public class ReplayTask extends AsyncTask<Path, Void, Void> {
	
	private Activity mActivity;
	
	private SingleCharWidgetApi mWidget;
	
	private float mSpeedScaleFactor; // increase the value to speed-up
	
	private int mSamplingRate; // in pt/s (0 to not use timing information)
	
	private int mStrokeDelay; // in ms (0 to not wait between two strokes)

	public ReplayTask(Activity activity, SingleCharWidgetApi widget) {		
		mActivity = activity;
		mWidget = widget;
		mSpeedScaleFactor = 1.0f;
		mSamplingRate = 50;
		mStrokeDelay = 100;
	}	
	
	public void setSpeedScaleFactor(float speedScaleFactor) {
		mSpeedScaleFactor = speedScaleFactor;
	}
	
	/**
	 * AsyncTask.execute runs only once per instance, so each ReplayTask can replay one file.
	 */
	public void replay(String filename) {
		SingleCharWidget w = (SingleCharWidget) mWidget;
		AssetsItfReader itf = new AssetsItfReader(mActivity, filename, w.getWidth(), w.getHeight());
		// Play background task ...
		execute(itf.getStrokes());
	}
	
	@Override
	protected Void doInBackground(Path... strokes) {
		for (Path stroke : strokes) {
			List<CaptureInfo> points = stroke.points();
			if (points.size() == 0) {
				// nothing to do here			
			} else if (points.size() == 1) {
				penDown(points.get(0));
				penUp(points.get(0));
			} else {
				int i = 0;
				for (final CaptureInfo point : points) {
					if (i == 0) { // 1st point of the stroke
						penDown(point);
					} else if (i == points.size()-1) { // last point of the stroke
						penUp(point);
					} else {
						penMove(point);
					}
					// At 50 pt/s each point waits 1000 / 50 = 20 ms, and a speed factor of 2
					// halves that to 10 ms. The last point also waits, before the stroke delay.
					if (mSamplingRate != 0) {
						wait(1000 / mSamplingRate);
					}
					i++;
				}
			}

			if (mStrokeDelay != 0) {
				wait(mStrokeDelay);
			}
		}
		return null;
	};
	
	/**
	 * Widget calls are posted to the UI thread instead of being made here. Since they are all
	 * posted from this one background thread, they run in the order they were sent.
	 */
	private void penDown(final CaptureInfo point) {
		mActivity.runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				mWidget.penDown(point);
			}
		});				
	}
	
	private void penMove(final CaptureInfo point) {
		mActivity.runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				mWidget.penMove(point);
			}
		});	
	}
	
	private void penUp(final CaptureInfo point) {
		mActivity.runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				mWidget.penUp(point);
			}
		});					
	}
	
	private void wait(int milliseconds) {
		try {
			Thread.sleep(Math.round(milliseconds / mSpeedScaleFactor));
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}
	}
	
}
