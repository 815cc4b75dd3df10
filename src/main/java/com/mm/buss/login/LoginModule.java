/*
 * Sets up the name-solution and P2P layer, prepares its configuration files, and handles device
 * login events as a lazily created singleton. The constructor registers this object with
 * LoginManager and registers the P2P and app-service servers. init(Context) must run before
 * onDeviceRealLogin or p2pLoginErrorInfo, because both use mContext. After a login,
 * onDeviceRealLogin checks the device type with filtrateDevice and then updates the stored device
 * and channel rows. getLoginInfo and getLoginParam turn a stored Device's type into a login type,
 * domain and server order, and logout and disconnect events are passed on to the attached
 * ILoginStateChangeListener objects.
 */
package com.mm.buss.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_MULTIPLAY_EN;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.ILoginListener;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.Component.NameSolution.OsnStatus;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.OUT_GetDevConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 登录模块，管理单个设备的登陆，主要功能管理如下：
 * 1、进行直连设备的登陆
 * 2、进行国内P2P云设备的登陆
 * 3、进行海外P2P云设备的登陆
 * 4、帐号下设备信息的获取
 * 5、登陆的回调信息
 */
public class LoginModule implements ILoginListener{

    /**
     * getLoginHandle compares these two server names with the name GetDeviceHandle reports,
     * setting the stored device type to 0 or 4. The P2P branches of getLoginInfo and getLoginParam
     * list both names, in a different order for each type.
     */
    private static final String  P2P_SERVER_CHINA       = "www.cloud-b.example";
    private static final String  P2P_SERVER_OVERSEAS    = "www.cloud-a.example";

	private static final String P2P_SERVER_PASSWORD     = "P2P_SERVER_PASSWORD_PLACEHOLDER";
	
	private static final String DH_APP_SERVICE_KEY      = "";   //可以为空 
	
	private static final int    DH_APP_SERVICE_PORT     = 12378;
	
	private static final String DH_APP_SERVICE_ADDR     = "appservices.cloud-a.example";

	/**
	 * Joined as "address:port"; the constructor passes this string as both the server name and the
	 * URL of one P2P entry.
	 */
	private static final String DH_APP_SERVICE          = DH_APP_SERVICE_ADDR+":"+DH_APP_SERVICE_PORT;
	
	private static final int    P2P_PORT                = 8800;
	
	private static final String P2PURL                  = "www.p2p-b.example:443";
	
	private static final String QUICKURL                = "www.ddns-a.example:443";
	private static final String DAHUAURL                = "www.ddns-b.example:443";

	private static final String P2PURL_OVERSEAS         = "www.p2p-a.example:443";

	/**
	 * Created in the constructor; onBeforeLogout and onDisConnect notify the entries in insertion
	 * order and skip null ones.
	 */
	private ArrayList<ILoginStateChangeListener> mListeners;	//登陆状态的改变

	/**
	 * Created on the first call to instance() and returned by every later call.
	 */
	private static LoginModule mModule;

	/**
	 * Set by init(Context) and null until then; it supplies the "mapport" preferences and the
	 * error-string resources.
	 */
	private Context mContext;

