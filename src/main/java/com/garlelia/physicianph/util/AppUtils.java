/*
 * Static helpers for a photo cache on external storage, for date text, for number and password
 * checks, for screen orientation and for network state. The photo calls resolve their folder
 * through getPhotoDir, which first removes an older PatientPhoto folder and then returns
 * cache/images under the app folder, creating it when absent. saveImage writes id.img files there,
 * and readFileText, photoExists and the delete helpers look files up by name. Most methods catch
 * every exception and return a fixed fallback such as null, false, zero or a zero-filled date text
 * instead of throwing.
 */
package com.garlelia.physicianph.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.Surface;

import com.garlelia.physicianph.model.AppState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class AppUtils
{
    /**
     * Indexed by the zero-based month that Date.getMonth returns, so index 0 is "Jan" and index 11
     * is "Dec".
     */
    private static final String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    // -------------------------------------------------------------------------

    /** return list of files stored in photo directory */
    private static String[] listPhotoNames()
    {
        try
        {
            final File dir = getPhotoDir();
            if (dir != null) {
                // File.list gives bare file names, not paths. Callers pass these names back to
                // getPhotoFile.
                return dir.list();
            }
        }
        catch (Exception ex) {
        }
        // Null when the folder cannot be resolved or listed. The callers then throw when they read
        // length, their catch swallows it, and nothing is deleted.
        return null;
    }

    /** deletes all photos whose names contain none of the given ids */
    public static void cleanUnusedPhotos(String[] keep)
    {
        try
        {
            final String[] photos = listPhotoNames();
            final int count = photos.length;
            if (count > 0)
            {
                // Every photo starts marked for deletion. A keep id found anywhere inside a file
                // name clears the mark, so keep {"12"} spares both 12.img and 112.img.
                final boolean[] flag = new boolean[count];
                for (int i = 0; i < count; i++) {
                    flag[i] = true;
                }
                // An empty keep array leaves all marks set and deletes every photo. A null array
                // throws here, before any deletion happens.
                for (int k = 0; k < keep.length; k++)
                {
                    final String patientId = keep[k];
                    for (int i = 0; i < count; i++) {
                        if (photos[i].contains(patientId)) {
                            flag[i] = false;
                        }
                    }
                }
                for (int i = 0; i < count; i++)
                {
                    if (flag[i]) {
                        deletePhoto(photos[i]);
                    }
                }
            }
        }
        catch (Exception exc)
        {
        }
    }

    public static void deletePhotosContaining(String patientId)
    {
        try
        {
            // A null listing makes the next line throw, and the catch below turns that into doing
            // nothing.
            final String[] photos = listPhotoNames();
            final int count = photos.length;
            if (count > 0)
            {
                for (int i = 0; i < count; i++) {
                    // Only this patient's own file, not those of patients whose ids contain this one.
                    if (photos[i].equals(patientId + ".img")) {
                        deletePhoto(photos[i]);
                    }
                }
            }
        }
        catch (Exception ex) {
        }
    }

    /** deletes a photo from photo directory */
    private static void deletePhoto(String fileName)
    {
        try
        {
            // getPhotoFile returns null for a missing file, so the exists check only guards
            // against a race with another delete.
            final File file = getPhotoFile(fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        catch (Exception ex) {
        }
    }

    /** check does a file exists with name "fileName" */
    public static boolean photoExists(String fileName)
    {
        try
        {
            final File dir = getPhotoDir();
            if (dir != null)
            {
                // fileName must include the extension, such as 42.img, because nothing appends it
                // here.
                final File photoFile = new File(dir, fileName);
                if (photoFile.exists()) {
                    return true;
                }
            }
        }
        catch (Exception ex) {
        }
        return false;
    }

    /** saves an image string (filename, imgStr) */
    public static File saveImage(String fileName, String imgStr)
    {
        File fileObj = null;
        try
        {
            File dir = getPhotoDir();
            if (dir != null)
            {
                try
                {
                    // saveImage("42", data) writes 42.img. deletePhotosContaining and readFileText
                    // expect this full name.
                    fileName += ".img";
                    fileObj = new File(dir, fileName);
                    // The stream below opens in append mode, so without this delete a second save
                    // would add the new data after the old bytes.
                    if (fileObj.exists()) {
                        fileObj.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(fileObj,true);
                    // getBytes uses the platform default charset, and readFileText reads the file
                    // back with the same default.
                    fos.write(imgStr.getBytes());
                    fos.close();
                }
                catch (Exception ex) {
                    // A failed write reports null, even if a partial file is left on disk.
                    fileObj = null;
                }
            }
        }
        catch (Exception ex) {
        }
        // The written file, or null when it could not be saved.
        return fileObj;
    }

    /** gets a specific photo by fileName */
    private static File getPhotoFile(String fileName)
    {
        final File dir = getPhotoDir();
        if (dir != null)
        {
            final File photoFile = new File(dir, fileName);
            if (photoFile.exists()) {
                return photoFile;
            }
        }
        return null;
    }

    /** gets the photo directory, removing the old PatientPhoto directory first */
    private static File getPhotoDir()
    {
        try
        {
            // Every photo call goes through here. The removal of PatientPhoto and its files
            // therefore runs on each call, not just once.
            final File sdDirectory = getAppDir();
            if (sdDirectory != null)
            {
                final File file = new File(sdDirectory, "PatientPhoto");
                if (file.exists() && file.isDirectory())
                {
                    final File[] fileList = file.listFiles();
                    if (fileList != null)
                    {
                        final int count = fileList.length;
                        for (int i = 0; i < count; i++) {
                            // File.delete removes a folder only when it is empty, which is why its
                            // entries are deleted before the folder itself.
                            fileList[i].delete();
                        }
                    }
                    file.delete();
                } // end if exists file patphoto
            }

            if (sdDirectory != null)
            {
                // Created with mkdirs on first use. The result is null only when the app folder is
                // unavailable or an exception occurs.
                final File file = new File(sdDirectory, "cache/images");
                if (!file.exists()) {
                    file.mkdirs();
                }
                return file;
            }
        }
        catch (Exception ex) {
        }
        return null;
    }

    public static String readFileText(String fileName)
    {
        File file;
        try
        {
            // Takes the full stored name, extension included. A missing file yields null.
            file = getPhotoFile(fileName);
        }
        catch (Exception ex) {
            return null;
        }
        try
        {
            if (file != null)
            {
                FileReader reader = new FileReader(file);
                try (BufferedReader in = new BufferedReader(reader))
                {
                    // Reads in 512-char segments and keeps looping only while a read fills the
                    // whole buffer. A 1200-char file reads 512, 512, then 176 and stops. A
                    // 1024-char file reads 512 and 512, then gets -1 and returns from inside the
                    // loop.
                    char[] seg = new char[512];
                    int readCount;
                    String text = "";
                    do
                    {
                        readCount = in.read(seg);
                        if (readCount <= 0) {
                            return text;
                        }
                        String chunk = new String(seg, 0, readCount);
                        text = text + chunk;
                    }
                    while (readCount >= 512);
                    return text;
                }
            }
        }
        catch (Exception ex) {
        }
        return null;
    }

    private static File getAppDir()
    {
        try
        {
            // Only a writable mounted card yields a folder. Read-only and every other state fall
            // through to null.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                File sdDir = Environment.getExternalStorageDirectory();
                // The folder is created on demand below the external storage root. Every photo
                // path sits under it.
                File dir = new File(sdDir, "/Android/data/com.garlelia.physician.view");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return dir;
            }
            else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            {
            }
        }
        catch (Exception ex) {
        }
        return null;
    }

    // -------------------------------------------------------------------------

    public static String formatDate(Date date)
    {
        // Returned unchanged when date is null or any getter throws.
        String display = "00 00 0000";
        try
        {
            // The deprecated Date getters give years since 1900 and a zero-based month. Month 2
            // picks "Mar" and day 5 becomes "05".
            int y = 1900 + date.getYear();
            int month = date.getMonth();
            final int d = date.getDate();
            display = twoDigits(d) + " " + MONTH_NAMES[month] + " " + y;
        }
        catch (Exception ex) {
        }
        return display;
    }

    public static String toDisplayDate(String iso)
    {
        String display = "00 00 0000";
        try
        {
            // The input is day/month/year text, despite the parameter name. "05/03/yyyy" becomes
            // "05 Mar yyyy", and unparseable text keeps the zero default.
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            final Date date = sdf.parse(iso);

            final int y = 1900 + date.getYear();
            final int month = date.getMonth();
            final int d = date.getDate();
            display = twoDigits(d) + " " + MONTH_NAMES[month] + " " + y;
        }
        catch (Exception ex) {
        }
        return display;
    }

    public static String toDisplayDateTime(String iso)
    {
        String display = "00 00 0000 00:00:00";
        try
        {
            // When parsing, SimpleDateFormat reads a year pattern of other than two letters
            // literally, so "yyy" accepts a four-digit year just as "yyyy" would.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            final Date date = sdf.parse(iso);

            final int y = 1900 + date.getYear();
            final int month = date.getMonth();
            final int d = date.getDate();
            final int h = date.getHours();
            final int min = date.getMinutes();
            final int s = date.getSeconds();
            // Same layout as toDisplayDate, plus a zero-padded time, so 9:07:00 becomes
            // "09:07:00".
            display = twoDigits(d) + " " + MONTH_NAMES[month] + " " + y + " " + twoDigits(h) + ":" + twoDigits(min) + ":" + twoDigits(s);

        }
        catch (Exception ex) {
        }
        return display;
    }

    /**
     * Inverse of toDisplayDateTime. "05 Mar yyyy 09:07:00" becomes "yyyy-03-05 09:07:00", and a
     * parse failure yields an empty string.
     */
    public static String toIsoDateTime(String disp)
    {
        String iso = "";
        try
        {
            // "MMM" month names are parsed in English, as the service sends them.
            final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            final Date date = sdf.parse(disp);
            if (date != null)
            {
                final int y = 1900 + date.getYear();
                // Plus one because getMonth is zero-based while the output uses calendar month
                // numbers.
                final int month = date.getMonth() + 1;
                final int d = date.getDate();
                final int h = date.getHours();
                final int min = date.getMinutes();
                final int s = date.getSeconds();
                iso = y + "-" + twoDigits(month) + "-" + twoDigits(d) + " " + twoDigits(h) + ":" + twoDigits(min) + ":" + twoDigits(s);
            }
        }
        catch (Exception ex) {
        }
        return iso;
    }

    private static String twoDigits(int i)
    {
        String ret;
        try
        {
            ret = "" + i;
            // Pads only values below ten, so 7 gives "07" and 12 stays "12".
            if (i < 10) {
                ret = "" + 0 + i;
            }
        }
        catch (Exception ex) {
            ret = "00";
        }
        return ret;
    }

    /** whole days between two calendars (first minus second) */
    public static long daysBetween(GregorianCalendar firstDate,GregorianCalendar secondDate)
    {
        long diff = 0;
        try
        {
            long to = firstDate.getTimeInMillis();
            long from = secondDate.getTimeInMillis();
            // 86,400,000 still fits in an int, so the product does not overflow. The long division
            // truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
            final long msecPerDay = 1000 * 60 * 60 * 24;
            diff = (to - from) / msecPerDay;
        }
        catch (Exception ex) {
        }
        // Zero when either calendar is null. A day shortened to 23 hours by a clock change also
        // counts as zero.
        return diff;
    }

    /**
     * Locks the activity to its current screen orientation and stores the
     * previously requested orientation in AppState.
     */
    public static void lockScreenOrientation(Activity activity)
    {
        try
        {
            // Kept for ROTATION_90 when the screen is not wider than tall, and for ROTATION_180
            // when it is taller than wide.
            int orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            final Display display = activity.getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            int width;
            int height;

            // Display.getSize exists only from API level 13, so older devices use the deprecated
            // width and height getters.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                height = display.getHeight();
                width = display.getWidth();
            }
            else
            {
                final Point size = new Point();
                display.getSize(size);
                height = size.y;
                width = size.x;
            }
            // Stored before the new value is applied, so AppState keeps the orientation requested
            // before the lock.
            AppState.originalOrientation = activity.getRequestedOrientation();
            // Rotation and the current aspect together pick the fixed orientation. A phone turned
            // to ROTATION_90 becomes wider than tall and locks to LANDSCAPE.
            switch (rotation)
            {
                case Surface.ROTATION_90:
                {
                    if (width > height) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                    break;
                }

                case Surface.ROTATION_180:
                {
                    if (height <= width) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                    break;
                }

                case Surface.ROTATION_270:
                {
                    // For ROTATION_270, a wider screen means reverse landscape and a taller one
                    // means portrait.
                    orientation = ((width > height) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }

                default:
                {
                    // ROTATION_0 and any other value lock to portrait when taller, otherwise to
                    // landscape.
                    orientation = ((height > width) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                }
            }
            activity.setRequestedOrientation(orientation);
        }
        catch (Exception ex) {
        }
    }

    public static int[] parseDateParts(String parseStr)
    {
        int[] parse;
        try
        {
            // Splits on the first and the last hyphen and keeps the string's order. "12-3-7" gives
            // {12, 3, 7}, so yyyy-MM-dd text gives year, month, day.
            int firstIndex = parseStr.indexOf("-");

            String part1 = parseStr.substring(0, firstIndex);
            int value1 = Integer.parseInt(part1);

            int lastIndex = parseStr.lastIndexOf("-");

            String part2 = parseStr.substring(firstIndex + 1, lastIndex);
            String part3 = parseStr.substring(lastIndex + 1);
            parse = new int[]{value1, Integer.parseInt(part2), Integer.parseInt(part3)};
        }
        catch (Exception ex) {
            // With no hyphen, substring(0, -1) throws. Any bad part also throws, so the result is
            // {0, 0, 0}.
            parse = new int[3];
        }
        return parse;
    }

    public static int parseIntSafe(String text)
    {
        int ret = 0;
        try
        {
            // Whitespace is trimmed first. Text that is not an integer is retried as a float.
            ret = Integer.parseInt(text.trim());
        }
        catch (Exception ex)
        {
            try {
                float floatValue = Float.parseFloat(text.trim());
                // The cast truncates toward zero, so "7.9" gives 7, "-2.5" gives -2 and "1e3"
                // gives 1000. Null or non-numeric text leaves 0.
                ret = (int) floatValue;
            } catch (Exception ex2) {
            }
        }
        return ret;
    }

    public static int[] getToday()
    {
        int today[] = new int[3];
        try
        {
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);
            // Year, month (1 to 12), day: the same order parseDateParts returns for yyyy-MM-dd
            // text.
            today[0] = year;
            today[1] = month;
            today[2] = day;
        } catch (Exception ex) {
        }
        return today;
    }

    public static boolean isValidPassword(String password)
    {
        boolean retVal = false;
        boolean empty = false;
        try
        {
            if (password == null) {
                empty = true;
            }
            checks : if (!empty)
            {
                // matches tests the whole string against a single character class. This rejects
                // only a one-character password that is ?, =, ., * or whitespace.
                if (password.matches("[?=.*\\s]")) {
                    break checks;
                }
                // Any space character rejects the password.
                if (password.contains(" ")) {
                    break checks;
                }
                // Accepts 6 to 20 characters that include at least one digit, one lowercase letter
                // and one non-word character. "abc1!x" passes, while "abcdef1" fails for lack of a
                // symbol.
                retVal = password.matches("((?=.*\\d)(?=.*[a-z])(?=.*[\\W]).{6,20})");
            }
        }
        catch (Exception ex) {
        }
        return retVal;
    }

    public static boolean isOnline(Context context)
    {
        try
        {
            boolean result = false;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
            {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // Counts a network that is still connecting as online.
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    result = true;
                }
            }
			/*
			 * if not connected to the network and offline mode is activated, then treat as connected.
			 */
            if ((NetworkFlags.offlineMode) && (!result)) {
                // This method never clears the flag. Once set, later calls report online even
                // after a real connection or offline mode ends.
                NetworkFlags.networkOverride = true;
            }
            return ((result) || (NetworkFlags.networkOverride));
        }
        catch (Exception e)
        {
            // A null context or a failing system service reports offline.
            return false;
        }
    }

}
