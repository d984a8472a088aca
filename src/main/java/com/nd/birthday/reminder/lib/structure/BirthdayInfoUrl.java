/*
 * Birthday reminder that also carries a photo URL string, with plain accessors.
 */
package com.nd.birthday.reminder.lib.structure;

public class BirthdayInfoUrl extends BirthdayInfo {
	private String mPhotoUrl;

	public void setPhotoUrl(String photoUrl) {
		mPhotoUrl = photoUrl;
	}
	
	public String getPhotoUrl() {
		return mPhotoUrl;
	}
}
