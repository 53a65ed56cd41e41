/*
 * Records a timed sequence of ST entries for a one-question scale and turns them into a summary
 * and a stored scale. The constructor builds mScale with one question, and getQuestion reads it at
 * index 0, so that question must stay first. Each saveData call adds a checked option to that
 * question and a matching OptionResult to the shared record in AllLinkActivity.saveCourseRecord;
 * getSummary counts the options by id and takes the time from the newest stored result; pushST
 * makes mScale the record's only listed scale and its current scale. Both saveData and pushST end
 * in temporaryScale, which may post a save event.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.mvp.presenter.impl;

import android.text.TextUtils;

import cn.edu.pellazo.lcell.listenlessionsmaster.AllLinkActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OptionResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.SaveEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.View.ISTScaleView;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base.BasePresenter;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.presenter.ISTScalePresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.subscriptions.CompositeSubscription;

public class STScalePresenter extends BasePresenter<ISTScaleView> implements ISTScalePresenter {
    public STScalePresenter(ISTScaleView iView) {
        super(iView);
        // initScale has to run here because every other method reaches the question through
        // getQuestion.
        initScale();
    }

    CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    private ProcessScale mScale;
    public static final String ST_SCALE_ID = "sys-process-scale-st";
    public static final String ST_SCALE_QUESTION_ID = "scale-question-5";
    /**
     * The two option ids that getSummary tells apart; saveData compares against the same literal
     * strings.
     */
    public static final String ST_SCALE_OPTION_S = "question5-option-1";
    public static final String ST_SCALE_OPTION_T = "question5-option-2";

    /**
     * Builds the scale with exactly one question whose option list starts empty; only saveData
     * adds options to it.
     */
    private void initScale() {
        mScale = new ProcessScale();
        mScale.setQuestion(new ArrayList<ProcessScaleQuestion>());
        mScale.setId(ST_SCALE_ID);

        ProcessScaleQuestion question = new ProcessScaleQuestion();
        question.setId(ST_SCALE_QUESTION_ID);
        mScale.getQuestion().add(question);

        // getQuestion works here because the question was added just above.
        getQuestion().setOptions(new ArrayList<ProcessScaleOption>());

    }

    @Override
    public void detachView() {
        // Detaches through the base class first, then clears this presenter's subscriptions.
        super.detachView();
        mCompositeSubscription.clear();
    }

    @Override
    public void saveData(String ST,long milli) {
        // The option kept on mScale and the result kept on the shared record are built side by
        // side from the same input.
        ProcessScaleOption option = new ProcessScaleOption();

        OptionResult optionResult = new OptionResult();
        optionResult.setOptions(new ArrayList<String>());

        option.setChecked(true);
        // Only the two known ids are recognized; any other value leaves the option without an id
        // and the result's option list empty, yet both are still stored and counted.
        if(TextUtils.equals(ST,"question5-option-1")){
            option.setId("question5-option-1");
            optionResult.getOptions().add("question5-option-1");
        }else if(TextUtils.equals(ST,"question5-option-2")){
            option.setId("question5-option-2");
            optionResult.getOptions().add("question5-option-2");
        }
        //一个记录总时间的
        option.setSecounds((int) milli / 1000);
        optionResult.setSeconds((int) milli / 1000);
        AllLinkActivity.saveCourseRecord.getOptionResults().add(optionResult);

        getQuestion().getOptions().add(option);

        // The count shown is the size of this presenter's option list, so it grows by one on each
        // saveData call since construction.
        getView().showDataCount(getQuestion().getOptions().size());

        // On the first save, when the record has no typed current scale yet, this creates a
        // placeholder and posts a save event.
        temporaryScale();
    }

    @Override
    public void getSummary() {
        // num counts every option, so it can exceed optionS plus optionT when an option has
        // neither id; for S, T, S the view gets 3, 2 and 1.
        int num = getQuestion().getOptions().size();
        int optionS = 0,optionT = 0;
        for(int i=0;i<getQuestion().getOptions().size();i++){
            if(TextUtils.equals(getQuestion().getOptions().get(i).getId(), ST_SCALE_OPTION_S)){
                optionS ++;
            }
            else if(TextUtils.equals(getQuestion().getOptions().get(i).getId(), ST_SCALE_OPTION_T)){
                optionT++;
            }
        }
        long time = 0;
        // time is the seconds of the newest result in the shared record, or 0 when there are none.
        if(AllLinkActivity.saveCourseRecord.getOptionResults().size()>0){
            time = AllLinkActivity.saveCourseRecord.getOptionResults().get(AllLinkActivity.saveCourseRecord.getOptionResults().size()-1).getSeconds();
        }



        getView().showSummery(num,optionS,optionT,time);
    }

    @Override
    public void pushST() {
        if(AllLinkActivity.saveCourseRecord.getListProcessScale() == null)
        {
            AllLinkActivity.saveCourseRecord.setListProcessScale(new ArrayList<>());
        }
        // Clearing first leaves mScale as the list's only entry, so repeated pushes add no
        // duplicates.
        AllLinkActivity.saveCourseRecord.getListProcessScale().clear();
        mScale.setScaleType("st");

        // The scale's seconds come from the newest result, e.g. 65 after a last save at 65400 ms,
        // or 0 with no results.
        if(AllLinkActivity.saveCourseRecord.getOptionResults().size()>0){
            mScale.setSecounds(AllLinkActivity.saveCourseRecord.getOptionResults().get(AllLinkActivity.saveCourseRecord.getOptionResults().size()-1).getSeconds());
        }else{
            mScale.setSecounds(0);
        }

        AllLinkActivity.saveCourseRecord.getListProcessScale().add(mScale);
        AllLinkActivity.saveCourseRecord.setProcessScale(mScale);
        // mScale was just made current with a type, so this call posts no event here.
        temporaryScale();
        getView().pushSTSuccess();
    }

    private ProcessScaleQuestion getQuestion(){
        // Relies on initScale having placed the one question at index 0.
        return mScale.getQuestion().get(0);

    }

    public void temporaryScale(){
        //临时保存
        if(AllLinkActivity.saveCourseRecord.getProcessScale() == null || TextUtils.isEmpty(AllLinkActivity.saveCourseRecord.getProcessScale().getScaleType())){
            ProcessScale processScale = new ProcessScale();
            processScale.setScaleType("st");
            if(AllLinkActivity.saveCourseRecord.getOptionResults().size()>0){
                processScale.setSecounds(AllLinkActivity.saveCourseRecord.getOptionResults().get(AllLinkActivity.saveCourseRecord.getOptionResults().size()-1).getSeconds());
            }else{
                processScale.setSecounds(0);
            }

            AllLinkActivity.saveCourseRecord.setProcessScale(processScale);
            EventBus.getDefault().post(new SaveEventEntity(true));
        }
    }
}
