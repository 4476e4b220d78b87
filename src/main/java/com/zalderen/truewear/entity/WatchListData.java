/*
 * Pairs two lists of WatchInfo, one named for steps and one for heart rate. The constructor and
 * setters keep the caller's list references as given, so changes made through either side are seen
 * by both.
 */
package com.zalderen.truewear.entity;

import java.util.List;

public class WatchListData {
    private List<WatchInfo> stepInfoList;
    private List<WatchInfo> heartRateDataList;

    public WatchListData(List<WatchInfo> stepInfoList, List<WatchInfo> heartRateDataList) {
        this.stepInfoList = stepInfoList;
        this.heartRateDataList = heartRateDataList;
    }

    public List<WatchInfo> getHeartRateDataList() {
        return heartRateDataList;
    }

    public List<WatchInfo> getStepInfoList() {
        return stepInfoList;
    }

    public void setHeartRateDataList(List<WatchInfo> heartRateDataList) {
        this.heartRateDataList = heartRateDataList;
    }

    public void setStepInfoList(List<WatchInfo> stepInfoList) {
        this.stepInfoList = stepInfoList;
    }
}
