/*
 * A plain mutable holder for one saved SCORM run-time row. Every field starts at its Java default
 * (0, null or false) and changes only through its setter.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;

import org.json.JSONObject;

/**
 * The saved run-time (CMI) data of one SCORM package of a book, as a row of the ActivityScorm
 * table: package id, class, CMI core data, book, device and whether it has been synced.
 */
public class ScormVO {

	/**
	 * Stays 0 until setmSCO_ID is called, as does mBOOK_ID.
	 */
	private long mSCO_ID;
	private String mCLASS_ID;
	/**
	 * The setter keeps the very JSONObject it is given, so a change made through either reference
	 * shows in both.
	 */
	private JSONObject mCMICORE;
	private long mBOOK_ID;
	private String mDEVICE_ID;
	private String mDEVICE_TYPE;
	/**
	 * False until set, so a newly built row counts as not synced.
	 */
	private boolean mIsSync;

	public ScormVO(Context context) {
	}

	public long getmSCO_ID() {
		return mSCO_ID;
	}

	public void setmSCO_ID(long mSCO_ID) {
		this.mSCO_ID = mSCO_ID;
	}

	public String getmCLASS_ID() {
		return mCLASS_ID;
	}

	public void setmCLASS_ID(String mCLASS_ID) {
		this.mCLASS_ID = mCLASS_ID;
	}

	public JSONObject getmCMICORE() {
		return mCMICORE;
	}

	public void setmCMICORE(JSONObject mCMICORE) {
		this.mCMICORE = mCMICORE;
	}

	public long getmBOOK_ID() {
		return mBOOK_ID;
	}

	public void setmBOOK_ID(long mBOOK_ID) {
		this.mBOOK_ID = mBOOK_ID;
	}

	public String getmDEVICE_ID() {
		return mDEVICE_ID;
	}

	public void setmDEVICE_ID(String mDEVICE_ID) {
		this.mDEVICE_ID = mDEVICE_ID;
	}

	public String getmDEVICE_TYPE() {
		return mDEVICE_TYPE;
	}

	public void setmDEVICE_TYPE(String mDEVICE_TYPE) {
		this.mDEVICE_TYPE = mDEVICE_TYPE;
	}

	public boolean ismIsSync() {
		return mIsSync;
	}

	public void setmIsSync(boolean mIsSync) {
		this.mIsSync = mIsSync;
	}
}
