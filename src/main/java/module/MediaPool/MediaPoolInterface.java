/*
 * Declares an image pool. init is called once with a context, getImage delivers each image through
 * MediaPoolCallbackInterface as a Resource, and getCache exposes the store behind it.
 */
package module.MediaPool;

import module.MediaPool.impl.Resource;

public interface MediaPoolInterface<C, B, Cache> {

   enum ImageResource {
      ICON(64, 64),
      THUMBNAIL(200, 200),
      FULL(800, 800);

      public final int width;
      public final int height;

      ImageResource(int width, int height) {
         this.width = width;
         this.height = height;
      }
   }

   interface MediaPoolCallbackInterface {
      void onResourceReady(Resource resource);
   }

   void init(C context);

   void getImage(String url, ImageResource size, MediaPoolCallbackInterface callback);

   Cache getCache();
}
