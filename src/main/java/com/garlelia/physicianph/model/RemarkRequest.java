package com.garlelia.physicianph.model;

import java.io.StringWriter;

/**
 * Concrete {@link XmlRequest} producing the {@code PatientRemark} XML payload.
 *
 * <p>Call {@link #setRemark(String, String, String)} first; the XML is then built
 * by {@link #buildRemarkXml(String, String, String)}, which reads the current login
 * user id and token from {@link AppState}.
 */
public final class RemarkRequest extends XmlRequest {

    // ─── Stored parameters ───────────────────────────────────────────────────

    /** Patient identifier. */
    private String patientId = null;

    /** Free-text remark. */
    private String remarks = null;

    /** Monitoring ID that the remark is attached to. */
    private String monitoringId = null;

    // ─── Builder ─────────────────────────────────────────────────────────────

    /**
     * Sets the three parameters of the request.
     * Must be called before {@link #toXml()} is invoked.
     *
     * @param patientId    patient identifier
     * @param remarks      free-text remark
     * @param monitoringId monitoring ID the remark belongs to
     */
    public final void setRemark(String patientId, String remarks, String monitoringId) {
        // Values are stored as given; null values are not rejected here but are not safe later
        // when toXml writes them.
        this.patientId = patientId;
        this.remarks = remarks;
        this.monitoringId = monitoringId;
    }

    // ─── XML builder ─────────────────────────────────────────────────────────

    /**
     * Produces the XML payload for a patient remark.
     *
     * <p>{@code LoginUserId} and {@code Token} are read directly from
     * {@link AppState} at call-time.
     *
     * @param patientId    patient identifier
     * @param remarks      free-text remark
     * @param monitoringId monitoring ID
     * @return XML string
     */
    private static String buildRemarkXml(String patientId, String remarks, String monitoringId) {
        // StringWriter never throws IOException, so the catch below only sees runtime failures
        // such as a null argument to write.
        StringWriter w = new StringWriter();
        try {
            // The namespace must match the service's data contract or the server will not bind the
            // elements.
            w.write("<PatientRemark xmlns=\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");

            w.write("<PatientID>");
            // Only the remark is escaped; a patient or monitoring id containing '<' or '&' would
            // reach the XML unchanged.
            w.write(patientId);
            w.write("</PatientID>");

            w.write("<MonitoringID>");
            w.write(monitoringId);
            w.write("</MonitoringID>");

            // Free-text remark is XML-escaped so it cannot break the document.
            w.write("<Remarks>");
            // A null remark makes write throw; the catch then returns the XML built so far, cut
            // off after the opening Remarks tag.
            w.write(escapeXml(remarks));
            w.write("</Remarks>");

            w.write("<LoginUserId>");
            // Read at build time, so the request carries whichever user and token are current when
            // toXml runs, not when setRemark ran.
            w.write(AppState.loginUserId);
            w.write("</LoginUserId>");

            w.write("<Token>");
            w.write(AppState.token);
            w.write("</Token>");

            w.write("</PatientRemark>");
        } catch (Exception exc) {
            // The message is built but never logged, so the failure is silent to the caller.
        }
        return w.toString();
    }

    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // The ampersand must be replaced first, or the '&' inside "&lt;" and "&gt;" would be
        // escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ─── Abstract method implementation ──────────────────────────────────────

    /**
     * {@inheritDoc}
     *
     * <p>Returns the XML payload for the remark.
     * The fields must have been previously set via {@link #setRemark(String, String, String)}.
     */
    @Override
    public final String toXml() {
        // Builds fresh on every call; calling before setRemark passes nulls and yields a truncated
        // document.
        return buildRemarkXml(patientId, remarks, monitoringId);
    }
}
