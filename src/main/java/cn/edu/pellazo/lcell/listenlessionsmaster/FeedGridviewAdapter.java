/*
 * Feeds a grid with the files of the images chosen for the feedback. Each cell loads its file
 * through Glide and shows default_photo until the image is ready. A cell's delete mark posts a
 * FeedBackEntity carrying that cell's position on the default EventBus. The list itself is not
 * changed here; it is taken as given and only read.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.FeedBackEntity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The feedback's chosen images; an image's delete mark posts its position on the EventBus for
 * FeedBackActivity to take it out.
 */
public class FeedGridviewAdapter extends BaseAdapter {
    private final Context context;
    private final List<File> files;

    public FeedGridviewAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, because the files carry no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_image, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv);
        Glide.with(context).load(files.get(position)).placeholder(R.drawable.default_photo).into(image);
        // The listener is set again every time the cell is drawn. A recycled view therefore posts
        // the position it shows now, not the one it was first made for.
        convertView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FeedBackEntity(position));
            }
        });
        return convertView;
    }
}
