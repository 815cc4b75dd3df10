/*
 * Gives Java code one shared entry point into a set of native libraries. The static initializer
 * loads the libraries, instance() hands out a single lazily created object, and every other method
 * is native and runs in those libraries. The native methods cover local network device discovery,
 * P2P startup, shutdown and tunnel teardown, and registering P2P and authentication server
 * details. They also cover a pre-login service fed with device records, service address and SSL/CA
 * settings, and obtaining a LoginHandle for a device.
 */
package com.mm.Component.NameSolution;

import com.mm.Component.Login.LoginHandle;

import java.util.List;

public class INameSolution {
	private static INameSolution s_NameSolution;
	/**
	 * Runs once, when the class is first initialized, and loads the libraries in the order listed.
	 * If any load fails with UnsatisfiedLinkError, class initialization fails and no native method
	 * here can be called.
	 */
	static
    {
    	System.loadLibrary("gnustl_shared");
    	System.loadLibrary("DHMobileApi");
    	System.loadLibrary("dvr");
    	System.loadLibrary("netsdk");
    	System.loadLibrary("configsdk");
    	System.loadLibrary("jninetsdk");
    	System.loadLibrary("ToUProxy");
    	System.loadLibrary("LoginComponent");
    	System.loadLibrary("P2PClient");
    	System.loadLibrary("NameSolution");
    }

    /**
     * Creates the object on the first call and returns that same object on every later call. The
     * object holds no Java state, so it serves only as the receiver for the native calls.
     */
    public static INameSolution instance()
    {
        if (s_NameSolution == null)
        {
        	s_NameSolution = new INameSolution();
        }
        return s_NameSolution;
    }
    
    /**
     * 获取局域网设备
     * @param serverVersion 基础版本号
     * @param deviceType 设备类型
     * @param WiFi_or_Lan 是否为无局域网
     * @return 返回局域网设备列表（json字符串）
     */
    public native String GetDeviceList(String serverVersion, String deviceType, String WiFi_or_Lan);
    
    public native boolean P2PShutdown();
    
    public native boolean P2PStartup(String zone);
    
    public native boolean P2PDestroyTunnel();
    
    public native boolean AddP2PInfo(String _deviceSN, String _head1, String _route, int _status);
    
    public native int uploadP2PInfo(String _bindSN, int _count, String _unbindSNs);
    
    public native void AddP2PAuthServerInfo(String User, int Version);
    
    public native void startPreLoginService(int nInterval);
    
    public native void stopPreLoginService();
    
    public native void setPreLoginDevice(java.util.List<DeviceLoginInfo> _DeviceList);
    
    public native void updatePreLoginDevice(DeviceLoginInfo _Device);
    
    public native void setUseSSL(boolean IfUseSSL);
    
    public native void setAppService(String ip, int port);
    public native void setCountService(String ip, int port);
    public native void setUseCA(boolean IfUseCA);
    public native void setEasy4ipCloud(String _Easy4ipCloud);
    public native void setP2PMonitor(Object monitor);
    public native void deletePreLoginDevice(String _SN);
    public native LoginHandle GetDeviceHandleByDomain(String servName, String deviceSN,
			boolean sslv, String usercode, String pwd, int timeout);
    
    public native LoginHandle GetDeviceHandle(DeviceLoginInfo user,
			char[] authCode);
    
    public native LoginHandle GetDeviceHandleBySeq(String SessionSeq,String country,String accessToken,String role,String session,String appID);
    
    public native int isDeviceOnline(String szSN, String szClientID);
}
