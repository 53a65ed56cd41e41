/*
 * Edits the three evaluation texts of the course record held in the static
 * PenCheckActivity.courseRecord, which this screen reads and writes directly instead of returning
 * a result. On start it makes sure the record has an Evaluation and shows any existing texts. It
 * then makes only the field named by the "id" extra focusable by touch. Touching a field moves
 * that touch focusability to the field, and touching outside the focused field hides the keyboard.
 * The back image copies all three texts into the evaluation before closing.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Evaluation;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

/**
 * 编写评价
 */
public class EditEvaluationActivity extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener
{
    private EditText etAdvantage,etDiscuss,etIntorspection;
    private ImageView ivBack;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_evaluation_layout);
        initViewAction();
        // Registers this activity with the shared ApplicationUtil instance.
        ApplicationUtil.getInstance().addActivity(this);
    }
    private void initViewAction()
    {
        ivBack = (ImageView)findViewById(R.id.edit_evaluation_back);
        etAdvantage= (EditText) findViewById(R.id.fragment_pingjia_benkeyoudian);
        etDiscuss= (EditText) findViewById(R.id.fragment_pingjia_daitaolundian);
        etIntorspection= (EditText) findViewById(R.id.fragment_pingjia_gerensikao);


        // Creating an empty Evaluation here lets the later getters and the save in onClick run
        // without null checks.
        if(PenCheckActivity.courseRecord.getEvaluation()==null){
            PenCheckActivity.courseRecord.setEvaluation(new Evaluation());
        }
        if(PenCheckActivity.courseRecord.getEvaluation().getAdvantage()!=null){
            etAdvantage.setText(PenCheckActivity.courseRecord.getEvaluation().getAdvantage());
        }
        if(PenCheckActivity.courseRecord.getEvaluation().getDiscuss()!=null){
            etDiscuss.setText(PenCheckActivity.courseRecord.getEvaluation().getDiscuss());
        }
        if(PenCheckActivity.courseRecord.getEvaluation().getIntrospection()!=null){
            etIntorspection.setText(PenCheckActivity.courseRecord.getEvaluation().getIntrospection());
        }

        // Recognised values are "advantage", "discuss" and "introspection". Any other value leaves
        // all three fields as the layout defines them.
        String content  = getIntent().getStringExtra("id");
        if (content.equals("advantage")){
            etDiscuss.setFocusableInTouchMode(false);
            etIntorspection.setFocusableInTouchMode(false);
            etAdvantage.setFocusableInTouchMode(true);
        }else if (content.equals("discuss")){
            etIntorspection.setFocusableInTouchMode(false);
            etAdvantage.setFocusableInTouchMode(false);
            etDiscuss.setFocusableInTouchMode(true);
        }else if(content.equals("introspection")){
             etAdvantage.setFocusableInTouchMode(false);
            etDiscuss.setFocusableInTouchMode(false);
            etIntorspection.setFocusableInTouchMode(true);
        }

        // Each touch moves touch focusability to the touched field, so only one field at a time
        // can take focus from a touch.
        etAdvantage.setOnTouchListener(this);
        etDiscuss.setOnTouchListener(this);
        etIntorspection.setOnTouchListener(this);
        ivBack.setOnClickListener(this);
    }
    @Override
    public void onClick(View v)
    {
        switch(v.getId()){
            case R.id.edit_evaluation_back:
                // Only this button stores the texts; leaving any other way keeps the shared
                // evaluation's earlier values. Empty fields are stored as "" rather than null.
                PenCheckActivity.courseRecord.getEvaluation().setAdvantage(etAdvantage.getText().toString());
                PenCheckActivity.courseRecord.getEvaluation().setDiscuss(etDiscuss.getText().toString());
                PenCheckActivity.courseRecord.getEvaluation().setIntrospection(etIntorspection.getText().toString());
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the first touch of a gesture is checked. The event is always passed on afterwards,
        // so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds of the focused field in window coordinates, which are compared with the
            // event's coordinates.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            // Example: a field at left 40, top 200, 600 wide and 100 high keeps the keyboard for a
            // touch at (100, 250) and hides it for (100, 350).
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // When nothing has focus, or the focused view is not an EditText, the keyboard is never
        // hidden.
        return false;
    }

    @Override
    public boolean onTouch(View v,MotionEvent event)
    {
        switch (v.getId()){
            case R.id.fragment_pingjia_benkeyoudian:
                etDiscuss.setFocusableInTouchMode(false);
                etIntorspection.setFocusableInTouchMode(false);
                etAdvantage.setFocusableInTouchMode(true);
                break;
            case R.id.fragment_pingjia_daitaolundian:
                etIntorspection.setFocusableInTouchMode(false);
                etAdvantage.setFocusableInTouchMode(false);
                etDiscuss.setFocusableInTouchMode(true);
                break;
            case R.id.fragment_pingjia_gerensikao:
                etAdvantage.setFocusableInTouchMode(false);
                etDiscuss.setFocusableInTouchMode(false);
                etIntorspection.setFocusableInTouchMode(true);
                break;
            default:
                break;
        }
        // Returning false lets the EditText handle the touch itself, so it can take focus and
        // place the cursor.
        return false;
    }
}
