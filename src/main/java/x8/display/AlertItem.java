package x8.display;

import app.state.SeverityLevel;

/**
 * One error alert as the error lists show it: its severity, its text, the text spoken for it and
 * whether it is shown. The alert builders (ErrorCodeTable, the alert controllers) fill it under
 * their own names (severity/level, speech/speak text, visible/show, message/text).
 */
public class AlertItem {
    private SeverityLevel level;
    private String text;
    private String speak;
    private boolean show;

    public SeverityLevel getLevel() {
        return level;
    }

    public void setLevel(SeverityLevel level) {
        this.level = level;
    }

    public void setSeverity(SeverityLevel level) {
        this.level = level;
    }

    public String getText() {
        return text;
    }

    public String getMessage() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSpeak() {
        return speak;
    }

    public String getSpeakText() {
        return speak;
    }

    public void setSpeak(String speak) {
        this.speak = speak;
    }

    public void setSpeakText(String speak) {
        this.speak = speak;
    }

    public void setSpeech(String speak) {
        this.speak = speak;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setVisible(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
