// Stand-in for the vendor's statistics holder (com.sohu.inputmethod.settings.internet): the start
// and end times of the last cloud request, which InternetConnection records.
package com.sohu.inputmethod.settings.internet;

public class StatisticsData {
    public static long mDurTotalBegin;
    public static long mDurTotalEnd;
}
