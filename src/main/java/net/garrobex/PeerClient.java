/*
 * Drives one pgJniConnect client instance. connect() creates the native instance and starts two
 * threads: a read thread that polls native events and a HandlerThread that handles them one at a
 * time. Events turn into EventListener callbacks for login, status, reads and connection type, and
 * close or offline events schedule delayed attempts to reopen the session. instId, sessionId and
 * retries are changed both by the event thread and by the public methods. An instId of 0 means no
 * instance, and in that case every method that reaches native code except setConfig returns -1.
 */
package net.garrobex;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.peergine.connect.android.pgJniConnect;

import app.util2.AppLog;

public class PeerClient {
	private static final String TAG = "PeergineClient";
	/**
	 * Message codes on eventHandler: 123 carries a polled native event and 456 asks for a session
	 * open attempt.
	 */
	private static final int WHAT_PGEVENT =	123;
	private static final int WHAT_TRYOPEN =	456;
	private static final int RE_TRY_MAX = 20; // 最大重试次数
	private static final int RETRY_INTERVAL = 3000; // 重试间隔（毫秒）
	/**
	 * Upper bound in bytes passed to jniRead for each read event, which is 131072.
	 */
	private static final int READ_MAXDATA =	128 * 1024;

	/**
	 * Cleared by cleanup() and checked by the read thread on every pass, so it is volatile to be
	 * seen across threads.
	 */
	private volatile boolean running = false;

	/**
	 * Set true by event 1 and false by logout, close and offline; send() writes only while it is
	 * true.
	 */
	private volatile boolean connected;

	private EventListener listener = null;

	private HandlerThread eventThread;

	private Handler eventHandler;

	/**
	 * Native instance handle: positive after a successful initialize, and 0 before that and after
	 * cleanup.
	 */
	private int instId =	0;
	/**
	 * Current session id, or 0 when none is open; openSession opens a new one only while this is
	 * 0.
	 */
	private int sessionId;
	/**
	 * Counts reopen attempts for scheduleRetry and goes back to 0 on event 1.
	 */
	private int retries =	0;

	private ReadThread readThread = null;

	private String address;



	public PeerClient() {}


	/**
	 * Pairs a native result code with the output object that the JNI call fills in; result is -1
	 * when there is no instance.
	 */
	public static class ServerReply
	{
		public int					result = 0;
		public pgJniConnect.OutSvrReply	reply  = new pgJniConnect.OutSvrReply();
	};

	public static class LanScanResult
	{
		public int						result = 0;
		public pgJniConnect.OutLanScanResult	scan   = new pgJniConnect.OutLanScanResult();
	};

	public static class ReadResult
	{
		public int					result = 0;
		public pgJniConnect.OutRead	data   = new pgJniConnect.OutRead();
	};


	public interface EventListener {
		void onStatus(int status); // 连接状态变化

		void onInfo(int connectType); // 连接类型

		void onLogin(boolean isLogin); // 登录状态（true=已登录）

		void onRead(ReadResult readResult);
	}

	/**
	 * Closes the given session natively but clears sessionId only if it is the current one, so a
	 * close event for an old id leaves a newer session in place.
	 */
	private void closeSession(int sessionid) {
		if (instId !=	0) {
			pgJniConnect.jniClose(instId, sessionid);
			if (sessionId == sessionid) {
				sessionId = 0;
			}
		}
	}

	/**
	 * Returns 0 with no side effects if an instance already exists. It returns the native code (<=
	 * 0) on failure, -127 on any exception, and otherwise the new positive instance id.
	 */
	private int initialize(	 int instType, String moduleName, String userName
				, String servName, String userPswd, String servInfo
				, int tcpEnable, int maxPort, int minPort, int dataRec, int wanTime
				, int lanTime, int localSend, int testMode)
	{
		try	{
			if (instId !=	0) {
				return 0;
			}
			int result = pgJniConnect.jniInitialize( instType, moduleName, userName, servName
				, userPswd, servInfo, tcpEnable, maxPort, minPort, dataRec, wanTime
				, lanTime, localSend, testMode);
			if (result <=	0) {
				AppLog.info(TAG, "Initialize, iErr=" + result);
				return result;
			}
			instId = result;

			// running must be true before the read thread starts, because that thread's loop exits
			// at once when running is false.
			running = true;

			eventThread = new HandlerThread("pg_event_handler_thread");
			eventThread.start();
			// The handler is created before the read thread starts because that thread posts every
			// event to it.
			eventHandler = new Handler(eventThread.getLooper(), (msg) -> {
				return dispatchMessage(msg);
			});

			readThread = new ReadThread("pgp2p_read_thread");
			readThread.start();

			AppLog.info(TAG, "Initialize success.");
			return instId;
		} catch (Exception ev) {
			AppLog.debug(TAG, "Initialize, ex=" + ev);
			return -127;
		}
	}



