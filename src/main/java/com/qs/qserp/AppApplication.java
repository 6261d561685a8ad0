/*
 * Sets up process-wide state when the app starts and exposes it through static members that the
 * rest of the app calls: the application context, shared preferences with their editor, the
 * request handler and the activity lifecycle tracker. onCreate installs this object as the default
 * uncaught-exception handler, makes the logger pass only errors, starts the analytics SDK and
 * fills the static context and preference fields. Any static helper here that uses those fields
 * needs onCreate to have run first. Other helpers request runtime permissions, keeping a
 * per-permission request counter in preferences, and they also open system settings, install an
 * APK, cache login credentials and post requests to the server with the user token.
 */
package com.qs.qserp;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.multidex.MultiDex;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.qs.qserp.Utils.Http;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.callback.HttpCallback;
import com.qs.qserp.callback.ServiceNofityCallbackStub;
import com.qs.qserp.handler.ActivityLifecycleHandler;
import com.qs.qserp.handler.AppHandler;
import com.qs.qserp.ui.InitActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppApplication extends Application implements java.lang.Thread.UncaughtExceptionHandler {
    /**
     * Captured in onCreate just before this object replaces it as the default handler.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Server addresses; they are public and not final, so other code can reassign them.
     */
    public static String URL_INSPECT_REPORT = "http://app.example/wx/record/detail/";
    public static String VERSION_URL = "http://app.example/version/sun.js";
    public  static String IMAGE_URL = "http://images.app.example/";

    public static final int REQUEST_SERVER_TIMEOUT = 40000;
    public static Context sAppContext;
    public static SharedPreferences.Editor sPreferenceEdit;
    public static SharedPreferences sSharedPreference;
    /**
     * Root folder on external storage, ending in a separator so the hidden subfolders below can be
     * appended directly; each of those also ends in a separator. Computed at class load.
     */
    public static String path = Environment.getExternalStorageDirectory() + File.separator + ".erp" + File.separator;
    public static String tmpPic = path + ".tmpPic" + File.separator;
    public static String chatCache = path + ".chat" + File.separator;
    public static String uploadPath = path + ".uploadPic" + File.separator;

    public static final String DATA_STORAGE_PATH = path;
    public static final String STUFF_DATABASE_PATH = path + ".db";
    /**
     * Null until it is assigned elsewhere; requestServer adds it to a request only when it is
     * non-null.
     */
    public static String mUserToken = null;
    public static float signImageSizeRate = 1.3333333f;
    public static boolean logined = false;
    public static int REQUEST_PERMISSION_CODE = 100;
    /**
     * An empty or missing action is logged as an error. A chat message has its payload logged at
     * debug level, which the error-only adapter set in onCreate drops. Any other action is
     * rebroadcast unchanged through sAppContext, so this needs onCreate to have run.
     */
    public static ServiceNofityCallbackStub sNotifyCallback = new ServiceNofityCallbackStub() {
        @Override
        public void receiveServiceNotify(Intent intent) throws RemoteException {
            if (TextUtils.isEmpty(intent.getAction())) {
                Logger.e("receiveServiceNotify with None Action");
            } else {
                switch (intent.getAction()) {
                    case "ACTION_RECEIVED_CHAT_MESSAGE":
                        String msg = intent.getStringExtra("BUNDLE_BROADCAST_DATA");
                        Logger.d(msg);
                        break;
                    default:
                        sAppContext.sendBroadcast(intent);
                        break;
                }

            }
        }
    };
    /**
     * Created at class load and shared through getAppHandler; the crash handler also posts to it.
     */
    public static final AppHandler mRequestHandler = new AppHandler();
    private static ActivityLifecycleHandler sLifecycleHandler = new ActivityLifecycleHandler();


    @Override
    public void onCreate() {
        super.onCreate();
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // 可选
                .methodCount(1)         // 显示的方法行数，可选
                .methodOffset(5)        // 隐藏内部方法调用到偏移量，可选
                .tag("ERP")   // 每个日志的全局标记。可选，默认为PRETTY_LOGGER
                .build();

        // Every priority below ERROR is dropped, so Logger.d calls in this app print nothing.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                //只在错误状态下输出日志
                return priority >= Log.ERROR;
            }
        });

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        this.registerActivityLifecycleCallbacks(sLifecycleHandler);
        // From here on, the static helpers can use the context and preferences; code that runs
        // earlier sees them as null.
        sAppContext = getApplicationContext();
        sSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        sPreferenceEdit = sSharedPreference.edit();

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before onCreate so that classes in secondary dex files can be
        // loaded.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.d("AppHandler onTerminate");
    }

    /**
     * Runs on the crashing thread. It reports the error to analytics, tries a toast and stops the
     * app service. It schedules a restart of InitActivity only if the last recorded restart was
     * more than five minutes ago. Example: a first crash at time T records T and restarts one
     * second later; a crash at T plus three minutes sees 180000 ms, which is not above 300000, so
     * no restart is scheduled and T stays stored.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();
        MobclickAgent.reportError(this, e);
        long lastKillTime = sSharedPreference.getLong("last_kill_time", 0);
        try {
            // Toast can throw on a thread without a Looper; the error is caught so that the
            // service stop and restart still run.
            Toast.makeText(getApplicationContext(),"很抱歉,程序出现异常,即将退出并稍后自动重启.",Toast.LENGTH_SHORT).show();
        } catch (RuntimeException toastError) {
            toastError.printStackTrace();
        }
        stopService(AppService.SERVICE_INTENT);
        // With no stored time, the default of 0 makes the difference far above five minutes, so
        // the first crash always schedules a restart.
        if ((System.currentTimeMillis() - lastKillTime) > 5 * 60 * 1000) {//5分钟超时
            Intent intent = new Intent(getApplicationContext(), InitActivity.class);
            PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
            //记录重启时间戳 不然容易陷入崩溃重启循环
            sPreferenceEdit.putLong("last_kill_time", System.currentTimeMillis());
            // commit writes synchronously, so the timestamp is stored before the process goes
            // down.
            sPreferenceEdit.commit();
        }

        // Message code 100 goes to the shared AppHandler, which decides what it means.
        getAppHandler().sendEmptyMessage(100);
    }

    /**
     * 权限申请封装方法
     *
     * @param context
     * @param permission     权限名称
     * @param permissionTips 权限描述
     * @param requestCode    请求码
     * @return true：已有权限（申请成功），false：没有权限
     */
    public static boolean requestPermission(Activity context, String permission, String permissionTips, int requestCode) {

        // Returns true only when the permission is already granted. Every other path shows a
        // dialog or starts a system request and returns false, and the result of a system request
        // arrives later through the activity's permission result callback with requestCode.
        if (AppApplication.selfPermissionGranted(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {

            // When the system asks for a rationale, the tips are shown first in a dialog that
            // cannot be cancelled, and the system request starts only after a tap on the positive
            // button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

                alertBuilder.setIcon(R.mipmap.ic_launcher);

                alertBuilder.setTitle("权限请示说明");

                alertBuilder.setMessage(permissionTips);

                alertBuilder.setCancelable(false);
                alertBuilder.setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppApplication.requestPermissions(context, new String[]{permission}, requestCode);
                    }
                });
                alertBuilder.show();
            } else {
                // The counter, kept in preferences under the permission name, is raised by
                // requestPermissions. Example: with count 0 the system is asked and the count
                // becomes 1; a later call with count 1 and no rationale shows the settings dialog
                // instead.
                int deny_count = sSharedPreference.getInt(permission, 0);
                if (deny_count < 1) {//默认系统申请权限不超过1次
                    AppApplication.requestPermissions(context, new String[]{permission}, requestCode);
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setIcon(R.mipmap.ic_launcher);
                    alertBuilder.setTitle("权限设置说明");
                    alertBuilder.setMessage(permissionTips);
                    alertBuilder.setCancelable(false);
                    alertBuilder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (permission) {
                                // The install-from-unknown-sources permission has its own settings
                                // screen; any other permission opens the app's details page.
                                case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                                    openAppSetting(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    break;
                                default:
                                    openAppSetting(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    break;
                            }
                        }
                    });
                    alertBuilder.show();
                }
            }

        }
        return false;
    }

    /**
     * Raises the counter of each permission in preferences as soon as the system request starts,
     * whatever the user then answers.
     */
    public static void requestPermissions(Activity context, String[] permission, int requestCode) {

        ActivityCompat.requestPermissions(context, permission, requestCode);
        for (String perm : permission) {
            int deny_count = sSharedPreference.getInt(perm, 0);
            sPreferenceEdit.putInt(perm, deny_count + 1);
        }
        sPreferenceEdit.commit();
    }

    /**
     * A null or empty action falls back to the app details screen. The package URI points the
     * screen at this app, and NEW_TASK is needed because the start comes from the application
     * context rather than from an activity.
     */
    public static void openAppSetting(String action) {
        Intent intent = new Intent();
        if (TextUtils.isEmpty(action)) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else {
            intent.setAction(action);
        }

        //注意添加Category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + sAppContext.getPackageName()));
        //必须添加的Flag
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        sAppContext.startActivity(intent);
    }

    /**
     * Returns false when the file is missing or no content URI can be built for it, and true once
     * the installer is started. Up to API 23 a plain file URI is used; above that the file is
     * shared through a FileProvider whose authority is the package name plus .provider, with URI
     * grants added.
     */
    public static boolean installApk(Activity context, File apkFile) {
        if (!apkFile.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            fileUri = Uri.fromFile(apkFile);
        } else {

            try {
                fileUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getApplicationContext().getPackageName() + ".provider", apkFile);
            } catch (Exception e) {
                Log.e("installApk", Utils.getExceptionInfo(e));
                Misc.toast("apk安装路径配置错误");
                return false;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        context.getApplicationContext().startActivity(intent);
        return true;
    }

    /**
     * Below API 26 no extra permission is needed. From API 26 on, if installs from unknown sources
     * are not yet allowed, the request goes through requestPermission with request code 0.
     */
    public static boolean requestPackageInstall(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return true;
        }
        boolean haveInstallPermission = sAppContext.getPackageManager().canRequestPackageInstalls();
        if (haveInstallPermission) {
            return true;
        }
        return requestPermission(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES, "需要设置系统允许安装未知来源的软件，才能自动安装更新", 0);

    }

    @Override
    public int checkSelfPermission(String permission) {
        return super.checkSelfPermission(permission);
    }

    /**
     * Reports granted below API 23, and also when this package's own info cannot be found.
     */
    public static int selfPermissionGranted(String permission) {
        // For Android < Android M, self permissions are always granted.
        int result = PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdkVersion = -1;
            try {
                final PackageInfo info = sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0);

                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return PackageManager.PERMISSION_GRANTED;
            }

            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                result = sAppContext.checkSelfPermission(permission);
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(sAppContext, permission);
            }
        }

        return result;
    }

    public static AppHandler getAppHandler() {
        return mRequestHandler;

    }

    /**
     * These queries forward to the lifecycle tracker that onCreate registers.
     */
    public static boolean isAppVisible() {
        return sLifecycleHandler.isAppVisible();
    }

    public static boolean isAppInForeground() {
        return sLifecycleHandler.isAppInForeground();
    }

    public static boolean isAppAlive() {
        return sLifecycleHandler.isAppAlive();
    }

    public static ActivityLifecycleHandler getActivityLifecycle() {
        return sLifecycleHandler;
    }


    /**
     * In-memory copies of the credentials, filled from preferences on first read or by the
     * setters.
     */
    private static String mUsername;
    private static String mPassword;

    /**
     * Updates memory and preferences together; commit blocks until the value is written.
     */
    public static void setUserName(String user) {
        mUsername = user;

        sPreferenceEdit.putString("mUsername", user);
        sPreferenceEdit.commit();

    }

    public static String getUserName() {
        // The first read loads the stored value and caches it, using an empty string when nothing
        // is stored.
        if (mUsername == null) {
            mUsername = sSharedPreference.getString("mUsername", "");
        }
        return mUsername;
    }

    public static String getPassword() {
        // Unlike getUserName, this does not cache the stored value, so each call reads preferences
        // until setPassword runs.
        if (mPassword == null) {
            return sSharedPreference.getString("mPassword", "");
        }
        return mPassword;
    }

    public static void setPassword(String passworld) {
        mPassword = passworld;

        sPreferenceEdit.putString("mPassword", passworld);
        sPreferenceEdit.commit();

    }

    /**
     * A null or empty map is sent as no parameters; any other map is serialised to JSON.
     */
    public static void requestServer(final String url, Map<String, String> datas_map, final HttpCallback pcallback) {
        if (datas_map == null || datas_map.size() < 1) {
            requestServer(url, "", pcallback);
        } else {
            requestServer(url, Utils.objToJson(datas_map), pcallback);
        }
    }

    public static void requestServer(final String url, final String datas, final HttpCallback pcallback) {
        // Without data or a token, an empty map is posted.
        Map<String, String> requestData = new HashMap<>();
        // The JSON goes under the key params only when it is non-empty; the token goes under the
        // header key only when one is set.
        if (datas != null && datas.length() > 0) {
            requestData.put("params", datas);
        }
        if (mUserToken != null){
            requestData.put(Http.HEADER_TOKEN,mUserToken);
        }
        Http.postRequest(url, requestData, pcallback);
    }

}
