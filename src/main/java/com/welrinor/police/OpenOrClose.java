/*
 * Starts and stops microphone recording through the `AudioRecorder` owned by each instance,
 * tracking state in the static `isRecord`, which all instances share.
 */
package com.welrinor.police;

public class OpenOrClose {
	public static boolean isRecord = false;
	private AudioRecorder recorder = null;
	
	public OpenOrClose() {
		super();
		if (recorder != null) {
			recorder = null;
		}
		recorder = new AudioRecorder();
	}

	public boolean open(String filePath, String fileName) {
		return record(filePath, fileName);
	}

	/**
	 * 开始录音
	 */
	public boolean record(String filePath, String fileName) {
		// For example, ("dir", "a") becomes "dir/a.mpeg4", passed with format 2.
		fileName = fileName+".mpeg4";
		recorder.setFileInfos(filePath+"/"+fileName, 2);
		try {
			// A recording already flagged as running is stopped first, so `start` begins a fresh
			// one.
			if (isRecord) {
				recorder.stop();
				isRecord = false;
			}
			recorder.start();
			isRecord = true;
		} catch (Exception e) {
			e.toString();
			// Any failure leaves the flag false, and the method returns false.
			isRecord = false;
		}
		return isRecord;
	}
	
	/**
	 * 停止录音
	 */
	public boolean close(){
		// Assumes a recording was started; the recorder is released and the flag cleared.
		recorder.stop();
		isRecord = false;
		return isRecord;
	}
}
