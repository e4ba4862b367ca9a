/*
 * Stand-in for the aircraft and its remote controller (a device this machine does not have). It is
 * a plain peer on loopback that speaks the app's own framing, built from the app's frame classes:
 * 0xAE outer frames (FrameEncoder, StreamDecoder) around 16-byte-header inner frames (ExtraData,
 * ExtraDataParser), module ids from CommandBase.ModuleId.
 *
 * Over TCP (the app's ConnectType.Tcp link, LinkConfig.tcpPort) and UDP (the RC-upgrade link: it
 * listens on 38888 and pushes to the app's port 39999) it
 *  - pushes what the app waits for, every 200 ms while the heartbeat runs: relay heartbeat
 *    (REPEATER_RC 0x0E/0x05), flight-controller mode state (0x0B/0x02) and heartbeat (0x0C/0x01),
 *    GPS/radio state (0x0C/0x02), home point (0x0C/0x03), battery (0x0C/0x05), position (0x0C/0x06), camera state
 *    (CAMERA 0x02/0x15), the vision status flags (CV 0x0F/0x40) while accurate landing is on, the relay's
 *    link types (REPEATER_VEHICLE 0x0E/0x2A, as relay 14/39 set them), the vision module's obstacle
 *    distances (CV 0x0F/0x04) while obstacles is set, and once a second the version (0x10/0xB1) of the relay, flight controller,
 *    RC and camera (type 1, model = module id, software version 100 + module id, unless
 *    reportVersion sets what a module reports);
 *  - answers each command from the module it was sent to, with the same group and id and report
 *    0. A command with a body is stored and its body echoed; a command without a body gets the
 *    body last stored for that module, group and id (a value set is the value it reports). The
 *    activation state (FC 0x01/0x16) is the stored state byte, 0 (not activated) until something
 *    sets it; nothing here activates anything.
 *    A bodyless read of a flight setting answers what its set stored (see READS); the sensitivity
 *    sets merge the axes their mask names into the record their read reports; a limit set (FC
 *    4/5: index, float) is read back by its index (4/6).
 *    A bodyless camera-parameter or gimbal read (groups 2 and 9) answers what the set at the id
 *    before it stored; the camera's current parameters (2/8), once set, report the one-byte camera
 *    sets (see STATUS); the camera status flags report the hanger state the app set (2/0x6D); the app's answer
 *    to the camera's time request (2/0x87) is taken without a reply; a gimbal cloud calibration
 *    started at 9/50 reports its progress at 9/106, a quarter more per read, then done (status 8); the
 *    compass calibration (FC 13/5 commands, 13/6 status) walks its steps as the app's commands move it;
 *    the IMUs report their readings (FC 4/70) and run the IMU check (4/69 start, 4/68 state, see imu).
 *    The remote controller's pairing started at RC 0x0B/0x1C reports its progress at 0x0B/0x10, a
 *    quarter more per read up to 100; pushRcKey reports a key press at those ids (see there).
 *    A dynamic no-fly-zone offer (NFZ 0x11/0x80: version, count) is answered with the version it
 *    holds, GPS valid and a request for the zones when the versions differ; once the offer's
 *    last zone (0x11/0x82: index, text) came it holds the offered version.
 *  - leaves unanswered the group/id pairs given to leaveUnanswered, counting how often each came.
 *  - takes a firmware upload: a put-file request (CAMERA 0x10/0x03, body: file size LE4) is echoed
 *    (the echo is the highest offset it takes), the file follows in upload frames ([0x04][seq
 *    4][address 4][length 2][data]); once all bytes came it reports the update status (0x10/0x06:
 *    result, stage, device count, then module/type/progress/status/result per device), stage 0x10
 *    at 50 %, then stage 0x20 done, with upgradeResult as the device's result (0 = took it).
 *  - takes megaphone audio: frames [0x02][frame number 2][sum of the content's bytes 2][content]
 *    are counted in audioFrames (audioBytes content bytes) when their sum is right.
 * Telemetry values are fields a caller may change (position, height, satellites, battery); the
 * position push reports the ground speed, down velocity, course and home distance of its move since
 * the last push (northSpeed, eastSpeed, climbSpeed fly it at a set speed).
 *
 * Camera SD card (camera group 0x07), served from the real files of the folder given to
 * serveMedia: 0x10 builds /dev/media/media.list (100-byte records: name 64 bytes UTF-8, date 20
 * bytes "yyyy.MM.dd HH:mm:ss", size little-endian long at 84, type flag at 98, 1 for a video) and
 * answers code 100; 0x01 gives a path's file id and size (a .THM/.JPGTHM thumbnail is a same-named
 * file in the folder, else the photo itself; a .LRV is the .LRV file, else the .MP4); 0x02 (id,
 * offset, end offset) streams the file from the offset up to the end offset as type-5 data packets
 * (type byte, id, offset, length, data) in type-8 frames; 0x04 (id, end offset) moves the end on;
 * 0x13 stops it; 0x08 deletes the file and its .THM/.LRV companions. The bodyless reads of the
 * group (7/3, 7/4, 7/9) are answered as without a card.
 */
package dronestandin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.callback.FrameEncoder;
import app.command.CommandBase.ModuleId;
import app.usb.host.StreamDecoder;
import protocol.frame.ExtraData;
import protocol.frame.ExtraDataParser;

public class DroneStandIn {
    public static final int UDP_PORT = 38888;
    public static final int APP_UDP_PORT = 39999;

