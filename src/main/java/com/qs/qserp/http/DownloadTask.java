/*
 * Runs downloads one at a time on a worker thread and resumes from the bytes already in the local
 * file. Callers queue HttpDownloadInfo requests through addDownloadTask into a queue that all
 * instances share. run takes each request, makes sure its file exists and asks the server only for
 * the missing range. It then blocks on a latch until the asynchronous OkHttp callback has written
 * the body into the file and reported the result. The client's network interceptor wraps each
 * response body so that progress reaches onProgressStart and onProgressUpdate.
 */
package com.qs.qserp.http;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载线程
 */

public class DownloadTask extends Thread implements ProgressResponseBody.ProgressListener {
    /**
     * Static, and each constructor replaces it with a client whose interceptor reports progress to
     * the instance being built.
     */
    private static OkHttpClient httpClient;
    /**
     * A new latch is made for each download; run waits on it, and each callback path counts it
     * down once to let the loop go on.
     */
    private CountDownLatch countDownLatch;
    /**
     * cachedSize is the resume offset of the current download and is read again by the response
     * callback to place the write; contentLength is set by onProgressStart for the progress ratio.
     */
    private long cachedSize=0,contentLength=0;
    /**
     * Created only by the first constructor and shared with all later instances; its capacity of
     * 10 limits how many requests can wait.
     */
    private static BlockingQueue<HttpDownloadInfo> download_queue;

    public DownloadTask(){
        if(download_queue == null)
            download_queue = new ArrayBlockingQueue<>(10);
        httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                //拦截
                                Response originalResponse = chain.proceed(chain.request());
                                //包装响应体并返回
                                return originalResponse.newBuilder()
                                        .body(new ProgressResponseBody(originalResponse.body(),DownloadTask.this))
                                        .build();
                            }
                        }
                )
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
    }

    public boolean addDownloadTask(HttpDownloadInfo downloadInfo){
        // Duplicates are judged by URL and path only, so a request that is already waiting is
        // reported as queued and not added again.
        if(download_queue.contains(downloadInfo)){
            return true;
        }
        boolean retval = false;
        try {
            // put blocks the caller while 10 requests are waiting; false is returned only if that
            // wait is interrupted.
            download_queue.put(downloadInfo);
            retval = true;
        } catch (InterruptedException e) {
            Log.d("addDownloadTask:",e.getMessage());
        }
        return retval;
    }

    @Override
    public void run() {
        while(true){
            final HttpDownloadInfo downloadInfo;
            try {
                downloadInfo = download_queue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                try {
                    // After an interrupted take the thread waits three seconds and tries again
                    // rather than ending.
                    sleep(3000);
                } catch (InterruptedException e1) { }
                continue;
            }
            final File cacheFile;
            try{
                cacheFile = new File(downloadInfo.getPath());
                if(!cacheFile.getParentFile().exists()){
                    cacheFile.getParentFile().mkdirs();
                }
                if(!cacheFile.exists()){
                    cacheFile.createNewFile();
                }
                // Checked again because createNewFile can return false without throwing; a missing
                // file is reported through the callback like any other preparation error.
                if(!cacheFile.exists()){
                    throw new Exception("Create Local file failed");
                }
            }catch (Exception e){
                if(downloadInfo.getCallback()!=null){
                    downloadInfo.getCallback().onHttpDownloadResult(downloadInfo,null,e);
                }else{
                    e.printStackTrace();
                }
                continue;
            }
            //获取本地已缓存文件大小,作为续传依据,读取失败时为0
            try {
                FileInputStream cachedIn = new FileInputStream(cacheFile);
                try {
                    // On a newly opened file stream this stands for the length already on disk, so
                    // 4096 cached bytes give the header "bytes=4096-", and a new empty file
                    // requests everything.
                    cachedSize = cachedIn.available();
                } finally {
                    cachedIn.close();
                }
            } catch (IOException e) {
                cachedSize = 0;
            }
            Request request = new Request.Builder()
                    .url(downloadInfo.getUrl())
                    .header("RANGE", "bytes=" + cachedSize + "-")
                    .build();
            //将请求添加到调度中
            countDownLatch = new CountDownLatch(1);
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(downloadInfo.getCallback()!=null)
                        downloadInfo.getCallback().onHttpDownloadResult(downloadInfo,null,e);
                    countDownLatch.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // 416 (range not satisfiable) is treated as an already complete file: nothing
                    // is written, but success is still reported with the file. Any other error
                    // status is a failed download, and nothing is written.
                    if(response.code()!=416){
                        if(!response.isSuccessful()){
                            response.close();
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        try {
                            // A 206 reply holds only the requested range, so it is written from
                            // cachedSize; a plain 200 carries the whole resource and is written
                            // from 0. With 4096 cached and a 206 of 1000 bytes, bytes 4096 to 5095
                            // are filled.
                            save(response,cacheFile,response.code()==206?cachedSize:0);
                        } catch (RuntimeException e) {
                            // save wraps IO errors in RuntimeException; they become an IOException
                            // for onFailure, which reports the error and releases the latch, and
                            // the return stops a second countdown.
                            onFailure(call, new IOException(e));
                            return;
                        }
                    }else{
                        response.close();
                    }
                    if(downloadInfo.getCallback()!=null)
                        downloadInfo.getCallback().onHttpDownloadResult(downloadInfo,cacheFile,null);
                    countDownLatch.countDown();
                }
            });
            // 线程阻塞，等待回调结果
            try {
                // Keeps one download in flight at a time; an interrupt here only ends the wait,
                // and the loop takes the next request.
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressStart(long contentLength) {
        Log.i(this.getClass().getSimpleName(), "Download Start-->length:" + contentLength);
        this.contentLength = contentLength;
    }
    @Override
    public void onProgressUpdate(long totalBytes, boolean done) {
        Log.i(this.getClass().getSimpleName(),
                "download progress:" + (totalBytes * 1.0f / this.contentLength));
        if (done) {
            Log.i(this.getClass().getSimpleName(), "Download Complete");
        }
    }
//====================================私有方法====================================
    /**
     * 储存文件
     * @param response           响应实体
     * @param destination           文件储存路径副本
     * @param startsPoint           断点位置
     */
    private void save(Response response, File destination, long startsPoint) {
        // Maps the file region that starts at startsPoint and is as long as the body's declared
        // length, then copies the stream into it; a map that reaches past the end of the file
        // makes the file grow to cover it.
        ResponseBody responseBody = response.body();
        InputStream in = responseBody.byteStream();
        FileChannel channelOut = null;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(destination, "rwd");
            channelOut = randomAccessFile.getChannel();
            // 内存映射文件
            MappedByteBuffer mappedBuffer = channelOut.map(
                    FileChannel.MapMode.READ_WRITE, startsPoint,
                    responseBody.contentLength());
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1 ) {
                mappedBuffer.put(buffer, 0, len);
            }
        }catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }finally {
            // Stream, channel and file are closed whether or not the copy succeeded; IO errors
            // while closing are only printed, never rethrown.
            try {
                in.close();
                if (channelOut != null) {
                    channelOut.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
