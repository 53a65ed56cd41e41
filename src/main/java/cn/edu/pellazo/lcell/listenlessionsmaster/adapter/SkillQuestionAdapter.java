/*
 * Shows skill questions in a list, each row with checkboxes that work as a single choice of score
 * from 1 to 5, and records the chosen score. The constructor copies each item's score into a map
 * keyed by position. getView draws every row from that map and binds click handlers that pass the
 * box's score and its tag to updateScore. updateScore writes the new score to both the item and
 * the map, then asks the list to redraw, so the map decides what each row shows. When isCommit is
 * set, the five score boxes are disabled.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.SkillQuestionResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that keeps a per-position score next to the item list so each row's selection survives
 * view recycling.
 */
public class SkillQuestionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Items shown in order; position i here is also key i in map, and updateScore writes scores
     * back into these items.
     */
    private List<SkillQuestionResult> list;
    /**
     * Score per row position, seeded from the items in the constructor; 0 or any value outside 1
     * to 5 draws as no selection.
     */
    private Map<Integer,Integer> map;
    /**
     * Fixed at construction; true disables the score boxes in every row drawn.
     */
    private boolean isCommit;

    /**
     * The list must be non-null here, since its size is read to seed map with one entry per
     * position, for example three items with scores 0, 4 and 2 give {0=0, 1=4, 2=2}.
     */
    public SkillQuestionAdapter(Context context, List<SkillQuestionResult> list, boolean isCommit){
        this.context = context;
        this.list = list;
        this.isCommit = isCommit;
        map = new HashMap<Integer,Integer>();
        for(int i =0;i<list.size();i++){
            map.put(i,list.get(i).getScore());
        }
    }

    @Override
    public int getCount() {
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id of 0; getId gives the item's own id instead.
        return 0;
    }

    /**
     * Returns the id held by the item at this position, letting callers match a row to its
     * question.
     */
    public String getId(int position){
      return this.list.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its child views looked up once, then stored in a ViewHolder
        // tag; reused rows read the holder back instead of searching again.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.score_new_item_layout,null);
            viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
            viewHolder.ck1 = (CheckBox)convertView.findViewById(R.id.ck_1);
            viewHolder.ck2 = (CheckBox)convertView.findViewById(R.id.ck_2);
            viewHolder.ck3 = (CheckBox)convertView.findViewById(R.id.ck_3);
            viewHolder.ck4 = (CheckBox)convertView.findViewById(R.id.ck_4);
            viewHolder.ck5 = (CheckBox)convertView.findViewById(R.id.ck_5);
            viewHolder.ck6 = (CheckBox)convertView.findViewById(R.id.ck_6);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The sixth box is hidden on every row and never gets a click handler, so only scores 1 to
        // 5 can be picked.
        viewHolder.ck6.setVisibility(View.GONE);
        SkillQuestionResult result = list.get(position);
        viewHolder.tvContent.setText(result.getSkillQuestion().getTitle());
        // Each case writes all six boxes, not only the one that changes, because a reused row may
        // still show another position's selection.
        switch (map.get(position)){
            // Score 0 means nothing chosen: all boxes unchecked, tagged false and drawn in dark
            // text.
            case 0:
                viewHolder.ck1.setChecked(false);
                viewHolder.ck2.setChecked(false);
                viewHolder.ck3.setChecked(false);
                viewHolder.ck4.setChecked(false);
                viewHolder.ck5.setChecked(false);
                viewHolder.ck6.setChecked(false);

                // The Boolean tag on each box records whether it is the currently chosen score;
                // the click handlers read it to decide between selecting and clearing.
                viewHolder.ck1.setTag(false);
                viewHolder.ck2.setTag(false);
                viewHolder.ck3.setTag(false);
                viewHolder.ck4.setTag(false);
                viewHolder.ck5.setTag(false);
                viewHolder.ck6.setTag(false);

                viewHolder.ck1.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck2.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck3.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck4.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck5.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck6.setTextColor(Color.parseColor("#333333"));
                break;
            // Score 1 to 5 checks only the box with that number, tags only it true and gives only
            // it white text; for example score 1 selects the first box.
            case 1:
                viewHolder.ck1.setChecked(true);
                viewHolder.ck2.setChecked(false);
                viewHolder.ck3.setChecked(false);
                viewHolder.ck4.setChecked(false);
                viewHolder.ck5.setChecked(false);
                viewHolder.ck6.setChecked(false);

                viewHolder.ck1.setTag(true);
                viewHolder.ck2.setTag(false);
                viewHolder.ck3.setTag(false);
                viewHolder.ck4.setTag(false);
                viewHolder.ck5.setTag(false);
                viewHolder.ck6.setTag(false);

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

                viewHolder.ck1.setTag(false);
                viewHolder.ck2.setTag(true);
                viewHolder.ck3.setTag(false);
                viewHolder.ck4.setTag(false);
                viewHolder.ck5.setTag(false);
                viewHolder.ck6.setTag(false);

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

                viewHolder.ck1.setTag(false);
                viewHolder.ck2.setTag(false);
                viewHolder.ck3.setTag(true);
                viewHolder.ck4.setTag(false);
                viewHolder.ck5.setTag(false);
                viewHolder.ck6.setTag(false);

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

                viewHolder.ck1.setTag(false);
                viewHolder.ck2.setTag(false);
                viewHolder.ck3.setTag(false);
                viewHolder.ck4.setTag(true);
                viewHolder.ck5.setTag(false);
                viewHolder.ck6.setTag(false);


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

                viewHolder.ck1.setTag(false);
                viewHolder.ck2.setTag(false);
                viewHolder.ck3.setTag(false);
                viewHolder.ck4.setTag(false);
                viewHolder.ck5.setTag(true);
                viewHolder.ck6.setTag(false);

                viewHolder.ck1.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck2.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck3.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck4.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck5.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.ck6.setTextColor(Color.parseColor("#333333"));
                break;
            // Any other stored value draws like score 0, with no box selected.
            default:
                viewHolder.ck1.setChecked(false);
                viewHolder.ck2.setChecked(false);
                viewHolder.ck3.setChecked(false);
                viewHolder.ck4.setChecked(false);
                viewHolder.ck5.setChecked(false);
                viewHolder.ck6.setChecked(false);

                viewHolder.ck1.setTag(false);
                viewHolder.ck2.setTag(false);
                viewHolder.ck3.setTag(false);
                viewHolder.ck4.setTag(false);
                viewHolder.ck5.setTag(false);
                viewHolder.ck6.setTag(false);

                viewHolder.ck1.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck2.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck3.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck4.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck5.setTextColor(Color.parseColor("#333333"));
                viewHolder.ck6.setTextColor(Color.parseColor("#333333"));
                break;
        }
        // Only the five visible boxes are disabled; disabled boxes take no clicks, so scores
        // cannot change once committed.
        if( isCommit){
            viewHolder.ck1.setEnabled(false);
            viewHolder.ck2.setEnabled(false);
            viewHolder.ck3.setEnabled(false);
            viewHolder.ck4.setEnabled(false);
            viewHolder.ck5.setEnabled(false);
        }
        // Handlers are set again on every call so that a recycled row reports the position it now
        // shows, not the one it was built for.
        viewHolder.ck1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag passed here is the value set during the last draw, before the click, so
                // it tells whether this box was already the chosen one.
                updateScore(position,1,(Boolean) v.getTag());
            }
        });
        viewHolder.ck2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateScore(position,2,(Boolean) v.getTag());

            }
        });
        viewHolder.ck3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateScore(position,3,(Boolean) v.getTag());

            }
        });
        viewHolder.ck4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateScore(position,4,(Boolean) v.getTag());

            }
        });
        viewHolder.ck5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateScore(position,5,(Boolean) v.getTag());

            }
        });
        return convertView;
    }

    // Clicking an already selected score clears it back to 0
    private void updateScore(int position,int score, boolean boo){
        // A true tag means the clicked box was already the chosen score; for example a row at
        // score 3 whose third box is clicked goes to 0, while clicking its second box gives 2.
        if (boo){
            score=0;
        }
        // The score is stored on the item itself so callers holding the same list see the new
        // value.
        list.get(position).setScore(score);
        // The map must be updated too, because getView reads the score from the map, not from the
        // item.
        map.put(position,score);
        // Redrawing resets every box from the map, which replaces the checked state the box
        // toggled on its own when clicked and keeps one selection per row.
        notifyDataSetChanged();
    }
    /**
     * Holds one row's title and six score boxes, kept in the row view's tag so getView finds them
     * without looking them up again.
     */
    class ViewHolder {
        TextView tvContent;
        CheckBox ck1;
        CheckBox ck2;
        CheckBox ck3;
        CheckBox ck4;
        CheckBox ck5;
        CheckBox ck6;

    }
}
