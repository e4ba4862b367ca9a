/*
 * Turns a raw byte stream into typed acknowledgement objects and hands them to the rest of the
 * app. onReceive feeds each byte to one shared ExtraDataParser, which returns a frame only when
 * one is complete. routeMessage then does one of two things. In test mode it re-sends frames
 * addressed away from the GCS module. Otherwise it notifies the listener and picks a per-module
 * handler from the frame's module id. Most branches in those handlers build the ack class matching
 * the message type and id, let it read the frame, and pass it to forward, which posts it locally
 * or queues it for the frame's session. Some branches also write DroneHub state, store raw
 * payloads in AppConfig, or reply through sendResponse.
 */
package app.jaldeno;

import app.ack.AckFC0x82;
import app.ack.AckVoiceState;
import app.ack.GravitationParamAck;
import app.ack.IntValueAck;
import app.ack.StatusByteAck;
import app.ack.AckChirpState;
import app.ack.ImuInfoAck;
import app.ack.AckCheckImu;
import app.ack.LowPowerOptAck;
import app.ack.BrightnessAck;
import app.ack.FlyModeStatus;
import app.ack.AutoSetHomeInfo;
import com.briritor.x8sdk.entity.X8AppSettingLog;

import app.ack.AckResponse;
import app.ack.BaseResponse;
import app.ack.FileInfo;
import app.ack.AckAvoidingObstaclesMode;
import app.ack.AckBandFrequency;
import app.ack.AckByteValue;
import app.ack.AckCameraCurrentParameters;
import ack.AckCameraMode;
import app.ack.AckCloudCaliState;
import app.ack.CloudCalibrationStateAck;
import ack.AckCvState;
import ack.AckDataBlock;
import app.ack.AckEmpty;
import app.ack.AckEmptyReplyA;
import app.ack.AckFCx038;
import ack.AckFc0x80Cv;
import app.ack.AckFcDualStatus;
import app.ack.AckFiveKeyDefine;
import app.ack.AckFpvMode;
import app.ack.AckFrequencyPoint;
import app.ack.AckGetFcParam;
import app.ack.AckGetFcParam2;
import app.ack.AckGetFloatValue;
import app.ack.AckGetFormatStorageState;
import app.ack.AckGetOpticFlow;
import app.ack.AckGetOpticalZoom;
import app.ack.AckGetRcMode;
import app.ack.AckGetSensitivity;
import app.ack.AckGetSingleInt;
import app.ack.AckGetSingleIntB;
import app.ack.AckGimbalCaliState;
import app.ack.AckGimbalGain;
import app.ack.StatusFlagsAck;
import app.ack.AckGetPitchSpeed;
import app.ack.AckImuCalibration;
import ack.AckImuSettings;
import app.ack.AckIntValue;
import app.ack.AckLevel;
import ack.AckLinkInfo;
import ack.AckNfzStatus;
import app.ack.AckNightLampState;
import app.ack.AckNoData;
import app.ack.AckNoFlyNormal;
import ack.AckNotify;
import ack.AckPayloadInfo;
import ack.AckQueryResult;
import ack.AckSessionInfo;
import app.ack.AckSnActivateState;
import app.ack.AckValue;
import app.ack.AckVcSetRectF;
import app.ack.AckVersion;
import app.ack.AudioFrameReq;
import app.ack.Auto4GHeart;
import app.ack.AutoFcBattery;
import app.ack.AutoFcErrCode;
import app.ack.AutoFcHeart;
import app.ack.HomeLocation;
import app.ack.AutoFcSignalState;
import app.ack.FlightStatus;
import app.ack.AutoRelayHeart;
import app.ack.BoolSettingAck;
import ack.CacheValueAck;
import ack.CalibrationResultAck;
import app.ack.CalibrationStatus;
import ack.CameraActionAck;
import ack.CameraAllParamsAck;
import ack.CameraConfigAck;
import ack.CameraInfoAck;
import ack.CameraParamAck;
import ack.CameraSettingAck;
import ack.CameraStateAck;
import app.ack.CameraStateAdvAck;
import app.ack.DeviceSnAck;
import app.ack.DisConfigAck;
import app.ack.DisReportMotion;
import ack.FcCheckAck;
import ack.FcExtInfoAck;
import ack.FcGeoAck;
import ack.FcLightAck;
import ack.FcLimitAck;
import ack.FcMissionAck;
import ack.FcModeAck;
import ack.FcOptionAck;
import app.ack.FcParamAck;
import ack.FcParamStateAck;
import ack.FcRouteAck;
import ack.FcSettingAck;
import app.ack.FlightStatus2;
import app.ack.FlyPointData;
import app.ack.ForwardAck;
import ack.GimbalAngleAck;
import ack.GimbalAttitudeAck;
import ack.GimbalCheckAck;
import app.ack.GimbalSensorInfoAck;
import app.ack.GimbalStatusAck;
import app.ack.HorizontalAdjustAck;
import app.ack.IntStatusAck;
import ack.IntValueAckLike;
import ack.NfzDataAck;
import ack.NfzQueryAck;
import app.ack.OrbitParamsAck;
import app.ack.ParamValue;
import app.ack.PointInfo;
import app.ack.PointResponse;
import app.ack.PutFileMessage;
import ack.RcHeartAck;
import ack.RcInfoAck;
import ack.RcParamsAck;
import ack.RcRelayStateAck;
import ack.RcSensitivityAck;
import ack.RcSettingAck;
import ack.RcStateAck;
import app.ack.RcUpgradeDataAck;
import ack.RepeaterBandAck;
import ack.RepeaterCodeAck;
import ack.RepeaterDeviceInfoAck;
import ack.RepeaterStateAck;
import app.ack.ScrewParamAck;
import app.ack.ShortStatusAck;
import app.ack.ShortValueAck;
import app.ack.SpeedControlMessage;
import ack.StatusByteAckLike;
import app.ack.TrackTarget;
import app.ack.UpdateStatusMessage;
import app.ack.VcTrackObjsAck;
import app.ack.VcTrackingInfo;

import setting.AckFlyStatus2;

import app.playback.ModeStateMessage;

import app.core2.DroneHub;

import app.command.CommandBase;
import app.command.RepeaterModule;

import app.connect.FourGConnectManager;

import app.util2.AppLog;

import app.callback.FrameEncoder;

import app.control2.SdkCommandSender;

import net.garrobex.Request2;

import usb.session.UsbSessionManager;
import usb.session.SessionManager;

import protocol.frame.ExtraData;
import protocol.frame.ExtraDataParser;

import cache.LocalFirmwareCache;
import cache.ParamCache;

import tool.ToolConfig;

import core.LinkConfig;

import config.AppConfig;

import listener.MessageHandler;
import listener.ByteStreamListener;

import app.device.DeviceCommand;

/**
 * Handlers take (id, type, frame) in that order, while routeMessage reads type and id from the
 * header. Every comparison inside a handler is on the unsigned 0..255 values routeMessage
 * produces, so case labels such as 0xB1 or 177 can be written directly.
 */
public class MessageDispatcher {

    /**
     * The parser is fed one byte at a time and returns null until a frame is complete, so frame
     * boundaries need not line up with the buffers passed to onReceive.
     */
    private final ExtraDataParser parser = new ExtraDataParser();
    /**
     * Called from routeMessage for every frame that takes the app path, before any module handler
     * runs, even when no handler branch matches the type and id.
     */
    private MessageHandler listener;
    /**
     * This class only checks it for null. routeMessage drops every frame while it is unset, so
     * both setters must run before any data is dispatched.
     */
    private ByteStreamListener statusListener;

    /**
     * Lets a fresh BoolSettingAck act on the received frame. Callers pass true for the OSD frames
     * 1 to 6 and repeater device state, and false for obstacle mode, relay data and the relay
     * heartbeat. The flag is passed through without being interpreted here.
     */
    private void sendResponse(ExtraData extraData, boolean ver) {
        BoolSettingAck ok = new BoolSettingAck();
        ok.handle(extraData, ver);
    }

