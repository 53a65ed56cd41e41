package com.rallavio.sdk.adp601.hid;

public final class HidPacketInfo
{
    int iLength;
    int iReportId;
    int iReportType;

    HidPacketInfo(HidCollectorBase collector, int i, int j, int k)
    {
        iReportType = 0;
        iReportId = 0;
        iLength = 0;
    }
}
