/*
 * Holds the fixed layout of four printed pages as constants: one address string per page, numeric
 * region codes, and start/end bounds for each writing region. Each bound is given twice, once
 * plainly and once with a _YD suffix. Nothing is computed here; other code can compare a position
 * against these bounds to choose a region code.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen602;

public class PenPageInfo {

    /**
     * Each page has its own address string, and the four differ only in the last component, 53 to
     * 56 for pages 1 to 4.
     */
    public static final String address_page1="1713.537.24.53";
    public static final String address_page2="1713.537.24.54";
    public static final String address_page3="1713.537.24.55";
    public static final String address_page4="1713.537.24.56";

    //前导语
    public static final int STEP_TITLE_START = 440;
    /**
     * Every START/END pair has a _YD twin in the same order, so the step title spans 440 to 860
     * but 12 to 22 in the _YD set, and a position must be compared with the set in its own unit.
     */
    public static final int STEP_TITLE_END = 860;
    public static final int STEP_CONTENT_START = 1140;
    public static final int STEP_CONTENT_END = 2300;
    public static final int STEP_TITLE_START_YD = 12;
    public static final int STEP_TITLE_END_YD = 22;
    public static final int STEP_CONTENT_START_YD = 30;
    public static final int STEP_CONTENT_END_YD = 58;
    //我的看法
    public static final int RETHINK_CONTENT_START = 2600;
    public static final int RETHINK_CONTENT_END = 3800;
    public static final int RETHINK_CONTENT_START_YD = 66;
    public static final int RETHINK_CONTENT_END_YD = 94;

    //前导语
    public static final int STEP_TITLE_START2 = 4140;
    /**
     * The second block repeats the first one further along, starting at 4140 after the first
     * rethink end of 3800, so the six ranges on a page never overlap.
     */
    public static final int STEP_TITLE_END2 = 4560;
    public static final int STEP_CONTENT_START2 = 4840;
    public static final int STEP_CONTENT_END2 = 6000;
    public static final int STEP_TITLE_START2_YD = 104;
    public static final int STEP_TITLE_END2_YD = 114;
    public static final int STEP_CONTENT_START2_YD = 120;
    public static final int STEP_CONTENT_END2_YD = 150;

    //我的看法
    public static final int RETHINK_CONTENT_START2 = 6300;
    public static final int RETHINK_CONTENT_END2 = 7500;
    public static final int RETHINK_CONTENT_START2_YD = 156;
    public static final int RETHINK_CONTENT_END2_YD = 186;

    /**
     * Left and right bounds shared by the regions above: 280 to 5300, or 8 to 132 in the _YD set.
     */
    public static final int CONTENT_LEFT = 280;
    public static final int CONTENT_RIGHT = 5300;
    public static final int CONTENT_LEFT_YD = 8;
    public static final int CONTENT_RIGHT_YD = 132;

    /**
     * The tens digit is the page number and the units digit is the slot, so 25 is the second step
     * content on page 2; pages 1 to 3 use slots 1 to 6.
     */
    public static final int PAGE1_STEP_TITLE1 = 11;
    public static final int PAGE1_STEP_CONTENT1 = 12;
    public static final int PAGE1_RETHINK_CONTENT1 = 13;
    public static final int PAGE1_STEP_TITLE2 = 14;
    public static final int PAGE1_STEP_CONTENT2 = 15;
    public static final int PAGE1_RETHINK_CONTENT2 = 16;
    public static final int PAGE2_STEP_TITLE1 = 21;
    public static final int PAGE2_STEP_CONTENT1 = 22;
    public static final int PAGE2_RETHINK_CONTENT1 = 23;
    public static final int PAGE2_STEP_TITLE2 = 24;
    public static final int PAGE2_STEP_CONTENT2 = 25;
    public static final int PAGE2_RETHINK_CONTENT2 = 26;

    public static final int PAGE3_STEP_TITLE1 = 31;
    public static final int PAGE3_STEP_CONTENT1 = 32;
    public static final int PAGE3_RETHINK_CONTENT1 = 33;
    public static final int PAGE3_STEP_TITLE2 = 34;
    public static final int PAGE3_STEP_CONTENT2 = 35;
    public static final int PAGE3_RETHINK_CONTENT2 = 36;

    public static final int PAGE4_EVALUATE_ADVANTAGE=41;
    public static final int PAGE4_EVALUATE_DISCUSS=42;
    public static final int PAGE4_EVALUATE_THINK=43;


    /**
     * Page 4 has three evaluation ranges in place of the step layout: 600 to 2600, 3000 to 5000
     * and 5400 to 7420, paired by name with codes 41 to 43.
     */
    public static final int EVALUATE_ADVANTAGE_START=600;
    public static final int EVALUATE_ADVANTAGE_END=2600;
    public static final int EVALUATE_ADVANTAGE_START_YD=16;
    public static final int EVALUATE_ADVANTAGE_END_YD=65;

    public static final int EVALUATE_DISCUSS_START=3000;
    public static final int EVALUATE_DISCUSS_END=5000;
    public static final int EVALUATE_DISCUSS_START_YD=76;
    public static final int EVALUATE_DISCUSS_END_YD=124;

    public static final int EVALUATE_THINK_START=5400;
    public static final int EVALUATE_THINK_END=7420;
    public static final int EVALUATE_THINK_START_YD=134;
    public static final int EVALUATE_THINK_END_YD=184;
}
