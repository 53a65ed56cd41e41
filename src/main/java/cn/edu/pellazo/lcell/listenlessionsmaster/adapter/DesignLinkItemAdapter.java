/*
 * Binds a list of Record steps into RecyclerView rows, each with a prefixed step title and up to
 * three sections for teacher activity, student activity and resource. onCreateViewHolder inflates
 * the step layout, and the ViewHolder looks up its views once. onBindViewHolder then fills those
 * views for a position and hides any section whose field is null or empty. The list passed to the
 * constructor is read directly on every count and bind.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.HtmlStrUtil;

import java.util.List;

/**
 * 得到教学设计的环节内容
 */

public class DesignLinkItemAdapter extends RecyclerView.Adapter<DesignLinkItemAdapter.ViewHolder> {

    /**
     * Keeps the caller's list as given. getItemCount treats a null list as empty.
     */
    private Context mContenxt;
    private List<Record> recordList;

    public DesignLinkItemAdapter (Context context , List<Record> list) {
        this.mContenxt = context;
        this.recordList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the item layout's params resolve against
        // the RecyclerView, which attaches the view itself.
        View view = LayoutInflater.from(mContenxt).inflate(R.layout.item_design_step,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Unlike getItemCount there is no null check here; RecyclerView binds only positions below
        // getItemCount, so a null list never reaches this line.
        Record mRecord = recordList.get(position);

        // The title is always shown with its prefix; a null or empty name shows the unfilled text.
        if(mRecord.getName()!=null&&!mRecord.getName().equals("")){
            holder.tvTitle.setText("步骤标题-"+mRecord.getName());
        }else {
            holder.tvTitle.setText("步骤标题-未填写");
        }

        if(mRecord.getTeacherActivity()!=null&&!mRecord.getTeacherActivity().equals("")) {
            // Teacher activity and resource are stripped to plain text by HtmlStrUtil.getPureText.
            // Student activity is set exactly as stored.
            holder.tvAcTeacher.setText(HtmlStrUtil.getPureText(mRecord.getTeacherActivity()));
            // Visibility is set in both branches because holders are recycled; without this, a
            // section hidden for one record would stay hidden for the next record bound to the
            // same holder.
            holder.rlAcTeacher.setVisibility(View.VISIBLE);
        }else {
            // A null or empty field hides its whole section layout.
            holder.rlAcTeacher.setVisibility(View.GONE);
        }

        if(mRecord.getStudentActivity()!=null&&!mRecord.getStudentActivity().equals("")){
            holder.tvAcStudent.setText(mRecord.getStudentActivity());
            holder.rlAcStudent.setVisibility(View.VISIBLE);
        }else {
            holder.rlAcStudent.setVisibility(View.GONE);
        }

        if(mRecord.getActivityResource()!=null&&!mRecord.getActivityResource().equals("")){
            holder.tvResource.setText(HtmlStrUtil.getPureText(mRecord.getActivityResource()));
            holder.rlResource.setVisibility(View.VISIBLE);
        }else {
            holder.rlResource.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {

        // A null list gives 0 rows.
        return recordList == null? 0:recordList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvTitle;
        TextView tvAcTeacher;
        TextView tvAcStudent;
        TextView tvResource;
        RelativeLayout rlAcStudent;
        RelativeLayout rlAcTeacher;
        RelativeLayout rlResource;

        /**
         * Each view is found once per holder, and the casts need item_design_step to hold
         * TextViews and RelativeLayouts under these ids.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView)itemView.findViewById(R.id.tv_design_step_title);
            tvAcTeacher = (TextView)itemView.findViewById(R.id.tv_step_teacher_activity);
            tvAcStudent = (TextView)itemView.findViewById(R.id.tv_step_student_activity);
            tvResource = (TextView)itemView.findViewById(R.id.tv_step_resource);
            rlAcStudent = (RelativeLayout)itemView.findViewById(R.id.rl_step_student_activity);
            rlAcTeacher = (RelativeLayout)itemView.findViewById(R.id.rl_step_teacher_activity);
            rlResource = (RelativeLayout)itemView.findViewById(R.id.rl_step_resource);
        }
    }

}
