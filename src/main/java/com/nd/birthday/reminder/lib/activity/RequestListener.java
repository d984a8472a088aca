/*
 * Callback interface that hands back one integer result.
 */
package com.nd.birthday.reminder.lib.activity;

public interface RequestListener{
	void doResult(int result);
}
