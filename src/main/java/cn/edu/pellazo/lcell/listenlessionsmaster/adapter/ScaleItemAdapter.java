/*
 * Shows an ordered list of ScaleItem entries while a scale is being built, each row giving the
 * item's name and its 1-based position. add inserts a new item after a given index and refreshes
 * the list. getName and getBoo check entries before use, and getBoo reports each failure with a
 * Toast. The adapter keeps the caller's list itself, so inserts made through add are visible to
 * the caller as well.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;

import java.util.List;

public class ScaleItemAdapter extends BaseAdapter {
    private List<ScaleItem> mListScore;
    private Context context;

    public ScaleItemAdapter(Context context, List<ScaleItem> mListScore) {
        super();
        this.context = context;
        this.mListScore = mListScore;
    }

    @Override
    public int getCount() {
        return mListScore.size();
    }

    @Override
    public Object getItem(int position) {
        return mListScore.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.create_scale_item_layout, null);
            viewHolder.etContent = (TextView) convertView.findViewById(R.id.et_content);
            viewHolder.tvPostion = (TextView) convertView.findViewById(R.id.tv_position);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        ScaleItem scoreNew = mListScore.get(position);

        // A named item shows in black. An unnamed one shows the prompt text in red, asking the
        // user to fill it in. The color is set in both branches because rows are recycled.
        if (scoreNew.getName() != null && !scoreNew.getName().equals("")) {
            viewHolder.etContent.setTextColor(Color.BLACK);
            viewHolder.etContent.setText(scoreNew.getName());
        } else {
            viewHolder.etContent.setTextColor(Color.RED);
            viewHolder.etContent.setText("请填写");
        }

        // Evaluation runs left to right, so the numbers are added before concatenation: position 0
        // gives 0 + 1 = 1, then "1", not "01".
        viewHolder.tvPostion.setText(position + 1 + "");
        return convertView;
    }

    /**
     * Returns false at the first item whose name equals the empty string, and true otherwise,
     * including for an empty list. Each item's name must be non-null, since equals is called on
     * it.
     */
    public boolean getName() {
        if (mListScore.size() > 0) {
            for (int i = 0; i < mListScore.size(); i++) {
                if (mListScore.get(i).getName().equals("")) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * The new item goes after index i. With i = 2, it lands at index 3 and later items shift down.
     * i must lie between -1 and size - 1, or List.add throws IndexOutOfBoundsException. type is
     * passed to the ScaleItem constructor.
     */
    public void add(int i, String type) {
        ScaleItem itemSection = new ScaleItem(type);
        mListScore.add(i + 1, itemSection);
        notifyDataSetChanged();
    }

    /**
     * Checks the scale's own item list, not the adapter's list. A null scale or a null or empty
     * item list fails with a request for at least one item. Next, any null or empty name fails.
     * Last, any two names equal after trimming fail as duplicates. Each failure shows a Toast and
     * returns false; true means all checks passed.
     */
    public boolean getBoo(Scale scale) {

        if (scale == null) {
            Toast.makeText(context, "请最少填写一条子项", Toast.LENGTH_SHORT).show();
            return false;
        } else {


            if (scale.getScaleItems() != null) {

                if (scale.getScaleItems().size() != 0) {

                    for (int i = 0; i < scale.getScaleItems().size(); i++) {

                        if (scale.getScaleItems().get(i).getName() == null || scale.getScaleItems().get(i).getName().equals("")) {

                            Toast.makeText(context, "量表项不能为空", Toast.LENGTH_SHORT).show();
                            notifyDataSetChanged();
                            return false;
                        }
                    }

                    // Each pair is compared once: three items give (0,1), (0,2) and (1,2). The
                    // loop above has already ensured every name is non-null. Trimming makes "A "
                    // and "A" count as duplicates.
                    for (int i = 0; i < scale.getScaleItems().size() - 1; i++) {

                        String namae = scale.getScaleItems().get(i).getName().trim();
                        for (int j = i + 1; j < scale.getScaleItems().size(); j++) {

                            String namae1 = scale.getScaleItems().get(j).getName().trim();

                            if (namae.equals(namae1)) {

                                Toast.makeText(context, "量表选项不能重复", Toast.LENGTH_SHORT).show();
                                return false;

                            }
                        }
                    }
                    return true;

                } else {
                    Toast.makeText(context, "请最少填写一条子项", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(context, "请最少填写一条子项", Toast.LENGTH_SHORT).show();
            }
        }


        return false;
    }


    private class ViewHolder {
        public TextView etContent;
        public TextView tvPostion;
    }

    /**
     * Returns the same element as getItem, typed as ScaleItem so callers need no cast.
     */
    public ScaleItem getItemSection(int position) {
        return mListScore.get(position);
    }
}
