/*
 * Runnable that reads two captured values through Application$Application, using member names
 * produced by Resource.getProgress, and passes the second value as the single argument of a
 * virtual call on the first.
 */
package module.MediaPool.impl;

import actv8.me.tvwalletsdk.Application$Application;

import module.MediaPool.MediaPoolInterface;

class MediaPoolModule$1 implements Runnable {
   final MediaPoolInterface.MediaPoolCallbackInterface val$callbackHandler;
   final Resource val$res;
   final MediaPoolModule this$0;

   MediaPoolModule$1(MediaPoolModule module, MediaPoolInterface.MediaPoolCallbackInterface callbackHandler, Resource res) {
      this$0 = module;
      val$callbackHandler = callbackHandler;
      val$res = res;
   }

   @Override
   public void run() {
      Object target = Application$Application.readFieldOn(Application$Application.readField(Resource.getProgress("")), this, 504451156);
      Object argument = Application$Application.readFieldOn(Application$Application.readField(Resource.getProgress("")), this, 111251196);
      // Any exception from this call propagates out of run unchanged; MediaPoolModule$2 makes the
      // same call but reports the failure before rethrowing.
      Application$Application.invokeVirtual(target, -1891467869, new Object[]{argument});
   }
}