    public volatile double longitude = 113.9425;
    public volatile double latitude = 22.5406;
    public volatile float height = 12.5f;
    public volatile int satellites = 14;
    public volatile int batteryPercent = 87;
    public volatile int gimbalPitch = -30;
    /** The aircraft's pitch in degrees, as the position push reports it. */
    public volatile float pitch = 0f;
    /** The aircraft's roll in degrees, as the position push reports it. */
    public volatile float roll = 0f;
    /** Metres per second it flies north, east and up: each position push moves it on by the time since the last. */
    public volatile float northSpeed, eastSpeed, climbSpeed;
    /** Where the last position push put it, when, and the course of its last move (tenths of a degree). */
    private double lastLatitude = latitude, lastLongitude = longitude;
    private float lastHeight = height;
    private long lastPush = System.nanoTime();
    private int course;
    /** The ultrasonic height over ground, tenths of a metre (0: no echo). */
    public volatile int sonarTenths = 35;
    public volatile boolean heartbeat = true;
    /** The flight phase of the heartbeat: 1 on the ground, 2-4 flying. */
    public volatile int flightPhase = 1;
    /** The home point (FC 0x0C/0x03): where it stood when it last took off (flight phase 2-4 is in the air). */
    public volatile double homeLongitude = longitude;
    public volatile double homeLatitude = latitude;
    /** The control mode of the heartbeat (AircraftMode: 1 manual, 3 landing, 7 return home, 11 follow ...). */
    public volatile int ctrlModel = 1;
    /** The camera state's record state (2 recording) and mode (16-22 photo, 32-38 record). */
    public volatile int cameraState = 0;
    public volatile int cameraMode = 1;
    /** The recording's time in the camera state, packed as the camera sends it: bits 0-5 seconds, 6-11 minutes, 12 on hours. */
    public volatile int recordTime;
    /** The battery reserve needed to fly home, in the battery push's capacity units (of 4500). */
    public volatile int returnReserve = 0;
    /** The SD card state the camera state reports (0 normal; 2 needs formatting). */
    public volatile int sdInfo = 0;
    /** An accessory (megaphone, hanger) is mounted: bit 1 of the camera state's flags. */
    public volatile boolean accessory;
    /** The result the aircraft gives for the next firmware it takes; 0 = success. */
    public volatile int upgradeResult = 0;
    /** Bytes of the current firmware upload received so far. */
    public volatile int upgradeReceived;
    private volatile int upgradeSize = -1;
    /** Megaphone audio frames (and their content bytes) received with a right checksum. */
    public volatile int audioFrames;
    public volatile int audioBytes;

    /** The dynamic no-fly-zone version it holds (0: none); it asks for the zones of another one. */
    public volatile int nfzVersion;
    private volatile int nfzOffered;
    private volatile int nfzCount;

    private final int tcpPort;
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final Map<Integer, int[]> versions = new ConcurrentHashMap<>();
    private final Set<String> unanswered = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> received = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private volatile boolean running;
    private ServerSocket server;
    private volatile OutputStream client;
    private DatagramSocket udp;
    private boolean udpPush;
    private long ticks;
    private volatile File mediaFolder;
    private final Map<Short, File> openFiles = new ConcurrentHashMap<>();
    private final Map<Short, AtomicInteger> streams = new ConcurrentHashMap<>();
    private final Map<Short, java.util.concurrent.atomic.AtomicLong> windows = new ConcurrentHashMap<>();
    /** The offsets of the data requests (0x02), in order. */
    public final java.util.List<Integer> dataRequestOffsets = new java.util.concurrent.CopyOnWriteArrayList<>();
    private volatile byte[] mediaList = new byte[0];
    private short nextFileId = 1;
    private static final String MEDIA_LIST = "/dev/media/media.list";
    private static final String CARD_DIR = "/DCIM/100MEDIA/";

    public DroneStandIn(int tcpPort) {
        this.tcpPort = tcpPort;
        stored.put(key(ModuleId.MODULE_FC.ordinal(), 0x01, 0x16), new byte[]{0});
        // The controller's stick mode (camera-side 7/9, read at 7/4): American (1) until set.
        stored.put(key(ModuleId.MODULE_CAMERA.ordinal(), 7, 9), new byte[]{1});
        // The return height (FC 4/8, read at 4/9): 30 m until set.
        stored.put(key(ModuleId.MODULE_FC.ordinal(), 4, 8), bytes(le().putFloat(30)));
    }

