/*
 * View contract for the ST recording screen: running entry count, push confirmation and summary
 * totals.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.mvp.View;

import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base.IBaseView;

public interface ISTScaleView extends IBaseView{
    void showDataCount(int count);

    void pushSTSuccess();

    /**
     * count is every recorded entry, sCount and tCount the two kinds, time the newest stored
     * seconds.
     */
    void showSummery(int count,int sCount,int tCount,long time);
}
