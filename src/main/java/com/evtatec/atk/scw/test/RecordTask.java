/*
 * Records pen strokes from a single-character widget into a text file. The constructor registers
 * this object as the widget's pen-down, move, up and abort listener, and opens a .itf file under
 * /sdcard/ named after the current time. Pen events build one stroke in mPoints, and only pen-up
 * writes it out as an AddStroke block, so an aborted stroke never reaches the file.
 */
package com.evtatec.atk.scw.test;

import android.app.Activity;
import android.util.Log;

import com.evtatec.atk.core.CaptureInfo;
import com.evtatec.atk.scw.SingleCharWidgetApi;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordTask implements SingleCharWidgetApi.OnPenDownListener, SingleCharWidgetApi.OnPenMoveListener,
		SingleCharWidgetApi.OnPenUpListener, SingleCharWidgetApi.OnPenAbortListener {

	private static final String TAG = "RecordTask";

	/**
	 * Holds the points of the stroke in progress; pen-down and abort reset it, so its contents
	 * always come from a single stroke.
	 */
	private List<CaptureInfo> mPoints;
	
	/**
	 * Stays null if the file cannot be opened, and dump then writes nothing, while recording
	 * itself carries on.
	 */
	private FileWriter mWriter;
	
	public RecordTask(Activity activity, SingleCharWidgetApi widget) {
		widget.setOnPenDownListener(this);
		widget.setOnPenMoveListener(this);
		widget.setOnPenUpListener(this);
		widget.setOnPenAbortListener(this);

		mPoints = new ArrayList<CaptureInfo>();
	
		try {
			final String filePath = "/sdcard/";
			final String pattern = "yyyy-MM-dd_HH-mm-ss";
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			final String fileName = format.format(new Date());
			
			mWriter = new FileWriter(filePath + fileName + ".itf");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPenDown(SingleCharWidgetApi w, CaptureInfo point) {
		// Each stroke starts with the pen-down point.
		mPoints.clear();
		mPoints.add(point);
	}

	@Override
	public void onPenMove(SingleCharWidgetApi w, CaptureInfo point) {
		mPoints.add(point);
	}

	@Override
	public void onPenUp(SingleCharWidgetApi w, CaptureInfo point) {
		mPoints.add(point);
		dump();
	}

	@Override
	public void onPenAbort(SingleCharWidgetApi w) {
		mPoints.clear();
	}
	
	/**
	 * Writes the recorded stroke to the ITF file.
	 */
	private void dump() {	
		// Each point becomes one line of x y t f w. Flushing after every stroke puts that stroke
		// in the file before the next pen-down.
		if (mWriter != null && !mPoints.isEmpty()) {
			try {	
				Log.d(TAG, "Writing stroke (" + mPoints.size() + " points)");
				mWriter.write("AddStroke\n");
				for (CaptureInfo point : mPoints) {
					mWriter.write(String.format("%f %f %d %f %f\n",
							point.getX(), point.getY(), point.getT(), point.getF(), point.getW()));
				}
				mWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
