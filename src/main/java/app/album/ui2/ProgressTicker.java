/*
 * Drives a once-per-second tick on the main thread: start posts message 1, each handling calls the
 * listener's onTick and reposts the message one second later, and stop removes every pending
 * message. Each extra start call adds another independent chain, so two calls tick twice per
 * second until stop.
 */
package app.album.ui2;

import android.os.Handler;
import android.os.Message;

import app.handler.HandlerProvider;

import app.album.callback.PlaybackCallback;

public class ProgressTicker implements Handler.Callback {

  private PlaybackCallback listener;
  private Handler handler;

  public ProgressTicker(PlaybackCallback listener) {
    this.listener = listener;
    this.handler = HandlerProvider.getInstance().newMainHandlerWithCallback(this);
  }

  public void stop() {
    handler.removeCallbacksAndMessages(null);
  }

  public void start() {
    handler.sendEmptyMessage(1);
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg.what == 1) {
      if (listener != null) {
        listener.onTick();
      }
      // Repeats every second until stop() is called.
      handler.sendEmptyMessageDelayed(1, 1000L);
    }
    return true;
  }
}