    /**
     * Battery frames are handled only for type 16 with id 177 (0x10 and 0xB1 in the other
     * handlers), the version reply. Any other type or id from this module is ignored after the
     * listener has seen it.
     */
    private void handleBattery(int i, int type, ExtraData data) {
        if (type == 16) {
            if (i == 177) {
                AckVersion msg = new AckVersion();
                msg.parse(data);
                forward(type, i, msg, data);
            }
        }
    }

    /**
     * Handles camera-module frames of four types: 0x10, 0x02, 0x07 and 0x14. Within type 0x10 the
     * checks are separate ifs rather than an else chain, but the ids are distinct, so at most one
     * branch runs per frame.
     */
    private void handleCamera(int i, int type, ExtraData event) {
        // 0x10
        if (type == 0x10) {
            if (i == 6) {
                UpdateStatusMessage msg = new UpdateStatusMessage();
                msg.parse(event);
                forward(type, i, msg, event);
            }
            if (i == 5) {
                SpeedControlMessage msg = new SpeedControlMessage();
                msg.parse(event);
                forward(type, i, msg, event);
            }
            if (i == 3) {
                PutFileMessage msg = new PutFileMessage();
                msg.parse(event);
                forward(type, i, msg, event);
            }
            if (i == 2) {
                AckDataBlock msg = new AckDataBlock();
                msg.parse(event);
                forward(type, i, msg, event);
            }
            if (i == 1) {
                AckLinkInfo msg = new AckLinkInfo();
                msg.parse(event);
                forward(type, i, msg, event);
            }
            // 177 is 0xB1, the version reply id that every module handler in this class answers
            // with AckVersion.
            if (i == 177) {
                AckVersion msg = new AckVersion();
                msg.parse(event);
                forward(type, i, msg, event);
            }
        }
        // 0x02
        if (type == 0x02) {
            if (i == 3) {
                CameraActionAck message = new CameraActionAck();
                message.parse(event);
                forward(type, i, message, event);
            } else if (i == 2) {
                CameraSettingAck message = new CameraSettingAck();
                message.parse(event);
                forward(type, i, message, event);
            } else if (i == 0x4) {
                CameraStateAck msg = new CameraStateAck();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0xB) {
                CameraParamAck msg = new CameraParamAck();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0xA) {
                CameraInfoAck msg = new CameraInfoAck();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0xC) {
                CameraConfigAck msg = new CameraConfigAck();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0x15) {
                CameraStateAdvAck msg = new CameraStateAdvAck();
                msg.parse(event);
                forward(type, i, msg, event);
                // The advanced camera state is forwarded first and then given to the link manager,
                // and flush is called right after onCameraStatus for this id only.
                DroneHub.getInstance().getLinkManager().onCameraStatus(msg);
                DroneHub.getInstance().getLinkManager().flush();
            } else if (i == 0x08) {
                AckCameraCurrentParameters msg = new AckCameraCurrentParameters();
                // Ack classes expose different read methods (parse, readPayload, unpack). Each
                // branch calls the one its class provides, so a new branch must use the method of
                // the class it builds.
                msg.readPayload(event);
                forward(type, i, msg, event);
            } else if (i == 0x31 || i == 0x9 || i == 0x33 || i == 0x6 || i == 0x38 || i == 0x72 || i == 0x3A || i == 0x3C || i == 0x83 || i == 0x70) {
                AckEmpty msg = new AckEmpty();
                msg.unpack(event);
                forward(type, i, msg, event);
            } else if (i == 0x17 || i == 0x41 || i == 0x63 || i == 0x19 ||
                    i == 0x1D || i == 0x1B || i == 0x55 || i == 0x57 ||
                    i == 0x43 || i == 0x65 || i == 0x67 || i == 0x59 ||
                    i == 0x5B || i == 0x4D || i == 0x47 || i == 0x69 ||
                    i == 0x4B || i == 0x34 || i == 0xE2 || i == 0x6D || i == 0x6B) {
                // Twenty-one ids whose reply is a single integer share AckIntValue. The type and
                // id passed to forward keep them apart for whoever receives the event.
                AckIntValue msg = new AckIntValue();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0x1A || i == 0x1C || i == 0x1E) {
                // These three ids get the same treatment as the branch above and could be merged
                // into it without changing behaviour.
                AckIntValue msg = new AckIntValue();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0x40) {
                CameraAllParamsAck msg = new CameraAllParamsAck();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0x5A || i == 0x5C) {
                AckByteValue msg = new AckByteValue();
                msg.unpack(event);
                forward(type, i, msg, event);
            } else if (i == 0x4e) {
                AckLevel msg = new AckLevel();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0x18) {
                AckValue msg = new AckValue();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0x6c) {
                ParamValue msg = new ParamValue();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0x6a) {
                AckGetSingleInt msg = new AckGetSingleInt();
                msg.readPayload(event);
                forward(type, i, msg, event);
            } else if (i == 0x48) {
                PointResponse msg = new PointResponse();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0x73) {
                AckQueryResult msg = new AckQueryResult();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 0x6E) {
                AckSessionInfo msg = new AckSessionInfo();
                msg.parse(event);
                forward(type, i, msg, event);
            } else if (i == 117) {
                // Id 117 is not forwarded. Its ShortStatusAck goes only to the link manager, so no
                // sequence number is stamped and no session sees it.
                ShortStatusAck msg = new ShortStatusAck();
                msg.parse(event);
                DroneHub.getInstance().getLinkManager().onShortStatus(msg);
            } else if (i == 227) {
                DisConfigAck ack = new DisConfigAck();
                ack.parse(event);
                forward(type, i, ack, event);
            } else if (i == 134) {
                AckGetOpticalZoom ack = new AckGetOpticalZoom();
                ack.readPayload(event);
                forward(type, i, ack, event);
            } else if (i == 0x99) {
                DisReportMotion ack = new DisReportMotion();
                ack.readPayload(event);
                forward(type, i, ack, event);
                // Unlike 117, the motion report is forwarded first and then also handed to the
                // link manager.
                DroneHub.getInstance().getLinkManager().onDisMotion(ack);
            } else if (i == 0x87) {
                // Id 0x87 reads nothing from the frame. Its arrival alone stops the
                // SdkCommandSender singleton.
                SdkCommandSender.getInstance().stop();
            } else if (i == 149) {
                // The FPV mode set; 150 reads it.
                AckEmpty ack = new AckEmpty();
                ack.unpack(event);
                forward(type, i, ack, event);
            } else if (i == 150) {
                AckFpvMode ack = new AckFpvMode();
                ack.unpack(event);
                forward(type, i, ack, event);
            }
        }
        // 0x07
        if (type == 0x07) {

            // File commands: 0x01 file info, 0x02 data request, 0x13 stop, 0x10 media list.
            if (i == 0x02 || i == 0x13) {
                // Ids 0x02 and 0x13 share AckResponse. 0x10 uses BaseResponse and 0x01 uses
                // FileInfo, each parsed from the same frame object.
                AckResponse message = new AckResponse();
                message.parse(event);
                forward(type, i, message, event);
            } else if (i == 0x01) {
                FileInfo message = new FileInfo();
                message.parse(event);
                forward(type, i, message, event);
            } else if (i == 0x03) {
                // Ids 0x03 to 0x06 arrive under type 0x07 from the camera module but carry
                // key-define, RC-mode and sensitivity replies.
                AckFiveKeyDefine message = new AckFiveKeyDefine();
                message.readPayload(event);
                forward(type, i, message, event);
            } else if (i == 0x04) {
                AckGetRcMode message = new AckGetRcMode();
                message.readPayload(event);
                forward(type, i, message, event);
            } else if (i == 0x06) {
                RcSensitivityAck message = new RcSensitivityAck();
                message.parse(event);
                forward(type, i, message, event);
            } else if (i == 0x08 || i == 0x09) {
                // 0x08 and 0x09 are plain acknowledgements with no payload worth reading beyond
                // AckEmpty.
                AckEmpty message = new AckEmpty();
                message.unpack(event);
                forward(type, i, message, event);
            } else if (i == 0x10) {
                BaseResponse message = new BaseResponse();
                message.parse(event);
                forward(type, i, message, event);
            } else if (i == 0x11 || i == 0x12) {
                // 0x11 and 0x12 both read into AckFCx038 through readPayload.
                AckFCx038 message = new AckFCx038();
                message.readPayload(event);
                forward(type, i, message, event);
            }
        }

        // 0x14
        if (type == 0x14) {
            // A switch shares one block scope across its cases, which is why each case declares a
            // differently named local (message, voice, msg, message2, message1). Reusing a name in
            // a later case would not compile.
            switch (i) {
                case 0x30:
                case 0x31:
                case 0x33:
                case 0x20:
                case 0x22:
                case 0x24:
                    // Six set-style ids answer with AckEmpty. Any id not listed in this switch
                    // falls through with no action.
                    AckEmpty message = new AckEmpty();
                    message.unpack(event);
                    forward(type, i, message, event);
                    break;
                case 0x35:
                    AckVoiceState voice = new AckVoiceState();
                    voice.parse(event);
                    forward(type, i, voice, event);
                    break;
                case 0x34:
                    AckGetFcParam msg = new AckGetFcParam();
                    msg.readPayload(event);
                    forward(type, i, msg, event);
                    break;
                case 0x21:
                    AckEmptyReplyA message2 = new AckEmptyReplyA();
                    message2.readPayload(event);
                    forward(type, i, message2, event);
                    break;
                case 0x23:
                    AudioFrameReq message1 = new AudioFrameReq();
                    message1.parse(event);
                    forward(type, i, message1, event);
                    break;
            }
        }
    }

