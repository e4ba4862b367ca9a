/*
 * Serializable holder for a media item's name, duration and path, all kept as strings behind plain
 * getters and setters; toString prints the three in an X8FmMediaInfo{...} form.
 */
package app.media2;

import java.io.Serializable;

public class MediaInfo implements Serializable {

    private String name;
    /**
     * Kept as text, so any formatting or parsing of the duration is left to the code that sets and
     * reads it.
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
