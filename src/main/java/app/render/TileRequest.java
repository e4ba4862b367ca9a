/*
 * Holds a tile render request's optional settings, each null until set. The has-methods test for
 * null, with hasContent also needing a positive option count, and the with-methods return this for
 * chaining.
 */
package app.render;

public class TileRequest {
    MediaListener.Options options = null;
    DownloadTask callback = null;
    String source = null;
    Spacing.Box padding = null;
    String tag = null;
    Spacing.Box margin = null;

    public TileRequest() {
    }

    /**
     * Shares the other request's field references; a null argument gives an empty request.
     */
    public TileRequest(TileRequest other) {
        if (other == null) return;
        options = other.options;
        callback = other.callback;
        source = other.source;
        padding = other.padding;
        tag = other.tag;
        margin = other.margin;
    }

    public TileRequest withOptions(String options) {
        // Builds the options from the string with a fresh render-options MediaListener, replacing
        // any options set before.
        this.options = new MediaListener(MediaListener.Mode.RenderOptions).configure(options);
        return this;
    }

    public boolean hasContent() {
        return null != options && options.getCount() > 0;
    }

    public boolean hasCallback() {
        return null != callback;
    }

    public boolean hasSource() {
        return null != source;
    }

    public boolean hasTag() {
        return null != tag;
    }

    public boolean hasPadding() {
        return null != padding;
    }

    public boolean hasMargin() {
        return null != margin;
    }

    public TileRequest withMargin(float left, float top, float right, float bottom) {
        this.margin = new Spacing.Box(left, top, right, bottom);
        return this;
    }
}
