/*
 * Creates a YouTube live stream and a broadcast through the YouTube Data API and binds them,
 * giving back the RTMP ingestion URL to push video to. buildService must run first to create the
 * authorized client. startStream then makes blocking calls in the order stream, broadcast, bind.
 * When the API reports an auth problem the user can resolve, the helpers launch the recovery
 * intent with request code 102 and return null, so startStream has to be called again after the
 * user resolves it.
 */
package app.youtube;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;

import app.util2.AppInfo;

import java.io.IOException;

public class YouTubeStreamer {

    private Context context;
    /**
     * Null until buildService runs; startStream on a null client throws a NullPointerException,
     * which the IOException handlers do not catch.
     */
    private YouTube youtube;
    private String streamTitle;

    /**
     * Created once per instance and shared by every client that buildService builds.
     */
    HttpTransport transport = AndroidHttp.newCompatibleTransport();
    JsonFactory jsonFactory = new GsonFactory();

    public YouTubeStreamer(Context context) {
        this.context = context;
    }


    /**
     * Returns the updated broadcast, or null after an I/O error. startStream returns null after a
     * failed bind.
     */
    private LiveBroadcast bindBroadcast(YouTube localYoutube, LiveBroadcast broadcast,
                                        LiveStream inputStream) {
        try {
            YouTube.LiveBroadcasts.Bind liveBroadcastBind =
                    localYoutube.liveBroadcasts().bind(broadcast.getId(),
                            "id,contentDetails");
            // The bind attaches the stream with this id to the broadcast; the response carries
            // only the id and contentDetails parts.
            liveBroadcastBind.setStreamId(inputStream.getId());
            broadcast = liveBroadcastBind.execute();
            return broadcast;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("jsmith", "绑定出错===?" + e.getMessage());
        }
        return null;
    }

    private LiveBroadcast createBroadcast(YouTube localYoutube, String broadcastName, Activity activity) {
        try {
            Log.d("jsmith", "创建youtube broadCast");
            LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
            broadcastSnippet.setTitle(broadcastName);
            broadcastSnippet.setScheduledStartTime(TimeUtil.fromNow(5000L));

            LiveBroadcastContentDetails details = new LiveBroadcastContentDetails();
            MonitorStreamInfo monitorStreamInfo = new MonitorStreamInfo();
            // Turning on the monitor stream and setting privacy to public fill the contentDetails
            // and status parts, which is why both are named in the insert's parts string.
            monitorStreamInfo.setEnableMonitorStream(true);
            details.setMonitorStream(monitorStreamInfo);

            LiveBroadcastStatus status = new LiveBroadcastStatus();
            status.setPrivacyStatus("public");

            LiveBroadcast liveBroadcast = new LiveBroadcast();
            liveBroadcast.setKind("youtube#liveBroadcast");
            liveBroadcast.setSnippet(broadcastSnippet);
            liveBroadcast.setStatus(status);
            liveBroadcast.setContentDetails(details);

            YouTube.LiveBroadcasts.Insert liveBroadcastInsert =
                    localYoutube.liveBroadcasts().insert("snippet,status,contentDetails", liveBroadcast);
            LiveBroadcast returnedBroadcast = liveBroadcastInsert.execute();
            return returnedBroadcast;
        } catch (UserRecoverableAuthIOException e) {
            Log.d("jsmith", "获取BroadCast异常====>" + e.getMessage());
            activity.startActivityForResult(e.getIntent(), 102);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("jsmith", "获取Broadcast出错===?" + e.getMessage());
        }

        return null;
    }

    private LiveStream createStream(YouTube localYoutube, String streamName, Activity activity) {
        try {
            Log.d("jsmith", "创建youtube stream");
            // Create a snippet with the stream's title.
            LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
            streamSnippet.setTitle(streamName);

            // Define the content distribution network settings for the stream.
            CdnSettings cdnSettings = new CdnSettings();
            // 720p at 30fps over RTMP; the server fills in the ingestion info that startStream
            // later reads from the returned stream's cdn.
            cdnSettings.setFrameRate("30fps");
            cdnSettings.setFormat("720p");
            cdnSettings.setIngestionType("rtmp");
            cdnSettings.setResolution("720p");

            LiveStream stream = new LiveStream();
            stream.setKind("youtube#liveStream");
            stream.setSnippet(streamSnippet);
            stream.setCdn(cdnSettings);

            // Create the API request that inserts the live stream.
            YouTube.LiveStreams.Insert liveStreamInsert =
                    localYoutube.liveStreams().insert("snippet,cdn", stream);
            // The returned stream, not the local one, holds the fields the server assigns, such as
            // the ingestion address and stream name.
            return liveStreamInsert.execute();

        } catch (UserRecoverableAuthIOException e) {
            Log.d("jsmith", "获取LiveStream异常====>" + e.getMessage());
            activity.startActivityForResult(e.getIntent(), 102);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("jsmith", "获取stream出错===?" + e.getMessage());
        }
        return null;
    }


    /**
     * Order matters: stream, then broadcast, then bind. Returns null if either create fails,
     * though a stream created first is not removed. Also returns null when binding fails.
     */
    public String startStream(String streamName, Activity activity) {
        streamTitle = streamName;
        LiveStream localLiveStream = createStream(youtube, streamName, activity);
        if (localLiveStream == null) {
            return null;
        }
        LiveBroadcast localLiveBroadcast = createBroadcast(youtube, streamName, activity);
        if (localLiveBroadcast == null) {
            return null;
        }
        CdnSettings cdnSettings = localLiveStream.getCdn();
        // Joins the address and the stream name with a slash, so an address A and a name K give
        // A/K.
        String rtmp = cdnSettings.getIngestionInfo().getIngestionAddress() + "/" + cdnSettings.getIngestionInfo().getStreamName();

        LiveBroadcast returnBroadcast = bindBroadcast(youtube, localLiveBroadcast, localLiveStream);
        if (returnBroadcast == null) {
            return null;
        }
        // The watch URL is only logged; callers get the RTMP URL.
        String watchUrl = "https://www.youtube.com/watch?v=" + returnBroadcast.getId();
        Log.d("jsmith", "分享观看的URL=" + watchUrl);
        return rtmp;
    }


    public YouTubeStreamer buildService(Activity activity, GoogleAccountCredential credential) {
        YouTube.Builder builder = new YouTube.Builder(transport, jsonFactory, credential);
        // The application name from AppInfo identifies the app to the API client.
        builder.setApplicationName(AppInfo.getAppName(activity));
        // Each call replaces the client, so startStream uses the credential from the most recent
        // call.
        youtube = builder.build();
        return this;
    }
}