    /**
     * ESC frames are handled only for the version reply, type 0x10 id 0xB1.
     */
    private void handleEsc(int i, int type, ExtraData event) {
        if (type == 0x10 && i == 0xB1) {
            AckVersion msg = new AckVersion();
            msg.parse(event);
            forward(type, i, msg, event);
        }
    }

    /**
     * Type 0x0b id 2 and type 0x10 are processed whatever the connection state. Every other type
     * from the flight controller is processed only while DroneHub reports the aircraft connected.
     */
    private void handleFc(int i, int type, ExtraData event) {
        if (type == 0x0b && i == 0x02) {
            ModeStateMessage msg = new ModeStateMessage();
            msg.parse(event);
            forward(type, i, msg, event);
            // Bit 1 of the mode flags decides whether the relay payload is stored. For flags 6
            // (binary 110), (6 >> 1) & 1 is 1 and the payload is saved. For flags 4 (binary 100)
            // it is 0 and only the link payload below is saved. The RC handler tests bit 2
            // instead, with the opposite sense.
            long flags = msg.getFlags();
            int relayBit = (int) (flags >> 1) & 1;
            if (relayBit == 1) {
                AppConfig.getInstance().saveRelayPayload(event.payload());
            }
            // The link payload is stored for every type 0x0b id 2 frame from this module, after
            // the relay decision.
            AppConfig.getInstance().saveLinkPayload(event.payload());
        }
        if (type == 0x10) {
            if (i == 0xB1) {
                AckVersion msg = new AckVersion();
                msg.parse(event);
                forward(type, i, msg, event);
                // With ToolConfig.enabled, a version reply also fills the state cache. It then
                // builds an AutoRelayHeart with status 0x07fd and passes it through the same two
                // calls a received relay heartbeat makes in handleRepeaterRc.
                if (ToolConfig.enabled) {
                    DroneHub.getInstance().getStateCache().updateVersion(msg);
                    DroneHub.getInstance().getStateCache().updateVersionDetail(msg);
                    AutoRelayHeart h = new AutoRelayHeart();
                    h.setStatus((short) 0x07fd);
                    DroneHub.getInstance().getLinkManager().updateCameraState(h.getStatus());
                    DroneHub.getInstance().getPowerState().onRelayHeart(h);
                }
            } else if (i == 0xb2) {
                DeviceSnAck msg = new DeviceSnAck();
                msg.parse(event);
                forward(type, i, msg, event);
            }
        }
        // Frames reaching this point while disconnected are dropped silently. The listener has
        // already been notified and clearFcFlags has already run in routeMessage.
        if (!DroneHub.getInstance().getAircraft().isConnected()) {
            return;
        }
        if (type == 0x04) {
            switch (i) {
                case 2:
                    // Id 2 and id 6 both parse AckGetFcParam2. Only id 2 also stores the parameter
                    // index on the aircraft through setFlightInfo.
                    AckGetFcParam2 msg = new AckGetFcParam2();
                    msg.parse(event);
                    forward(type, i, msg, event);
                    DroneHub.getInstance().getAircraft().setFlightInfo(msg.getParamIndex());
                    break;
                case 4:
                    AckGetFormatStorageState msg1 = new AckGetFormatStorageState();
                    msg1.parse(event);
                    forward(type, i, msg1, event);
                    break;
                case 5:
                    FcSettingAck msg23 = new FcSettingAck();
                    msg23.parse(event);
                    forward(type, i, msg23, event);
                    break;
                // A parameter read by index (speed 3, height 5, distance 7) answers with the index
                // and the float the set (id 5) wrote.
                case 6:
                    AckGetFcParam2 msg2 = new AckGetFcParam2();
                    msg2.parse(event);
                    forward(type, i, msg2, event);
                    break;
                case 8:
                    FcModeAck msg3 = new FcModeAck();
                    msg3.parse(event);
                    forward(type, i, msg3, event);
                    break;
                case 9:
                    AckGetFloatValue msg2f = new AckGetFloatValue();
                    msg2f.readPayload(event);
                    forward(type, i, msg2f, event);
                    // The float read from the reply is stored on the aircraft as its frequency
                    // point after forwarding.
                    DroneHub.getInstance().getAircraft().setFrequencyPoint(msg2f.getFloatValue());
                    break;
                case 11:
                    IntValueAck msg4 = new IntValueAck();
                    msg4.parse(event);
                    forward(type, i, msg4, event);
                    // The integer value of id 11 is stored on the aircraft as its band value.
                    DroneHub.getInstance().getAircraft().setBandValue(msg4.getValue());
                    break;
                case 12:
                    FcLimitAck msg24 = new FcLimitAck();
                    msg24.parse(event);
                    forward(type, i, msg24, event);
                    break;
                case 13:
                    IntStatusAck msg5 = new IntStatusAck();
                    msg5.parse(event);
                    forward(type, i, msg5, event);
                    // The lost-action status is written into a static field of X8AppSettingLog, so
                    // it is shared by everything that reads that class.
                    X8AppSettingLog.lostAction = msg5.getStatus();
                    break;
                case 15:
                    AckBandFrequency msg6 = new AckBandFrequency();
                    msg6.readPayload(event);
                    forward(type, i, msg6, event);
                    break;
                case 19:
                    AckGetSingleIntB msg22 = new AckGetSingleIntB();
                    msg22.readPayload(event);
                    forward(type, i, msg22, event);
                    break;
                case 17:
                    AutoSetHomeInfo homeInfo = new AutoSetHomeInfo();
                    homeInfo.parse(event);
                    forward(type, i, homeInfo, event);
                    break;
                case 21:
                    FlyModeStatus msg25 = new FlyModeStatus();
                    msg25.parse(event);
                    forward(type, i, msg25, event);
                    break;
                case 65:
                    BrightnessAck brightness = new BrightnessAck();
                    brightness.parse(event);
                    forward(type, i, brightness, event);
                    break;
                case 67:
                    LowPowerOptAck lowPower = new LowPowerOptAck();
                    lowPower.parse(event);
                    forward(type, i, lowPower, event);
                    break;
                case 68:
                    AckCheckImu imuCheck = new AckCheckImu();
                    imuCheck.unpack(event);
                    forward(type, i, imuCheck, event);
                    break;
                case 70:
                    ImuInfoAck imuInfo = new ImuInfoAck();
                    imuInfo.parse(event);
                    forward(type, i, imuInfo, event);
                    break;
                case 73:
                    AckChirpState chirp = new AckChirpState();
                    chirp.unpack(event);
                    forward(type, i, chirp, event);
                    break;
                case 78:
                    AckGetFcParam pilot = new AckGetFcParam();
                    pilot.readPayload(event);
                    forward(type, i, pilot, event);
                    break;
                case 76:
                    StatusByteAck landing = new StatusByteAck();
                    landing.parse(event);
                    forward(type, i, landing, event);
                    break;
                case 23:
                    AckFrequencyPoint msg7 = new AckFrequencyPoint();
                    msg7.readPayload(event);
                    forward(type, i, msg7, event);
                    // After forwarding, the raw payload of the frequency point reply is kept in
                    // AppConfig as the FC payload.
                    AppConfig.getInstance().saveFcPayload(event.payload());
                    break;
                case 26:
                case 34:
                case 36:
                case 38:
                    // Four ids share AckGetSensitivity. The id then picks which X8AppSettingLog
                    // setter receives the four roll, pitch, yaw and throttle percentages.
                    AckGetSensitivity msg8 = new AckGetSensitivity();
                    msg8.readPayload(event);
                    forward(type, i, msg8, event);
                    if (i == 26) {
                        X8AppSettingLog.setExp(msg8.getRollPercent(), msg8.getPitchPercent(), msg8.getYawPercent(), msg8.getThroPercent());
                    } else if (i == 34) {
                        X8AppSettingLog.setYawTrip(msg8.getRollPercent(), msg8.getPitchPercent(), msg8.getYawPercent(), msg8.getThroPercent());
                    } else if (i == 36) {
                        X8AppSettingLog.setFb(msg8.getRollPercent(), msg8.getPitchPercent(), msg8.getYawPercent(), msg8.getThroPercent());
                        // Id 36 additionally pushes only the pitch percentage to the aircraft. For
                        // a reply of roll 50, pitch 60, yaw 70 and throttle 80, setFbValue gets
                        // 60.
                        DroneHub.getInstance().getAircraft().setFbValue(msg8.getPitchPercent());
                    } else if (i == 38) {
                        X8AppSettingLog.setFs(msg8.getRollPercent(), msg8.getPitchPercent(), msg8.getYawPercent(), msg8.getThroPercent());
                        // Id 38 pushes only the throttle percentage: with the example above,
                        // setFsValue gets 80.
                        DroneHub.getInstance().getAircraft().setFsValue(msg8.getThroPercent());
                    }
                    break;
                case 40:
                    AckFlyStatus2 msg9 = new AckFlyStatus2();
                    msg9.parse(event);
                    forward(type, i, msg9, event);
                    int value = msg9.getValue();
                    // Only a value of exactly 1 counts as true. Any other value, including 2,
                    // passes false.
                    X8AppSettingLog.noChangeFollowRP(value == 1);
                    break;
                case 49:
                    FlightStatus2 msg10 = new FlightStatus2();
                    msg10.parse(event);
                    // Id 49 is not forwarded. The parsed status goes only to the aircraft's
                    // parameter flag.
                    DroneHub.getInstance().getAircraft().setParamFlag(msg10);
                    break;
                case 51:
                    AckEmpty msg11 = new AckEmpty();
                    msg11.unpack(event);
                    forward(type, i, msg11, event);
                    // Ids 51 and 52 carry no value, so the avoid mode is set from the id itself: 1
                    // for 51 and 0 for 52. Id 53 reads the mode from the reply's status byte.
                    DroneHub.getInstance().getAircraft().setAvoidMode(1);
                    break;
                case 52:
                    AckEmpty msg12 = new AckEmpty();
                    msg12.unpack(event);
                    forward(type, i, msg12, event);
                    DroneHub.getInstance().getAircraft().setAvoidMode(0);
                    break;
                case 53:
                    StatusByteAck msg16 = new StatusByteAck();
                    msg16.parse(event);
                    forward(type, i, msg16, event);
                    DroneHub.getInstance().getAircraft().setAvoidMode(msg16.getStatus());
                    break;
                case 56:
                    FcCheckAck msg26 = new FcCheckAck();
                    msg26.parse(event);
                    forward(type, i, msg26, event);
                    break;
                case 58:
                    AckNightLampState msg18 = new AckNightLampState();
                    msg18.parse(event);
                    forward(type, i, msg18, event);
                    break;
                case 60:
                    FcLightAck msg27 = new FcLightAck();
                    msg27.parse(event);
                    forward(type, i, msg27, event);
                    break;
                case 62:
                    AckAvoidingObstaclesMode msg17 = new AckAvoidingObstaclesMode();
                    msg17.readPayload(event);
                    // For id 62 the reply through sendResponse is issued before the parsed mode is
                    // forwarded. This is the only case in this switch that replies.
                    sendResponse(event, false);
                    forward(type, i, msg17, event);
                    break;
                case 1:
                case 3:
                case 10:
                case 14:
                case 18:
                case 24:
                case 25:
                case 33:
                case 35:
                case 37:
                case 39:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 50:
                case 54:
                case 55:
                case 57:
                case 59:
                case 61:
                case 63:
                case 64:
                // Id 137 is the only entry in this list above 78. The rest are low ids whose
                // replies carry no data.
                case 137:
                // The settings sendSetting writes: auto set home 16, fly mode 20, low power 66,
                // IMU check start 69, chirp 72.
                case 16:
                case 20:
                case 66:
                case 69:
                case 72:
                // Id 77 ends the shared list. All ids from case 1 down to here produce an AckEmpty
                // and nothing else.
                case 77:
                    AckEmpty msg15 = new AckEmpty();
                    msg15.unpack(event);
                    forward(type, i, msg15, event);
                    break;
            }
        }
        if (type == 0x03) {
            switch (i) {
                case 0x01:
                    TrackTarget msg1 = new TrackTarget();
                    msg1.readPayload(event);
                    // Track target frames update the aircraft only and are not forwarded.
                    DroneHub.getInstance().getAircraft().setTrackState(msg1);
                    break;
                case 0x10:
                    AckPayloadInfo msg3 = new AckPayloadInfo();
                    msg3.parse(event);
                    forward(type, i, msg3, event);
                    // Ids 0x10 and 0x15 parse the same class. Only 0x10 clears the pending flag in
                    // AppConfig, and it does so after forwarding.
                    AppConfig.getInstance().setPendingFlag(false);
                    break;
                case 0x15:
                    AckPayloadInfo msg5 = new AckPayloadInfo();
                    msg5.parse(event);
                    forward(type, i, msg5, event);
                    break;
                case 0x6c:
                    AckCameraMode msg4 = new AckCameraMode();
                    msg4.parse(event);
                    // The camera mode value is stored on the aircraft without being forwarded.
                    DroneHub.getInstance().getAircraft().setCameraMode(msg4.getValue());
                    break;
                case 38:
                    FlyPointData msg6 = new FlyPointData();
                    msg6.readPayload(event);
                    forward(type, i, msg6, event);
                    break;
                case 39:
                    PointInfo msg7 = new PointInfo();
                    msg7.readPayload(event);
                    forward(type, i, msg7, event);
                    break;
                case 53:
                    FcMissionAck msg21 = new FcMissionAck();
                    msg21.parse(event);
                    forward(type, i, msg21, event);
                    break;
                case 69:
                    FcRouteAck msg22 = new FcRouteAck();
                    msg22.parse(event);
                    forward(type, i, msg22, event);
                    break;
                case 71:
                case 73:
                    // Ids 71 and 73 share AckFcDualStatus.
                    AckFcDualStatus msg11 = new AckFcDualStatus();
                    msg11.readPayload(event);
                    forward(type, i, msg11, event);
                    break;
                case 74:
                    OrbitParamsAck msg17 = new OrbitParamsAck();
                    msg17.parse(event);
                    // Orbit parameters go to the aircraft only, with no forwarded event.
                    DroneHub.getInstance().getAircraft().setOrbitParams(msg17);
                    break;
                case 86:
                    FcGeoAck msg23 = new FcGeoAck();
                    msg23.parse(event);
                    forward(type, i, msg23, event);
                    break;
                case 87:
                    CacheValueAck value = new CacheValueAck();
                    value.parse(event);
                    // Id 87 stores the parsed value in the ParamCache singleton and does not
                    // forward it.
                    ParamCache.getInstance().store(value.getValue());
                    break;
                case 89:
                    ShortValueAck msg24 = new ShortValueAck();
                    msg24.parse(event);
                    forward(type, i, msg24, event);
                    break;
                case 118:
                    GravitationParamAck gravitation = new GravitationParamAck();
                    gravitation.parse(event);
                    forward(type, i, gravitation, event);
                    break;
                case 104:
                    ScrewParamAck msg19 = new ScrewParamAck();
                    msg19.parse(event);
                    forward(type, i, msg19, event);
                    break;
                case 106:
                    FcExtInfoAck msg25 = new FcExtInfoAck();
                    msg25.parse(event);
                    // Extended FC info is kept on DroneHub itself rather than on the aircraft
                    // object, and is not forwarded.
                    DroneHub.getInstance().setFcExtInfo(msg25);
                    break;
                case 117:
                    AckNotify msg16 = new AckNotify();
                    msg16.parse(event);
                    forward(type, i, msg16, event);
                    break;
                case 19:
                case 24:
                case 26:
                case 29:
                case 32:
                case 35:
                case 36:
                case 37:
                case 48:
                case 51:
                case 52:
                case 56:
                case 59:
                case 60:
                case 64:
                case 67:
                case 68:
                case 70:
                case 72:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 88:
                case 90:
                case 96:
                case 97:
                case 98:
                case 99:
                case 100:
                case 101:
                case 102:
                case 103:
                case 105:
                case 111:
                case 112:
                case 113:
                case 114:
                case 115:
                case 116:
                // The AI task commands: enter 120, confirm 121, exit 122, pause 123, line points 126.
                case 120:
                case 121:
                case 122:
                case 123:
                case 126:
                    // Forty-four ids, from 19 to 126, share this empty-ack branch. Listing a new
                    // id here is enough to have it forwarded as AckEmpty.
                    AckEmpty message = new AckEmpty();
                    message.unpack(event);
                    forward(type, i, message, event);
                    break;
            }
        }

        //osd
        if (type == 0x0c) {

            // OSD ids 1 to 6 each forward, store the parsed state, and then reply with
            // sendResponse(event, true). Id 7 is forwarded without a reply.
            switch (i) {
                case 1:
                    AutoFcHeart msg0 = new AutoFcHeart();
                    msg0.readPayload(event);
                    forward(type, i, msg0, event);
                    DroneHub.getInstance().getAircraft().setFcHeart(msg0);
                    // The heartbeat updates three aircraft fields and the sensor signal after
                    // forwarding. The reply is sent last, once all state is stored.
                    DroneHub.getInstance().getAircraft().setStartUpTime(msg0.getStartUpTime());
                    DroneHub.getInstance().getAircraft().setPowerConRate(msg0.getPowerConRate());
                    DroneHub.getInstance().getSensorState().setSignal(msg0.getCtrlType(), msg0.getCtrlModel());
                    sendResponse(event, true);
                    break;
                case 2:
                    AutoFcSignalState msg1 = new AutoFcSignalState();
                    msg1.readPayload(event);
                    forward(type, i, msg1, event);
                    DroneHub.getInstance().getAircraft().setSignalState(msg1);
                    // Four fields of the signal state are copied again as separate flags, after
                    // the whole object has been stored with setSignalState.
                    DroneHub.getInstance().getAircraft().setSignalStateFlags(msg1.getRfSignalLevel(), msg1.getSatelliteNumber(),
                            msg1.getMagneticDeviation(), msg1.getGpsSignalLevel());
                    sendResponse(event, true);
                    break;
                // The home point the aircraft recorded (HomeLocation: longitude, latitude, altitude).
                case 3:
                    HomeLocation msg2 = new HomeLocation();
                    msg2.parse(event);
                    forward(type, i, msg2, event);
                    // The home location is stored through setRemoteInfo.
                    DroneHub.getInstance().getAircraft().setRemoteInfo(msg2);
                    sendResponse(event, true);
                    break;
                case 4:
                    AutoFcErrCode msg7 = new AutoFcErrCode();
                    msg7.readPayload(event);
                    forward(type, i, msg7, event);
                    DroneHub.getInstance().getSensorState().setErrCode(msg7);
                    sendResponse(event, true);
                    break;
                case 5:
                    AutoFcBattery msg8 = new AutoFcBattery();
                    msg8.readPayload(event);
                    forward(type, i, msg8, event);
                    DroneHub.getInstance().getAircraft().setBatteryState(msg8);
                    // updateBattery runs only after the new battery state is stored on the
                    // aircraft.
                    DroneHub.getInstance().updateBattery();
                    sendResponse(event, true);
                    break;
                case 0x06:
                    FlightStatus msg9 = new FlightStatus();
                    msg9.parse(event);
                    forward(type, i, msg9, event);
                    // FlightStatus is stored as the FC heart state and is acknowledged like the
                    // other OSD frames.
                    DroneHub.getInstance().getAircraft().setFcHeartState(msg9);
                    sendResponse(event, true);
                    break;
                case 0x07:
                    FcParamAck msg10 = new FcParamAck();
                    msg10.parse(event);
                    forward(type, i, msg10, event);
                    break;
            }

        }
        // Calibration type 0x0d has three replies: 5 carries no data, 6 is the progress status,
        // and 8 is the result.
        if (type == 0x0d) {
            if (i == 5) {
                AckEmpty msg0 = new AckEmpty();
                msg0.unpack(event);
                forward(type, i, msg0, event);
            } else if (i == 6) {
                CalibrationStatus msg1 = new CalibrationStatus();
                msg1.parse(event);
                forward(type, i, msg1, event);
            } else if (i == 8) {
                CalibrationResultAck msg2 = new CalibrationResultAck();
                msg2.parse(event);
                forward(type, i, msg2, event);
            }
        }
        if (type == 0x08) {
            if (i == 4) {
                AckNoData msg2 = new AckNoData();
                msg2.unpack(event);
                forward(type, i, msg2, event);
            }
        }
        if (type == 0x0a) {
            // Every id under type 0x0a goes to ForwardAck.handle with the frame. Nothing passes
            // through forward, so no sequence number is stamped here.
            ForwardAck msg2 = new ForwardAck();
            msg2.handle(event);
        }
        if (type == 0x01) {
            switch (i) {
                // Ids 0x0C and 0x17 are empty acks. 0x15 reads optic-flow data and 0x16 the serial
                // activation state.
                case 0x0C:
                    AckEmpty msg4 = new AckEmpty();
                    msg4.unpack(event);
                    forward(type, i, msg4, event);
                    break;
                case 0x15:
                    AckGetOpticFlow msg6 = new AckGetOpticFlow();
                    msg6.readPayload(event);
                    forward(type, i, msg6, event);
                    break;
                case 0x16:
                    AckSnActivateState msg7 = new AckSnActivateState();
                    msg7.readPayload(event);
                    forward(type, i, msg7, event);
                    break;
                case 0x17:
                    AckEmpty msg8 = new AckEmpty();
                    msg8.unpack(event);
                    forward(type, i, msg8, event);
                    break;
            }
        }
        if (type == 0x15) {
            switch (i) {
                // 0x80 and 0x81 are empty acks, while 0x82 reads into AckFC0x82.
                case 0x80:
                case 0x81:
                    AckEmpty msg9 = new AckEmpty();
                    msg9.unpack(event);
                    forward(type, i, msg9, event);
                    break;
                case 0x82:
                    AckFC0x82 msg8 = new AckFC0x82();
                    msg8.readPayload(event);
                    forward(type, i, msg8, event);
                    break;
            }
        }

    }

