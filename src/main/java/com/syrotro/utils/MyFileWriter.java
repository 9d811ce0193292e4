/*
 * Expected call order is openLocalFile, then any number of writes, then closeLocalFile. Each open
 * creates a new file named by the current epoch milliseconds under smarttraining/ on external
 * storage. Each sample becomes one CSV line of timestamp, x, y, z, accValueNoFilter, extra and
 * shake. Every I/O error is logged and swallowed, so callers never see an exception.
 */
package com.syrotro.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syrotro.settings.GeneralSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * Writes accelerometer samples as CSV to external storage. Opening and writing do nothing while the
 * save-to-SD setting is off; closing still closes a file that is open.
 */
public class MyFileWriter {
    private static final String TAG = MyFileWriter.class.getSimpleName();
    private final MyFileWriter self = this;

    private GeneralSettings settings;
    private FileWriter fw;
    private File file;


    public MyFileWriter(Context context){
        this.settings = GeneralSettings.getInstance(context);
    }

    public void openLocalFile(){
        try {
            if (this.settings.getSaveAccSdcard()) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                path += "/smarttraining/";
                File dir = new File(path);
                // mkdir creates only this last directory level and returns false if it already
                // exists. The return value is ignored, and any real failure surfaces when the file
                // is created.
                dir.mkdir();
                Calendar calendar = java.util.Calendar.getInstance();
                // The file is named by epoch milliseconds, so two opens in the same millisecond
                // would use the same name.
                path += calendar.getTime().getTime() + ".csv";
                file = new File(path);
                file.createNewFile();
                // FileWriter truncates the file and uses the platform default charset. fw is
                // assigned last, so a failure earlier in this block leaves fw as it was.
                fw = new FileWriter(file);
            }
        } catch (Exception e) {
            Log.e("SmartTraining", "", e);
        }
    }

    public void writeLocalFile(String data){
        try{
            // A write needs both the setting on and an open file. Turning the setting off mid-run
            // drops lines but leaves the file open.
            if (this.settings.getSaveAccSdcard()) {
                if (fw != null) {
                    // The text is written as given, with no newline added.
                    fw.write(data);
                }
            }
        } catch (IOException e) {
            Log.e("SmartTraining", "", e);
        }
    }

    public void writeLocalFile(long timeStamp, float x, float y, float z, float accValueNoFilter, float extra, String shake){
        try{
            if (this.settings.getSaveAccSdcard()) {
                if (fw != null) {
                    // Example line: 1000,0.1,9.8,0.2,9.81,0.0,S followed by "\n".
                    String line = String.valueOf(timeStamp) + "," +
                            String.valueOf(x) + "," +
                            String.valueOf(y) + "," +
                            String.valueOf(z) + "," +
                            String.valueOf(accValueNoFilter) + "," +
                            String.valueOf(extra) + "," +
                            shake + "\n";
                    fw.write(line);
                }
            }
        } catch (IOException e) {
            Log.e("SmartTraining", "", e);
        }
    }

    public void closeLocalFile(){
        try{
            // The condition reduces to fw != null, so an open file is closed even after the
            // setting is turned off.
            if (this.settings.getSaveAccSdcard() || fw != null) {
                if (fw != null) {
                    fw.close();
                }
            }
        } catch (IOException e) {
            Log.e("SmartTraining", "", e);
        }
    }

}
