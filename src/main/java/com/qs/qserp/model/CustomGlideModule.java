/*
 * Sets up Glide's image disk cache, placed under the app's temporary picture directory when
 * external storage is mounted and in the app's internal cache directory otherwise, with the same
 * size limit in both cases.
 */
package com.qs.qserp.model;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.qs.qserp.AppApplication;

import java.io.File;

public class CustomGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // 配置Glide图片磁盘缓存
            builder.setDiskCache(
                    new DiskLruCacheFactory(AppApplication.tmpPic + ".cache" + File.separator, 537395200)
            );
        }else{
            builder.setDiskCache(
                    new InternalCacheDiskCacheFactory(context, 537395200)
            );
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