    /**
     * Repeater-vehicle frames: type 0x10 handles only the version reply, and type 0x0E covers
     * device state, relay data, band, state, 4G heartbeat and parameter replies.
     */
    private void handleRepeaterVehicle(int i, int type, ExtraData extraData) {
        if (type == 0x10) {
            if (i == 0xb1) {
                AckVersion msg = new AckVersion();
                msg.parse(extraData);
                forward(type, i, msg, extraData);
            }
        } else if (type == 0x0E) {
            switch (i) {
                case 0x04:
                    // The device-state frame is parsed straight into the object held by DroneHub's
                    // image state, with no new ack object, and then acknowledged with true.
                    DroneHub.getInstance().getImageState().getRepeaterDeviceState().parse(extraData);
                    sendResponse(extraData, true);
                    break;
                case 0x2A:
                    // Relay data is fed to the repeater state and acknowledged with false.
                    DroneHub.getInstance().getImageState().getRepeaterState().onRelayData(extraData);
                    sendResponse(extraData, false);
                    break;
                case 0x34:
                    RepeaterBandAck msg16 = new RepeaterBandAck();
                    msg16.parse(extraData);
                    forward(type, i, msg16, extraData);
                    break;
                case 0x27:
                    // A link change under 0x27 is only logged and has no other effect.
                    AppLog.info("JaldeNo", "repeater link changed ");
                    break;
                case 0x28:
                    RepeaterStateAck msg8 = new RepeaterStateAck();
                    msg8.parse(extraData);
                    forward(type, i, msg8, extraData);
                    break;
                case 0x2c:
                    Auto4GHeart heart = new Auto4GHeart();
                    heart.unpack(extraData);
                    // The link type of the route chooses the branch. Type 1 answers the heartbeat
                    // over 4G with timing values. Type 2 only logs the measured delay. Any other
                    // link type does nothing after the unpack.
                    if (extraData.route().getLinkType() == 0x01) {
                        AppLog.info("jaldeno", "4g 心跳 " + heart);
                        // The cast keeps the low 32 bits of the millisecond clock and the mask
                        // keeps the low 16, so the value lies in 0..65535. For example, a clock
                        // whose low 32 bits are 0x12345678 gives 0x5678, which is 22136.
                        int timeS = ((int) System.currentTimeMillis()) & 0xffff;
                        int time1 = heart.getDroneTime();
                        RepeaterModule module = new RepeaterModule();
                        // The drone's time from the heartbeat and the local 16-bit time are both
                        // put into the repeater parameter request. Its payload is then sent
                        // through the 4G manager.
                        Request2 req = module.setRepeaterParams(time1, timeS);
                        FourGConnectManager.getInstance().sendData(req.getPayload());
                    } else if (extraData.route().getLinkType() == 0x02) {
                        int timeS = ((int) System.currentTimeMillis()) & 0xffff;
                        int time1 = (int) heart.getPhoneTime();
                        // Both operands are on the 16-bit millisecond scale above. The difference
                        // is taken modulo 65,536 so a counter wrap between the two still gives the delay.
                        int dur = (timeS - time1) & 0xffff;
                        // The delay is logged only and is not stored or forwarded.
                        AppLog.info("jaldeno", "4g 延迟: " + dur + ", curTime=" + timeS + " ,phoneTime=" + heart.getPhoneTime());
                    }
                    break;
                case 0x2d:
                case 0x30:
                case 0x31:
                case 0x32:
                    // Replies to the four repeater parameter sets are logged and not forwarded.
                    AckEmpty ackEmpty = new AckEmpty();
                    ackEmpty.unpack(extraData);
                    AppLog.info("DebugParams", "中继参数设置：" + ackEmpty);
                    break;
            }
        }
    }

