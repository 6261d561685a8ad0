/*
 * Uploads queued files one at a time to Qiniu storage from background threads, and shows
 * notifications for the queue size and for repeated timeouts. addUploadTask puts an UploadInfo on
 * the blocking queue and calls startUploadOnNewRun. That method refreshes the count notification
 * and starts a new thread only when no upload is running and no task is current. Each thread takes
 * one task, fetches the upload token on first use and hands the file to a shared UploadManager.
 * The completion handler clears currentTask and isInUploading, then calls startUploadOnNewRun
 * again, which chains the next upload.
 */
package com.qs.qserp.Utils;

import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.orhanobut.logger.Logger;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.FileRecorder;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qs.qserp.AppService;
import com.qs.qserp.model.UploadInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;

public class UploadTask implements Runnable {

  /**
   * Static, so one manager, built on the first upload, serves every instance; its resume-record
   * folder is the parent directory of that first file.
   */
  private static UploadManager uploadManager;
  private volatile boolean isInUploading; // 是否正在上传;
  /**
   * Static and reassigned by each constructor, so all instances use the queue given to the most
   * recently built one.
   */
  private static BlockingQueue<UploadInfo> upload_queue;
  private final AppService mService;
  /**
   * taskSize is the queue length last seen and oldsize the count last shown, so the notification
   * is only reissued when the count changes.
   */
  private int taskSize = 0;
  private int oldsize = 0;
  /**
   * Fetched lazily and cached across uploads; set back to null on a 401 or -5 status so the next
   * upload fetches a new one.
   */
  private String qiniuUploadToken;
  /**
   * Counts -1001 timeouts and is reset to zero each time it reaches 5.
   */
  private int timeoutTotal = 0;
  /**
   * Time the timeout notification was last shown, used to show it at most once per 60000 ms.
   */
  private long lastShowTimeout = 0;
  /****
   * 当前上传任务;
   */
  private volatile UploadInfo currentTask;

  public UploadTask(AppService mService, BlockingQueue _queue) {
    upload_queue = _queue;
    if (_queue == null) {
      // Default capacity is 20, so addUploadTask blocks once 20 tasks are waiting.
      upload_queue = new ArrayBlockingQueue<UploadInfo>(20);
    }
    this.mService = mService;
  }

  public UploadTask(AppService mService) {
    this(mService, null);
  }

  public boolean addUploadTask(UploadInfo task) {
    boolean success = false;
    try {
      // put blocks while the queue is full; if interrupted, the task is not added and false is
      // returned, but the restart check still runs.
      upload_queue.put(task);
      success = true;
    } catch (InterruptedException e) {
      Log.d("adduploadinfotoqueue:", e.getMessage());
    }
    startUploadOnNewRun();
    return success;
  }

