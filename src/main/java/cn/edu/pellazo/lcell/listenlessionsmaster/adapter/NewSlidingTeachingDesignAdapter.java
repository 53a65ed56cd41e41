/*
 * Shows teaching-design sections as expandable groups whose children are each section's steps, in
 * one of two layouts chosen by the mode passed to the constructor. Mode 0 numbers groups with
 * Chinese numerals and titles them by section name, and each step row shows its name, teacher
 * activity, student activity, resource and remark. Any other mode numbers groups with Arabic
 * digits and titles them by the first step's name, and each step row shows only the step content
 * plus a link to a detail screen. The mode is fixed for the adapter's life, so every row takes the
 * same branch and visibility set by one branch is never undone by the other.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.DesignFormatDetailActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.SectionStep;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesignSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.StringUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.ContWebView;

import java.util.List;

public class NewSlidingTeachingDesignAdapter extends BaseExpandableListAdapter {


    private Context context;
    private List<TeachingDesignSection> list;
    /**
     * Only the constructor sets this, and both view methods read it: 0 selects the design-format
     * rows, and every other value selects the flow rows.
     */
    private int mDesignMode; // 0 传统模式   1 改变后的模式

    public NewSlidingTeachingDesignAdapter(Context context, List<TeachingDesignSection> sections, int designMode) {
        this.context = context;
        this.list = sections;
        this.mDesignMode = designMode;
    }

    @Override
    public int getGroupCount() {
        // A null section list gives zero groups instead of an exception.
        return list != null ? list.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section whose step list is null has no children, but the section itself must exist at
        // groupPosition.
        return list.get(groupPosition).getSteps() != null ? list.get(groupPosition).getSteps().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return list.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return list.get(groupPosition).getSteps().get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Reporting unstable ids tells the list view not to rely on the section and step ids to
        // track rows when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses the recycled group row and its holder when one is passed in; otherwise it
        // inflates the group layout and tags it with a new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sliding_teaching_design, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TeachingDesignSection item = list.get(groupPosition);
        // 教学设计格式
        if (mDesignMode == 0) {
            viewHolder.numTextView.setVisibility(View.VISIBLE);
            viewHolder.numTextViewArab.setVisibility(View.GONE);
            // Positions are 0-based, so the first group passes "1" to StringUtils.toChinese and
            // the third passes "3".
            String chineseNum = StringUtils.toChinese(String.valueOf(groupPosition + 1));
            viewHolder.numTextView.setText(chineseNum);
        } else {// 备课教学设计流程
            viewHolder.numTextView.setVisibility(View.GONE);
            viewHolder.numTextViewArab.setVisibility(View.VISIBLE);
            // Example: groupPosition 2 is shown as 3.
            viewHolder.numTextViewArab.setText((groupPosition + 1) + "");
        }

        // 备课教学设计流程
        if (mDesignMode == 0 || item.getSteps() == null || item.getSteps().isEmpty()) {
            viewHolder.titleTextView.setText(item.getName());
        } else {
            // In the flow mode the group title is the first step's name; a section without steps
            // shows its own name, as above.
            viewHolder.titleTextView.setText(item.getSteps().get(0).getName());
        }

        // The arrow is set from the expanded state on every bind, so a recycled row never keeps
        // another group's arrow.
        if (isExpanded) {
            viewHolder.navImage.setImageResource(R.drawable.arraw_up);
        } else {
            viewHolder.navImage.setImageResource(R.drawable.ic_gray_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child rows inflate their own layout but use the same holder class, so any holder field
        // whose id that layout lacks is left null by findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sliding_teaching_design_step, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This assumes the group has a non-null step list, which holds whenever the list asks for
        // a child, because getChildrenCount reports 0 children for a null list.
        final SectionStep step = list.get(groupPosition).getSteps().get(childPosition);

        // 教学设计格式
        if (mDesignMode == 0) {
            viewHolder.rlBznr.setVisibility(View.GONE);// 备课内容
            // Step numbers restart in each group: childPosition 0 shows 1.
            viewHolder.stemNumTextView.setText(String.valueOf(childPosition + 1)); // 第几步
            // A step name that is null or exactly empty falls back to a label built from the
            // 1-based position, such as 步骤2 for childPosition 1; a name made only of spaces is
            // kept as it is.
            if (step.getName() != null && !step.getName().equals("")) {
                viewHolder.stepName.setText(step.getName());
            } else {
                viewHolder.stepName.setText("步骤" + (childPosition + 1)); // 步骤名称
            }
            // When teacher support text exists, it goes trimmed into the web view and the plain
            // text field is cleared; otherwise the web view is hidden and the plain field shows
            // the 未填写 placeholder. Both views are set in each case because a recycled row may
            // still hold the other case's values.
            if (step.getTeacherSupport() != null && !step.getTeacherSupport().equals("")) {
                viewHolder.cwvTeacherActivity.setVisibility(View.VISIBLE);
                viewHolder.teacherActivityContent.setText("");
                viewHolder.cwvTeacherActivity.setContentText(step.getTeacherSupport().trim()); // 教师活动
            } else {
                viewHolder.cwvTeacherActivity.setVisibility(View.GONE);
                viewHolder.teacherActivityContent.setText("未填写"); // 教师活动
            }
            if (step.getStudentActivity() != null && !step.getStudentActivity().equals("")) {
                viewHolder.stuActivityContent.setText(step.getStudentActivity().trim()); // 学生活动
            } else {
                viewHolder.stuActivityContent.setText("未填写"); // 学生活动
            }
            // Unlike the other fields, a missing activity resource hides the
            // teacherStuActivityContent view and puts the placeholder into the web view rather
            // than into a text field.
            if (step.getActivityResource() != null && !step.getActivityResource().equals("")) {
                viewHolder.teacherStuActivityContent.setVisibility(View.VISIBLE);
                viewHolder.cwvActivityRes.setContentText(step.getActivityResource().trim()); // 活动资源
            } else {
                viewHolder.cwvActivityRes.setContentText("未填写");
                viewHolder.teacherStuActivityContent.setVisibility(View.GONE);
            }

            if (step.getActivityRemark() != null && !step.getActivityRemark().equals("")) {
                viewHolder.remarkContent.setText(step.getActivityRemark().trim()); // 活动备注
            } else {
                viewHolder.remarkContent.setText("未填写"); // 活动备注
            }
        } else {//备课流程

            // The design-format views are hidden and the step-content block is shown; the mode
            // never changes, so no row in this adapter needs them restored.
            viewHolder.stemNumTextView.setVisibility(View.GONE);
            viewHolder.stepName.setVisibility(View.GONE);
            viewHolder.rlJszc.setVisibility(View.GONE);
            viewHolder.rlXshd.setVisibility(View.GONE);
            viewHolder.rlHdzy.setVisibility(View.GONE);
            viewHolder.rlHdbz.setVisibility(View.GONE);
            viewHolder.rlBznr.setVisibility(View.VISIBLE);

            // Follows the same pattern as the teacher activity: trimmed content in the web view
            // with the text field emptied, or the web view hidden and the placeholder in the text
            // field.
            if (step.getStepContent() != null && !step.getStepContent().equals("")) {
                viewHolder.cwvStepContent.setVisibility(View.VISIBLE);
                viewHolder.stepContent.setText("");
                viewHolder.cwvStepContent.setContentText(step.getStepContent().trim()); // 备课内容
            } else {
                viewHolder.cwvStepContent.setVisibility(View.GONE);
                viewHolder.stepContent.setText("未填写"); // 备课内容
            }

            // 设计内容查看详情
            viewHolder.tvStepContentDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DesignFormatDetailActivity.actionStart(context, "步骤内容", step.getStepContent());
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are reported as not selectable; in flow mode the only interaction set up here
        // is the detail link's own click listener.
        return false;
    }

    /**
     * Holds every view that either the group or the child layout may contain, and is built from
     * both; for a given row, only the fields whose ids exist in that row's layout are non-null.
     */
    static class ViewHolder {

        TextView titleTextView;
        TextView numTextView;
        TextView numTextViewArab;// 阿拉伯数字
        ImageView navImage;
        // 教学设计格式
        TextView teacherActivityContent; // 教师活动
        TextView stuActivityContent;// 学生活动
        TextView teacherStuActivityContent; // 教师学生活动
        TextView remarkContent;// 活动备注

        // 流程阶段
        TextView stemNumTextView;
        TextView stepName; // 流程阶段步骤名称
        TextView stepContent;
        /**
         * Web views for rich content; whenever one of them is hidden, the paired TextView shows
         * the placeholder instead.
         */
        ContWebView cwvStepContent, cwvTeacherActivity, cwvActivityRes;
        TextView tvTeacherSupportDetail, tvActivityResDetail, tvStepContentDetail;
        RelativeLayout rlJszc, rlXshd, rlHdzy, rlHdbz, rlBznr;


        public ViewHolder(View view) {
            this.numTextView = (TextView) view.findViewById(R.id.item_sliding_teaching_design_number);
            this.numTextViewArab = (TextView) view.findViewById(R.id.item_sliding_teaching_design_number_arab);
            this.titleTextView = (TextView) view.findViewById(R.id.item_sliding_teaching_design_title);
            this.navImage = (ImageView) view.findViewById(R.id.item_sliding_teaching_design_nav_img);

            // 教学设计格式
            this.teacherActivityContent = (TextView) view.findViewById(R.id.item_sliding_teaching_design_teacher_activity_content);//教师活动
            this.stuActivityContent = (TextView) view.findViewById(R.id.item_sliding_teaching_design_stu_activity_content);//学生活动
            this.teacherStuActivityContent = (TextView) view.findViewById(R.id.item_sliding_teaching_design_teacher_stu_activity_content); //教师学生活动
            this.remarkContent = (TextView) view.findViewById(R.id.item_sliding_teaching_design_teacher_remark_content); // 活动备注

            // 流程阶段
            this.stemNumTextView = (TextView) view.findViewById(R.id.item_sliding_teaching_design_step_num);
            this.stepName = (TextView) view.findViewById(R.id.item_sliding_step_num_txt);
            this.stepContent = (TextView) view.findViewById(R.id.item_sliding_teaching_design_teacher_con_content); // 流程阶段步骤内容
            this.tvTeacherSupportDetail = (TextView) view.findViewById(R.id.tv_design_sliding_teacher_support_detail); //教师支持详细
            this.tvActivityResDetail = (TextView) view.findViewById(R.id.tv_design_sliding_activity_res_detail); // 活动资源详细
            this.tvStepContentDetail = (TextView) view.findViewById(R.id.tv_design_sliding_step_content_detail); // 步骤内容详细
            rlJszc = (RelativeLayout) view.findViewById(R.id.rl_design_step_jszc);
            rlXshd = (RelativeLayout) view.findViewById(R.id.rl_design_step_xshd);
            rlHdzy = (RelativeLayout) view.findViewById(R.id.rl_design_step_hdzy);
            rlHdbz = (RelativeLayout) view.findViewById(R.id.rl_design_step_hdbz);
            rlBznr = (RelativeLayout) view.findViewById(R.id.rl_design_step_bznr);
            //WebView
            cwvActivityRes = (ContWebView) view.findViewById(R.id.cwv_sliding_activity_res); // 活动资源
            cwvStepContent = (ContWebView) view.findViewById(R.id.cwv_sliding_step_content); // 步骤内容
            cwvTeacherActivity = (ContWebView) view.findViewById(R.id.cwv_sliding_teacher_activity); // 教师活动
        }
    }
}
