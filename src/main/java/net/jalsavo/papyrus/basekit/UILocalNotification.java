/*
 * Holds a notification's user info as a string-keyed map that starts empty and is handed out by
 * reference for callers to fill.
 */
package net.jalsavo.papyrus.basekit;

import java.util.HashMap;

//-----------------------------
// UILocalNotification
//-----------------------------

public class UILocalNotification {

	private HashMap<String, Object> mUserInfo;
	
	public UILocalNotification() {
		mUserInfo = new HashMap<String, Object>();
	}
	
	public HashMap<String, Object> getUserInfo() {
		return mUserInfo;
	}
}
