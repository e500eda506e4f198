package com.garteno.ourdoctors;

import android.app.Application;

import org.json.JSONObject;

public class Data extends Application {
	
	/**
	 * Created with new rather than taken from the Application the system starts; all shared state
	 * goes through this static instance.
	 */
	private final static Data instance = new Data();

	// Global information about the application; this is accessible by all Activities throughout the app.

	public JSONObject availTimes = null;
	
	public static Data getInstance(){ return instance; }
}
