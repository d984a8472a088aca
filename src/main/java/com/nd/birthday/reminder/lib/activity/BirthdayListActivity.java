/*
 * Shows the user's reminders as an expandable list grouped by the year and month of each next
 * occurrence, with a batch mode for selecting, enabling, disabling and deleting several items at
 * once. onCreate runs init, which restores saved state, starts the update check and wires the
 * bottom batch bar and the list. It then starts LoadData, which reads every item into
 * DataController's queue and calls the adapter's refresh. refresh starts ResortData, which filters
 * by the show-disabled setting and the search text and regroups the items with sortRemindItems.
 * Selection is kept both in mUpdateInfoList, keyed by guid, and in each RemindInfo's select flag,
 * so the two must be changed together. If a local password is set, a verify screen opens first,
 * and the list closes unless that screen returns RESULT_OK.
 */
package com.nd.birthday.reminder.lib.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.data.RingtoneHelper;
import com.nd.birthday.reminder.lib.data.datasource.AddressBookDataSource;
import com.nd.birthday.reminder.lib.db.TableConfig;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.receiver.AlarmReceiver;
import com.nd.birthday.reminder.lib.structure.LabelInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;
import com.nd.birthday.reminder.lib.toolkit.FestivalHelper;
import com.nd.birthday.reminder.lib.upgrade.GetNewVersionProgress;
import com.nd.birthday.reminder.lib.view.DeleteConfirmDlg;
import com.nd.birthday.reminder.lib.view.InstallTipDlg;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.NdMiscCallbackListener.IProcessListener;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.oap.util.RemindInfoFilter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONArray;

/**
 * 进入程序显示的界面,主要逻辑是数据和UI分离,将UI逻辑写在UI线程,数据处理逻辑写在异步线程.
 *
 */
public class BirthdayListActivity extends BaseActivity  {
    
    /**
     * Bundle keys written by onSaveInstanceState and read back by restoreInstanceState; KEY_LIST
     * and VALUE_LIST hold the selected guids and their items as two parallel lists in the same
     * order.
     */
    private final static String IS_GROUP_ACTION = "is_group_action";
    private final static String IS_POPUPWINDOW_SHOW = "is_popupwindow_show";
    private final static String KEY_LIST = "key_list";
    private final static String VALUE_LIST = "value_list";
    private Context mContext;
    private ExpandableListView mExpandableListView;
    private ExpandableAdapter mAdapter;
    private View bottomView;
    private TextView tvAllSelect;
    private TextView tvRemind;
    private TextView tvNotRemind;
    private TextView tvDelete;
    private TextView tvFinish;
    
