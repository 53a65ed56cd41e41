/*
 * Keeps its times as strings rather than dates, so any parsing or formatting happens where rows
 * are built or shown. Five named categories, from jiaoShiHuoDong to fanShi, each pair an int
 * Visible field with a Tx text field, and huanJie stands alone. The single constructor takes all
 * thirteen values, and there is no no-argument constructor, so every instance starts fully set.
 * The setters only replace single values later.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import java.io.Serializable;

/**
 * 课堂实录 列表 条目
 */

public class KeTangListEntity implements Serializable{

    /**
     * Both are stored exactly as passed; nothing here checks their format or computes one from the
     * other.
     */
    private String beginTime;
    private String continueTime;
    /**
     * Each Visible int is stored with no range check and pairs by name prefix with one Tx field
     * below.
     */
    private int jiaoShiHuoDongVisible;
    private int xueShengHuoDongVisible;
    private int shiShengHuDongVisible;
    private int meiTiSheBeiVisible;
    private int fanShiVisible;
    /**
     * Each text is set independently of its Visible flag, so nothing in the class keeps a pair
     * consistent.
     */
    private String jiaoShiHuoDongTx;
    private String xueShengHuoDongTx;
    private String shiShengHuDongTx;
    private String meiTiSheBeiTx;
    private String fanShiTx;
    private String huanJie;

    /**
     * Parameters follow field order: two times, five Visible ints, five Tx strings, then huanJie.
     * Swapping two adjacent arguments of the same type still compiles, so callers must keep this
     * order. For example, the third argument sets jiaoShiHuoDongVisible and the eighth sets
     * jiaoShiHuoDongTx.
     */
    public KeTangListEntity(String beginTime, String continueTime, int jiaoShiHuoDongVisible, int xueShengHuoDongVisible, int shiShengHuDongVisible, int meiTiSheBeiVisible, int fanShiVisible, String jiaoShiHuoDongTx, String xueShengHuoDongTx, String shiShengHuDongTx, String meiTiSheBeiTx, String fanShiTx, String huanJie) {
        this.beginTime = beginTime;
        this.continueTime = continueTime;
        this.jiaoShiHuoDongVisible = jiaoShiHuoDongVisible;
        this.xueShengHuoDongVisible = xueShengHuoDongVisible;
        this.shiShengHuDongVisible = shiShengHuDongVisible;
        this.meiTiSheBeiVisible = meiTiSheBeiVisible;
        this.fanShiVisible = fanShiVisible;
        this.jiaoShiHuoDongTx = jiaoShiHuoDongTx;
        this.xueShengHuoDongTx = xueShengHuoDongTx;
        this.shiShengHuDongTx = shiShengHuDongTx;
        this.meiTiSheBeiTx = meiTiSheBeiTx;
        this.fanShiTx = fanShiTx;
        this.huanJie = huanJie;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(String continueTime) {
        this.continueTime = continueTime;
    }

    public int getJiaoShiHuoDongVisible() {
        return jiaoShiHuoDongVisible;
    }

    public void setJiaoShiHuoDongVisible(int jiaoShiHuoDongVisible) {
        this.jiaoShiHuoDongVisible = jiaoShiHuoDongVisible;
    }

    public int getXueShengHuoDongVisible() {
        return xueShengHuoDongVisible;
    }

    public void setXueShengHuoDongVisible(int xueShengHuoDongVisible) {
        this.xueShengHuoDongVisible = xueShengHuoDongVisible;
    }

    public int getShiShengHuDongVisible() {
        return shiShengHuDongVisible;
    }

    public void setShiShengHuDongVisible(int shiShengHuDongVisible) {
        this.shiShengHuDongVisible = shiShengHuDongVisible;
    }

    public int getMeiTiSheBeiVisible() {
        return meiTiSheBeiVisible;
    }

    public void setMeiTiSheBeiVisible(int meiTiSheBeiVisible) {
        this.meiTiSheBeiVisible = meiTiSheBeiVisible;
    }

    public int getFanShiVisible() {
        return fanShiVisible;
    }

    public void setFanShiVisible(int fanShiVisible) {
        this.fanShiVisible = fanShiVisible;
    }

    public String getJiaoShiHuoDongTx() {
        return jiaoShiHuoDongTx;
    }

    public void setJiaoShiHuoDongTx(String jiaoShiHuoDongTx) {
        this.jiaoShiHuoDongTx = jiaoShiHuoDongTx;
    }

    public String getXueShengHuoDongTx() {
        return xueShengHuoDongTx;
    }

    public void setXueShengHuoDongTx(String xueShengHuoDongTx) {
        this.xueShengHuoDongTx = xueShengHuoDongTx;
    }

    public String getShiShengHuDongTx() {
        return shiShengHuDongTx;
    }

    public void setShiShengHuDongTx(String shiShengHuDongTx) {
        this.shiShengHuDongTx = shiShengHuDongTx;
    }

    public String getMeiTiSheBeiTx() {
        return meiTiSheBeiTx;
    }

    public void setMeiTiSheBeiTx(String meiTiSheBeiTx) {
        this.meiTiSheBeiTx = meiTiSheBeiTx;
    }

    public String getFanShiTx() {
        return fanShiTx;
    }

    public void setFanShiTx(String fanShiTx) {
        this.fanShiTx = fanShiTx;
    }

    public String getHuanJie() {
        return huanJie;
    }

    public void setHuanJie(String huanJie) {
        this.huanJie = huanJie;
    }
}
