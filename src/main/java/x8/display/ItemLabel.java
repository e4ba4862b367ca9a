/*
 * Builds a display label for a version entry. The label is the soft version followed by the part
 * of the version details after the last underscore, or a localized "not available" string when the
 * entry is null.
 */
package x8.display;

import android.content.Context;

import com.briritor.app.x8p.R;

import app.ack.AckVersion;

public class ItemLabel {

    private String path;
    private String label;
    private boolean enabled;
    private AckVersion item;


    public ItemLabel(Context context, String path, AckVersion item) {
        this.path = path;
        this.item = item;
        if (item != null) {
            String details = item.getVersionDetails();
            if (details != null) {
                // Example: details "a_b_1.2" add "1.2"; details with no underscore are kept whole;
                // a trailing underscore is dropped because split discards trailing empty strings.
                // Null details add nothing.
                String[] items = details.split("_");
                if (items.length > 0) {
                    details = items[items.length - 1];
                }
            }else {
                details="";
            }
            label = item.getSoftVersion() + details;
        }else {
            label=context.getString(R.string.x8_na);
        }
    }

    public AckVersion getItem() {
        return item;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
