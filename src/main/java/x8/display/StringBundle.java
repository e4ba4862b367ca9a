/*
 * Serializable bundle of four display strings: title, summary, hint and unit. Each is stored and
 * returned unchanged, and any field never set stays null.
 */
package x8.display;

import java.io.Serializable;

/**
 * Every field is a String, so default Java serialization covers the whole object.
 */
public class StringBundle implements Serializable{

    private String summary;
    private String title;

    private  String hint;
    private String unit;
    public String getUnit() {
        return unit;
    }

    public String getHint() {
        return hint;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
