/*
 * Wraps INetSDK calls that read and write device configuration, count IO channels and check a
 * user's rights. Each method takes a login handle plus an in/out parameter pair, returns true on
 * success and on failure stores an error code in out.nErrorCode. Reads by string command fill a
 * fresh char buffer and then convert it into out.outData with ParseData. Writes first pack the
 * command object into a buffer with PacketData and then send it. An error code of -1 means
 * ParseData failed.
 */
package com.mm.buss.commonconfig;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.OPR_RIGHT_NEW;
import com.company.NetSDK.USER_MANAGE_INFO_NEW;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.IN_QueryRights;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_QueryIOControl;
import com.mm.params.OUT_QueryRights;
import com.mm.params.OUT_SetNewDevConfig;

@SuppressLint("UseValueOf")
public class CommonConfigServer {
	/**
	 * Size in chars of each buffer these methods allocate, 30 * 1024 = 30720; the same value is
	 * given to the SDK as the buffer length.
	 */
	private final int BUFFERLEN = 30*1024;
	/**
	 * Set only when the user info query itself fails, so a caller can tell it apart from a user
	 * who simply lacks the right, where nErrorCode is not written.
	 */
	public static final int QUERY_RIGHT_ERROR = -7777; 
	
	public CommonConfigServer(){
	}
	
	/**
	 * Created lazily on the first call.
	 */
	public static CommonConfigServer instance() {
		if (null == mConfigServer) {
			mConfigServer = new CommonConfigServer();
		}
		
		return mConfigServer;
	}
	
	private static CommonConfigServer mConfigServer = null;
	

	public boolean getDevConfig(long mHandle ,IN_GetDevConfig in , OUT_GetDevConfig out){

		Integer nError = new Integer(0);
		// Unlike the other methods, the error code stored on failure is the one the SDK writes
		// into nError, not GetLastError.
		boolean ret = INetSDK.GetDevConfig(mHandle,in.nCommand , in.nChannelID , out.outData , nError , 5000);
		if(!ret){
			out.nErrorCode = nError;
			return false;
		}

		return true;
	}

	public boolean getNewDevConfig(long mHandle ,IN_GetNewDevConfig in ,OUT_GetNewDevConfig out){
		Integer nError = new Integer(0);
		char buffer[] = new char[BUFFERLEN];
		boolean ret = INetSDK.GetNewDevConfig(mHandle, in.nStrCommand, in.nChannelID, buffer, BUFFERLEN, nError, 5000);
		if(!ret){
			out.nErrorCode = INetSDK.GetLastError();
			return false;
		}else{
			// The raw buffer is turned into the typed object in out.outData; a parse failure
			// stores -1 rather than an SDK error.
			ret = INetSDK.ParseData(in.nStrCommand, buffer, out.outData, null);
			if(!ret){
				out.nErrorCode = -1;
				return false;
			}
		}

		return true;
	}
	public boolean queryIOStatus(long mHandle,IN_QueryIOControlState in , OUT_QueryIOControl out){
		Integer nchannel = new Integer(0);//获取通道数 
		// No buffer is passed, so the only result kept is the count written into nchannel, copied
		// to out.nIOCount together with the queried type.
		boolean ret = INetSDK.QueryIOControlState(mHandle, in.nEmType, null, nchannel, 5000);
		if(!ret){
			out.nErrorCode = INetSDK.GetLastError();
			return false;
		}else{
			out.nEmType = in.nEmType;
			out.nIOCount = nchannel;
		}
		return true;

	} 

	public boolean queryNewSystemInfo(long mHandle,IN_GetNewDevConfig in  , OUT_GetNewDevConfig out){
		Integer nError = new Integer(0);
		char buffer[] = new char[BUFFERLEN];
		// Same read-then-parse flow as getNewDevConfig, except that no buffer length is passed.
		boolean ret = INetSDK.QueryNewSystemInfo(mHandle, in.nStrCommand, in.nChannelID, buffer, nError, 5000);
		if(!ret){
			out.nErrorCode = INetSDK.GetLastError();
			return false;
		}else{
			ret = INetSDK.ParseData(in.nStrCommand, buffer, out.outData, null);
			if(!ret){
				out.nErrorCode = -1;
				return false;
			}
		}
		

		return true;

	}
	
	/**
	 * Returns true only when the user is found and one of its rights equals the id of in.right,
	 * or of "AuthManuCtr" when the device lists no in.right. Names are trimmed before comparing
	 * because they come from fixed-size char arrays.
	 */
	public boolean queryRights(long mHandle,IN_QueryRights in , OUT_QueryRights out){
		int rightId = -1;
		USER_MANAGE_INFO_NEW userInfo = new USER_MANAGE_INFO_NEW();
		if(INetSDK.QueryUserInfoNew(mHandle, userInfo, 5000)) {
			int userNum = userInfo.userList.length;
			// An exact match on in.right ends the scan, while an "AuthManuCtr" match keeps it
			// going. Example: rights [AuthManuCtr id 5, Foo id 9] with in.right "Foo" gives 9, and
			// without Foo gives 5. If neither is found, rightId stays -1.
			for (int i = 0; i < userInfo.rightList.length; i++) {
				if (String.valueOf(userInfo.rightList[i].name).trim().equals(in.right) || String.valueOf(userInfo.rightList[i].name).trim().equals("AuthManuCtr")) {
					rightId = userInfo.rightList[i].dwID;
					if (String.valueOf(userInfo.rightList[i].name).trim().equals(in.right)) {
						break;
					}
				}
			}
			
			int[] userRights = null;
			// The first user whose trimmed name equals in.nUserName supplies the rights array.
			for (int i = 0; i < userNum; i++) {
				if (new String(userInfo.userList[i].name).trim().equals(in.nUserName)) {
					userRights = userInfo.userList[i].rights;
					break;
				}
			}
			
			// An unknown user gives false without setting an error code.
			if (null == userRights) {
				out.nHasRight = false;
				return out.nHasRight;
			}
			
			out.nHasRight = false;
			for (int i = 0; i < userRights.length; i++) {
				if (rightId == userRights[i]) {
					out.nHasRight = true;
					break;
				}
			}
			return out.nHasRight;
		}
		else {
			out.nErrorCode = QUERY_RIGHT_ERROR;
		}
		
		
		return false;
	}
	

	 public boolean setNewDevConfig(long mHandle ,IN_SetNewDevConfig in , OUT_SetNewDevConfig out){
		
		Integer nRestart = new Integer(0); 
		Integer error = new Integer(0);
		char buffer[] = new char[BUFFERLEN];
		// The object is serialized into the buffer first; if that fails the device is never
		// contacted.
		boolean ret = INetSDK.PacketData(in.nCommand, in.nCommandObject, buffer, BUFFERLEN);
		if(!ret){
			out.nErrorCode = INetSDK.GetLastError();
			return false;
		}else{
			// Whether the device asks for a restart is written into nRestart but not read.
			ret = INetSDK.SetNewDevConfig(mHandle, in.nCommand, in.nChannelID, buffer, BUFFERLEN, error, nRestart, 5000);
			if(!ret){
				out.nErrorCode = INetSDK.GetLastError();
				return false;
			}
		}
		
		return true;
	}
	
}
