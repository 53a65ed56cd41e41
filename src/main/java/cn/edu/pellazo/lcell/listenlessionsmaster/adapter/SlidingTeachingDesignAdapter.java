/*
 * Binds a list of lesson steps (SectionStep) into collapsible rows, each showing a 1-based number
 * and the step name, with an arrow that toggles a detail block holding teacher support, student
 * activity, activity resource and remark. Expansion state lives in a boolean array handed in
 * through setIsExpended; getView reads it on every bind, and the arrow listener flips one entry
 * and calls notifyDataSetChanged so the list rebinds. Rows are recycled through a ViewHolder kept
 * in each row view's tag. A mode flag fixed at construction hides the row headers in getView and,
 * in initView, picks between showing only the step content and showing the four activity fields.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.SectionStep;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.ContWebView;

/**
 * 教学设计步骤列表 adapter
 */

public class SlidingTeachingDesignAdapter extends MBaseAdapter<SectionStep> {
    private static final String TAG = "tag";

    /**
     * Fixed for the adapter's lifetime; getView and initView both branch on it.
     */
    private boolean mEasyMode;
    /**
     * Set by the caller through setIsExpended with one flag per position; while null, every row
     * binds collapsed. The arrow's click handler indexes it directly, so it must be set, with at
     * least getCount entries, before an arrow is tapped.
     */
    private boolean[] isExpended;// 每一项是否是展开状态
    private Context mContext;

