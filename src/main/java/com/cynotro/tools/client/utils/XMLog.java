/*
 * Thin static wrappers over android.util.Log under the tag "XM", plus a record method that appends
 * a line to a text file in external storage. Every Log call is gated by loggable, which starts
 * false and is never assigned in this class. As a result, the logcat methods output nothing.
 * record does not check the flag.
 */
package com.cynotro.tools.client.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class XMLog {
    private final static String tag = "XM";
    private static boolean loggable = false;
    /**
     * Stays null until the first record call, which sets the default name.
     */
    private static String logfilename = null;

    /*
     * Write the Message to the log file
     */
    public static void record(String message) {
        // Writes only when the external storage root is writable and otherwise drops the message
        // silently. Each call opens the file in append mode, writes one line and closes it.
        try{
            if(logfilename==null)
                logfilename = "XMLog.Txt";
            File root = Environment.getExternalStorageDirectory();
            if(root.canWrite()){
                File logFile = new File(root, logfilename);
                if(!logFile.exists()){
                    logFile.createNewFile();
                };        
                FileWriter fileWriter = new FileWriter(logFile, true);
                BufferedWriter out = new BufferedWriter(fileWriter);
                out.write(message + "\n");
                out.close();
            } 
        } catch (IOException e){
            // Goes through e(), so the failure is invisible while loggable is false.
            e("Could not write file " + e.getMessage());
        }
    }
    public static void i(String m) {
        if (loggable) Log.i(tag, m);		
    }

    public static void withTime(String m) {		
        // Appends whole seconds since the epoch: 12345678 ms becomes 12345. Integer division
        // already truncates before Math.floor, and the cast to int gives the final value.
        i(m+" Time: "+(int)Math.floor(System.currentTimeMillis()/1000) );
    }
    public static void d(String m) {
        if (loggable) Log.d(tag, m);
    }
    public static void e(String m) {
        if (loggable) Log.e(tag, m);
    }
    public static void v(String m) {
        if (loggable) Log.v(tag, m);
    }
    public static void w(String m) {
        if (loggable) Log.w(tag, m);
    }
    /**
     * The subTag is concatenated with no separator, so subTag "Net" gives the tag "XMNet".
     */
    public static void i(String subTag, String m) {
        if (loggable) Log.i(tag + subTag, m);
    }
    public static void d(String subTag, String m) {
        if (loggable) Log.d(tag + subTag, m);
    }
    public static void e(String subTag, String m) {
        if (loggable) Log.e(tag + subTag, m);
    }
    public static void v(String subTag, String m) {
        if (loggable) Log.v(tag + subTag, m);
    }
    public static void w(String subTag, String m) {
        if (loggable) Log.w(tag + subTag, m);
    }
}
