/*
 * Serializable bean holding a media item's name, duration and path as strings, each null until it
 * is set; toString prints all three fields for logging.
 */
package app.media;

import java.io.Serializable;

public class MediaInfo implements Serializable{
    private String name;

    /**
     * The duration is stored as text, and no format is enforced here.
     */
    private String duration;

    private String path;

    public String getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "X8FmMediaInfo{" +
                "name='" + name + '\'' +
                ", duration='" + duration + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
