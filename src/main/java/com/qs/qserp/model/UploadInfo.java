/*
 * Describes one upload: a source path, a destination path, an id, a delete flag, an attached
 * object of any type, and a callback that receives this upload together with any exception.
 * initFile prepares the local copy before sending. It makes sure the upload directory exists,
 * copies the source into it under a name built from both paths, and returns the path of that copy.
 */
package com.qs.qserp.model;

import com.qs.qserp.AppApplication;
import com.qs.qserp.Utils.Misc;

import java.io.File;
import java.io.Serializable;

public class UploadInfo implements Serializable{
    private int id = 0;
    private String sourcefilepath;
    private String destfilepath;
    private boolean delete = true;
    private Object obj;
    public UploadInfo(){}

    public UploadInfo(String sourcepath, String destpath){
        sourcefilepath = sourcepath;
        destfilepath = destpath;
    }

    public HttpUploadCallback getHttpUploadCallback() {
        return httpUploadCallback;
    }

    public void setHttpUploadCallback(HttpUploadCallback httpUploadCallback) {
        this.httpUploadCallback = httpUploadCallback;
    }

    private HttpUploadCallback httpUploadCallback;

    public String getSourcefilepath() {
        return sourcefilepath;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getId(){ return id; }

    public void setSourcefilepath(String sourcefilepath) {
        this.sourcefilepath = sourcefilepath;
    }

    public String getDestfilepath() {
        // Returns "" in place of null, so callers can concatenate or compare without a null check.
        return destfilepath==null?"":destfilepath;
    }

    public void setDestfilepath(String destfilepath) {
        this.destfilepath = destfilepath;
    }

    public static String initFile(String sourcepath,String destpath){
        File file = new File(AppApplication.uploadPath);
        if(!file.exists()) {
            file.mkdir();
        }
        File sourefile = new File(sourcepath);

        // Each separator in destpath becomes '+', followed by '=' and the source file name; on a
        // '/' system, destpath "a/b" with source "/x/p.jpg" gives uploadPath/a+b=p.jpg.
        String destfile = file.getAbsolutePath()+ File.separator+destpath.replace(File.separator,"+")+"="+sourefile.getName();
        Misc.copyFile(sourcepath, destfile);

        return destfile;
    }

    public interface HttpUploadCallback {
        void onHttpUploadResult(UploadInfo uploadInfo, Exception e);
    }
}
