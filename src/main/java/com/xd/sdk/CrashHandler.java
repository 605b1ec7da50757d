/*
 * Installs itself as the default uncaught-exception handler and turns each uncaught throwable into
 * a text report of device info plus stack traces. The exception is then passed on to the handler
 * that was installed before. A listener can inspect the report and, by returning false, stop it
 * from being written; otherwise the report is stored as a properties file under the configured
 * crash log path.
 */
package com.xd.sdk;

import android.content.Context;

import com.xd.sdk.utils.DeviceInfo;
import com.xd.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
  private static final String CRASH_REPORTER_EXTENSION = ".cr";

  private static final String STACK_TRACE = "STACK_TRACE";

  private Context mContext;
  private CrashListener mCrashListener;
  private String mCrashLogSavePath;
  private Properties mDeviceCrashInfo = new Properties();

  private Thread.UncaughtExceptionHandler mDefaultHandler;

  private CrashHandler(Context context, CrashListener listener, String crashLogSavePath)
  {
    this.mContext = context;
    this.mCrashListener = listener;
    this.mCrashLogSavePath = crashLogSavePath;
    FileUtils.createDir(this.mCrashLogSavePath);
    // The previous handler is saved before this one replaces it, so uncaughtException can chain to
    // it; without that the platform's usual crash handling would be skipped.
    this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  public static void init(Context context, CrashListener listener)
  {
    // The instance is not kept here; the runtime holds it as the default handler.
    new CrashHandler(context, listener, BaseApplication.getBaseAppConfig().CrashLogPath);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    handleException(ex);
    if (this.mDefaultHandler != null)
      this.mDefaultHandler.uncaughtException(thread, ex);
  }

  private boolean handleException(Throwable ex)
  {
    if (ex != null)
      saveCrashInfoToFile(ex);

    return true;
  }

  private void saveCrashInfoToFile(Throwable ex)
  {
    StringWriter writer = new StringWriter();
    PrintWriter printWriter = new PrintWriter(writer);
    // Writes the trace of the exception and then of each cause in turn into one buffer.
    while (ex != null)
    {
      ex.printStackTrace(printWriter);
      Throwable cause = ex.getCause();
      ex = cause;
    }
    String stackTrace = writer.toString();

    StringBuilder sb = new StringBuilder();
    sb.append(DeviceInfo.getDeviceInfo(this.mContext).toString()).append("\n");
    sb.append(stackTrace);

    printWriter.close();
    String errorLog = sb.toString();

    boolean saveFile = true;
    if (this.mCrashListener != null)
      saveFile = this.mCrashListener.onCrash(this.mContext, errorLog);

    if ((saveFile) && (this.mCrashLogSavePath != null))
    {
      this.mDeviceCrashInfo.put("STACK_TRACE", errorLog);
      try
      {
        // The name holds only year, month, day and hour, so a second crash in the same hour gets
        // the same file name.
        String timestamp = String.format("CRACH_%1$tY%1$tm%1$td-%1$tH", Calendar.getInstance());
        // The save path is joined directly to the name, so it needs a trailing separator for the
        // file to land inside that directory.
        String fileName = this.mCrashLogSavePath + timestamp + ".cr";
        File reportFile = new File(fileName);
        FileOutputStream trace = new FileOutputStream(reportFile);
        // Written as a properties file whose single key holds the whole report, escaped by
        // Properties; the same Properties object is reused, so each crash overwrites that key.
        this.mDeviceCrashInfo.store(trace, "");
        trace.flush();
        trace.close();
      }
      catch (Exception ignored)
      {
      }
    }
  }

  public static abstract interface CrashListener
  {
    /**
     * Return true to let the handler write the report file, false to skip it.
     */
    public abstract boolean onCrash(Context context, String errorLog);
  }
}
