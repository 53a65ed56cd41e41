/*
 * Shows a ProcessScale as an expandable list: each question is a group row and each of its options
 * is a CheckBox child row. The constructor copies every question's label into strMap and every
 * option's checked flag into map, both keyed by question index. Text edits and option clicks write
 * both to these maps and back into the ProcessScale passed in, so the caller reads the answers
 * from that same object. Options behave as single choice per question, a second click on the
 * checked option clears it, and the enable flag (boo) turns every input on or off for read-only
 * display.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioScaleAdapter extends BaseExpandableListAdapter {

    Context context;
    ProcessScale processScale;
    /**
     * Per-question checked flags: the outer key is the question index and the inner list index is
     * the option index; child rows read their checked state from here.
     */
    Map<Integer, List<Boolean>> map;
    /**
     * Per-question label text for the group EditText; a null label is stored as "" so the text
     * shown later is empty rather than "null".
     */
    Map<Integer, String> strMap;
    /**
     * Enable flag from the constructor, applied to the EditText and to every option CheckBox.
     */
    boolean boo;

    public RadioScaleAdapter(Context context, ProcessScale processScale, boolean enable) {
        this.context = context;
        this.processScale = processScale;
        map = new HashMap<>();
        strMap = new HashMap<>();
        this.boo = enable;
        // Without a question list both maps stay empty and getGroupCount returns 0, so no view
        // reads them.
        if (processScale != null && processScale.getQuestion() != null) {
            for (int i = 0; i < processScale.getQuestion().size(); i++) {
                if (processScale.getQuestion().get(i).getLable() != null)
                    strMap.put(i, processScale.getQuestion().get(i).getLable());
                else strMap.put(i, "");
                List<Boolean> listBoolean = new ArrayList<>();
                for (int j = 0; j < processScale.getQuestion().get(i).getOptions().size(); j++) {
                    listBoolean.add(processScale.getQuestion().get(i).getOptions().get(j).isChecked());
                }
                map.put(i, listBoolean);
            }
        }
    }

    @Override
    public int getGroupCount() {
        // A missing question list yields zero groups instead of failing.
        return processScale.getQuestion() != null ? processScale.getQuestion().size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return processScale.getQuestion().get(groupPosition).getOptions() != null ? processScale.getQuestion().get(groupPosition).getOptions().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, ignoring convertView, so the listeners added
        // below never pile up on a reused row.
        View view = LayoutInflater.from(context).inflate(R.layout.radio_item_group_layout, null);
        EditText editText = (EditText) view.findViewById(R.id.editText);
        TextView tvPosition = (TextView) view.findViewById(R.id.tv_position);
        TextView tvName= (TextView) view.findViewById(R.id.tv_name);
        ProcessScaleQuestion question = processScale.getQuestion().get(groupPosition);
        // Positions are shown 1-based: group 0 displays "1".
        tvPosition.setText(""+(groupPosition+1));
        if (question.getName()!=null)tvName.setText(question.getName());

        if (!"release".equals("liwan")) {
            // Only the first question's row shows its EditText; the other rows hide it but are
            // still bound below.
            if (groupPosition != 0) {
                editText.setVisibility(View.GONE);
            }
            editText.setEnabled(boo);
            // The tag records which group this EditText belongs to; onTextChanged checks it before
            // writing.
            editText.setTag(groupPosition);
            editText.setText("" + strMap.get(groupPosition));
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Moves the caret to the end of the existing text when the field gains
                        // focus.
                        editText.setSelection(editText.getText().length());

                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    int tag = (int) editText.getTag();
                    if (tag == groupPosition) {
                        // The trimmed text goes to both the model label and strMap, so a
                        // re-inflated group row shows the latest edit.
                        String str = "" + s.toString().trim();
                        processScale.getQuestion().get(groupPosition).setLable(str);
                        strMap.put(groupPosition, str);
                    }
                    // Only a warning: a short toast appears on every change once the trimmed text
                    // reaches 100 characters, and the text itself is kept.
                    if (s.toString().trim().length() >= 100) {
                        ToastUtils.showShortToast(context, "已超出100字数限制");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } else {
            editText.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.radio_item_child_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ck);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProcessScaleOption processScaleOption = processScale.getQuestion().get(groupPosition).getOptions().get(childPosition);
        List<Boolean> listBoolean = map.get(groupPosition);
        if (processScaleOption.getName() != null)
            viewHolder.checkBox.setText(processScaleOption.getName());
        // The checked state comes from map; the click handler keeps map and the model options in
        // step.
        viewHolder.checkBox.setChecked(listBoolean.get(childPosition));
        viewHolder.checkBox.setEnabled(boo);
        // The listener is replaced on every bind, so a reused row acts on its current group and
        // child positions.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the model's current flag. Example: option 1
                // unchecked, click, it becomes true and options 0 and 2 become false; clicking
                // option 1 again leaves the question with none checked.
                boolean boo;
                if (!processScale.getQuestion().get(groupPosition).getOptions().get(childPosition).isChecked()) {
                    boo = true;
                } else boo = false;
                List<Boolean> listBoolean = map.get(groupPosition);
                // Builds a new list in which only the clicked option can be true, updating each
                // model option as it goes.
                List<Boolean> listNewBoolean = new ArrayList<Boolean>();
                for (int i = 0; i < listBoolean.size(); i++) {
                    if (childPosition == i) {
                        listNewBoolean.add(boo);
                        processScale.getQuestion().get(groupPosition).getOptions().get(i).setChecked(boo);
                    } else {
                        listNewBoolean.add(false);
                        processScale.getQuestion().get(groupPosition).getOptions().get(i).setChecked(false);
                    }
                }
                map.put(groupPosition, listNewBoolean);
                // Redraws all rows so the siblings that were just unchecked refresh.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the option CheckBox, stored on the child row with setTag and read back when the row is
     * reused.
     */
    class ViewHolder {
        CheckBox checkBox;
        EditText editText;
        TextView tvName;
        TextView tvPosition;
    }
}
