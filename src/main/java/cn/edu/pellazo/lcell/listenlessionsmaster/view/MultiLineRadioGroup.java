/*
 * Keeps one RadioButton checked among buttons nested at any depth under this layout. After
 * inflation, watch walks the whole tree and hooks each button. A button turning checked calls
 * select, which unchecks every other button in the tree, records the id and tells the listener.
 * Only buttons already in the tree when inflation finishes take part.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in rows (nested layouts): checking one unchecks the others.
 */
public class MultiLineRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiLineRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener listener;
    /**
     * NO_ID until a button is first checked by a tap or by check.
     */
    private int checkedId = View.NO_ID;
    /**
     * True only while uncheckOthers runs, so a button reporting checked in that window is not
     * taken as a new choice.
     */
    private boolean updating;

    public MultiLineRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void check(int id) {
        // The id must belong to a RadioButton under this layout, and an unknown id does nothing;
        // checking a button that is already checked fires no change, so the listener is not
        // called.
        RadioButton button = (RadioButton) findViewById(id);
        if (button != null) {
            button.setChecked(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watch(this);
    }

    private void watch(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        if (isChecked && !updating) {
                            select(button.getId());
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                watch((ViewGroup) child);
            }
        }
    }

    private void select(int id) {
        updating = true;
        uncheckOthers(this, id);
        updating = false;
        // Example: with button 1 checked, checking button 2 in another row clears 1, sets
        // checkedId to 2, and then calls the listener with 2.
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    private void uncheckOthers(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton && child.getId() != id) {
                ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }
}
