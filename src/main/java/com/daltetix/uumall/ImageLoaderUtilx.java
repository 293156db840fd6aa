/*
 * Sets up the Universal Image Loader library once and gives helpers that load an image URL into an
 * ImageView through it. getInstance lazily creates the only ImageLoaderUtilx. Its constructor
 * builds a configuration with two lowered-priority threads, a LIFO task queue, a weak memory
 * cache, a 50 MB disk cache with MD5 file names and 5 s connect and 30 s read timeouts. It then
 * init()s the library's global ImageLoader and stores it in the static mLoader. The displayImage
 * overloads only forward to mLoader, and they do nothing while it is null.
 */
package com.daltetix.uumall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtilx {

    /**
     * Both timeouts are in milliseconds and go to BaseImageDownloader: 5*1000 gives 5 seconds to
     * connect and 30*1000 gives 30 seconds to read.
     */
    private static final int CONNECTION_TIME_OUT = 5*1000  ;
    private static final int READ_TIME_OUT = 30*1000;

    /**
     * 50*1024*1024 = 52,428,800 bytes, the cap passed to diskCacheSize.
     */
    private static final int DISK_CACHE_SIZE = 50*1024*1024;
    /**
     * Subtracted from Thread.NORM_PRIORITY (5), so worker threads run at priority 3.
     */
    private static final int PRIORITY = 2;// 线程优先级相对默认值的降低量
    private static final int THREAD_COUNT = 2;// 执行图片任务的线程池线程数量

    /**
     * Static and assigned only in the constructor, so it stays null until getInstance has run
     * once.
     */
    private static ImageLoader mLoader;// ImageLoaderUtil的管理者

    private static ImageLoaderUtilx mInstance;// ImageLoaderUtil

    /**
     * 获取ImageLoaderUtil的管理单例
     * 单例模式
     * @param context
     * @return
     */
    public static ImageLoaderUtilx getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops a thread
        // that waited on the lock from building a second instance and calling init again. Only the
        // first caller's Context is used.
        if (mInstance == null) {
            synchronized (ImageLoaderUtilx.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoaderUtilx(context);
                }
            }
        }
        return mInstance;
    }


    /**
     * Private so that instances come only from getInstance. It configures the library-wide
     * ImageLoader, whose state outlives this object.
     */
    private ImageLoaderUtilx(Context context) {
        // denyCacheImageMultipleSizesInMemory keeps one decoded size per URI in memory. LIFO means
        // the most recently requested image is loaded first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(THREAD_COUNT)
                .threadPriority(Thread.NORM_PRIORITY - PRIORITY)// 降低线程的优先级保证主UI线程不受太大影响
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(DISK_CACHE_SIZE)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(getDefaultOptions())
                .imageDownloader(new BaseImageDownloader(context,CONNECTION_TIME_OUT, READ_TIME_OUT))// 连接超时与读取超时

                .build();

        // init runs before the global loader is read into mLoader, so mLoader always refers to a
        // configured loader.
        ImageLoader.getInstance().init(config);// 初始化

        mLoader = ImageLoader.getInstance();
    }



    /**
     * 获取默认DisplayImageOptions
     * @return
     */
    private DisplayImageOptions getDefaultOptions() {
        // Used as the configuration's default for calls that pass no options. It caches in memory
        // and on disk, honours EXIF orientation and downsamples by integer factors. It decodes to
        // RGB_565 at 2 bytes per pixel instead of 4, blanks the view before loading and fades the
        // image in over 300 ms.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置为RGB565比起默认的ARGB_8888要节省大量的内存
                .decodingOptions(new BitmapFactory.Options())
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(300))//设置图片淡入的动画时间
                .build();
    }



    /**
     * 完整方法，按传入的 options 显示
     * @param imageView
     * @param imageUrl
     * @param listener
     * @param options
     */
    public void displayImage(final ImageView imageView, String imageUrl, ImageLoadingListener listener,
                               DisplayImageOptions options) {
        // The caller's options replace the defaults for this call only, and the listener may be
        // null.
        if (mLoader != null) {
            mLoader.displayImage(imageUrl, imageView, options, listener);
        }
    }

    /**
     * 通过url加载图片显示到界面
     * @param imageView
     * @param imageUrl
     * @param listener
     */
    public void displayImage(final ImageView imageView, String imageUrl, ImageLoadingListener listener) {
        // No options are passed here, so the library falls back to the defaults set in the
        // constructor.
        if (mLoader != null) {
            mLoader.displayImage(imageUrl, imageView, listener);
        }
    }

    /**
     * 通过url加载图片显示到界面
     * @param imageView
     * @param imageUrl
     */
    public void displayImage(final ImageView imageView, String imageUrl) {
        // Passes a null listener, so no load callbacks are delivered.
        displayImage(imageView, imageUrl, null);
    }
}