    private void handleGimbal(int i, int type, ExtraData extraData) {
        if (type == 0x10) {
            if (i == 0xb1) {
                AckVersion msg = new AckVersion();
                msg.parse(extraData);
                forward(type, i, msg, extraData);
            }
        } else if (type == 0x09) {
            switch (i) {
                case 1:
                    GimbalStatusAck msg0 = new GimbalStatusAck();
                    msg0.parse(extraData);
                    // Gimbal status updates the gimbal state held by DroneHub and is not
                    // forwarded.
                    DroneHub.getInstance().getGimbalState().updateFrom(msg0);
                    break;
                case 29:
                    GimbalAngleAck msg1 = new GimbalAngleAck();
                    msg1.parse(extraData);
                    forward(type, i, msg1, extraData);
                    break;
                case 31:
                    // The gain read (id 30 sets it).
                    AckGimbalGain msg2 = new AckGimbalGain();
                    msg2.unpack(extraData);
                    forward(type, i, msg2, extraData);
                    break;
                case 41:
                    // The pitch speed limit read (id 40 sets it).
                    AckGetPitchSpeed msg3 = new AckGetPitchSpeed();
                    msg3.readPayload(extraData);
                    forward(type, i, msg3, extraData);
                    break;
                case 43:
                    HorizontalAdjustAck msg4 = new HorizontalAdjustAck();
                    msg4.parse(extraData);
                    forward(type, i, msg4, extraData);
                    break;
                case 44:
                    GimbalCheckAck msg5 = new GimbalCheckAck();
                    msg5.parse(extraData);
                    forward(type, i, msg5, extraData);
                    break;
                case 45:
                    GimbalAttitudeAck msg6 = new GimbalAttitudeAck();
                    msg6.parse(extraData);
                    forward(type, i, msg6, extraData);
                    break;
                case 51:
                    // Id 51 reads the same AckGimbalGain class as id 31.
                    AckGimbalGain msg7 = new AckGimbalGain();
                    msg7.unpack(extraData);
                    forward(type, i, msg7, extraData);
                    break;
                case 96:
                    GimbalSensorInfoAck msg8 = new GimbalSensorInfoAck();
                    msg8.parse(extraData);
                    forward(type, i, msg8, extraData);
                    break;
                case 105:
                    AckGimbalCaliState msg9 = new AckGimbalCaliState();
                    msg9.unpack(extraData);
                    forward(type, i, msg9, extraData);
                    break;
                case 106:
                    AckCloudCaliState msg10 = new AckCloudCaliState();
                    msg10.unpack(extraData);
                    forward(type, i, msg10, extraData);
                    break;
                case 6:
                case 28:
                case 30:
                case 40:
                case 42:
                case 47:
                case 50:
                    // Seven gimbal ids are plain acknowledgements. Ids 30 and 40 are the sets
                    // whose reads are 31 and 41.
                    AckEmpty msg15 = new AckEmpty();
                    msg15.unpack(extraData);
                    forward(type, i, msg15, extraData);
                    break;
            }
        }
    }