    /**
     * There is no setter for the mode, so showing the other mode takes a new adapter.
     */
    public SlidingTeachingDesignAdapter(Context context, boolean easyMode) {
        super(context);
        this.mEasyMode = easyMode;
        mContext = context;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated, so a recycled row is
     * rebound without repeating the findViewById calls.
     */
    static class ViewHolder {
        TextView numTextView;
        TextView titleTextView;
        RelativeLayout rlLinkHead;
        ImageView navImage;
        LinearLayout containerLayout;
        TextView teacherActivityContent;
        TextView stuActivityContent;
        TextView teacherStuActivityContent;
        TextView remarkContent;
        ContWebView cwvActivityRes,cwvTeacherActivity;


        public ViewHolder(View convertView) {
            numTextView = (TextView) convertView.findViewById(R.id.item_sliding_teaching_design_number);
            titleTextView = (TextView) convertView.findViewById(R.id.item_sliding_teaching_design_title);
            navImage = (ImageView) convertView.findViewById(R.id.item_sliding_teaching_design_nav_img);
            containerLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_design_info_content);
            rlLinkHead = (RelativeLayout) convertView.findViewById(R.id.item_sliding_teaching_design_item);
            teacherActivityContent= (TextView) convertView.findViewById(R.id.item_sliding_teaching_design_teacher_activity_content);
            stuActivityContent = (TextView) convertView.findViewById(R.id.item_sliding_teaching_design_stu_activity_content);
            teacherStuActivityContent = (TextView) convertView.findViewById(R.id.item_sliding_teaching_design_teacher_stu_activity_content);
            remarkContent = (TextView) convertView.findViewById(R.id.item_sliding_teaching_design_teacher_remark_content);
            cwvActivityRes = (ContWebView) convertView.findViewById(R.id.cwv_design_activity_res);
            cwvTeacherActivity = (ContWebView) convertView.findViewById(R.id.cwv_design_teacher_activity);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final int i = position;
        // A null convertView means no recycled row is available. The row is inflated with
        // attachToRoot false because the list attaches it itself, and its holder is stored in the
        // tag for later reuse.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_design_info, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        SectionStep sectionStep = getItem(position);

        // Step number is 1-based: position 0 shows "1".
        holder.numTextView.setText(String.valueOf(position + 1));
        holder.titleTextView.setText(sectionStep.getName());
        // mEasyMode is fixed per adapter, so either every row's header is hidden or none is.
        if (mEasyMode) { // 隐藏顶层的item
            holder.rlLinkHead.setVisibility(View.GONE);
        }

        // 设置item的展开和折叠
        if (isExpended != null && isExpended[i]) {
            holder.navImage.setImageResource(R.drawable.arraw_up);
            holder.containerLayout.setVisibility(View.VISIBLE);
            // Non-empty teacher support is shown in the ContWebView. An empty or null value
            // instead shows the plain TextView with the "未填写" placeholder.
            if (sectionStep.getTeacherSupport() != null && !sectionStep.getTeacherSupport().equals("")) {
                // The value is trimmed only after the empty check, so a value of only spaces still
                // takes this branch and puts an empty string into the web view.
                holder.cwvTeacherActivity.setContentText(sectionStep.getTeacherSupport().trim());
                holder.cwvTeacherActivity.setVisibility(View.VISIBLE);
                holder.teacherActivityContent.setVisibility(View.GONE);
            } else {
                holder.cwvTeacherActivity.setVisibility(View.GONE);
                holder.teacherActivityContent.setVisibility(View.VISIBLE);
                holder.teacherActivityContent.setText("未填写");
            }

            // Student activity has no web view: its text or the placeholder always goes into the
            // TextView, which this bind never hides.
            if (sectionStep.getStudentActivity() != null && !sectionStep.getStudentActivity().equals("")) {
                holder.stuActivityContent.setText(sectionStep.getStudentActivity().trim());
            } else {
                holder.stuActivityContent.setText("未填写");
            }
            // Same rule for the activity resource: the web view when present, otherwise the shared
            // TextView with the placeholder.
            if (sectionStep.getActivityResource() != null && !sectionStep.getActivityResource().equals("")) {
                holder.cwvActivityRes.setContentText(sectionStep.getActivityResource().trim());
                holder.cwvActivityRes.setVisibility(View.VISIBLE);
                holder.teacherStuActivityContent.setVisibility(View.GONE);
            } else {
                holder.cwvActivityRes.setVisibility(View.GONE);
                holder.teacherStuActivityContent.setVisibility(View.VISIBLE);
                holder.teacherStuActivityContent.setText("未填写");
            }
            // Remark follows the student-activity rule, text or placeholder in one TextView.
            if (sectionStep.getActivityRemark() != null && !sectionStep.getActivityRemark().equals("")) {
                holder.remarkContent.setText(sectionStep.getActivityRemark().trim());

            } else {
                holder.remarkContent.setText("未填写");
            }

        } else {
            // Only the container is hidden, so its fields keep whatever an earlier bind of this
            // recycled view put there until the row is next bound expanded.
            holder.containerLayout.setVisibility(View.GONE);
            holder.navImage.setImageResource(R.drawable.ic_gray_down);
        }
        // Flips this position's flag and rebinds, so the expanded or collapsed layout comes from
        // the branch above.
        holder.navImage.setOnClickListener(new View.OnClickListener() {//控制折叠
            @Override
            public void onClick(View v) {
                // The listener captures this bind's position. Each bind replaces it, so after
                // recycling a tap toggles the row now shown. Both branches call
                // notifyDataSetChanged, which rebinds every visible row and rereads the flags.
                if (isExpended[position]) {
                    isExpended[position] = false;
                    notifyDataSetChanged();
                } else {
                    isExpended[position] = true;
                    notifyDataSetChanged();
                }

            }
        });
        return convertView;
    }

    /**
     * Fills an inflated step view. Detail mode shows the four activity fields, hides each empty
     * one, and hides the step-content block. Easy mode shows only the step content.
     */
    private void initView(View inflate, SectionStep entity, int position) {
        TextView stepName = (TextView) inflate.findViewById(R.id.item_sliding_step_num_txt);
        TextView teacherActivityContent = (TextView) inflate.findViewById(R.id.item_sliding_teaching_design_teacher_activity_content);
        TextView stuActivityContent = (TextView) inflate.findViewById(R.id.item_sliding_teaching_design_stu_activity_content);
        TextView teacherStuActivityContent = (TextView) inflate.findViewById(R.id.item_sliding_teaching_design_teacher_stu_activity_content);
        TextView remarkContent = (TextView) inflate.findViewById(R.id.item_sliding_teaching_design_teacher_remark_content);
        TextView tvStepContent = (TextView) inflate.findViewById(R.id.item_sliding_teaching_design_teacher_con_content);

        // Of these blocks, rlBznr holds the step content; easy mode shows only it, and detail mode
        // hides only it.
        RelativeLayout rlJszc = (RelativeLayout) inflate.findViewById(R.id.rl_design_step_jszc);
        RelativeLayout rlXshd = (RelativeLayout) inflate.findViewById(R.id.rl_design_step_xshd);
        RelativeLayout rlHdzy = (RelativeLayout) inflate.findViewById(R.id.rl_design_step_hdzy);
        RelativeLayout rlHdbz = (RelativeLayout) inflate.findViewById(R.id.rl_design_step_hdbz);
        RelativeLayout rlBznr = (RelativeLayout) inflate.findViewById(R.id.rl_design_step_bznr);

        //步骤名：
        if (entity.getName() != null && !entity.getName().equals("")) {
            stepName.setText(entity.getName());
        } else {
            // A step without a name is labelled by its 1-based position: position 0 gives "步骤1".
            stepName.setText("步骤" + (position + 1));
        }
        //易学模式块内容为 rlBznr
        if (!mEasyMode){// 详细模式
            // The other four blocks keep their layout visibility here; an empty field hides just
            // its own TextView, so a block's label can stay visible above no text.
            rlBznr.setVisibility(View.GONE);
            if (entity.getTeacherSupport() != null && !entity.getTeacherSupport().equals("")) {
                // Values are trimmed after the empty check; one made only of spaces passes the
                // check and sets an empty text.
                teacherActivityContent.setText(entity.getTeacherSupport().trim());
            } else {
                teacherActivityContent.setVisibility(View.GONE);
            }
            if (entity.getStudentActivity() != null && !entity.getStudentActivity().equals("")){
                stuActivityContent.setText(entity.getStudentActivity().trim());
            }else {
                stuActivityContent.setVisibility(View.GONE);
            }
            if (entity.getActivityResource() != null && !entity.getActivityResource().equals("")){
                teacherStuActivityContent.setText(entity.getActivityResource().trim());
            }else {
                teacherStuActivityContent.setVisibility(View.GONE);
            }
            if (entity.getActivityRemark() != null && !entity.getActivityRemark().equals("")){
                remarkContent.setText(entity.getActivityRemark().trim());
            }else {
                remarkContent.setVisibility(View.GONE);
            }
        }else {//易学模式
            // The four activity blocks are hidden whole, so their TextViews are not filled in this
            // mode.
            rlBznr.setVisibility(View.VISIBLE);
            rlHdbz.setVisibility(View.GONE);
            rlHdzy.setVisibility(View.GONE);
            rlJszc.setVisibility(View.GONE);
            rlXshd.setVisibility(View.GONE);

            if (entity.getStepContent() != null && !entity.getStepContent().equals("")){
                tvStepContent.setText(entity.getStepContent().trim());
            }else {
                // With no step content, the text view is hidden while rlBznr stays visible.
                tvStepContent.setVisibility(View.GONE);
            }
        }
    }

    public boolean[] getIsExpended() {
        // Returns the adapter's own array, so a caller's changes to it take effect on the next
        // bind.
        return isExpended;
    }

    /**
     * The array is stored by reference, not copied, so later writes by the caller or by the arrow
     * listener are seen by both sides. It holds one flag per position and has to be replaced by
     * one of matching length when the data set changes size.
     */
    public void setIsExpended(boolean[] isExpended) {
        this.isExpended = isExpended;
    }
}
