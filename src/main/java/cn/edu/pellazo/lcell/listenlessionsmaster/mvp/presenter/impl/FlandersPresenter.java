/*
 * Stores a completed process scale in the record shared through AllLinkActivity.saveCourseRecord
 * and then tells the view. submit makes sure the record's scale list exists, replaces its contents
 * with the given scale tagged as type "flds", marks it as the current scale, runs temporaryScale
 * and finally calls subSuccess. temporaryScale posts a SaveEventEntity on the default EventBus
 * only when the record has no typed current scale.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.mvp.presenter.impl;

import android.text.TextUtils;

import cn.edu.pellazo.lcell.listenlessionsmaster.AllLinkActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.SaveEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.View.IFlandersIView;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base.BasePresenter;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.presenter.IFlandersPresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.subscriptions.CompositeSubscription;

public class FlandersPresenter extends BasePresenter<IFlandersIView> implements IFlandersPresenter {
    public FlandersPresenter(IFlandersIView iView) {
        super(iView);
    }

    CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public void detachView() {
        mCompositeSubscription.clear();
    }

    @Override
    public void submit(ProcessScale scale) {
        if(AllLinkActivity.saveCourseRecord.getListProcessScale() == null)
        {
            AllLinkActivity.saveCourseRecord.setListProcessScale(new ArrayList<>());
        }
        // The list is emptied first so it holds only this one scale after each submit, however
        // often it is called.
        AllLinkActivity.saveCourseRecord.getListProcessScale().clear();
        scale.setScaleType("flds");
        AllLinkActivity.saveCourseRecord.setProcessScale(scale);
        AllLinkActivity.saveCourseRecord.getListProcessScale().add(scale);
        // The scale set just above already carries its type, so this call posts no event here.
        temporaryScale();
        getView().subSuccess();
    }

    public void temporaryScale(){
        //临时保存
        if(AllLinkActivity.saveCourseRecord.getProcessScale() == null || TextUtils.isEmpty(AllLinkActivity.saveCourseRecord.getProcessScale().getScaleType())){
            ProcessScale processScale = new ProcessScale();
            processScale.setScaleType("flds");
            AllLinkActivity.saveCourseRecord.setProcessScale(processScale);
            EventBus.getDefault().post(new SaveEventEntity(true));
        }
    }
}
