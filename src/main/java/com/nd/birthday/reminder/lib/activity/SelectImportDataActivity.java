/*
 * Loads candidate reminders for the import type given in the intent (FESTIVAL, ADDRESS_BOOK or
 * RENREN) and lists them sorted by month and day. The user ticks items in the list and the checked
 * ones are imported. PrepareData loads on a background thread behind a cancelable progress dialog
 * and then fills the adapter. ImportData stores the checked items through DataController and then
 * saves their portraits. Check states survive activity recreation as a boolean array in the
 * Bundle. When loading yields nothing, the list and import button are hidden and a panel appears
 * whose add button opens AddDayRemindActivity and closes this screen.
 */
package com.nd.birthday.reminder.lib.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.adapter.ImportDataAdpter;
import com.nd.birthday.reminder.lib.adapter.SelectImportDataAdpter;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.data.PubFunction;
import com.nd.birthday.reminder.lib.data.datasource.AddressBookDataSource;
import com.nd.birthday.reminder.lib.data.datasource.OnImportProgressListener;
import com.nd.birthday.reminder.lib.data.datasource.RenrenDataSource;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.BirthdayInfoEx;
import com.nd.birthday.reminder.lib.structure.BirthdayInfoUrl;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.FestivalHelper;
import com.nd.birthday.reminder.lib.toolkit.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 
 * 选择要导入的数据Activity
 * 
 */
public class SelectImportDataActivity extends BaseActivity {

