/*
 * Lists past submissions as numbered rows with an elapsed time, reading from one of two lists
 * chosen by the constructor. Mode 3 reads OptionResult items; any other mode, including the 0 set
 * by the ProcessScale constructor, reads ProcessScale items. Each constructor sets the list it
 * does not use to an empty one, so neither field starts null.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OptionResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.AddressUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryScaleAdapter extends BaseAdapter {

	private Context context;
	private List<ProcessScale> listProcess;
	private List<OptionResult> optionResults;
	private int intMode = 0;

	public HistoryScaleAdapter(Context context,
			List<ProcessScale> listProcess) {
		this.context = context;
		this.listProcess = listProcess;
		optionResults = new ArrayList<OptionResult>();
		intMode = 0;
	}

	public HistoryScaleAdapter(Context context, List<OptionResult> optionResults,
			int intMode) {
		this.context = context;
		listProcess = new ArrayList<ProcessScale>();
		this.optionResults = optionResults;
		this.intMode = intMode;

	}

	@Override
	public int getCount() {
		// getCount and getView must use the same mode test, because position indexes whichever
		// list is active.
		if (intMode==3) {
			return optionResults.size();
		}else
			return listProcess.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get no item object or distinct id from this adapter; rows are built from
		// position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.history_item_layout, null);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tvPosition = (TextView) convertView
					.findViewById(R.id.tv_position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (intMode==3) {
			OptionResult optionResult=optionResults.get(position);
			// Position 0 becomes 1, which is converted by AddressUtil.toChinese and wrapped as
			// 第…次提交.
			viewHolder.tvPosition.setText("第" + AddressUtil.toChinese((position + 1) + "")
					+ "次提交");
			// Whole hours are removed before splitting: 3725 seconds gives 3725 % 3600 = 125, so 2
			// minutes and 5 seconds, shown as 2`5``.
			int minites = optionResult.getSeconds() % 3600 / 60;
			int seconds = optionResult.getSeconds() % 3600 % 60;
			viewHolder.tvTime.setText(minites+ "`"+seconds+"``");
		} else {
			ProcessScale processScale = listProcess.get(position);
			viewHolder.tvPosition.setText("第" + AddressUtil.toChinese((position + 1) + "")
					+ "次提交");
			int minites = processScale.getSecounds() % 3600 / 60;
			int seconds = processScale.getSecounds() % 3600 % 60;
			viewHolder.tvTime.setText(minites+ "`"+seconds+"``");
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tvPosition, tvTime;
	}
}
