// Stand-in for the TQL pen SDK's dot (the SDK is not served): one sample of the pen on a page,
// with the fields its dot filter (Check) reads and writes.
package com.midera.tqlpencomm;

public class Dot {
    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }

    public int SectionID;
    public int OwnerID;
    public int BookID;
    public int PageID;
    public long timelong;
    /** Whole coordinates, with fx and fy the fractions in 1/128ths. */
    public int x;
    public int y;
    public int fx;
    public int fy;
    public int force;
    public int angle;
    public int Counter;
    public DotType type;
}
