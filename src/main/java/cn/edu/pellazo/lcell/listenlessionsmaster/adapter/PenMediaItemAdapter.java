/*
 * Binds a list of Media entries to RecyclerView cells, each with an image and a seconds label. The
 * media type decides what goes into the cell. Videos get a Glide-loaded thumbnail and a duration,
 * audio gets a fixed icon, and photos or doodles load from a local file or a URL. Taps and long
 * presses on the image are passed to optional listeners along with the bound position. The list
 * can be swapped with setMediaList, but the caller must then notify the adapter before the
 * RecyclerView shows the new contents.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;

import com.bumptech.glide.Glide;

import java.util.List;

public class PenMediaItemAdapter extends RecyclerView.Adapter<PenMediaItemAdapter.ViewHolder> {


    private List<Media> mediaList;
    private Context mContext;
    private OnItemClickListener onItemClickListener = null;
    private OnItemLongClickListener onItemLongClickListener = null;

    public PenMediaItemAdapter(Context mContext, List<Media> mediaList) {
        this.mContext = mContext;
        this.mediaList = mediaList;
    }

    /**
     * Only the reference is replaced and nothing is notified here, so the caller has to trigger
     * the refresh.
     */
    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * Receives the tapped view and the position the cell was bound at.
     */
    public static interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public static interface OnItemLongClickListener {
        void onLongClick(View view, int position);
    }

    /**
     * The listener fields are checked in onBindViewHolder, so a listener set after a cell is bound
     * reaches that cell only when it is bound again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pen_media, parent, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Media media = mediaList.get(position);
        // Example: a video with 12 seconds shows "12″". The double prime is appended after the
        // number. Types other than the four handled leave the image and the text exactly as a
        // previous binding set them.
        if (media.getType().equals("video")) {
            Glide.with(mContext).load(media.getImage()).error(R.drawable.default_video).into(holder.mediaImage);
            // Text is set in every handled branch, so a recycled cell never keeps a stale
            // duration.
            holder.tvSeconds.setText(media.getSeconds() + "\u2033");
        } else if (media.getType().equals("audio")) {
            holder.mediaImage.setImageResource(R.drawable.default_adiou);
            holder.tvSeconds.setText("");
        } else if (media.getType().equals("photo") || media.getType().equals("doodle")) {
            holder.tvSeconds.setText("");
            // The local file is preferred; the URL is used only when no file is attached. Either
            // way the image is loaded at 100 by 100.
            if(media.getFile()!=null){
                Glide.with(mContext).load(media.getFile()).error(R.drawable.default_photo).override(100, 100).into(holder.mediaImage);
            }else{
                String path = media.getUrl();
                Glide.with(mContext).load(path).error(R.drawable.default_photo).override(100, 100).into(holder.mediaImage);
            }
        }
        // Each bind installs a new handler that captures this bind's position, so a recycled cell
        // reports its current position.
        if (onItemClickListener != null) {
            holder.mediaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClick(v, position);
                }
            });
        }

        if (onItemLongClickListener != null) {
            holder.mediaImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onLongClick(v, position);
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });
        }




    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }


    /**
     * Looks up the cell's views once, when the cell is created; onBindViewHolder then fills them
     * in for each position.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mediaImage;
        ImageView ivDelete;
        TextView tvSeconds;

        public ViewHolder(View itemView) {
            super(itemView);
            mediaImage = (ImageView) itemView.findViewById(R.id.media_image);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_media_delete);
            tvSeconds= (TextView) itemView.findViewById(R.id.tv_media_seconds) ;
        }
    }



}