    /** Starts the TCP peer; the pushes begin once the app connects. */
    public synchronized void start() throws IOException {
        running = true;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort));
        thread("standin-accept", this::acceptLoop);
        thread("standin-push", this::pushLoop);
    }

    /** Also serves the UDP link of the RC upgrade (port 38888, pushing to 39999). */
    public synchronized void startUdp() throws IOException {
        running = true;
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), UDP_PORT));
        udpPush = true;
        thread("standin-udp", this::udpLoop);
        if (server == null) {
            thread("standin-push", this::pushLoop);
        }
    }

    public synchronized void stop() {
        running = false;
        try {
            if (server != null) {
                server.close();
            }
            // The link thread may drop the client meanwhile: read the field once.
            OutputStream c = client;
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // closing
        }
        if (udp != null) {
            udp.close();
        }
    }

    /** The folder whose files are the camera's SD card. */
    public void serveMedia(File folder) {
        mediaFolder = folder;
    }

    public void leaveUnanswered(int group, int id) {
        unanswered.add(group + "/" + id);
    }

    /** How many commands with this group and id arrived, resends included. */
    public int receivedCount(int group, int id) {
        AtomicInteger n = received.get(group + "/" + id);
        return n == null ? 0 : n.get();
    }

    /** Sets the value the device holds for this module, group and id (as if set earlier). */
    public void preset(int module, int group, int id, byte[] body) {
        stored.put(key(module, group, id), body);
    }

    /** The body last set for this module, group and id, or null. */
    public byte[] storedValue(int module, int group, int id) {
        return stored.get(key(module, group, id));
    }

    private static String key(int module, int group, int id) {
        return module + ":" + group + "/" + id;
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (running) {
            try (Socket s = server.accept()) {
                client = s.getOutputStream();
                read(s.getInputStream());
            } catch (IOException e) {
                // the app went away or the stand-in stopped
            } finally {
                client = null;
            }
        }
    }

    private void read(InputStream in) throws IOException {
        StreamDecoder decoder = new StreamDecoder("standin");
        ExtraDataParser parser = new ExtraDataParser();
        byte[] buf = new byte[4096];
        int n;
        while (running && (n = in.read(buf)) > 0) {
            for (StreamDecoder.Packet p : decoder.decodeBuffer(buf, n)) {
                if (isFirmwareData(p.getPayload())) {
                    firmwareData(p.getPayload());
                    continue;
                }
                if (isAudioFrame(p.getPayload())) {
                    audioFrames++;
                    audioBytes += p.getPayload().length - 5;
                    continue;
                }
                for (byte b : p.getPayload()) {
                    ExtraData command = parser.parse(b & 0xFF);
                    if (command == null) {
                        continue;
                    }
                    try {
                        answer(command, false);
                    } catch (RuntimeException e) {
                        // a malformed command is left unanswered; the link stays
                    }
                }
            }
        }
    }

    private void udpLoop() {
        ExtraDataParser parser = new ExtraDataParser();
        byte[] buf = new byte[2048];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                byte[] data = new byte[packet.getLength()];
                System.arraycopy(buf, 0, data, 0, data.length);
                StreamDecoder decoder = new StreamDecoder("standin-udp");
                for (StreamDecoder.Packet p : decoder.decode(data)) {
                    for (byte b : p.getPayload()) {
                        ExtraData command = parser.parse(b & 0xFF);
                        if (command != null) {
                            answer(command, true);
                        }
                    }
                }
            } catch (IOException e) {
                // socket closed on stop
            }
        }
    }

    private void answer(ExtraData command, boolean overUdp) {
        byte[] message = command.payload();
        int module = command.route().getDesId();
        int group = message[0] & 0xFF;
        int id = message[1] & 0xFF;
        if (unanswered.contains(group + "/" + id)) {
            count(group, id);
            return;
        }
        byte[] body = new byte[message.length - 4];
        System.arraycopy(message, 4, body, 0, body.length);
        if (module == ModuleId.MODULE_CAMERA.ordinal() && group == 0x07 && mediaFolder != null && isFileCommand(id, body)) {
            byte[] answer = answerFile(id, body);
            count(group, id);
            send(module, group, id, answer, command.route().getSeq(), overUdp);
            return;
        }
        String k = key(module, group, id);
        if (module == ModuleId.MODULE_CAMERA.ordinal() && group == 0x10 && id == 0x03 && body.length >= 4) {
            upgradeSize = le().put(body, 0, 4).getInt(0);
            upgradeReceived = 0;
        }
        if (module == FC && group == 4 && isSensitivitySet(id) && body.length >= 5) {
            mergeSensitivity(id, body);
        } else if (module == FC && group == 4 && id == 5 && body.length >= 5) {
            stored.put(key(FC, 4, 6) + "#" + body[0], body);
        } else if (module == FC && group == 4 && id == 6 && body.length == 1) {
            byte[] value = stored.get(key(FC, 4, 6) + "#" + body[0]);
            count(group, id);
            send(module, group, id, value != null ? value : new byte[]{body[0], 0, 0, 0, 0}, command.route().getSeq(), overUdp);
            return;
        } else if (module == FC && group == 4 && SWITCHES.containsKey(id)) {
            int[] sw = SWITCHES.get(id);
            stored.put(key(FC, 4, sw[0]), new byte[]{(byte) sw[1]});
        }
        if (module == ModuleId.MODULE_GIMBAL.ordinal() && group == 9 && id == 50 && body.length > 0) {
            calibrationReads = body[0] == 0 ? 0 : -1;
        } else if (module == ModuleId.MODULE_GIMBAL.ordinal() && group == 9 && id == 106 && body.length == 0) {
            count(group, id);
            send(module, group, id, calibration(), command.route().getSeq(), overUdp);
            return;
        }
        if (module == ModuleId.MODULE_RC.ordinal() && group == 0x0B && id == 0x1C && body.length > 0) {
            matchReads = body[0] == 1 ? 0 : -1;
        } else if (module == ModuleId.MODULE_RC.ordinal() && group == 0x0B && id == 0x10 && body.length == 0) {
            count(group, id);
            send(module, group, id, new byte[]{(byte) (matchReads < 0 ? 0 : Math.min(100, ++matchReads * 25))}, command.route().getSeq(), overUdp);
            return;
        }
        if (module == FC && group == 13 && (id == 5 || id == 6)) {
            if (id == 5) {
                stored.put(k, body);
            }
            count(group, id);
            send(module, group, id, id == 5 ? compassCommand(body) : compassStatus(), command.route().getSeq(), overUdp);
            return;
        }
        if (module == FC && group == 4 && id >= 68 && id <= 70) {
            count(group, id);
            send(module, group, id, imu(id, body), command.route().getSeq(), overUdp);
            return;
        }
        if (module == ModuleId.MODULE_NFZ.ordinal() && group == 0x11 && id == 0x80 && body.length >= 4) {
            // A dynamic zone offer (version, count, ...): it answers the version it holds, a valid
            // GPS and whether it asks for the zones (another version than it holds).
            ByteBuffer offer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            nfzOffered = offer.getShort(0);
            nfzCount = offer.getShort(2);
            stored.put(k, body);
            count(group, id);
            send(module, group, id, bytes(le().putShort((short) nfzVersion).put((byte) 1)
                    .put((byte) (nfzOffered != nfzVersion ? 1 : 0))), command.route().getSeq(), overUdp);
            return;
        } else if (module == ModuleId.MODULE_NFZ.ordinal() && group == 0x11 && id == 0x82 && body.length >= 2
                && ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getShort(0) == nfzCount - 1) {
            // The offer's last zone (index, its text): from now on it holds that version.
            nfzVersion = nfzOffered;
        }
        if (module == FC && group == 3 && id == 156 && body.length > 0) {
            // The x8d's avoidance set (0 off, 1 brake) is the mode the switch state reports.
            stored.put(key(FC, 4, 53), new byte[]{body[0]});
        }
        if (module == FC && group == 3 && id == 122) {
            // Leaving an AI task drops the orbit centre it held.
            stored.remove(key(FC, 3, 68));
        }
        if (module == ModuleId.MODULE_CAMERA.ordinal() && group == 2 && id == 0x87) {
            // The app's answer to the camera's own time request: taken, not answered.
            stored.put(k, body);
            count(group, id);
            return;
        }
        if (body.length > 0) {
            stored.put(k, body);
            byte[] status = stored.get(key(module, 2, 8));
            int[] s = STATUS.get(id);
            if (group == 2 && s != null && status != null) {
                status = status.clone();
                status[s[1]] = (byte) (s.length > 2 ? s[2 + body[0]] : body[0]);
                stored.put(key(module, 2, 8), status);
            }
        } else if (group == 0x10 && id == 0xB1) {
            body = version(module);
        } else if (stored.containsKey(k)) {
            body = stored.get(k);
        } else if (module == FC && group == 3 && id == 86 && stored.containsKey(key(FC, 3, 68))) {
            body = orbitCentre();
        } else if (READS.containsKey(k) && stored.containsKey(READS.get(k))) {
            body = stored.get(READS.get(k));
        } else if ((group == 2 || group == 9) && stored.containsKey(key(module, group, id - 1))) {
            // Camera parameters and gimbal settings are read at their set id + 1 (record mode
            // 77/78, metering 0x69/0x6A, gimbal gain 30/31, pitch speed 40/41, ...).
            body = stored.get(key(module, group, id - 1));
        }
        count(group, id);
        send(module, group, id, body, command.route().getSeq(), overUdp);
    }

    /** Counted once what the command sets is stored, so a test that sees the count also sees the value. */
    private void count(int group, int id) {
        received.computeIfAbsent(group + "/" + id, k -> new AtomicInteger()).incrementAndGet();
    }

    private static final int FC = ModuleId.MODULE_FC.ordinal();

    /**
     * Reads the app answers from what a set stored: the read's module:group/id to the set's. The
     * flight settings are a set at one id and its read at the next (return height 8/9, lost action
     * 12/13, band 14/15, auto home 16/17, fly mode 20/21, follow return 39/40, night lamp 57/58,
     * low power 66/67, chirp 72/73, novice mode 77/78); pilot lamp 18/65; camera-side stick mode
     * 7: 9/4 and remote id 0x11/0x12; camera ISO 29/30, EV 25/26, shutter 27/28; AI follow speed
     * 3: 88/89, orbit speed 70/71, gravitation 116/118.
     */
    private static final Map<String, String> READS = new java.util.HashMap<>();

    /**
     * One-byte camera sets (group 2) and their byte in the camera's current parameters (2/8), which
     * report them: video resolution 23, EV 25, shutter 27, ISO 29, quality 52, white balance 65,
     * colour 67, encoding 75, photo size 85, photo format 87, exposure mode 99, metering 71; then,
     * as the app reads them (the value reported for each value sent), night mode 49 and HDR 60
     * (1 off, 0 on), photo mode 103 and record mode 101 (the camera's mode).
     */
    private static final Map<Integer, int[]> STATUS = new java.util.HashMap<>();

    /**
     * Switches set by two commands (on, off) read at a third id: avoidance 51/52 -> 53 (also set by
     * FC 3/156 [mode], and the avoidance mode read 4/62 answers it), accurate landing 43/44 -> 76.
     */
    private static final Map<Integer, int[]> SWITCHES = new java.util.HashMap<>();

    static {
        int[][] fc4 = {{8, 9}, {12, 13}, {14, 15}, {16, 17}, {20, 21}, {39, 40}, {57, 58}, {66, 67}, {72, 73},
                {77, 78}, {18, 65}};
        for (int[] p : fc4) {
            READS.put(key(FC, 4, p[1]), key(FC, 4, p[0]));
        }
        int[][] fc3 = {{88, 89}, {70, 71}, {116, 118}};
        for (int[] p : fc3) {
            READS.put(key(FC, 3, p[1]), key(FC, 3, p[0]));
        }
        int camera = ModuleId.MODULE_CAMERA.ordinal();
        READS.put(key(camera, 7, 4), key(camera, 7, 9));
        READS.put(key(camera, 7, 0x12), key(camera, 7, 0x11));
        READS.put(key(camera, 2, 30), key(camera, 2, 29));
        READS.put(key(camera, 2, 26), key(camera, 2, 25));
        READS.put(key(camera, 2, 28), key(camera, 2, 27));
        READS.put(key(FC, 4, 62), key(FC, 4, 53));
        int[][] status = {{23, 26}, {25, 13}, {27, 14}, {29, 15}, {52, 27}, {65, 20}, {67, 21}, {75, 28}, {85, 33}, {87, 34},
                {99, 25}, {71, 23}, {49, 41, 1, 0}, {60, 40, 1, 0}, {103, 1, 16, 21, 20, 19, 22}, {101, 1, 32, 38, 39, 33}};
        for (int[] p : status) {
            STATUS.put(p[0], p);
        }
        SWITCHES.put(51, new int[]{53, 1});
        SWITCHES.put(52, new int[]{53, 0});
        SWITCHES.put(43, new int[]{76, 1});
        SWITCHES.put(44, new int[]{76, 0});
    }

    /** The sensitivity sets (FC 4: 25, 33, 35, 37) write [mask, roll, pitch, yaw, throttle]. */
    private static boolean isSensitivitySet(int id) {
        return id == 25 || id == 33 || id == 35 || id == 37;
    }

    /** Keeps the four values the read (the set's id + 1) reports, changing those the mask names. */
    private void mergeSensitivity(int id, byte[] body) {
        String read = key(FC, 4, id + 1);
        byte[] record = stored.containsKey(read) ? stored.get(read).clone() : new byte[4];
        for (int axis = 0; axis < 4; axis++) {
            if ((body[0] & (1 << axis)) != 0) {
                record[axis] = body[1 + axis];
            }
        }
        stored.put(read, record);
    }

    private static boolean isFirmwareData(byte[] packet) {
        return packet.length > 11 && packet[0] == 0x04
                && packet.length == 11 + ((packet[9] & 0xFF) | ((packet[10] & 0xFF) << 8));
    }

    private static boolean isAudioFrame(byte[] packet) {
        if (packet.length <= 5 || packet[0] != 0x02) {
            return false;
        }
        int sum = 0;
        for (int i = 5; i < packet.length; i++) {
            sum += packet[i] & 0xFF;
        }
        return (sum & 0xFFFF) == ((packet[3] & 0xFF) | ((packet[4] & 0xFF) << 8));
    }

    private void firmwareData(byte[] packet) {
        int length = (packet[9] & 0xFF) | ((packet[10] & 0xFF) << 8);
        upgradeReceived += Math.min(length, packet.length - 11);
        if (upgradeSize >= 0 && upgradeReceived >= upgradeSize) {
            upgradeSize = -1;
            int camera = ModuleId.MODULE_CAMERA.ordinal();
            send(camera, 0x10, 0x06, new byte[]{0, 0x10, 1, (byte) camera, 0, 50, 1, 0},
                    sequence.incrementAndGet(), false);
            boolean ok = upgradeResult == 0;
            send(camera, 0x10, 0x06, new byte[]{0, 0x20, 1, (byte) camera, 0, (byte) (ok ? 100 : 60), 2,
                    (byte) upgradeResult}, sequence.incrementAndGet(), false);
        }
    }

    private void pushLoop() {
        while (running) {
            if (heartbeat) {
                push();
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void push() {
        int fc = ModuleId.MODULE_FC.ordinal();
        boolean udpTarget = client == null;
        if (udpTarget && !udpPush) {
            return;
        }
        send(ModuleId.MODULE_REPEATER_RC.ordinal(), 0x0E, 0x05, le().putShort((short) 0x07FD).put((byte) 80), udpTarget);
        send(fc, 0x0B, 0x02, le().putInt(0x2), udpTarget);
        send(fc, 0x0C, 0x01, le().putShort((short) (ticks / 5)).putShort((short) 30)
                .put(new byte[]{(byte) ctrlType, 0, (byte) flightPhase, (byte) ctrlModel, 0x12, 0, 95, 1, 1}), udpTarget);
        send(fc, 0x0C, 0x02, le().put(new byte[]{(byte) satellites, 5, 5, 3, 2, 90, 90, 0}), udpTarget);
        send(fc, 0x0C, 0x05, le().put(new byte[]{(byte) 200, (byte) 200, (byte) 200, (byte) 200})
                .putShort((short) 3900).putShort((short) 4500).putShort((short) 120).putShort((short) 35)
                .putShort((short) 1500).put(new byte[]{(byte) batteryPercent, 0, 0, 0})
                .putShort((short) returnReserve).putShort((short) 1500).putShort((short) 4500), udpTarget);
        long now = System.nanoTime();
        double seconds = (now - lastPush) / 1e9;
        lastPush = now;
        if (northSpeed != 0 || eastSpeed != 0 || climbSpeed != 0) {
            latitude += Math.toDegrees(northSpeed * seconds / EARTH_RADIUS);
            longitude += Math.toDegrees(eastSpeed * seconds / EARTH_RADIUS / Math.cos(Math.toRadians(latitude)));
            height += climbSpeed * seconds;
        }
        double lat = latitude, lng = longitude;
        float h = height;
        if (flightPhase < 2 || flightPhase > 4) {
            homeLongitude = lng;
            homeLatitude = lat;
        }
        // The move since the last push: ground speed and down velocity (cm/s), its course (kept while it hovers).
        if (lat != lastLatitude || lng != lastLongitude) {
            double bearing = Math.toDegrees(Math.atan2((lng - lastLongitude) * Math.cos(Math.toRadians(lat)), lat - lastLatitude));
            course = (int) Math.round((bearing + 360) % 360 * 10) % 3600;
        }
        short groundSpeed = centimetres(metres(lastLatitude, lastLongitude, lat, lng) / seconds);
        short downVelocity = centimetres((lastHeight - h) / seconds);
        lastLatitude = lat;
        lastLongitude = lng;
        lastHeight = h;
        send(fc, 0x0C, 0x06, le().putDouble(lng).putDouble(lat).putFloat(h).putShort(groundSpeed).putShort(downVelocity)
                .putShort((short) roll).putShort((short) pitch).putShort((short) course).putShort((short) 0)
                .putFloat((float) metres(homeLatitude, homeLongitude, lat, lng)).putShort((short) sonarTenths), udpTarget);
        // Home, after the position the home marker reads with it: longitude, latitude, altitude 0
        // (the ground it took off from), accuracy, type, status (2 = recorded).
        send(fc, 0x0C, 0x03, le().putDouble(homeLongitude).putDouble(homeLatitude).putFloat(0).put(new byte[]{1, 0, 2}), udpTarget);
        send(ModuleId.MODULE_GIMBAL.ordinal(), 0x09, 0x01, le().putShort((short) 0).put((byte) 1).putShort((short) 0)
                .putShort((short) gimbalPitch).putShort((short) 0), udpTarget);
        send(ModuleId.MODULE_CAMERA.ordinal(), 0x02, 0x15, le().put(new byte[]{(byte) cameraState, (byte) cameraMode, (byte) sdInfo}).putShort((short) recordTime)
                .putInt(30000).putInt(60000).putFloat(1).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .put((byte) (hangerState() << 2 | (accessory ? 2 : 0))).putInt(0).putInt(0), udpTarget);
        if (stored.containsKey(key(fc, 3, 68))) {
            send(fc, 3, 74, orbitParams(), sequence.incrementAndGet(), udpTarget);
        }
        if (obstacles != null) {
            pushObstacles(obstacles);
        }
        byte[] landing = stored.get(key(fc, 4, 76));
        if (landing != null && landing[0] == 1) {
            // Accurate landing on: the vision module's status flags (target seen, bit 2).
            send(ModuleId.MODULE_CV.ordinal(), 0x0F, 0x40, le().put((byte) 4).put((byte) 1), udpTarget);
        }
        // The relay's link types (data link, FPV link: 1 = 4G), as the app last set them (relay 14/39: auto, data, FPV).
        byte[] link = stored.get(key(ModuleId.MODULE_REPEATER_VEHICLE.ordinal(), 14, 39));
        send(ModuleId.MODULE_REPEATER_VEHICLE.ordinal(), 0x0E, 0x2A, le().putShort((short) 1)
                .put(link == null ? 0 : link[1]).put(link == null ? 0 : link[2]).put(new byte[]{0, 0, 0, 0, 0, 0}), udpTarget);
        if (ticks % 5 == 0) {
            int[] modules = {ModuleId.MODULE_REPEATER_RC.ordinal(), fc, ModuleId.MODULE_RC.ordinal(), ModuleId.MODULE_CAMERA.ordinal()};
            for (int m : modules) {
                send(m, 0x10, 0xB1, version(m), sequence.incrementAndGet(), udpTarget);
            }
        }
        ticks++;
    }

    /** Progress reads of the remote controller's pairing since its start (RC 0x0B/0x1C [1]; [3] stops it); -1 when none runs. */
    private volatile int matchReads = -1;

    /** Reads of the gimbal cloud calibration since its start (9/50 [0]); -1 when none runs. */
    private volatile int calibrationReads = -1;

    /** The calibration report: progress (a quarter more per read), status (1 running, 8 done, 0 idle), error bits 0. */
    private byte[] calibration() {
        if (calibrationReads < 0) {
            return bytes(le().put((byte) 0).put((byte) 0).putInt(0));
        }
        int progress = Math.min(100, ++calibrationReads * 25);
        return bytes(le().put((byte) progress).put((byte) (progress == 100 ? 8 : 1)).putInt(0));
    }

    /** The hanger lock state the camera status flags report (bits 2-3): what camera 2/0x6D last set (1 locked, 2 unlocked). */
    private int hangerState() {
        byte[] set = stored.get(key(ModuleId.MODULE_CAMERA.ordinal(), 2, 0x6D));
        return set != null && set.length > 0 ? set[0] & 3 : 0;
    }

    /** The short version layout: type, model, hardware and software version, four ids. */
    private byte[] version(int module) {
        int[] v = versions.getOrDefault(module, new int[]{1, module, 100 + module});
        return bytes(le().put((byte) v[0]).put((byte) v[1]).putShort((short) 2).putShort((short) v[2])
                .putInt(1).putInt(2).putInt(3).putInt(4));
    }

    private static ByteBuffer le() {
        return ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] bytes(ByteBuffer b) {
        byte[] out = new byte[b.position()];
        System.arraycopy(b.array(), 0, out, 0, out.length);
        return out;
    }

    private void send(int module, int group, int id, ByteBuffer body, boolean overUdp) {
        send(module, group, id, bytes(body), sequence.incrementAndGet(), overUdp);
    }

    private synchronized void send(int module, int group, int id, byte[] body, int seq, boolean overUdp) {
        ExtraData frame = new ExtraData();
        frame.getHeader().setVersion((byte) 1);
        frame.getHeader().setSourceId((byte) module);
        frame.getHeader().setTargetId((byte) ModuleId.MODULE_GCS.ordinal());
        frame.getHeader().setSequence((byte) seq);
        frame.getPayload().writeBytes(new byte[]{(byte) group, (byte) id, 0, 0});
        frame.getPayload().writeBytes(body);
        FrameEncoder encoder = new FrameEncoder(0);
        encoder.getPayloadBuffer().write(frame.buildFrame());
        byte[] out = encoder.encodeFrame();
        try {
            if (overUdp) {
                if (udp != null) {
                    udp.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), APP_UDP_PORT));
                }
            } else if (client != null) {
                client.write(out);
                client.flush();
            }
        } catch (IOException e) {
            // the app went away
        }
    }

    /** The card's commands: the list build (0x10) and, with their body, 0x01, 0x02, 0x04, 0x08, 0x13; the bodyless reads (7/3, 7/4, 7/9) are not. */
    private static boolean isFileCommand(int id, byte[] body) {
        return id == 0x10 || body.length > 0 && (id == 0x01 || id == 0x02 || id == 0x04 || id == 0x08 || id == 0x13);
    }

    /** The reply body of a camera file command; data packets follow a data request. */
    private byte[] answerFile(int id, byte[] body) {
        ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        switch (id) {
            case 0x10:
                mediaList = buildMediaList();
                return new byte[]{100};
            case 0x01: {
                String path = text(body);
                long size;
                File file = null;
                if (MEDIA_LIST.equals(path)) {
                    size = mediaList.length;
                } else {
                    file = resolve(path);
                    size = file == null ? 0 : file.length();
                }
                short fileId;
                synchronized (this) {
                    fileId = nextFileId++;
                }
                if (file != null) {
                    openFiles.put(fileId, file);
                }
                return bytes(le().putShort(fileId).putLong(size));
            }
            case 0x02: {
                short fileId = in.getShort();
                int offset = in.getInt();
                int end = in.getInt();
                dataRequestOffsets.add(offset);
                windows.computeIfAbsent(fileId, k -> new java.util.concurrent.atomic.AtomicLong()).set(end);
                AtomicInteger generation = streams.computeIfAbsent(fileId, k -> new AtomicInteger());
                int mine = generation.incrementAndGet();
                thread("standin-file", () -> stream(fileId, offset, generation, mine));
                return new byte[0];
            }
            case 0x04: {
                short fileId = in.getShort();
                int end = in.getInt();
                java.util.concurrent.atomic.AtomicLong window = windows.get(fileId);
                if (window != null) {
                    window.accumulateAndGet(end, Math::max);
                }
                return new byte[0];
            }
            case 0x13: {
                short fileId = in.getShort();
                AtomicInteger generation = streams.get(fileId);
                if (generation != null) {
                    generation.incrementAndGet();
                }
                return new byte[0];
            }
            case 0x08: {
                String name = baseName(text(body));
                String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                boolean deleted = new File(mediaFolder, name).delete();
                new File(mediaFolder, stem + ".THM").delete();
                new File(mediaFolder, stem + ".LRV").delete();
                return new byte[]{(byte) (deleted ? 0 : 1)};
            }
            default:
                return new byte[0];
        }
    }

    private void stream(short fileId, int offset, AtomicInteger generation, int mine) {
        byte[] all = null;
        File file = openFiles.get(fileId);
        java.util.concurrent.atomic.AtomicLong window = windows.get(fileId);
        long total;
        try (RandomAccessFile raf = file == null ? null : new RandomAccessFile(file, "r")) {
            if (raf == null) {
                all = mediaList;
                total = all.length;
            } else {
                total = raf.length();
            }
            byte[] chunk = new byte[1024];
            for (long pos = offset; pos < total && running && generation.get() == mine; ) {
                if (pos >= window.get()) {
                    Thread.sleep(2);
                    continue;
                }
                int n = (int) Math.min(chunk.length, Math.min(total, window.get()) - pos);
                if (raf != null) {
                    raf.seek(pos);
                    raf.readFully(chunk, 0, n);
                } else {
                    System.arraycopy(all, (int) pos, chunk, 0, n);
                }
                ByteBuffer packet = ByteBuffer.allocate(9 + n).order(ByteOrder.LITTLE_ENDIAN)
                        .put((byte) 5).putShort(fileId).putInt((int) pos).putShort((short) n).put(chunk, 0, n);
                sendData(8, packet.array());
                pos += n;
            }
        } catch (IOException | InterruptedException e) {
            // the file went away or the stand-in stopped
        }
    }

    private synchronized void sendData(int frameType, byte[] packet) {
        FrameEncoder encoder = new FrameEncoder(frameType);
        encoder.getPayloadBuffer().write(packet);
        byte[] out = encoder.encodeFrame();
        try {
            if (client != null) {
                client.write(out);
                client.flush();
            }
        } catch (IOException e) {
            // the app went away
        }
    }

    private byte[] buildMediaList() {
        File[] files = mediaFolder.listFiles();
        if (files == null) {
            return new byte[0];
        }
        Arrays.sort(files);
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
        ByteBuffer list = ByteBuffer.allocate(100 * files.length).order(ByteOrder.LITTLE_ENDIAN);
        int count = 0;
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            String upper = f.getName().toUpperCase(Locale.US);
            boolean video = upper.endsWith(".MP4");
            if (!f.isFile() || !(video || upper.endsWith(".JPG") || upper.endsWith(".DNG"))) {
                continue;
            }
            byte[] record = new byte[100];
            byte[] name = (CARD_DIR + f.getName()).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, record, 0, Math.min(64, name.length));
            byte[] date = df.format(new Date(f.lastModified())).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(date, 0, record, 64, Math.min(20, date.length));
            ByteBuffer.wrap(record, 84, 8).order(ByteOrder.LITTLE_ENDIAN).putLong(f.length());
            // A photo followed by PANORAMA shots heads a panorama (type 12, stitched from those shots).
            boolean panorama = !video && !upper.contains("PANORAMA") && i + 1 < files.length
                    && files[i + 1].getName().toUpperCase(Locale.US).contains("PANORAMA");
            record[98] = (byte) (video ? 1 : panorama ? 12 : 0);
            list.put(record);
            count++;
        }
        return Arrays.copyOf(list.array(), 100 * count);
    }

    /** The folder file a card path names, or null. */
    private File resolve(String path) {
        String name = baseName(path);
        File direct = new File(mediaFolder, name);
        if (direct.isFile()) {
            return direct;
        }
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (name.endsWith(".JPGTHM")) {
            File photo = new File(mediaFolder, stem + ".JPG");
            return photo.isFile() ? photo : null;
        }
        if (name.endsWith(".LRV")) {
            File video = new File(mediaFolder, stem + ".MP4");
            return video.isFile() ? video : null;
        }
        return null;
    }

    private static String baseName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String text(byte[] body) {
        int n = 0;
        while (n < body.length && body[n] != 0) {
            n++;
        }
        return new String(body, 0, n, StandardCharsets.UTF_8);
    }

    /** The firmware a module reports in its version (0x10/0xB1): type, model, software version. */
    public void reportVersion(int module, int type, int model, int softVersion) {
        versions.put(module, new int[]{type, model, softVersion});
    }

    /** Sends one frame from the module, as the aircraft reports something once (e.g. a no-fly zone, NFZ 0x11/0x01). */
    public void pushOnce(int module, int group, int id, byte[] body) {
        send(module, group, id, body, sequence.incrementAndGet(), client == null);
    }

    /**
     * The remote controller reports a key: the five-way key's 1-5 (up, down, left, right, centre) at
     * RC 0x0B/0x10, the custom keys 6 and 7 (C5, C6) at 0x0B/0x1C; the body is [key, action].
     */
    public void pushRcKey(int key, int action) {
        pushOnce(ModuleId.MODULE_RC.ordinal(), 0x0B, key <= 5 ? 0x10 : 0x1C, new byte[]{(byte) key, (byte) action});
    }

    /** The compass calibration's step (1 horizontal, 2 vertical, -126 last) and status reads within it; step 0: none runs. */
    private volatile int compassStep;
    private volatile int compassReads;

    /** FC 13/5 [sensor, command, mode]: 0 start (step 1), 1 next step, 3 quit; answered with no body. */
    private byte[] compassCommand(byte[] body) {
        int cmd = body.length > 1 ? body[1] : -1;
        if (cmd == 0) {
            compassStep = 1;
        } else if (cmd == 1 && compassStep != 0) {
            compassStep = compassStep == 1 ? 2 : -126;
        } else if (cmd == 3) {
            compassStep = 0;
        }
        compassReads = 0;
        return new byte[0];
    }

    /** FC 13/6: [step, status]; a step samples on its first read (status 3), then reports sample done (0); the last step reports done (1). */
    private byte[] compassStatus() {
        int reads = compassReads++;
        int status = compassStep == -126 ? 1 : reads == 0 ? 3 : 0;
        return new byte[]{(byte) compassStep, (byte) status};
    }

    /*
     * The orbit (surround): the centre set at FC 3/68 (centre longitude, latitude as doubles,
     * altitude in tenths as a short, 2 spare bytes, then the aircraft's longitude, latitude and
     * altitude where it stood) is held until an AI task is left (3/122). While it is held, the
     * centre is read at 3/86 (latitude, longitude, altitude, heading, distance) and the orbit
     * parameters are pushed at 3/74 (radius and speed in tenths, altitude, yaw mode, state 0): the
     * radius is the distance from the centre to where the aircraft stood, the speed what 3/70 set.
     */
    private byte[] orbitCentre() {
        ByteBuffer set = ByteBuffer.wrap(stored.get(key(FC, 3, 68))).order(ByteOrder.LITTLE_ENDIAN);
        return bytes(le().putDouble(set.getDouble(8)).putDouble(set.getDouble(0)).putFloat(set.getShort(16) / 10f)
                .putFloat(0).putFloat((float) orbitRadius(set)));
    }

    private byte[] orbitParams() {
        ByteBuffer set = ByteBuffer.wrap(stored.get(key(FC, 3, 68))).order(ByteOrder.LITTLE_ENDIAN);
        byte[] speed = stored.get(key(FC, 3, 70));
        return bytes(le().putShort((short) Math.round(orbitRadius(set) * 10))
                .putShort(speed == null ? 0 : ByteBuffer.wrap(speed).order(ByteOrder.LITTLE_ENDIAN).getShort())
                .putShort(set.getShort(16)).put((byte) 0).put((byte) 0));
    }

    /** Great-circle metres from the centre to where the aircraft stood when it was set. */
    private static double orbitRadius(ByteBuffer set) {
        return metres(set.getDouble(8), set.getDouble(0), set.getDouble(28), set.getDouble(20));
    }

    private static final double EARTH_RADIUS = 6371000;

    /** Great-circle metres between two points. */
    private static double metres(double latitude1, double longitude1, double latitude2, double longitude2) {
        double lat1 = Math.toRadians(latitude1);
        double lat2 = Math.toRadians(latitude2);
        double dLng = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /** A speed in m/s as the position push's centimetres per second (a jump of a set position reads as the fastest). */
    private static short centimetres(double metresPerSecond) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(metresPerSecond * 100)));
    }

    /** The positioning mode of the heartbeat (1 ATTI, 2 GPS, 3 VPU). */
    public volatile int ctrlType = 1;

    /**
     * The vision module's obstacle frame (CV 0x0F/0x04), pushed with the telemetry while set: a
     * frame id, then 36 distances in hundredths of a metre (those not given read 0xFFFF, nothing seen).
     */
    public volatile int[] obstacles;

    private void pushObstacles(int... hundredths) {
        ByteBuffer b = ByteBuffer.allocate(4 + 72).order(ByteOrder.LITTLE_ENDIAN).putInt((int) ticks);
        for (int i = 0; i < 36; i++) {
            b.putShort((short) (i < hundredths.length ? hundredths[i] : 0xFFFF));
        }
        pushOnce(ModuleId.MODULE_CV.ordinal(), 0x0F, 0x04, b.array());
    }

    /** The vision module's tracking report (CV 0x0F/0x26): the target box, its class and the confidence. */
    public void pushTracking(int x, int y, int w, int h, int classifier, int confidence) {
        pushOnce(ModuleId.MODULE_CV.ordinal(), 0x0F, 0x26, bytes(le().putInt((int) ticks).putShort((short) x).putShort((short) y)
                .putShort((short) w).putShort((short) h).putShort((short) classifier).put((byte) confidence)
                .putInt(0).putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) 0)));
    }

    /** Sends the camera's live video (H.264/HEVC Annex-B bytes, as it encodes them) in type-9 frames of up to 1024 bytes. */
    public synchronized void pushVideo(byte[] stream) {
        for (int pos = 0; pos < stream.length; pos += 1024) {
            sendData(9, Arrays.copyOfRange(stream, pos, Math.min(stream.length, pos + 1024)));
        }
    }

    /** The compass field the IMUs' magnetometers read (X, Y, Z), raw as FC 4/70 reports it. */
    public volatile short[] magnetic = {0, -30, 40};
    /** The error code each IMU (1, 2) reports when a check ends; 0: normal. */
    public final int[] imuErrors = new int[3];
    /** Status reads of each IMU (1, 2) since the check started (FC 4/69); -1: no check ran. */
    private final int[] imuChecks = {-1, -1, -1};

    /**
     * FC 4/69 starts the IMU check (no body back). FC 4/68 [imu]: type, state (2 checking on the
     * check's first read, then 4 done; 0 without a check), error code. FC 4/70 [imu]: type,
     * temperature, gyro X/Y/Z (0: the stand-in does not turn), accelerometer X/Y/Z (gravity, 981
     * hundredths, as pitch and roll tilt it), magnetometer X/Y/Z.
     */
    private byte[] imu(int id, byte[] body) {
        int imu = body.length > 0 && body[0] == 2 ? 2 : 1;
        if (id == 69) {
            Arrays.fill(imuChecks, 0);
            return new byte[0];
        }
        if (id == 68) {
            int state = imuChecks[imu] < 0 ? 0 : imuChecks[imu]++ == 0 ? 2 : 4;
            return bytes(le().put((byte) imu).put((byte) state).putInt(state == 4 ? imuErrors[imu] : 0));
        }
        double p = Math.toRadians(pitch);
        double r = Math.toRadians(roll);
        short[] m = magnetic;
        return bytes(le().put((byte) imu).put((byte) 35).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putShort((short) (-981 * Math.sin(p))).putShort((short) (981 * Math.sin(r) * Math.cos(p)))
                .putShort((short) (981 * Math.cos(r) * Math.cos(p))).putShort(m[0]).putShort(m[1]).putShort(m[2]));
    }

    private int rtpSequence;
    private int rtpTime;

    /**
     * Sends the X8D camera's live video: each picture (an Annex-B access unit) in RTP packets of up
     * to 1024 bytes in type-2 frames: 0x80, the marker on a picture's last packet, sequence number,
     * timestamp, source id, then 124 and the start (0x80) and end (0x40) flags.
     */
    public synchronized void pushRtpVideo(byte[]... pictures) {
        for (byte[] picture : pictures) {
            rtpTime += 3000;
            for (int pos = 0; pos < picture.length; pos += 1024) {
                int n = Math.min(1024, picture.length - pos);
                boolean last = pos + n == picture.length;
                sendData(2, ByteBuffer.allocate(14 + n).put((byte) 0x80).put((byte) (last ? 0x80 : 0)).putShort((short) ++rtpSequence)
                        .putInt(rtpTime).putInt(0).put((byte) 124).put((byte) ((pos == 0 ? 0x80 : 0) | (last ? 0x40 : 0))).put(picture, pos, n).array());
            }
        }
    }
}
