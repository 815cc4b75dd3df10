/*
 * Hosts the app's main screen: a sliding side menu whose entries swap fragments into a single
 * content container, plus routing for notifications, deep links and app-migration prompts. The
 * menu entries are read from an XML resource, filtered against the enabled function list, and
 * split into two groups that feed the expandable-list adapter. Every screen change funnels through
 * switchContent, which records the current fragment so that back-key, exit and resume handling can
 * ask it for OnKeyDownListener or OnExitListener behaviour. While the activity is started, a
 * connectivity receiver fetches a remote JSON document on a worker thread and posts update prompts
 * to mHandler, which chains optional or forced update dialogs into a password dialog that writes
 * device QR codes to external storage before opening the store link.
 */
package com.mm.android.direct.gdmssphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.about.GDPRFragment;
import com.mm.android.direct.about.HelpListFragment;
import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.devicemanager.HintDialog;
import com.mm.android.direct.devicemanager.PasswordDialog;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.IEventHandler;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.localsetting.LocalSettingFragment;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.DevicePushFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.push.PushMessageFragment;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.residemenu.ResideMenu;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.NetWorkUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Suppresses the lint hint that suggests SparseArray for the Integer-keyed maps used for the menu
 * children.
 */
@SuppressLint("UseSparseArrays")
public class CCTVMainActivity extends FragmentActivity implements View.OnClickListener, IEventHandler {

    /**
     * Implemented by content fragments that must release resources before the process is killed;
     * it is called just before exit(true) on both the exit-dialog path and the forced-migration
     * path.
     */
    public static interface OnExitListener {
        void onExit();
    }

    /**
     * Menu open and close callbacks are required by ResideMenu, but this activity does nothing on
     * either event.
     */
    private ResideMenu.OnMenuListener mMenuListener = new ResideMenu.OnMenuListener() {

        public void closeMenu() {
        }

        public void openMenu() {
        }
    };

    /**
     * Lets the current content fragment take the back key first. onKeyDown treats a false return
     * as "handled here" and consumes the key, while true lets the activity go on to its exit
     * prompt.
     */
    public static interface OnKeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    /**
     * One side-menu entry built from the parsed XML: id picks the target screen in switchFragment,
     * imageID is a drawable resource and title is already resolved to text.
     */
    class MenuItem {
        public int id;
        public int imageID;
        public String title;
    }

    /**
     * Adapter for the two-group side menu. Group keys are string resource ids, and children are
     * looked up by group position in the map that initData fills with keys 0 and 1.
     */
    class ExplandListAdapter extends BaseExpandableListAdapter {

        /**
         * View-holder cached in the child row's tag so findViewById runs only when a row is first
         * inflated.
         */
        class ChildHolder {
            View background;
            ImageView image;
            TextView title;

        }

        class GroupHolder {
            TextView title;
        }

        /**
         * Children keyed by group position; the map must hold a list for every index in mGroup, or
         * getChildrenCount and getChild fail on a null list.
         */
        private Map<Integer, List<MenuItem>> mChildren;
        private List<Integer> mGroup;
        /**
         * Highlighted row as a group position and child position pair; -1 for both means nothing
         * is highlighted until setSelectItem is called.
         */
        private int groupSelectItem = -1;

        private int childSelectItem = -1;

        public ExplandListAdapter(List<Integer> group, Map<Integer, List<MenuItem>> children) {
            mGroup = group;
            mChildren = children;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChildren.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child position is used as the id, so ids are only unique within one group.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            ChildHolder childHolder;

            // When convertView is null a fresh row is inflated and its holder is stored in the
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = LayoutInflater.from(CCTVMainActivity.this).inflate(
                        R.layout.slidingmenu_menu_child_item, null);
                childHolder.background = convertView.findViewById(R.id.sliding_menu_back);
                childHolder.title = (TextView) convertView.findViewById(R.id.menu_child_name);
                childHolder.image = (ImageView) convertView.findViewById(R.id.menu_child_icon);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            MenuItem item = (MenuItem) this.getChild(groupPosition, childPosition);
            childHolder.image.setImageResource(item.imageID);
            childHolder.title.setText(item.title);

            // Only the single row matching both stored positions gets the highlighted background.
            // Every other row is reset explicitly, because recycled views keep whatever background
            // they had before.
            if (groupPosition == groupSelectItem && childPosition == childSelectItem) {
                childHolder.background.setBackgroundResource(R.drawable.menu_body_bg_h);

            } else {
                childHolder.background.setBackgroundResource(R.drawable.menu_body_bg_n);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChildren.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroup.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mGroup.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(CCTVMainActivity.this).inflate(
                        R.layout.slidingmenu_menu_group_item, null);
                groupHolder = new GroupHolder();
                groupHolder.title = (TextView) convertView.findViewById(R.id.menu_group_name);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // The group entry is a string resource id, so setText(int) looks up the localized
            // group name rather than showing the number.
            groupHolder.title.setText(mGroup.get(groupPosition).intValue());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Declares ids stable even though they are plain positions; this holds only because
            // the menu lists do not change after initData.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Only stores the highlight; callers must also call notifyDataSetInvalidated (as
         * switchFragment and setSelectedMenu do) before rows redraw with it.
         */
        public void setSelectItem(int groupPostion, int itemPostion) {
            groupSelectItem = groupPostion;
            childSelectItem = itemPostion;
        }
    }

