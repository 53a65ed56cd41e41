/*
 * Binds a list of CourseRecordSection objects to cards in a RecyclerView, one card per teaching
 * segment, each holding a nested RecyclerView of that section's design steps. onBindViewHolder
 * fills in the title and ordinal label, builds a fresh DesignLinkItemAdapter from the filtered
 * step records, and forwards write, insert and delete clicks with the card position to a listener
 * set from outside. The list is shared by reference with the caller, so add() and any outside
 * edits change what is shown. Two private checks decide which records count as design content and
 * whether a section's reflection has been filled in.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DesignRecyclerAdapter extends RecyclerView.Adapter<DesignRecyclerAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied; getItemCount, getItemSection and add all read or change this
     * same list.
     */
    private List<CourseRecordSection> mList;

    /**
     * May stay null; in that case onBindViewHolder attaches no click handlers at all.
     */
    private OnItemViewClickListener onItemViewClickListener;

    public DesignRecyclerAdapter(Context mContext, List<CourseRecordSection> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * Each callback receives the clicked view and the adapter position that was bound when the
     * card was last drawn.
     */
    public interface OnItemViewClickListener{
        void OnItemWriteClick(View view, int position);
        void OnItemInsertClick(View view, int position);
        void OnItemDeleteClick(View view, int position);
    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickLisenter){
        this.onItemViewClickListener = onItemViewClickLisenter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_design_link,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CourseRecordSection courseRecordSection = mList.get(position);
        // A null or empty name shows the placeholder "未填写" (not filled in) instead of blank text.
        if(courseRecordSection.getName() == null || courseRecordSection.getName().equals("")){
            holder.tvTitle.setText("未填写");
        } else {
            holder.tvTitle.setText(courseRecordSection.getName());
        }

        // The label is one-based: position 0 passes "1" to StringUtils.toChinese, and the result
        // is prefixed with "环节".
        String linkNumber = "环节" + StringUtils.toChinese("" + (position + 1));
        holder.tvNumber.setText(linkNumber);

        // A new inner adapter and layout manager are created on every bind, so a recycled card
        // never keeps the previous section's step list.
        List<Record> stepList = convertStepList(mList.get(position));
        DesignLinkItemAdapter itemAdapter = new DesignLinkItemAdapter(mContext,stepList);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        holder.recyclerView.setLayoutManager(manager);
        holder.recyclerView.setAdapter(itemAdapter);

        // Handlers are set only when a listener exists; the captured final position is refreshed
        // after add() because notifyDataSetChanged rebinds every card.
        if(onItemViewClickListener != null){
            holder.llWrite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemViewClickListener.OnItemWriteClick(v,position);
                }
            });
            holder.tvInsert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemViewClickListener.OnItemInsertClick(v,position);
                }
            });
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemViewClickListener.OnItemDeleteClick(v,position);
                }
            });
        }

        // Delete is greyed and disabled when the section's getDistinguishTache() is 0 or it is the
        // only section, so the last section cannot be deleted from here; the else branch
        // re-enables it because a recycled holder may still carry the disabled state.
        if(mList.get(position).getDistinguishTache() == 0 || mList.size () == 1){
            holder.tvDelete.setTextColor(Color.LTGRAY);
            holder.tvDelete.setEnabled(false);
        } else {
            holder.tvDelete.setTextColor(Color.BLACK);
            holder.tvDelete.setEnabled(true);
        }

        // The button text switches between editing ("修改反思") and filling in ("填写反思") depending on
        // whether any reflection field of the section's records has data.
        if(isHaveContent(mList.get(position))){
            holder.tvWrite.setText("修改反思");
        }else{
            holder.tvWrite.setText("填写反思");
        }
    }

    /**
     * Keeps only records whose getDistinguishStep() is 0 and that have at least one design field
     * filled; a null record list yields an empty list, never null.
     */
    private List<Record> convertStepList(CourseRecordSection section){
        List<Record> recordList = new ArrayList<>();
        if(section.getRecords() != null){
            for(final Record record:section.getRecords()){
                if(record.getDistinguishStep() == 0){
                    if(isDesignContent(record)){
                        recordList.add(record);
                    }
                }
            }
        }
        return recordList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public CourseRecordSection getItemSection(int position){
        return mList.get(position);
    }

    /**
     * Inserts a new empty section right after the given position, e.g. add(0) on a two-item list
     * puts it at index 1 and shifts the old second section to index 2; the position must lie
     * between -1 and size-1.
     */
    public void add(int position){
        mList.add(position + 1,new CourseRecordSection());
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of item_design_link once per inflated card so binding does not look
     * them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvNumber;
        LinearLayout llWrite;
        TextView tvInsert;
        TextView tvDelete;
        RecyclerView recyclerView;
        TextView tvWrite;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_design_link_title);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_design_link_number);
            llWrite = (LinearLayout) itemView.findViewById(R.id.ll_design_link_write);
            tvInsert = (TextView) itemView.findViewById(R.id.tv_design_link_insert);
            tvDelete = (TextView) itemView.findViewById(R.id.tv_design_link_delete);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recv_design_link);
            tvWrite = (TextView) itemView.findViewById(R.id.tv_design_link_write);
        }
    }

    /**
     * 教学设计的内容是否有数据
     */
    private boolean isDesignContent(Record record){
        // True when any one of teacher activity, student activity or activity resource is non-null
        // and non-empty; the !result guards skip the later checks once one matches.
        boolean result = false;
        if (record.getTeacherActivity() != null && !record.getTeacherActivity().equals("")) {
            result = true;
        }
        if (!result && record.getStudentActivity() != null && !record.getStudentActivity().equals("")) {
            result = true;
        }
        if (!result && record.getActivityResource() != null && !record.getActivityResource().equals("")) {
            result = true;
        }
        return result;
    }

    /**
     * 是否填写过反思部分：反思，情绪词，情绪标签，互动，名称，教学生成
     */
    private boolean isHaveContent(CourseRecordSection section){
        boolean result = false;
        List<Record> records = section.getRecords();
        if(records == null){
            result = false;
        } else {
            // The loop never stops early, but once result is true the !result guards keep it true,
            // so the answer is whether any record matches. A step-1 record counts if it has
            // rethink, emotion keyword, a non-zero emotion label, interact or name; any other step
            // value checks teaching generate instead of interact and name. Example: records [{step
            // 0, all empty, label 0}, {step 1, name "A"}] give false, then true.
            for(final Record record:records){
                if (record.getRethink() != null && !record.getRethink().equals("")) {
                    result = true;
                }
                if(!result && record.getEmotionKeyWord() != null && !record.getEmotionKeyWord().equals("")){
                    result = true;
                }
                if(!result && record.getEmotionLabel() != 0){
                    result = true;
                }
                if(record.getDistinguishStep() == 1){
                    if(!result &&  record.getInteract() != null && !record.getInteract().equals("")){
                        result = true;
                    }

                    if(!result && record.getName() != null && !record.getName().equals("")){
                        result = true;
                    }
                }else{
                    if(!result && record.getTeachingGenerate() != null && !record.getTeachingGenerate().equals("")){
                        result = true;
                    }
                }
            }
        }
        return result;
    }
}
