/*
 * Shows one lesson's evaluation records in an expandable list: each group is a course record that
 * has an evaluation, and its children are the comments on one evaluation section, picked by iTag
 * (0 advantage, 1 discuss, 2 introspection). The constructor filters the lesson's records and
 * sorts them by that section's thumb-up count. getGroupView shows the author, time, section text
 * and thumb state. Its thumb icon toggles the thumb through an async REST put or delete, and the
 * local record changes only when the server call succeeds. The reply icon and itemPost open
 * PostActivity with a replies path. Sample mode blocks all three actions with a toast.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.PostActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Comment;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.StringUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 听课完评价 的适配器.
 */
public class EveexaItemAdapter extends BaseExpandableListAdapter {
    /**
     * Path for the group reply button; it is overwritten on each reply click and read right away
     * to build the intent, so it holds no state between clicks.
     */
    String url = "";
    /**
     * Holder for the child view being bound; being a field, it is reassigned on every getChildView
     * call and only reflects the most recent child.
     */
    ViewHolder mViewHolder = null;
    private Context context;
    /**
     * Groups shown by the adapter, fixed after construction: only records with an evaluation id,
     * in descending thumb-up order for the iTag section. It stays empty when the lesson has no
     * records.
     */
    private List<CourseRecord> listCourseRecord;

    /**
     * Chooses which evaluation section the adapter shows and acts on; getChildrenCount,
     * getGroupView, the click handlers and getChildView all branch on it, and any value other than
     * 0, 1 or 2 makes every group show no section text and no children.
     */
    private int iTag;
    // 0  记录 优点
    // 1	记录 讨论
    // 2	记录 反思

    /**
     * 探课模式（保留模式）.
     */
    private boolean isSample;

