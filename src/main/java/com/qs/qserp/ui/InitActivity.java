/*
 * Startup screen that runs a chain of steps once the bound service connects: it checks storage,
 * phone and camera permissions in turn, then fetches version data from the server. The background
 * HTTP callback fills the shared version field and posts message 1 to show an upgrade dialog or
 * message 2 to register for ACTION_SMACK_STATE broadcasts and query the service. That broadcast
 * routes to MainActivity or LoginActivity and finishes this screen. Any failure hides the progress
 * views and shows an error text whose tap restarts the chain from checkPermission.
 */
package com.qs.qserp.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.orhanobut.logger.Logger;
import com.qs.qserp.AppApplication;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Http;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.callback.HttpCallback;
import com.qs.qserp.model.Version;

import java.io.File;
import java.io.IOException;

public class InitActivity extends BaseServiceActivity{

    /**
     * These request codes route results in onRequestPermissionsResult; both storage permissions
     * share 1000, so a grant for either reruns the whole chain.
     */
    private final int REQUEST_PERMISSION_STORAGE = 1000;
    private final int REQUEST_PERMISSION_PHONE = 1100;
    private final int REQUEST_PERMISSION_CAMERA = 1200;

    // 等待初始化时间
    private final int sleepTime = 2000;

    /**
     * Set from the HTTP onBackground callback and read later by upgrade when message 1 is handled.
     */
    private Version version;

    private TextView tvInfo;

    private TextView tvErrorInfo;

    private ProgressBar progressBar;

    private AQuery aq;

