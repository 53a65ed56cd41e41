/*
 * Lets the user edit a questionnaire in an expandable list, where groups are questions and
 * children are their options. Each EditText writes its trimmed text straight into the
 * ProcessScaleQuestion or ProcessScaleOption, and the add and delete buttons change the same lists
 * and then call notifyDataSetChanged. Deletions enforce at least one question and at least two
 * options per question, and a toast explains a refused delete. Every view is inflated anew on each
 * call. So the position of the last touched field is kept in fields, and focus and the cursor are
 * put back on that field after every redraw.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.AllLinkActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;

import java.util.List;

public class ProcessScaleAdapter extends BaseExpandableListAdapter {
    /**
     * Group position of the question field touched last. It starts at 0, so the first question
     * gets focus on the first draw.
     */
    private int mTouchGroupPosition=0;
    /**
     * Position and group of the option field touched last; both must match for an option row to
     * take focus.
     */
    private int mTouchChildPosition=0;
    private int mTouchChildGroupPosition=0;
    private Context context;
    private List<ProcessScaleQuestion> listQuestion;

    public ProcessScaleAdapter(Context context, List<ProcessScaleQuestion> listQuestion) {
        this.context = context;
        this.listQuestion = listQuestion;
    }

    @Override
    public int getGroupCount() {
        // A null question list counts as zero groups.
        return (listQuestion!=null?listQuestion.size():0);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A question whose options list is null has no children.
        return (listQuestion.get(groupPosition).getOptions()!=null?listQuestion.get(groupPosition).getOptions().size():0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listQuestion.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listQuestion.get(groupPosition).getOptions().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are always 0 and hasStableIds returns false. The real ids are strings, read with
        // getGroupStringId and getChildStringId.
        return 0;
    }

    public String getGroupStringId(int groupPosition){
        return listQuestion.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    public String getChildStringId(int groupPosition, int childPosition){
        return listQuestion.get(groupPosition).getOptions().get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored and a new view is inflated each time. Each EditText therefore
        // carries exactly one text watcher, bound to this groupPosition.
        convertView = LayoutInflater.from(context).inflate(R.layout.process_item_group_layout, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
        viewHolder.etName = (EditText) convertView.findViewById(R.id.et_name);
        viewHolder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
        viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);

        // The tag read here is set below, before the view is returned. Returning false lets the
        // EditText still handle the touch and take focus.
        viewHolder.etName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchGroupPosition = (Integer) v.getTag();
                return false;
            }
        });

        // Numbering is 1-based, so position 0 shows "1".
        viewHolder.tvPosition.setText((groupPosition + 1) + "");
        ProcessScaleQuestion question = listQuestion.get(groupPosition);
        // A null name leaves the field with whatever the layout provides.
        if (question.getName() != null) {
            viewHolder.etName.setText(question.getName());
        }
        // What is typed goes into the model at once, so the redraw after an add or a delete shows
        // it again. The model stores the trimmed text.
        viewHolder.etName.addTextChangedListener(new AllLinkActivity.Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                listQuestion.get(groupPosition).setName(s.toString().trim());
            }
        });
        // Appends a blank option to this question. This requires getOptions to return a non-null
        // list.
        viewHolder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessScaleOption option = new ProcessScaleOption();
                listQuestion.get(groupPosition).getOptions().add(option);
                notifyDataSetChanged();
            }
        });
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A delete is refused while one question or fewer remains.
                if (listQuestion.size() <= 1) {
                    ToastUtils.showShortToast(context, "请至少添加一道题");
                } else {
                    // mTouchGroupPosition is not shifted after a removal, so focus goes to
                    // whichever question now sits at the remembered position.
                    listQuestion.remove(groupPosition);
                    notifyDataSetChanged();
                }
            }
        });
        viewHolder.etName.setTag(groupPosition);
        // Puts focus back on the field touched last and places the cursor at the end of its text,
        // so typing continues after a redraw.
        if (mTouchGroupPosition == groupPosition) {
            viewHolder.etName.requestFocus();
            viewHolder.etName.setSelection(viewHolder.etName.getText().length());
        } else {
            viewHolder.etName.clearFocus();
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // As for groups, a fresh view is inflated each time, so each option field has a single
        // watcher bound to its own group and child.
        convertView = LayoutInflater.from(context).inflate(R.layout.process_item_child_layout, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.etName = (EditText) convertView.findViewById(R.id.et_name);
        viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);

        viewHolder.etName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The group is taken from the captured parameter and the child position from the
                // tag, and both are recorded so the right option regains focus.
                mTouchChildGroupPosition = groupPosition;
                mTouchChildPosition = (Integer) v.getTag();
                return false;
            }
        });

        // Options with a null name show an empty field.
        ProcessScaleOption option = listQuestion.get(groupPosition).getOptions().get(childPosition);
        if (option.getName() != null) {
            viewHolder.etName.setText(option.getName());
        }
        viewHolder.etName.addTextChangedListener(new AllLinkActivity.Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Writes to the option found by this row's positions at the time the text changes.
                listQuestion.get(groupPosition).getOptions().get(childPosition).setName(s.toString().trim());
            }
        });
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with three options, deleting one leaves two, and the next delete on
                // that question only shows the toast.
                if (listQuestion.get(groupPosition).getOptions().size() <= 2) {
                    ToastUtils.showShortToast(context, "至少添加两个选项");

                } else {
                    // After removal the list is redrawn; options after the removed one move up by
                    // one position.
                    listQuestion.get(groupPosition).getOptions().remove(childPosition);
                    notifyDataSetChanged();
                }
            }
        });
        // Child tags hold childPosition; the touched child's group and position are both
        // compared below.
        viewHolder.etName.setTag(childPosition);
        // On a redraw the remembered option takes focus back, with the cursor placed at the end of
        // its text.
        if (mTouchChildGroupPosition == groupPosition && mTouchChildPosition == childPosition) {
            viewHolder.etName.requestFocus();
            viewHolder.etName.setSelection(viewHolder.etName.getText().length());
        } else {
            viewHolder.etName.clearFocus();
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Option rows accept selection, so their fields can be touched and focused.
        return true;
    }


    /**
     * One holder class serves both layouts; option rows fill only etName and ivDelete. The holder
     * is not stored in a tag, because views are never reused.
     */
    class ViewHolder {
        TextView tvPosition;
        EditText etName;
        ImageView ivAdd;
        ImageView ivDelete;
    }
}
