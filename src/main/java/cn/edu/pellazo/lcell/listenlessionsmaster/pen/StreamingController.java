/*
 * Turns pen coordinates into an Android Path drawn with one fixed black stroke Paint, and gathers
 * pen status values into display text. penDown and penUp switch drawing on and off; while the pen
 * is down, addCoordinate starts a subpath at the first point and joins each later point with a
 * line. Points are shifted by the offsets and scaled to the view size given to the constructor.
 * getStreamingInfo builds a multi-line report and consumes the pending event code.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen;

import android.content.Context;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

public class StreamingController {

	final String TAG = "StreamingController";

	/**
	 * True between penDown and penUp; addCoordinate ignores every point while this is false.
	 */
	boolean m_penStatus = false;

	/**
	 * False until the first point of a stroke is added, so that point uses moveTo and later ones
	 * lineTo.
	 */
	boolean m_firstFlag = false;

	/**
	 * Pen units subtracted before scaling; both offsets are public so callers can move the origin.
	 */
	public float coordOffsetX = 830.0f;

	public float coordOffsetY = 660.0f;

	float m_scaleX;
	float m_scaleY;

	float m_x;
	float m_y;

	int m_force;

	/**
	 * -1 means no event; getStreamingInfo resets it to -1, so each event is reported once.
	 */
	int m_event = -1;

	String m_PageInfo;

	String m_pageaddress = "";
	String m_battery = ""; // battery level
	String m_memory = ""; // memory fill level

	String m_Vid;
	String m_Pid;

	String m_PenSerial;

	String m_sSoundStatus;

	/**
	 * Counts accepted points; only clearCoordinateInfo resets it, clear does not.
	 */
	long m_CoordinateCnt = 0;

	long m_DrawCoordinateCnt = 0;

	int lastLogX = 0;
	int lastLogY = 0;

	String m_swVer;

	Context mContext;

	String m_PenInfo = null;

	public StreamingController(Context context, int width, int height) {
		m_paint = new Paint();
		m_path = new Path();

		m_PenSerial = "";
		m_PageInfo = "";
		m_sSoundStatus = "All Sound : , Sleep Sound : ";
		m_PenInfo = null;

		mContext = context;

		// The pen area is taken as 6500 by 4005 units with the long side matched to the longer
		// view side; width 1300 and height 801 give both scales 0.2, and a portrait view swaps the
		// divisors.
		if (width > height) {
			m_scaleX = width / 6500.0f;
			m_scaleY = height / 4005.0f;
		} else {
			m_scaleX = width / 4005.0f;
			m_scaleY = height / 6500.0f;
		}

		// Round joins and caps plus CornerPathEffect(10) smooth the corners between short line
		// segments.
		m_paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
				| Paint.DITHER_FLAG);
		m_paint.setAntiAlias(true);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeJoin(Paint.Join.ROUND);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
		m_paint.setStrokeWidth(2);
		m_paint.setPathEffect(new CornerPathEffect(10));
		m_paint.setDither(true);

		m_paint.setLinearText(true);
		m_paint.setSubpixelText(true);

		m_paint.setColor(0xFF000000);
		m_paint.setFilterBitmap(true);

	}

	/**
	 * Resets only the drawing; pen state, last point and the coordinate count stay.
	 */
	public void clear() {
		m_path.reset();
		m_DrawCoordinateCnt = 0;
	}

	public void penEvent(int event) {
		m_event = event;
	}

	public void penUp() {
		m_penStatus = false;
		m_firstFlag = false;
		// Leaves the path's current point at the last received position in view coordinates.
		m_path.moveTo(converX(m_x), converY(m_y));

		Log.d(TAG, "Pen Up");
	}

	/**
	 * With the default offset 830 and scale 0.2, pen x 1480 maps to (1480 - 830) * 0.2 = 130.
	 */
	public float converX(float x) {
		return (x - coordOffsetX) * m_scaleX;
	}

	public float converY(float y) {
		return (y - coordOffsetY) * m_scaleY;
	}

	public boolean getPenStatus() {
		return m_penStatus;
	}

	public void penDown() {
		// A second penDown while already down also clears the first-point flag, so the next point
		// starts a new subpath.
		if (m_penStatus == true)
			m_firstFlag = false;
		m_penStatus = true;

		Log.d(TAG, "Pen Down");
	}

	public void setPenID(String id) {
		m_PenSerial = id;
	}

	public void setPageAddress(String pageaddr) {
		m_pageaddress = pageaddr;
	}

	public void setPageInfo(int sec, int book, int page) {
		m_PageInfo = "Shelf : " + sec + ", Book : " + book + ", Page : " + page;
	}

	public void setBattery(String battery) {
		m_battery = battery;
	}

	public void setMemory(String memory) {
		m_memory = memory;
	}

	public void setSoundStatus(byte all_sound, byte sleep_sound) {
		String soundAll, soundSleep;

		// Any nonzero byte reads as On.
		if (all_sound == 0)
			soundAll = "Off";
		else
			soundAll = "On";

		if (sleep_sound == 0)
			soundSleep = "Off";
		else
			soundSleep = "On";

		m_sSoundStatus = "All Sound : " + soundAll + ", Sleep Sound : "
				+ soundSleep;
	}

	public void setVidPid(String vid, String pid) {
		m_Vid = vid;
		m_Pid = pid;
	}

	public void setSWVer(String ver) {
		m_swVer = ver;
	}

	/**
	 * Returns the live Paint, so callers draw with the same object this controller configured.
	 */
	public Paint getPaint() {
		return m_paint;
	}

	/**
	 * Returns the live Path; later points change what the caller draws.
	 */
	public Path getPath() {
		return m_path;
	}

	public void setPenInfo(String str) {
		m_PenInfo = str;
	}

	public void clearCoordinateInfo() {
		m_CoordinateCnt = 0;
	}

	Paint m_paint;
	Path m_path;

	public void addCoordinate(int x, int y, int f, long millis) {
		if (m_penStatus && m_firstFlag == false) {
            m_firstFlag = true;
            m_path.moveTo(converX(x), converY(y));
            m_x = x;
            m_y = y;
            m_force = f;
            Log.d("COOORD", "In] X = " + converX(x) + "   Y = " + converY(y) +
					" ] X = " + x  + "   Y ="+y);
		} else if (m_penStatus) {
            m_path.lineTo(converX(x), converY(y));
            m_x = x;
            m_y = y;
            m_force = f;
			Log.d("COOORD", "Out] X = " + converX(x) + " Y = " + converY(y) +
					" ] X = " + x + "   Y ="+y);
		} else
			return;
		// Last point kept as view coordinates truncated to int.
		lastLogX = (int) converX(x);
		lastLogY = (int) converY(y);
		m_CoordinateCnt++;
	}

	public String getStreamingInfo() {
		String m_str = "Pen ID : " + m_PenSerial + ", Pen S/W Version : "
				+ m_swVer + "\n";

		m_str += "Pen Mode : " + ", Vid : " + m_Vid + ", Pid : " + m_Pid
				+ "\n";

		m_str += "Sound Status :" + m_sSoundStatus + "\n";

		m_str += "Page Info : " + m_PageInfo + "\n";

		m_str += "Coordinate X : " + m_x + ", Y : " + m_y + ", Force : "
				+ m_force + "\n";

		if (m_penStatus)
			m_str += "Pen Status : Pen Down" + "\n";
		else
			m_str += "Pen Status : Pen Up" + "\n";

		// Codes 0 to 4 each add an event line; any other value adds nothing.
		switch (m_event) {
			case 0:
				m_str += "EVENT : STATUS_NO_POSTION_DECODE_FAILED" + "\n";
				break;

			case 1:
				m_str += "EVENT : STATUS_NO_POSTION_LOCKED_SEGMENT" + "\n";
				break;

			case 2:
				m_str += "EVENT : STATUS_NO_POSTION_NON_ANOTO_PAPER" + "\n";
				break;

			case 3:
				m_str += "EVENT : STATUS_NO_POSTION_FRAME_SKIPPED" + "\n";
				break;

			case 4:
				m_str += "EVENT : STATUS_NO_POSTION_CAMERA_RESTARTED" + "\n";
				break;

			default:
				break;
		}
		m_event = -1;

		// Battery and memory come last, with no trailing newline.
		m_str += "Remained Battery : " + m_battery + ", Memory Fill Level : "
				+ m_memory;

		return m_str;
	}

	public String getPageAddressInfo() {
		String m_str = "Page Address : " + m_pageaddress;
		return m_str;
	}

}
