/*
 * Permission request codes, 1000 and 1001, kept distinct so results match requests.
 */
package com.qs.qserp.entity;

public interface AppConst {
    int REQUEST_PERMISSION_CAMERA = 1000;
    int REQUEST_PERMISSION_STORAGE = 1001;
}
