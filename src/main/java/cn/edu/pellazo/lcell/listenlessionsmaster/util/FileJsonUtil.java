/*
 * Saves and loads a list of CourseRecord objects as a JSON array in an app-private file named at
 * construction, and deletes files or directory trees recursively. Each record is serialised by
 * Gson into a JSON string and stored as a string element of the array. Loading therefore reads
 * each element as text and runs Gson over it, so the two methods must stay in step.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.content.Context;
import android.util.Log;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class FileJsonUtil {
	private Context mContext;
	private String mFilename;

	public FileJsonUtil(Context c, String fileName) {
		mContext = c;
		mFilename = fileName;
	}

	/**
	 * 获取全部听课记录
	 */
	public ArrayList<CourseRecord> loadCourseRecords() throws IOException,
			JSONException {
		// A missing file is caught below and yields this empty list. Other I/O or JSON errors
		// propagate to the caller.
		ArrayList<CourseRecord> records = new ArrayList<CourseRecord>();
		BufferedReader reader = null;
		try {
			// 打开并读取文件
			FileInputStream in = mContext.openFileInput(mFilename);
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder jsonString = new StringBuilder();
			String line = null;
			// Lines are joined without separators, which JSON tolerates because line breaks are
			// only whitespace between tokens.
			while ((line = reader.readLine()) != null) {
				jsonString.append(line);
			}
			// 返回Json分析得到的对象
			JSONArray array = (JSONArray) new JSONTokener(
					jsonString.toString()).nextValue();
			// getString matches saveCourseRecords, which stores each record as a string element
			// rather than a nested object.
			for (int i = 0; i < array.length(); i++) {
				Gson gson = new Gson();
				CourseRecord cr = gson.fromJson(array.getString(i),
						CourseRecord.class);
				records.add(cr);
			}
		} catch (FileNotFoundException e) {
			// 文件不存在时返回空列表
			e.printStackTrace();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return records;
	}

	public void saveCourseRecords(ArrayList<CourseRecord> records)
			throws JSONException, IOException {
		// 创建一个空的JSONArray
		JSONArray array = new JSONArray();
		for (CourseRecord record : records) {
			Gson g = new Gson();
			String crJson = g.toJson(record);
			Log.e("TAG", "" + crJson);
			array.put(crJson);
		}
		// 向数据写入JSONArray
		Writer writer = null;
		// MODE_PRIVATE replaces any existing file, so the saved list overwrites the previous one
		// instead of appending.
		try {
			// 激活私有文件
			FileOutputStream out = mContext.openFileOutput(mFilename,
					Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(out);
			writer.write(array.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("TAG", "" + e.getMessage(), e);
			// The exception is rethrown after logging, so callers still see the failure.
			throw e;
		} finally {
			if (writer != null) {
				// Closing the writer flushes its buffered text into the file.
				writer.close();
			}
		}
	}

	/**
	 * Children are deleted before their directory because File.delete fails on a non-empty
	 * directory. A path that does not exist is left alone.
	 */
	public static void deleteFolder(File file) {
		if (file.exists()) {
			if (file.isDirectory()) { // 处理目录
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFolder(files[i]); // 递归处理子目录
				}
			}
			file.delete(); // 删除目录本身
		}
	}
}
