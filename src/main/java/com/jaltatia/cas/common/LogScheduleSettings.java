/*
 * Serializable bean for a scheduled log-level change, with plain accessors. Nothing checks that
 * the start comes before the end or that the bundle list is set.
 */
package com.jaltatia.cas.common;

import java.io.Serializable;
import java.util.List;

/**
 * Scheduled log-level change: start and end time (either may be null) and the planned level of
 * each logger bundle.
 */
public class LogScheduleSettings implements Serializable {

    /**
     * Fixed so that serialized copies stay readable; changing it makes older serialized forms fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Long startTime;
    private Long endTime;
    private List<LoggerInfo> logBundles;

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public List<LoggerInfo> getLogBundles() {
        return logBundles;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setLogBundles(List<LoggerInfo> logBundles) {
        this.logBundles = logBundles;
    }

    @Override
    public String toString() {
        return "LogScheduleSettings [startTime=" + startTime + ", endTime=" + endTime + ", logBundles="
                + logBundles + "]";
    }
}
