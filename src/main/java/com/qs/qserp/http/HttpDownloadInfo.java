/*
 * Describes one download request, made of a URL, a local path, an optional callback and a
 * free-form obj. Equality uses URL and path alone, so the download queue can spot repeats.
 */
package com.qs.qserp.http;

import java.io.File;

public class HttpDownloadInfo {
    private String url,path;
    private Object obj;
    private HttpDownloadCallback callback;

    public HttpDownloadInfo(String url){
        this(url,null);
    }
    public HttpDownloadInfo(String url,String path){
        this(url,path,null);
    }
    public HttpDownloadInfo(String url,String path,HttpDownloadCallback callback){
        setUrl(url);
        setPath(path);
        setCallback(callback);
    }

    public String getUrl(){
        // Null comes back as an empty string, so equals and hashCode never dereference null.
        return url!=null ? url : "";
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getPath(){
        return path!=null ? path : "";
    }

    public void setPath(String path){
        this.path = path;
    }

    public HttpDownloadCallback getCallback(){
        return callback;
    }

    public void setCallback(HttpDownloadCallback callback){
        this.callback = callback;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    @Override
    public boolean equals(Object obj){
        if(obj == null)
            return false;
        if(!(obj instanceof HttpDownloadInfo))
            return false;
        if(this==obj)
            return true;
        HttpDownloadInfo info = (HttpDownloadInfo)obj;
        return getUrl().equals(info.getUrl()) && getPath().equals(info.getPath());
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares, so equal requests get the same hash; a
        // null path and an empty path hash alike because both read as "".
        return 31 * getUrl().hashCode() + getPath().hashCode();
    }

//==============================定义等待地址内容返回的回调==============================
    public interface HttpDownloadCallback {
        /**
         * DownloadTask passes a null file together with the exception on failure, and passes the
         * file with a null exception on success.
         */
        void onHttpDownloadResult(final HttpDownloadInfo downloadInfo,final File file, final Exception e);
    }
}