  public void updateTaskNotif() {
    //通知显示;
    if (taskSize == 0 || taskSize == oldsize) return;
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.mService);
    try {
      String ticker = taskSize+"张图片正在上传中，请保持网络畅通以保证图片上传完成";
      mBuilder.setTicker(ticker).setContentTitle(ticker);
      mBuilder.setContentText("请耐心等待"+taskSize+"个上传任务完成");
      mBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
      mService.sendNotification(326379, mBuilder.getNotification());
      oldsize = taskSize;
    } catch (Exception e1) {
      Log.e("FTP", e1.getMessage());
    }
  }

  public void updateTimeoutNotif() {
    long now = System.currentTimeMillis();
    Log.e("FTP Task", ""+(now-lastShowTimeout));
    // Fewer than 60000 ms since the last timeout notification means nothing is shown.
    if(now-lastShowTimeout < 60000) return;
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.mService);
    try {
      String ticker = "图片上传任务超时";
      mBuilder.setTicker(ticker).setContentTitle(ticker);
      mBuilder.setContentText("当前网络状况较差，请及时更换网络");
      mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
      mBuilder.setAutoCancel(true);
      mService.sendNotification(234567, mBuilder.getNotification());
      lastShowTimeout = now;
    } catch (Exception e1) {
      Log.e("FTP", e1.getMessage());
    }
  }

  /**
   * 判断是否需要重新启动上传
   */
  private synchronized void startUploadOnNewRun() {
    // An empty queue removes the count notification and resets both counters, so a later count
    // equal to the old one is shown again.
    if (upload_queue.size() > 0) {
      taskSize = upload_queue.size();
      updateTaskNotif();
    }else {
      mService.deleteNotification(326379);
      taskSize = 0;
      oldsize = 0;
    }
    // The completion handler re-queues through addUploadTask while currentTask is still set, so no
    // thread starts there; its later call, made after clearing currentTask, starts the next one.
    if (!isInUploading &&
        currentTask == null) {
      isInUploading = true;
      new Thread(this).start();
    }
  }

  private void startUpload() {
    try {
      if (qiniuUploadToken == null) {
        qiniuUploadToken = Http.getRequestSync(AppService.qiniuUploadTokenURL);
      }
	  
      // Without a usable token the upload stops, and startUploadOnNewRun spawns a new thread,
      // which tries to fetch the token again.
      if (Utils.validIsNull(qiniuUploadToken)) {
        Logger.e("qiniu上传凭证生成错误");
        isInUploading = false;
        this.startUploadOnNewRun();
        return;
      }

      // take blocks this thread until a task arrives.
      currentTask = upload_queue.take();
      if (currentTask == null) {
        //队列完成
        if(timeoutTotal == 0 && System.currentTimeMillis() - lastShowTimeout >= 60000) {
          mService.deleteNotification(234567);
          Log.e("FTP task", "delete notification");
          lastShowTimeout = 0;
          timeoutTotal = 0;
        }
        Log.d("startUpload", "上传队列已完成");
        isInUploading = false;
      }else{
        isInUploading = true;
        String sourcefilepath = currentTask.getSourcefilepath();
        File file = new File(sourcefilepath);
        // A missing source file is reported to the task's callback as FileNotFoundException and
        // dropped, not re-queued; state is cleared first so the restart can spawn the next thread.
        if (!file.exists() || !file.isFile()) {
          UploadInfo missingTask = currentTask;
          currentTask = null;
          isInUploading = false;
          if (null != missingTask.getHttpUploadCallback()) {
            missingTask.getHttpUploadCallback().onHttpUploadResult(missingTask,
                new FileNotFoundException("文件不存在"));
          }
          this.startUploadOnNewRun();
          return;
        } else {

          String path = "";
          String fileLabel = "";
          if (currentTask.getDestfilepath().length() > 0) {
            path = currentTask.getDestfilepath() + File.separator;
          }
          // The remote name is the part after the first '=' in the file name. For example,
          // destfilepath "img" with file "12=photo.jpg" gives the key "img/photo.jpg", and "a=b=c"
          // gives "b". With no '=' the whole name is used.
          String[] filelbs = file.getName().split("=");
          if (filelbs.length > 1) {
            //有文件名;
            fileLabel = filelbs[1];
          } else {
            Logger.d(sourcefilepath);
            fileLabel = filelbs[0];
          }
          String needUploadFileKey = path + fileLabel;
          if (uploadManager == null) {
            final String folder = file.getParent();
            FileRecorder file_recorder = new FileRecorder(folder);
            // 断点续传记录文件名为 ".文件名.up"
            KeyGenerator key_recorder = new KeyGenerator() {
              @Override
              public String gen(String key, File file) {
                return gen(key, file.getName());
              }

              @Override
              public String gen(String key, String localFileName) {
                String fileName = "." + localFileName + ".up";
                return fileName;
              }
            };

            Configuration config = new Configuration.Builder()
                .useConcurrentResumeUpload(true)
                .concurrentTaskCount(10)
                .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)
                .chunkSize(512 * 1024)
                .putThreshold(1536 * 1024)
                .connectTimeout(30)
                .responseTimeout(60)
                .retryMax(3)
                .recorder(file_recorder, key_recorder)
                .zone(new AutoZone())
                .build();
            uploadManager = new UploadManager(config);
          }

          // put returns at once and the outcome arrives in the handler, which reads currentTask;
          // the field stays set until the handler clears it at its end.
          uploadManager.put(sourcefilepath, needUploadFileKey, qiniuUploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
              Logger.d("startUpload--->complete:" + key + "\n" + info + "\n" + response);
              if(info.isOK()){
                String sourcefilepath = currentTask.getSourcefilepath();
                File file = new File(sourcefilepath);
                // The local file is deleted only after a successful upload and only if the task
                // asks for it.
                if (file.exists() && currentTask.isDelete()) {
                  file.delete(); // 删除上传成功的文件;
                }
                // 一个文件上传完成后的处理;
                if (null != currentTask.getHttpUploadCallback()) {
                  currentTask.getHttpUploadCallback().onHttpUploadResult(currentTask, null);
                }
              }else{
                // These statuses discard the cached token so the next attempt fetches a fresh one.
                if(info.statusCode == 401 || info.statusCode == -5){
                  qiniuUploadToken = null;
                }
                // Read as needRetry() || (status != -6 && status != -3). Only -6 or -3 without
                // needRetry() drops the task, and its callback is told.
                if(info.needRetry() || info.statusCode != -6 && info.statusCode != -3) {
                  //重新添加队列;
                  addUploadTask(currentTask);
                } else if (null != currentTask.getHttpUploadCallback()) {
                  currentTask.getHttpUploadCallback().onHttpUploadResult(currentTask,
                      new FileNotFoundException(info.toString()));
                }
                Logger.e(key + "\n" + info.toString() + "\n" + response);
              }
              // Checked on success and failure alike. The counter is only reset here, so five
              // -1001 statuses, whether in a row or spread out, trigger one throttled timeout
              // notification, and then counting restarts.
              if(info.statusCode == -1001) {   //time out
                timeoutTotal++;
                Log.d("FTP Task", "time out:"+timeoutTotal);
                if(timeoutTotal >= 5) {
                  updateTimeoutNotif();
                  timeoutTotal = 0;   //重置;
                }
              }
              // Clearing state last lets startUploadOnNewRun spawn a thread for the next queued
              // task.
              currentTask = null;
              isInUploading = false;
              startUploadOnNewRun();
            }
          }, null);

        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any exception re-queues the current task, if one was taken, and then restarts the loop.
      if (currentTask != null) {
        this.addUploadTask(currentTask);
      }
      currentTask = null;
      isInUploading = false;
      this.startUploadOnNewRun();
    }
  }

  @Override
  public void run() {
    // Each thread takes at most one task; the next thread is started from the completion handler
    // or from an error path.
    startUpload();
  }

}