    private static final String CHECK_STATE = "check_state";
    private ImportDataAdpter.IMPORT_TYPE mImportType;
    private SelectImportDataAdpter mAdpter;
    private ListView mListView;
    private RelativeLayout mRelativeLayout;
    private Button mBtnImport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.select_import_data);

	// The type must be present: the switches in the import click handler and in PrepareData throw
	// NullPointerException on a null enum.
	mImportType = (ImportDataAdpter.IMPORT_TYPE) getIntent().getSerializableExtra(ImportDataAdpter.IMPORT_DATA_TYPE);

	Button btn = (Button) findViewById(R.id.btnTopBack);
	btn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});

	TextView tvTopTitle = (TextView) findViewById(R.id.tvTopTitleName);
	tvTopTitle.setText("选择导入项");

	mBtnImport = (Button) findViewById(R.id.btnTopRight);
	mBtnImport.setText("导入");
	mBtnImport.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Context ctx = SelectImportDataActivity.this;
		if (mAdpter.getCheckedItems().isEmpty()) {
		    Toast.makeText(ctx, "请先勾选至少一个提醒项", Toast.LENGTH_SHORT).show();

		} else {
		    String event = "";
		    switch (mImportType) {
		    case FESTIVAL:
			event = "导入节假日";
			break;

		    case ADDRESS_BOOK:
			event = "导入通讯录";
			break;

		    case RENREN:
			event = "导入人人网好友";
			break;
		    }
		    // event stays empty only for a type that none of the three cases matches.
		    FlurryAgent.logEvent(event);
		    // ImportData reads the checked items itself on its background thread.
		    new ImportData(SelectImportDataActivity.this).execute();
		}
	    }
	});

	Button btnReselect = (Button) findViewById(R.id.re_select);
	btnReselect.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		mAdpter.reSelect();
	    }
	});

	mAdpter = new SelectImportDataAdpter(this);

	mListView = (ListView) findViewById(R.id.lv);
	mListView.setAdapter(mAdpter);

	mRelativeLayout = (RelativeLayout) findViewById(R.id.rl);
	Button btnAdd = (Button) findViewById(R.id.add);
	btnAdd.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Activity act = SelectImportDataActivity.this;
		act.startActivity(new Intent(SelectImportDataActivity.this, AddDayRemindActivity.class));
		act.finish();

	    }
	});

	new PrepareData(this).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);

	// Bundle stores the states as a boolean array. onRestoreInstanceState turns it back into a
	// List<Boolean>.
	outState.putBooleanArray(CHECK_STATE, mAdpter.getCheckStateList());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);

	if (savedInstanceState != null) {
	    boolean[] array = savedInstanceState.getBooleanArray(CHECK_STATE);
	    List<Boolean> list = new ArrayList<Boolean>();
	    // A missing array gives an empty list, which is still handed to the adapter.
	    if (array != null) {
		for (boolean state : array) {
		    list.add(state);
		}
	    }
	    mAdpter.setCheckStateList(list);
	    mAdpter.notifyDataSetChanged();
	}
    }

    /**
     * Also implements OnImportProgressListener, so the RENREN source, given this task at 462, can
     * report progress while loading.
     */
    private class PrepareData extends AsyncTask<Void, String, List<RemindInfo>> implements OnImportProgressListener {

	private Context mCtx;
	private ProgressDialog mProgressDialog;

	public PrepareData(Context ctx) {
	    mCtx = ctx;
	}

	@Override
	protected void onPreExecute() {
	    String title = null;
	    switch (mImportType) {
	    case FESTIVAL:
		title = "正在生成节日列表，请稍候...";
		break;

	    case ADDRESS_BOOK:
		title = "正在查询通讯录，请稍候...";
		break;

	    case RENREN:
		title = "正在导入人人网好友，请稍候...";
		break;
	    }

	    // title stays null for a type no case matches. No dialog is then shown and mProgressDialog
	    // stays null, which onPostExecute and onProgressUpdate both check for.
	    if (!TextUtils.isEmpty(title)) {
		mProgressDialog = ProgressDialog.show(mCtx, "", title);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

		    @Override
		    public void onCancel(DialogInterface dialog) {
			// Cancelling the dialog cancels the task with interruption; onPostExecute then does
			// nothing because isCancelled is true.
			PrepareData.this.cancel(true);
		    }
		});
	    }
	}

	@Override
	protected List<RemindInfo> doInBackground(Void... params) {

	    // Wildcard type because each source returns its own RemindInfo subtype; sortByDate widens
	    // the result to List<RemindInfo>.
	    List<? extends RemindInfo> list = null;

	    switch (mImportType) {

	    case FESTIVAL:
		DataController dc = DataController.getInstance();
		int hour = dc.getRemindHour(mCtx);
		int minute = dc.getRemindMinute(mCtx);
		list = FestivalHelper.getFestivalList(hour, minute);
		break;

	    case ADDRESS_BOOK:
		AddressBookDataSource dataSource = new AddressBookDataSource(mCtx);
		list = dataSource.getContactList(null);
		break;

	    case RENREN:
		RenrenDataSource renren = new RenrenDataSource(SelectImportDataActivity.this);
		list = renren.getContactList(this);
		break;

	    default:
		break;
	    }

	    return sortByDate(list);
	}

	/**
	 * A null list, for example from an unmatched type, returns null, which onPostExecute treats
	 * like an empty result.
	 */
	private List<RemindInfo> sortByDate(List<? extends RemindInfo> list) {
	    if (list != null) {
		PriorityBlockingQueue<RemindInfo> queue = new PriorityBlockingQueue<RemindInfo>(10,
			new Comparator<RemindInfo>() {

			    @Override
			    public int compare(RemindInfo lhs, RemindInfo rhs) {
				Calendar next1 = lhs.getNextDay();
				Calendar next2 = rhs.getNextDay();

				int year1 = next1.get(Calendar.YEAR);
				int year2 = next2.get(Calendar.YEAR);

				// 统一年份，只比较月日
				next1.set(Calendar.YEAR, 2000);
				next2.set(Calendar.YEAR, 2000);

				int ret = next1.compareTo(next2);
				// Puts the original years back so the Calendar objects are left as they were found
				// after the comparison.
				next1.set(Calendar.YEAR, year1);
				next2.set(Calendar.YEAR, year2);
				return ret;
			    }
			});

		for (RemindInfo item : list) {
		    queue.add(item);
		}
		return Utils.queue2List(queue);
	    }

	    return null;
	}

	@Override
	protected void onPostExecute(List<RemindInfo> result) {
	    if (!isCancelled()) {
		if (mProgressDialog != null) {
		    mProgressDialog.dismiss();
		}

		// A null or empty result swaps the list and import button for the empty-state panel
		// holding the add button.
		if (result == null || result.isEmpty()) {
		    mListView.setVisibility(View.GONE);
		    mBtnImport.setVisibility(View.GONE);
		    mRelativeLayout.setVisibility(View.VISIBLE);

		} else {
		    mAdpter.setData(mImportType, result);
		    mAdpter.notifyDataSetChanged();
		}
	    }
	}

	@Override
	public void importProgress(ImportDataAdpter.IMPORT_TYPE importType, int currentImportItem, int totalSize) {
	    if (importType == ImportDataAdpter.IMPORT_TYPE.RENREN) {
		String title = String.format(Locale.getDefault(), "正在导入人人网好友(%d/%d)，请稍候...", currentImportItem, totalSize);
		publishProgress(title);
	    }
	}

	@Override
	protected void onProgressUpdate(String... values) {
	    if (mProgressDialog != null) {
		String title = values[0];
		if (!TextUtils.isEmpty(title)) {
		    mProgressDialog.setMessage(title);
		}
	    }
	}
    };

    private class ImportData extends AsyncTask<Void, Void, Void> {

	private Context mCtx;
	private ProgressDialog mProgressDialog;

	public ImportData(Context ctx) {
	    mCtx = ctx;
	}

	@Override
	protected void onPreExecute() {
	    mProgressDialog = ProgressDialog.show(mCtx, "", "正在导入提醒项...");
	}

	@Override
	protected Void doInBackground(Void... params) {
	    // Only the checked items are imported, and they are read in the background.
	    List<RemindInfo> list = mAdpter.getCheckedItems();
	    DataController.getInstance().addRemindItems(mCtx, list);

	    // 处理导入头像
	    checkImportPortrait(mCtx, list);

	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    mProgressDialog.dismiss();
	    Toast.makeText(mCtx, "导入完成", Toast.LENGTH_SHORT).show();
	    SelectImportDataActivity.this.finish();
	}
    };

    /**
     * A null bitmap, or a failed conversion to bytes, writes nothing.
     */
    private static void savePortrait(Context ctx, String guid, Bitmap bmp) {
	if (bmp != null) {
	    // 头像转为字节数组
	    byte[] portrait = Utils.bitmapToByte(bmp);
	    if (portrait != null) {
		TableRemind tableRemind = new TableRemind();
		tableRemind.updatePortrait(ctx, guid, portrait);
	    }
	}
    }

    /**
     * BirthdayInfoEx items with a photo load it by contact id and photo id. BirthdayInfoUrl items
     * decode the temp file named from their photo URL and then delete that file even if decoding
     * returned null. Items of other types, items with an empty URL, and items whose temp file is
     * missing are skipped.
     */
    public static void checkImportPortrait(Context ctx, List<? extends RemindInfo> list) {
	for (RemindInfo item : list) {
	    if (item instanceof BirthdayInfoEx) {
		BirthdayInfoEx temp = (BirthdayInfoEx) item;
		if (temp.hasPhoto()) {
		    Bitmap bmp = Utils.loadContactPhoto(ctx, temp.getContactId(), temp.getPhotoId());
		    savePortrait(ctx, temp.getGuid(), bmp);
		}

	    } else if (item instanceof BirthdayInfoUrl) {
		BirthdayInfoUrl temp = (BirthdayInfoUrl) item;
		String url = temp.getPhotoUrl();
		if (!TextUtils.isEmpty(url)) {
		    String saveFileName = PubFunction.getImageNameFromUrl(url);
		    File saveFile = PubFunction.getTempFile(ctx, saveFileName);

		    if (saveFile.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(saveFile.getAbsolutePath());
			saveFile.delete();

			savePortrait(ctx, temp.getGuid(), bmp);
		    }
		}
	    }
	}
    }
}
