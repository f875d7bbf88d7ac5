/*
 * Runnable that makes the same reflective call as MediaPoolModule$1 but guards it. On an Exception
 * it builds a message from a prefix, the exception and an empty suffix, passes a tag and that
 * message to a static call, and rethrows. The outer catch turns any throwable, checked or not,
 * into an undeclared throw, so run keeps its Runnable signature.
 */
package module.MediaPool.impl;

import actv8.me.tvwalletsdk.Application$Application;

import module.MediaPool.MediaPoolInterface;

class MediaPoolModule$2 implements Runnable {
   final MediaPoolInterface.MediaPoolCallbackInterface val$callbackHandler;
   final Resource val$res;
   final MediaPoolModule this$0;

   MediaPoolModule$2(MediaPoolModule module, MediaPoolInterface.MediaPoolCallbackInterface callbackHandler, Resource res) {
      this$0 = module;
      val$callbackHandler = callbackHandler;
      val$res = res;
   }

   @Override
   public void run() {
      try {
         try {
            Object target = Application$Application.readFieldOn(Application$Application.readField(Resource.getProgress("")), this, 504451156);
            Object argument = Application$Application.readFieldOn(Application$Application.readField(Resource.getProgress("")), this, 111251196);
            Application$Application.invokeVirtual(target, -1891467869, new Object[]{argument});
            // Returning here skips the error path; only a thrown Exception reaches the catch
            // below.
            return;
         } catch (Exception e) {
            Object tag = Application$Application.invokeStatic(Resource.getProgress(""), 453173215, null);
            // Builder chain: append the prefix, then the exception, then an empty suffix, and
            // finish with a call whose result is the message.
            Object builder = Application$Application.newInstance(Application$Application.readField(Resource.getProgress("")), -1157043154, null);
            String prefix = Resource.getProgress("");
            Object withPrefix = Application$Application.invokeVirtual(builder, 793687215, new Object[]{prefix});
            Object withError = Application$Application.invokeVirtual(withPrefix, -1947891075, new Object[]{e});
            Object withSuffix = Application$Application.invokeVirtual(withError, 793687215, new Object[]{""});
            Object message = Application$Application.invokeVirtual(withSuffix, -1272258861, null);
            Application$Application.invokeStatic(Resource.getProgress(""), 2723763, new Object[]{tag, message});
            // Rethrowing after the report keeps the failure visible to whatever runs this
            // Runnable.
            throw e;
         }
      } catch (Throwable undeclared) {
         // Writing throw before rethrow(...) tells the compiler that run ends here; rethrow itself
         // never returns normally.
         throw rethrow(undeclared);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so no ClassCastException occurs and the original
      // throwable is thrown as is.
      throw (T) thrown;
   }
}
