/*
 * Lists course record sections as numbered rows, each with a name, a total duration and a
 * favourite checkbox that writes straight into the section object. getTime sums the durations of a
 * section's records for display. add inserts a blank section after a given row and refreshes the
 * list.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TimeUtil;

import java.util.List;

public class LinkListviewAdapter extends BaseAdapter {

	private Context context;
	private List<CourseRecordSection> list;
	/**
	 * Holds the row currently being bound; it is reassigned on every getView call.
	 */
	ViewHolder viewHolder;

	public LinkListviewAdapter(Context context, List<CourseRecordSection> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public CourseRecordSection getItemSection(int position) {
		return list.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.link_fragment_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvPostion = (TextView) convertView
					.findViewById(R.id.link_postion);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.cbCollection = (CheckBox) convertView
					.findViewById(R.id.item_collection);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CourseRecordSection crs = list.get(position);
		
			viewHolder.tvPostion.setText((position + 1) + "");
		
		// A null or empty name shows the placeholder 未填写.
		if (crs.getName()!=null&&!crs.getName().equals("")) {
			
			viewHolder.tvName.setText(crs.getName());
		} else {
			viewHolder.tvName.setText("未填写");
		}

		viewHolder.tvTime.setText(getTime(list.get(position)));

		// The listener is replaced before setChecked, so the callback setChecked may fire writes
		// to this row's section rather than to the one the recycled view showed before.
		viewHolder.cbCollection
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						list.get(index).setFavored(isChecked);

					}
				});
		viewHolder.cbCollection.setChecked(list.get(position).isFavored());

		return convertView;
	}

	private String getTime(CourseRecordSection section) {
		// The default text stays when the section or its record list is null, or when the total is
		// -1; an exception while summing is logged and also leaves the default.
		String str = "时长:0分0秒";
		if (section != null) {

			long allTime = 0;
			try {
				if (section.getRecords() != null) {
					for (Record r : section.getRecords()) {
						allTime = allTime + r.getDuration();
					}
					if (allTime != -1) {
						str = "时长:" + TimeUtil.getmmssStrlongTimeCN(allTime);
					}
				}

			} catch (Exception e) {

				Log.e("TAG", "1");
				e.printStackTrace();
			}

		}

		return str;
	}

	public void add(int position) {
		// Inserts after the given row: add(2) puts an empty section at index 3, shifting later
		// rows down and renumbering them.
		list.add((position + 1), new CourseRecordSection());
		notifyDataSetChanged();
	}

	class ViewHolder {

		private TextView tvPostion;
		private TextView tvName, tvTime;
		private CheckBox cbCollection;
	}
}
