package com.hs.gpxparser.modal;

import java.util.HashMap;

/**
 * Added Extension field for storing multiple extensions associated with each object (parsed or not)
 */
public class Extension {
	/**
	 * This field supports nested Extensions so that any GPX object can be extended with n amount of extension data
	 * multiple different sources.  You can retrieve Extension objects via the id which was used to register the 
	 * extension data.   
	 */
	protected HashMap<String, Object> extensionData;

	/**
	 * This method should be used to retrieve extension data.   User extensions should always implement {@extensionData}
	 * because this provides the most flexible scenario to add data to the GPX format.
	 */
	public HashMap<String, Object> getExtensionData() {
		return extensionData;
	}

	/**
	 * Set the extension property of this object
	 * @param
	 */
	public void setExtensionData(HashMap<String, Object> extensionData) {
		this.extensionData = extensionData;
	}

	/*
	 * Add the incremental data to the Extension object
	 */
	public void addExtensionData(String id, Object obj) {
		if(obj == null) {
			return;
		}
		if(this.extensionData == null) {
			this.extensionData = new HashMap<String, Object>();
		}
		this.extensionData.put(id, obj);
	}
	
	public Object getExtensionData(String id) {
		Object res = null;
		if(this.extensionData != null) {
			res = this.extensionData.get(id);
		}
		return res;
	}	

	public int getExtensionsParsed() {
		return this.extensionData == null? 0 : this.extensionData.size(); 
	}
}
