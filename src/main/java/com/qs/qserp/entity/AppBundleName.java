/*
 * Bundle key strings, each equal to its own constant name.
 */
package com.qs.qserp.entity;

public interface AppBundleName {
    String BUNDLE_MESSAGE = "BUNDLE_MESSAGE";
    String BUNDLE_UPLOADINFO = "BUNDLE_UPLOADINFO";
}