    /**
     * Holds the downloaded APK once the download reports HTTP 200.
     */
    private File newVersionFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init);

        tvInfo = findViewById(R.id.tv_info);
        tvErrorInfo = findViewById(R.id.tv_errorinfo);
        progressBar = findViewById(R.id.loading_progress);

        // Bound to this activity and used in upgrade to download with a progress dialog.
        aq = new AQuery(this);
    }

    /**
     * 处理初始化异常
     * 隐藏进度轮，显示错误信息，点击重试
     */
    private void setRetryInit() {
        // Every retry tap reruns checkPermission from the first permission, not from the step that
        // failed.
        progressBar.setVisibility(View.GONE);
        tvInfo.setVisibility(View.GONE);
        tvErrorInfo.setVisibility(View.VISIBLE);
        tvErrorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvErrorInfo.setVisibility(View.GONE);
                tvInfo.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                checkPermission();
            }
        });
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // The chain starts only here because message 2 later calls mService, which needs the
        // connection.
        checkPermission();
    }

    /**
     * A false result from any check stops the chain at that step with a retry prompt. A grant
     * reported through onRequestPermissionsResult calls this method again from the top.
     */
    private void checkPermission() {
        tvErrorInfo.setVisibility(View.GONE);
        tvInfo.setText("正在检查权限...");
        // 存储权限
        if(!AppApplication.requestPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "应用需要存储权限，以存取作业照片",
                REQUEST_PERMISSION_STORAGE)) {
            tvErrorInfo.setText("应用无存储权限\n请开启权限点击重试");
            setRetryInit();
            return;
        }
        // 读取权限
        if(!AppApplication.requestPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE, "应用需要存储权限，以存取作业照片",
                REQUEST_PERMISSION_STORAGE)) {
            tvErrorInfo.setText("应用无存储权限\n请开启权限点击重试");
            setRetryInit();
            return;
        }
        if(!AppApplication.requestPermission(this,
                Manifest.permission.READ_PHONE_STATE, "应用需要电话权限，以识别用户设备",
                REQUEST_PERMISSION_PHONE)) {
            tvErrorInfo.setText("应用需要电话权限\n请开启权限点击重试");
            setRetryInit();
            return;
        }
        if(!AppApplication.requestPermission(this,
                Manifest.permission.CAMERA, "应用需要拍照权限",
                REQUEST_PERMISSION_CAMERA)) {
            tvErrorInfo.setText("应用无拍照权限\n请开启权限点击重试");
            setRetryInit();
            return;
        }
        // 检查新版本
        checkUpdate();
    }

    // 1：下载升级；2：注册smack服务连接状态并检查连接
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: upgrade(); break;
                case 2: {
                    tvInfo.setText("正在初始化程序...");
                    // The login outcome arrives through the ACTION_SMACK_STATE broadcast handled
                    // in onReceiveBroadcast. A false return here only shows the retry prompt.
                    registReceiver("ACTION_SMACK_STATE");
                    try {
                        if(!mService.getConnectionState()) {
                            Logger.d("getConnectionState failed");
                            tvErrorInfo.setText("获取服务状态失败");
                            setRetryInit();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        tvErrorInfo.setText("程序服务发生异常");
                        setRetryInit();
                    }
                } break;
            }
        }
    };

    @Override
    protected void onReceiveBroadcast(Intent intent) {
        if (intent.getAction().equals("ACTION_SMACK_STATE")) {
            // State 2 means logged in. A missing extra defaults to 0, which routes to
            // LoginActivity.
            int mConnect = intent.getIntExtra("BUNDLE_CONNECTION_STATE", 0);
            if (mConnect == 2) {
                // 已登陆
                // 程序检测onCreate就调用 不能启动多个主界面
                if (AppApplication.getActivityLifecycle().getCreated() < 2)
                    startActivity(new Intent(this, MainActivity.class));
            } else {
                // 进入登陆
                startActivity(new Intent(this, LoginActivity.class));
            }
            // Runs for every ACTION_SMACK_STATE broadcast, even when MainActivity was skipped
            // because one already exists.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch(requestCode) {
            case REQUEST_PERMISSION_STORAGE: {
                // An empty grantResults array is treated the same as a denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermission();
                }else {
                    tvErrorInfo.setText("应用无SD卡权限\n请开启权限并点击重试");
                    setRetryInit();
                    return;
                }
            } break;
            case REQUEST_PERMISSION_PHONE: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermission();
                }else {
                    tvErrorInfo.setText("应用需要电话权限\n请开启权限并点击重试");
                    setRetryInit();
                    return;
                }
            } break;
            case REQUEST_PERMISSION_CAMERA: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermission();
                }else {
                    tvErrorInfo.setText("应用需要拍照权限\n请开启权限并点击重试");
                    setRetryInit();
                    return;
                }
            } break;
            // Unknown request codes go to the superclass unchanged.
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 获取当前版本号
    private String getVersion() {
        // Returns the installed versionCode as a decimal string, so 42 becomes "42". The string
        // stays empty if the package lookup fails.
        String versionCode = "";
        try {
            versionCode = String.valueOf(this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }

    // 获取服务器版本号
    private void checkUpdate() {
        tvInfo.setText("正在检查更新...");
        // The boolean returned by onBackground is the success flag checked in onMain, and
        // errorInfo carries the failure reason between the two.
        Http.getRequest(AppApplication.VERSION_URL, new HttpCallback() {
            String errorInfo = null;
            @Override
            public boolean onBackground(String str) {
                if (str == null) {
                    errorInfo = "网络连接出错";
                    return false;
                }
                Logger.d(str);
                version = Utils.jsonToObj(str, Version.class);
                if (version == null) {
                    Logger.i("json error "+(str == null ? "" : str.toString()));
                    errorInfo = "数据解析出错";
                    return false;
                }
                // 比较版本号
                if(compareVersion(version.version, getVersion()) > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
                return true;
            }

            @Override
            public void onMain(boolean success) {
                if(!success) {
                    tvErrorInfo.setText("获取更新数据失败" + (errorInfo==null?"":errorInfo)+"\n点击重试");
                    setRetryInit();
                }
            }
        });
    }

    /**
     * Compares versions as dot-separated integers. A null value sorts lowest and identical strings
     * return 0. The first differing segment decides, so "1.10" vs "1.9" gives 1. A non-numeric
     * segment throws NumberFormatException.
     */
    private int compareVersion(String version1, String version2) {
        if (version1 == null) {
            return version2 == null ? 0 : -1;
        }
        if (version2 == null) {
            return (version1 == null) ? 0 : 1;
        }
        if (version1.equals(version2)) {
            return 0;
        }
        int diff = 0;
        int start = 0;

        String[] array1 = version1.split("\\.");
        String[] array2 = version2.split("\\.");
        int min = Math.min(array1.length, array2.length);

        for (start=0; start<min; start++) {
            diff = Integer.parseInt(array1[start]) - Integer.parseInt(array2[start]);
            if (diff != 0) {
                break;
            }
        }

        if (diff != 0) {
            return (diff > 0) ? 1: -1;
        }

        // Reaching here means every shared segment matched and start equals min. Any nonzero
        // trailing segment on the longer side decides, so "1.2.1" vs "1.2" gives 1 while "1.2.0"
        // vs "1.2" gives 0.
        for (int i=start; i< array1.length; i++) {
            if (Integer.parseInt(array1[i]) > 0) {
                return 1;
            }
        }
        for (int i=start; i< array2.length; i++) {
            if (Integer.parseInt(array2[i]) > 0) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. Appending the separator
     * stops "/a/bc" from counting as inside "/a/b". An IOException counts as outside.
     */
    private boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void upgrade() {
        tvInfo.setText("正在下载更新...");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The file name from the server is appended to the app path, so the
                        // isInsideDir check below rejects names such as "../x.apk" that resolve
                        // outside it.
                        final String path = AppApplication.path + version.file_name;
                        ProgressDialog dialog1 = new ProgressDialog(InitActivity.this);
                        dialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        dialog1.setIndeterminate(false);
                        dialog1.setCancelable(false);
                        dialog1.setInverseBackgroundForced(false);
                        dialog1.setCanceledOnTouchOutside(false);
                        dialog1.setTitle("下载中...");
                        File file = new File(path);
                        if(!isInsideDir(new File(AppApplication.path), file)) {
                            tvErrorInfo.setText("升级失败，请联系管理员\n点击重试");
                            Toast.makeText(InitActivity.this,"升级失败\n请联系管理员",Toast.LENGTH_SHORT).show();
                            setRetryInit();
                            return;
                        }
                        // Creates a missing parent directory; otherwise removes any earlier file
                        // of the same name so the download writes fresh.
                        if(!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }else if(file.exists()){
                            file.delete();
                        }
                        // The download URL is the server's url and file_name joined with no
                        // separator, and dialog1 shows the progress.
                        aq.progress(dialog1).download(version.url+version.file_name, file, new AjaxCallback<File>() {
                            @Override
                            public void callback(String url, final File file, AjaxStatus status) {
                                if (status.getCode() == 200) {
                                    newVersionFile = file;
                                    AppApplication.installApk(InitActivity.this, newVersionFile);
                                    // 安装后程序仍在运行时提示失败并允许重试
                                    tvErrorInfo.setText("安装应用失败，请联系管理员\n点击重试");
                                    setRetryInit();
                                }else {
                                    tvErrorInfo.setText("升级失败，请联系管理员\n点击重试");
                                    Toast.makeText(InitActivity.this,"升级失败\n请联系管理员",Toast.LENGTH_SHORT).show();
                                    setRetryInit();
                                }
                            }
                        });
                    }
                });
        // A forced update offers only OK. Otherwise a cancel button skips the upgrade and
        // continues with message 2.
        if (version.force) {
            builder.setMessage("发现新版本， 请点击确定按钮升级\n\n升级日志：\n\n"+version.update_log);
        }else {
            builder.setMessage("发现新版本，是否升级？\n\n升级日志：\n\n"+version.update_log);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.sendEmptyMessage(2);
                }
            });
        }
        // Not cancelable, so the back key cannot dismiss the dialog and leave the chain with no
        // next step.
        builder.setCancelable(false);
        builder.show();
    }
}
