package com.garlelia.physicianph.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared mutable state for the app session, accessed across screens.
 */
public final class AppState {

    /**
     * Remark text held between screens; nothing in this class clears it.
     */
    public static String pendingRemark;
    public static String selectedPatientName;
    public static int patientCount;
    /**
     * The clicked row's fields; each row click overwrites it.
     */
    public static ArrayList<String> selectedPatientRow = null;
    public static Context appContext = null;
    public static String loginUserId = null;
    public static String plainPassword = null;
    public static String physicianPassword = null;
    public static String currentPatientId = null;
    /**
     * The session fields below are plain static fields with no synchronization, so writes from
     * timer or background threads have no visibility guarantee.
     */
    public static String currentPatientName = null;
    public static String firstReadingDate = null;
    public static String selectedMonitoringId = null;
    public static String searchQuery = "";
    /**
     * A value of -1 in these index fields means nothing is selected yet.
     */
    public static int currentChunk = -1;
    public static int selectedSessionChunks = -1;
    public static boolean sessionExpired = false;
    public static int lastEventIndex = -1;
    public static String lastReadingDate = null;
    public static int chunkCount = -1;
    public static String selectedSessionId = null;
    public static String lastRecordId = null;
    /**
     * Starts empty rather than null so RemarkRequest can write it before login without a null
     * argument.
     */
    public static String token = "";
    public static boolean isFirstLaunch = false;
    public static boolean hasUnsavedChanges = false;
    public static int chartRange = 0;
    public static int zoomLevel = 1;
    public static int lastSelectedRow = -1;
    public static boolean patientInfoVisible = true;
    public static int criticalSmsCount = 0;
    /**
     * Filled by AppUtils.lockScreenOrientation with the orientation requested before the lock.
     */
    public static int originalOrientation = 0;
    public static int selectedTabPosition = 0;
    /**
     * Colours are ARGB ints; 0xFF means fully opaque.
     */
    public static int primaryColor = 0xFF008040;
    public static int accentColor = 0xFF0000FF;
    public static int lowThreshold = 110;
    public static int highThreshold = 150;
    public static int verticalScale = 20;
    public static int traceLowerBound = 50;
    public static int traceUpperBound = 210;
    public static int defaultZoom = 1;
    public static int gridMode = 1;
    public static boolean isDataLoaded = false;
    /**
     * Unsynchronized map of photos shared across screens.
     */
    public static HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();
    public static String statusMessage = "";
    public static boolean isSyncing = false;
    public static ArrayList readingHours = new ArrayList();
    /**
     * "0" hides the MDS baseline trace of the monitoring graph.
     */
    public static String baselineMode = "1";
    /**
     * Hours between the first and the last glucose or blood-pressure reading.
     */
    public static int totalHours = 0;
    /**
     * Id of a patient to open when the patient list starts; null when there is none.
     */
    public static String patientIdToOpen = null;
    /**
     * Dialog id the detail screen shows when it resumes; 0 when there is none.
     */
    public static int pendingDialogId = 0;
}