    /**
     * 设备类型识别
     * @param handle
     * @param strBuffer
     * @return
     */
	public static boolean filtrateDevice(LoginHandle handle, StringBuffer strBuffer){
		// true means the device is rejected. Besides the result, the method appends the device
		// type string to strBuffer when the version query succeeds, and it sets handle.dvrType for
		// types 31 and 46.
		boolean  isInvalidDevice = false;
		String oemIdentifier = OEMMoudle.instance().getIdentifier();
		// With the "KL" OEM identifier every device is accepted before any query, so strBuffer
		// stays empty.
		if("KL".equals(oemIdentifier)){
			return isInvalidDevice;
		}
		SDKDEV_VERSION_INFO version = new SDKDEV_VERSION_INFO();
		if (INetSDK.QueryDevState(handle.handle,
				15, version, 5000)) {
		  strBuffer.append(StringUtility.byteArray2String(version.szDevType));
		} else {
			// If the version query fails, the device is accepted and strBuffer stays empty, so the
			// "VTO" checks later in the login path find nothing.
			return isInvalidDevice;
		}
		IN_GetDevConfig inParam = new IN_GetDevConfig();
		inParam.nCommand = 1;
		inParam.nChannelID = 0;
		OUT_GetDevConfig outParam = new OUT_GetDevConfig();
		outParam.outData = new Object[1];
		outParam.outData[0] = new SDKDEV_SYSTEM_ATTR_CFG();
		
		// 获取结果不影响后续判断
		ConfigManager.instance().getDevConfig(handle.handle,inParam,outParam);
		byte devType = ((SDKDEV_SYSTEM_ATTR_CFG)outParam.outData[0]).byDevType;

		if (devType == 31 || devType == 46) {
			handle.dvrType = devType;
		}
		// 过滤无效设备标识：视频门口机或者针对具体OEM需要过滤的设备
		switch (devType) {
		case 1:
		case 2:
		case 4:
		case 5:

		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:

		case 12:
		case 13:
		case 14:
		case 15:
		case 25:
		case 27:
		case 28:

		case 31:

		case 32:
		case 42:
		case 43:
		case 46:

			// For the listed types, a software version containing "KL" always rejects. Otherwise
			// the "DH" OEM accepts, and a custom build (getIsIdentifier parses as "true") rejects
			// versions that lack its identifier. Example: identifier "AB", version "V2.AB" is
			// accepted and "V2.0" is rejected.
			String info = StringUtility.byteArray2String(version.szSoftWareVersion);
			
			// 对特殊类型判断程序有效性
			if(info.contains("KL")){
				isInvalidDevice = true;
			}else if("DH".equals(oemIdentifier)){
			}else if(Boolean.parseBoolean(OEMMoudle.instance().getIsIdentifier())){
				//如果是定制版，并且设备标识不匹配
				if(!info.contains(oemIdentifier)){
					isInvalidDevice = true;
				}
			}
			break;

		// Type 26 is rejected no matter the OEM or the version string.
		case 26:
			isInvalidDevice = true;
			break;

		default:
			break;

		}
		return isInvalidDevice;
	}

    /**
     * 判断目录是否存在，并遍历其子目录
     * @param dir
     * @return
     */
	public static boolean listDirectory(File dir) {
		// Recurses through every subdirectory but collects nothing; the result only says whether
		// dir itself exists.
		boolean  exists = false;
		if (dir.exists()) {
			File listfiles[] = dir.listFiles();
			for (int i = 0; i < listfiles.length; i++) {
				if (listfiles[i].isDirectory()) {
					listDirectory(listfiles[i]);
				}
			}
			exists = true;
		}

		return exists;
	}

	/**
	 * 门口机登陆成功后，更新设备的门口机标识
	 * @param handle
	 * @param pvInfo
	 */
	private void UpdateHasDoor(LoginHandle handle,String pvInfo){
		 // hasDoor becomes 1 when the device type string contains "VTO". The stored flag changes
		 // only if a device row exists for the handle's id, which Integer.valueOf parses and which
		 // must be numeric.
		 int  hasDoor = 0;
		 if(pvInfo.contains("VTO")){
			 hasDoor = 1;
		 }
		 if(DeviceManager.instance().getDeviceByID(Integer.valueOf(handle.deviceId))!=null){
		     DeviceManager.instance().updateDeviceAboutVTO(hasDoor, Integer.valueOf(handle.deviceId));
		 }
		 

		 return ;
	}
	
	/**
	 * 识别设备是否为门口机，并更新本地通道信息
	 * @param handle
	 * @param pvInfo
	 */
	private void updateChannelInfo(LoginHandle handle,String pvInfo){
		// Builds default channel names with Locale.US so the digits stay ASCII. Example:
		// channelNumber 3 with default name "Channel" gives "Channel 01", "Channel 02", "Channel
		// 03".
		String[] channels = null;
		int  hasDoor = 0;
		 if(pvInfo.contains("VTO")){
			 hasDoor = 1;
		 }
		 //符合条件的，更新通道信息
		 if(handle.channelNumber > 0){
			channels = new String[handle.channelNumber];
			for(int i = 0; i < channels.length; i++){
				channels[i] = String.format(Locale.US, "%s %02d",OEMMoudle.instance().getDefaultChnName(),i+1);
			}
		 }else{
			 // A handle that reports no channels leaves the stored rows untouched.
			 return;
		 }
		 			
		Device device = DeviceManager.instance().getDeviceByID(
				Integer.valueOf(handle.deviceId));
		if (device != null) {
			// Names are rewritten only when the stored channel count differs from the count the
			// device reports, so an unchanged count keeps any names already stored.
			if (device.getChannelCount() != handle.channelNumber) {
			    ChannelManager.instance().updateChannelNames(
						Integer.valueOf(handle.deviceId), channels);
			}
			//门口机DeviceInfo中ChannelCount设置为1
			if(handle.channelNumber == 1){
				DeviceManager.instance().updateDeviceAboutVTO(hasDoor, Integer.valueOf(handle.deviceId));
				ChannelManager.instance().updateChannelVTO(hasDoor, Integer.valueOf(handle.deviceId), 0); 				 				
			}
		} else {
			return;
		}
		 
		 return ;
	}

