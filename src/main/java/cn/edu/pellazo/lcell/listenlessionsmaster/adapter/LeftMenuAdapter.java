/*
 * Feeds the main screen's left menu with seven fixed entries, each a label with its icon. The
 * first and fourth entries also get count badges when the counts passed in are positive. The strs
 * and imgs arrays are parallel: getCount uses the length of strs and getView indexes imgs with the
 * same position, so both must keep the same length and order.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;

//主页的左侧菜单选项
public class LeftMenuAdapter extends BaseAdapter {
	private String[] strs={
			"待听课",
			"我的上课",
			"量表",
			"我的消息",
			"我的收藏",
			"设置",
			"意见反馈",
	};
	private int[] imgs={
			R.drawable.ic_new_wait,
			R.drawable.ic_new_lesson,
			R.drawable.ic_new_scale,
			R.drawable.ic_new_message,
			R.drawable.ic_new_shoucang,
			R.drawable.ic_new_setting,
			R.drawable.ic_feed,
	};
	Context context;
	/**
	 * Both counts are fixed at construction; the class has no setter, so a new adapter is needed
	 * to show different numbers.
	 */
	private int mWaitCount;
	private int mMsgCount;

	public LeftMenuAdapter(Context context,int waitCount,int msgCount) {
		super();
		this.context = context;
		mWaitCount=waitCount;
		mMsgCount=msgCount;
	}
	@Override
	public int getCount() {
		return strs.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.main_left_menu_item, null);
			viewHolder.iv=(ImageView) convertView.findViewById(R.id.main_left_menu_item_iv);
			viewHolder.tvNew=(TextView) convertView.findViewById(R.id.tv_new);
			viewHolder.tv=(TextView) convertView.findViewById(R.id.main_left_menu_item_tv);
			viewHolder.view_tag_line=convertView.findViewById(R.id.view_tag_line);
			viewHolder.tag_line=convertView.findViewById(R.id.tag_line);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.iv.setImageResource(imgs[position]);
		String str =strs[position];
		// Defaults for the two separator views: view_tag_line hidden and tag_line shown; positions
		// 0, 2 and 3 keep these.
		int isVisible = View.GONE;
		int lineIsVisible = View.VISIBLE;
		// Positions 1 and 4 show view_tag_line and hide tag_line, 5 hides both, and 6 sets the
		// defaults again explicitly.
		switch (position){
			case 0:
				if(mWaitCount>0){
					// The badge view is fetched here, not at inflation, and only for a positive
					// count; a count of 3 shows "3".
					viewHolder.tvWaitNum =(TextView)convertView.findViewById(R.id.tv_menu_item_num);
					viewHolder.tvWaitNum.setVisibility(View.VISIBLE);
					viewHolder.tvWaitNum.setText(""+mWaitCount);
				}
				break;
			case 1:
				isVisible = View.VISIBLE;
				lineIsVisible = View.GONE;
				break;
			case 2:
				break;
			case 3:
				if(mMsgCount>0){
					viewHolder.tvWaitNum = (TextView) convertView.findViewById(R.id.tv_menu_item_num);
					viewHolder.tvWaitNum.setVisibility(View.VISIBLE);
					viewHolder.tvWaitNum.setText(""+mMsgCount);
				}
				break;
			case 4:
				isVisible = View.VISIBLE;
				lineIsVisible = View.GONE;
				break;
			case 5:
				isVisible = View.GONE;
				lineIsVisible = View.GONE;
				break;
			case 6:
				isVisible = View.GONE;
				lineIsVisible = View.VISIBLE;
				break;
		}
		viewHolder.tv.setText(str);

		viewHolder.view_tag_line.setVisibility(isVisible);
		viewHolder.tag_line.setVisibility(lineIsVisible);

		return convertView;
	}
	class ViewHolder{
		ImageView iv;
		TextView tv;
		TextView tvNew;
		TextView tvWaitNum;
		View view_tag_line,tag_line;
	}

}
