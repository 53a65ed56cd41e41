/*
 * Shows a grid of media tiles (video, audio, photo or doodle) whose thumbnails load through Glide,
 * each with a delete icon that removes the item from the list and refreshes the grid. In mode 2
 * the grid uses the media tile layout and adds a trailing camera tile while there are fewer than
 * nine items; other modes show exactly the list's items. Delete edits the very list passed to the
 * constructor, so the caller sees the removals.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;

import com.bumptech.glide.Glide;

import java.util.List;

public class NoteGridviewAdapter extends BaseAdapter {

    private Context context;
    private List<Media> list;
    private int mMode;
    private Bitmap bitmap = null;

    public NoteGridviewAdapter(Context context, List<Media> list, int mode) {
        this.context = context;
        this.list = list;
        mMode = mode;
    }


    @Override
    public int getCount() {
        // Caps the grid at nine cells. With 3 items, mode 2 returns 4, and the fourth cell is the
        // camera tile; with 9 or more items it returns 9, and no camera tile appears.
        if (mMode == 2) {
            return list.size() < 9 ? list.size() + 1 : 9;
        } else {
            return list != null ? list.size() : 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            int resLayout = 0;
            if (mMode == 2) {

                resLayout = R.layout.grid_item_file_media;

            } else {
                resLayout = R.layout.grid_item_file;
            }
            // Inflating with a null parent means the grid's layout parameters are not applied to
            // the tile's root view at inflation time.
            convertView = LayoutInflater.from(context).inflate(resLayout, null);
            viewHolder.mediaImage = (ImageView) convertView.findViewById(R.id.media_image);
            viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_media_delete);
            viewHolder.tvSeconds = (TextView) convertView.findViewById(R.id.tv_media_seconds);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Cleared first because a recycled tile may still show an earlier video's duration.
        viewHolder.tvSeconds.setText("");
        // The cell just past the last item is the camera tile, which exists only in mode 2 with
        // fewer than nine items; it has no delete icon.
        if (position == list.size()) {
            Glide.with(context).load(R.drawable.default_camera).into(viewHolder.mediaImage);
            viewHolder.ivDelete.setVisibility(View.GONE);
        } else {
            viewHolder.ivDelete.setVisibility(View.VISIBLE);
            // Set on every bind so the captured position matches the tile; removing an item shifts
            // the later ones down by one, and notifyDataSetChanged rebinds them.
            viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
            Media media = list.get(position);
            // The type string picks the thumbnail. Video loads its image and shows its length in
            // seconds, and audio shows a fixed icon. Photo and doodle load the local file when
            // there is one, otherwise the URL, scaled to 100 by 100, and any other type shows a
            // default icon.
            if (media.getType().equals("video")) {
                Glide.with(context).load(media.getImage()).error(R.drawable.default_video).into(viewHolder.mediaImage);
                viewHolder.tvSeconds.setText(media.getSeconds() + "″");
            } else if (media.getType().equals("audio")) {
                Glide.with(context).load(R.drawable.default_adiou).into(viewHolder.mediaImage);

            } else if (media.getType().equals("photo") || media.getType().equals("doodle")) {
                if (media.getFile() != null) {
                    Glide.with(context).load(media.getFile()).error(R.drawable.default_photo).override(100, 100).into(viewHolder.mediaImage);
                } else {
                    String path = media.getUrl();
                    Glide.with(context).load(path).error(R.drawable.default_photo).override(100, 100).into(viewHolder.mediaImage);
                }
            } else {
                Glide.with(context).load(R.drawable.ic_default).into(viewHolder.mediaImage);
            }
        }


        return convertView;
    }

    class ViewHolder {
        ImageView mediaImage;
        ImageView ivDelete;
        TextView tvSeconds;
    }
}
