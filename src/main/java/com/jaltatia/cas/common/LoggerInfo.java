/*
 * Mutable, serializable bean describing one logger: its name, category, directory, rotation
 * frequency and three levels (current, planned and original). Accessors are plain field reads and
 * writes. equals, hashCode and toString all cover the same seven fields.
 */
package com.jaltatia.cas.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * POJO representation of CAS Logger bean
 *
 */
public class LoggerInfo implements Serializable {
	
	private String logName;
	private LoggerConstants.LogLevel logLevel;
	private Integer logRotationFrequency;
	private String logsDirectory;
	private String logCategory;
	private LoggerConstants.LogLevel plannedLogLevel;
	private LoggerConstants.LogLevel originalLogLevel;
	
	public String getLogName() {
		return logName;
	}
	public void setLogName(String logName) {
		this.logName = logName;
	}
	public 	LoggerConstants.LogLevel getLogLevel() {
		return logLevel;
	}
	public void setLogLevel(LoggerConstants.LogLevel logLevel) {
		this.logLevel = logLevel;
	}
	public void setPlannedLogLevel(LoggerConstants.LogLevel plannedLogLevel) {
		this.plannedLogLevel = plannedLogLevel;
	}
	public LoggerConstants.LogLevel getPlannedLogLevel() {
		return plannedLogLevel;
	}
	public void setOriginalLogLevel(LoggerConstants.LogLevel originalLogLevel) {
		this.originalLogLevel = originalLogLevel;
	}
	public LoggerConstants.LogLevel getOriginalLogLevel() {
		return originalLogLevel;
	}
	public Integer getLogRotationFrequency() {
		return logRotationFrequency;
	}
	public void setLogRotationFrequency(Integer logRotationFrequency) {
		this.logRotationFrequency = logRotationFrequency;
	}
	public String getLogsDirectory() {
		return logsDirectory;
	}
	public void setLogsDirectory(String logsDirectory) {
		this.logsDirectory = logsDirectory;
	}
	public String getLogCategory() {
		return logCategory;
	}
	public void setLogCategory(String logCategory) {
		this.logCategory = logCategory;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass rather than instanceof, so a subclass instance never equals a LoggerInfo.
		if (o == null || getClass() != o.getClass()) return false;
		LoggerInfo that = (LoggerInfo) o;
		// The three level fields are enum constants compared with ==, which also treats two nulls
		// as equal; the remaining fields go through Objects.equals for the same null handling.
		return Objects.equals(logName, that.logName) && logLevel == that.logLevel
				&& Objects.equals(logRotationFrequency, that.logRotationFrequency) && Objects.equals(logsDirectory, that.logsDirectory) && Objects.equals(logCategory, that.logCategory) && plannedLogLevel == that.plannedLogLevel && originalLogLevel == that.originalLogLevel;
	}
	
	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, keeping the two consistent. Because every
		// field has a setter, an instance stored as a HashMap key or HashSet member must not be
		// modified while stored, or lookups will miss it.
		return Objects.hash(logName, logLevel, logRotationFrequency, logsDirectory, logCategory, plannedLogLevel, originalLogLevel);
	}
	
	@Override
	public String toString() {
		return "LoggerInfo [logName=" + logName + ", logLevel=" + logLevel + ", logRotationFrequency="
				+ logRotationFrequency + ", logsDirectory=" + logsDirectory + ", logCategory=" + logCategory
				+ ", plannedLogLevel=" + plannedLogLevel + ", originalLogLevel=" + originalLogLevel + "]";
	}
}
