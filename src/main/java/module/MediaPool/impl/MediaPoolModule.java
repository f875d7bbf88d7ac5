/*
 * Loads images from URLs, scales them to fit a size box and keeps them in an in-memory cache. init
 * must run before anything else, because only init creates the cache, the main-thread handler and
 * the three-thread pool. getImage answers from the cache or queues a Download, whose load calls
 * download, caches the result and posts the callback. Every callback is posted to the main thread.
 */
package module.MediaPool.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.actv8.core.util.CLog;

import module.MediaPool.MediaPoolInterface;

public class MediaPoolModule implements MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> {
   private static final String TAG = MediaPoolModule.class.getSimpleName();
   /**
    * A plain LruCache counts entries because sizeOf is not overridden, so this keeps 64 bitmaps
    * whatever their byte size.
    */
   private static final int CACHE_ENTRIES = 64;
   private static final int DOWNLOAD_THREADS = 3;

   private LruCache<String, Bitmap> cache;
   private Handler mainHandler;
   private Executor executor;

   public MediaPoolModule() {
   }

   @Override
   public void init(Context context) {
      cache = new LruCache<String, Bitmap>(CACHE_ENTRIES);
      mainHandler = new Handler(context.getMainLooper());
      executor = Executors.newFixedThreadPool(DOWNLOAD_THREADS);
   }

   @Override
   public void getImage(String url, ImageResource size, MediaPoolCallbackInterface callback) {
      // The key is the URL plus the size name, so each size is cached separately: "a.png" at ICON
      // gives "a.pngICON".
      String id = url + size.name();
      Bitmap bitmap = cache.get(id);
      if (bitmap != null) {
         mainHandler.post(new MediaPoolModule$1(this, callback, new Resource(bitmap, id)));
         return;
      }
      executor.execute(new Download(this, url, size, id, callback));
   }

   @Override
   public LruCache<String, Bitmap> getCache() {
      return cache;
   }

   // runs on the executor: gets the image, keeps it and hands it to the callback on the main thread
   private void load(String url, ImageResource size, String id, MediaPoolCallbackInterface callback) {
      Bitmap bitmap;
      try {
         bitmap = download(url, size);
      } catch (IOException e) {
         // After a failed download, load just returns, as it also does for an undecodable stream.
         // Neither case leaves a cache entry or calls the callback.
         CLog.e(TAG, Log.getStackTraceString(e));
         return;
      }
      if (bitmap == null)
         return;
      cache.put(id, bitmap);
      mainHandler.post(new MediaPoolModule$2(this, callback, new Resource(bitmap, id)));
   }

   // the image scaled to fit the asked size, or null if it cannot be decoded
   private static Bitmap download(String url, ImageResource size) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      Bitmap bitmap;
      try {
         InputStream in = connection.getInputStream();
         try {
            bitmap = BitmapFactory.decodeStream(in);
         } finally {
            in.close();
         }
      } finally {
         connection.disconnect();
      }
      if (bitmap == null)
         return null;
      // The smaller ratio fits the whole image in the box and keeps its aspect. A 1600x1200 image
      // for THUMBNAIL gives min(0.125, 0.167) = 0.125, so it becomes 200x150. Small images grow:
      // 32x32 at ICON becomes 64x64.
      float scale = Math.min((float) size.width / bitmap.getWidth(), (float) size.height / bitmap.getHeight());
      // Each side is kept at least 1 pixel. A 4000x10 image at ICON rounds its height to 0, which
      // is raised to 1.
      return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
   }

   private static class Download implements Runnable {
      private final MediaPoolModule module;
      private final String url;
      private final ImageResource size;
      private final String id;
      private final MediaPoolCallbackInterface callback;

      Download(MediaPoolModule module, String url, ImageResource size, String id, MediaPoolCallbackInterface callback) {
         this.module = module;
         this.url = url;
         this.size = size;
         this.id = id;
         this.callback = callback;
      }

      @Override
      public void run() {
         module.load(url, size, id, callback);
      }
   }
}
