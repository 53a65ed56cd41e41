package com.rallavio.sdk.adp601.hid;

public final class HidPacketInfo
{
    int length;
    int reportId;
    int reportType;

    HidPacketInfo(HidParser collector, int i, int j, int k)
    {
        reportType = i;
        reportId = j;
        length = k;
    }
}