    /**
     * No-fly-zone frames: type 0x11 carries query, data and status replies, and type 0x10 only the
     * version.
     */
    private void handleNfz(int i, int type, ExtraData extraData) {
        //17
        if (type == 0x11) {
            // 0x80 is 128, so the three query-related ids are 128, 129 and 130, next to the low
            // ids 1 to 3.
            if (i == 0x80) {
                NfzQueryAck msg0 = new NfzQueryAck();
                msg0.parse(extraData);
                forward(type, i, msg0, extraData);
            } else if (i == 129) {
                AckEmpty msg = new AckEmpty();
                msg.unpack(extraData);
                forward(type, i, msg, extraData);
            } else if (i == 130) {

                NfzDataAck msg1 = new NfzDataAck();
                msg1.parse(extraData);
                forward(type, i, msg1, extraData);
            } else if (i == 1) {
                AckNoFlyNormal msg0 = new AckNoFlyNormal();
                msg0.parse(extraData);
                forward(type, i, msg0, extraData);
                // Id 1 updates the no-fly state on DroneHub and stores the raw payload in
                // AppConfig. Id 2 parses the same class but only forwards it.
                DroneHub.getInstance().getNfzState().updateNoFly(msg0);
                AppConfig.getInstance().saveNfzPayload(extraData.payload());
            } else if (i == 2) {
                AckNoFlyNormal msg = new AckNoFlyNormal();
                msg.parse(extraData);
                forward(type, i, msg, extraData);
            } else if (i == 3) {
                AckNfzStatus msg0 = new AckNfzStatus();
                msg0.parse(extraData);
                // Id 3 stores only the status value on the sensor state, without forwarding.
                DroneHub.getInstance().getSensorState().setNfzStatus(msg0.getValue());
            }
        }
        // 16
        if (type == 0x10) {
            if (i == 0xB1) {
                AckVersion msg = new AckVersion();
                msg.parse(extraData);
                forward(type, i, msg, extraData);
            }
        }
    }


