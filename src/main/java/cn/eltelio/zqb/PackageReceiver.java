/*
 * Tracks package installs, removals and replacements. For each one it creates or updates a
 * ProgramRecord in AppDatabase and mirrors it into the shared DataPool.appItems list. Installs and
 * replacements also send a "cn.eltelio.zqb.installed" broadcast with the package URI. Instances
 * built with enabled true keep working while MainActivity.active is set and forward add and remove
 * events to MainActivity.instance. Default-built instances ignore broadcasts during that time.
 */
package cn.eltelio.zqb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.eltelio.app.tools.AppDatabase;
import cn.eltelio.app.tools.DataPool;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.download.AppDownloadTaskInfo;
import com.xd.sdk.utils.L;

import unnamed.ProgramRecord;

/**
 * 应用安装监控
 */
public class PackageReceiver extends BroadcastReceiver{
    // 前台运行接收广播
    private boolean enabled;

    public PackageReceiver() {

    }

    /**
     * Only an instance built with true can mark installs as type 3 and notify MainActivity.
     */
    public PackageReceiver(boolean enabled) {
    	this.enabled = enabled;
    	
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	if(MainActivity.active && !enabled)
    		return;
    	
        String packageName = intent.getDataString();
        if (null != packageName) {
            // The data string has the form "package:com.example.app", and everything after the
            // first colon is kept, giving "com.example.app".
            int index = packageName.indexOf(':');
            if (index != -1) {
                packageName = packageName.substring(index + 1);
            }
        }

        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // Added and removed broadcasts that are part of an update are skipped; the replaced
        // broadcast handles that case as an install, without notifying MainActivity.
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !replacing){
            ProgramRecord app = buildPackageRecord(context, packageName, true);
            broadcastInstalled(context, intent.getData());

            if(enabled && MainActivity.instance != null){
                MainActivity.instance.onAppRecordChanged(app, true);
            }

            updateInstalledList(app, true);
        }

        else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !replacing) {
            ProgramRecord app = buildPackageRecord(context, packageName, false);

            if(enabled && MainActivity.instance != null){
                MainActivity.instance.onAppRecordChanged(app, false);
            }

            updateInstalledList(app, false);
        }

        else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            ProgramRecord app = buildPackageRecord(context, packageName, true);
            broadcastInstalled(context, intent.getData());

            updateInstalledList(app, true);
        }
    }

    private static void updateInstalledList(ProgramRecord app, boolean isAdd){
        // Before the list exists there is nothing to mirror, so the database write in
        // buildPackageRecord is the only effect.
        if(DataPool.appItems == null)
            return;

        synchronized (DataPool.appItems) {
            // Any old entry with the same package name is removed before appending, so each
            // package appears at most once.
            if(isAdd){
                for(ProgramRecord temp : DataPool.appItems){
                    if(temp.packageName.equals(app.packageName)){
                        // The break is required because removing during a for-each and then
                        // continuing would throw ConcurrentModificationException.
                        DataPool.appItems.remove(temp);
                        break;
                    }
                }
                DataPool.appItems.add(app);
            }else{
                for(ProgramRecord temp : DataPool.appItems){
                    if(temp.packageName.equals(app.packageName)){
                        DataPool.appItems.remove(temp);
                        break;
                    }
                }
            }

            for(ProgramRecord p : DataPool.appItems){
                L.w(p.title+" : "+ p);
            }
        }
    }

    private static void broadcastInstalled(Context context, Uri uri){
        Intent it = new Intent("cn.eltelio.zqb.installed");
        it.setData(uri);
        context.sendBroadcast(it);
    }

    // 获取应用安装卸载信息
    private ProgramRecord buildPackageRecord(Context context, String packageName, boolean isInstall) {

        AppDatabase db = AppDatabase.getInstance();

        //首先根据包名在数据库中查找
        ProgramRecord record = db.findApp(packageName);
        boolean dbHasRecord = record != null;

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // For a removed package the lookup fails, and packageInfo stays null, so the title and
            // version are left as stored.
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        // A package unknown to the database starts with its deleted and both flag fields false.
        if (record == null) {
            record = new ProgramRecord();
            record.packageName = packageName;

            record.deleted = false;

            record.flag = false;

            //软件下载标记
            record.flagB = false;
        }

        // An existing title is kept; the package label fills it only when it is empty.
        if(null != packageInfo && TextUtils.isEmpty(record.title)){
            record.title = (String) pm.getApplicationLabel(packageInfo.applicationInfo);
        }

        //用户卸载时置为true
        record.deleted = !isInstall;
        // flagB is cleared on every install and removal, whatever it held before.
        record.flagB = false;

        if(isInstall){
            // 下载管理下载任务ID
            long downloadId = 0L;
            if (AppDownloadManager.getTasks() != null) {
                for (AppDownloadTaskInfo info : AppDownloadManager.getTasks()) {
                    if (record.packageName.equals(info.packageName)) {
                        downloadId = info.id;
                        break;
                    }
                }
            }

            // An install matching a download task takes that task's id and type 2; otherwise type
            // 3 applies only when both enabled flags hold, and in any other case type keeps its
            // old value.
            if (downloadId > 0L) {
                record.id = downloadId;

                //用户安装标记
                record.type = 2;

            }else{
                if(enabled && DataPool.enabled){
                    record.type = 3;
                }
            }
        }

        if(packageInfo != null){
            record.versionCode = packageInfo.versionCode;
        }

        // The earlier lookup decides between update and insert, so each package has a single row.
        if(dbHasRecord){
            db.updateApp(record);
        }else{
            db.insertApp(record);
        }

        return record;
    }
}
