package com.hs.gpxparser.extension;

import org.w3c.dom.NodeList;

/**
 * Extension Holder class.
 * This class should be used if you do not wish to immediately parse the extensions
 * associated with a waypoint, instead save the specific nodes for extensions and parse 
 * later using your IExtensionParser instance.
 */
public class DummyExtensionHolder {
	private NodeList myNodeList;
	
	DummyExtensionHolder() {
	}

	/**
	 * Constructor
	 * @param nodeList
	 */
	DummyExtensionHolder(NodeList nodeList) {
		this.myNodeList = nodeList;
	}
	
	/**
	 * @return the nodeList
	 */
	public NodeList getNodeList() {
		return myNodeList;
	}
	
	/**
	 * @param nodeList the nodeList to set
	 */
	public void setNodeList(NodeList nodeList) {
		this.myNodeList = nodeList;
	}
}
