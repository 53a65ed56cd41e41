/*
 * Shows a scoring sheet as a pinned-section list: scale items with no parent id become pinned
 * group headers, and the rest become numbered child rows with six mutually exclusive score
 * checkboxes. The constructor tags each item's type, collects child items into mTagList for
 * numbering, and copies every score into map, keyed by list position. getView draws each row from
 * that map. A checkbox click goes through updateScore, which writes the score back into both the
 * item and map, redraws the list and posts the new total on EventBus. getView also posts the total
 * for every row it draws, so subscribers receive it repeatedly while the list renders.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.AllLinkActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.BiJiEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mabeijianxi.camera.util.Log;

import org.greenrobot.eventbus.EventBus;

public class ScoreNewAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private Context context;
    private int intTAG;

    /**
     * Score for each row, keyed by position in the scale's full item list; getView reads it to
     * pick the checked box, and updateScore keeps it equal to the item's own score.
     */
    private Map<Integer,Integer> map;

    private Scale scale;

    /**
     * Child items only, in list order; a child row's display number is its index here plus one.
     */
    private List<ScaleItem> mTagList = null;

    /**
     * Mutates the passed items by setting their type, so getItemViewType relies on this
     * constructor having run over the same Scale; with a null scale or null item list nothing is
     * set up and map stays empty.
     */
    public ScoreNewAdapter(Context context, Scale s, int tag) {
        this.context = context;
        map = new HashMap<Integer, Integer>();
        this.scale = s;
        this.intTAG = tag;

        mTagList = new ArrayList<>();

        if (s != null && s.getScaleItems() != null) {

            for (int i = 0; i < s.getScaleItems().size(); i++) {
                // A null or empty parent id marks a top-level item, which is drawn and pinned as a
                // section header.
                if (s.getScaleItems().get(i).getParentId() == null || s.getScaleItems().get(i).getParentId().equals("")) {

                    s.getScaleItems().get(i).setType(ViewHolder.GROUP);
                } else {
                    s.getScaleItems().get(i).setType(ViewHolder.CHILD);

                    mTagList.add(s.getScaleItems().get(i));
                }
              // Groups get map entries too, so map holds one entry per position and lines up with
              // getView's position argument.
              map.put(i,s.getScaleItems().get(i).getScore());
            }
            Log.e("TAG","1");

        }
    }

    @Override
    public int getCount() {
        // Counts group and child items together; every position in this adapter indexes the full
        // item list.
        return scale.getScaleItems() == null ? 0 : scale.getScaleItems().size();
    }

    @Override
    public Object getItem(int position) {
        return scale.getScaleItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // The view type comes from the type set in the constructor; because getViewTypeCount is 2,
        // ListView only hands back a recycled view of the same type, so convertView already has
        // the layout this branch expects.
        if (getItemViewType(position) == ViewHolder.GROUP) {
            if (convertView == null) {
                // Group rows keep no ViewHolder, so their text view is looked up again on every
                // bind.
                convertView = LayoutInflater.from(context).inflate(R.layout.score_new_item_group_layout, null);
            }
            final TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);

            final ScaleItem scaleItem = scale.getScaleItems().get(position);
            tvContent.setText(scaleItem.getName());

        } else {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.score_new_item_layout, null);

                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.rlScore = (RelativeLayout) convertView.findViewById(R.id.rl_score);
                viewHolder.ck1 = (CheckBox) convertView.findViewById(R.id.ck_1);
                viewHolder.ck2 = (CheckBox) convertView.findViewById(R.id.ck_2);
                viewHolder.ck3 = (CheckBox) convertView.findViewById(R.id.ck_3);
                viewHolder.ck4 = (CheckBox) convertView.findViewById(R.id.ck_4);
                viewHolder.ck5 = (CheckBox) convertView.findViewById(R.id.ck_5);
                viewHolder.ck6 = (CheckBox) convertView.findViewById(R.id.ck_6);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Mode 3 makes the sheet read-only by disabling all six boxes; the tag is fixed for
            // the adapter's lifetime, so recycled views never need re-enabling.
            if (intTAG == 3) {
                viewHolder.ck1.setEnabled(false);
                viewHolder.ck2.setEnabled(false);
                viewHolder.ck3.setEnabled(false);
                viewHolder.ck4.setEnabled(false);
                viewHolder.ck5.setEnabled(false);
                viewHolder.ck6.setEnabled(false);
            }

            if (scale.getScaleItems().get(position).getParentId() == null || scale.getScaleItems().get(position).getParentId().equals("")) {
                viewHolder.rlScore.setVisibility(View.GONE);
                viewHolder.tvContent.setText(scale.getScaleItems().get(position).getName());
            } else {
                viewHolder.rlScore.setVisibility(View.VISIBLE);
                    //设置组提升词
                    for(int i =0 ;i<mTagList.size() ;i ++ ){
                        if(mTagList.get(i).getName().equals(scale.getScaleItems().get(position).getName())){
                            viewHolder.tvContent.setText( (i +1) +"."+ scale.getScaleItems().get(position).getName());
                        }
                    }
            }

            // The six boxes act as one choice: the stored score picks which box is checked and
            // gets white text, and the rest are cleared with dark text. Scores 1 to 5 map to ck1
            // to ck5, -1 maps to ck6, and any other value clears all six. Every case resets all
            // boxes because convertView may still carry another row's state.
            switch (map.get(position)) {
                case 1:
                    viewHolder.ck1.setChecked(true);
                    viewHolder.ck2.setChecked(false);
                    viewHolder.ck3.setChecked(false);
                    viewHolder.ck4.setChecked(false);
                    viewHolder.ck5.setChecked(false);
                    viewHolder.ck6.setChecked(false);
                    viewHolder.ck1.setTextColor(Color.parseColor("#FFFFFF"));
                    viewHolder.ck2.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck3.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck4.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck5.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck6.setTextColor(Color.parseColor("#333333"));
                    break;
                case 2:
                    viewHolder.ck1.setChecked(false);
                    viewHolder.ck2.setChecked(true);
                    viewHolder.ck3.setChecked(false);
                    viewHolder.ck4.setChecked(false);
                    viewHolder.ck5.setChecked(false);
                    viewHolder.ck6.setChecked(false);
                    viewHolder.ck1.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck2.setTextColor(Color.parseColor("#FFFFFF"));
                    viewHolder.ck3.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck4.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck5.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck6.setTextColor(Color.parseColor("#333333"));
                    break;
                case 3:
                    viewHolder.ck1.setChecked(false);
                    viewHolder.ck2.setChecked(false);
                    viewHolder.ck3.setChecked(true);
                    viewHolder.ck4.setChecked(false);
                    viewHolder.ck5.setChecked(false);
                    viewHolder.ck6.setChecked(false);
                    viewHolder.ck1.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck2.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck3.setTextColor(Color.parseColor("#FFFFFF"));
                    viewHolder.ck4.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck5.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck6.setTextColor(Color.parseColor("#333333"));
                    break;
                case 4:
                    viewHolder.ck1.setChecked(false);
                    viewHolder.ck2.setChecked(false);
                    viewHolder.ck3.setChecked(false);
                    viewHolder.ck4.setChecked(true);
                    viewHolder.ck5.setChecked(false);
                    viewHolder.ck6.setChecked(false);
                    viewHolder.ck1.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck2.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck3.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck4.setTextColor(Color.parseColor("#FFFFFF"));
                    viewHolder.ck5.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck6.setTextColor(Color.parseColor("#333333"));
                    break;
                case 5:
                    viewHolder.ck1.setChecked(false);
                    viewHolder.ck2.setChecked(false);
                    viewHolder.ck3.setChecked(false);
                    viewHolder.ck4.setChecked(false);
                    viewHolder.ck5.setChecked(true);
                    viewHolder.ck6.setChecked(false);
                    viewHolder.ck1.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck2.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck3.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck4.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck5.setTextColor(Color.parseColor("#FFFFFF"));
                    viewHolder.ck6.setTextColor(Color.parseColor("#333333"));
                    break;
                case -1:
                    viewHolder.ck1.setChecked(false);
                    viewHolder.ck2.setChecked(false);
                    viewHolder.ck3.setChecked(false);
                    viewHolder.ck4.setChecked(false);
                    viewHolder.ck5.setChecked(false);
                    viewHolder.ck6.setChecked(true);
                    viewHolder.ck1.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck2.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck3.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck4.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck5.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck6.setTextColor(Color.parseColor("#FFFFFF"));
                    break;
                default:
                    viewHolder.ck1.setChecked(false);
                    viewHolder.ck2.setChecked(false);
                    viewHolder.ck3.setChecked(false);
                    viewHolder.ck4.setChecked(false);
                    viewHolder.ck5.setChecked(false);
                    viewHolder.ck6.setChecked(false);
                    viewHolder.ck1.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck2.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck3.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck4.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck5.setTextColor(Color.parseColor("#333333"));
                    viewHolder.ck6.setTextColor(Color.parseColor("#333333"));
                    break;
            }


            // Listeners are replaced on every bind so a recycled view's boxes report the position
            // now shown, not the one the view was created for. The redraw triggered by updateScore
            // overrides whatever the click itself toggled.
            viewHolder.ck1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateScore(position, 1);
                }
            });

            viewHolder.ck2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateScore(position, 2);
                }
            });

            viewHolder.ck3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateScore(position, 3);
                }
            });

            viewHolder.ck4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateScore(position, 4);
                }
            });

            viewHolder.ck5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateScore(position, 5);
                }
            });

            viewHolder.ck6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sixth box records -1, which both total calculations count as 3.
                    updateScore(position, -1);
                }
            });
        }


        // Totals every item, groups included, counting -1 as 3: scores 5, -1 and 2 give 5 + 3 + 2
        // = 10. This runs and posts once for each row drawn.
        int sumPoints = 0;
        for (ScaleItem scaleItem : scale.getScaleItems()) {
            if(scaleItem.getScore() == -1){
                sumPoints =  sumPoints + 3;
            }else{
                sumPoints =  sumPoints +  scaleItem.getScore();
            }

        }

        // Subscribers receive the running total wrapped in a BiJiEventEntity.
        EventBus.getDefault().post(new BiJiEventEntity(sumPoints));

        return convertView;
    }

    /**
     * 更新对应的评分
     *
     * @param position
     * @param score
     */
    private void updateScore(int position, int score) {
        // When the static record exists, it gets the position and score joined as text: position 4
        // with score 2 gives "42".
        if (AllLinkActivity.saveCourseRecord != null) {
            //避免空指针异常
            AllLinkActivity.saveCourseRecord.setLearningTime(position + "" + score);   //听课记录数据
        }
        // Item and map are both updated so the model seen by other code and the redraw agree on
        // the score.
        scale.getScaleItems().get(position).setScore(score);
        map.put(position, score);

        // Redraws every row so the exclusive checkbox states reflect the new score; getView also
        // posts totals during that redraw.
        notifyDataSetChanged();

        // Same rule as in getView, posted straight away for the click itself.
        int sumPoints = 0;
        for (ScaleItem scaleItem : scale.getScaleItems()) {
            if(scaleItem.getScore() == -1){
                sumPoints =  sumPoints + 3;
            }else{
                sumPoints =  sumPoints +  scaleItem.getScore();
            }
        }

        EventBus.getDefault().post(new BiJiEventEntity(sumPoints));
    }


    /**
     * Holds the child-row widgets. GROUP and CHILD are the two view types and must stay between 0
     * and getViewTypeCount minus one, as ListView requires.
     */
    class ViewHolder {

        public static final int GROUP = 0;
        public static final int CHILD = 1;

        TextView tvContent;  //内容
        CheckBox ck1;
        CheckBox ck2;
        CheckBox ck3;
        CheckBox ck4;
        CheckBox ck5;
        CheckBox ck6;
        RatingBar rbScore;
        RelativeLayout rlScore;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only group headers stay pinned at the top while the list scrolls.
        return viewType == ViewHolder.GROUP;
    }

    @Override
    public int getItemViewType(int position) {

        // Reads the type assigned in the constructor.
        return scale.getScaleItems().get(position).getType();
    }

    @Override
    public int getViewTypeCount() {

        // One group layout plus one child layout.
        return 2;
    }
}
