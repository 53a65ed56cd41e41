/*
 * Shows each scale item as a numbered row with its score as text and a rating bar, and sums all
 * scores for EventBus subscribers. The constructor copies each item's score into map by position,
 * and getView sets the bar from map. When the user changes a rating, the whole-star value is
 * written back into the item and map, the list is redrawn and the new total is posted. getView
 * also posts the total for every row it draws.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.BiJiEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ScoreOldAdapter extends BaseAdapter {

    ViewHolder viewHolder = null;

    private Context context;
    private int intTAG;

    private Map<Integer, Integer> map;

    private Scale scale;

    public ScoreOldAdapter(Context context, Scale s, int tag) {
        this.context = context;
        map = new HashMap<Integer, Integer>();
        this.scale = s;
        this.intTAG = tag;
        // With a null scale or item list, map stays empty.
        if (s != null && s.getScaleItems() != null) {
            for (int i = 0; i < s.getScaleItems().size(); i++) {
                map.put(i, s.getScaleItems().get(i).getScore());
            }
        }

    }

    @Override
    public int getCount() {
        return scale.getScaleItems() == null ? 0 : scale.getScaleItems().size();
    }

    @Override
    public Object getItem(int position) {
        return scale.getScaleItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.score_old_item_layout, null);

            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            viewHolder.rbScore = (RatingBar) convertView.findViewById(R.id.rb_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Mode 3 disables the bar so ratings are shown but can't be changed.
        if (intTAG == 3) {
            viewHolder.rbScore.setEnabled(false);
        }

        viewHolder.tvContent.setText((position + 1) + "." + scale.getScaleItems().get(position).getName());
        viewHolder.tvScore.setText(String.valueOf(scale.getScaleItems().get(position).getScore()));
        // The old listener is removed before setRating so that loading the stored value into a
        // recycled bar doesn't fire a listener bound to a different position.
        viewHolder.rbScore.setOnRatingBarChangeListener(null);
        viewHolder.rbScore.setRating(map.get(position));
        viewHolder.rbScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user changes are saved, truncated to an int: a rating of 3.5 stores 3.
                // Changes not made by the user still trigger a redraw and a posted total.
                if (fromUser) {
                    scale.getScaleItems().get(position).setScore((int) ratingBar.getRating());
                    map.put(position, (int) ratingBar.getRating());

                }
                notifyDataSetChanged();

                int sumPoints = 0;
                for (ScaleItem scaleItem : scale.getScaleItems()) {
                    sumPoints = sumPoints + scaleItem.getScore();
                }

                EventBus.getDefault().post(new BiJiEventEntity(sumPoints));
            }
        });

        // A plain sum of every item's score; unlike the checkbox sheet, no value is remapped.
        int sumPoints = 0;
        for (ScaleItem scaleItem : scale.getScaleItems()) {
            sumPoints = sumPoints + scaleItem.getScore();
        }

        EventBus.getDefault().post(new BiJiEventEntity(sumPoints));

        return convertView;
    }


    class ViewHolder {
        TextView tvContent;  //内容
        TextView tvScore;   //分数
        RatingBar rbScore;
    }
}