    /**
     * Only type 0x05 id 0x06 is handled. The calibration ack is logged and posted to DroneHub, but
     * not forwarded.
     */
    private void handleOptflow(int i, int type, ExtraData extraData) {
        if (type == 0x05 && i == 0x06) {
            AckImuCalibration msg0 = new AckImuCalibration();
            msg0.readPayload(extraData);
            AppLog.info("JaldeNo", "精准降落：" + msg0);
            DroneHub.getInstance().postCameraParams(msg0);
        }
    }

    private void handleRc(int i, int type, ExtraData extraData) {
        if (type == 16) {
            if (i == 177) {
                AckVersion msg = new AckVersion();
                msg.parse(extraData);
                forward(type, i, msg, extraData);
            } else if (i == 0xC3 || i == 0xC5 || i == 0xC7
                    || i == 0xC8 || i == 0xC9) {
                // Five upgrade-related ids under type 16 (0xC3, 0xC5, 0xC7, 0xC8, 0xC9) answer
                // with empty acks. 0xC6 carries RcUpgradeDataAck.
                AckEmpty msg = new AckEmpty();
                msg.unpack(extraData);
                forward(type, i, msg, extraData);
            } else if (i == 0xC6) {
                RcUpgradeDataAck ack = new RcUpgradeDataAck();
                ack.parse(extraData);
                AppLog.info("RcUpgrade", "发送遥控升级数据应答：" + ack);
                forward(type, i, ack, extraData);
            }
        } else if (type == 0x0E) {
            if (i == 2) {
                RcRelayStateAck status = new RcRelayStateAck();
                status.parse(extraData);
                // Relay state frames are recorded on the message state only.
                DroneHub.getInstance().getMessageState().record(status);
            }
        }

        // 0x0b
        if (type == 0x0b) {
            if (i == 2) {
                ModeStateMessage modeMessage = new ModeStateMessage();
                modeMessage.parse(extraData);
                // DroneHub's mode state is replaced before forwarding, so anything reacting to the
                // forwarded event can already read the new state.
                DroneHub.getInstance().setModeState(modeMessage);
                forward(type, i, modeMessage, extraData);
                long flags = modeMessage.getFlags();
                // Here bit 2 is tested and the relay payload is saved when it is 0. Flags 3 give
                // (3 >> 2) & 1 equal to 0, so it is saved. Flags 4 give 1, so only the link
                // payload is saved.
                int relayBit = (int) (flags >> 2) & 1;
                if (relayBit == 0) {
                    AppConfig.getInstance().saveRelayPayload(extraData.payload());
                }
                AppConfig.getInstance().saveLinkPayload(extraData.payload());
                // The route's source id is set to 2 before the payload is relayed through the 4G
                // manager. This is the only frame in handleRc that is relayed this way.
                extraData.route().setSourceId((byte) 2);
                FourGConnectManager.getInstance().sendMessage(extraData.payload());
            } else if (i == 0x01) {
                RcHeartAck msg = new RcHeartAck();
                msg.parse(extraData);
                DroneHub.getInstance().setRcHeart(msg);
            } else if (i == 4) {
                RcStateAck msg = new RcStateAck();
                msg.parse(extraData);
                DroneHub.getInstance().getSensorState().setRcState(msg.getValue());
            } else if (i == 0x10 && extraData.session() != null) {
                // The pairing progress the match-code pages poll: the reply to their read.
                CloudCalibrationStateAck msg = new CloudCalibrationStateAck();
                msg.parse(extraData);
                forward(type, i, msg, extraData);
            } else if (i == 0x1C || i == 0x10) {
                // The controller's own key reports: the five-way key (0x10) and the custom keys (0x1C).
                AckFiveKeyDefine msg = new AckFiveKeyDefine();
                msg.readPayload(extraData);
                forward(type, i, msg, extraData);
                // Key reports are logged in full after forwarding.
                AppLog.info("diyKey", "按下的key =>" + msg.toString());
            } else if (i == 0x0E || i == 0x0F) {
                // 0x0E and 0x0F share RcSettingAck.
                RcSettingAck msg = new RcSettingAck();
                msg.parse(extraData);
                forward(type, i, msg, extraData);
            } else if (i == 0x11) {
                AckEmpty msg = new AckEmpty();
                msg.unpack(extraData);
                forward(type, i, msg, extraData);
            } else if (i == 0x12) {
                RcInfoAck msg = new RcInfoAck();
                msg.parse(extraData);
                forward(type, i, msg, extraData);
                // The RC info payload is stored in AppConfig after forwarding.
                AppConfig.getInstance().saveRcPayload(extraData.payload());
            } else if (i == 0x13) {
                RcParamsAck msg = new RcParamsAck();
                msg.parse(extraData);
                // RC parameters go only to DroneHub.
                DroneHub.getInstance().setRcParams(msg);
            }
        }
    }

    /**
     * Every frame from the repeater RC module is wrapped between a power-state reset and a flush.
     * This holds whatever its type or id, including frames that no branch matches.
     */
    private void handleRepeaterRc(int i, int type, ExtraData extraData) {
        DroneHub.getInstance().getPowerState().reset();
        if (type == 14) {
            switch (i) {
                case 4: {
                    // The signal statistics object held by the power state is filled in place.
                    // ensureSignalStats supplies it.
                    DroneHub.getInstance().getPowerState().ensureSignalStats().unpack(extraData);
                    break;
                }
                case 5: {
                    AutoRelayHeart autoRelayHeart = new AutoRelayHeart();
                    autoRelayHeart.unpack(extraData);
                    forward(type, i, autoRelayHeart, extraData);
                    // The relay heartbeat is forwarded and then fed to the link manager and power
                    // state. It is acknowledged with false, resets the local firmware cache
                    // version to -1, and finally stores the relay signal level.
                    DroneHub.getInstance().getLinkManager().updateCameraState(autoRelayHeart.getStatus());
                    DroneHub.getInstance().getPowerState().onRelayHeart(autoRelayHeart);
                    sendResponse(extraData, false);
                    LocalFirmwareCache.getInstance().version = -1;
                    DroneHub.getInstance().getSensorState().setRelaySignal(autoRelayHeart.getSignal());
                    break;
                }
                case 12: {
                    RepeaterDeviceInfoAck notice = new RepeaterDeviceInfoAck();
                    notice.parse(extraData);
                    forward(type, i, notice, extraData);
                    break;
                }
                case 16: {
                    AckEmpty resp = new AckEmpty();
                    resp.unpack(extraData);
                    // The bandwidth set reply is logged only.
                    AppLog.info("Band", "设置带宽返回：" + resp);
                    break;
                }
                // Ids 10, 11 and 15 behave the same way, in two separate branches.
                case 10:
                case 11:
                    AckEmpty empty = new AckEmpty();
                    empty.unpack(extraData);
                    forward(type, i, empty, extraData);
                    break;
                case 15:
                    AckEmpty empty2 = new AckEmpty();
                    empty2.unpack(extraData);
                    forward(type, i, empty2, extraData);
                    break;
                case 37:
                    RepeaterCodeAck msg8 = new RepeaterCodeAck();
                    msg8.parse(extraData);
                    forward(type, i, msg8, extraData);
                    break;
            }
        }
        // 0x10
        if (type == 0x10) {
            // Type 0x10 here accepts the same ids (1, 2, 3, 5, 6, 0xB1) with the same classes as
            // type 0x10 in handleCamera.
            if (i == 1) {
                AckLinkInfo information = new AckLinkInfo();
                information.parse(extraData);
                forward(type, i, information, extraData);
            } else if (i == 2) {
                AckDataBlock block = new AckDataBlock();
                block.parse(extraData);
                forward(type, i, block, extraData);
            } else if (i == 3) {
                PutFileMessage msg = new PutFileMessage();
                msg.parse(extraData);
                forward(type, i, msg, extraData);
            } else if (i == 5) {
                SpeedControlMessage speedControl = new SpeedControlMessage();
                speedControl.parse(extraData);
                forward(type, i, speedControl, extraData);
            } else if (i == 6) {
                UpdateStatusMessage msg = new UpdateStatusMessage();
                msg.parse(extraData);
                forward(type, i, msg, extraData);
            } else if (i == 0xB1) {
                AckVersion msg = new AckVersion();
                msg.parse(extraData);
                forward(type, i, msg, extraData);
            }
        }
        DroneHub.getInstance().getPowerState().flush();
    }