    /**
     * 判断设备是否支持双视频预览
     * @param handle
     */
	private void updatePreviewChannel(LoginHandle handle){
		// Does nothing when the device row is missing or the query fails. The channel count is
		// read before the update so insertZeroChannel gets the count already stored.
		Device device = DeviceManager.instance().getDeviceByID(
				Integer.valueOf(handle.deviceId));
		if (device != null) {
			boolean previewType = device.isSupportPreview();
			
			int channelCount = device.getChannelCount();
			
			boolean currentPreviewType = false;
									
		    SDK_MULTIPLAY_EN multiplayEnable = new SDK_MULTIPLAY_EN();
		    if (INetSDK.QuerySystemInfo(handle.handle, 257, multiplayEnable, 5000)) {
		    	// Any nEnable above zero counts as multi-play support; the row is written only
		    	// when this differs from the stored flag.
		    	currentPreviewType = multiplayEnable.nEnable > 0;
		    	if(previewType != currentPreviewType){
		    		device.setSupportPreview(currentPreviewType);
		    		DeviceManager.instance().updateDevice(device);
		    		ChannelManager.instance().insertZeroChannel(device,channelCount);
		    	}	     
		    }
		}
	}
	
    /**
     * 设备登陆后回调
     * 登陆状态设备类型不对就返回false
     */
	@Override
	public boolean onDeviceRealLogin(LoginInfo loginInfo, LoginHandle handle,
			String pvInfo) {
		// Calls device methods with no null check, so a device row must exist for
		// loginInfo.deviceId.
		boolean isSuccess = false;
		
		Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(loginInfo.deviceId));

		// The login port is saved under the device IP key with a blocking commit, before
		// filtering, so a rejected device still has its port recorded.
		SharedPreferences sharePre = this.mContext.getSharedPreferences("mapport", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharePre.edit();
		edit.putInt(device.getIp(), loginInfo.devicePort);
		edit.commit();
		
		StringBuffer strBuffer = new StringBuffer();
		//过滤无效设备类型
		if(filtrateDevice(handle,strBuffer)){
			handle.errorCode = INetSDK.NET_UNSUPPORTED;
		}else{
		    // 设备更新
			if (device.getType() == 1) {
				UpdateHasDoor(handle, strBuffer.toString());
			} else {
				updateChannelInfo(handle, strBuffer.toString());
				updatePreviewChannel(handle);
			}
			isSuccess = true;
		}		
		
		return isSuccess;		
	}

	public void attachLoginStateChangeListener(ILoginStateChangeListener l) {
		mListeners.add(l);
	}

	public void detachLoginStateChangeListener(ILoginStateChangeListener l) {
		mListeners.remove(l);
	}

    /**
     * 初始化：注册登陆的监听
     */
	private LoginModule() {
		// Registers with LoginManager so the login, logout and disconnect callbacks reach this
		// object, then adds three P2P entries. It also sets the app service and cloud server and
		// turns on SSL and CA use.
		LoginManager.instance().attachListener(this);
		mListeners = new ArrayList<ILoginStateChangeListener>();
		INameSolution
				.instance()
				.AddP2PInfo(P2P_SERVER_OVERSEAS, P2P_SERVER_PASSWORD, P2PURL_OVERSEAS, P2P_PORT);
		INameSolution
				.instance()
				.AddP2PInfo(P2P_SERVER_CHINA, P2P_SERVER_PASSWORD, P2PURL, P2P_PORT);
		INameSolution
				.instance()
				.AddP2PInfo(DH_APP_SERVICE, DH_APP_SERVICE_KEY, DH_APP_SERVICE, DH_APP_SERVICE_PORT);
		INameSolution.instance().setAppService(DH_APP_SERVICE_ADDR, DH_APP_SERVICE_PORT);
		INameSolution.instance().setEasy4ipCloud(P2P_SERVER_OVERSEAS);
		INameSolution.instance().setUseSSL(true);
		INameSolution.instance().setUseCA(true);
	}

	public static LoginModule instance() {
		// Has no locking, so the first call should come from a single thread to avoid creating two
		// modules.
		if (mModule == null) {
			mModule = new LoginModule();
		}

		return mModule;
	}

