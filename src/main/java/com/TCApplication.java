/*
 * Prepares image loading for the app when it starts. onCreate makes an AndroidMobile folder with a
 * headportrait subfolder in external storage. It then builds an image loader configuration whose
 * disk cache lives in that subfolder, builds display options, and starts the shared ImageLoader
 * with the configuration. Both settings are kept in static fields that hold null until onCreate
 * has run.
 */
package com;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.risen.tclibrary.R;

import java.io.File;

public class TCApplication extends Application {

    /**
     * Other code reads these defaults, which are set only inside onCreate.
     */
    public static DisplayImageOptions options;
    public static ImageLoaderConfiguration config;



    /**
     * Fixed once, when the class loads, from the external storage root.
     */
    public static String photoPath = Environment.getExternalStorageDirectory()
            .getPath() + "/AndroidMobile";

    @Override
    public void onCreate() {
        super.onCreate();

        File dirPath = new File(photoPath);
        if (!dirPath.exists()) {
            dirPath.mkdir(); // 执行这句后，文件就被创建了
        }

        File storage = new File(Environment.getExternalStorageDirectory().getPath() + "/AndroidMobile");
        if (!storage.exists())
            storage.mkdir();
        String filePath = Environment.getExternalStorageDirectory().getPath()+"/AndroidMobile/headportrait";

        File storage2 = new File(filePath);
        // mkdir makes only the last folder in a path, so this works only if the AndroidMobile
        // parent already exists.
        if (!storage2.exists())
            storage2.mkdir();

        // The memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes. LIFO loads the newest requests
        // first. The downloader waits 5 * 1000 = 5000 ms to connect and 30000 ms to read.
        config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCacheExtraOptions(720, 1200)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheFileCount(100)
                .diskCache(
                        new UnlimitedDiskCache(new File(Environment
                                .getExternalStorageDirectory().getPath()
                                + "/AndroidMobile/headportrait")))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(
                        new BaseImageDownloader(this, 5 * 1000,
                                30 * 1000))
                .writeDebugLogs().build();

        // The same default picture is shown while an image loads, when the URI is empty, and when
        // loading fails.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // This must run before any image is displayed through the loader.
        ImageLoader.getInstance().init(config);
    }
}