    /**
     * The handler is created here, so it binds to the looper of the thread that constructs the
     * activity (the main thread). That lets the connectivity worker thread post dialog requests
     * that then run on the UI thread.
     */
    public CCTVMainActivity() {
        DeviceCard = 5;

        // Message codes: 1 shows the optional-update hint, 2 shows the forced-update dialog, and 5
        // opens the QR password dialog. The obj of each carries the UpdateInfo.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    // A new update prompt is dropped while any of the three dialogs is already
                    // showing, so repeated connectivity broadcasts do not stack dialogs.
                    if (!(updateDialog != null && updateDialog.isShowing())
                            && !(forceUpdateDialog != null && forceUpdateDialog.isShowing())
                            && !(QRpassword != null && QRpassword.isShowing())) {
                        showUpdateHint((UpdateInfo) msg.obj);
                        // The time of the optional hint is recorded only when it is actually
                        // shown, and the receiver's popUpFrequency check reads it back from the
                        // "UpdateInfo" preferences.
                        SharedPreferences sp = CCTVMainActivity.this.getSharedPreferences(
                                "UpdateInfo", CCTVMainActivity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong("lastPop", System.currentTimeMillis());
                        editor.commit();
                    }
                    break;
                case 2:
                    if (!(updateDialog != null && updateDialog.isShowing())
                            && !(forceUpdateDialog != null && forceUpdateDialog.isShowing())
                            && !(QRpassword != null && QRpassword.isShowing())) {
                        showForeceUpdate((UpdateInfo) msg.obj);
                    }
                    break;
                // Code 5 comes from an update dialog's OK button, so it has no duplicate-dialog
                // guard; the update dialog that sent it is still considered showing at that point.
                case 5:
                    showQRpassword((UpdateInfo) msg.obj);
                    break;

                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * Decides whether the push screen should open on its push tab, based on external storage. For
     * video events, mounted but full storage suppresses the tab, while missing storage only shows
     * a toast and keeps the tab. For picture events, missing storage suppresses the tab. The
     * fragment opens in every case.
     */
    private void checkPushEvent(String msg, int pushType) {
        boolean isGoToPushTab = true;
        switch (pushType) {
        case AppDefine.PUSH_PLAYBACK_VIDEO:
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!UIUtility.checkSDCard()) {
                    isGoToPushTab = false;
                    showToast(R.string.common_msg_sdcard_full);
                }
            } else {
                showToast(R.string.pb_sdcard_not_exist);
            }
            break;
        case AppDefine.PUSH_PLAYBACK_PIC:
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                isGoToPushTab = false;
                showToast(R.string.pb_sdcard_not_exist);
            }
            break;
        default:
            break;
        }
        openPushMessageFragment(isGoToPushTab, msg, pushType);
    }

    /**
     * Writes one JPEG QR code built from the given devices. A device entry with fixed address
     * fields and the locked password as its password is inserted at index 0, so the caller's list
     * grows by one. Returns false if compression fails or anything throws, and the stream is
     * closed either way.
     */
    private boolean createDevcieQRcode(ArrayList<Device> devices, String lockedPassward) {
        Device device = new Device();
        device.setDeviceType(0);
        device.setIp("1.1.1.1");
        device.setPort("3777");
        device.setDeviceName("test");
        device.setUserName("admin");
        device.setPassWord(lockedPassward);
        device.setPreviewType(1);
        device.setPlaybackType(1);
        devices.add(0, device);
        // Files go to <external storage>/snapshot/ named VENDORAPP_<millis>.jpg, the same prefix
        // and extension that removeOldQR matches when deleting.
        String path = Environment.getExternalStorageDirectory().getPath() + "/snapshot/";
        String name = "VENDORAPP_" + System.currentTimeMillis() + ".jpg";
        File file = new File(path, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            String QRstring = DeviceModule.instance().creatQRCodeString(devices);
            // The QR bitmap is 400 pixels and is saved at JPEG quality 90.
            Bitmap bitmap = EncoderManager.encodeToQR(QRstring, 400);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                return false;
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * With true, it logs out every device session, clears the static instance, releases the
     * network SDK, finishes this activity and the application's stored main activity, then ends
     * the process. With false it does nothing.
     */
    private void exit(boolean finishActivity) {
        Log.d("fragement", "\u951f\u89e3\u90e8Activity exit");
        if (finishActivity) {
            LoginModule.instance().logOutAll();
            CCTVMainActivity.instance = null;
            INetSDK.Cleanup();
            finish();
            Activity logoActivity = MyApplication.getInstance().getMainActivity();
            if (logoActivity != null) {
                logoActivity.finish();
            }
            System.exit(0);
        }
    }

    /**
     * The URL is started before the process is killed, so the viewer activity is already launched
     * when exit(true) runs; the current fragment gets onExit first.
     */
    private void forceOpenAndExit(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
        if (mCurrentFragment != null && mCurrentFragment instanceof OnExitListener) {
            ((OnExitListener) mCurrentFragment).onExit();
        }
        exit(true);
    }

    /**
     * Like the other go* helpers, this does nothing until onCreate has set mActivity, and it
     * always routes through switchContent so mCurrentFragment stays in step.
     */
    private void geHelpListFragment() {
        if (mActivity != null) {
            Fragment helpList = new HelpListFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(helpList);
            }

        }
    }

    /**
     * Produces the JSON key used to pick the migration entry. If the first stored device's address
     * contains a dot the key is "IPDomain"; otherwise it is the first three characters
     * upper-cased, for example "abc123" gives "ABC". Without devices the key is "NoDevice".
     */
    private String getFirstDevice() {
        List<Device> devices = DeviceManager.instance().getAllDevice(0);
        if (devices != null && devices.size() != 0) {
            String ip = devices.get(0).getIp();
            if (ip.contains(".")) {
                return "IPDomain";
            } else {
                return ip.substring(0, 3).toUpperCase();
            }
        }
        return "NoDevice";
    }

    private void goDeviceManagerFragment() {
        if (mActivity != null) {
            Fragment deviceList = new DeviceManagerFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(deviceList);
            }
        }

    }

