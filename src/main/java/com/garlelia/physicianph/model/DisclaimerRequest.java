/*
 * Builds the DisclamairInfo query from a physician id and a last-update value, plus the login user
 * id and token from AppState. The disclaimer text itself is only stored and returned through its
 * accessors. setPhysicianAndUpdate has to run before toXml.
 */
package com.garlelia.physicianph.model;

import java.io.StringWriter;

public final class DisclaimerRequest extends XmlRequest {

    private String physicianId;
    private String lastUpdateDate;
    private String disclaimer;

    public DisclaimerRequest() {
        // Only the disclaimer is set explicitly; physicianId and lastUpdateDate stay null until
        // setPhysicianAndUpdate.
        disclaimer = null;
    }

    public final void setPhysicianAndUpdate(String physicianId, String lastUpdate) {
        this.physicianId = physicianId;
        lastUpdateDate = lastUpdate;
    }

    public final String getDisclaimer() {
        return disclaimer;
    }

    public final void setDisclaimer(String disc) {
        disclaimer = disc;
    }

    @Override
    public final String toXml() {
        return buildDisclaimerXml(physicianId, lastUpdateDate);
    }

    private static String buildDisclaimerXml(String physicianId, String lastUpdate) {

        StringWriter sw = new StringWriter();

        // An exception while writing is swallowed, and the partial text is returned.
        try {
            sw.write("<DisclamairInfo xmlns=\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");
            sw.write("<PhysicianID>");
            sw.write(physicianId);
            sw.write("</PhysicianID>");
            // Tag names are sent exactly as written, including the lower-case lastUpdateDate.
            sw.write("<lastUpdateDate>");
            sw.write(lastUpdate);
            sw.write("</lastUpdateDate>");
            sw.write("<LoginUserId>");
            sw.write(AppState.loginUserId);
            sw.write("</LoginUserId>");
            sw.write("<Token>");
            sw.write(AppState.token);
            sw.write("</Token>");
            sw.write("</DisclamairInfo>");
        } catch (Exception e) {
        }

        return sw.toString();
    }
}
