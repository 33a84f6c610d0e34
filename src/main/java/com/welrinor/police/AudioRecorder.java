/*
 * Records microphone audio as AAC in a 3GP container to a file path. `setFileInfos` sets the path,
 * `start` builds a new recorder and starts it, `getAmplitude` can be polled meanwhile, and `stop`
 * releases it. `doInBackground` only returns true; the recording methods run on the caller's
 * thread.
 */
package com.welrinor.police;

import android.media.MediaRecorder;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * 助手  
 *
 */
public class AudioRecorder extends AsyncTask<String, Integer, Boolean> {
	private MediaRecorder recorder = null;
	private String fileName = null;  
	@SuppressWarnings("unused")
	private int fileFormat = -1;

	@Override
	protected Boolean doInBackground(String... params) {
		return true;
	}

	/**
	 * 开始录制
	 * 
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void start() throws IllegalStateException, IOException {
		// A new recorder is built on each call, so `setFileInfos` must run first to supply the
		// output path.
		recorder = new MediaRecorder(); 
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(fileName);
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// On failure the recorder is released and cleared, so `getAmplitude` returns 0; the
			// exception is then passed on to the caller.
			recorder.release();
			recorder = null;
			throw e;
		}
	}
	
	/**
	 * 停止录制
	 */
	public void stop(){
		// Must follow a successful `start`, since `recorder` is null otherwise.
		recorder.stop();
		recorder.reset();
		recorder.release();
		recorder = null;
	}
	
	public void setFileInfos(String file_name, int format){
		fileName = file_name;
		fileFormat = format;
	}
	
	public int getAmplitude(){
		// Returns 0 whenever no recorder exists.
		return  (recorder != null) ? (recorder.getMaxAmplitude()) : 0;
	}
}