	/**
	 * 进行配置文件的初始化
	 * @param context
	 */
	public void init(Context context) {
		// Stores the context used by the callbacks and error lookup, then logs the sizes of
		// nothing: the listDirectory calls only walk the directories.
		mContext = context;
		context.getApplicationInfo();
		File xmlCacheDir = null;
		File cacheDir = null;

		cacheDir = context.getCacheDir();
		xmlCacheDir = context.getDir("", Context.MODE_PRIVATE);

		Log.e("10", "Try get current  dir: " + xmlCacheDir.getAbsolutePath());

		File rootFile = context.getFilesDir();

		listDirectory(rootFile.getParentFile());

		listDirectory(cacheDir);

		File f = null;
		try {
			f = new File(xmlCacheDir.getAbsolutePath()
					+ File.separator + "configuration");
		} catch (Exception e) {
		}

		// Assets are copied from "install" with overwrite only when the "configuration" entry is
		// missing. P2PStartup then runs on every init with the same directory, after any copy.
		if (f == null || !f.exists()) {
			copyDirContentsToLocation(context.getAssets(),
					"install", xmlCacheDir, true);
			listDirectory(xmlCacheDir);
		}

		INameSolution.instance().P2PStartup(
				xmlCacheDir.getAbsolutePath());
	}


	private void InitApiCore() {
	}

    /**
     * 从assets下拷贝配置文件
     * 初始化配置文件
     * @param assetsManager
     * @param assetPath
     * @param ouputFile
     * @param overWrite
     */
	private void copyDirContentsToLocation(AssetManager assetsManager,
			String assetPath, File ouputFile, boolean overWrite) {

		// An empty list result is treated as a single file to copy, and anything else is mirrored
		// recursively. Example: asset "install/configuration/a.xml" goes to
		// "<dir>/configuration/a.xml", because the top-level path maps to the directory itself.
		try {
			final String[] assets = assetsManager.list(assetPath);
			if (assets.length == 0) {
				copyFromAssets(assetsManager, assetPath, ouputFile, overWrite);
			} else {
				for (int i = 0; i < assets.length; ++i) {
					final String assetName = assets[i];
					final File file = new File(ouputFile + "/" + assetName);
					copyDirContentsToLocation(assetsManager, assetPath + "/"
							+ assetName, file, overWrite);
				}
			}
		} catch (final IOException e) {

			// IOException is rethrown unchecked, so a failed copy aborts init.
			throw new IllegalArgumentException(
					"Could not get assets from directory " + assetPath, e);
		}
	}

	private void copyFromAssets(AssetManager assetManager, String fileFrom,
			File fileTo, boolean overWrite) {
		// With overWrite false, an existing file is kept. The parent directories are created first
		// so FileOutputStream can open the target.
		if (fileTo.exists() && !overWrite)
			return;
		fileTo.getParentFile().mkdirs();
		try {
			@SuppressWarnings("resource")
			final InputStream is = new BufferedInputStream(assetManager.open(
					fileFrom, AssetManager.ACCESS_STREAMING));
			@SuppressWarnings("resource")
			final OutputStream os = new BufferedOutputStream(
					new FileOutputStream(fileTo));
			byte[] buffer = new byte[1024 * 10];
			int length;
			// read returns -1 at end of stream; a zero-length read just writes nothing and loops
			// again.
			while ((length = is.read(buffer)) >= 0) {
				os.write(buffer, 0, length);
			}
			os.close();
			is.close();
		} catch (final IOException e) {
			throw new IllegalArgumentException("Could not write file to "
					+ fileTo, e);
		}
	}
	

    /**
     * 根据登陆信息从设备服务器上获取设备列表
     * @param userName
     * @param password
     * @param loginMod
     * @param deviceList
     * @return
     */
	public int getDeviceListByAccount(String userName, String password,
			int loginMod, List<Device> deviceList) {
		// loginMod selects the account server: 4 uses the P2P URL, 1 and 2 use the two other URLs,
		// and 0 or any unknown value uses the overseas P2P URL. The reply string is parsed into
		// deviceList, and the parser's int result is returned.
		String domain = P2PURL_OVERSEAS;
		switch (loginMod) {
		default:
		case 0:
			domain = P2PURL_OVERSEAS;
			break;
		case 4:
			domain = P2PURL;
			break;
		case 1:
			domain = QUICKURL;
			break;
		case 2:
			domain = DAHUAURL;
			break;			
		}		
		String rt = INameSolution.instance().GetDeviceList(userName, password,domain);

		return DeviceListParse.instance().parseListStr(rt, deviceList,
				loginMod);
	}

