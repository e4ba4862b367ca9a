/*
 * Thin wrapper that forwards photo-quality reads, writes and listener registration to an
 * ArPresenter held through the FlightDataCallback interface. initialize must run first to give the
 * presenter its context and start it, and shutdown releases it.
 */
package app.control2;

import android.content.Context;

import app.callback.DataCallback;
import app.callbacks.BrakeStopDialog;
import app.codec.ArPresenter;
import app.command2.FlightDataCallback;

/**
 * 
 * 照片配置控制器
 * 
 */
public class PhotoController {

	private FlightDataCallback device;

	public PhotoController() {

		// The constructor always creates an ArPresenter, which is what lets initialize cast device
		// to that class.
		device=new ArPresenter();

	}

	/**
	 * 获取质量
	 */
	public short getQuality(){
		return device.readValue();
	}
	
	/**
	 * 质量类型
	 */
	public short[] getQualityValues(){
		return device.readValues();
	}

	public void clearState(){
		device.reset();
	}

	public final String qualityKey = "figure_quality_key";

	/**
	 * 注接监听
	 */
	public void registerListener(DataCallback dataCallback){
		device.queryData(dataCallback);
	}

	public void initialize(Context context) {
		((ArPresenter) device).setContext(context);
		((ArPresenter) device).start();


	}

	/**
	 * The three quality setters are not interchangeable: each forwards to a different presenter
	 * method (queryByType, fetchData, sendByType).
	 */
	public void setQualityByte(byte quality, DataCallback dataCallback) {
		device.queryByType(quality, dataCallback);
	}


	public void setQualityInt(int quality, DataCallback dataCallback) {
		device.fetchData(quality, dataCallback);
	}


	public void setQualityAlt(byte quality, DataCallback dataCallback) {
		device.sendByType(quality, dataCallback);
	}


	public void setQualityHandler(BrakeStopDialog qualityHandler) {
		device.setBrakeStopDialog(qualityHandler);

	}


	// 释放
	public void shutdown() {
		device.release();

	}

}
