/*
 * Lists lessons; each row shows a formatted teaching time, a name, a subject icon, and a QR code
 * icon that appears only up to an hour after the teaching time. The name comes from a chain of
 * sources on the lesson: its catalog, a catalog looked up by id through the ListenContext, its
 * teaching design, a design looked up by id, and finally its first course record. Successful
 * lookups are written back onto the lesson, so later binds of the same row take the earlier branch
 * without a lookup. Taps on the QR icon go, with the row position, to the listener set through
 * setQrCordListener.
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
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OverClassAdapter extends BaseAdapter {
    private Context context;
    private List<Lesson> list;
    /**
     * Used only for the catalog and teaching-design lookups by id during name resolution.
     */
    private ListenContext map;

    public OverClassAdapter(Context context, List<Lesson> list, ListenContext map) {
        this.context = context;
        this.list = list;
        this.map = map;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Receives QR icon taps; it must be set before the user taps a visible QR icon.
     */
    private onItemQrCordListener qrCordLisener;

    public void setQrCordListener(onItemQrCordListener qrCordListener) {
        this.qrCordLisener = qrCordListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.overclass_item_layout, null);
            viewHolder.ivChar = (ImageView) convertView.findViewById(R.id.iv_char);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.ivQrCode = (ImageView) convertView.findViewById(R.id.iv_overclass_item_qrc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Lesson overClassIndex = list.get(position);
        if (overClassIndex.getTeachingTime() != null) {
            // The pattern is applied with the device's default locale and time zone, giving
            // year-month-day followed by 24-hour hours and minutes.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            viewHolder.tvTime.setText(sdf.format(overClassIndex.getTeachingTime()));
        } else {
            // A lesson with no teaching time also never shows the QR icon, because checkDuration
            // returns false for null.
            viewHolder.tvTime.setText("时间:无");
        }
        // The placeholder stays whenever the branch taken finds no usable name. Only the first
        // branch whose source is present runs, so a lesson whose catalog has no name shows the
        // placeholder even when it also has a teaching design.
        String name = "未填写";
        if (overClassIndex.getCatalog() != null) {
            if (overClassIndex.getCatalog().getName() != null) {
                name = overClassIndex.getCatalog().getName();
            }
        } else if (overClassIndex.getCatalogId() != null) {
            // The catalog id is turned into a string for the lookup, and the result is stored even
            // when it is null; in that case getCatalog stays null, so the next bind repeats the
            // lookup.
            overClassIndex.setCatalog(map.findCatalog(overClassIndex.getCatalogId().toString()));
            if (overClassIndex.getCatalog() != null && overClassIndex.getCatalog().getName() != null) {
                name = overClassIndex.getCatalog().getName();
            }
        } else if (overClassIndex.getTeachingDesign() != null) {
            if (overClassIndex.getTeachingDesign().getTitle() != null) {
                name = overClassIndex.getTeachingDesign().getTitle();
            }
        } else if (overClassIndex.getDesignId() != null) {
            // Uses the same write-back as the catalog lookup, keyed by the design id.
            overClassIndex.setTeachingDesign(map.findTeachingDesign(overClassIndex.getDesignId()));
            if (overClassIndex.getTeachingDesign() != null && overClassIndex.getTeachingDesign().getTitle() != null) {
                name = overClassIndex.getTeachingDesign().getTitle();
            }
        } else if (overClassIndex.getCourseRecords() != null && !overClassIndex.getCourseRecords().isEmpty() && overClassIndex.getCourseRecords().get(0) != null) {
            if (overClassIndex.getCatalog() != null) {
                if (overClassIndex.getCatalog().getName() != null) {
                    name = overClassIndex.getCatalog().getName();
                }
            } else if (overClassIndex.getCourseRecords().get(0).getCatalogId() != null) {
                overClassIndex.setCatalog(map.findCatalog(overClassIndex.getCourseRecords().get(0).getCatalogId().toString()));
                if (overClassIndex.getCatalog() != null && overClassIndex.getCatalog().getName() != null) {
                    name = overClassIndex.getCatalog().getName();
                }
            } else if (overClassIndex.getCourseRecords().get(0).getName() != null) {
                name = overClassIndex.getCourseRecords().get(0).getName();
            } else if (overClassIndex.getCourseRecords().get(0).getTitle() != null) {
                name = overClassIndex.getCourseRecords().get(0).getTitle();
            }
        }
        viewHolder.tvName.setText(name);
        String character = "";
        for (int i = 0; i <= name.length() - 1; i++) {
            character = name.substring(i, i + 1);
            if (character.compareTo("一") > 0 && character.compareTo("龥") < 0) {
                break;
            }
            character = "";
        }
        // The subject name picks one of nine fixed icons; an unlisted name, a missing subject or a
        // subject with no name all get the generic icon.
        if (overClassIndex.getSubject() != null && overClassIndex.getSubject().getName() != null) {
            switch (overClassIndex.getSubject().getName()) {
                case "语文":
                    viewHolder.ivChar.setBackground(context.getResources().getDrawable(R.drawable.ic_yuwen));
                    break;
                case "数学":
                    viewHolder.ivChar.setBackground(context.getResources().getDrawable(R.drawable.ic_shuxue));
                    break;
                case "化学":
                    viewHolder.ivChar.setBackground(context.getResources().getDrawable(R.drawable.ic_huaxue));
                    break;
                case "物理":
                    viewHolder.ivChar.setBackground(context.getResources().getDrawable(R.drawable.ic_wuli));
                    break;
                case "政治":
                    viewHolder.ivChar.setBackground(context.getResources().getDrawable(R.drawable.ic_zhengzhi));
                    break;
                case "地理":
                    viewHolder.ivChar.setBackground(context.getResources().getDrawable(R.drawable.ic_dili));
                    break;
                case "生物":
                    viewHolder.ivChar.setBackground(context.getResources().getDrawable(R.drawable.ic_shengwu));
                    break;
                case "历史":
                    viewHolder.ivChar.setBackground(context.getResources().getDrawable(R.drawable.ic_lishi));
                    break;
                case "英语":
                    viewHolder.ivChar.setBackground(context.getResources().getDrawable(R.drawable.ic_yingyu));
                    break;
                default:
                    viewHolder.ivChar.setBackground(context.getResources().getDrawable(R.drawable.ic_other_subjct));
                    break;
            }
        }else {
            viewHolder.ivChar.setBackground(context.getResources().getDrawable(R.drawable.ic_other_subjct));
        }
        // Checked on every bind against the current clock, so a row's icon can disappear when the
        // list is redrawn after the hour has passed.
        if (checkDuration(overClassIndex.getTeachingTime())) {
            viewHolder.ivQrCode.setVisibility(View.VISIBLE);
            // The listener is reset on each bind so the reported position matches the row being
            // shown.
            viewHolder.ivQrCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrCordLisener.onClickQrCord(position);

                }
            });
        } else {
            viewHolder.ivQrCode.setVisibility(View.GONE);
        }
        return convertView;
    }
    //  判断上课时间1小时 二维码是否可以显示出来
    private boolean checkDuration(Date lastClassTime) {

        // Elapsed time is counted in whole seconds from the teaching time to now. Thirty minutes
        // later gives 1800 and shows the icon; two hours later gives 7200 and hides it. A teaching
        // time in the future gives a negative value, which also shows it.
        if (lastClassTime == null) {
            return false;
        }
        long curr = new Date().getTime();
        long duration = (curr - lastClassTime.getTime()) / 1000;
        return duration <= 3600L;
    }

    class ViewHolder {
        private ImageView ivChar;
        private TextView tvName;
        private TextView tvTime;
        private ImageView ivQrCode;
    }

    /**
     * Callback for QR icon taps, given the row's position in the lesson list.
     */
    public interface onItemQrCordListener {
        void onClickQrCord(int position);
    }
}