	/**
	 * Always returns true, so the Handler treats every message as handled.
	 */
	private boolean dispatchMessage(Message msg) {
		switch (msg.what) {
			case WHAT_TRYOPEN:
				// -9: not logged in yet
				if (openSession() == -9) {
					loginNow(0);
				}
				break;
			case WHAT_PGEVENT:
				try	{
					processEvent(msg);
				} catch (Exception e) {
					AppLog.debug(TAG, "processEvent Exception=" + e);
				}
				break;
		}
		return true;
	}

	/**
	 * As posted by ReadThread, arg1 is the event type, arg2 the session id and obj the boxed
	 * priority.
	 */
	private void processEvent(Message msg) {
		int eventType =	msg.arg1;
		int sid =			msg.arg2;
		int priority =		(Integer) msg.obj;

		switch (eventType) {
			case 16:   {
				sendRequest("Hello", 0);
				AppLog.info(TAG, "Login event.");
				if (listener != null) listener.onLogin(true);
				break;
			}
			case 17:  {
				AppLog.info(TAG, "Logout event");
				connected = false;
				if (listener != null) listener.onLogin(false);
				break;
			}
			case 18:  {
				// The reply is fetched only so its text can be logged.
				ServerReply reply = queryServerReply();
				AppLog.info(TAG, "Server reply event = > " + reply.reply.sData);
				break;
			}
			case 19:  {
				AppLog.info(TAG, "Server notify event");
				break;
			}
			case 21:  {
				AppLog.info(TAG, "KickOut event");
				break;
			}
			// Resetting retries and removing queued open attempts means a later close starts a new
			// round of up to 19 reopen tries.
			case 1:  {
				int iErr = checkConnected(sid);
				AppLog.info(TAG, "Connected, iErr=" + iErr);
				retries = 0;
				connected = true;
				eventHandler.removeMessages(WHAT_TRYOPEN);
				if (listener != null) listener.onStatus(iErr);
				break;
			}
			// Close and offline both drop the session, report their own event number as the status
			// and schedule a reopen.
			case 2:  {
				AppLog.info(TAG, "PG_EVENT_CLOSE");
				connected = false;
				closeSession(sid);

				if (listener != null) listener.onStatus(2);
				scheduleRetry();
				break;
			}
			case 5:  {
				AppLog.info(TAG, "Offline");
				connected = false;
				closeSession(sid);

				if (listener != null) listener.onStatus(5);
				scheduleRetry();
				break;
			}
			case 4: {
				AppLog.info(TAG, "Read event priority=" + priority);
				// A mismatch is only logged, and data is still read from the event's session.
				if (sessionId != sid) {
					AppLog.debug(TAG, "当前mSessionId与read事件的sessionId不一致");
				}
				ReadResult result =	readData(sid);
				if (listener !=	null) listener.onRead(result);
				break;
			}
			case 32: {
				AppLog.info(TAG, "Lan scan result");
				scanLan();
				break;
			}
			// Only the connection type reaches the listener, and only when the query returns 0.
			case 6: {
				pgJniConnect.OutInfo info = new pgJniConnect.OutInfo();
				int iErr = queryInfo(sid, info);
				if (iErr == 0) {
					AppLog.info(TAG, "Info event: Peer=" + info.sPeerID
						+ ", AddrPub=" + info.sAddrPub
						+ ", AddrPriv=" + info.sAddrPriv
						+ ", CnntType=" + info.iCnntType);

					if (listener != null) listener.onInfo(info.iCnntType);
				} else {
					AppLog.debug(TAG, "Info event: failed, iErr=" + iErr);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Calls jniEvent with a wait argument of 300 and posts each event to eventHandler, so events
	 * are handled in arrival order on the event thread. The loop ends once running is false or
	 * instId is no longer positive.
	 */
	class ReadThread extends Thread	{
		public ReadThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			while (running && instId > 0)	{
				pgJniConnect.OutEvent p2pEvent = new pgJniConnect.OutEvent();
				int errCode = pgJniConnect.jniEvent(instId, 300, p2pEvent);
				// 0 means p2pEvent was filled with an event, and any code other than 0 or -7 is
				// logged.
				if(errCode == 0) {
					try	{
						eventHandler.obtainMessage(WHAT_PGEVENT, p2pEvent.iEventNow, p2pEvent.iSessNow
								, p2pEvent.iPrio).sendToTarget();
					} catch (Exception e)
					{
						AppLog.debug(TAG, "EventPost Exception");
					}
				} else if (errCode != -7) {
					// -7 is an ordinary wait timeout and is not logged
					AppLog.info(TAG, "jniEvent: iErr=" + errCode);
				}
			}
		}
	}


	/**
	 * Returns -1 without an instance; otherwise it returns jniRead's result, with up to
	 * READ_MAXDATA bytes placed in result.data.
	 */
	private ReadResult readData(int sessionid)
	{
		ReadResult result = new ReadResult();
		if (instId == 0)
		{
			result.result = -1;
			return result;
		}
		result.result = pgJniConnect.jniRead(instId, sessionid, READ_MAXDATA, result.data);
		return result;
	}

	/**
	 * Each call counts one attempt. For example, the 19th close since the last connect event still
	 * posts WHAT_TRYOPEN after 3000 ms, but the 20th does not.
	 */
	private void scheduleRetry()
	{
		if (eventHandler != null)
		{
			retries++;
			if (retries < RE_TRY_MAX)
			{
				eventHandler.sendEmptyMessageDelayed(WHAT_TRYOPEN, RETRY_INTERVAL);
			}
		}
	}

	/**
	 * Clears address and session state, then stops the read loop through running, quits the event
	 * looper (which drops queued messages such as pending reopen attempts) and releases the native
	 * instance. Exceptions are logged and not rethrown.
	 */
	public void cleanup() {
		address = "";
		sessionId = 0;
		connected = false;
		try	{
			running = false;

			if (readThread != null) {
				readThread = null;
			}

			if (eventThread != null) {
				eventThread.quit();
				eventThread = null;
			}

			if (instId !=	0) {
				pgJniConnect.jniCleanup(instId);
				instId = 0;
			}
		} catch (Exception ev) {
			AppLog.debug(TAG, "Cleanup, ex=" + ev);
		}
	}



	/**
	 * Closes only the current session, leaves the instance and threads running, and schedules no
	 * retry itself.
	 */
	public void close() {
		if (sessionId > 0) {
			closeSession(sessionId);
		}
	}


	public int checkConnected(int sid) {
		if (instId	!= 0) {
			return pgJniConnect.jniConnected(instId, sid);
		}
		return -1;
	}

	public String getAddress() {
		return address;
	}

	public int queryInfo(int sid, pgJniConnect.OutInfo info) {
		if (instId	!= 0) {
			return pgJniConnect.jniInfo(instId, sid, info);
		}
		return -1;
	}

	/**
	 * Stores the peer address and initializes with fixed server settings. A repeat call while an
	 * instance exists returns 0 without reinitializing, but it still replaces address. The session
	 * itself is opened later through openSession or the retry message.
	 */
	public int connect(String address) {
		this.address = address;
		return initialize(0, address, "", "connect.peergine.com:7781", "",
				"type=0&load=0&addr=relay.peergine.com:443", 0, 0, 0, 0, 10, 1, 0, 0);
	}

	public LanScanResult scanLan() {
		LanScanResult result = new LanScanResult();
		if (instId != 0) {
			result.result =	pgJniConnect.jniLanScanResult(instId, result.scan);
		} else {
			result.result =	-1;
		}
		return result;
	}

	public int loginNow(int lanflag) {
		if (instId == 0) {
			AppLog.info(TAG, "loginNow mInstID==0");
			return  -1;
		}
		return pgJniConnect.jniLoginNow(instId, lanflag);
	}

	/**
	 * Returns the native id, which is stored when positive, or the native error. It returns -1
	 * when there is no instance or a session is already open.
	 */
	public int openSession() {
		if (instId != 	0	&&	sessionId	==	0)
		{
			int sid		=	pgJniConnect.jniOpen(instId, address);
			if (sid > 0) {
				sessionId = sid;
			}
			return sid;
		}
		return -1;
	}

	public ServerReply queryServerReply() {
		ServerReply result = new ServerReply();
		if (instId != 0) {
			result.result =	pgJniConnect.jniServerReply(instId, result.reply);
		} else {
			result.result =	-1;
		}
		return result;
	}

	public int sendRequest(String mime,int lanFlag) {
		if (instId != 0){
			return pgJniConnect.jniServerRequest(instId, mime, lanFlag);
		}
		return -1;
	}

	public int setConfig(String data) {
		return pgJniConnect.jniSetConfig(data);
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns -1 without an instance and -11 when no session is open or it is not connected;
	 * otherwise it returns jniWrite's result. Negative results are logged, with -4 and -11 given
	 * their own messages.
	 */
	public int send(byte[] data, int len) {
		if (instId != 	0) {
			if ((sessionId > 0) && connected) {
				int iErr = pgJniConnect.jniWrite(instId, sessionId, data, len);
				if (iErr < 0) {
					if (iErr == -4) {
						AppLog.debug(TAG, "Send failed : 发送缓冲区满了");
					} else if (iErr == -11) {
						AppLog.debug(TAG, "Send failed : 未连接服务端");
					} else {
						AppLog.debug(TAG, "Send failed : " + iErr);
					}
				}
				return iErr;
			}
			return -11;
		}
		return -1;
	}



}
