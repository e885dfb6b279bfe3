/*
 * Carries a Baidu BDLocation instead of JSON data; both setters return this so they chain into a
 * post call.
 */
package com.brasaro.user.event;

import com.baidu.location.BDLocation;

public class LocationDataEvent extends BmSimpleJsonDataEvent {

	public BDLocation location = null;

	/**
	 * Clears data so the location field alone holds the result.
	 */
	public LocationDataEvent setSuccessData(BDLocation location) {
		this.success = true;
		this.data = null;
		this.location = location;
		return this;
	}

	@Override
	public LocationDataEvent setFailMessage(String message) {
		this.success = false;
		this.message = message;
		this.location = null;
		return this;
	}
	
}
