/*
 * Displays a list of image files, one image per row. getView decodes the file at the requested
 * position with BitmapFactory and puts the result in the row's ImageView. A Viewholder kept in
 * each row's tag lets recycled rows skip the view lookup.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;

import java.io.File;
import java.util.List;

public class PenAdapter extends BaseAdapter {
    Context context;
    /**
     * Holds the bitmap decoded by the latest getView call. Each bound row overwrites it, so it
     * refers to whichever row was bound last.
     */
    public Bitmap bitmap1 = null;
    List<File> listFile;

    @Override
    public int getCount() {
        return listFile.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public PenAdapter(Context context, List<File> listMedia) {
        this.context = context;
        this.listFile = listMedia;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;

        // A row is inflated only when the list offers no recycled view. The holder stored in the
        // tag carries the ImageView into later binds.
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.pen_listview_item, null);

            viewholder.iv = (ImageView) convertView.findViewById(R.id.iv);

            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        // For a null entry nothing is set, so a recycled row keeps the image from its earlier
        // position.
        if (listFile.get(position) != null) {
            Util.getBitmapDegree(listFile.get(position).toString());
            Log.d("fileName",listFile.get(position).getAbsolutePath()+","+listFile.get(position).getName());
            // The whole file is decoded on each bind, on the thread that calls getView.
            bitmap1 = BitmapFactory.decodeFile(listFile.get(position).toString());
            viewholder.iv.setImageBitmap(bitmap1);
        }


        return convertView;
    }

    class Viewholder {
        ImageView iv;
    }
}