    /**
     * 获取登录句柄，如果设备已经存在，仅仅更新相关信息
     * @param device
     * @return
     */
	public LoginHandle getLoginHandle(Device device) {
		DeviceLoginInfo m_DeviceInfo = getLoginInfo(device);
		// GetDeviceHandle fills this 256-char buffer with the name of the server that answered.
		// trim() removes the trailing '\0' padding, because it strips characters up to U+0020.
		char[] server = new char[256];
		
		LoginHandle handle = INameSolution.instance().GetDeviceHandle(m_DeviceInfo, server);

		INetSDK.GetLastError();

		// Only a nonzero handle counts as a login. In that case the edited fields from the login
		// screen are copied into the stored row, which is then saved.
		if (handle.handle != 0) {
			String name = new String(server).trim();
			Device deviceFromDatebase = DeviceManager.instance().getDeviceByID(
					device.getId());
			
			
			if (deviceFromDatebase != null) {
				// 登陆界面编辑设备
				deviceFromDatebase.setDeviceName(device.getDeviceName());
				deviceFromDatebase.setIp(device.getIp());
				deviceFromDatebase.setPort(device.getPort());
				deviceFromDatebase.setUserName(device.getUserName());
				deviceFromDatebase.setPassWord(device.getPassWord());				
				
				deviceFromDatebase.setPreviewType(device.getPreviewType());
				deviceFromDatebase.setPlaybackType(device.getPlaybackType());
				
				// The device type follows the server that actually answered: overseas gives 0 and
				// China gives 4. Any other name leaves the type as stored.
				if (P2P_SERVER_OVERSEAS.equals(name)) {
					deviceFromDatebase
							.setDeviceType(0);
				} else if (P2P_SERVER_CHINA.equals(name)) {
					deviceFromDatebase
							.setDeviceType(4);
				}

				DeviceManager.instance().updateDevice(deviceFromDatebase);
				// The pre-login entry is rebuilt from the saved row so it carries the new
				// credentials and server order.
				INameSolution.instance().updatePreLoginDevice(getLoginInfo(deviceFromDatebase));
			}
		}
		return handle;
	}

	public void logOut(int devID) {
		LoginManager.instance().logout(String.valueOf(devID));
	}
	
	public void logOutAll() {
		LoginManager.instance().logoutAllDevice();
	}

	public DeviceLoginInfo getLoginInfo(Device device) {
		// Types 1 and 2 map to login type 1 and type 3 to login type 2, with the IP as domain.
		// Types 4 and 0 are P2P: the IP field holds the device serial, and the two servers are
		// ordered China-first or overseas-first. Any other type leaves login type and domain at
		// their defaults.
		DeviceLoginInfo m_DeviceInfo = new DeviceLoginInfo();
		m_DeviceInfo.deviceID = String.valueOf(device.getId());
		m_DeviceInfo.user = device.getUserName();
		m_DeviceInfo.passWord = device.getPassWord();
		m_DeviceInfo.port = Integer.valueOf(device.getPort());

		switch (device.getDeviceType()) {
		case 1:
		case 2:
			m_DeviceInfo.LoginDeviceType = 1;
			m_DeviceInfo.domain = device.getIp();
			break;
		case 3:
			m_DeviceInfo.LoginDeviceType = 2;
			m_DeviceInfo.domain = device.getIp();
			break;
		case 4:
			m_DeviceInfo.LoginDeviceType = 0;
			m_DeviceInfo.deviceSequence = device.getIp();

			m_DeviceInfo.p2pServer = new String[] { P2P_SERVER_CHINA,
					P2P_SERVER_OVERSEAS };// 国内服务器优先
			m_DeviceInfo.domain = P2PURL;
			break;
		case 0:
			m_DeviceInfo.LoginDeviceType = 0;
			m_DeviceInfo.deviceSequence = device.getIp();
			m_DeviceInfo.p2pServer = new String[] { P2P_SERVER_OVERSEAS,
					P2P_SERVER_CHINA };// 海外服务器优先
			m_DeviceInfo.domain = P2PURL_OVERSEAS;
			break;			
		default:
			break;
		}

		return m_DeviceInfo;
	}

