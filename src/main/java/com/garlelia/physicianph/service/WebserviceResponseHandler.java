package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.XmlRequest;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX base of the service handlers: a save call sets the request to send, and the parsed reply
 * is written into the handler's static holder.
 */
public abstract class WebserviceResponseHandler extends DefaultHandler {

	/**
	 * Set by a subclass's save call and read by WebserviceRequests.send().
	 */
	protected XmlRequest request;
	protected String fileName;
	protected String currentText;
	protected boolean expectText;

	/**
	 * Keeps the whole text of an element, which the parser may deliver in several chunks.
	 */
	@Override
	public void characters(final char ch[], final int start,
			final int length) {
		// When expectText is set, the first chunk replaces the old text and later chunks append to
		// it. For example, chunks "12" and "3" give "123".
		if (expectText) {
			currentText = new String(ch, start, length);
			expectText = false;
		} else {
			currentText += new String(ch, start, length);
		}
	}
}
