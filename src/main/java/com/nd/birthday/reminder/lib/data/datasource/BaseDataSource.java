/*
 * Contract for import sources, each of which returns the reminder entries it collected.
 */
package com.nd.birthday.reminder.lib.data.datasource;

import com.nd.birthday.reminder.lib.structure.RemindInfo;

import java.util.List;

/**
 * 数据操作的基础类
 */
public interface BaseDataSource {
	public List<? extends RemindInfo> getContactList(OnImportProgressListener listener);
}