    /**
     * True while batch mode is on: the bottom bar is visible, row checkboxes show, disabled items
     * are always listed, and the add and settings buttons only show a toast.
     */
    private boolean isGroupAction = false;
    /**
     * Flipped by the settings button and reset by touches, resume and the popup's own choices;
     * showPopup shows the window only when this is true after the flip, so a second tap on
     * settings dismisses it.
     */
    private boolean isPopupWindowShow = false;
    /**
     * Batch selection keyed by guid, so selecting the same item twice keeps one entry; the bulk
     * enable, disable and delete actions work on its values.
     */
    private HashMap<String,RemindInfo> mUpdateInfoList = new HashMap<String, RemindInfo>(); 
    private View addDataView ;
    /**
     * Set when the list starts flinging and cleared when it goes idle; the touch listener reads it
     * to stop a running fling on the next touch.
     */
    private boolean mIsScrolling = false;
    private EditText mSearch;
    private ImageButton btnAdd;
    private Bitmap bitmap ;
    /**
     * Built on the first showPopup call and reused afterwards, so its size is measured only once.
     */
    private PopupWindow pw ;
    private TextView tvTitle;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.birthday_list);
        RingtoneHelper.checkRingtone(mContext);
        DataController dataController = DataController.getInstance();
        
        // Any alarm media player held by DataController is cancelled as soon as the list opens.
        dataController.cancelAlarmMediaPlayer();
        init(savedInstanceState);
        
        // A non-empty local password sends the user to the verify screen first; its result comes
        // back to onActivityResult under the same request code.
        String localPassword = dataController.getLocalPassword(this);
        if (!TextUtils.isEmpty(localPassword) ) {
            Intent intent = new Intent(this, VerifyLocalPasswordActivity.class);
            startActivityForResult(intent, 1371);
        }
    }
    
    private void init(Bundle savedInstanceState){
        // Saved state is restored before the bottom bar and adapter are built, so a restored batch
        // mode shows the bar and the checkboxes on the first layout.
        restoreInstanceState(savedInstanceState);
        checkUpdate();
        DataController dataController = DataController.getInstance();
        // -1 means no uid was passed; a passed uid that differs from the current user's starts a
        // login as the last user, and the list reloads once that login finishes.
        long toComparedUid = -1;
        String  guid = null;
        Intent intent = getIntent();
        if (intent != null) {
            toComparedUid = intent.getLongExtra("uid", -1);
            // The guid to scroll to is read under AlarmReceiver's key.
            guid = intent.getStringExtra(AlarmReceiver.ITEM_GUID);
        }
        // Without a guid, the sentinel "guid" is used, which ResortData treats as no item to
        // select; a real guid makes the list jump to and select that item after loading.
        if (TextUtils.isEmpty(guid)) {
            guid = "guid";
        }
        final String id = guid;
        if (toComparedUid != -1) {
            long currentUid = dataController.getUid(dataController.getUserInfo());
            if (toComparedUid != currentUid) {
                NdLoginplatform.getInstance(0).loginForLastUser(this, new IProcessListener() {
                    
                    @Override
                    public void onFinishLoginProcess(UserInfo userInfo) {
                        DataController.getInstance().setUserInfo(userInfo);
                        // This reload runs in addition to the one started from iniView below, so
                        // after a login the queue and list are loaded twice, and the later load
                        // replaces the earlier one.
                        new LoadData(id).execute();
                        
                        
                    }
                    
                    @Override
                    public void onBeforeFinishLoginProcess(UserInfo userInfo) {
                        
                        
                    }
                });
            }
        }
        iniBottonView();
        iniView(guid);
        updateStatusBar();
        
        // The install tip dialog opens on every creation of the activity while the package carries
        // FLAG_EXTERNAL_STORAGE.
        if(isInstallInSDCard())
        {
            InstallTipDlg installDlg = new InstallTipDlg(mContext);
            installDlg.show();
        }
        
    }
    
    private void updateStatusBar(){
        DataController dataController = DataController.getInstance();
        // The stored flag is passed inverted: a true flag calls update with false, and a false
        // flag calls it with true.
        boolean flag = dataController.getStatusBarFlag(mContext);
        if (flag) {
            UpdateStatusBar.update(mContext, false);
        }else {
            UpdateStatusBar.update(mContext, true);
        }
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }
    
    /**
     * An exit flag set through DataController closes this screen on return and is cleared first,
     * so the next launch opens normally; otherwise the title, popup state and list are refreshed
     * so that edits made on other screens show up.
     */
    private void resume(){
        DataController dataController = DataController.getInstance();
        boolean isExitFlag = dataController.getExitFlag();
        if (isExitFlag) {
            dataController.setExitFlag(false);
            finish();
        } else {
            tvTitle.setText(getCurrentAccount());
            isPopupWindowShow = false;
            mAdapter.refresh("guid");
        }
    }
    
    private String getCurrentAccount(){
        DataController dataController = DataController.getInstance();
        UserInfo userInfo = dataController.getUserInfo();
        return userInfo == null ? "未登录" : userInfo.getUserNickName();
    }
    
    /**
     * Called from init and again each time batch mode is entered from the popup; it shows the
     * remind panel instead of the save panel and resets the all-select label, so an earlier
     * "unselect all" label does not carry over.
     */
    private void iniBottonView(){
        bottomView = findViewById(R.id.bottomPopup);
        bottomView.findViewById(R.id.llRemind).setVisibility(View.VISIBLE);
        bottomView.findViewById(R.id.llSave).setVisibility(View.GONE);
        bottomView.setVisibility(isGroupAction ? View.VISIBLE : View.GONE);
        tvAllSelect = (TextView) findViewById(R.id.tvAllSelect);
        tvAllSelect.setText(R.string.all_select);
        tvRemind = (TextView)findViewById(R.id.tvRemind);
        tvNotRemind = (TextView)findViewById(R.id.tvNotRemind);
        tvDelete = (TextView)findViewById(R.id.tvDelete);
        tvFinish = (TextView)findViewById(R.id.tvFinish);

        tvAllSelect.setOnClickListener(clickListener);
        tvRemind.setOnClickListener(clickListener);
        tvNotRemind.setOnClickListener(clickListener);
        tvDelete.setOnClickListener(clickListener);
        tvFinish.setOnClickListener(clickListener);
    }
    private void iniView(String guid){
        
        // The title view has to be found here because resume, which runs after onCreate, writes
        // the account name into it.
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mExpandableListView = (ExpandableListView) findViewById(R.id.elvBirthContent);
        // A touch during a fling stops the fling through reflection; returning false lets the list
        // go on handling the touch as usual.
        mExpandableListView.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View view, MotionEvent event) { 
                if (mIsScrolling) {
                    stopScroll(mExpandableListView);
                }
                return false;
            }
        });
        
        mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mIsScrolling = true;
                }else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mIsScrolling = false;
                }
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
            }
        });
        
        // The footer offers add and import actions. It is added only if the list has no footer
        // yet, and refresh hides it while a search is active.
        addDataView = LayoutInflater.from(mContext).inflate(R.layout.add_data_common, null);
        addDataView.setDrawingCacheBackgroundColor(getResources().getColor(android.R.color.transparent));
        if (mExpandableListView.getFooterViewsCount() < 1) {
            mExpandableListView.addFooterView(addDataView);
        }
        // The adapter must exist before LoadData starts, because LoadData's onPostExecute calls
        // mAdapter.refresh.
        mAdapter = new ExpandableAdapter(this);
        mExpandableListView.setAdapter(mAdapter);
        mExpandableListView.setGroupIndicator(null);
        new LoadData(guid).execute();
        btnAdd = (ImageButton)findViewById(R.id.btnTopAdd);
        
        btnAdd.setOnClickListener(clickListener);
        findViewById(R.id.btnTopSetting).setOnClickListener(clickListener);
        
        addDataView.findViewById(R.id.tvAdd).setOnClickListener(clickListener);
        addDataView.findViewById(R.id.tvImport).setOnClickListener(clickListener);
        mSearch = (EditText) findViewById(R.id.etSearchKey);
        // Every edit of the search text starts a new ResortData with the current text and shows or
        // hides the footer; there is no delay between keystrokes.
        mSearch.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                mAdapter.refresh("guid");
                
            }
        });
    }
    /**
     * 通过反射结束列表的惯性滑动
     */
    private void stopScroll(AbsListView view) {
        try {
            // Reads the list's private fling runnable and calls its endFling. Any reflection
            // failure, such as the field or method not being present, is swallowed so touch
            // handling carries on.
            Field field = AbsListView.class.getDeclaredField("mFlingRunnable");
            field.setAccessible(true);
            Object flingRunnable = field.get(view);
            if (flingRunnable != null) {
                Method method = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
                method.setAccessible(true);
                method.invoke(flingRunnable);
            }
        } catch (Exception e) {
            
        }
    }
    /**
     * The label text decides the direction. While it reads the select-all string, every listed
     * item is flagged and added to the map and the label flips to unselect. Otherwise every flag
     * is cleared and the label flips back. Because the map is emptied first, after select-all it
     * holds only the items now shown under the current search.
     */
    private void setAllSelectView(){
        mUpdateInfoList.clear();
        List<List<RemindInfo>> list = mAdapter.getData();
        int groupSize = mAdapter.getGroupCount();
        if (tvAllSelect.getText().toString().equals(getResources().getString(R.string.all_select))) {
            
            for (int i = 0; i < groupSize; i++) {
                List<RemindInfo> mList = list.get(i);
                for (int j = 0; j < mList.size(); j++) {
                    RemindInfo info = mList.get(j);
                    info.setSelect(true);
                    if (!mUpdateInfoList.containsKey(info.getGuid())) {
                        mUpdateInfoList.put(info.getGuid(), info);
                    }
                }
            }
            tvAllSelect.setText(R.string.all_unselect);
        }else {
            mUpdateInfoList.clear();
            for (int i = 0; i < groupSize; i++) {
                List<RemindInfo> mList = list.get(i);
                for (int j = 0; j < mList.size(); j++) {
                    RemindInfo info = mList.get(j);
                    info.setSelect(false);
                }
            }
            tvAllSelect.setText(R.string.all_select);
        }
        mAdapter.notifyDataSetChanged();
        
    }
   
    private void onClickFinish(){
        // Leaving batch mode clears the selection flag on every item tied to each selected entry,
        // and the selection itself, before the list reloads.
        for (RemindInfo item : mUpdateInfoList.values()) {
            List<RemindInfo> list = DataController.getInstance().getRemindInfos(item);
            for(RemindInfo info : list){
                info.setSelect(false);
            }
        }
        mUpdateInfoList.clear();
        // Clearing isGroupAction before refresh makes ResortData drop disabled items again, unless
        // the show-disabled setting is on.
        bottomView.setVisibility(View.GONE);
        isGroupAction = false;
        mAdapter.refresh("guid");
    }
    
    /**
     * Copies the map values into a new list in the map's iteration order, so they can be passed to
     * DataController in one call.
     */
    private List<RemindInfo> getUpdateList(){
        List<RemindInfo> list = new ArrayList<RemindInfo>();
        for (RemindInfo info : mUpdateInfoList.values()) {
            list.add(info);
        }
        return list;
        
    }
    
    /**
     * The caller has already flipped isPopupWindowShow; that flag decides whether this call shows
     * the window below the anchor or dismisses it.
     */
    private void showPopup(View view){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.setting_popup, null);
        if (pw == null) {
            // 弹出窗口的大小取自背景图片的尺寸
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_setting_popup);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            pw = new PopupWindow(contentView, width, height);
            // A background drawable is set so that touches outside the window can dismiss it
            // together with setOutsideTouchable.
            pw.setBackgroundDrawable(new ColorDrawable());
            pw.setOutsideTouchable(true);
        }
        // With an empty list this only shows a toast. Otherwise isGroupAction is set before
        // refresh, so ResortData keeps disabled items and rows draw checkboxes, and the bottom bar
        // is rebuilt and shown.
        contentView.findViewById(R.id.tvGroup).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                isPopupWindowShow = false;
                if (mAdapter.getGroupCount() < 1) {
                    Toast.makeText(mContext, "列表为空，请先添加", Toast.LENGTH_SHORT).show();
                    pw.dismiss();
                } else {
                    isGroupAction = true;
                    mAdapter.refresh("guid");
                    pw.dismiss();
                    iniBottonView();
                    bottomView.setVisibility(View.VISIBLE);
                }
            }
        });
        contentView.findViewById(R.id.tvSetting).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                isPopupWindowShow = false;
                Intent intent = new Intent();
                intent.setClass(mContext, PluginConfigurationActivity.class);
                mContext.startActivity(intent);
                pw.dismiss();
                bitmap.recycle();
            }
        });
        if (!isPopupWindowShow) {
            pw.dismiss();
        } else {
            // The x offset moves the window three pixels left of the anchor's left edge.
            pw.showAsDropDown(view, -3, 0);
        }
    }
    
    /**
     * One listener dispatches on view id for the title bar buttons, the footer's add and import
     * actions, and the batch bar buttons.
     */
    private OnClickListener clickListener = new OnClickListener() {
        
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnTopAdd) {
                if (!isGroupAction) {
                    // Before the add screen opens, the select flags of items still in the map are
                    // cleared and the bar is hidden; the map itself keeps its entries.
                    for (RemindInfo item : mUpdateInfoList.values()) {
                        List<RemindInfo> list = DataController.getInstance().getRemindInfos(item);
                        for(RemindInfo info : list ){
                            info.setSelect(false);
                        }
                    }
                    if (bottomView != null) bottomView.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setClass(mContext, AddDayRemindActivity.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(mContext, "请先完成批量操作", Toast.LENGTH_SHORT).show();
                }
                
            } else if (id == R.id.btnTopSetting) {
                if (isGroupAction) {
                    Toast.makeText(mContext, "请先完成批量操作", Toast.LENGTH_SHORT).show();
                } else {
                    isPopupWindowShow = !isPopupWindowShow;
                    showPopup(view);
                }
                
            }else if (id == R.id.tvAdd) {
                Intent intent = new Intent();
                intent.setClass(mContext, AddDayRemindActivity.class);
                startActivity(intent);
            }else if (id == R.id.tvImport) {
                Intent intent = new Intent();
                intent.setClass(mContext, ImportDataActivity.class);
                startActivity(intent);
            }else if (id == R.id.tvAllSelect) {
                setAllSelectView();
            }else if (id == R.id.tvRemind) {
                // Enable sets the flag on every RemindInfo that DataController links to each
                // selected item, then saves the selected list in one call and rebuilds the list.
                // The selection stays in place, so later actions apply to the same items.
                List<RemindInfo> list = getUpdateList();
                for (RemindInfo item : list) {
                    List<RemindInfo> remindItems = DataController.getInstance().getRemindInfos(item);
                    for(RemindInfo temp : remindItems){
                        temp.setEnable(true);
                    }
                }
                DataController.getInstance().updateRemindItem(mContext, true, list);
                mAdapter.refresh("guid");
            }else if (id == R.id.tvNotRemind) {
                // Disable follows the same steps as enable, with the flag set to false.
                List<RemindInfo> list = getUpdateList();
                for (RemindInfo item : list) {
                    List<RemindInfo> remindItems = DataController.getInstance().getRemindInfos(item);
                    for(RemindInfo temp : remindItems){
                        temp.setEnable(false);
                    }
                }
                DataController.getInstance().updateRemindItem(mContext, true, list);
                mAdapter.refresh("guid");
            }else if (id == R.id.tvDelete) {
                // Delete runs only when something is selected. The map is then emptied so that
                // deleted guids are not acted on again.
                List<RemindInfo> list = getUpdateList();
                if (!list.isEmpty()){
                    DataController.getInstance().deleteRemindItem(mContext, list);
                }
                mUpdateInfoList.clear();
                mAdapter.refresh("guid");
            }else if (id == R.id.tvFinish) {
                onClickFinish();
            }
        }
    };
    
    /**
     * Holds the grouped rows as two parallel lists: mGroup has one month label per group, and
     * mGroupedContactList has that group's items. ResortData.onPostExecute rebuilds both lists
     * together through sortRemindItems. Rows are bound through a view holder, and refresh is the
     * entry point that reloads data.
     */
    class ExpandableAdapter extends BaseExpandableListAdapter {

        private List<List<RemindInfo>> mGroupedContactList = new ArrayList<List<RemindInfo>>();
        public List<LabelInfo> mGroup = new ArrayList<LabelInfo>();
        /**
         * Checkbox clicks find their item through the group and child positions stored as tags
         * when the row was bound. Checking flags every linked RemindInfo and adds the item to the
         * selection map; unchecking clears the flags and removes it.
         */
        private OnClickListener clickListener = new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.btnSelect) {
                    Holder holder = (Holder) view.getTag(R.view_tag.tag_holder);
                    int childPosition = (Integer) view.getTag(R.view_tag.tag_child);
                    int groupPosition = (Integer) view.getTag(R.view_tag.tag_group);
                    RemindInfo info = (RemindInfo) mAdapter.getChild(groupPosition, childPosition);
                    List<RemindInfo> list = DataController.getInstance().getRemindInfos(info);
                    if (holder.btnSelect.isChecked()) {
                        for(RemindInfo item : list){
                            item.setSelect(true);
                        }
                        if (!mUpdateInfoList.containsKey(info.getGuid())) {
                            mUpdateInfoList.put(info.getGuid(), info);
                        }
                    } else {
                        for(RemindInfo item : list){
                            item.setSelect(false);
                        }
                        if (mUpdateInfoList.containsKey(info.getGuid())) {
                            mUpdateInfoList.remove(info.getGuid());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        private Context mContext;

        public ExpandableAdapter(Context ctx) {
            mContext = ctx;
        }
        /**
         * Removes the item from every group list that contains it; empty groups and their labels
         * stay in place.
         */
        public void reMoveItem(RemindInfo item){
            for(List<RemindInfo> list: mGroupedContactList){
                if (list.contains(item)){
                    list.remove(item);
                }
            }
            notifyDataSetChanged();
        }
        
        public  List<List<RemindInfo>> getData(){
            return mGroupedContactList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroupedContactList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View view, ViewGroup parent) {
            // The row may be a reused view that last showed another item, so every listener, tag
            // and mode-dependent field below is set again on each bind.
            final RemindInfo info = mGroupedContactList.get(groupPosition).get(childPosition);
            final String guid = info.getGuid();
            Holder holder = null;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.birthday_list_item, null);
                holder = new Holder();
                holder.ibtnIcon = (ImageButton)view.findViewById(R.id.btnIcon);
                holder.btnSelect = (CheckBox) view.findViewById(R.id.btnSelect);
                holder.btnSelect.setOnClickListener(clickListener);
                holder.notRemind = (TextView) view.findViewById(R.id.notRemind);
                holder.tvChildCalendarIcon = (ImageButton) view.findViewById(R.id.tvCalendarIcon);
                holder.tvChildDetailName = (TextView) view.findViewById(R.id.tvDetailName);
                holder.tvChildDetailCalendar = (TextView) view.findViewById(R.id.tvDetailCalendar);
                holder.tvChildDaylast = (TextView) view.findViewById(R.id.tvDayLast);
                holder.container = (RelativeLayout)view.findViewById(R.id.container);
                holder.today = (ImageView)view.findViewById(R.id.today);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            final TextView tvNotRemind = holder.notRemind ;
            // The row's item, so a portrait read for an earlier item is not set on the reused row.
            final Holder rowHolder = holder;
            holder.guid = guid;
            // The icon listener is replaced on each bind so it captures this row's item. Outside
            // batch mode, a click flips the enabled state, saves the item at once and updates the
            // not-remind label without rebuilding the list.
            holder.ibtnIcon.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    if (!isGroupAction) {
                        if (info.isEnable()) {
                            info.setEnable(false);
                            tvNotRemind.setVisibility(View.VISIBLE);
                        } else {
                            info.setEnable(true);
                            tvNotRemind.setVisibility(View.INVISIBLE);
                        }
                        DataController.getInstance().updateRemindItem(mContext, true, info);
                    }
                }
            });
            // These tags carry the holder and positions that the adapter's checkbox listener reads
            // back.
            holder.btnSelect.setTag(R.view_tag.tag_holder, holder);
            holder.btnSelect.setTag(R.view_tag.tag_group, groupPosition);
            holder.btnSelect.setTag(R.view_tag.tag_child, childPosition);
            holder.ibtnIcon.setTag(holder);
            // In batch mode the checkbox mirrors the item's select flag, and the date and name
            // fields are narrowed to 6 and 7 ems to make room; otherwise the box is unchecked and
            // the fields widen to 10 and 9 ems.
            if (!isGroupAction) {
                holder.btnSelect.setChecked(false);
                holder.tvChildDetailCalendar.setEms(10);
                holder.tvChildDetailName.setEms(9);
            } else {
                holder.btnSelect.setChecked(info.isSelect());
                holder.tvChildDetailCalendar.setEms(6);
                holder.tvChildDetailName.setEms(7);
            }
            
            // Type 2 looks up an icon by title and can get ERROR_RES_ID back, in which case no
            // drawable is set here. Type 3 and every other type use fixed drawables.
            int resId = FestivalHelper.ERROR_RES_ID;
            if (info.getType() == 2) {
                resId = FestivalHelper.getFestivalResId(info.getTitle());
            } else if (info.getType() == 3) {
                resId = R.drawable.defalt_commemoration;
            } else {
                resId = R.drawable.icon_default;
            }
            if (resId != FestivalHelper.ERROR_RES_ID) {
                holder.ibtnIcon.setImageDrawable(getResources().getDrawable(resId));
            } 
            
            Calendar cNextReminderDay = info.getNextDay();
            // The name, day count, dates and not-remind label are filled only for items flagged as
            // having date info.
            if (info.getHasBirthdayInfoFlag()) {
                if (isGroupAction) {
                    holder.btnSelect.setVisibility(View.VISIBLE);
                }else {
                    holder.btnSelect.setVisibility(View.GONE);
                }
                holder.tvChildDetailName.setText(info.getTitle());
                // A positive count of days from now to the next occurrence is shown with the
                // normal background. Zero or less shows the today badge with an empty count.
                long days = CalendarHelper.countDays(Calendar.getInstance(), cNextReminderDay);
                if (days > 0) {
                    holder.container.setBackgroundResource(R.drawable.bg_days_last);
                    holder.today.setVisibility(View.GONE);
                    holder.tvChildDaylast.setText(String.valueOf(days));
                }else {
                    holder.container.setBackgroundResource(R.drawable.bg_0day_last);
                    holder.today.setVisibility(View.VISIBLE);
                    holder.tvChildDaylast.setText("");
                }
                holder.tvChildCalendarIcon.setBackgroundResource(info.getCalendarTypeIconId());
                String text = info.getListItemStr(cNextReminderDay);
                holder.tvChildDetailCalendar.setText(text);
                if (info.isEnable()) {
                    holder.notRemind.setVisibility(View.INVISIBLE);

                }else {
                    holder.notRemind.setVisibility(View.VISIBLE);
                }
            }
            // Outside batch mode a tap opens the detail screen chosen by type 1, 2 or 3 and passes
            // the item's calendar type and guid.
            view.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (!isGroupAction) {
                        Intent intent = new Intent();
                        switch (info.getType()) {
                            case 1:
                            	intent.setClass(mContext, BirthdayDetailActivity.class); 
                                break; 
                            case 2:
                                intent.setClass(mContext, FastivalDetailActivity.class);
                                break;
                            case 3:
                                intent.setClass(mContext, CommemorationDetailActivity.class);
                                break;
                            default:
                                break;
                        }
                        intent.putExtra("calendar_type", info.getBaseCalendarInfo().getCalendarType());
                        intent.putExtra("guid", guid);
                        startActivity(intent);
                    }
                }
            });
            // A long press works in batch mode too; after confirmation it deletes just this item
            // and reloads the list.
            view.setOnLongClickListener(new OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    DeleteConfirmDlg dlg = new DeleteConfirmDlg(mContext, info.getTitle(), new DeleteConfirmDlg.OnSureListener() {
                        @Override
                    public void onSure() {
                        List<RemindInfo> remindInfos = new ArrayList<RemindInfo>();
                        remindInfos.add(info);
                        DataController.getInstance().deleteRemindItem(mContext, remindInfos);
                        mAdapter.refresh("guid");
                    }
                });
                    dlg.show();
                    
                    return true;
                }
            });
            // For type 1, the stored portrait is read and decoded on a new thread on each bind.
            // The bitmap is set on the UI thread only if the row still shows the same guid; with
            // no stored portrait, the default icon stays.
            if (info.getType() == 1) {
                final ImageButton ib = holder.ibtnIcon;
                
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        TableRemind tableRemind = new TableRemind();
                        final byte[] data = tableRemind.getPortraitById(mContext, guid);
                        if (data != null) {
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (bitmap != null) {
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if (guid.equals(rowHolder.guid)) {
                                            ib.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    
               }).start();
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null group list counts as zero children.
            List<RemindInfo> list = mGroupedContactList.get(groupPosition);
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupedContactList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mGroupedContactList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View view, ViewGroup parent) {
            Holder holder = null;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.birthday_list_groups, null);
                holder = new Holder();
                holder.tvGroupsGregorianCalendar = (TextView) view.findViewById(R.id.tvGregorianCalendar);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // The label lookup is guarded by mGroup's size, because the label and item lists are
            // read separately.
            if (groupPosition < mGroup.size()) {
                LabelInfo label = mGroup.get(groupPosition);
                holder.tvGroupsGregorianCalendar.setText(label.getNewCalendar());
            }            
            // Each group is expanded again whenever it is drawn.
            mExpandableListView.expandGroup(groupPosition);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        /**
         * Starts a ResortData task with the current search text; the add and import footer shows
         * only while the search box is empty. Each call starts its own task, and the list ends up
         * showing the result of whichever task finishes last.
         */
        public void refresh(String guid){
            new ResortData(guid).execute(new String[]{mSearch.getEditableText().toString()});
            if (TextUtils.isEmpty(mSearch.getEditableText().toString())) {
                addDataView.setVisibility(View.VISIBLE);
            }else {
                addDataView.setVisibility(View.GONE);
            }
        }
        /**
         * Shared by group and child rows, though group rows fill only the calendar label. guid
         * records which item a child row now shows, for the portrait check.
         */
        private class Holder {
            private ImageButton ibtnIcon;
            private CheckBox btnSelect;
            private TextView notRemind;
            private TextView tvGroupsGregorianCalendar;
            private ImageButton tvChildCalendarIcon;
            private TextView tvChildDetailName;
            private TextView tvChildDetailCalendar;
            private TextView tvChildDaylast;
            private ImageView today;
            private RelativeLayout container;
            private String guid;
        }
        
        private class ResortData extends AsyncTask<String, Void, List<RemindInfo>> {
            private String mGuid;
            public ResortData(String guid){
                mGuid = guid;
            }

            @Override
            protected List<RemindInfo> doInBackground(String... params) {
                // Disabled items are removed through an iterator from the list that DataController
                // returns, and a null list becomes an empty one.
                List<RemindInfo> tmpAllRemindItems = DataController.getInstance().getRemindList();

                if (tmpAllRemindItems == null) {
                    tmpAllRemindItems = new ArrayList<RemindInfo>();
                } else {
                    DataController dataController = DataController.getInstance();
                    // Disabled items are kept in batch mode or when the show-disabled setting is
                    // on; otherwise they are dropped before the search filter runs.
                    boolean isShowDisable = isGroupAction || dataController.getShowDisable(mContext);  
                    if (!isShowDisable) {
                        Iterator<RemindInfo>iterator = tmpAllRemindItems.iterator();
                        while (iterator.hasNext()) {
                            RemindInfo item = iterator.next();
                            if (!item.isEnable()) {
                                iterator.remove();
                            }
                        }
                    }
                    // A search that is not blank after trimming goes through RemindInfoFilter,
                    // with full pinyin matching on and fuzzy pinyin off, and the filter's result
                    // replaces the list. Blank text returns the list unfiltered.
                    String filterStr = params[0].trim();
                    if (!TextUtils.isEmpty(filterStr)) {
                        RemindInfoFilter.setToBeFilteredContactInfosList(tmpAllRemindItems);
                        RemindInfoFilter.setQuanpinSupported(true);
                        RemindInfoFilter.setFuzzyPinYinSupported(false);
                        return RemindInfoFilter.doFilter(filterStr);
                    }
                }
                return tmpAllRemindItems;
            }
            
            @Override
            protected void onPostExecute(List<RemindInfo> tmpAllRemindItems) {
                // The label and item lists are cleared and rebuilt together on the UI thread, and
                // every group is expanded before the adapter is told to redraw.
                mGroup.clear();
                mGroupedContactList.clear();
                sortRemindItems(tmpAllRemindItems, mGroup, mGroupedContactList);
                int groupSize = mGroup.size();
                for (int i = 0; i <groupSize ; i++) {
                    mExpandableListView.expandGroup(i);
                }
                notifyDataSetChanged();
                // A guid other than the sentinel selects and scrolls to the first child whose guid
                // matches, ignoring case; the outer loop stops once it is found.
                if (!mGuid.equalsIgnoreCase("guid")){
                    boolean isSelected = false;
                    for (int i = 0; i <groupSize && !isSelected; i++) {
                        List<RemindInfo> remindItems = mGroupedContactList.get(i);
                        int childSize = remindItems.size();
                        for (int j = 0;j < childSize; j++) {
                            RemindInfo item = remindItems.get(j);
                            if (mGuid.equalsIgnoreCase(item.getGuid())) {
                                mExpandableListView.setSelectedChild(i, j, true);
                                isSelected = true;
                                break;
                            }
                        }
                    }
                }
                // After each rebuild, the config table is checked for this uid's first run. The
                // flag is cleared before the backup query starts, so the prompt appears once per
                // uid.
                DataController dataController = DataController.getInstance();
                UserInfo userInfo = dataController.getUserInfo();
                long uid = dataController.getUid(userInfo);
                TableConfig tableConfig = new TableConfig();
                boolean isFirstTime= tableConfig.isFirstTime(mContext, uid);
                if (isFirstTime) {
                    tableConfig.setFirstTime(mContext, false, uid);
                    new GetDataForFirstTime().execute(uid);
                }
            }
        }
        
        /**
         * Shows a progress dialog while backup data is downloaded for the user. Afterwards it
         * offers an address-book import when nothing came back, or a merge when the backup has
         * rows.
         */
        private class GetDataForFirstTime extends AsyncTask<Long, Void, JSONArray> {
            private ProgressDialog mProgressDialog;
            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(mContext, "", "正在查询备份信息，请稍候...");
            }

            @Override
            protected JSONArray doInBackground(Long... params) {
                JSONArray array = new JSONArray();
                long uid = params[0];
                // A uid of 0 skips the download, and a failed download is replaced by an empty
                // array, so both lead to the address-book prompt.
                if (uid != 0) {
                    TableRemind tableRemind = new TableRemind();
                    boolean isSuccess = tableRemind.downloadData(mContext, array);
                    if (!isSuccess)
                        array = new JSONArray();
                }
                return array;
            }

            @Override
            protected void onPostExecute(final JSONArray result) {
                mProgressDialog.dismiss();
                if (result.length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("数据导入");
                    builder.setMessage("是否从通讯录导入提醒项？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            new LoadDataFromAddressBook().execute();
                        }
                    });
                    builder.setNegativeButton("否", null);
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("数据导入");
                    builder.setMessage("账号有备份信息，是否同步？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Accepting writes the downloaded rows through TableRemind. It then
                            // reloads everything with LoadData, which replaces DataController's
                            // queue and sets the next alarm.
                            TableRemind tableRemind = new TableRemind();
                            tableRemind.MergeDownloadData(mContext, result);
                            new LoadData("guid").execute();                         
                        }
                    });
                    builder.setNegativeButton("否", null);
                    builder.show();
                }
            }
            
        }
        
        /**
         * Reads the address book's contacts off the UI thread. On the UI thread it adds them,
         * imports their portraits and refreshes the list.
         */
        private class LoadDataFromAddressBook extends AsyncTask<Void, Void, List<? extends RemindInfo>> {
            private ProgressDialog mProgressDialog;
            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(mContext, "", "正在从通讯录导入数据，请稍候...");
            }            

            @Override
            protected List<? extends RemindInfo> doInBackground(Void... params) {
                AddressBookDataSource addressBookDataSource = new AddressBookDataSource(mContext);
                return addressBookDataSource.getContactList(null);
            }
            
            @Override
            protected void onPostExecute(List<? extends RemindInfo> result) {
                mProgressDialog.dismiss();
                // This message remains when the result is null or empty; otherwise it is replaced
                // by the count, e.g. 12 imported contacts give "成功导入 12 条提醒项".
                String tipText = "您没有为通讯录中的任何联系人设置过生日";
                if (result != null) {
                    int resultSize = result.size();
                    if (resultSize != 0) {
                        DataController.getInstance().addRemindItems(mContext, result);
                        SelectImportDataActivity.checkImportPortrait(mContext, result);
                        mAdapter.refresh("guid");
                        tipText = "成功导入 " + resultSize + " 条提醒项";                   
                    } 
                } 
                Toast.makeText(mContext, tipText, Toast.LENGTH_SHORT).show();
            }                
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity resets the popup flag, so the next tap on settings
        // shows the popup instead of dismissing it.
        isPopupWindowShow = false;
        return super.onTouchEvent(event);
    }
    
    /**
     * Splits items into consecutive runs by the year and month of their next occurrence. A new
     * label and list start only when that month differs from the last label, so each month forms
     * one group only if the input is in date order. E.g. March, March, April make two groups,
     * while March, April, March make three.
     */
    public static void sortRemindItems(List<RemindInfo> tmpAllRemindItems, List<LabelInfo> group, List<List<RemindInfo>> groupedContactList) {
        Iterator<RemindInfo>iterator = tmpAllRemindItems.iterator();        
        while (iterator.hasNext()) {
            RemindInfo remindInfo = iterator.next();//获取每一条提醒项
            // A selected item passes its select flag on to every RemindInfo that DataController
            // links to it.
            if (remindInfo.isSelect()) {               
                List<RemindInfo> remindInfos = DataController.getInstance().getRemindInfos(remindInfo);
                for(RemindInfo info : remindInfos){
                    info.setSelect(true);
                }
            }
            Calendar cNextDay = remindInfo.getNextDay();
            int y = cNextDay.get(Calendar.YEAR);
            // Calendar months count from zero, so one is added to give 1 to 12 for the label.
            int m = cNextDay.get(Calendar.MONTH) + 1;
            if (needAddLabel(group, y, m)) {
                addLabel(group, groupedContactList, y, m);//添加标签
            }
            
            // The item goes into the last group, which the label step above creates for the first
            // item.
            groupedContactList.get(groupedContactList.size() - 1).add(remindInfo);
        }       
    }

    /**
     * True for the first item, or when the last label's year and month differ from y and m.
     */
    private static boolean needAddLabel(List<LabelInfo> group, int y, int m) {
        int groupSize = group.size();
        if (groupSize == 0) {
            return true;
        } else {
            LabelInfo info = group.get(groupSize - 1);
            return !info.isEqual(y, m);
        }
    }
    
    private static void addLabel(List<LabelInfo> group, List<List<RemindInfo>> groupedContactList, int y, int m) {
        LabelInfo labelInfo = new LabelInfo();
        labelInfo.mNewCalendarYear = y;
        labelInfo.mNewCalendarMonth = m;
        group.add(labelInfo);
        List<RemindInfo> remindItems = new ArrayList<RemindInfo>();
        groupedContactList.add(remindItems);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {   
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_GROUP_ACTION, isGroupAction);
        outState.putBoolean(IS_POPUPWINDOW_SHOW, isPopupWindowShow);
        ArrayList<String>guidList = new ArrayList<String>();
        ArrayList<RemindInfo>recordList = new ArrayList<RemindInfo>();
        for (Map.Entry<String, RemindInfo> item : mUpdateInfoList.entrySet()) {
            guidList.add(item.getKey());
            recordList.add(item.getValue());
        }
        outState.putStringArrayList(KEY_LIST, guidList);
        outState.putParcelableArrayList(VALUE_LIST, recordList);
    }
    
    /**
     * Rebuilds the selection map by pairing keys and values by index. init calls this before any
     * view is built, so the restored flags apply when the bar and adapter are created.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isGroupAction = savedInstanceState.getBoolean(IS_GROUP_ACTION);
            isPopupWindowShow = savedInstanceState.getBoolean(IS_POPUPWINDOW_SHOW);
            ArrayList<String>keys = savedInstanceState.getStringArrayList(KEY_LIST);
            ArrayList<RemindInfo>values = savedInstanceState.getParcelableArrayList(VALUE_LIST);
            int size = keys.size();
            for (int i = 0; i < size; i++) {
                mUpdateInfoList.put(keys.get(i), values.get(i));
            }
        }
    }
    @Override
    public void onBackPressed() {  
        // While the batch bar is visible, back leaves batch mode through onClickFinish instead of
        // closing the screen.
        if (bottomView != null && bottomView.isShown()) {
            onClickFinish();
        } else {
            super.onBackPressed();
        } 
    }     
    
    private void checkUpdate(){
        // The version check runs on its own thread. Looper.prepare gives that thread a message
        // queue, and Looper.loop keeps it running after Execute returns.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                Looper.prepare();
                GetNewVersionProgress upgrade = new GetNewVersionProgress(true, mContext, R.string.check_version);
                upgrade.Execute();
                Looper.loop();
            }
        }).start();
    }
    /**
     * Reads every reminder from the table off the UI thread. On the UI thread it puts the queue
     * into DataController, schedules the next alarm and refreshes the adapter with the guid to
     * select; a null result leaves the previous queue and list unchanged.
     */
    private class LoadData extends AsyncTask<Void, Void, PriorityBlockingQueue<RemindInfo>>{
        private String mGuid;
        public LoadData(String guid){
            mGuid = guid;
        }

        @Override
        protected PriorityBlockingQueue<RemindInfo> doInBackground(
                Void... params) {
            TableRemind tableRemind = new TableRemind();
            return tableRemind.getAllRemindItems(mContext);
        }
        
        @Override
        protected void onPostExecute(
                PriorityBlockingQueue<RemindInfo> result) {
            if (result != null) {
                DataController dataController = DataController.getInstance();
                dataController.setRemindQueue(result);
                dataController.setNextAlarm(mContext);
                mAdapter.refresh(mGuid);
                
            }
        }
        
    }
    private boolean isInstallInSDCard() {
        PackageManager pm = getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // When the package info cannot be found, the app counts as not installed on external
        // storage.
        return ai != null && (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }
    
    /**
     * 密保回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Only the password check's request code is handled here; any result other than RESULT_OK
         // closes the list.
         if(requestCode == 1371){
              if (resultCode != RESULT_OK ) {
                  finish();
              } 
         }
          super.onActivityResult(requestCode, resultCode, data);
    }
}
