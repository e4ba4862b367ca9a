/*
 * A lazily created singleton that builds Handlers. Main-thread handlers are bound to the main
 * looper, with or without a callback. Background handlers each get their own newly started
 * HandlerThread.
 */
package app.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HandlerProvider {

  private static HandlerProvider instance;

  public static HandlerProvider getInstance() {
    if (instance == null) {
      synchronized (HandlerProvider.class) {
        if (instance == null) {
          instance = new HandlerProvider();
        }
      }
    }
    return instance;
  }

  private HandlerProvider() {
  }

  public Handler newMainHandler() {
    return new Handler(Looper.getMainLooper());
  }

  public Handler newMainHandlerWithCallback(Handler.Callback callback) {
    return new Handler(Looper.getMainLooper(), callback);
  }

  public Handler newBackgroundHandler(Handler.Callback callback) {
    HandlerThread handlerThread = new HandlerThread("otherThreadHandler");
    // The thread has to be started before getLooper(), because its looper only exists once the
    // thread runs. Every call starts a separate thread.
    handlerThread.start();
    return new Handler(handlerThread.getLooper(), callback);
  }
}
