/*
 * Reads question regions from a JSON asset into shared lists, then crops each region of one page
 * out of a rendered page bitmap and saves each crop as a JPEG in the background. One shared
 * instance is used, and getInstance also stores the static context that initScreenInfo and the
 * save task read, so it must be called first. readFileToList must run before buildBitmap, because
 * buildBitmap reads the areaList and pageList it fills. initScreenInfo sets the density that
 * dip2px needs for the crop margin; until it runs, that margin is zero.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.edu.pellazo.lcell.listenlessionsmaster.pen.StreamingController;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean.Area;

import com.minobex.digitalpen.common.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DemoUtils {
    public float mDensity;
    public int mDensityDPI;
    public int mScreenWidth;
    public int mScreenHeight;

    /**
     * Created eagerly; getInstance returns this same object every time and only replaces the
     * stored context.
     */
    public static DemoUtils instance = new DemoUtils();
    private static Context mContext;

    public int mTitleBarHeight;
    public int mStatusBarHeight;

    /**
     * One entry per area across all pages; pageList holds each page's pageDzZone in file order, so
     * a 1-based page number minus one indexes it.
     */
    List<Area> areaList = new ArrayList<Area>();
    List<String> pageList = new ArrayList<String>();


    private DemoUtils() {
    }

    public static DemoUtils getInstance(Context context) {
        mContext = context;
        return instance;
    }

    //读取assets中的题目区域文件到areaList里面
    public List<Area> readFileToList(Context mContext, String fileName) {
        // Clearing first makes each call replace, rather than add to, the areas and pages from the
        // last file.
        areaList.clear();
        pageList.clear();
        StringBuffer sb = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            InputStreamReader inputreader = new InputStreamReader(mContext.getAssets().open(fileName));
            bufferedReader = new BufferedReader(inputreader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null)
                sb.append(line);

            JSONObject rootObject = new JSONObject(sb.toString());
            JSONObject dataJSONObject = rootObject.optJSONObject("data");
            JSONArray listJSONArray = dataJSONObject.optJSONArray("list");
            // Only the first entry of data.list is read.
            JSONObject subjectList = listJSONArray.getJSONObject(0);

            JSONArray pagesJSONArray = subjectList.optJSONArray("pages");

            // 遍历pages, 读取pageDzZone和areasJSONArray
            if (pagesJSONArray != null && pagesJSONArray.length() > 0) {
                for (int i = 0; i < pagesJSONArray.length(); i++) {
                    JSONObject pagesJSONObject = pagesJSONArray.optJSONObject(i);
                    String pageDzZone = pagesJSONObject.optString("pageDzZone");
                    pageList.add(pageDzZone);

                    JSONArray areasJSONArray = pagesJSONObject.optJSONArray("areas");
                    // A page without an areas array yields null here, and the resulting exception
                    // ends the parse in the catch below, keeping what was read so far.
                    int jsonLength = areasJSONArray.length();
                    // 遍历areasJSONArray, 读取areas
                    for (int j = 0; j < jsonLength; j++) {
                        Area area = new Area();
                        JSONObject areasJSONObject = areasJSONArray.getJSONObject(j);
                        area.id = areasJSONObject.optInt("id");
                        area.pageDzZone = pageDzZone;
                        // Coordinates arrive as strings; a missing or non-numeric value throws
                        // NumberFormatException, which also ends the parse at this area.
                        area.x1 = Integer.parseInt(areasJSONObject.optString("x1"));
                        area.x2 = Integer.parseInt(areasJSONObject.optString("x2"));
                        area.y1 = Integer.parseInt(areasJSONObject.optString("y1"));
                        area.y2 = Integer.parseInt(areasJSONObject.optString("y2"));
                        area.w = area.x2 - area.x1;
                        area.h = area.y2 - area.y1;
                        LogUtil.d("area.w::" + area.w + ",area.h::" + area.h);

                        area.type = areasJSONObject.optString("type");

                        // getJSONObject throws when properties is absent, so such an area and all
                        // after it are dropped.
                        JSONObject properties = areasJSONObject.getJSONObject("properties");
                        area.name = properties.optString("name");

                        area.section = areasJSONObject.optString("section");

                        areaList.add(area);
                    }
                    //结束遍历areasJSONArray
                }
                //结束遍历pages
            }


        } catch (Exception e) {
            // Read and parse errors are only printed; the caller still gets whatever list was
            // built.
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }

        Log.d("areaList", String.valueOf(areaList.size()));
        return areaList;
    }


    public void buildBitmap(Bitmap bitmap, int pageNumber, StreamingController controller, String id) {
        // pageNumber is 1-based, so page 1 reads pageList[0]; a number past the pages read throws
        // IndexOutOfBoundsException.
        int pageIndex = pageNumber - 1;
        if (bitmap != null && areaList != null) {
            String pageCurrent = pageList.get(pageIndex);
//        截取属于当前页面pageDzZone的区域，保存文件
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap destBmp;
            int areaWidth = 0;  // 选框宽度
            int areaHeight = 0;  // 选框高度
            int bitmapWidth = 0;
            int bitmapHeight = 0;

            int areaListSize = areaList.size();  // 题目数量

            // A 2 dp margin in pixels, added only to the start corner so the crop begins just
            // inside the region; at density 2.0 it is 4 px.
            int errorValue = dip2px(2);

            for (int i = 0; i < areaListSize; i++) {
                Area currentArea = areaList.get(i);

                if (pageCurrent.equals(currentArea.pageDzZone)) {

                    // converX and converY map pen coordinates to bitmap pixels; the start corner
                    // is clamped at 0, the end corner is not.
                    int areaX1 = Math.max(0, (int) controller.converX(currentArea.x1) + errorValue);  // 起始点X
                    int areaY1 = Math.max(0, (int) controller.converY(currentArea.y1) + errorValue);  // 起始点Y
                    int areaX2 = (int) controller.converX(currentArea.x2);
                    int areaY2 = (int) controller.converY(currentArea.y2);
                    areaWidth = areaX2 - areaX1;
                    areaHeight = areaY2 - areaY1;

                    bitmapWidth = Math.min(width, areaWidth);
                    bitmapHeight = Math.min(height, areaHeight);

                    // Keeps the crop inside the bitmap: with width 1000, areaX1 900 and areaWidth
                    // 300, bitmapWidth is first min(1000, 300) = 300, then 1000 - 900 = 100.
                    if (areaX1 + bitmapWidth > width) {
                        bitmapWidth = width - areaX1;
                    }
                    if (areaY1 + bitmapHeight > height) {
                        bitmapHeight = height - areaY1;
                    }

                    // createBitmap throws IllegalArgumentException when the width or height is not
                    // positive or the start lies outside the bitmap; nothing here catches it.
                    destBmp = Bitmap.createBitmap(bitmap, areaX1, areaY1, bitmapWidth, bitmapHeight);

                    String fileName = getCutName(currentArea.section, currentArea.name);
                    // Each crop runs in its own task; id names the subfolder under Pen that
                    // receives it.
                    new SaveTakePhotoTask().execute(fileName, destBmp, id);
                }
            }
        }
    }

    //            异步任务保存截图文件
    class SaveTakePhotoTask extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params) {
            // Parameters arrive in the order file name, bitmap, folder id, as buildBitmap passes
            // them.
            String fileName = (String) params[0];
            Bitmap bitmap = (Bitmap) params[1];
            String id = (String) params[2];
            // Runs off the main thread and uses the context stored by getInstance.
            String photoPath = FileUtils.saveImage(FileUtils.getTakePhotoSavePath(mContext, id), fileName, bitmap);
            return photoPath;
        }

        @Override
        protected void onPostExecute(String photoPath) {
            super.onPostExecute(photoPath);
            Log.d("photoPath", photoPath);
        }
    }

    //    设置截图名字，section为空时只用name
    private String getCutName(String secStr, String name) {
        String cutName;
        // section comes from optString, which gives an empty string when absent; name "A3" then
        // gives "A3.jpg", and with section "2" it gives "2_A3.jpg".
        if (secStr.equals("")) {
            cutName = name + ".jpg";
        } else {
            cutName = secStr + "_" + name + ".jpg";
        }
        return cutName;
    }


    //initScreenInfo获取屏幕大小
    public void initScreenInfo() {
        // Reads the context from getInstance; dip2px needs the density set here.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        this.mScreenWidth = dm.widthPixels;
        this.mScreenHeight = dm.heightPixels;
        this.mDensity = dm.density;
        this.mDensityDPI = dm.densityDpi;
        LogUtil.d("--mScreenWidth==" + mScreenWidth + ",h==" + mScreenHeight + ",d==" + mDensity + ",dpi==" + this.mDensityDPI);
        initStatusBar(mContext);
    }

    //initStatusBar 获取状态栏高度
    public void initStatusBar(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int statusBarHeight = 0;
        try {
            // Finds the status bar height resource id by reflection on the internal dimen class,
            // then turns it into pixels; on any failure mStatusBarHeight keeps its earlier value,
            // zero at first.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
            this.mStatusBarHeight = statusBarHeight;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public int dip2px(float dpValue) {
        // Rounds density times dp: 2 dp at density 2.75 is 5.5, which rounds to 6.
        return Math.round(this.mDensity * dpValue);
    }
}
