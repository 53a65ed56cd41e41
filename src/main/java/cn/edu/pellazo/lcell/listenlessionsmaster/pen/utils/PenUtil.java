/*
 * Collects the points of the stroke being drawn in one shared static list, and exports every
 * Stroke stored in the default Realm as a JSON string. saveStrokeTemp appends one point, getStroke
 * returns that same list, and clear empties it for the next stroke.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils;

import android.util.Log;

import cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean.Point;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean.Stroke;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PenUtil {
    // 一笔笔迹
    private static RealmList<Point> stroke = new RealmList<>();

    public static RealmList<Point> saveStrokeTemp(short x, short y) {
        Point point = new Point();
        point.setX(x);
        point.setY(y);
        stroke.add(point);
        return stroke;
    }

    public static RealmList<Point> getStroke() {
        Log.d("pen", stroke.toString());
        return stroke;
    }

    public static void clear() {
        stroke.clear();
    }

    // 将 Realm 中的 Stroke 笔迹轨迹转换为json字符串
    public static String saveToFile() {
        // Each stroke becomes {"s":[[x,y],...],"n":section,"t":type}; two points give s
        // [[10,20],[11,22]]. With no strokes stored, the result is [].
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Stroke> sets = realm.where(Stroke.class).findAll();
        JSONArray setsJson = new JSONArray();
        if (sets.size() != 0) {
            for (Stroke stroke : sets) {
                JSONObject strokeJson = new JSONObject();
                JSONArray strokeArray = new JSONArray();
                for (Point point : stroke.getStroke()) {
                    JSONArray point_array = new JSONArray();
                    point_array.put(point.getX());
                    point_array.put(point.getY());
                    strokeArray.put(point_array);
                }
                try {
                    strokeJson.put("s", strokeArray);
                    strokeJson.put("n", stroke.getSectionNumber());
                    strokeJson.put("t", stroke.getType());
                    setsJson.put(strokeJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d("jsonPen", setsJson.toString());
        }
        // Closed only after every managed object has been read, because they cannot be read once
        // the Realm is closed.
        realm.close();

        return setsJson.toString();
    }
}
