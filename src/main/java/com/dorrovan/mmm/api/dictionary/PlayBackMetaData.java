/*
 * Holds one playback run's settings: a start and an end point, a delay, the feed handler type, two
 * behaviour flags, and the InstrumentMetaData list to replay. It is a mutable holder, with fields
 * set one by one after construction and no check that they agree with each other.
 */
package com.dorrovan.mmm.api.dictionary;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayBackMetaData {

	/**
	 * Each start and end point is split over three fields, a Date plus separate hour and minute
	 * ints, so a caller must read all three to get a time of day.
	 */
	private Date playBackStartDate;
	private int playBackStartMinute;
	private int playBackStartHour;
	private Date playBackEndDate;
	private int playBackEndHour;
	private int playBackEndMinute;
	private int delay;
	/**
	 * Starts empty and is returned directly by getInstruments with no setter, so instruments are
	 * added by changing this list in place.
	 */
	private List<InstrumentMetaData> instruments = new ArrayList<>();
	/**
	 * Has a getter but no setter in this class, so it keeps its initial null unless assigned by
	 * other means.
	 */
	private FeedHandlerType feedType;
	private boolean sendSnapshotOnStartTime;
 private boolean syncMsgsWithAcks;

 public void setPlayBackEndMinute(int playBackEndMinute) {
  this.playBackEndMinute = playBackEndMinute;
 }

 public void setPlayBackStartMinute(int playBackStartMinute) {
  this.playBackStartMinute = playBackStartMinute;
 }

 public void setPlayBackStartHour(int playBackStartHour) {
  this.playBackStartHour = playBackStartHour;
 }

 public void setPlayBackStartDate(Date playBackStartDate) {
  this.playBackStartDate = playBackStartDate;
 }

 public void setDelay(int delay) {
  this.delay = delay;
 }

 public List<InstrumentMetaData> getInstruments() {
  return instruments;
 }

 public int getPlayBackEndMinute() {
  return playBackEndMinute;
 }

 public int getPlayBackStartMinute() {
  return playBackStartMinute;
 }

 public int getPlayBackStartHour() {
  return playBackStartHour;
 }

 public Date getPlayBackStartDate() {
  return playBackStartDate;
 }

 public int getDelay() {
  return delay;
 }



 public FeedHandlerType getFeedType() {
  return feedType;
 }

 public void setPlayBackEndDate(Date playBackEndtDate) {
  this.playBackEndDate = playBackEndtDate;
 }

 public Date getPlayBackEndDate() {
  return playBackEndDate;
 }

 public void setPlayBackEndHour(int hour) {
  this.playBackEndHour = hour;
 }

 public int getPlayBackEndHour() {
  return playBackEndHour;
 }

	public boolean isSendSnapshotOnStartTime() {
		return sendSnapshotOnStartTime;
	}

	public void setSendSnapshotOnStartTime(boolean sendSnapshotOnStartTime) {
		this.sendSnapshotOnStartTime = sendSnapshotOnStartTime;
	}

 public boolean isSyncMsgsWithAcks() {
  return syncMsgsWithAcks;
 }

 public void setSyncMsgsWithAcks(boolean syncMsgsWithAcks) {
  this.syncMsgsWithAcks = syncMsgsWithAcks;
 }

 @Override
	public String toString() {
		// Builds a one-line dump of the dates, times, delay, instruments, feed type and snapshot
		// flag; syncMsgsWithAcks is not printed.
		return "PlayBackMetaData{" +
				"playBackStartDate=" + playBackStartDate +
				", playBackStartMinute=" + playBackStartMinute +
				", playBackStartHour=" + playBackStartHour +
				", playBackEndDate=" + playBackEndDate +
				", playBackEndHour=" + playBackEndHour +
				", playBackEndMinute=" + playBackEndMinute +
				", delay=" + delay +
				", instruments=" + instruments +
				", feedType=" + feedType +
				", sendSnapshotOnStartTime=" + sendSnapshotOnStartTime +
				'}';
	}
}