    /**
     * 构造函数.
     * @param context 上下文对象
     * @param lesson 课
     * @param tag 附加值
     */
    public EveexaItemAdapter(final Context context, final Lesson lesson,
                             final int tag, final boolean isSample) {
        // Only references are stored here; the lesson is read once below and is not kept.
        this.context = context;
        this.iTag = tag;
        this.isSample = isSample;

        // Starts empty so the adapter has zero groups when the lesson's record list is null.
        listCourseRecord = new ArrayList<>();
        // 将所有有评价记录的 CourseRecord筛选出来,放入列表
        List<CourseRecord> listZhong = new ArrayList<>();
        // Null records leave listCourseRecord as the empty list set above; the filter and sort run
        // only when there is a record list.
        if (lesson.getCourseRecords() != null) {
            for (CourseRecord cr : lesson.getCourseRecords()) {
                // A record is kept only when it has an evaluation with a non-null id. The
                // evaluation id is part of the reply paths built later, and getGroupView reads the
                // thumb flag without a null check, so this filter keeps those reads valid.
                if (cr.getEvaluation() != null && cr.getEvaluation().getId()
                        != null) {
                    listZhong.add(cr);
                }
            }

            // 将评价记录按点赞数量排序
            List<CourseRecord> alllist = new ArrayList<>(listZhong);

            // The filtered list is copied into an array so the sort below can swap entries in
            // place.
            int len = alllist.size();
            CourseRecord[] arr = new CourseRecord[alllist.size()];
            for (int i = 0; i < len; i++) {
                arr[i] = alllist.get(i);
            }
            // Exchange sort, largest count first: each slot i is compared with every later slot j
            // and swapped when the later one has more thumbs. Example with counts [2, 5, 3]: i=0
            // swaps with j=1 to give [5, 2, 3]; i=1 swaps with j=2 to give [5, 3, 2]. It runs in
            // quadratic time and does not keep the original order of equal counts.
            for (int i = 0; i < len; i++) {
                for (int j = i + 1; j < len; j++) {
                    // For a tag other than 0, 1 or 2 both stay 0, so nothing is swapped and the
                    // filtered order is kept.
                    int a = 0, b = 0; // 对应要交换的两项
                    if (tag == 0) {
                        a = arr[i].getEvaluation().getAdvantageThumbUps();
                        b = arr[j].getEvaluation().getAdvantageThumbUps();
                    } else if (tag == 1) {
                        a = arr[i].getEvaluation().getDiscussThumbUps();
                        b = arr[j].getEvaluation().getDiscussThumbUps();
                    } else if (tag == 2) {
                        a = arr[i].getEvaluation().getIntrospectionThumbUps();
                        b = arr[j].getEvaluation().getIntrospectionThumbUps();
                    }

                    // A strict less-than means equal counts do not trigger a swap.
                    if (a < b) {
                        CourseRecord tem = arr[i];
                        arr[i] = arr[j];
                        arr[j] = tem;
                    }

                }
            }
            // The sorted array is copied back into a new list that replaces the empty one.
            List<CourseRecord> finalListC = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                finalListC.add(arr[i]);
            }
            listCourseRecord = finalListC;
        }

    }

    @Override
    public int getGroupCount() {
        // Zero when the lesson had no records, or when no record had an evaluation id.
        return this.listCourseRecord.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // Counts only the comment list that matches iTag; for any other tag the group has no
        // children, so getChildView is never asked for one.
        int ichild = 0;
        if (iTag == 0) {
            ichild = this.listCourseRecord.get(groupPosition)
                    .getListYoudianComments().size();
        } else if (iTag == 1) {
            ichild = this.listCourseRecord.get(groupPosition)
                    .getListTaolunComments().size();
        } else if (iTag == 2) {
            ichild = this.listCourseRecord.get(groupPosition)
                    .getListFansiComments().size();
        }
        return ichild;

    }

    @Override
    public Object getGroup(final int groupPosition) {
        return listCourseRecord.get(groupPosition);
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Gives back the child index, not the comment; callers that need the comment must read it
        // from the record's list for the current iTag.
        return childPosition;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Group and child ids are their positions. Since the list never changes after
        // construction, these positions stay stable, which is why hasStableIds reports true.
        return groupPosition;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean
            isExpanded, View convertView, final ViewGroup parent) {
        // Local holder for the group row; it is kept separate from the mViewHolder field that
        // child rows use.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // A new group row is inflated only when there is no recycled view; its widgets are
            // looked up once and kept on the view's tag.
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .eveitem_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.iv = (CircleImageView) convertView.findViewById(R.id
                    .iv_touxiang);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id
                    .tv1);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id
                    .tv_name);
            viewHolder.ivHuifu = (ImageView) convertView.findViewById(R.id
                    .iv_huifu);
            viewHolder.ivGood = (ImageView) convertView.findViewById(R.id
                    .iv_good);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id
                    .tv_time);
            viewHolder.tvGoodNum = (TextView) convertView.findViewById(R.id
                    .tv_good_number);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row brings back the holder stored on its tag, so every widget below must
            // be set again for this position, including the empty-string and default-image cases.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The time format is built for each bind with the pattern year-month-day hour:minute; a
        // record with no create time clears the field so a recycled row does not show a stale
        // time.
        if (listCourseRecord.get(groupPosition).getCreateTime() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            viewHolder.tvTime.setText(sdf.format(listCourseRecord.get
                    (groupPosition).getCreateTime()));
        } else {
            viewHolder.tvTime.setText("");
        }

        //IMAGE
        if (listCourseRecord.get(groupPosition).getCreator() != null) {
            if (listCourseRecord.get(groupPosition).getCreator()
                    .getPhotoMedium() != null) {

                Glide.with(context).load(listCourseRecord.get(groupPosition)
                        .getCreator().getPhotoMedium())
                        .placeholder(R.drawable.ic_default_user)
                        .error(R.drawable.ic_default_user)
                        .into(viewHolder.iv);
            } else {
                Glide.with(context)
                        .load(R.drawable.ic_default_user)
                        .into(viewHolder.iv);
            }
        } else {
            Glide.with(context)
                    .load(R.drawable.ic_default_user)
                    .into(viewHolder.iv);
        }
        //不为空 显示
        if (listCourseRecord.get(groupPosition).getCreator() == null) {
            viewHolder.tvName.setText("姓名:未填写");
        } else if (listCourseRecord.get(groupPosition).getCreator().getRealname() !=
                null) {
            viewHolder.tvName.setText(listCourseRecord.get(groupPosition)
                    .getCreator().getRealname());
        } else if (listCourseRecord.get(groupPosition).getCreator()
                .getNickname() != null) {
            viewHolder.tvName.setText(listCourseRecord.get(groupPosition)
                    .getCreator().getNickname());
        } else if (listCourseRecord.get(groupPosition).getCreator()
                .getUsername() != null) {
            viewHolder.tvName.setText("姓名:"
                    + listCourseRecord.get(groupPosition).getCreator()
                    .getUsername());
        } else { // 为空 显示
            viewHolder.tvName.setText("姓名:未填写");
        }

        // The three branches below are parallel: each shows the chosen section's text, or "未评价"
        // when that text is null or empty, sets the thumb icon from the section's thumbed flag and
        // shows its thumb count.
        if (iTag == 0) {
            // 优点
            if (listCourseRecord.get(groupPosition).getEvaluation() != null) {
                if (listCourseRecord.get(groupPosition).getEvaluation()
                        .getAdvantage() != null) {
                    if (!listCourseRecord.get(groupPosition).getEvaluation()
                            .getAdvantage().equals("")) {
                        viewHolder.tvContent.setText(listCourseRecord
                                .get(groupPosition).getEvaluation()
                                .getAdvantage());
                    } else {
                        viewHolder.tvContent.setText("未评价");
                    }
                } else {
                    viewHolder.tvContent.setText("未评价");
                }
            } else {
                viewHolder.tvContent.setText("未评价");
            }

            // Because of the constructor filter, every group has an evaluation, so reading the
            // thumbed flag here does not hit a null evaluation.
            if (listCourseRecord.get(groupPosition).getEvaluation()
                    .isAdvantageThumbed()) {
                // 已经发过了
                viewHolder.ivGood
                        .setImageResource(R.drawable.icon_evaluation_up_fill);
            } else {
                // 未发 表示未赞
                viewHolder.ivGood
                        .setImageResource(R.drawable.icon_evaluation_up_gray);
            }
            //赞数
            viewHolder.tvGoodNum.setText("" + listCourseRecord
                    .get(groupPosition).getEvaluation().getAdvantageThumbUps());

        } else if (iTag == 1) { // 讨论
            if (listCourseRecord.get(groupPosition).getEvaluation() != null) {
                if (listCourseRecord.get(groupPosition).getEvaluation()
                        .getDiscuss() != null) {
                    if (!listCourseRecord.get(groupPosition).getEvaluation()
                            .getDiscuss().equals("")) {
                        viewHolder.tvContent.setText(listCourseRecord
                                .get(groupPosition).getEvaluation()
                                .getDiscuss());
                    } else {
                        viewHolder.tvContent.setText("未评价");
                    }
                } else {
                    viewHolder.tvContent.setText("未评价");
                }
            } else {
                viewHolder.tvContent.setText("未评价");
            }

            if (listCourseRecord.get(groupPosition).getEvaluation()
                    .isDiscussThumbed()) {
                // 已经发过了
                viewHolder.ivGood
                        .setImageResource(R.drawable.icon_evaluation_up_fill);
            } else {
                // 未发 表示未赞
                viewHolder.ivGood
                        .setImageResource(R.drawable.icon_evaluation_up_gray);
            }
            //赞数
            viewHolder.tvGoodNum.setText("" + listCourseRecord
                    .get(groupPosition).getEvaluation().getDiscussThumbUps());
        } else if (iTag == 2) { // 反思
            if (listCourseRecord.get(groupPosition).getEvaluation() != null) {
                if (listCourseRecord.get(groupPosition).getEvaluation()
                        .getIntrospection() != null) {
                    if (!listCourseRecord.get(groupPosition).getEvaluation()
                            .getIntrospection().equals("")) {
                        viewHolder.tvContent.setText(listCourseRecord
                                .get(groupPosition).getEvaluation()
                                .getIntrospection());
                    } else {
                        viewHolder.tvContent.setText("未评价");
                    }
                } else {
                    viewHolder.tvContent.setText("未评价");
                }
            } else {
                viewHolder.tvContent.setText("未评价");
            }

            if (listCourseRecord.get(groupPosition).getEvaluation()
                    .isIntrospectionThumbed()) {
                // 已经发过了
                viewHolder.ivGood
                        .setImageResource(R.drawable.icon_evaluation_up_fill);
            } else {
                // 未发 表示未赞
                viewHolder.ivGood
                        .setImageResource(R.drawable.icon_evaluation_up_gray);
            }
            //赞数
            viewHolder.tvGoodNum.setText("" + listCourseRecord
                    .get(groupPosition).getEvaluation()
                    .getIntrospectionThumbUps());
        }

        // A new listener is set on each bind, so a recycled row's button always acts on the group
        // it shows now, via the captured groupPosition.
        viewHolder.ivGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isSample) {
                    ToastUtils.showShortToast(context, R.string.course_not_edit);
                } else {
                    String strId = "";
                    boolean isClick = false;
                    // The path carries the record id and an {object} placeholder. The section name
                    // kept in strId ("advantage", "discuss" or "introspection") is passed as the
                    // last argument of the REST call.
                    String id = "/tingke/courses/"
                            + listCourseRecord.get(groupPosition).getId()
                            + "/thumbup?object={object}";
                    if (iTag == 0) {
                        strId = "advantage";
                        isClick = listCourseRecord.get(groupPosition)
                                .getEvaluation().isAdvantageThumbed();
                    } else if (iTag == 1) {
                        strId = "discuss";
                        isClick = listCourseRecord.get(groupPosition)
                                .getEvaluation().isDiscussThumbed();
                    } else if (iTag == 2) {
                        strId = "introspection";
                        isClick = listCourseRecord.get(groupPosition)
                                .getEvaluation().isIntrospectionThumbed();
                    }
                    // The current thumbed flag decides the request: if already thumbed, a delete
                    // removes the thumb; if not, a put adds it.
                    if (isClick) {
                        // Local state changes only in onResponse. A failed request is just logged,
                        // so the icon and count stay as they were, and the flag for the next tap
                        // is not flipped.
                        TemplateManager.getRestOperations().deleteAsync(id,
                                new Callback<Void>() {
                                    @Override
                                    public void onResponse(final Void aVoid) {
                                        // On success the flag is cleared and the count is lowered
                                        // by one, for example from 5 to 4. notifyDataSetChanged
                                        // then rebinds the rows, so the gray icon and the new
                                        // count appear.
                                        if (iTag == 0) {
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setAdvantageThumbed
                                                            (false);
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setAdvantageThumbUps
                                                            (listCourseRecord
                                                                    .get
                                                                            (groupPosition)
                                                                    .getEvaluation()
                                                                    .getAdvantageThumbUps
                                                                            () -
                                                                            1);
                                        } else if (iTag == 1) {
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setDiscussThumbed(false);
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setDiscussThumbUps
                                                            (listCourseRecord
                                                                    .get
                                                                            (groupPosition)
                                                                    .getEvaluation()
                                                                    .getDiscussThumbUps
                                                                            () -
                                                                            1);
                                        } else if (iTag == 2) {
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setIntrospectionThumbed
                                                            (false);
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setIntrospectionThumbUps
                                                            (listCourseRecord
                                                                    .get
                                                                            (groupPosition)
                                                                    .getEvaluation()
                                                                    .getIntrospectionThumbUps
                                                                            () -
                                                                            1);
                                        }
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(final
                                                          ServiceException e) {
                                        // Failure is only logged; the user gets no message and the
                                        // row is left as it was.
                                        Log.e("TAG", "" + e.getMessage(), e);
                                    }
                                }, strId);
                    } else {
                        TemplateManager.getRestOperations().putAsync(id,
                                String.class, new Callback<Void>() {
                                    @Override
                                    public void onResponse(final Void aVoid) {
                                        // On success the flag is set and the count is raised by
                                        // one, for example from 4 to 5. The rebind then shows the
                                        // filled icon, so the next tap sends a delete.
                                        if (iTag == 0) {
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setAdvantageThumbed(true);
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setAdvantageThumbUps
                                                            (listCourseRecord
                                                                    .get
                                                                            (groupPosition)
                                                                    .getEvaluation()
                                                                    .getAdvantageThumbUps
                                                                            () +
                                                                            1);
                                        } else if (iTag == 1) {
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setDiscussThumbed(true);
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setDiscussThumbUps
                                                            (listCourseRecord
                                                                    .get
                                                                            (groupPosition)
                                                                    .getEvaluation()
                                                                    .getDiscussThumbUps
                                                                            () +
                                                                            1);
                                        } else if (iTag == 2) {
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setIntrospectionThumbed
                                                            (true);
                                            listCourseRecord.get(groupPosition)
                                                    .getEvaluation()
                                                    .setIntrospectionThumbUps
                                                            (listCourseRecord
                                                                    .get
                                                                            (groupPosition)
                                                                    .getEvaluation()
                                                                    .getIntrospectionThumbUps
                                                                            () +
                                                                            1);
                                        }
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(final
                                                          ServiceException e) {
                                        Log.e("TAG", "" + e.getMessage(), e);
                                    }
                                }, strId);
                    }
                }
            }
        });

        // The group reply button opens PostActivity with the replies path for this record's
        // evaluation section; the "boo" extra is always false here.
        viewHolder.ivHuifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isSample) {
                    ToastUtils.showShortToast(context, R.string.course_not_edit);
                } else {
                    Intent intent = new Intent(context, PostActivity.class);
                    if (iTag == 0) {
                        // Built from the evaluation id joined to the section name with "@", for
                        // example the evaluation id followed by "@advantage/replies". When iTag is
                        // not 0, 1 or 2, the value from the last click is sent again.
                        url = "/common/shangke/" + listCourseRecord.get
                                (groupPosition).getEvaluation().getId()
                                + "@advantage/replies";
                    } else if (iTag == 1) {
                        url = "/common/shangke/" + listCourseRecord.get
                                (groupPosition).getEvaluation().getId()
                                + "@discuss/replies";
                    } else if (iTag == 2) {
                        url = "/common/shangke/" + listCourseRecord.get
                                (groupPosition).getEvaluation().getId()
                                + "@introspection/replies";
                    }
                    intent.putExtra("boo", false);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, View convertView,
                             final ViewGroup parent) {
        // Child rows use their own layout and their own ids; the holder is shared with group rows,
        // but here only the avatar, name, content, reply, time and root fields are filled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .eve_item_child, null);
            mViewHolder = new ViewHolder();
            mViewHolder.iv = (CircleImageView) convertView.findViewById(R.id
                    .iv);
            mViewHolder.tvName = (TextView) convertView.findViewById(R.id
                    .tv_name);
            mViewHolder.tvContent = (TextView) convertView.findViewById(R.id
                    .tv_content);
            mViewHolder.ivHuifu = (ImageView) convertView.findViewById(R.id
                    .iv_huifu);
            mViewHolder.tvTime = (TextView) convertView.findViewById(R.id
                    .tv_time);
            mViewHolder.rlRoot = (RelativeLayout) convertView.findViewById(R
                    .id.rl_root);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Each child row hides its reply icon and time on every bind, so the shown text is the
        // whole visible content apart from the avatar.
        mViewHolder.ivHuifu.setVisibility(View.GONE);
        mViewHolder.tvTime.setVisibility(View.GONE);

        // Picks the comment from the list that matches iTag. getChildrenCount returns zero for
        // other tags, so this method is only reached with a matching list and a valid
        // childPosition.
        Comment comment = null;
        if (iTag == 0) {
            comment = listCourseRecord.get(groupPosition)
                    .getListYoudianComments().get(childPosition);
        } else if (iTag == 1) {
            comment = listCourseRecord.get(groupPosition)
                    .getListTaolunComments().get(childPosition);
        } else if (iTag == 2) {
            comment = listCourseRecord.get(groupPosition)
                    .getListFansiComments().get(childPosition);
        }

        // groupName holds the comment author's name and name holds the reply target's name. Each
        // falls back from real name to nickname, username, then name, and stays null when no field
        // is set or there is no person at all.
        String groupName = null;
        String name = null;
        if (comment.getTo() != null) {
            if (comment.getTo().getRealname() != null) {
                name = comment.getTo().getRealname();
            } else if (comment.getTo().getNickname() != null) {
                name = comment.getTo().getNickname();
            } else if (comment.getTo().getUsername() != null) {
                name = comment.getTo().getUsername();
            } else if (comment.getTo().getName() != null) {
                name = comment.getTo().getName();
            }
        }

        // Avatar and author name come only from the creator; a comment with no creator keeps
        // whatever image the recycled row last showed.
        if (comment.getCreator() != null) {
            if (comment.getCreator().getPhotoMedium() != null) {
                Glide.with(context).load(comment.getCreator()
                        .getPhotoMedium())
                        .placeholder(R.drawable.ic_default_user)
                        .error(R.drawable.ic_default_user)
                        .into(mViewHolder.iv);
            } else {
                Glide.with(context)
                        .load(R.drawable.ic_default_user)
                        .into(mViewHolder.iv);
            }

            if (comment.getCreator().getRealname() != null) {
                groupName = comment.getCreator().getRealname();
            } else if (comment.getCreator().getNickname() != null) {
                groupName = comment.getCreator().getNickname();
            } else if (comment.getCreator().getUsername() != null) {
                groupName = comment.getCreator().getUsername();
            } else if (comment.getCreator().getName() != null) {
                groupName = comment.getCreator().getName();
            }
        }

        // The author name, the target name (either may be null) and the content are combined into
        // HTML by StringUtils, then parsed with Html.fromHtml, so markup in the result is
        // rendered, not shown as text.
        String res = StringUtils.toCommentHtmlStr(
                groupName, name, comment.getContent());

        mViewHolder.tvContent.setText(Html.fromHtml(res));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int
            childPosition) {
        return true;
    }

    /**
     * Lets callers learn which section this adapter shows, for example before calling itemPost.
     */
    public int getItag() {
        return iTag;
    }

    /**
     * Opens PostActivity to reply to one child comment. gPosition and cPosition must be valid
     * indexes into listCourseRecord and into that group's comment list for the given section.
     */
    public void itemPost(final int iTag, final int gPosition, final int
            cPosition) {
        if (isSample) {
            ToastUtils.showShortToast(context, R.string.course_not_edit);
        } else {
            // The iTag parameter hides the field. Here 0 and 1 pick advantage and discuss, and any
            // other value takes the introspection branch, unlike the field checks elsewhere, which
            // treat values outside 0 to 2 as none.
            String url = "";
            if (iTag == 0) { // 优点
                // The path adds the comment's id under the section, for example the evaluation id,
                // then "@advantage/comments/", then the comment id, then "/replies".
                url = "/common/shangke/" + listCourseRecord.get(gPosition)
                        .getEvaluation().getId()
                        + "@advantage/comments/" + listCourseRecord.get
                        (gPosition).getListYoudianComments().get(cPosition)
                        .getId()
                        + "/replies";
            } else if (iTag == 1) { // 讨论
                url = "/common/shangke/" + listCourseRecord.get(gPosition)
                        .getEvaluation().getId()
                        + "@discuss/comments/" + listCourseRecord.get
                        (gPosition).getListTaolunComments().get(cPosition)
                        .getId()
                        + "/replies";
            } else { // 反思
                url = "/common/shangke/" + listCourseRecord.get(gPosition)
                        .getEvaluation().getId()
                        + "@introspection/comments/" + listCourseRecord.get
                        (gPosition).getListFansiComments().get(cPosition)
                        .getId()
                        + "/replies";
            }

            Intent intent = new Intent(context, PostActivity.class);
            intent.putExtra("boo", false);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    /**
     * One holder type serves both row layouts: group rows fill the good icon and count, and child
     * rows fill the root layout; each layout leaves the fields it does not use null.
     */
    class ViewHolder {
        private CircleImageView iv;
        private TextView tvContent;
        private ImageView ivGood;
        private TextView tvName;
        private ImageView ivHuifu;
        private TextView tvTime;
        private TextView tvSelect;
        private TextView tvGoodNum;
        private RelativeLayout rlRoot;

    }

}