    private void goEmapFragment() {
        if (mActivity != null) {
            Fragment eMapGridtFragment = new EMapGridtFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(eMapGridtFragment);
            }
        }
    }

    private void goEventListFragment() {
        if (mActivity != null) {
            Fragment eventListFragment = new PushMessageFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(eventListFragment);
            }
        }
    }

    private void goFavoriteFragment() {
        if (mActivity != null) {
            Fragment favoriteListFragment = new FavoriteListFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(favoriteListFragment);
            }
        }

    }

    private void goGDPRFragment(){
        if (mActivity != null) {
            Fragment gdprFragment = new GDPRFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(gdprFragment);
            }
        }
    }

    private void goLocalFileFragment() {
        if (mActivity != null) {
            Fragment localFileFragment = new LocalFileFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(localFileFragment);
            }
        }
    }

    private void goMoreFragment() {
        if (mActivity != null) {
            Fragment localSettingFragment = new LocalSettingFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(localSettingFragment);
            }
        }
    }

    /**
     * The only menu target that can refuse. When the SD-card check fails it shows a toast and
     * returns false, which stops switchFragment from moving the highlight.
     */
    private boolean goPlaybackFragment() {
        if (mActivity != null) {
            if (!UIUtility.checkSDCard()) {
                showToast(R.string.common_msg_sdcard_full);
                return false;
            }
            Fragment playbackList = new PlayBackTabFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(playbackList);
            }
            return true;
        }
        return false;
    }

    private void goPreviewFragment() {
        if (mActivity != null) {
            Fragment livePreviewFragment = new LivePreviewFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(livePreviewFragment);
            }
        }
    }

    private void goPushConfigFragment() {
        if (mActivity != null) {
            Fragment pushFragment = new DevicePushFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(pushFragment);
            }
        }
    }

    private void goPushMessageFragment() {
        if (mActivity != null) {
            Fragment pushFragment = new PushFragment();
            if (mActivity instanceof CCTVMainActivity) {
                ((CCTVMainActivity) mActivity).switchContent(pushFragment);
            }
        }

    }

    /**
     * Turns the parsed XML maps into MenuItems and builds the group list and children map the
     * adapter reads. It depends on mDataList, so parseDemosXml must run first.
     */
    private void initData() {
        menuItemList = new ArrayList<MenuItem>();
        for (int i = 0; i < mDataList.size(); i++) {
            MenuItem item = new MenuItem();
            // The parser stores id and image as Integer and title as a String, which these casts
            // rely on; an entry missing a key would fail here.
            item.id = (Integer) mDataList.get(i).get("id");
            item.imageID = (Integer) mDataList.get(i).get("image");
            item.title = mDataList.get(i).get("title").toString();
            menuItemList.add(item);
        }

        mGroup = new ArrayList<Integer>();
        mGroup.add(R.string.fun_commonly_used);
        mGroup.add(R.string.fun_more);

        mChildren = new HashMap<Integer, List<MenuItem>>();

        // items 1-3 (preview, playback, device manager) go to the first group, the rest to the second
        for (int i = 0; i < mGroup.size(); i++) {
            // Each item passes the membership test of exactly one group, so every item appears
            // once and keeps its XML order within its group.
            List<MenuItem> list = new ArrayList<MenuItem>();
            for (int j = 0; j < menuItemList.size(); j++) {
                if ((menuItemList.get(j).id == 1
                        || menuItemList.get(j).id == 2 || menuItemList
                        .get(j).id == 3) && i == 0) {
                    list.add(menuItemList.get(j));
                } else if (menuItemList.get(j).id != 1
                        && menuItemList.get(j).id != 2
                        && menuItemList.get(j).id != 3 && i == 1) {
                    list.add(menuItemList.get(j));
                }
            }
            mChildren.put(Integer.valueOf(i), list);
        }
    }

    /**
     * Default landing screen when the activity is not started from a notification.
     */
    private void openLivePreview() {
        switchContent(new LivePreviewFragment());
    }

    /**
     * Opens live preview for one channel. The VIP flag and channel details travel as fragment
     * arguments for the preview screen to read.
     */
    private void openLivePreview(int channelID, String strName, int channelNum) {
        Bundle args = new Bundle();
        args.putInt("channelId", channelID);
        args.putInt("channelNum", channelNum);
        args.putString("textName", strName);
        args.putBoolean("VIP", true);
        Fragment mLiveFragment = new LivePreviewFragment();
        mLiveFragment.setArguments(args);
        switchContent(mLiveFragment);
    }

    /**
     * Expects a "::"-separated message: index 0 device id, 1 channel, 3 event type, 7 the key used
     * for storage. The last field is replaced by "1" as a read marker, so "a::b::c" becomes
     * "a::b::1". Any parsing failure, such as fewer than eight fields, is caught and falls through
     * to checkPushEvent.
     */
    private void openPush(String msg, int pushType) {
        try {
            SharedPreferences sp = getSharedPreferences("pushMessage",
                    Context.MODE_PRIVATE);
            String[] m = msg.split("::");
            String uuid = m[7];
            String s = msg.substring(0, msg.lastIndexOf("::"));
            String readMsg = s + "::" + "1";

            SharedPreferences.Editor editor = sp.edit();
            // The first stored message, detected by the absent "first" counter, goes under key "0"
            // and sets first=0 and last=1. Later messages are stored under their own key.
            if (sp.getInt("first", -1) == -1) {
                editor.putString(String.valueOf(0), readMsg);
                editor.putInt("first", 0);
                editor.putInt("last", 1);
            } else {
                if (sp.getString(uuid, null) == null) {
                    editor.putString(uuid, readMsg);
                } else {
                    editor.putString(uuid, readMsg);
                }
            }
            editor.commit();

            // Storage-fault events go to pushDisk and return early, so checkPushEvent never runs
            // for them.
            String model = m[3];
            if (model.equals("StorageNotExist")
                    || model.equals("StorageLowSpace")
                    || model.equals("StorageFailure")) {
                pushDisk(Integer.parseInt(m[1]), m[0]);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        checkPushEvent(msg, pushType);
    }

    /**
     * The push fragment is made current and then hidden in a second transaction. onResume shows it
     * again if it is still the current fragment.
     */
    private void openPushMessageFragment(boolean isGoToPushTab, String msg, int pushType) {
        Bundle args = new Bundle();
        args.putBoolean("isPushEvent", true);
        args.putBoolean("isGoToPushTab", isGoToPushTab);
        args.putString("msg", msg);
        args.putInt("pushType", pushType);
        args.putBoolean("isFromNotification", true);
        Fragment mPush = new PushFragment();
        mPush.setArguments(args);
        switchContent(mPush);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(mPush);
        ft.commitAllowingStateLoss();

    }

    /**
     * Reads the menu entries from the raw XML with SAX callbacks. One shared curEntry map collects
     * the id, image and title of the current item, and a copy is appended when the item ends.
     * Items whose id is absent from the enabled function list are skipped, and a null list keeps
     * all of them. Parse failures are rethrown unchecked.
     */
    private List<Map<String, Object>> parseDemosXml() {
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // The single map is reused for every item, so without the copy made on each item end every
        // list entry would be the same object holding the last item's values.
        final Map<String, Object> curEntry = new HashMap<String, Object>();
        final String[] functionItems = UIUtility.getFunctionItems(mActivity
                .getApplicationContext());
        RootElement root = new RootElement("items");
        Element item = root.getChild("item");
        item.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                boolean isInList = false;
                if (functionItems != null) {
                    for (int i = 0; i < functionItems.length; i++) {
                        // Needs the id child to have been parsed before the item ends; a missing
                        // id gives a NullPointerException here.
                        if (functionItems[i].equals(curEntry.get("id").toString())) {
                            isInList = true;
                            break;
                        }
                    }
                    if (!isInList) {
                        return;
                    }
                }
                items.add(new HashMap<String, Object>(curEntry));
            }
        });
        // The element text is a full resource name passed to getIdentifier with a null type, so it
        // must include the type; unknown names give id 0.
        item.getChild("image").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // mActivity is read inside these callbacks, so onCreate must assign it before
                // calling this parser.
                int id = CCTVMainActivity.this.getResources().getIdentifier(body, null,
                        mActivity.getPackageName());
                curEntry.put("image", id);
            }
        });
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                int id = getResources().getIdentifier(body, null, mActivity.getPackageName());
                String title = getString(id);
                curEntry.put("title", title);
            }
        });
        item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                curEntry.put("id", Integer.parseInt(body));
            }
        });

        try {
            Xml.parse(getResources().openRawResource(R.raw.menu_listitems), Xml.Encoding.UTF_8,
                    root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return items;
    }

    /**
     * Shows a current PushFragment if one exists, then replaces the container with a new push
     * fragment flagged only as a push event. Unlike switchContent, this path leaves
     * mCurrentFragment unchanged.
     */
    private void pushDisk(int chl, String deviceId) {
        if (mCurrentFragment != null && mCurrentFragment instanceof PushFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(mCurrentFragment);
            ft.commitAllowingStateLoss();
        }

        PushFragment mPushFragment = new PushFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPushEvent", true);
        mPushFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_content_fragment, mPushFragment);
        ft.commitAllowingStateLoss();

    }

    /**
     * Deletes earlier QR images (names containing VENDORAPP and .jpg) from the snapshot folder so
     * only the codes from the latest export remain; subfolders are left alone.
     */
    private void removeOldQR() {
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        String filePath = rootPath + "/snapshot/";
        File folder = new File(filePath);
        if (!folder.exists()) {
            return;
        }
        for (File f : folder.listFiles()) {
            if (f.isDirectory()) {
                continue;
            }
            if (f.getName().contains("VENDORAPP") && f.getName().contains(".jpg")) {
                f.delete();
            }
        }
    }

    /**
     * The side menu is attached with 3D off, scaled to 0.9 and without shadow; it must exist
     * before onKeyDown or openResideeMenu use mResideMenu.
     */
    private void setUpMenu(View leftMenu) {
        mResideMenu = new ResideMenu(this, leftMenu);
        mResideMenu.setUse3D(false);
        mResideMenu.setBackground(R.color.flir_black_background);
        mResideMenu.attachToActivity(this);
        mResideMenu.setMenuListener(mMenuListener);
        mResideMenu.setScaleValue(0.9f);
        mResideMenu.setShadowVisible(false);
    }

    /**
     * Forced-update dialog with no cancel button, no outside-touch dismissal and the back key
     * swallowed, so OK is the only way forward; OK posts code 5 to open the QR password step.
     */
    private void showForeceUpdate(final UpdateInfo info) {
        forceUpdateDialog = null;
        forceUpdateDialog = new HintDialog(this);
        forceUpdateDialog.setContent(info.message);
        forceUpdateDialog.setCancelBtnVisable(false);
        forceUpdateDialog.setCanceledOnTouchOutside(false);
        forceUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        forceUpdateDialog.setCallback(new HintDialog.PasswordDialogOnBtnClick() {
            @Override
            public void DialogCancelClick() {
            }

            @Override
            public void DialogOkClick() {
                Message msg = mHandler.obtainMessage(5);
                msg.obj = info;
                mHandler.sendMessage(msg);
            }
        });
        forceUpdateDialog.show();
    }

    /**
     * Without stored devices there is nothing to export, so it goes straight to the store link and
     * exits. Otherwise it asks for a password twice, writes QR codes and then follows the state
     * rule: 1 opens the store link and stays, 2 opens it and exits.
     */
    private void showQRpassword(final UpdateInfo info) {
        final ArrayList<Device> devices = (ArrayList<Device>) DeviceManager.instance()
                .getAllDevice(0);
        if (devices == null || devices.size() == 0) {
            forceOpenAndExit(info.playStoreUrl);
            return;
        }
        QRpassword = null;
        QRpassword = new PasswordDialog(this);
        QRpassword.setDialogTitle(info.passwordInfo);
        QRpassword.setCanceledOnTouchOutside(false);
        // Only the forced state blocks the back key; in the optional state back can close the
        // dialog.
        if (info.state == 2) {
            QRpassword.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
        QRpassword.setDialogBtnClick(new PasswordDialog.PasswordDialogOnBtnClick() {
            @Override
            public void DialogCancelClick() {
                if (info.state == 1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.playStoreUrl)));
                }
                if (info.state == 2) {
                    forceOpenAndExit(info.playStoreUrl);
                }
            }

            @Override
            public void DialogOkClick(String lockedPassword, String unlockPassward) {
                // The two entries must match; otherwise a toast is shown and the dialog stays open
                // for another try.
                if (!lockedPassword.equals(unlockPassward)) {
                    showToast(R.string.common_msg_pwd_modify_dif_pwd);
                    return;
                }

                removeOldQR();
                // Up to 30 devices fit in one QR code.
                if (devices.size() <= 30) {
                    // a copy: the QR's first entry is added to the list it is given
                    if (!createDevcieQRcode(new ArrayList<Device>(devices), lockedPassword)) {
                        showToast(R.string.dev_qrcode_create_failed);
                        return;
                    }
                } else {
                    // one QR code per block of 30 devices
                    int n = devices.size() / 30;
                    for (int i = 0; i <= n; i++) {
                        int end;
                        if (n == i) {
                            end = devices.size() - 1;
                        } else {
                            end = ((i + 1) * 30) - 1;
                        }
                        ArrayList<Device> block = new ArrayList<Device>();
                        for (int j = i * 30; j <= end; j++) {
                            block.add(devices.get(j));
                        }
                        // Each block is a fresh list, so the extra entry createDevcieQRcode
                        // inserts does not touch the device list shared between passes.
                        if (block.size() > 0 && !createDevcieQRcode(block, lockedPassword)) {
                            showToast(R.string.dev_qrcode_create_failed);
                            return;
                        }
                    }
                }
                // The dialog closes only after every code was written; any failure returns early
                // and leaves it open.
                QRpassword.dismiss();
                if (info.state == 1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.playStoreUrl)));
                }
                if (info.state == 2) {
                    forceOpenAndExit(info.playStoreUrl);
                }
            }
        });
        QRpassword.show();
    }

    /**
     * Reuses one Toast so quick repeated messages replace the text instead of queueing. It is
     * posted to the UI thread so it can be called from any thread, and nothing happens once the
     * activity is finishing.
     */
    private void showToast(final int resID) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(CCTVMainActivity.this, resID, Toast.LENGTH_LONG);
                    }
                    mToast.setText(resID);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }

    }

    /**
     * Optional-update hint that can be cancelled; OK moves on to the QR password step through
     * message code 5.
     */
    private void showUpdateHint(final UpdateInfo info) {
        updateDialog = null;
        updateDialog = new HintDialog(this);
        updateDialog.setContent(info.message);
        updateDialog.setCancelBtnVisable(true);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCallback(new HintDialog.PasswordDialogOnBtnClick() {
            @Override
            public void DialogCancelClick() {
            }

            @Override
            public void DialogOkClick() {
                Message msg = mHandler.obtainMessage(5);
                msg.obj = info;
                mHandler.sendMessage(msg);
            }
        });
        updateDialog.show();
    }

    /**
     * Maps a group and menu item id to its screen: group 0 takes ids 1-3 and group 1 takes ids
     * 4-11, and other combinations switch nothing. The highlight then moves to mItemPosition,
     * which callers must set first, unless playback refused to open.
     */
    private void switchFragment(int groupID, int itemID) {
        boolean canShow = true;
        switch (groupID) {
        case 0:
            switch (itemID) {
            case 1:
                goPreviewFragment();
                break;
            case 2:
                canShow = goPlaybackFragment();
                break;
            case 3:
                goDeviceManagerFragment();
                break;
            }
            break;
        case 1:
            switch (itemID) {
            case 4:
                goLocalFileFragment();
                break;
            case 5:
                goEmapFragment();
                break;
            case 6:
                goFavoriteFragment();
                break;
            case 7:
                goPushConfigFragment();
                break;
            case 8:
                goEventListFragment();
                break;
            case 9:
                goMoreFragment();
                break;
            case 10:
                geHelpListFragment();
                break;
            case 11:
                goGDPRFragment();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

        if (canShow) {
            exAdapter.setSelectItem(groupID, mItemPosition);
            exAdapter.notifyDataSetInvalidated();
        }

    }

    /**
     * Reports whether the side menu is open, or false before setUpMenu has created it.
     */
    public boolean getResideMenuState() {
        if (mResideMenu != null) {
            return mResideMenu.isOpened();
        }
        return false;
    }

    /**
     * Delivers an event to the fragment in the given container by calling its handleMessage
     * directly on the caller's thread. The fragment found there must be a BaseFragment, and data
     * must not be null because it is logged first.
     */
    public void handlerFragmentEvent(int resId, Bundle data, int id) {
        System.out.println("CCTVMainAcitivty" + data.toString());
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(id);
        Message msg = new Message();
        msg.what = resId;
        msg.setData(data);
        fragment.handleMessage(msg);
    }

    /**
     * Hides the popup background overlay only when it is currently visible.
     */
    public void hindPopBg() {
        if (mPopWindowBg != null && mPopWindowBg.getVisibility() == View.VISIBLE) {
            mPopWindowBg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("fragement", "onActivityResult");
        // Result code 100 opens the event list, whatever the request code was.
        if (resultCode == 100) {
            Log.e("CCTVMain", "onActivityResult");
            Log.d("RealplayerManager",
                    "\u951f\u65a4\u62f7\u951f\u65a4\u62f7onactivity\u951f\u65a4\u62f7\u951f\u622a\u7889\u62f7\u951f\u65a4\u62f7\u951f\u63a5\u65a4\u62f7\u951f\u65a4\u62f7");
            goEventListFragment();
        } else if (requestCode == CHECKVIP) {
            if (resultCode == RESULT_OK) {
                int channelId = getIntent().getIntExtra("channelId", -1);
                int channel = getIntent().getIntExtra("channelNum", 0);
                openLivePreview(
                        channelId,
                        getIntent().getStringExtra("deviceName") + " - "
                                + getIntent().getStringExtra("channelName"), channel);
            } else {
                finish();
                System.exit(0);
            }
        }

        // A result carrying exitAll ends the process; this runs after the branches above.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String exit = data.getStringExtra("exitAll");
            if (exit != null && "exitAll".equals(exit)) {
                finish();
                System.exit(0);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivTitleBtnLeft:
            openResideeMenu();
            break;
        default:
            break;
        }

    }

    /**
     * The static instance is set before super.onCreate, so code run during fragment restoration
     * can already reach it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        CCTVMainActivity.instance = this;
        super.onCreate(savedInstanceState);
        LogHelper.d("fragement", "CCTVMainActivity.onCreate", null);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.main_center_layout);
        mPopWindowBg = findViewById(R.id.popWindow_bg);
        // A notification launch cancels the notification posted under the app-name id and opens
        // the push flow; a missed-call flag overrides the push type.
        if (getIntent().getBooleanExtra("type", false)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(R.string.app_name);
            String msg = getIntent().getStringExtra("msg");
            int pushType = getIntent().getIntExtra("pushType", 0);
            isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);

            if (isNoAnswerCall) {
                openPush(msg, AppDefine.PUSH_NOANSWER_CALL);
            } else {
                openPush(msg, pushType);
            }
        } else {
            openLivePreview();
        }
        // The flag is removed from the held intent once handled.
        getIntent().removeExtra("type");
        // mActivity must be set before parseDemosXml and the go* helpers, which read it.
        mActivity = this;
        mDataList = parseDemosXml();
        initData();

        // init left menu
        mLeftMenu = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.main, null);

        mExpListView = (ExpandableListView) mLeftMenu.findViewById(R.id.mainmenu_leftmenu);

        exAdapter = new ExplandListAdapter(mGroup, mChildren);
        // Starts with the first item of the first group highlighted, matching the default
        // live-preview screen.
        exAdapter.setSelectItem(0, 0);
        mExpListView.setAdapter(exAdapter);
        setUpMenu(mLeftMenu);
        mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                // The menu item's own id, not the child position, selects the screen; the position
                // is kept only for the highlight and for saved state.
                int childID = ((MenuItem) exAdapter.getChild(groupPosition, childPosition)).id;
                mResideMenu.closeMenu();
                mGroupID = groupPosition;
                mItemPosition = childPosition;
                switchFragment(groupPosition, childID);
                return false;
            }

        });

        mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Returning true consumes group clicks, so the groups expanded below can never be
                // collapsed.
                return true;
            }
        });

        for (int i = 0; i < mGroup.size(); i++) {
            mExpListView.expandGroup(i);
        }
        mLeftMenu.findViewById(R.id.home_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCTVMainActivity.this.finish();
                System.gc();
            }
        });

        // After recreation the saved group and position are re-highlighted, and that item's screen
        // is opened again.
        if (savedInstanceState != null) {
            mGroupID = savedInstanceState.getInt("mGroupID");
            mItemPosition = savedInstanceState.getInt("mItemPosition");
            setSelectedMenu(mGroupID, mItemPosition);
            switchFragment(mGroupID, ((MenuItem) exAdapter.getChild(mGroupID, mItemPosition)).id);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("fragement", "\u951f\u89e3\u90e8Activity onDestroy");
        super.onDestroy();
    }

    /**
     * Back first closes an open side menu, then lets the current fragment consume it. Only after
     * that does it ask before exiting the app; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mResideMenu.isOpened()) {
                mResideMenu.closeMenu();
                return true;
            }
            if (mCurrentFragment != null && mCurrentFragment instanceof OnKeyDownListener) {
                if (!((OnKeyDownListener) mCurrentFragment).onKeyDown(keyCode, event)) {
                    return true;
                }
            }
            Log.d("fragement", "\u951f\u89e3\u90e8onKeyDown");
            new AlertDialog.Builder(CCTVMainActivity.this)
                    .setMessage(R.string.common_msg_exit_app)
                    .setTitle(R.string.common_msg_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    if (mCurrentFragment != null
                                            && mCurrentFragment instanceof OnExitListener) {
                                        ((OnExitListener) mCurrentFragment).onExit();
                                    }

                                    exit(true);
                                }

                            })
                    .setNegativeButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * setIntent makes later getIntent calls, such as those in onActivityResult, see this intent. A
     * VIP channel request takes priority over a notification push.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent().getBooleanExtra("VIP", false)) {
            int channelId = getIntent().getIntExtra("channelId", -1);
            int channel = getIntent().getIntExtra("channelNum", 0);
            openLivePreview(
                    channelId,
                    getIntent().getStringExtra("deviceName") + " - "
                            + getIntent().getStringExtra("channelName"), channel);
        } else if (getIntent().getBooleanExtra("type", false)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(R.string.app_name);
            String msg = getIntent().getStringExtra("msg");
            int pushType = getIntent().getIntExtra("pushType", 0);
            isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
            if (isNoAnswerCall) {
                openPush(msg, AppDefine.PUSH_NOANSWER_CALL);
            } else {
                openPush(msg, pushType);
            }
        }
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Shows again a push fragment that openPushMessageFragment hid.
        if (mCurrentFragment != null && mCurrentFragment instanceof PushFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(mCurrentFragment);
            ft.commitAllowingStateLoss();
        }
        // Records "CCTV" as the current position through the shared-preference utility on each
        // resume.
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "CCTV");

    }

    /**
     * The selected menu group and position are saved so onCreate can restore the same screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("fragement", "onSaveInstanceState");
        Log.d("fragement", "mGroupID" + mGroupID + "mItemPosition" + mItemPosition);
        outState.putBoolean("start", true);
        outState.putInt("mGroupID", mGroupID);
        outState.putInt("mItemPosition", mItemPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * The receiver is registered on start and unregistered on stop, so these two calls must stay
     * paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(connectivityReceiver);
    }

    /**
     * On the first open only, the menu view is hidden and shown again 200 ms later.
     */
    public void openResideeMenu() {
        mResideMenu.openMenu();
        if (mIsFirstClick) {
            mLeftMenu.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLeftMenu.setVisibility(View.VISIBLE);
                }
            }, 200);
            mIsFirstClick = false;
        }
    }

    /**
     * Acts only when mMenuFrag is set, and then treats it as a FunctionListFragment.
     */
    public void refresh() {
        if (mMenuFrag != null) {
            ((FunctionListFragment) mMenuFrag).refresh();
        }
    }

    /**
     * Lets fragments register themselves as current without a transaction; back-key, exit and
     * resume handling rely on this reference.
     */
    public void setFlagment(Fragment mFragment) {
        mCurrentFragment = mFragment;
    }

    public void setResideMenuState(boolean isOpen) {
        if (mResideMenu != null) {
            if (isOpen) {
                mResideMenu.openMenu();
            } else {
                mResideMenu.closeMenu();
            }
        }
    }

    /**
     * Moves the highlight and forces the list to rebuild its rows so the new background shows.
     */
    public void setSelectedMenu(int gID, int itemPosition) {
        exAdapter.setSelectItem(gID, itemPosition);
        exAdapter.notifyDataSetInvalidated();
    }

    public void showPopBg() {
        if (mPopWindowBg != null) {
            mPopWindowBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The single path for normal screen changes: it records the fragment and replaces the
     * container. commitAllowingStateLoss lets this run after state has been saved, for example
     * from onNewIntent or onActivityResult, without throwing.
     */
    public void switchContent(Fragment fragment) {

        mCurrentFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_content_fragment, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Static reference to the live activity, cleared in exit(true).
     */
    public static CCTVMainActivity instance = null;

    /**
     * Request code matched in onActivityResult for the VIP channel check.
     */
    private static final int CHECKVIP = 113;
    private boolean isNoAnswerCall = false;
    private ExplandListAdapter exAdapter;
    private Activity mActivity;
    private List<Map<String, Object>> mDataList;
    private ExpandableListView mExpListView;
    /**
     * Fragment most recently passed to switchContent or setFlagment; it is checked for
     * OnKeyDownListener, OnExitListener and PushFragment.
     */
    private Fragment mCurrentFragment;
    private Fragment mMenuFrag;
    private HashMap<Integer, List<MenuItem>> mChildren;
    private List<Integer> mGroup;
    /**
     * Group and child position of the selected menu row, written by the child click listener and
     * saved across recreation.
     */
    private int mGroupID;

    private List<MenuItem> menuItemList;
    private ResideMenu mResideMenu;
    private View mLeftMenu;
    /**
     * True until the side menu is first opened through openResideeMenu.
     */
    private boolean mIsFirstClick = true;

    private View mPopWindowBg;
    private int mItemPosition;
    private HintDialog updateDialog;
    private HintDialog forceUpdateDialog;
    private PasswordDialog QRpassword;
    private Toast mToast;
    private final int DeviceCard;
    /**
     * For each connectivity broadcast, a worker thread fetches the remote configuration with
     * 4-second connect and read timeouts. It reads the migration entry keyed by getFirstDevice and
     * posts message 1 or 2 to mHandler, because dialogs must be created on the UI thread. A
     * missing key or bad JSON throws and is only logged.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String key = getFirstDevice();
                    final UpdateInfo info = new UpdateInfo();
                    if (NetWorkUtility.checkNetworkInfo(CCTVMainActivity.this)) {
                        HttpClient client = new DefaultHttpClient();
                        client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 4000);
                        client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 4000);
                        HttpGet get = new HttpGet("https://static.vendor.example/marketing/cloud.json");
                        try {
                            HttpResponse response = client.execute(get);
                            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                String responseText = EntityUtils.toString(response.getEntity(), "utf-8");
                                if (responseText != null) {
                                    JSONObject jsonObject = new JSONObject(responseText);
                                    // "appMigration" holds a JSON string rather than a nested
                                    // object, so it is parsed a second time.
                                    String str = jsonObject.getString("appMigration");
                                    JSONObject json = new JSONObject(str);
                                    info.passwordInfo = json.getString("setupPassword");
                                    info.frequence = json.getInt("popUpFrequency");
                                    String updateInfo = json.getString(key);

                                    if (!updateInfo.isEmpty()) {
                                        JSONObject migration = new JSONObject(updateInfo);
                                        int upDateState = migration.getInt("migrationState");
                                        info.playStoreUrl = migration.getString("playStoreLink");
                                        info.state = upDateState;
                                        // 1: optional update, shown at most once per popUpFrequency days
                                        if (upDateState == 1) {
                                            info.message = migration.getString("optionalMessage");
                                            SharedPreferences sp = CCTVMainActivity.this
                                                    .getSharedPreferences("UpdateInfo",
                                                            CCTVMainActivity.MODE_PRIVATE);
                                            // A missing lastPop (-1) always shows the hint.
                                            // Otherwise the gap must reach popUpFrequency days;
                                            // for example, frequency 3 needs 3 × 86,400,000 =
                                            // 259,200,000 ms.
                                            long lastPop = sp.getLong("lastPop", -1);
                                            long now = System.currentTimeMillis();
                                            if (lastPop == -1
                                                    || (now - lastPop) >= (info.frequence
                                                            * (1000L * 3600 * 24))) {
                                                Message msg = mHandler.obtainMessage(1);
                                                msg.obj = info;
                                                mHandler.sendMessage(msg);
                                            }
                                        }
                                        // 2: forced update
                                        if (upDateState == 2) {
                                            info.message = migration.getString("forceMessage");
                                            Message msg = mHandler.obtainMessage(2);
                                            msg.obj = info;
                                            mHandler.sendMessage(msg);

                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }).start();
        }
    };
    /**
     * Created in the constructor and shared by the receiver thread and the dialog callbacks.
     */
    private Handler mHandler;
}
