/*
 * Reports the result of a photo capture as a success flag and a path.
 */
package com.qs.qserp.ui.camera;

public interface TakePhotoCallback {
    void onCapture(boolean success, String path);
}
