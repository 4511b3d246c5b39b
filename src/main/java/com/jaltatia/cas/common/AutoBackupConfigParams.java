/*
 * Mutable settings and last-run state for scheduled backups: password, location, start time in
 * milliseconds, interval in hours, retention count, last status and time, and password rules.
 * Every constructor also captures the server's current UTC offset as a text label through
 * calculateServerTimeZone. No setter changes that label afterwards, so it reflects the offset in
 * force when the object was built.
 */
package com.jaltatia.cas.common;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Automatic Backup Configuration parameters.
 *
 */
public class AutoBackupConfigParams {
	
	private String backupFilePassword;
	private String backupFileLocation;
	private long   backupStartDateMs    = 0;
	private int    backupIntervalHours  = 0;
	private String lastBackupStatus;
	private long   lastBackupTime;
	/**
	 * The default of 3 survives only with the no-argument constructor; both other constructors
	 * overwrite it with the caller's value.
	 */
	private int    maxNumberOfBackup    = 3;
	private String passwordRules;
	private String serverTimeZone;
	
	public AutoBackupConfigParams() {		
		serverTimeZone = calculateServerTimeZone();
	}
	
	public AutoBackupConfigParams(String backupFilePassword, String backupFileLocation, long backupStartDateMs, 
								  int backupIntervalHours, String lastBackupStatus, long lastBackupTime, int maxNumberOfBackup) {
		this.backupFilePassword	  = backupFilePassword;
		this.backupFileLocation   = backupFileLocation;
		this.backupStartDateMs 	  = backupStartDateMs;
		this.backupIntervalHours  = backupIntervalHours;
		this.lastBackupStatus 	  = lastBackupStatus;
		this.lastBackupTime 	  = lastBackupTime;
		this.maxNumberOfBackup	  = maxNumberOfBackup;
		this.serverTimeZone		  = calculateServerTimeZone();
	}
	
	/**
	 * Leaves backupFileLocation, lastBackupStatus and passwordRules null and lastBackupTime 0, so
	 * callers must set those separately if they need them.
	 */
	public AutoBackupConfigParams(String backupFilePassword, long backupStartDateMs, 
			  					  int backupIntervalHours, int maxNumberOfBackup) {
		this.backupFilePassword	  = backupFilePassword;		
		this.backupStartDateMs 	  = backupStartDateMs;
		this.backupIntervalHours  = backupIntervalHours;		
		this.maxNumberOfBackup	  = maxNumberOfBackup;		
		this.serverTimeZone		  = calculateServerTimeZone();
   }
	
	public String getBackupFilePassword() {
		return backupFilePassword;
	}
	public void setBackupFilePassword(String backupFilePassword) {
		this.backupFilePassword = backupFilePassword;
	}
	public String getBackupFileLocation() {
		return backupFileLocation;
	}
	public void setBackupFileLocation(String backupFileLocation) {
		this.backupFileLocation = backupFileLocation;
	}
	public long getBackupStartDateMs() {
		return backupStartDateMs;
	}
	public void setBackupStartDateMs(long backupStartDateMs) {
		this.backupStartDateMs = backupStartDateMs;
	}
	public int getBackupIntervalHours() {
		return backupIntervalHours;
	}
	public void setBackupIntervalHours(int backupIntervalHours) {
		this.backupIntervalHours = backupIntervalHours;
	}
	public String getLastBackupStatus() {
		return lastBackupStatus;
	}
	public void setLastBackupStatus(String lastBackupStatus) {
		this.lastBackupStatus = lastBackupStatus;
	}
	public long getLastBackupTime() {
		return lastBackupTime;
	}
	public void setLastBackupTime(long lastBackupTime) {
		this.lastBackupTime = lastBackupTime;
	}

	public int getMaxNumberOfBackup() {
		return maxNumberOfBackup;
	}

	public void setMaxNumberOfBackup(int maxNumberOfBackup) {
		this.maxNumberOfBackup = maxNumberOfBackup;
	}

	/**
	 * @return the passwordRules
	 */
	public String getPasswordRules() {
		return passwordRules;
	}

	/**
	 * @param passwordRules
	 *            the passwordRules to set
	 */
	public void setPasswordRules(String passwordRules) {
		this.passwordRules = passwordRules;
	}
	
	public String getServerTimeZone() {
		return serverTimeZone;
	}
	
	/**
	 * Asks the default zone for its offset at the current instant, so any daylight saving in force
	 * at construction is included; a zone one hour ahead of UTC in winter yields "UTC+2" when
	 * built during its summer time.
	 */
	private String calculateServerTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = GregorianCalendar.getInstance(tz);
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
		return composeUTCString(offsetInMillis);
	}

	/**
	 * Turns a millisecond offset into a label. Whole hours come from integer division by
	 * 3,600,000, and leftover minutes come from total minutes mod 60, with the minute part shown
	 * only when non-zero.
	 */
	private String composeUTCString(final int offset) {
		if (offset == 0) {
			return "UTC";
		}
		String str = (offset >= 0) ? "UTC+" : "UTC-";
		// the sign is already in the prefix
		int absOffset = Math.abs(offset);
		// Works on the magnitude so the division and remainder both come out non-negative; e.g.
		// 19,800,000 ms gives hour 5 and 330 % 60 = 30, so "UTC+5:30", while -18,000,000 ms gives
		// hour 5, minutes 0 and "UTC-5".
		int hour = absOffset / (60 * 60 * 1000);
		int mins = (absOffset / (60 * 1000)) % 60;
		return str + ((mins == 0) ? hour : (hour + ":" + (mins)));
	}
		
	@Override
	public String toString() {
		return "AutoBackupConfigParams [backupFilePassword=" + backupFilePassword + ", backupFileLocation="
				+ backupFileLocation + ", backupStartDateMs=" + backupStartDateMs + ", backupIntervalHours="
				+ backupIntervalHours + ", lastBackupStatus=" + lastBackupStatus + ", lastBackupTime=" + lastBackupTime
				+ ", maxNumberOfBackup=" + maxNumberOfBackup + ", passwordRules=" + passwordRules + ", serverTimeZone="
				+ serverTimeZone + "]";
	}
	
}
