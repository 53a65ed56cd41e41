/*
 * Binds each Record to one row of a lesson-record list. A row shows the step number, the name,
 * five text fields, an emotion label with an icon, an emotion keyword, and a grid of attached
 * media that opens and closes. getView reuses rows through a ViewHolder kept in the view tag, so
 * every view is set again on each bind. The media grid gets a new CourseRecordMediaAdapter each
 * time it opens. It opens at bind time when the Record's isShow() is true, or when the toggle text
 * is tapped. A tap flips the grid based on whether it is visible now.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items come through MBaseAdapter's getItem, and getView builds each row.
 */
public class CourseRecordAdapter extends MBaseAdapter<Record> {


    //显示隐藏课堂实录视图
    private boolean isExpendMedia = false;
    private boolean isShow;

    public CourseRecordAdapter(Context context) {
        super(context);
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the layout and stores its ViewHolder as the tag. A recycled row reads
        // the holder back, so the findViewById lookups run only once per inflated row.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_course_record_section, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Record item = getItem(position);

        String buzhouName = "";
        // A null name becomes an empty string, so a recycled row's old name is overwritten rather
        // than kept.
        if (item.getName() != null) buzhouName = item.getName();
        holder.numTextView.setText(buzhouName);
        // position is zero-based, so the first row shows "1". The concatenation passes a String
        // because setText(int) would treat the number as a string resource id.
        holder.stepNumTv.setText("" + (position+1));

        //内容
        if (item.getTeacherActivity() != null && !item.getTeacherActivity().equals("")) {
            // Each of the five text fields follows the same rule. Non-empty text hides the
            // companion placeholder view and fills the content view. Null or an empty string
            // writes the placeholder text into both views.
            holder.teacherNullTv.setVisibility(View.GONE);
            holder.teacherTv.setText(item.getTeacherActivity());
        } else {
            holder.teacherNullTv.setText("未填写");
            holder.teacherTv.setText("未填写");
        }

        if (item.getStudentActivity() != null && !item.getStudentActivity().equals("")) {
            holder.stuNullTv.setVisibility(View.GONE);
            holder.stuTv.setText(item.getStudentActivity());
        } else {
            holder.stuNullTv.setText("未填写");
            holder.stuTv.setText("未填写");
        }

        if (item.getInteract() != null && !item.getInteract().equals("")) {
            holder.teacherStuNullTv.setVisibility(View.GONE);
            holder.teacherStuTv.setText(item.getInteract());
        } else {
            holder.teacherStuNullTv.setText("未填写");
            holder.teacherStuTv.setText("未填写");
        }

        if (item.getMediaInfo() != null && !item.getMediaInfo().equals("")) {
            holder.mediaMsgNullTv.setVisibility(View.GONE);
            holder.mediaMsgTv.setText(item.getMediaInfo());
        } else {
            holder.mediaMsgNullTv.setText("未填写");
            holder.mediaMsgTv.setText("未填写");
        }

        if (item.getRethink() != null && !item.getRethink().equals("")) {
            holder.reflectionNullTv.setVisibility(View.GONE);
            holder.reflectionTv.setText(item.getRethink());
        } else {
            holder.reflectionTv.setText("未填写");
            holder.reflectionNullTv.setText("未填写");
        }



        //情绪标签
        switch (item.getEmotionLabel()) {
            // Labels 1, 2 and 3 each set a caption and a right-hand icon. Any other value, such as
            // 0, sets the default caption and removes the icon, so a recycled row keeps no icon
            // from an earlier record.
            case 1:
                holder.lableNullTv.setText("开心");
                // The drawable is loaded through ApplicationUtil.context rather than the adapter's
                // own context.
                Drawable haha = ApplicationUtil.context.getResources().getDrawable(R.drawable.icon_happy);
                // setCompoundDrawables draws a drawable within its bounds, so the bounds are set
                // to the intrinsic size first. Without them the icon would not show.
                haha.setBounds(0, 0, haha.getIntrinsicWidth(), haha.getIntrinsicHeight());
                holder.lableNullTv.setCompoundDrawables(null,null,haha,null);
                break;
            case 2:
                holder.lableNullTv.setText("失望");
                Drawable sad = ApplicationUtil.context.getResources().getDrawable(R.drawable.icon_nohappy);
                sad.setBounds(0, 0, sad.getIntrinsicWidth(), sad.getIntrinsicHeight());
                holder.lableNullTv.setCompoundDrawables(null,null,sad,null);
                break;
            case 3:
                holder.lableNullTv.setText("困惑");
                Drawable confuse = ApplicationUtil.context.getResources().getDrawable(R.drawable.icon_doubt);
                confuse.setBounds(0, 0, confuse.getIntrinsicWidth(), confuse.getIntrinsicHeight());
                holder.lableNullTv.setCompoundDrawables(null,null,confuse,null);
                break;
            default:
                holder.lableNullTv.setText("未选择");
                holder.lableNullTv.setCompoundDrawables(null,null,null,null);
                break;
        }


        // A null or empty keyword shows the placeholder text instead.
        if (item.getEmotionKeyWord() != null && !item.getEmotionKeyWord().equals("")) {
            holder.textLable.setText(item.getEmotionKeyWord());
        } else {
            holder.textLable.setText("未填写");
        }


        // A new click listener is set on every bind, so the listener on a recycled row always
        // refers to the record bound last.
        final ViewHolder finalHolder = holder;
        // Every bind starts the grid collapsed, so a reused row never keeps another record's open
        // grid. The toggle shows only when the record has at least one media item.
        if(item.getMedia() == null || item.getMedia().size() <= 0) {
            finalHolder.mediaFileViewTv.setVisibility(View.GONE);
            finalHolder.mediaGridView.setVisibility(View.GONE);
        } else {
            finalHolder.mediaFileViewTv.setVisibility(View.VISIBLE);
            finalHolder.mediaFileViewTv.setText("点击查看");
            finalHolder.mediaGridView.setVisibility(View.GONE);
        }

        // isShow() overrides the collapsed start. If it is true for a record with null media, the
        // grid shows with an empty adapter while the toggle stays hidden.
        if (item.isShow()) {
            finalHolder.mediaFileViewTv.setText("点击收起");
            finalHolder.mediaGridView.setVisibility(View.VISIBLE);
            List<Media> medias = item.getMedia();
            // The adapter is attached before addAll fills it. A fresh adapter per bind means no
            // media list carries over between rows.
            CourseRecordMediaAdapter mediaAdapter = new CourseRecordMediaAdapter(getContext());
            finalHolder.mediaGridView.setAdapter(mediaAdapter);
            // Null media is replaced by an empty list, so addAll always receives a list.
            if(medias == null) medias = new ArrayList<>();
            mediaAdapter.addAll(medias);
        }

        //收起功能
        holder.mediaFileViewTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag from this row's current grid state, then shows or hides the grid.
                // Expanding rebuilds the media adapter from the item captured at bind time.
                isExpendMedia = finalHolder.mediaGridView.getVisibility() != View.VISIBLE;

                    if (!isExpendMedia) {
                        finalHolder.mediaFileViewTv.setText("点击查看");
                        finalHolder.mediaGridView.setVisibility(View.GONE);
                    } else {
                        finalHolder.mediaFileViewTv.setText("点击收起");
                        finalHolder.mediaGridView.setVisibility(View.VISIBLE);

                        List<Media> medias = item.getMedia();
                        CourseRecordMediaAdapter mediaAdapter = new CourseRecordMediaAdapter(getContext());
                        finalHolder.mediaGridView.setAdapter(mediaAdapter);
                        if(medias == null) medias = new ArrayList<>();
                        mediaAdapter.addAll(medias);
                    }
                }
        });

        return convertView;
    }


    /**
     * Caches the row's child views once per inflated row. Most text fields pair a content view
     * with a placeholder view that is hidden when content exists.
     */
    static class ViewHolder {

        //序号  名称  教师活动内容   学生活动内容     教师和学生互动内容
        TextView stepNumTv;  //编号
        TextView numTextView;  //名字
        TextView teacherTv;
        TextView teacherNullTv;
        TextView stuTv;
        TextView stuNullTv;
        TextView teacherStuTv;
        TextView teacherStuNullTv;
        TextView mediaMsgTv;
        TextView mediaMsgNullTv;
        TextView reflectionTv;
        TextView reflectionNullTv;
        TextView mediaFileViewTv;
        LinearLayout containerLayout;
        MyGridview mediaGridView;
        TextView lableNullTv;
        TextView textLable;

        public ViewHolder(View convertView) {
            stepNumTv = (TextView) convertView.findViewById(R.id.item_course_record_section_step_num);
            numTextView = (TextView) convertView.findViewById(R.id.item_course_record_section_step_num_txt);
            teacherTv = (TextView) convertView.findViewById(R.id.item_course_record_section_teacher_activity_content);
            teacherNullTv = (TextView) convertView.findViewById(R.id.item_course_record_section_teacher_activity_null);
            stuTv = (TextView) convertView.findViewById(R.id.item_course_record_section_stu_activity_content);
            stuNullTv = (TextView) convertView.findViewById(R.id.item_course_record_section_stu_activity_null);
            teacherStuTv = (TextView) convertView.findViewById(R.id.item_course_record_section_teacher_stu_activity_content);
            teacherStuNullTv = (TextView) convertView.findViewById(R.id.item_course_record_section_teacher_stu_activity_null);
            mediaMsgTv = (TextView) convertView.findViewById(R.id.item_course_record_section_media_message_content);
            mediaMsgNullTv = (TextView) convertView.findViewById(R.id.item_course_record_section_media_message_null);
            reflectionTv = (TextView) convertView.findViewById(R.id.item_course_record_section_reflection_content);
            reflectionNullTv = (TextView) convertView.findViewById(R.id.item_course_record_section_reflection_null);
            mediaFileViewTv = (TextView) convertView.findViewById(R.id.item_course_record_section_media_view);
            containerLayout = (LinearLayout) convertView.findViewById(R.id.item_course_record_section_media_file_detail_container);
            mediaGridView = (MyGridview) convertView.findViewById(R.id.item_course_record_section_media_view_detail);

            // The first label view holds the emotion caption and icon; the second holds the
            // keyword.
            lableNullTv = (TextView) convertView.findViewById(R.id.item_course_record_section_lable);
            textLable = (TextView) convertView.findViewById(R.id.item_course_record_section_lable_text);
        }
    }

}
