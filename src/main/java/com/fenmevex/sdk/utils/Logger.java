/*
 * Sends log text to Crashlytics breadcrumbs when Fabric has been initialized and to Android logcat
 * under one fixed tag. Separately, it appends lines to a text file on external storage. The static
 * per-level methods prefix the Crashlytics copy with a level word and the caller's simple class
 * name, while logcat gets only the bare message. The instance methods are reached through a shared
 * instance that is created on first use. The public ADB_LOG_SWITCH flag is read on every call, so
 * changing it at runtime turns logcat output on or off for all methods at once.
 */
package com.fenmevex.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Logger {

    /**
     * Single logcat tag shared by every method here, so filtering on it shows all of this class's
     * logcat output.
     */
    private static final String TAG = "GoSign";
    private static final String DELIMITER = " - ";
    private static Logger _instance;
    /**
     * Constant true, so the Crashlytics branch depends only on whether Fabric is initialized.
     */
    private static final boolean SEND_LOGS = true;
    /**
     * Public and mutable; setting it false silences logcat while Crashlytics logging continues.
     */
    public static boolean ADB_LOG_SWITCH = true;

    public static Logger getInstance() {
        // Created on the first call and reused by every later call.
        if (_instance == null) {
            _instance = new Logger();
        }
        return _instance;
    }

    public void logInfo(String log) {
        // Token-bearing messages are kept out of Crashlytics
        if (SEND_LOGS && Fabric.isInitialized() && !log.contains("refresh_token") && !log.contains("access_token")) {
            Crashlytics.log(log);
        }
        if (ADB_LOG_SWITCH) {
            Log.i(TAG, log);
        }
    }

    public void writeLog(String log){
        // Same path as appendLog, so both methods add to one file.
        String path = Environment.getExternalStorageDirectory() + "/SigningHub/logs.txt";
        File logFile = new File(path);
        // true to set append to file flag; both close however the write ends
        try (FileOutputStream fos = new FileOutputStream(logFile, true);
             OutputStreamWriter writer = new OutputStreamWriter(fos)) {
            writer.write(log);
            String newLine = System.getProperty("line.separator");
            writer.write(newLine);
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            // Opening the stream does not create parent folders, so a missing SigningHub directory
            // ends up here and the text is dropped.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void appendLog(String text) {
        String path = Environment.getExternalStorageDirectory() + "/SigningHub/logs.txt";
        File logFile = new File(path);
        // createNewFile makes only the file, not the SigningHub directory; if that directory is
        // absent, the failure is logged and the FileWriter below fails as well.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        //BufferedWriter for performance, true to set append to file flag; closed however the append ends
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * For a context whose class is MainActivity and msg "x", Crashlytics receives "Debug
     * MainActivity - x" while logcat shows only "x".
     */
    public static void logDebug(Context context, String msg) {
        if (SEND_LOGS && Fabric.isInitialized()) {
            Crashlytics.log("Debug" + " " + getClassName(context) + DELIMITER + msg);
        }
        if (ADB_LOG_SWITCH) {
            Log.d(TAG, msg);
        }
    }

    public static void logInfo(Context context, String msg) {
        if (SEND_LOGS && Fabric.isInitialized()) {
            Crashlytics.log("Info" + " " + getClassName(context) + DELIMITER + msg);
        }
        if (ADB_LOG_SWITCH) {
            Log.i(TAG, msg);
        }
    }

    public static void logVerbose(Context context, String msg) {
        if (SEND_LOGS && Fabric.isInitialized()) {
            Crashlytics.log("Verbose" + " " + getClassName(context) + DELIMITER + msg);
        }
        if (ADB_LOG_SWITCH) {
            Log.v(TAG, msg);
        }
    }

    public static void logError(Context context, String msg) {
        if (SEND_LOGS && Fabric.isInitialized()) {
            Crashlytics.log("Error" + " " + getClassName(context) + DELIMITER + msg);
        }
        if (ADB_LOG_SWITCH) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Same pattern at warning level; the Crashlytics prefix is the literal word Warm.
     */
    public static void logWarm(Context context, String msg) {
        if (SEND_LOGS && Fabric.isInitialized()) {
            Crashlytics.log("Warm" + " " + getClassName(context) + DELIMITER + msg);
        }
        if (ADB_LOG_SWITCH) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Returns "" for a null context, which gives a prefix such as "Error  - msg" with two spaces.
     */
    public static String getClassName(Context context) {
        String className = "";
        if (context != null && context.getClass() != null) {
            className = context.getClass().getSimpleName();
        }
        return className;
    }

}
