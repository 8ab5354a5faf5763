package com.hs.gpxparser.extension;

import com.hs.gpxparser.modal.Extension;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Extension interface.  To parse any given set of extensions user objects which implement this
 * interface.  The idea is to allow developers to design their own parser implementations for the 
 * set of extensions they wish to explore.  All parser implementations should be registered with 
 * the GPXParser instance to be called during the parse sequence.
 */
public interface IExtensionParser {
	/**
	 * This method should parse the Node items of the extension object and store them within the
	 * extension property object.  This should be something that implements ExtensionData
	 * @param n The parent node of the extension child items i.e. <extensions><n:gpxx><foo/></n:gpxx></extensions>
	 * @return an implementation of Object that is ultimately added to the waypoint
	 */
	Object parseExtensions(Node n);

	/**
	 * This method should writeout the extensions for an object 
	 * @param obj
	 * @param doc
	 * @param gpxNode
	 */
	void writeExtensions(Extension obj, Node doc, Document gpxNode);

	
	/**
	 * The Parser should always have an identifier which describes 
	 * The extension for which it can write/parse extensions
	 * @return
	 */
	String getId();
	
}
