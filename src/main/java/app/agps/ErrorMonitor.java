/*
 * Coordinates two HapticAlertController instances, serious and medium, over one shared
 * AlertSource, passing itself to each. start() sets a sending flag and starts the handlers for
 * alerts the source reports. checkLevel starts the handler for a level, and also the other one
 * when the source has it pending. switchLevel removes an alert and clears sending once none
 * remain. markStarted and isActive track a start time, and reset returns everything to its initial
 * state.
 */
package app.agps;

import android.content.Context;

import x8.display.HapticAlertController;

import com.briritor.x8sdk.entity.ErrorCodeBean;

import ai.mode.listener.AlertSource;

import app.error.ErrorLevel;

/**
 * 报错监控
 */
public class ErrorMonitor {

  private HapticAlertController seriousHandler;
  private HapticAlertController mediumHandler;
  private AlertSource config;
  /**
   * Blocks repeated dispatch from start(). It is cleared by dispatchPending when nothing is sent,
   * and by switchLevel, reset and setSending.
   */
  private boolean sending;
  private long startTime;
  private boolean hasPosition;

  public ErrorMonitor(Context context, AlertSource config) {
    this.config = config;
    seriousHandler = new HapticAlertController(context, config, ErrorLevel.serious, this);
    mediumHandler = new HapticAlertController(context, config, ErrorLevel.medium, this);
  }

  /**
   * 处理要发送的指令
   */
  private void dispatchPending() {
    boolean isOk = false;

    if (config.hasSeriousAlert()) {
      isOk = true;
      seriousHandler.start();
    }

    if (config.hasMediumAlert()) {
      isOk = true;
      mediumHandler.start();
    }

    // With no alert present, the flag is cleared so the next start() tries again.
    if (!isOk) {
      sending = false;
    }
  }

  public void reset() {
    seriousHandler.reset();
    mediumHandler.reset();
    sending = false;
    startTime = 0;
    hasPosition = false;
  }

  public boolean isActive() {
    // markStarted(0) sets hasPosition but still leaves this false, because a start time of 0 means
    // not started.
    return hasPosition && startTime != 0;
  }

  /**
   * 检查等级
   */
  public void checkLevel(ErrorLevel errorLevel) {
    if (ErrorLevel.serious == errorLevel) {
      // A start time of 0 is taken to mean this handler has not been started yet.
      if (seriousHandler.getStartTime() == 0) {
        seriousHandler.start();
      }

      if (config.hasPendingMedium()) {
        // The other level's handler is started only when the source has it pending and its state
        // is 0.
        if (mediumHandler.getState() == 0) {
          mediumHandler.start();
        }
      }
    } else if (ErrorLevel.medium == errorLevel) {
      if (mediumHandler.getStartTime() == 0) {
        mediumHandler.start();
      }

      if (config.hasPendingSerious()) {
        if (seriousHandler.getState() == 0) {
          seriousHandler.start();
        }
      }
    }
  }

  public void handleMediumAction(ErrorCodeBean.ActionBean actionBean) {
    mediumHandler.setAction(actionBean);
  }

  public void handleSeriousAction(ErrorCodeBean.ActionBean actionBean) {
    seriousHandler.setAction(actionBean);
  }

  public void switchLevel(ErrorLevel errorLevel) {
    config.removeAlert(errorLevel);
    if (!config.hasAnyAlert())
      sending = false;
  }

  public void setSending(boolean sending) {
    this.sending = sending;
  }

  public void markStarted(long time) {
    hasPosition = true;
    startTime = time;
  }

  /**
   * 指令允许
   */
  public void start() {
    if (!sending) {
      sending = true;
      dispatchPending();
    }
  }


  /**
   * 停止
   */
  public void stop() {
    // The null checks let stop() run even if construction did not finish.
    if (seriousHandler != null)
      seriousHandler.stop();

    if (mediumHandler != null) {
      mediumHandler.stop();
    }
  }

}
