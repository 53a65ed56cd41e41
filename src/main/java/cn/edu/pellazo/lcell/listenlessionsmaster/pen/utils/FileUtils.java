/*
 * Stores pen output on disk: JPEG crops and page backgrounds in one folder per id under Pen, and
 * the Realm strokes as strokes.json. getTakePhotoSavePath picks external app files when storage is
 * mounted and internal files otherwise, creates the folder, and returns its path. saveImage,
 * initBgImage and readImg then write or read images in that folder. saveJson takes the JSON text
 * from PenUtil.saveToFile and writes it with writeFile.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileUtils {

    /**
     * @param path     文件路径
     * @param fileName 文件名称
     * @param bitmap   图片
     * @return 图片地址
     */
    public static String saveImage(String path, String fileName, Bitmap bitmap) {
        File file = null;
        try {
            // file is set before the stream opens, so the path is returned even when an
            // IOException stopped the write.
            file = new File(path, fileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            // 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 返回文件路径
        return file != null ? file.getAbsolutePath() : null;

    }

    /**
     * @param path 本地json文件路径
     */
    public static String saveJson(String path) {
        // The name never changes, so each export overwrites the last one in that folder.
        String strokeJson = "strokes.json";
        File json = new File(path, strokeJson);    //保存json文件路径

        String setsJson = null;
        try {
            setsJson = PenUtil.saveToFile();
            writeFile(json.getPath(), setsJson);
            Log.d("jsonPen", "保存json文件到本地成功！");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returned whether or not the write succeeded.
        return json.getPath();
    }


    /**
     * Replaces any earlier content and adds a line separator after the text.
     */
    public static void writeFile(String fileName, String sets) throws IOException {
        FileWriter writer = new FileWriter(fileName);
        PrintWriter out = new PrintWriter(writer);
        String str = sets;
        out.write(str);
        out.println();

        writer.close();
        out.close();
    }


    /**
     * Returns root + "/Pen/" + dirName + "/" and creates the two levels one mkdir at a time,
     * parent first, since mkdir makes no missing parents; dirName "abc" gives .../Pen/abc/.
     */
    public static String getTakePhotoSavePath(Context context, String dirName) {
        String rootPath = "";
        if (hasSdCard()) {
            rootPath = context.getExternalFilesDir("").toString();
        } else {
            rootPath = context.getFilesDir().toString();
        }
        rootPath += "/Pen/";
        String secondPath = rootPath + dirName + "/";
        File file = new File(rootPath);
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(secondPath);
        if (!file2.exists()) {
            file2.mkdir();
        }
        return secondPath;
    }

    public static boolean hasSdCard() {
        // True only when the external storage state is MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 　　* 根据当地的文件路径读取图片文件
     * 　　* @return　背景图
     */
    public static Bitmap readImg(String filePath, String fileName) {
        byte[] buffer = null;
        Bitmap mBackgroundBmp1 = null;
        String fileStr = filePath + File.separator + fileName;
        // Returns null when there is no such file. Without mounted external storage the pages were
        // written to internal storage (getTakePhotoSavePath) and are read from there.
        if (!new File(fileStr).exists()) {
            return mBackgroundBmp1;
        }
        try {
            FileInputStream fin = new FileInputStream(fileStr);
            // available() is taken as the whole file length, and one read fills the buffer.
            int length = fin.available();
            buffer = new byte[length];
            fin.read(buffer);
            fin.close();

        } catch (Exception e) {

            e.printStackTrace();
            return mBackgroundBmp1;

        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        // The decoded image is redrawn onto a new ARGB_8888 bitmap of the same size, so the caller
        // gets a mutable copy it can draw on.
        mBackgroundBmp1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(mBackgroundBmp1);
        canvas1.drawBitmap(bitmap, 0, 0, null);

        return mBackgroundBmp1;
    }

    /**
     * @param context
     * @param id      保存在sdcard中的目录名
     */
    public static void initBgImage(Context context, String id) {
        // Renders four layout templates to page01.jpg through page04.jpg at JPEG quality 80; an
        // IOException stops at the failing page, and earlier pages stay written.
        String rootPath = getTakePhotoSavePath(context, id);

        LayoutInflater mInflater = LayoutInflater.from(context);
        try {
            View view = mInflater.inflate(R.layout.template_draw_1, null);
            Bitmap bitmap = ViewUtils.getInstance().convertViewToBitmap(view);
            File file = new File(rootPath, "page01.jpg");
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.close();

            View view2 = mInflater.inflate(R.layout.template_draw_2, null);
            Bitmap bitmap2 = ViewUtils.getInstance().convertViewToBitmap(view2);
            File file2 = new File(rootPath, "page02.jpg");
            FileOutputStream outputStream2 = new FileOutputStream(file2);
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 80, outputStream2);
            outputStream2.close();

            View view3 = mInflater.inflate(R.layout.template_draw_3, null);
            Bitmap bitmap3 = ViewUtils.getInstance().convertViewToBitmap(view3);
            File file3 = new File(rootPath, "page03.jpg");
            FileOutputStream outputStream3 = new FileOutputStream(file3);
            bitmap3.compress(Bitmap.CompressFormat.JPEG, 80, outputStream3);
            outputStream3.close();

            View view4 = mInflater.inflate(R.layout.template_draw_4, null);
            Bitmap bitmap4 = ViewUtils.getInstance().convertViewToBitmap(view4);
            File file4 = new File(rootPath, "page04.jpg");
            FileOutputStream outputStream4 = new FileOutputStream(file4);
            bitmap4.compress(Bitmap.CompressFormat.JPEG, 80, outputStream4);
            outputStream4.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
