package com.garlelia.physicianph.service;

import com.garlelia.physicianph.model.XmlRequest;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX base of the service handlers: a save call sets the request to send, and the parsed reply
 * is written into the handler's static holder.
 */
public abstract class WebserviceResponseHandler extends DefaultHandler {

	protected XmlRequest request;
	protected String fileName;
	protected String currentText;
	protected boolean expectText;
}
