/*
 * Turns device records into a compact QR payload and back. creatQRCodeString serializes devices to
 * a JSON array, compresses its UTF-8 bytes and Base64-encodes the result; the parse methods
 * reverse that chain and convert each array entry with StringUtility.jsonToDevice.
 * parseQRListResult only filters and returns devices, while parseQRResult and
 * parseQRResultWithExists also store each new device through DeviceManager, take its id from
 * DBHelper.getSequence("devices") and insert one channel with the OEM default name. An exception
 * while decoding or parsing is printed and ends the loop, so callers get whatever was collected
 * before it.
 */
package com.mm.buss.device;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.Base64;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息模块，用于获取辅助二维码扫描结果并将二维码扫描结果进行处理
 */
public class DeviceModule {
	private DeviceModule(){
		
	}
	private static DeviceModule mModule ;
	
	/**
	 * 获取对象实例
	 * @return
	 */
	public static DeviceModule instance(){
		if(mModule == null)
			mModule = new DeviceModule();
		
		return mModule;
	}
	
	/**
	 * 将设备信息转换为json再通过Base64加密压缩，便于生成二维码
	 * @param devList
	 * @return
	 */
	public String creatQRCodeString(ArrayList<Device> devList){
		
		String qrCodeStr = null;
		// An empty list returns null rather than an encoded empty array.
		if(devList.isEmpty())
			return qrCodeStr;
		
		JSONArray devListJson = new JSONArray();
		int devNum = devList.size();
				
		try {  
			//遍历列表，把设备信息都转换为json然后添加到数组里
			for(int i=0;i<devNum;i++){
				// Devices that deviceToJsonObject returns null for are left out; a JSONException
				// stops the loop, and the entries added so far are still encoded.
				JSONObject devJson = StringUtility.deviceToJsonObject(devList.get(i));
				if(devJson != null)
					devListJson.put(devJson);
			}
		} catch (JSONException e) {  
            e.printStackTrace();  
        }
		
		String originJson = devListJson.toString();
		
		LogHelper.d("zip", "压缩前的数据:"+originJson+",长度："+originJson.getBytes().length, null);
		try {
			
			// Any failure in compressing or encoding makes the method return null.
			qrCodeStr = Base64.encode(StringUtility.compress(originJson.getBytes("utf-8")));
			LogHelper.d("zip", "压缩后的数据："+qrCodeStr+",长度："+qrCodeStr.getBytes().length, null);
			
			// Example: a 1000-byte JSON string encoded to 400 bytes logs 40.0%.
			LogHelper.d("zip", "压缩率："+(1.0 * qrCodeStr.getBytes().length /originJson.getBytes().length)*100.0+"%", null);
		} catch (Exception e) {
			e.printStackTrace();
			qrCodeStr = null;
		}
			
		return qrCodeStr;
	}
	/**
	 * 解析含有多个设备的二维码扫描结果
	 * @param result 二维码扫描结果
	 * @return
	 */
	public List<Device> parseQRListResult(String result,int deviceType){
		// Nothing is stored here; the list may be empty or partly filled if decoding fails.
		List<Device> listResult = new ArrayList<Device>();		
		try {  
			LogHelper.d("zip","解压缩前的数据:"+result+",长度："+result.getBytes().length, null);
			byte[] decode = Base64.decode(result);			
			String originJson = new String(StringUtility.decompress(decode),"utf-8");			
			LogHelper.d("zip","解压缩后的数据:"+originJson+",长度："+originJson.getBytes().length, null);			
			JSONArray devListJson = new JSONArray(originJson);  
			 
			for(int i=0; i<devListJson.length(); i++) {  
				
				JSONObject info = devListJson.getJSONObject(i);
				Device device = StringUtility.jsonToDevice(info);				
				if (null == device) {
					continue;
				}
				
				// Only entries of the requested type are kept, each with its channel count set to
				// 1.
				if(deviceType == device.getType()){					
					device.setChannelCount(1);
					listResult.add(device);
				}
			}
		} catch (JSONException e) {  
            e.printStackTrace(); 
        }catch (Exception e) {  
			e.printStackTrace();
		}
	 
        
		return listResult;
	}
	/**
	 * 解析含有多个设备的二维码扫描结果并保存
	 * @param result 二维码扫描结果
	 * @return
	 */
	public List<Integer> parseQRResult(String result){
		List<Integer> ids = new ArrayList<Integer>();
		
		try {  
			LogHelper.d("zip","解压缩前的数据:"+result+",长度："+result.getBytes().length, null);
			byte[] decode = Base64.decode(result);
			
			String originJson = new String(StringUtility.decompress(decode),"utf-8");
			
			LogHelper.d("zip","解压缩后的数据:"+originJson+",长度："+originJson.getBytes().length, null);
			
			JSONArray devListJson = new JSONArray(originJson);
			for(int i=0; i<devListJson.length(); i++) {
				JSONObject info = devListJson.getJSONObject(i);
				Device device = StringUtility.jsonToDevice(info, 0);
				
				//判断设备是否已经存在 
				boolean isExist = DeviceManager.instance().isDevExist(device.getDeviceName(),device.getIp(), String.valueOf(device.getPort()), 0);
				
				if (!isExist) {
					device.setChannelCount(1);
					DeviceManager.instance().addDevice(device);
					// The sequence read right after addDevice is taken as the new row's id; on -1
					// no channel is inserted, but -1 is still added to the result.
					int deviceId = DBHelper.instance().getSequence("devices");
					if (-1 != deviceId) {						
						ChannelManager.instance().insertChannelsByDid(deviceId, 1, OEMMoudle.instance().getDefaultChnName());						
					}
					ids.add(deviceId);
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return ids;
	}
	
	/**
	 * 解析含有多个设备的二维码扫描结果并保存
	 * @param result 二维码扫描结果
	 * @return
	 */
	public List<Integer> parseQRResult(String result,int deviceType){
		// A device of another type adds -11 and is not stored; existing devices are skipped
		// silently, and each new one adds its stored id.
		List<Integer> ids = new ArrayList<Integer>();
		
		try {  
			LogHelper.d("zip","解压缩前的数据:"+result+",长度："+result.getBytes().length, null);
			byte[] decode = Base64.decode(result);
			
			String originJson = new String(StringUtility.decompress(decode),"utf-8");
			
			LogHelper.d("zip","解压缩后的数据:"+originJson+",长度："+originJson.getBytes().length, null);
			
			JSONArray devListJson = new JSONArray(originJson);
			for(int i=0; i<devListJson.length(); i++) {
				JSONObject info = devListJson.getJSONObject(i);
				Device device = StringUtility.jsonToDevice(info);
				
				if(device != null){
					
					if(deviceType != device.getType()){
						// -11: device type mismatch
						ids.add(-11);
						continue;
					}	
					boolean isExist=false;
					//判断设备是否已经存在 
					if(((device.getDeviceType() == 1||device.getDeviceType() == 2 )&&DeviceManager.instance().isDevExist(device.getDeviceName(), device.getIp().toUpperCase(), String.valueOf(device.getPort()),device.getType())))
						isExist=true;
					if(!isExist&&DeviceManager.instance().isDevExist(device.getDeviceName(), device.getIp(), String.valueOf(device.getPort()),device.getType())) 
						isExist=true;
						
					
					if(!isExist){
						device.setChannelCount(1);
						DeviceManager.instance().addDevice(device);
						
						// A type 1 device is reloaded by UID as a DoorDevice and saved again with
						// its subscribe flag set to 0.
						if(device.getType()==1){
								
							DoorDevice doordevice = (DoorDevice) DeviceManager.instance().getDeviceByUID(device.getUid());
							if(doordevice!=null){
								doordevice.setSubscribe(0);
								DeviceManager.instance().updateDevice(doordevice);
							}
						}
						
						int deviceId = DBHelper.instance().getSequence("devices");
						if (-1 != deviceId) {						
							ChannelManager.instance().insertChannelsByDid(deviceId, 1, OEMMoudle.instance().getDefaultChnName());						
						}
						// Example: entries [new device of the requested type stored as id 12,
						// another type, already stored] give [12, -11].
						ids.add(deviceId);
						
					}
		
				}
		
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}		

		return ids;
		}
	
	/**
	 * 解析含有多个设备的二维码扫描结果并保存（已存在也算扫描成功）
	 * @param result 二维码扫描结果
	 * @return
	 */
	public HashMap<Integer, List<Integer>> parseQRResultWithExists(String result) {
		// Key 0 holds ids of newly stored devices and key -1 ids of devices already stored; both
		// lists are present even when empty.
		HashMap<Integer, List<Integer>> ids = new HashMap<>();
		List<Integer> newDev = new ArrayList<>();
		List<Integer> exisDev = new ArrayList<>();
		ids.put(0, newDev);
		ids.put(-1, exisDev);
		
		try {  
			LogHelper.d("zip","解压缩前的数据:"+result+",长度："+result.getBytes().length, null);
			byte[] decode = Base64.decode(result);
			
			String originJson = new String(StringUtility.decompress(decode),"utf-8");
			
			LogHelper.d("zip","解压缩后的数据:"+originJson+",长度："+originJson.getBytes().length, null);
			
			JSONArray devListJson = new JSONArray(originJson);
			for(int i=0; i<devListJson.length(); i++) {
				JSONObject info = devListJson.getJSONObject(i);
				Device device = StringUtility.jsonToDevice(info, 0);
				
				//判断设备是否已经存在 
				boolean isExist = DeviceManager.instance().isDevExist(device.getDeviceName(),device.getIp(), String.valueOf(device.getPort()), 0);
				
				if(isExist) {
					// The stored id is found by exact, case-sensitive equality on name, IP and
					// port among type 0 devices; if none matches, nothing is added for this entry.
					for (Device stored : DeviceManager.instance().getAllDevice(0)) {
						if (device.getDeviceName().equals(stored.getDeviceName()) && device.getIp().equals(stored.getIp()) && device.getPort().equals(stored.getPort())) {
							exisDev.add(stored.getId());
							break;
						}
					}
				} else {
					device.setChannelCount(1);
					DeviceManager.instance().addDevice(device);
					int deviceId = DBHelper.instance().getSequence("devices");
					if (-1 != deviceId) {					
						ChannelManager.instance().insertChannelsByDid(deviceId, 1, OEMMoudle.instance().getDefaultChnName());						
					}
					newDev.add(deviceId);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ids;
	}
	
	
	
}
