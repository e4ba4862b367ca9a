/*
 * Serializable bean of four strings (label, hint, key and value), each null until its setter is
 * called; nothing checks or trims the values.
 */
package x8.model;

import java.io.Serializable;

public class TextFields implements Serializable {
	private String label;
	private String hint;
    private String key;
    private String value;
    
	
    public String getLabel() {
		return label;
	}
	public String getHint() {
		return hint;
	}
	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	
	
}
