/*
 * Fills each ListView row of the item_show_title layout from a BiJiInformationEntity. The type
 * given at construction decides the row's shape. Type 0 shows all eight fields, while types 1 to 5
 * use setListContent to put one selected field in the first column and hide the last four. Each
 * getView also posts the row's current horizontal scroll through EventBus and then scrolls the row
 * to headScrollX.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.BiJiInformationEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CheckListViewShowEntity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AllNoteInfoShowAdapter extends BaseAdapter{
	
	private Context context;
	private List<BiJiInformationEntity> list;
	public int type;
	/**
	 * Horizontal offset that getView scrolls every row to. It starts at 0 and is public so the
	 * owner can update it.
	 */
	public int headScrollX;

	public AllNoteInfoShowAdapter(Context context, List<BiJiInformationEntity> list,int type){

		this.context = context;
		this.list = list;
		this.type = type;
		headScrollX = 0;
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
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		
		BiJiInformationEntity mInfo = list.get(position);
		
		ViewHolder	 hold ;
		// A new row is inflated and its eight TextViews are cached in a ViewHolder stored as the
		// view's tag. Recycled rows reuse that holder instead of looking the views up again.
		if (converView == null){
			hold = new ViewHolder();
			converView = LayoutInflater.from(context).inflate(R.layout.item_show_title, null);
			hold.huanJieText = (TextView) converView.findViewById(R.id.item_one);
			hold.beginTimeText = (TextView) converView.findViewById(R.id.item_two);
			hold.continueTimeText = (TextView) converView.findViewById(R.id.item_three);
			hold.teacherHuoDongText = (TextView) converView.findViewById(R.id.item_four);
			hold.studentHuoDongText = (TextView) converView.findViewById(R.id.item_five);
			hold.eachOtherHuDong = (TextView) converView.findViewById(R.id.item_six);
			hold.fanSiContent = (TextView) converView.findViewById(R.id.item_seven);
			hold.mediaInfoText = (TextView) converView.findViewById(R.id.item_eight);
			converView.setTag(hold);
		}else {
			hold = (ViewHolder)converView.getTag();
		}
		// Only type values 0 to 5 set any text; any other value leaves a recycled row showing its
		// previous content.
		if (type == 0){

			hold.huanJieText.setText(mInfo.getHuanJieName());
			hold.beginTimeText.setText(mInfo.getBeginTime());
			hold.continueTimeText.setText(mInfo.getContinueTime());
			hold.teacherHuoDongText.setText(mInfo.getTeacherHuoDong());
			hold.studentHuoDongText.setText(mInfo.getStudentHuoDong());
			hold.eachOtherHuDong.setText(mInfo.getEachOtherHuDong());
			hold.fanSiContent.setText(mInfo.getFanSiContent());
			hold.mediaInfoText.setText(mInfo.getMediaInfo());

		}
		if (type == 1){
			setListContent(hold,mInfo,mInfo.getTeacherHuoDong());
		}
		if (type == 2){
			setListContent(hold,mInfo,mInfo.getStudentHuoDong());
		}
		if (type == 3){
			setListContent(hold,mInfo,mInfo.getEachOtherHuDong());
		}
		if (type == 4){
			setListContent(hold,mInfo,mInfo.getFanSiContent());
		}
		if (type == 5){
			setListContent(hold,mInfo,mInfo.getMediaInfo());
		}

		// 同步横向滚动位置到表头
		View vv = ((ViewGroup)converView).getChildAt(1);
		EventBus.getDefault().post(new CheckListViewShowEntity(vv.getScrollX()));
		if (vv.getScrollX() != headScrollX){
			vv.scrollTo(headScrollX,0);
		}

		return converView;
	}
	
	private class ViewHolder{
		TextView huanJieText;
		TextView beginTimeText;
		TextView continueTimeText;
		TextView teacherHuoDongText;
		TextView studentHuoDongText;
		TextView eachOtherHuDong;
		TextView fanSiContent;
		TextView mediaInfoText;
	}
	/**
	 * The selected content goes in the first column and the begin and continue times stay in the
	 * second and third. The getHuanJieName value moves to the fourth column, and columns five to
	 * eight are set to GONE.
	 */
	public void setListContent(ViewHolder hold,BiJiInformationEntity mInfo,String content){
		hold.huanJieText.setText(content);
		hold.beginTimeText.setText(mInfo.getBeginTime());
		hold.continueTimeText.setText(mInfo.getContinueTime());
		hold.teacherHuoDongText.setText(mInfo.getHuanJieName());
		hold.studentHuoDongText.setVisibility(View.GONE);
		hold.eachOtherHuDong.setVisibility(View.GONE);
		hold.fanSiContent.setVisibility(View.GONE);
		hold.mediaInfoText.setVisibility(View.GONE);
	}

}
