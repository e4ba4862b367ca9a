/*
 * Pairs a folder path with a display label built from version data, plus a selection flag.
 */
package x8.model;

import android.content.Context;

import com.briritor.app.x8d.R;

import app.ack.AckVersion;

public class MediaLabel {
    private String path;
    private AckVersion source;
    private String label;
    private boolean selected;

    public MediaLabel(Context ctx, String folderPath, AckVersion data) {
        path = folderPath;
        source = data;
        if (data != null) {
            String detail = data.getVersionDetails();
            if (detail != null) {
                // keep only the last "_"-separated part of the details
                String[] parts = detail.split("_");
                // For example, "a_b_c" yields "c", and a string without "_" stays whole. "_" alone
                // splits to no parts, so it stays "_".
                if (parts.length > 0) {
                    detail = parts[parts.length - 1];
                }
            } else {
                detail = "";
            }
            // With no details the label is just the soft version; with no data it is a localized
            // string resource.
            label = source.getSoftVersion() + detail;
        } else {
            label = ctx.getString(R.string.x8_na);
        }
    }
    public String getLabel() {
        return label;
    }
    public String getPath() {
        return path;
    }
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
