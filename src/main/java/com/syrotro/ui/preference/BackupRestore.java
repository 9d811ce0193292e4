/*
 * Copies the app's diet database and its default shared-preferences XML between the app's private
 * data directories and a backup folder on external storage, in either direction. The constructor
 * picks the source and destination paths from the isBackup flag, so one instance performs one
 * direction. copyFile then creates the destination database directory, copies the database and
 * then the preference file through file channels, and reports success or failure with a toast.
 * Both copies share one try block, so if the preference copy fails, the database copy has already
 * been written.
 */
package com.syrotro.ui.preference;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class BackupRestore {
  /**
   * Appended to the external storage root by backupPath; the other three constants are absolute
   * paths inside the app's private storage.
   */
  public static String BACKUP_DIR = "/SmartTraining/backup/";
  public static String PREFS_DIR = "/data/data/com.syrotro/shared_prefs/";
  public static String PREFS_FILE = "com.syrotro_preferences.xml";
  public static String DATABASE_DIR = "/data/data/com.syrotro/databases/";
  
  private Context context = null;
  private boolean mIsBackup = true;
  
  /** Directory for target database file.*/
  private String dstDbDir = null;
  /** File name for target database file. */
  private String dstDbFile = null;
  
  /** File name for source database file. */
  private String srcDbFile = null;
  
  /** File name for target preference file.*/
  private String dstPrefFile = null;
  
  /** File name for source preference file. */
  private String srcPrefFile = null;
  
  public BackupRestore(Context context, boolean isBackup) {
    this.context = context;
    this.mIsBackup = isBackup;
    
    // Backup reads from the private directories and writes to external storage, and restore swaps
    // the two. copyFile only creates dstDbDir, which for a backup is also where the preference
    // copy goes.
    if(isBackup) {
      dstDbDir = backupPath();
      dstDbFile = dstDbDir+"diet.db";
      srcDbFile = DATABASE_DIR+"diet.db";
      dstPrefFile = backupPath()+PREFS_FILE;
      srcPrefFile = PREFS_DIR+PREFS_FILE;
    } else {
      dstDbDir = DATABASE_DIR;
      dstDbFile = dstDbDir+"diet.db";
      srcDbFile = backupPath()+"diet.db";
      dstPrefFile = PREFS_DIR+PREFS_FILE;
      srcPrefFile = backupPath()+PREFS_FILE;
    }
  }

  /**
   * Get back up path.
   * @return Back up path.
   */
  public static String backupPath() {
    // The storage root is joined to BACKUP_DIR through its leading slash, and the result ends with
    // a slash so file names can be appended directly.
    return Environment.getExternalStorageDirectory()+BACKUP_DIR;
  }

  /**
   * Copy files.
   */
  public void copyFile() {
    FileChannel srcDbChannel = null;
    FileChannel dstDbChannel = null;
    FileChannel srcPrefChannel = null;
    FileChannel dstPrefChannel = null;
    
    
    try {
      
      // Create target directory.
      File dirDst = new File(dstDbDir);
      // The result of mkdirs is not checked; if the directory still does not exist, opening the
      // output stream below throws and the failure toast is shown.
      if(!dirDst.exists()) {
        dirDst.mkdirs();
      }
      
      // Get copied file channel.
      srcDbChannel = new FileInputStream(srcDbFile).getChannel();
      // FileOutputStream truncates an existing destination, so a restore overwrites the current
      // database file in place.
      dstDbChannel = new FileOutputStream(dstDbFile).getChannel();
      
      // Copy database file.
      srcDbChannel.transferTo(0, srcDbChannel.size(), dstDbChannel);
      
      // Get file channel for preferemce file.
      srcPrefChannel = new FileInputStream(srcPrefFile).getChannel();
      dstPrefChannel = new FileOutputStream(dstPrefFile).getChannel();
      
      // Copy preferemce file.
      srcPrefChannel.transferTo(0, srcPrefChannel.size(), dstPrefChannel);
      
      // The same backupPath is formatted into both messages because it is the external location in
      // either direction.
      if(mIsBackup) {
        String mes = String.format(context.getString(R.string.message_backup_finish), backupPath());
        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
      } else {
        String mes = String.format(context.getString(R.string.message_restore_finish), backupPath());
        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
      }
    } catch(Exception e) {
      // Any exception lands here, including a missing source file. Channels opened before the
      // failure are still closed in finally.
      Log.e("SmartTraining", "", e);
      
      if(mIsBackup) {
        String mes = String.format(context.getString(R.string.message_backup_fail), backupPath());
        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
      } else {
        String mes = String.format(context.getString(R.string.message_restore_fail), backupPath());
        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
      }
    } finally {
      try {
        // The null checks skip channels that were never opened because an earlier step threw.
        if(srcDbChannel != null) srcDbChannel.close();
        if(dstDbChannel != null) dstDbChannel.close();
        if(srcPrefChannel != null) srcPrefChannel.close();
        if(dstPrefChannel != null) dstPrefChannel.close();
      } catch(IOException e) {
        Log.e("SmartTraining", "", e);
      }
    }
  }
}
