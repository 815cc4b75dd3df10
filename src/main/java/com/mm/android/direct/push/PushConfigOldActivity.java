/*
 * Lets the user choose which device events are pushed to the phone, then subscribes or
 * unsubscribes the device for them. onCreate reads the device and the saved C2DM registration id.
 * A background login then builds the event tree: a top-level node per event kind, each with a row
 * per channel, alarm input or storage fault, checked again from the push records stored for the
 * device. mPushParents is the one flat list the ListView shows; expanding a parent inserts its
 * rows right after it, and the click handlers, getPushMap and the save loop all read it. Saving
 * registers with C2DM when no id is held, waiting on mEvent until getRegisiterId signals, logs in,
 * sends the selection through PushHelper and on success rewrites the stored records with a
 * deadline.
 */
package com.mm.android.direct.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.c2dm.C2DMRegisterListenter;
import com.mm.android.direct.c2dm.C2DMessaging;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PushConfigOldActivity extends BaseActivity implements C2DMRegisterListenter {

    /**
     * Ids given to the top-level nodes; initPushList switches on them to pick how stored records
     * are matched, and getPushMap handles STORAGE_ID on its own path.
     */
    public static final int VEDIO_MOTION_ID     = 0;
    public static final int VEDIO_BLIND_ID      = 1;
    public static final int VEDIO_FACE_ID       = 2;
    public static final int ALARM_LOCAL__ID     = 3;
    public static final int VTO_ID              = 4;
    public static final int STORAGE_ID          = 5;
    public static final int TEMPERATURE_ID      = 6; 
    public static final int FIRE_ID             = 7; 
    public static final int UNFOCUS_ID          = 8; 
    public static final int AUDIO_ID            = 9; 
    public static final int INTELLIENT_ID       = 10; 
    public static final int THERMAL_IMAGING_ID  = 11; 
    /**
     * Preference file and keys from which initDate reads the C2DM registration id and the time it
     * was stored.
     */
    private static final String PREFERENCE      = "com.google.android.c2dm";
    private static final String PREKEY          = "dm_registration";
    private static final String PRETIME         = "time";
    /**
     * Read once when the class is loaded and passed to C2DMessaging.register.
     */
    private static final String SENDER_ID       = OEMConfig.instance().getSender_ID();
    /**
     * Event types of the storage rows, in the same order as the R.array.push_storage_type labels;
     * initStorageList and initPushList both index it by row position, so the resource array must
     * not have more entries than this.
     */
    private static final String[] STORAGEPUSHTYPE = new String[]{"StorageNotExist","StorageLowSpace","StorageFailure"};
    private ArrayList<PushNode> mVideoMotionList;
    private ArrayList<PushNode> mVideoBlindList;
    private ArrayList<PushNode> mAudioList;
    private ArrayList<PushNode> mFaceDetechList;
    private ArrayList<PushNode> mAlarmLocalList;
    private ArrayList<PushNode> mVTOList;
    private ArrayList<PushNode> mStorageList;
    private ArrayList<PushNode> mTemperatureList;
    private ArrayList<PushNode> mFireList;
    private ArrayList<PushNode> mIntellientList;
    private ArrayList<PushNode> mUnfocusList;
    private ArrayList<PushNode> mThermalImagingList;
    /**
     * Taken from the "deviceId" extra, or -1 when the extras lack that key.
     */
    private int mDeviceId;
    /**
     * Number of alarm inputs from the "alarmInCount" extra; 0 leaves the alarm-local parent out of
     * the tree.
     */
    private Integer mAlarmInCount;
    /**
     * When true, saving and cancelling configure the device through startPushAlarmCfg instead of
     * sending the checked tree.
     */
    private boolean mIsDirectVTO;
    private Device mDevice;
    private TreeViewAdapter mAdapter = null;
    private String[] mTypeArray;
    private String mAPPID;
    /**
     * C2DM registration id; null or empty makes the save thread register first. initDate writes it
     * on the UI thread and the save thread writes it after registering.
     */
    private String REGISITERID = null;
    private ArrayList<PushItem> mPushList;
    private List<Channel> mChannels;
    /**
     * Push period in days. Each save replaces it with the day field's value before use.
     */
    private int PERIOD = 1000;
    private ArrayList<CommonSpinnerItem> mPushTypeList;
    private String[] mPushTypeArray;
    /**
     * Position in mPushTypeArray of the chosen push type; swichPushTypeByPosition turns it into
     * the value stored in each push record.
     */
    private int mPushTypeIndex;
    private ListView mListView;
    /**
     * Flat list shown by the ListView. It starts with only top-level nodes; expanding one inserts
     * its items right after it as non-parent rows, so a child row's parent is the nearest parent
     * row above it.
     */
    private ArrayList<PushNode> mPushParents;
    private Thread mStartPushThread;
    /**
     * Section and index of the tree position a spinner was opened for; onActivityResult reads it
     * to route the result, with section 0 meaning the push type.
     */
    private IndexRecorder mIndexRecorder;
    private ImageView mSwitchBtn;
    private ImageView mRightBtn;
    private View mSwitchOpenView;
    private TextView mPushTypeText;
    private View mPushTypeLayout;
    /**
     * Signalled by getRegisiterId and waited on by the save thread during C2DM registration; its
     * bSet flag tells a signal apart from a timeout.
     */
    private Event mEvent = new Event(false);
    private TextView mDevcieNameText;
    private EditText day;
    private boolean mHasVTO = false;

    /**
     * Builds a two-level group: one node per event type, titled from nameList, each holding one
     * child per channel with that type. The two lists are read at the same index, so typeList
     * needs at least as many entries as nameList. Example: two types and four channels add two
     * nodes with four children each.
     */
    private void fillPushChannels(ArrayList<PushNode> list, ArrayList<String> nameList, ArrayList<String> typeList) {
        for (int i = 0, len = nameList.size(); i < len; i++) {
            PushNode pushNode = new PushNode();
            pushNode.setTitle(nameList.get(i));
            pushNode.setType(typeList.get(i));
            ArrayList<PushNode> pushItems = new ArrayList<PushNode>();
            for (int j = 0; j < mChannels.size(); j++) {
                Channel channel = mChannels.get(j);
                PushNode pi = new PushNode(channel.getId(), channel.getName(), typeList.get(i), channel.getNum());
                pushItems.add(pi);
            }
            pushNode.setPushItems(pushItems);
            list.add(pushNode);
        }
    }
    
    /**
     * Unchecks and then empties the item list of every row in mPushParents, so afterwards no row
     * has items and getPushMap finds nothing checked.
     */
    private void clearPusheditems() {
        for (PushNode parent : mPushParents) {
            for (PushNode child : parent.getPushItems()) {
                child.setChecked(false);
            }
            parent.getPushItems().clear();
        }
    }

    /**
     * Extras for PushSelectActivity: the nodes go under "data" as a Serializable list, with the
     * event id and title beside them.
     */
    private Bundle getBundleByParams(ArrayList<PushNode> items, String title, int eventId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", items);
        bundle.putInt("eventId", eventId);
        bundle.putString("title",title );
        return bundle;
    }

    /**
     * Extras for CommonSpinnerActivity: the items go under "items", and the isMutSelect flag,
     * event id and title are passed through unchanged.
     */
    private Bundle getBundleByParams(ArrayList<CommonSpinnerItem> items, String title, boolean isMutSelect, int eventId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("items", items);
        bundle.putBoolean("isMutSelect", isMutSelect);
        bundle.putInt("eventId", eventId);
        bundle.putString("title",title );
        return bundle;
    }
    
    /**
     * Builds the map sent to the device, keyed by event type. Only parent rows are read, so rows
     * inserted by expansion are not counted twice. Storage parents put each checked fault type
     * with a null list; parents with nested groups put each group's type with its checked channel
     * numbers; other parents put their own type with the checked item numbers. Types with nothing
     * checked are left out, so an empty map means no selection. Example: motion channels 1 and 3
     * checked gives "VideoMotion" -> [1, 3].
     */
    private HashMap<String, ArrayList<Integer>> getPushMap() {
        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
        for (PushNode bean : mPushParents) {
            if (!bean.isParent()) {
                continue;
            }
            ArrayList<PushNode> pushItems = bean.getPushItems();
            if (bean.getId() == STORAGE_ID) {
                for (PushNode itemBean : pushItems) {
                    if(itemBean.isChecked()) {
                        pushMap.put(itemBean.getType(), null);
                    }
                }
            } else {
                if (bean.hasGrandson()) {
                    for (PushNode itemBean : pushItems) {
                        // A fresh list per group, so each group type keeps only its own channel
                        // numbers.
                        ArrayList<Integer> numlist = new ArrayList<Integer>();
                        for (PushNode pushItem : itemBean.getPushItems()) {
                            if (pushItem.isChecked()) {
                                numlist.add(pushItem.getNum());
                            }
                        }
                        if (numlist.size() > 0) {
                            pushMap.put(itemBean.getType(), numlist);
                        }
                    }
                } else {
                    ArrayList<Integer> numlist = new ArrayList<Integer>();
                    for (PushNode itemBean : pushItems) {
                        if (itemBean.isChecked()) {
                            numlist.add(itemBean.getNum());
                        }
                    }
                    if (numlist.size() > 0) {
                        pushMap.put(bean.getType(), numlist);
                    }
                }
            }
        }
        return pushMap;
    }

    /**
     * Opens the channel selection screen; its result returns to onActivityResult under
     * PUSH_SELECT_REQUEST_CODE and replaces the items of the parent at mIndexRecorder's index.
     */
    private void gotoPushSelectFragment(ArrayList<PushNode> items, String title, int eventId) {
        Bundle bundle = getBundleByParams(items, title, eventId);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, PushSelectActivity.class);
        startActivityForResult(intent, AppDefine.IntentCode.PUSH_SELECT_REQUEST_CODE);
    }
    
    /**
     * Opens the common spinner; the chosen ids return to onActivityResult under
     * COMMON_SPINNER_REQUEST_CODE.
     */
    private void gotoSpinnerFragment(ArrayList<CommonSpinnerItem> items, boolean isMutSelect, String title, int eventId) {
        Bundle bundle = getBundleByParams(items, title, isMutSelect, eventId);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, CommonSpinnerActivity.class);
        startActivityForResult(intent, AppDefine.IntentCode.COMMON_SPINNER_REQUEST_CODE);
    }

    /**
     * Clears every check and then sets exactly the returned indices. Alarm-local choices are also
     * saved to preferences under the device name. The list must not be empty, since element 0 is
     * read to find the type.
     */
    private void handleSpinnerResult(ArrayList<PushNode> pushItems, ArrayList<Integer> checkedIndexArray) {
        int length = pushItems.size();
        for (int i = 0; i < length; i++) {
            pushItems.get(i).setChecked(false);
        }
        for(Integer index : checkedIndexArray) {
            // Each returned index must be below the list size, or get throws.
            pushItems.get(index).setChecked(true);
        }
        if ("AlarmLocal".equals(pushItems.get(0).getType())) {
            SharedPreferUtility.setAlarmLocalNums(this, mDevice.getDeviceName(),checkedIndexArray);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one row per alarm input, mAlarmInCount in total. The node id and number are both the
     * zero-based input, so the push records keep the input in place of a channel id. The label
     * uses two digits: input 0 is shown as "01".
     */
    private void initAlarmLocalItem() {
        mAlarmLocalList = new ArrayList<PushNode>();
        for (int i = 0; i < mAlarmInCount; i++) {
            String channelName = mTypeArray[3]+ " " + String.format(Locale.US, "%02d", i+1);
            PushNode pi = new PushNode(i, channelName, "AlarmLocal", i);
            mAlarmLocalList.add(pi);
        }
    }

    /**
     * Per-channel rows for audio anomaly events. Like the other per-channel builders below, each
     * node takes the channel id as its id and the channel number as its num, and only the event
     * type differs.
     */
    private void initAudio() {
        mAudioList = new ArrayList<PushNode>();
        for (int i = 0; i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            PushNode pi = new PushNode(channel.getId(), channel.getName(), "AudioAnomaly", channel.getNum());
            mAudioList.add(pi);
        }
    }
    
    /**
     * Same per-channel layout, with type "VideoBlind".
     */
    private void initBlindItem() {
        mVideoBlindList = new ArrayList<PushNode>();
        for (int i = 0; i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            PushNode pi = new PushNode(channel.getId(), channel.getName(), "VideoBlind", channel.getNum());
            mVideoBlindList.add(pi);
        }
    }

    /**
     * The registration id and its timestamp are read from the C2DM preference file.
     */
    private void initDate() {
        // Extras may be absent; then the three fields keep their defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDeviceId = bundle.getInt("deviceId", -1);
            mIsDirectVTO = bundle.getBoolean("isDirectVTO", false);
            mAlarmInCount = bundle.getInt("alarmInCount", 0);
        }
        if (mDeviceId != -1) {
            mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
        }
        // mDevice is used without a null check, so the device must be found; the OEM setting
        // "false" then turns VTO off whatever the device reports.
        mHasVTO = mDevice.isHasVTO();
        if(OEMConfig.instance().getEnableVTO().equals("false")){
            mHasVTO = false;
        }
        mIndexRecorder = new IndexRecorder(0, 0);
        // Labels read by position elsewhere: 0 motion, 1 blind, 3 alarm local, 4 VTO.
        mTypeArray = getResources().getStringArray(R.array.push_type);
        SharedPreferences preferences = getSharedPreferences(PREFERENCE, MODE_PRIVATE);
        // The package name is sent as the app id to startPushAlarmCfg.
        mAPPID = PushConfigOldActivity.this.getPackageName();
        REGISITERID = preferences.getString(PREKEY, null);
        // A missing timestamp defaults to now, so a stored id with no time is kept.
        long preTime = preferences.getLong(PRETIME, System.currentTimeMillis());
        
        // Drops the id once it is older than 30 days: 30 * 24 * 3600 * 1000L is 2,592,000,000 ms,
        // and the L keeps the product from overflowing int.
        if (System.currentTimeMillis() - preTime - 30 * 24 * 3600 * 1000L >0) {
            REGISITERID = null;
        }
        
        // When the OEM config asks for replacement, the stored id is dropped once and the saved
        // flag becomes "true", so later starts keep whatever id is registered next.
        if (OEMConfig.instance().getReplace().equals("true")) {
            if (SharedPreferUtility.getReplace(this).equals("true")) {
            } else {
                REGISITERID = null;
                SharedPreferUtility.setReplaceApikey(this, "true");
            }
        }
        
        // Empty until the background login builds the tree, so the adapter shows no rows at first.
        mPushParents = new ArrayList<PushNode>();
        initPushTypeItem();
    }

    private void initFaceItem() {
        mFaceDetechList = new ArrayList<PushNode>();
        for (int i = 0; i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            PushNode pi = new PushNode(channel.getId(), channel.getName(), "FaceDetection", channel.getNum());
            mFaceDetechList.add(pi);
        }
    }
    
    /**
     * Per-channel rows with type "FireWarning".
     */
    private void initFire() {
        mFireList = new ArrayList<PushNode>();
        for (int i = 0; i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            PushNode pi = new PushNode(channel.getId(), channel.getName(), "FireWarning", channel.getNum());
            mFireList.add(pi);
        }
    }
    
    /**
     * Parents with nested children are matched per child type and channel id. Alarm-local records
     * are matched by the input they keep in place of a channel id. Other parents are matched on
     * their own type and channel id.
     */
    private void initHasPushedItems(PushNode parent) {
        String type = parent.getType();
        if (parent.hasGrandson()) {
            for (PushNode child : parent.getPushItems()) {
                for (int j = 0; j < mChannels.size(); j++) {
                    Channel channel = mChannels.get(j);
                    for (PushItem pi : mPushList) {
                        if (channel.getId() == pi.getChannelId() && pi.getType().equals(child.getType())){
                            // The result of getPushChildByChildId is used without a null check, so
                            // each group needs a row for every channel; fillPushChannels builds
                            // one per channel.
                            PushNode pushChild = child.getPushChildByChildId(channel.getId());
                            pushChild.setChecked(true);
                        }
                    }
                }
            }
        } else if("AlarmLocal".equals(parent.getType())) {
            for (PushItem pi : mPushList) {
                // Inputs are looked up by number, and records whose number has no row are skipped
                // by the null check.
                PushNode pushChild = parent.getPushChildByChildNum(pi.getChannelId());
                if (pi.getType().equals(type) && pushChild != null) {
                    pushChild.setChecked(true);
                }
            }
        } else {
            for (int j = 0; j < mChannels.size(); j++) {
                Channel channel = mChannels.get(j);
                for (PushItem pi : mPushList) {
                    if (channel.getId() == pi.getChannelId() && pi.getType().equals(type)) {
                        PushNode pushChild = parent.getPushChildByChildId(channel.getId());
                        pushChild.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Builds the intelligent-analysis group: five event types, each with a row per channel, in
     * fillPushChannels' nested layout.
     */
    private void initIngtelligent() {
        mIntellientList = new ArrayList<PushNode>();
        ArrayList<String> typeList = new ArrayList<String>();
        ArrayList<String> nameList = new ArrayList<String>();
        typeList.add("CrossLineDetection");
        nameList.add(getString(R.string.push_type_crossLine_detection));
        typeList.add("CrossRegionDetection");
        nameList.add(getString(R.string.push_type_crossregion_detection));
        typeList.add("LeftDetection");
        nameList.add(getString(R.string.push_type_left_detection));
        typeList.add("TakenAwayDetection");
        nameList.add(getString(R.string.push_type_takenaway_detection));
        typeList.add("SceneChange");
        nameList.add(getString(R.string.push_type_scenechange));
        fillPushChannels(mIntellientList, nameList, typeList);
    }

    private void initMotionItem() {
        mVideoMotionList = new ArrayList<PushNode>();
        for (int i = 0; i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            PushNode pi = new PushNode(channel.getId(), channel.getName(), "VideoMotion", channel.getNum());
            mVideoMotionList.add(pi);
        }
    }

    /**
     * Runs on the login thread after initPushParent and needs mStorageList. Checks each row that
     * has a stored push record for this device, then picks the push type to show. The cast
     * requires PushManager to return an ArrayList.
     */
    private void initPushList() {
        mPushList = (ArrayList<PushItem>) PushManager.instance().getPushItemsByDid(mDeviceId);
        for (int i = 0, len = mPushParents.size(); i < len; i++) {
            PushNode pushNodes = mPushParents.get(i);
            switch (pushNodes.getId()) {
                case VEDIO_MOTION_ID:
                case VEDIO_BLIND_ID:
                case VEDIO_FACE_ID:
                case ALARM_LOCAL__ID:
                case UNFOCUS_ID:
                case AUDIO_ID:
                    initHasPushedItems(pushNodes);
                    break;
                case STORAGE_ID:
                    // Each stored storage record checks the row at its index in STORAGEPUSHTYPE;
                    // records of other types match nothing here.
                    for (PushItem pi : mPushList) {
                        for(int j = 0; j < STORAGEPUSHTYPE.length; j++) {
                            if (pi.getType().equals(STORAGEPUSHTYPE[j])) {
                                mStorageList.get(j).setChecked(true);
                            }
                        }
                    }
                    break;
                // The VTO parent and any other id use the general matching in initHasPushedItems.
                default:
                    initHasPushedItems(pushNodes);
                    break;
            }
        }
        
        //根据已有上报记录的推送类型决定显示，没有记录时默认为第一项
        if (mPushList.size() == 0) {
            mPushTypeIndex = 0;
        } else {
            // The first stored record decides the push type for the whole screen, turned back into
            // a spinner position. Example: a stored 2 maps to position 1.
            int pushType = mPushList.get(0).getPushType();
            mPushTypeIndex = swichPositionByPushType(pushType);

        }
    }

    /**
     * Builds three to five top-level nodes from the lists the init builders made, so those must
     * run first: motion, blind and storage each time, alarm local only with at least one alarm
     * input, and VTO only when mHasVTO is set.
     */
    private void initPushParent() {
        mPushParents = new ArrayList<PushNode>();
        
        PushNode video = new PushNode();
        video.setTitle(mTypeArray[0]);
        video.setType("VideoMotion");
        video.setId(VEDIO_MOTION_ID);
        video.setPushItems(mVideoMotionList);
        mPushParents.add(video);

        PushNode blind = new PushNode();
        blind.setTitle(mTypeArray[1]);
        blind.setType("VideoBlind");
        blind.setId(VEDIO_BLIND_ID);
        blind.setPushItems(mVideoBlindList);
        mPushParents.add(blind);

        if (mAlarmInCount > 0) {
            PushNode alarmLocal = new PushNode();
            alarmLocal.setTitle(mTypeArray[3]);
            alarmLocal.setType("AlarmLocal");
            alarmLocal.setId(ALARM_LOCAL__ID);
            alarmLocal.setPushItems(mAlarmLocalList);
            mPushParents.add(alarmLocal);
        }

        if (mHasVTO) {
            PushNode vto = new PushNode();
            vto.setTitle(mTypeArray[4]);
            vto.setType("NoAnswerCall");
            vto.setId(VTO_ID);
            vto.setPushItems(mVTOList);
            mPushParents.add(vto);
        }

        PushNode storageParent = new PushNode();
        // The storage parent takes its title from a string resource rather than from mTypeArray.
        storageParent.setTitle(getResources().getString(R.string.push_type_disk_alarm));
        storageParent.setType("HDD Alarm");
        storageParent.setId(STORAGE_ID);
        storageParent.setPushItems(mStorageList);
        mPushParents.add(storageParent);
    }

    /**
     * Copies the push_display_type labels and wraps each in a spinner item whose id is its
     * position, which onActivityResult then uses as an index.
     */
    private void initPushTypeItem() {
        String[] pushType = getResources().getStringArray(R.array.push_display_type);
        mPushTypeArray = new String[pushType.length];
        mPushTypeList = new ArrayList<CommonSpinnerItem>();
        for (int i = 0; i < pushType.length; i++) {
            mPushTypeArray[i] = pushType[i];
        }
        for (int i = 0; i < mPushTypeArray.length; i++) {
            CommonSpinnerItem item = new CommonSpinnerItem(mPushTypeArray[i], i);
            mPushTypeList.add(item);
        }
    }
    
    /**
     * One row per storage fault label, each tied to the first channel's id with number 0, so the
     * device needs at least one normal channel. Labels and STORAGEPUSHTYPE are paired by index.
     */
    private void initStorageList() {
        mStorageList = new ArrayList<PushNode>();
        String[] storageType = getResources().getStringArray(R.array.push_storage_type);
        for (int i = 0; i < storageType.length; i++) {
            PushNode pi = new PushNode(mChannels.get(0).getId(), storageType[i], STORAGEPUSHTYPE[i],0);
            mStorageList.add(pi);
        }
    }
    
    /**
     * Per-channel rows with type "HeatImagingTemper".
     */
    private void initTemperature() {
        mTemperatureList = new ArrayList<PushNode>();
        for (int i = 0; i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            PushNode pi = new PushNode(channel.getId(), channel.getName(), "HeatImagingTemper", channel.getNum());
            mTemperatureList.add(pi);
        }
    }

    /**
     * Thermal group with six event types in fillPushChannels' nested layout.
     */
    private void initThermalImaging() {
        mThermalImagingList = new ArrayList<PushNode>();
        ArrayList<String> typeList = new ArrayList<String>();
        ArrayList<String> nameList = new ArrayList<String>();
        typeList.add("HeatImagingTemper");
        nameList.add(getString(R.string.push_type_temperature));
        typeList.add("BetweenRulesTemperDiffAlarm");
        nameList.add(getString(R.string.push_type_difference_in_temperature));
        typeList.add("FireWarning");
        nameList.add(getString(R.string.push_type_firewaring));
        typeList.add("HotSpotWarning");
        nameList.add(getString(R.string.push_type_hotspot_warning));
        typeList.add("ColdSpotWarning");
        nameList.add(getString(R.string.push_type_coldspot_warning));
        typeList.add("FaceOverHeating");
        nameList.add(getString(R.string.push_type_fever_warning));
        fillPushChannels(mThermalImagingList, nameList, typeList);
    }

    /**
     * Sets up the title bar. Back finishes the screen with a slide animation; the right button
     * saves, and it stays invisible until the tree is loaded or the switch is turned on.
     */
    private void initTitle(View contentView) {
        View titleLayout = contentView.findViewById(R.id.title_layout);
        TextView title = (TextView) titleLayout.findViewById(R.id.title_center);
        title.setText(mDevice.getDeviceName());
        ImageView leftImg = (ImageView) titleLayout.findViewById(R.id.title_left_image);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setBackgroundResource(R.drawable.title_btn_back);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushConfigOldActivity.this.finish();
                PushConfigOldActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });
        mRightBtn = (ImageView) titleLayout.findViewById(R.id.title_right_image);
        mRightBtn.setVisibility(View.INVISIBLE);
        mRightBtn.setBackgroundResource(R.drawable.title_save_btn);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early on a tap that UIUtility reports as a fast double click.
                if (UIUtility.isFastDoubleClick()) {
                    return;
                }
                // The day field must hold a decimal integer; empty or non-numeric text is refused.
                try {
                    PERIOD = Integer.valueOf(day.getText().toString().trim());
                } catch (NumberFormatException e) {
                    showToast(R.string.push_period_day_null);
                    return;
                }
                // Computed on the UI thread before the worker starts, so the worker sends the
                // selection as it stood at the tap.
                HashMap<String, ArrayList<Integer>> pushMap = getPushMap();
                // An empty selection is refused unless the screen is in direct VTO mode, which
                // sends a map from PushHelper instead.
                if (pushMap.size() == 0 && !mIsDirectVTO) {
                    showToast(R.string.push_no_data);
                } else{
                    showProgressDialog(getString(R.string.common_msg_wait), false);
                    mStartPushThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Registration runs only when no id is held; the worker then blocks
                            // until getRegisiterId signals or the wait times out.
                            if (REGISITERID == null || REGISITERID.equals("")) {
                                try {
                                    Log.d("C2DM", "go to regsister");
                                    C2DMessaging.register(PushConfigOldActivity.this, SENDER_ID, PushConfigOldActivity.this);
                                } catch (Exception e) {
                                    showToast(R.string.push_push_failed);
                                    hindProgressDialog();
                                    return;
                                }
                                try {
                                    synchronized (mEvent) {
                                        // Waits up to 30,000 ms; a timeout leaves bSet false and
                                        // fails the check below.
                                        mEvent.wait(30000);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The id is read back from C2DMessaging, not taken from the
                                // callback argument.
                                REGISITERID = C2DMessaging.getRegistrationId(PushConfigOldActivity.this);
                                if (!mEvent.bSet || REGISITERID == null || REGISITERID.equals("")) {
                                    showToast(R.string.push_subscribe_failed);
                                    hindProgressDialog();
                                    return;
                                } else {
                                    Log.d("C2DM", REGISITERID);
                                }
                            }
                            
                            // Login follows registration; when it fails, logDevice has already
                            // posted the error toast.
                            LoginHandle handle = logDevice();
                            if (handle.handle == 0) {
                                hindProgressDialog();
                                return;
                            }
                            // Converts PERIOD days to milliseconds. The 24L makes the arithmetic
                            // long, so large day counts do not wrap; for example, 7 days =
                            // 604,800,000 ms. startPushAlarm takes the period in seconds.
                            long periodTime = PERIOD * 24L * 3600 * 1000;
                            boolean bResult = false;
                            if (mIsDirectVTO) {
                                HashMap<String, ArrayList<Integer>> VTOPushMap = PushHelper.instance().getVTOPushMap();
                                // The VTO call gets the period in milliseconds and PushHelper's
                                // VTO map instead of the tree selection.
                                bResult = PushHelper.instance().startPushAlarmCfg(handle.handle, REGISITERID, mAPPID, periodTime, VTOPushMap,mDevice.getUid(),mDevice.getDeviceName());
                            } else {
                                bResult = PushHelper.instance().startPushAlarm(handle.handle, REGISITERID, periodTime / 1000, pushMap, mDevice.getUid(), mDevice.getDeviceName());
                            }
                            if (bResult) {
                                ArrayList<Integer> deviceIds = new ArrayList<Integer>();
                                deviceIds.add(mDeviceId);
                                // On success the device id is passed to updateRePushDeviceID, and
                                // the old stored records for the device are deleted before the new
                                // ones are written.
                                PushHelper.instance().updateRePushDeviceID(PushConfigOldActivity.this, deviceIds);
                                PushManager.instance().delPushByDeviceId(mDeviceId);
                                if (mIsDirectVTO) {
                                    long deadline = System.currentTimeMillis() + periodTime;
                                    // The record is tied to the device's first channel, so the
                                    // device needs at least one channel; it is stored with push
                                    // type 2.
                                    int channelId = ChannelManager.instance().getChannelsByDid(mDeviceId).get(0).getId();
                                    PushItem pushItem = new PushItem(channelId, mDeviceId, mDevice.getUid(), "CallNoAnswered", 2,deadline);
                                    PushManager.instance().insertPushItem(pushItem);
                                } else {
                                    // Writes one record per checked row: a row with nested items
                                    // stores each checked item of its group, and a plain row
                                    // stores itself. Example: with PERIOD 30, each deadline is now
                                    // plus 2,592,000,000 ms.
                                    for (PushNode parent : mPushParents) {
                                        if (parent.isParent()) {
                                            for (PushNode node : parent.getPushItems()) {
                                                if (node.hasChildren()) {
                                                    for (PushNode child : node.getPushItems()) {
                                                        if (child.isChecked()) {
                                                            long deadline = System.currentTimeMillis() + PERIOD * 24L * 3600 * 1000;
                                                            PushItem pi = new PushItem(child.getId(), mDeviceId, mDevice.getUid(), child.getType(), swichPushTypeByPosition(mPushTypeIndex),deadline);
                                                            PushManager.instance().insertPushItem(pi);
                                                        }
                                                    }
                                                } else if (node.isChecked()) {
                                                    long deadline = System.currentTimeMillis() + PERIOD * 24L * 3600 * 1000;
                                                    PushItem pi = new PushItem(node.getId(), mDeviceId, mDevice.getUid(), node.getType(), swichPushTypeByPosition(mPushTypeIndex),deadline);
                                                    PushManager.instance().insertPushItem(pi);
                                                }
                                            }
                                        }
                                    }
                                }
                                showToast(R.string.push_push_success);
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("deviceId", mDeviceId);
                                intent.putExtras(bundle);
                                // Returns PUSH_SUCCESS_RESUIL_CODE to the caller with the device
                                // id in the extras.
                                setResult(AppDefine.IntentCode.PUSH_SUCCESS_RESUIL_CODE, intent);
                                finish();
                            } else {
                                showToast(R.string.push_push_failed);
                            }
                            // Releases the login taken by logDevice for this device.
                            LoginManager.instance().release(String.valueOf(mDeviceId));
                            hindProgressDialog();
                        }
                    });
                    mStartPushThread.start();
                }
            }
        });
    }

    private void initUnfocus() {
        mUnfocusList = new ArrayList<PushNode>();
        for (int i = 0; i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            PushNode pi = new PushNode(channel.getId(), channel.getName(), "VideoUnFocus", channel.getNum());
            mUnfocusList.add(pi);
        }
    }
    
    /**
     * Only channels flagged as VTO get a row, so the VTO list can be empty.
     */
    private void initVTOItem() {
        mVTOList = new ArrayList<PushNode>();
        for (int i = 0; i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            if(channel.isVTO()) {
                PushNode pi = new PushNode(channel.getId(), channel.getName(), "NoAnswerCall", channel.getNum());
                mVTOList.add(pi);
            }
        }
    }

    /**
     * Binds views and listeners, then starts the first load. initTitle runs first because the
     * switch setup below uses mRightBtn.
     */
    private void initViewElement(View contentView){
        initTitle(contentView);
        mSwitchOpenView = contentView.findViewById(R.id.switch_open_layout);
        mDevcieNameText = (TextView) contentView.findViewById(R.id.push_config_device_name);
        mDevcieNameText.setText(mDevice.getDeviceName());
        mSwitchBtn = (ImageView) contentView.findViewById(R.id.push_config_enable_img);
        day = (EditText) contentView.findViewById(R.id.day);
        
        // In direct VTO mode, an already subscribed device starts with the switch on and the save
        // button shown.
        if (PushManager.instance().isDeviceSubscribed(mDeviceId)) {
            if (mIsDirectVTO) {
                mSwitchBtn.setSelected(true);
                mRightBtn.setVisibility(View.VISIBLE);
            }
        }
        
        mSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIUtility.isFastDoubleClick()) {
                    return;
                }
                // Switch on and tapped: with a stored subscription, confirm and unsubscribe on the
                // device; otherwise only clear the local tree.
                if (mSwitchBtn.isSelected()) {
                    if (PushManager.instance().isDeviceSubscribed(mDeviceId)){
                        new AlertDialog.Builder(PushConfigOldActivity.this)
                        .setMessage(R.string.push_delete_push)
                        .setTitle(R.string.common_msg_title)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showProgressDialog(getString(R.string.common_msg_connecting), false);
                                new Thread(new Runnable() {
                                    public void run() {
                                        LoginHandle handle = logDevice();
                                        if (handle.handle == 0) {
                                            hindProgressDialog();
                                            return;
                                        }
                                        final boolean bResult;
                                        if (mIsDirectVTO) {
                                            // Direct VTO mode unsubscribes by sending
                                            // startPushAlarmCfg an empty map with a 1000 ms
                                            // period.
                                            bResult =  PushHelper.instance().startPushAlarmCfg(handle.handle, REGISITERID, mAPPID, 1000L, new HashMap<String, ArrayList<Integer>>(),mDevice.getUid(),mDevice.getDeviceName());
                                        } else {
                                            bResult =  PushHelper.instance().stopPushAlarm(handle.handle, REGISITERID);
                                        }
                                        // UI changes and the result are posted to the main thread;
                                        // the login is released right after posting, without
                                        // waiting for it.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if(bResult) {
                                                    ArrayList<Integer> deviceIds = new ArrayList<Integer>();
                                                    deviceIds.add(mDeviceId);
                                                    PushHelper.instance().updateRePushDeviceID(PushConfigOldActivity.this, deviceIds);
                                                    clearPusheditems();
                                                    PushManager.instance().delPushByDeviceId(mDeviceId);
                                                    mSwitchBtn.setSelected(false);
                                                    mSwitchOpenView.setVisibility(View.GONE);
                                                    mRightBtn.setVisibility(View.INVISIBLE);
                                                    mAdapter.notifyDataSetChanged();
                                                    showToast(R.string.push_cancel_push);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("deviceId", mDeviceId);
                                                    Intent intent = new Intent();
                                                    intent.putExtras(bundle);
                                                    setResult(AppDefine.IntentCode.PUSH_CANLCE_RESUIL_CODE, intent);
                                                    finish();
                                                } else {
                                                    showToast(R.string.push_cancel_push_failed);
                                                }
                                                hindProgressDialog();
                                            }
                                        });
                                        LoginManager.instance().release(String.valueOf(mDeviceId));
                                        
                                    }
                                }).start();
                            }
                        }).setNegativeButton(R.string.common_cancel,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                       }).show();
                    } else {
                        // Nothing is stored for the device, so no device call is made.
                        clearPusheditems();
                        mSwitchBtn.setSelected(false);
                        mSwitchOpenView.setVisibility(View.GONE);
                        mRightBtn.setVisibility(View.INVISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Switch off and tapped: direct VTO mode only shows the save button; otherwise
                    // the tree is reloaded from the device.
                    if (mIsDirectVTO) {
                        mSwitchBtn.setSelected(true);
                        mSwitchOpenView.setVisibility(View.GONE);
                        mRightBtn.setVisibility(View.VISIBLE);
                    } else {
                        showProgressDialog(getString(R.string.common_msg_wait), false);
                        loginDevcieAndGetPushData();
                    }
                }
            }
        });
        
        mPushTypeLayout = contentView.findViewById(R.id.push_config_pushtype_layout);
        mPushTypeText = (TextView) contentView.findViewById(R.id.push_config_pushtype_text);
        mPushTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Section 0 marks the pending spinner result as the push type choice.
                mIndexRecorder.setSectionAndIndex(0, 0);
                gotoSpinnerFragment(mPushTypeList, false, getResources().getString(R.string.push_type), AppDefine.EventId.EVENT_PUSH_PUSHTYPE);
            }
        });

        mListView = (ListView) contentView.findViewById(R.id.common_list);
        mAdapter = new TreeViewAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int groupPosition, long id) {
                // A parent row toggles expansion; a child row only flips its selected flag.
                if (mPushParents.get(groupPosition).isParent()) {
                    if (!mPushParents.get(groupPosition).isSelected()) {
                        boolean isChecked = mPushParents.get(groupPosition).isChecked();
                        // Items are inserted right after the parent, in order. Example: a parent
                        // at position 1 with three items puts them at 2, 3 and 4. The inserted
                        // rows are the parent's own item objects, so checks on them show in the
                        // parent's list.
                        int offset = 1;
                        for (PushNode item : mPushParents.get(groupPosition).getPushItems()) {
                            item.setSelected(false);
                            // Marked as non-parents so the collapse loop, the adapter and
                            // getPushMap treat them as child rows; each gets an empty item list.
                            item.setParent(false);
                            item.setPushItems(new ArrayList<PushNode>());
                            mPushParents.add(groupPosition + offset, item);
                            offset++;
                        }
                        mPushParents.get(groupPosition).setSelected(true);
                    } else {
                        // Collapse: collects the child rows up to the next parent row and removes
                        // them from last to first, so indices not yet removed stay valid.
                        ArrayList<Integer> temp = new ArrayList<Integer>();
                        for (int index = groupPosition + 1; index < mPushParents.size(); index++) {
                            if (mPushParents.get(index).isParent()) {
                                break;
                            } else {
                                temp.add(index);
                            }
                        }
                        if (temp.size() != 0) {
                            for (int i = temp.size() - 1; i >= 0; i--) {
                                mPushParents.remove(mPushParents.get(temp.get(i)));
                            }
                        }
                        mPushParents.get(groupPosition).setSelected(false);
                    }
                } else {
                    mPushParents.get(groupPosition).setSelected(!mPushParents.get(groupPosition).isSelected());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int index, long id) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });
        // The tree area and a progress dialog are shown at once while the login thread loads the
        // data.
        mSwitchOpenView.setVisibility(View.VISIBLE);
        showProgressDialog(getString(R.string.common_msg_wait), false);
        loginDevcieAndGetPushData();
    }

    /**
     * Gets a login handle for mDevice on the calling thread. A handle of 0 means failure, and the
     * error toast is posted to the UI thread; callers still check the handle and release the login
     * through LoginManager.
     */
    private LoginHandle logDevice() {
        final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
        if (loginHandle.handle == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	showToast(ErrorHelper.getError(loginHandle.errorCode,PushConfigOldActivity.this));
                }
            });
        }
        return loginHandle;
    }

    /**
     * Loads the tree on a worker thread. Order matters: channels before the per-type lists, the
     * lists before initPushParent, the parents before stored records are matched, and parent
     * checks last. The dialog is hidden and the login released whether or not the login worked.
     */
    private void loginDevcieAndGetPushData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginHandle handle = logDevice();
                if (handle.handle != 0) {
                    mChannels = ChannelManager.instance().getNormalChannelsByDid(mDeviceId);
                    initMotionItem();
                    initBlindItem();
                    initFaceItem();
                    initAlarmLocalItem();
                    initVTOItem();
                    initStorageList();
                    initTemperature();
                    initFire();
                    initIngtelligent();
                    initThermalImaging();
                    
                    //初始化父级上报类型
                    initPushParent();
                    
                    //获取上报记录
                    initPushList();
                    
                    //如果上报的全部通道和某父级上报类型全部通道一致，则修改父级上报类型
                    refreshParentList();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Runs after the build, when mPushTypeIndex has been set by
                            // initPushList.
                            mPushTypeText.setText(mPushTypeArray[mPushTypeIndex]);
                            mPushTypeList.get(mPushTypeIndex).isChecked = true;
                            mSwitchBtn.setSelected(true);
                            mSwitchOpenView.setVisibility(View.VISIBLE);
                            mRightBtn.setVisibility(View.VISIBLE);
                        }
                    });
                }
                hindProgressDialog();
                LoginManager.instance().release(String.valueOf(mDeviceId));
            }
        }).start();
    }

    /**
     * Checks a parent when all its items are checked; no parent is unchecked here. A parent with
     * an empty list counts as fully checked, since the loop finds nothing unchecked. Example:
     * blind with records for both its channels becomes checked.
     */
    private void refreshParentList() {
        for(int i=0;i<mPushParents.size();i++) {
            boolean isChecked = true;
            for(PushNode pi :mPushParents.get(i).getPushItems()) {
                if (!pi.isChecked()) {
                    isChecked = false;
                    break;
                }
            }
            if (isChecked) {
                mPushParents.get(i).setChecked(true);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps a stored push type to a spinner position: 0 gives 0, any other value gives 1. Example:
     * 2 gives 1.
     */
    private int swichPositionByPushType(int pushType) {
        int index = 1;
        switch (pushType) {
            case 0:
             index = 0;
             break;
        }
        return index;
    }

    /**
     * Maps a spinner position to the push type stored in records: 1 and 2 map to themselves, and
     * any other position maps to 0.
     */
    private int swichPushTypeByPosition(int position) {
        int pushType = 0;
        switch (position) {
            case 1:
                pushType = 1;
                break;
            case 2:
                pushType = 2;
                break;
        }
        return pushType;
    }

    /**
     * Copies nodes into spinner items, keeping each node's title, id and check state.
     */
    private ArrayList<CommonSpinnerItem> transferSpinnerItems(ArrayList<PushNode> nodes) {
        ArrayList<CommonSpinnerItem> items = new ArrayList<CommonSpinnerItem>();
        for(PushNode node : nodes) {
            CommonSpinnerItem item = new CommonSpinnerItem(node.getTitle(), node.getId());
            item.isChecked = node.isChecked();
            items.add(item);
        }
        return items;
    }

    @Override
    public void getRegisiterId(String regisiterID) {
        synchronized (mEvent) {
            mEvent.setEvent();
            mEvent.notify();    
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPushParents == null ||mPushParents.size() == 0) {
            initPushParent();
        }
        // The tree is rebuilt first if it is empty, because the indices below point into it.
        if ((requestCode == AppDefine.IntentCode.COMMON_SPINNER_REQUEST_CODE) && resultCode == RESULT_OK) {
            ArrayList<Integer> checkedItems = data.getIntegerArrayListExtra("item_selected_ids");
            // For a face detection parent, counts the rows that were checked and tests whether the
            // result contains each value from 0 up to that count. Example: two rows were checked
            // and [0] comes back; the loop tests 0 and then 1, finds 1 absent and shows one alert.
            if("FaceDetection".equals(mPushParents.get(mIndexRecorder.getIndex()).getType())){
                ArrayList<PushNode> nodes = mPushParents.get(mIndexRecorder.getIndex()).getPushItems();
                ArrayList<Integer> checkedIndexArray = new ArrayList<Integer>();
                for(int i = 0; i < nodes.size();i++) {
                    if (nodes.get(i).isChecked()) {
                        checkedIndexArray.add(i);
                    }
                }
                //如果可以选择的全部通道一个未选，则不存在此问题
                if (checkedIndexArray.size() <= 0 || checkedItems.size() != 0) {
                    for(int i = 0; i < checkedIndexArray.size(); i++) {
                        if(!checkedItems.contains(i)) {
                            showAlertDialog(R.string.push_cancel_face_fever_prompt, R.string.common_confirm);
                            break;
                        }
                    }
                } else {
                    // Some rows were checked and the result is empty.
                    showAlertDialog(R.string.push_cancel_face_fever_prompt, R.string.common_confirm);
                }
            }
            switch (mIndexRecorder.getSection()) {
                case 0:
                    // The push type spinner is single choice; the first returned id is a position
                    // indexing both mPushTypeList and mPushTypeArray.
                    int index = checkedItems.get(0);
                    for (CommonSpinnerItem item : mPushTypeList) {
                        item.isChecked = false;
                    }
                    mPushTypeList.get(index).isChecked = true;
                    mPushTypeText.setText(mPushTypeArray[index]);
                    mPushTypeIndex = index;
                    break;
                case 1:
                    // Section 1 applies the result to the item list of the recorded parent.
                    handleSpinnerResult(mPushParents.get(mIndexRecorder.getIndex()).getPushItems(), checkedItems);
                    break;
            }
        }else if((requestCode == AppDefine.IntentCode.PUSH_SELECT_REQUEST_CODE) && resultCode == RESULT_OK) {
            ArrayList<PushNode> pushNodes = (ArrayList<PushNode>) data.getSerializableExtra("data");
            // The returned list replaces the parent's items as a whole; the adapter is not
            // refreshed here.
            mPushParents.get(mIndexRecorder.getIndex()).setPushItems(pushNodes);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_config_layout);
        // initDate runs before the views are bound, since initViewElement reads mDevice and starts
        // the load.
        initDate();
        View contentView = UIUtility.getRootView(this);
        initViewElement(contentView);
    }

    @Override
    protected void onDestroy() {
        // A running subscribe thread is not waited for: it finishes the save on its own, and what
        // it then posts to this screen does no harm.
        hindProgressDialog();
        super.onDestroy();
    }


    /**
     * Adapter over mPushParents; parents and child rows share one layout and differ in which icons
     * are shown.
     */
    private class TreeViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public TreeViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 while mPushParents is null.
            return mPushParents == null ? 0 : mPushParents.size();
        }

        @Override
        public PushNode getItem(int position) {
            return mPushParents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through the ViewHolder, so each bind resets the visibility and
            // images set below.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.changel_item,null);
                holder = new ViewHolder();
                holder.Expandicon = (ImageView) convertView.findViewById(R.id.changel_id);
                holder.deviceIcon = (ImageView) convertView.findViewById(R.id.changel_icon);
                holder.deviceName = (TextView) convertView.findViewById(R.id.changel_item_dname);
                holder.channelName = (TextView) convertView.findViewById(R.id.changel_item_cname);
                holder.channelIcon = (ImageView) convertView.findViewById(R.id.change_item_icon);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setVisibility(View.VISIBLE);
            holder.channelName.setVisibility(View.GONE);
            holder.channelIcon.setVisibility(View.VISIBLE);
            final PushNode pushBean = mPushParents.get(position);
            if(pushBean.isChecked()){
                holder.channelIcon.setImageResource(R.drawable.cameralist_select_h);
            }else{
                holder.channelIcon.setImageResource(R.drawable.cameralist_select);
            }
            // Parents show an arrow for their expansion state; child rows show a camera icon
            // instead.
            if(pushBean.isParent()){
                holder.Expandicon.setVisibility(View.VISIBLE);
                if(pushBean.isSelected()){
                    holder.Expandicon.setImageResource(R.drawable.cameralist_downopen_select);
                }else{
                    holder.Expandicon.setImageResource(R.drawable.cameralist_rightopen_select);
                }
                holder.deviceIcon.setVisibility(View.GONE);
            }else{
                holder.Expandicon.setVisibility(View.INVISIBLE);
                holder.deviceIcon.setVisibility(View.VISIBLE);
                holder.deviceIcon.setImageResource(R.drawable.cameralist_camera1_select);
            }
            holder.deviceName.setText(pushBean.getTitle());
            // A new listener per bind captures this row's position and node.
            holder.channelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking a child also unchecks the nearest parent row above it; unchecking
                    // a parent unchecks its visible child rows and every item in its list.
                    if (pushBean.isChecked()) {
                        if (!pushBean.isParent()) {
                            pushBean.setChecked(false);
                            int parentPosition = 0;
                            // Scans upward for the parent row; position 0 is used when none is
                            // found.
                            for (int i = position - 1; i >= 0; i--) {
                                if (mPushParents.get(i).isParent()) {
                                    parentPosition = i;
                                    break;
                                }
                            }
                            mPushParents.get(parentPosition).setChecked(false);
                        } else {
                            pushBean.setChecked(false);
                            for (int i = position + 1; i < mPushParents.size(); i++) {
                                if (mPushParents.get(i).isParent()) {
                                    break;
                                } else {
                                    mPushParents.get(i).setChecked(false);
                                }
                            }
                            for (int k = 0; k < pushBean.getPushItems().size(); k++) {
                                pushBean.getPushItems().get(k).setChecked(false);
                            }
                        }
                    } else {
                        if (!pushBean.isParent()) {
                            pushBean.setChecked(true);
                            int parentPosition = 0;
                            for (int i = position - 1; i >= 0; i--) {
                                if (mPushParents.get(i).isParent()) {
                                    parentPosition = i;
                                    break;
                                }
                            }
                            // Tests whether every sibling row other than this one is checked,
                            // reading the itemCount rows after the expanded parent. Example: a
                            // parent at 2 with 3 items tests rows 3 to 5.
                            int itemCount = mPushParents.get(parentPosition).getPushItems().size();
                            boolean isAllChecked = true;
                            for (int k = parentPosition + 1; k <= parentPosition + itemCount; k++) {
                                if (k != position && !mPushParents.get(k).isChecked()) {
                                    isAllChecked = false;
                                    break;
                                }
                            }
                            // All checked: the parent and all its items are checked too. Otherwise
                            // the parent's item with this row's title is checked.
                            if (isAllChecked) {
                                mPushParents.get(parentPosition).setChecked(true);
                                for (int k = 0; k < mPushParents.get(parentPosition).getPushItems().size(); k++) {
                                    mPushParents.get(parentPosition).getPushItems().get(k).setChecked(true);
                                }
                            } else {
                                for (int k = 0; k < mPushParents.get(parentPosition).getPushItems().size(); k++) {
                                    if (mPushParents.get(parentPosition).getPushItems().get(k).getTitle().equals(pushBean.getTitle())) {
                                        mPushParents.get(parentPosition).getPushItems().get(k).setChecked(true);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Checking a parent checks its visible child rows and every item in
                            // its list.
                            pushBean.setChecked(true);
                            for (int i = position + 1; i < mPushParents.size(); i++) {
                                if (mPushParents.get(i).isParent()) {
                                    break;
                                } else {
                                    mPushParents.get(i).setChecked(true);
                                }
                            }
                            for (int k = 0; k < pushBean.getPushItems().size(); k++) {
                                pushBean.getPushItems().get(k).setChecked(true);
                            }
                        }
                    }
                    // Redraws every row so parent and child icons stay in step.
                    mAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
        
        /**
         * Holds the row views looked up once per inflated row.
         */
        class ViewHolder{
            ImageView Expandicon;
            ImageView deviceIcon;
            TextView deviceName;
            TextView channelName;
            ImageView channelIcon;
        }
    }
}
