package app.control2;

import android.content.Context;

import app.callback.DataCallback;
import app.codec.FlightDataCallbackImpl;
import app.command2.FlightDataCallback;
import app.command2.QualityHandler;

/**
 * 
 * 照片配置控制器
 * 
 */
public class PhotoController {

	/**
	 * Every public call forwards to the FlightDataCallbackImpl created in the constructor.
	 */
	private FlightDataCallback device;

	public PhotoController() {

		device=new FlightDataCallbackImpl();

	}

	/**
	 * 获取质量
	 */
	public short getQuality(){
		return device.getQuality();
	}
	
	/**
	 * 质量类型
	 */
	public short[] getQualityValues(){
		return device.getQualityValues();
	}

	public void clearState(){
		device.clearState();
	}

	public final String qualityKey = "figure_quality_key";

	/**
	 * 注接监听
	 */
	public void registerListener(DataCallback dataCallback){
		device.registerListener(dataCallback);
	}

	/**
	 * The cast holds only because the constructor always assigns a FlightDataCallbackImpl.
	 * Assigning another type would throw ClassCastException here.
	 */
	public void initialize(Context context) {
		((FlightDataCallbackImpl) device).initialize(context);


	}

	public void setQualityByte(byte quality, DataCallback dataCallback) {
		device.setQualityByte(quality, dataCallback);
	}


	public void setQualityInt(int quality, DataCallback dataCallback) {
		device.setQualityInt(quality, dataCallback);
	}


	public void setQualityAlt(byte quality, DataCallback dataCallback) {
		device.setQualityAlt(quality,dataCallback);
	}


	public void setQualityHandler(QualityHandler qualityHandler) {
		device.setQualityHandler(qualityHandler);

	}


	// 释放
	public void shutdown() {
		// The same device instance is kept afterwards, and nothing in this class recreates it.
		device.shutdown();

	}

}
