/*
 * Feeds a list widget with the course records of one Lesson, one row per record showing the
 * creator's avatar, a display name and one evaluation text. The iTag passed at construction picks
 * the evaluation field for every row: 0 advantage, 1 discuss, 2 introspection. getView reuses
 * convertView through a tagged ViewHolder, so each branch sets the avatar and the texts explicitly
 * to overwrite what a recycled row showed. A missing creator, photo, name or evaluation text falls
 * back to a default icon and placeholder strings.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class EveItemAdapter extends BaseAdapter {

	private List<CourseRecord> courseRecords;
	private Context context;
	/**
	 * Fixed for the adapter's lifetime; a value other than 0, 1 or 2 leaves the content text as
	 * the layout or a previous row set it.
	 */
	private int iTag ;

	public EveItemAdapter(Context context,Lesson lesson,int iTag){
		this.context = context;
		// The lesson's list is kept by reference; a null list counts as empty in getCount().
		this.courseRecords = lesson.getCourseRecords();
		this.iTag = iTag ;
	}

	@Override
	public int getCount() {
		return courseRecords == null ? 0 : courseRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return courseRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The first use of a row inflates eveitem_layout and stores the holder in the view's tag;
		// later calls read it back instead of calling findViewById again.
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.eveitem_layout, null);
			viewHolder =  new ViewHolder();
			viewHolder.iv = (CircleImageView) convertView.findViewById(R.id.iv_touxiang);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv1);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Glide shows the default user drawable while loading and on error; both null cases set
		// that drawable directly so a recycled row does not keep another creator's photo.
		if(courseRecords.get(position).getCreator() != null){
			if(courseRecords.get(position).getCreator().getPhotoMedium() != null){
				Glide.with(context)
						.load(courseRecords.get(position).getCreator().getPhotoMedium())
						.placeholder(R.drawable.ic_default_user)
						.error(R.drawable.ic_default_user)
						.into(viewHolder.iv);
			} else {
				viewHolder.iv.setImageResource(R.drawable.ic_default_user);
			}
		} else {
			viewHolder.iv.setImageResource(R.drawable.ic_default_user);
		}

		// Name precedence is realname, then nickname, then username; only the username and missing
		// cases get the "姓名:" prefix, e.g. a creator with only username "li" shows "姓名:li".
		if(courseRecords.get(position).getCreator() == null){
			viewHolder.tvName.setText("姓名:未填写");
		}else if(courseRecords.get(position).getCreator().getRealname() != null){
			viewHolder.tvName.setText(courseRecords.get(position).getCreator().getRealname());
		}else if(courseRecords.get(position).getCreator().getNickname() != null){
			viewHolder.tvName.setText(courseRecords.get(position).getCreator().getNickname());
		}else if(courseRecords.get(position).getCreator().getUsername() != null){
			viewHolder.tvName.setText("姓名:" + courseRecords.get(position).getCreator().getUsername());
		}else{
			viewHolder.tvName.setText("姓名:未填写");
		}
		// A null evaluation, a null text and an empty text all show "未评价" (not evaluated) for the
		// chosen field.
		if(iTag==0){

			//优点
			if(courseRecords.get(position).getEvaluation()!=null) {
				if(courseRecords.get(position).getEvaluation().getAdvantage()!=null){
					if(!courseRecords.get(position).getEvaluation().getAdvantage().equals("")){
						viewHolder.tvContent.setText(courseRecords.get(position).getEvaluation().getAdvantage());
					}else{
						viewHolder.tvContent.setText("未评价");
					}
				}else{
					viewHolder.tvContent.setText("未评价");
				}
			}else{
				viewHolder.tvContent.setText("未评价");
			}
		}else if(iTag==1){

			//问题
			if(courseRecords.get(position).getEvaluation()!=null) {
				if(courseRecords.get(position).getEvaluation().getDiscuss()!=null){
					if(!courseRecords.get(position).getEvaluation().getDiscuss().equals("")){
						viewHolder.tvContent.setText(courseRecords.get(position).getEvaluation().getDiscuss());
					}else{
						viewHolder.tvContent.setText("未评价");
					}
				}else{
					viewHolder.tvContent.setText("未评价");
				}
			}else{
				viewHolder.tvContent.setText("未评价");
			}
		}else if(iTag==2){

			//内省
			if(courseRecords.get(position).getEvaluation()!=null) {
				if(courseRecords.get(position).getEvaluation().getIntrospection()!=null){
					if(!courseRecords.get(position).getEvaluation().getIntrospection().equals("")){
						viewHolder.tvContent.setText(courseRecords.get(position).getEvaluation().getIntrospection());
					}else{
						viewHolder.tvContent.setText("未评价");
					}
				}else{
					viewHolder.tvContent.setText("未评价");
				}
			}else{
				viewHolder.tvContent.setText("未评价");
			}
		}
		return convertView;
	}

	/**
	 * Holds the three row views found once per inflated row.
	 */
	class ViewHolder{
		private CircleImageView iv;
		private TextView tvContent;
		private TextView tvName;
	}
}
