/*
 * Callback for import progress, reporting iCurrent of iTotal items done for an import type.
 */
package com.nd.birthday.reminder.lib.data.datasource;

import com.nd.birthday.reminder.lib.adapter.ImportDataAdpter;

/**
 * 从人人网导入信息的进度通知接口类
 */
public interface OnImportProgressListener {
	public void importProgress(ImportDataAdpter.IMPORT_TYPE type, int iCurrent, int iTotal);
}
