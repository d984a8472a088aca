/*
 * Birthday reminder that also carries a contact id and a photo id; hasPhoto treats a photo id of 0
 * as no photo.
 */
package com.nd.birthday.reminder.lib.structure;

public class BirthdayInfoEx extends BirthdayInfo {
	private long mContactId;
	private long mPhotoId;

	public void setContactId(long contactId) {
		mContactId = contactId;
	}

	public long getContactId() {
		return mContactId;
	}

	public void setPhotoId(long photoId) {
		mPhotoId = photoId;
	}

	public long getPhotoId() {
		return mPhotoId;
	}

	public boolean hasPhoto() {
		return mPhotoId != 0;
	}
}
