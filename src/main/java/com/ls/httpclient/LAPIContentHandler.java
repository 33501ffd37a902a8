/*
 * A SAX content handler whose getResult is read after parsing completes.
 */
package com.ls.httpclient;

import org.xml.sax.ContentHandler;

public interface LAPIContentHandler  extends ContentHandler {
	
	public Object getResult();
	
}
