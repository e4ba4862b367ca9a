/*
 * Keeps one static LeftToolsPanel reference, replaced by each setCallback call.
 */
package app.agps;

import ai.mode.listener.LeftToolsPanel;

public class AgpsCallbackHolder {
  private static LeftToolsPanel callback;

  public static void setCallback(LeftToolsPanel callback) {
    AgpsCallbackHolder.callback = callback;
  }
}