    private void handleRemoteId(int i, int type, ExtraData extraData) {
        // Remote ID frames are handled only for the version reply.
        if (type == 16 && i == 0xB1) {
            AckVersion msg = new AckVersion();
            msg.parse(extraData);
            forward(type, i, msg, extraData);
        }
    }

    private void handleUltrasonic(int i, int type, ExtraData extraData) {
        // Ultrasonic frames are handled only for the version reply.
        if (type == 0x10 && i == 0xB1) {
            AckVersion msg = new AckVersion();
            msg.parse(extraData);
            forward(type, i, msg, extraData);
        }
    }

    /**
     * Vision-module frames: type 0x0f carries tracking, telemetry, settings and switch replies,
     * and type 0x10 id 0xB1 the version, checked outside the switch.
     */
    private void handleCv(int i, int type, ExtraData extraData) {
        if (type == 0x0f) {
            switch (i) {
                case 0x03:
                    AckVcSetRectF msg9 = new AckVcSetRectF();
                    msg9.unpack(extraData);
                    forward(type, i, msg9, extraData);
                    break;
                case 0x04:
                    AckFc0x80Cv ack0x80 = new AckFc0x80Cv();
                    ack0x80.parse(extraData);
                    // The 0x04 report is posted to DroneHub as telemetry and is not forwarded.
                    DroneHub.getInstance().postTelemetry(ack0x80);
                    break;
                case 0x26:
                    VcTrackingInfo msg5 = new VcTrackingInfo();
                    msg5.parse(extraData);
                    DroneHub.getInstance().setTrackingInfo(msg5);
                    break;
                case 0x2A:
                    AckImuSettings msg12 = new AckImuSettings();
                    msg12.readPayload(extraData);
                    DroneHub.getInstance().postSettings(msg12);
                    // IMU settings are posted as a whole, and their value is also stored on the
                    // sensor state.
                    DroneHub.getInstance().getSensorState().setImuSettings(msg12.getValue());
                    break;
                case 0x40:
                    // The vision module's status flags, sent while accurate landing runs
                    // (StatusFlagsAck.isLandingFinished once they stop); the body then goes on.
                    new StatusFlagsAck().parse(extraData);
                    // The parsed flags are discarded. The payload is rewound so onRelayData reads
                    // the frame from its first byte, not from where the parse left it.
                    extraData.getPayload().position = 0;
                    DroneHub.getInstance().getAircraft().getRepeaterState().onRelayData(extraData);
                    break;
                case 0x32:
                    VcTrackObjsAck msg6 = new VcTrackObjsAck();
                    msg6.parse(extraData);
                    forward(type, i, msg6, extraData);
                    break;
                case 0x34:
                    AckCvState msg3 = new AckCvState();
                    msg3.parse(extraData);
                    forward(type, i, msg3, extraData);
                    break;
                // The orbit's vision target (0x20) and the line's vision tracking (0x21) switches.
                case 0x20:
                case 0x21:
                case 0x10:
                case 0x2d:
                case 0x2e:
                case 0x31:
                case 0x33:
                case 0x35:
                    // Eight switch ids answer with empty acks. The two listed before the
                    // comment-free ones are orbit and line switches.
                    AckEmpty msg0 = new AckEmpty();
                    msg0.unpack(extraData);
                    forward(type, i, msg0, extraData);
                    break;
            }
        }
        if (type == 0x10 && i == 0xB1) {
            AckVersion msg = new AckVersion();
            msg.parse(extraData);
            forward(type, i, msg, extraData);
        }
    }

    /**
     * Every forwarded result carries the frame's sequence number. Frames without a session are
     * posted as local events, and frames with one are queued for that session on the same manager.
     */
    private void forward(int mtype, int mid, DeviceCommand result, ExtraData data) {
        result.setSeq(data.getSeq());
        if (data.session() == null) {
            UsbSessionManager.getInstance()
                    .postEvent(mtype, mid, result);
        } else {
            UsbSessionManager.getInstance()
                    .queueRemoteEvent(mtype, mid, result, data.session());
        }
    }

    private void routeMessage(ExtraData extraData) {
        // Frames are parsed but thrown away while either listener is missing. No handler or state
        // update runs for them.
        if (listener == null || statusListener == null) {
            return;
        }

        // The mask gives values 0..255, so a header id byte of 0xB1 compares as 177 against the
        // case labels rather than -79.
        int mid = extraData.header().getMsgId() & 0xFF;
        int mty = extraData.header().getMsgType() & 0xFF;
        byte destId = extraData.route().getDestId();
        // Redirection happens only in test mode and only for frames not addressed to the GCS
        // module. Outside test mode every frame takes the app path whatever its destination.
        if (destId != CommandBase.ModuleId.MODULE_GCS.ordinal() && LinkConfig.testMode) {
            if (destId == CommandBase.ModuleId.MODULE_RC.ordinal() || destId == CommandBase.ModuleId.MODULE_REPEATER_RC.ordinal()) {
                AppLog.debug("JaldeNo", "收到发往Rc的数据:" + mid);
                // Frames for the RC or the repeater RC are wrapped into a new frame by
                // FrameEncoder(0) and sent through SessionManager. Any other destination gets the
                // raw payload over 4G.
                FrameEncoder encoder = new FrameEncoder(0);
                encoder.getPayloadBuffer().write(extraData.payload());
                byte[] data = encoder.encodeFrame();
                SessionManager.getInstance().forwardBytes(data);
            } else {
                AppLog.debug("JaldeNo", "收到不是给app的数据，destId:" + destId + ",msgId=" + mid);
                FourGConnectManager.getInstance().sendMessage(extraData.payload());
            }
        } else {
            // The listener sees the frame first, then the module id chooses a handler by comparing
            // it with the enum ordinals. A module id matching none of them gets only this
            // notification.
            listener.onMessage(mty, mid, extraData.route().getSourceId(), extraData);
            if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_CAMERA.ordinal()) {
                handleCamera(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_REPEATER_RC.ordinal()) {
                handleRepeaterRc(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_REPEATER_VEHICLE.ordinal()) {
                handleRepeaterVehicle(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_FC.ordinal()) {
                // FC flags are cleared before every FC frame, including frames that handleFc then
                // drops while the aircraft is disconnected.
                DroneHub.getInstance().getAircraft().clearFcFlags();
                handleFc(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_NFZ.ordinal()) {
                handleNfz(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_CV.ordinal()) {
                handleCv(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_ESC.ordinal()) {
                handleEsc(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_GIMBAL.ordinal()) {
                handleGimbal(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_BATTERY.ordinal()) {
                handleBattery(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_RC.ordinal()) {
                handleRc(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_ULTRASONIC.ordinal()) {
                handleUltrasonic(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_OPTFLOW.ordinal()) {
                handleOptflow(mid, mty, extraData);
            } else if (extraData.route().getModuleId() == CommandBase.ModuleId.MODULE_REMOTEID.ordinal()) {
                handleRemoteId(mid, mty, extraData);
            }
        }
    }

    /**
     * A null buffer is ignored. Each byte is passed as 0..255, so byte -1 becomes 255, and each
     * completed frame is routed at once on the calling thread before the next byte is parsed.
     */
    public void onReceive(byte[] buf) {
        if (buf != null) {
            for (byte c : buf) {
                ExtraData msg = parser.parse(c & 0xFF);
                if (msg != null) {
                    routeMessage(msg);
                }
            }
        }
    }

    /**
     * Passing null here stops all routing until a listener is set again.
     */
    public void setListener(MessageHandler listener) {
        this.listener = listener;
    }

    /**
     * Only its presence matters in this class: a null value makes routeMessage drop every frame.
     */
    public void setStatusListener(ByteStreamListener statusListener) {
        this.statusListener = statusListener;
    }
}
