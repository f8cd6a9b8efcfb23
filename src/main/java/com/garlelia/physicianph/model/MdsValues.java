/*
 * Holds seventeen text values for one row of MDS results and carries them as a Serializable
 * object, with nothing computed or checked here. Callers fill the fields through the setters and
 * read fifteen of them back through the getters. Each getter returns the stored reference as it
 * is.
 */
package com.garlelia.physicianph.model;

import java.io.Serializable;

/**
 * One row of MDS values (the analysis of a monitoring session). After construction every field is
 * an empty string rather than null.
 */
public final class MdsValues implements Serializable {

    /**
     * All values are kept as text with no parsing, so a number, percentage or time reaches the
     * reader in exactly the form the setter received.
     */
    private String basal;
    private String criteria;
    private String criteriaMethod;
    private String highMs;
    private String highPercentage;
    private String largeAccel;
    private String largeDecel;
    private String loss;
    private String lowMs;
    private String lowPercentage;
    private String mmr;
    private String mean;
    private String annotationCount;
    private String stv;
    private String smallAccel;
    private String smallDecel;
    private String time;

    /**
     * Starting with empty strings lets readers show or join any value without a null check. That
     * holds only until a setter is given null, since no setter tests its argument.
     */
    public MdsValues() {
        basal = "";
        criteria = "";
        criteriaMethod = "";
        highMs = "";
        highPercentage = "";
        largeAccel = "";
        largeDecel = "";
        loss = "";
        lowMs = "";
        lowPercentage = "";
        mmr = "";
        mean = "";
        annotationCount = "";
        stv = "";
        smallAccel = "";
        smallDecel = "";
        time = "";
    }

    /**
     * Each getter returns the field as last stored, whether a setter wrote it or it still holds
     * its initial value. Callers that need a number must parse it themselves, and an unset value
     * reads as an empty string.
     */
    public final String getBasal() {
        return basal;
    }

    public final void setBasal(String basal) {
        this.basal = basal;
    }

    public final String getCriteria() {
        return criteria;
    }

    public final void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public final String getHighMs() {
        return highMs;
    }

    /**
     * The criteria method and the annotation count have setters but no getters.
     */
    public final void setCriteriaMethod(String criteriaMethod) {
        this.criteriaMethod = criteriaMethod;
    }

    public final String getHighPercentage() {
        return highPercentage;
    }

    public final void setHighMs(String highMs) {
        this.highMs = highMs;
    }

    public final String getLargeAccel() {
        return largeAccel;
    }

    public final void setHighPercentage(String highPercentage) {
        this.highPercentage = highPercentage;
    }

    public final String getLargeDecel() {
        return largeDecel;
    }

    public final void setLargeAccel(String largeAccel) {
        this.largeAccel = largeAccel;
    }

    public final String getLoss() {
        return loss;
    }

    public final void setLargeDecel(String largeDecel) {
        this.largeDecel = largeDecel;
    }

    public final String getLowMs() {
        return lowMs;
    }

    public final void setLoss(String loss) {
        this.loss = loss;
    }

    public final String getLowPercentage() {
        return lowPercentage;
    }

    public final void setLowMs(String lowMs) {
        this.lowMs = lowMs;
    }

    public final String getMmr() {
        return mmr;
    }

    public final void setLowPercentage(String lowPercentage) {
        this.lowPercentage = lowPercentage;
    }

    /**
     * Setters store the given reference with no trimming, so an empty or blank string from the
     * source reads back unchanged.
     */
    public final void setMmr(String mmr) {
        this.mmr = mmr;
    }

    public final String getMean() {
        return mean;
    }

    public final String getStv() {
        return stv;
    }

    public final void setMean(String mean) {
        this.mean = mean;
    }

    public final String getSmallAccel() {
        return smallAccel;
    }

    public final void setAnnotationCount(String annotationCount) {
        this.annotationCount = annotationCount;
    }

    public final String getSmallDecel() {
        return smallDecel;
    }

    public final void setStv(String stv) {
        this.stv = stv;
    }

    public final String getTime() {
        return time;
    }

    public final void setSmallAccel(String smallAccel) {
        this.smallAccel = smallAccel;
    }

    public final void setSmallDecel(String smallDecel) {
        this.smallDecel = smallDecel;
    }

    public final void setTime(String time) {
        this.time = time;
    }
}
