/*
 * Holds three integer values set at construction; the HidParser argument is not kept.
 */
package com.rallavio.sdk.adp601.hid;

public final class HidPacketInfo
{
    int spanY;
    int spanX;
    int unitX;

    HidPacketInfo(HidParser collector, int unitX, int spanX, int spanY)
    {
        this.unitX = unitX;
        this.spanX = spanX;
        this.spanY = spanY;
    }
}
