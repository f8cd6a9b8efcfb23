/*
 * Holds a request for one patient's monitor details and collects the values parsed from the reply.
 * toXml sends only the patient id and monitor id, plus the login user id and token read from
 * AppState. Record values arrive one field at a time through the setters, which fill a working
 * MdsValues that ensureRecord creates on demand. addRecord moves that working record into records
 * and clears it, so each record is a run of setter calls followed by addRecord.
 */
package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;

public final class MdsRequest extends XmlRequest implements Serializable {
    private String monitorId = "";
    private String patientId = "";
    /**
     * Finished records in the order addRecord appended them; getRecords reads them back, and they
     * are not part of the XML body.
     */
    private ArrayList records = new ArrayList();
    /**
     * The record now being filled, or null between records.
     */
    private MdsValues currentRecord = null;

    /**
     * The ids go in unescaped. AppState values are read each time toXml runs. A null anywhere
     * makes the write throw, and because the exception is swallowed, the output ends at that
     * point.
     */
    private static String buildXml(String patientId, String monitorId) {
        StringWriter writer = new StringWriter();
        try {
            writer.write("<PatientDetails xmlns=" + "\"http://schemas.datacontract.org/2004/07/Cloud_hRestFullWcfService\">");

            writer.write("<PatientID>");
            writer.write(patientId);
            writer.write("</PatientID>");

            writer.write("<MonitorID>");
            writer.write(monitorId);
            writer.write("</MonitorID>");

            writer.write("<LoginUserId>");
            writer.write(AppState.loginUserId);
            writer.write("</LoginUserId>");

            writer.write("<Token>");
            writer.write(AppState.token);
            writer.write("</Token>");

            writer.write("</PatientDetails>");
        } catch (Exception e) {
        }

        return writer.toString();
    }

    public final void setPatientId(String newPatId) {
        patientId = newPatId;
    }

    public final void setIds(String patId, String monitId) {
        patientId = patId;
        monitorId = monitId;
    }

    @Override
    public final String toXml() {
        return buildXml(patientId, monitorId);
    }

    /**
     * Creates the working record lazily, so the first setter after addRecord or reset starts a
     * fresh one and later setters fill that same instance.
     */
    private MdsValues ensureRecord() {
        if (currentRecord == null) {
            currentRecord = new MdsValues();
        }

        return currentRecord;
    }

    /**
     * Swaps in a new list rather than clearing the old one, so a list returned earlier by
     * getRecords keeps its contents.
     */
    public final void reset() {
        records = new ArrayList();
        currentRecord = null;
    }

    public final void setBasal(String basal) {
        ensureRecord().setBasal(basal);
    }

    public final void setCriteria(String criteria) {
        ensureRecord().setCriteria(criteria);
    }

    public final void setCriteriaMethod(String criteriaMethod) {
        ensureRecord().setCriteriaMethod(criteriaMethod);
    }

    public final void setHighMs(String highMs) {
        ensureRecord().setHighMs(highMs);
    }

    public final void setHighPercentage(String highPercentage) {
        ensureRecord().setHighPercentage(highPercentage);
    }

    public final void setLargeAccel(String largeAccel) {
        ensureRecord().setLargeAccel(largeAccel);
    }

    public final void setLargeDecel(String largeDecel) {
        ensureRecord().setLargeDecel(largeDecel);
    }

    public final void setLoss(String loss) {
        ensureRecord().setLoss(loss);
    }

    public final void setLowMs(String lowMs) {
        ensureRecord().setLowMs(lowMs);
    }

    public final void setLowPercentage(String lowPercentage) {
        ensureRecord().setLowPercentage(lowPercentage);
    }

    public final void setMmr(String mmr) {
        ensureRecord().setMmr(mmr);
    }

    public final void setMean(String mean) {
        ensureRecord().setMean(mean);
    }

    public final void setAnnotationCount(String annotationCount) {
        ensureRecord().setAnnotationCount(annotationCount);
    }

    public final void setStv(String stv) {
        ensureRecord().setStv(stv);
    }

    public final void setSmallAccel(String smallAccel) {
        ensureRecord().setSmallAccel(smallAccel);
    }

    public final void setSmallDecel(String smallDecel) {
        ensureRecord().setSmallDecel(smallDecel);
    }

    public final void setTime(String time) {
        ensureRecord().setTime(time);
    }

    /**
     * A record is appended only if a setter or startRecord created one. A second addRecord in a
     * row adds nothing.
     */
    public final void addRecord() {
        if (currentRecord != null) {
            records.add(currentRecord);
        }

        currentRecord = null;
    }

    /**
     * Discards any unfinished record and starts an empty one, whereas ensureRecord keeps an
     * existing one.
     */
    public final void startRecord() {
        currentRecord = new MdsValues();
    }

    /**
     * Returns the live list, not a copy, so the caller sees later additions until reset swaps in a
     * new list.
     */
    public final ArrayList getRecords() {
        return records;
    }
}
