/*
 * Binds a list of collected course record sections to rows of collection_item_layout. Each getView
 * call fills a recycled or newly inflated row through a ViewHolder kept in the view's tag, reading
 * the section's course record for the avatar, teacher name and time. Every field is set on every
 * path, so stale values from a recycled row never remain. The adapter only reads the list; it
 * never changes it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 收藏列表适配器
 */
public class ConllectionAdapter extends BaseAdapter {

    /**
     * One row per collected section, showing the record creator's avatar, the teacher's name, the
     * record time and the record title with the section name.
     */
    private List<CourseRecordSection> listSection;
    private Context context;

    /**
     * The list reference is kept, not copied, so later changes to it appear only after the owner
     * calls notifyDataSetChanged, and the list must be non-null because getCount reads its size.
     */
    public ConllectionAdapter(Context context,List<CourseRecordSection> listSection) {
        this.listSection = listSection;
        this.context = context;
    }

    @Override
    public int getCount() {

        return listSection.size();
    }

    @Override
    public Object getItem(int position) {
        return listSection.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so listeners that receive an item id cannot tell rows apart by
        // it and should use the position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflation and the findViewById lookups happen only for new views; a recycled view brings
        // its ViewHolder back through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.collection_item_layout, null);
            viewHolder.iv = (CircleImageView) convertView.findViewById(R.id.iv_touxiang);//头像
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);//名字
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);//时间
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);//内容

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //用户头像
        if(listSection.get(position).getCourseRecord() != null && listSection.get(position).getCourseRecord().getCreator() != null){
            // Glide shows the placeholder while loading and the same default image if the load
            // fails.
            if(listSection.get(position).getCourseRecord().getCreator().getPhotoMedium()!=null){

                Glide.with(context)
                        .load(listSection.get(position).getCourseRecord().getCreator().getPhotoMedium())
                        .placeholder(R.drawable.ic_default_user)
                        .error(R.drawable.ic_default_user)
                        .into(viewHolder.iv);
            }else{
                // The default is set explicitly here and below because a recycled row would
                // otherwise keep the previous row's avatar.
                viewHolder.iv.setImageResource(R.drawable.ic_default_user);
            }
        }else{
            viewHolder.iv.setImageResource(R.drawable.ic_default_user);
        }

        //用户名字（老师的名字）
        if(listSection.get(position).getCourseRecord() != null){
            if(listSection.get(position).getCourseRecord().getTeacher() != null){
                Log.e("TAG","aaa"+listSection.get(position).getCourseRecord().getTeacher().toString());
                // The fallback "姓名:无" is shown for a missing record, a missing teacher or a
                // missing teacher name, one branch each.
                if(listSection.get(position).getCourseRecord().getTeacher().getName() != null){
                    viewHolder.tvName.setText(listSection.get(position).getCourseRecord().getTeacher().getName());
                }else {
                    viewHolder.tvName.setText("姓名:无");
                }
            }else {
                viewHolder.tvName.setText("姓名:无");
            }
        }else {
            viewHolder.tvName.setText("姓名:无");
        }


        // A SimpleDateFormat instance is not thread-safe, so it stays local to this call.
        SimpleDateFormat sim =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //时间
        if(listSection.get(position).getCourseRecord() == null||listSection.get(position).getCourseRecord().getCreateTime() == null){
            // The time is cleared rather than left unset so a recycled row does not show another
            // section's time.
            viewHolder.tvTime.setText("");
        }else {
            String strDate = sim.format(listSection.get(position).getCourseRecord().getCreateTime());
            viewHolder.tvTime.setText(strDate);

        }


        //来源和环节名
        String title = listSection.get(position).getCourseRecord() != null ? listSection.get(position).getCourseRecord().getTitle() : "";
        if(listSection.get(position).getName() == null){
            // Example: title "Math" with no section name shows "来自:Math-环节名:未填写"; with the name
            // "Intro" it shows "来自:Math-Intro".
            viewHolder.tvContent.setText("来自:"+title+"-"+"环节名:"+"未填写");
        }else {
            viewHolder.tvContent.setText("来自:"+title+"-"+listSection.get(position).getName());
        }


        return convertView;
    }


    /**
     * Holds the four child views found once per inflated row, so rebinding avoids repeated
     * findViewById calls.
     */
    class ViewHolder {
        private CircleImageView iv;//头像
        private TextView tvName;//名字
        private TextView tvTime;//时间
        private TextView tvContent;//内容
    }


}
