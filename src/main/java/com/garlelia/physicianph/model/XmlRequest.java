package com.garlelia.physicianph.model;

import java.io.Serializable;

/**
 * Base class for every request that is serialized to XML. Null codes and messages are stored as
 * empty strings.
 */
public abstract class XmlRequest implements Serializable {

    private String serviceCode;
    private String statusMessage;

    public XmlRequest() {
        serviceCode = "";
        statusMessage = "";
    }

    public final void setServiceCode(String code) {
        if (code == null)
            code = "";
        serviceCode = code;
        // Service code TCF201, in any letter case, marks the session as expired.
        if (serviceCode.equalsIgnoreCase("TCF201"))
            AppState.sessionExpired = true;
    }

    public final String getServiceCode() {
        return serviceCode;
    }

    public final void setStatusMessage(String message) {
        if (message == null)
            message = "";
        statusMessage = message;
    }

    public abstract String toXml();
}
