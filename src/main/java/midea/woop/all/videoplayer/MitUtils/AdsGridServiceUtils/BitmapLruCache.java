/*
 * Memory cache of decoded bitmaps keyed by image URL for Volley's ImageLoader, with both its limit
 * and each entry's weight counted in kilobytes.
 */
package midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int size) {
        super(size);
    }

    // One eighth of the maximum heap, in kilobytes
    public static int defaultCacheSize() {
        // Example: a 256 MB heap gives 262144 KB, so the cache holds up to 32768 KB.
        int max_memory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return max_memory / 8;
    }


    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Example: a 100 by 100 ARGB_8888 bitmap has 400 row bytes, so 400 * 100 / 1024 counts as
        // 39 KB; with integer division, bitmaps under 1024 bytes count as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }
}
