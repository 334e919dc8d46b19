package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.auth.login.globalgame.GlobalGameLoginService;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The SDK's core: its start, the game number from the settings and the member that the login services set.
 */
public final class HSPCore {

	/**
	 * One instance for the process; every caller shares the same game number and member.
	 */
	private static final HSPCore instance = new HSPCore();

	private int gameNo;
	/**
	 * Stays 0 until setMember runs. HSPSilosService.silosLogin takes a non-zero number as a member
	 * who is already logged in.
	 */
	private long memberNo;
	private String memberID;

	private HSPCore() {
	}

	public static HSPCore getInstance() {
		return instance;
	}

	/**
	 * The SDK's start, called by the game from its Activity.
	 */
	public static void initialize(Activity activity) {
		// The activity is set first. The game number is read and the login service starts only
		// after that.
		ResourceUtil.setActivity(activity);
		instance.gameNo = ResourceUtil.getInteger("hsp.gameNo");
		GlobalGameLoginService.initialize(activity);
	}

	public int getGameNo() {
		return gameNo;
	}

	public long getMemberNo() {
		return memberNo;
	}

	public String getMemberID() {
		return memberID;
	}

	/**
	 * Called by the login services when a member logs in.
	 */
	public void setMember(long memberNo, String memberID) {
		this.memberNo = memberNo;
		this.memberID = memberID;
	}
}
