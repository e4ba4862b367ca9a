/*
 * A single callback that delivers an AckPanoramaPhotographType through onRecord.
 */
package app.listener2;

import app.ack.AckPanoramaPhotographType;

public interface RecordListener {
    void onRecord(AckPanoramaPhotographType p);
}