    /**
     * 填充登陆信息
     * @param channelID
     * @return
     */
	public LoginParam getLoginParam(int channelID) {
		// A channel with no owning device yields an empty LoginParam instead of null.
		Device device = DeviceManager.instance().getDeviceByChannelID(
				channelID);
		LoginParam loginParam = null;
		if (device != null) {
			loginParam = getLoginParam(device);
		} else {
			loginParam = new LoginParam();
		}
		return loginParam;
	}

	/**
	 * 设置登陆信息
	 * @param device
	 * @return
	 */
	public LoginParam getLoginParam(Device device) {
		// Uses the same type mapping as getLoginInfo, but the P2P types set no domain.
		LoginParam loginParam = new LoginParam();
		loginParam.deviceID = String.valueOf(device.getId());
		loginParam.user = device.getUserName();
		loginParam.passWord = device.getPassWord();
		loginParam.port = Integer.valueOf(device.getPort());

		switch (device.getDeviceType()) {
		case 1:
		case 2:
			loginParam.loginType = 1;
			loginParam.domain = device.getIp();
			break;
		case 3:
			loginParam.loginType = 2;
			loginParam.domain = device.getIp();
			break;
		case 4:
			loginParam.loginType = 0;
			loginParam.deviceSequence = device.getIp();

			loginParam.p2pServer = new String[] { P2P_SERVER_CHINA,
					P2P_SERVER_OVERSEAS };// 国内服务器优先
			break;
		case 0:
			loginParam.loginType = 0;
			loginParam.deviceSequence = device.getIp();
			loginParam.p2pServer = new String[] { P2P_SERVER_OVERSEAS,
					P2P_SERVER_CHINA };// 海外服务器优先
			break;			
		default:
			break;
		}
		return loginParam;
	}
	
    @Override
    public void onBeforeLogout(String loginId) {
        // Runs before logout, so listeners can act while the login id is still valid.
        for (ILoginStateChangeListener listener : mListeners) {
            if (listener != null) {
                listener.onBeforeLogout(loginId);
            }
        }
    }
    @Override
    public void onDisConnect(String loginId, int requestID, String errorCode) {
        // Passes the disconnect on as onDisconnect, with the same arguments.
        for (ILoginStateChangeListener listener : mListeners) {
            if (listener != null) {
                listener.onDisconnect(loginId, requestID, errorCode);
            }
        }
    }
	
	public String p2pLoginErrorInfo(LoginHandle loginHandle){
		// Maps OSN error codes to localized strings; needs init. Any code not listed, success
		// included, yields the time-out text, so the result is never null.
		String errorInfo = null;
		Log.e("error code p2pLoginErrorInfo",loginHandle.errorCode+"");
		switch (loginHandle.errorCode) {
        case OsnStatus.OSN_ERROR_API_NOT_INITIALIZED:
            errorInfo = mContext.getResources().getString(R.string.osn_error_api_not_initialized);
            break;
            
        case OsnStatus.OSN_ERROR_CANNOT_CONNECT_TO_AGENT:
            errorInfo = mContext.getResources().getString(R.string.osn_error_cannot_connect_to_agent);
            break;

        case OsnStatus.OSN_ERROR_LOCAL_PORT_ALREADY_USED:
            errorInfo = mContext.getResources().getString(R.string.osn_error_local_port_already_used);
            break;

        case OsnStatus.OSN_ERROR_AGENT_RESOURCES_LIMIT_REACHED:
            errorInfo = mContext.getResources().getString(R.string.osn_error_agent_resources_limit_reached);
            break;

        case OsnStatus.OSN_ERROR_INVALID_DEVICE_ID:
            errorInfo = mContext.getResources().getString(R.string.osn_error_invalid_device_id);
            break;

        case OsnStatus.OSN_ERROR_INVALID_SERVICE_PORT:
            errorInfo = mContext.getResources().getString(R.string.osn_error_invalid_service_port);
            break;

        case OsnStatus.OSN_ERROR_INVALID_LOCAL_PORT:
            errorInfo = mContext.getResources().getString(R.string.osn_error_invalid_local_port);
            break;

        case OsnStatus.OSN_ERROR_INVALID_TUNNEL:
            errorInfo = mContext.getResources().getString(R.string.osn_error_invalid_tunnel);
            break;

        case OsnStatus.OSN_ERROR_NO_NETWORK:
            errorInfo = mContext.getResources().getString(R.string.osn_error_no_network);
            break;

        default:
        	errorInfo = mContext.getResources().getString(R.string.osn_error_time_out);
            break;
        }
		return errorInfo;
	}
}
