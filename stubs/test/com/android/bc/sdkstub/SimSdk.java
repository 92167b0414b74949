// Stand-in for the device SDK (test scope): the simulated SDK behind ShadowJniAPI. It keeps the
// callback methods the app registers per command, a handle per added device, and logs devices in
// against the devices of the settings file (SimDeviceList). Every answer comes after the call (on
// the main looper, or with -Dsim.callbacks=worker on the SDK's own thread) through the method
// registered for the command, called by reflection on the object the app handed in (Device,
// Channel or search object), with values from the simulated device's state.
package com.android.bc.sdkstub;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniApiUtility;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SimSdk {
    private static final String TAG = "SimSdk";

    /** BC_RSP_CODE values. */
    public static final int RSP_OK = 0;
    public static final int RSP_USER_NOT_EXIST = 4;
    public static final int RSP_AUTH_FAILED = 10;
    public static final int RSP_CONNECT_FAILED = 21;
    public static final int RSP_NOT_EXIST = 1003;

    /** BC_DEVICE_STATE_E values. */
    public static final int STATE_NOT_READY = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_OPEN_SUCCEED = 2;
    public static final int STATE_OPEN_FAILED = 3;
    public static final int STATE_PASSWORD_ERROR = 6;
    public static final int STATE_CLOSED = 8;

    /** What a native returns for a handle it does not know or a device that is not logged in. */
    public static final int ERROR_RESULT = -1;

    /**
     * Where answers run: "main" (the default) posts them to the main looper, so a test that lets
     * the main looper run (even on Robolectric's paused clock) gets them; "worker" runs them on the
     * simulated SDK's own thread a little after the call, as the real SDK does.
     */
    public static final String PROPERTY_CALLBACKS = "sim.callbacks";

    /** Answers never come inside the call that asked; on the worker they also come a little later. */
    private static final long WORKER_ANSWER_DELAY_MS = 30;
    private static final long AUTO_OPEN_FIRST_DELAY_MS = 150;
    private static final long FRAME_INTERVAL_MS = 200;
    /** Frames a preview or playback delivers after it opens. */
    private static final int FRAME_COUNT = 5;
    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 180;
    private static final long SEARCH_LOOP_MS = 3000;

    private static SimSdk sInstance;

    /** A method the app registered for a command. */
    private static class Registration {
        final Class<?> callbackClass;
        final Method method;

        Registration(Class<?> callbackClass, Method method) {
            this.callbackClass = callbackClass;
            this.method = method;
        }
    }

    /** One device the app added, by its handle. */
    static class Session {
        final int handle;
        volatile Object deviceObject;
        final Map<Integer, Object> channelObjects = new HashMap<>();
        final Map<Integer, Object> previewFrameObjects = new HashMap<>();
        String name;
        boolean isByUid;
        String userName;
        String uid;
        String password;
        String address;
        int port;
        volatile int state = STATE_NOT_READY;
        volatile SimDevice device;
        final Set<Integer> liveChannels = new HashSet<>();
        /** PLAYBACK_* state by channel; a channel without one has no playback. */
        final Map<Integer, Integer> playbackStates = new HashMap<>();
        final Set<Integer> talkChannels = new HashSet<>();
        final Set<Integer> mutedChannels = new HashSet<>();
        final Set<Integer> recordingChannels = new HashSet<>();
        volatile boolean isNeedAutoOpen = true;
        volatile boolean isDownloading;
        volatile String downloadPath;

        Session(int handle) {
            this.handle = handle;
        }

        boolean isOpen() {
            return STATE_OPEN_SUCCEED == state && device != null;
        }

        Object getChannelObject(int channel) {
            synchronized (channelObjects) {
                return channelObjects.get(channel);
            }
        }
    }

    private final ScheduledExecutorService mWorker;
    private final Handler mMainHandler;
    private final boolean mIsAnswerOnMainLooper;
    private final long mAnswerDelayMs;
    private final List<SimDevice> mDevices;
    /** Read from the UID itself, so known while the device is off the network too. */
    private final Set<String> mQrSetupUids = new HashSet<>();
    /**
     * The app registers its callbacks once, from static blocks, so they outlive reset (which a
     * test runner calls between tests while the classes stay loaded).
     */
    private static final Map<Integer, List<Registration>> sCallbacks = new HashMap<>();
    private final Map<Integer, Session> mSessions = new HashMap<>();
    private int mNextHandle = 0;
    private volatile Object mSearchObject;
    private ScheduledFuture<?> mSearchLoop;
    private ScheduledFuture<?> mAutoOpenLoop;
    private Object mTestRun;

    private SimSdk() {
        mWorker = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "sim-sdk");
            thread.setDaemon(true);
            return thread;
        });
        mMainHandler = new Handler(Looper.getMainLooper());
        mIsAnswerOnMainLooper = !"worker".equalsIgnoreCase(System.getProperty(PROPERTY_CALLBACKS, "main"));
        mAnswerDelayMs = mIsAnswerOnMainLooper ? 0 : WORKER_ANSWER_DELAY_MS;
        mDevices = SimDeviceList.load();
        for (SimDevice device : mDevices) {
            if (device.isQrSetupUid) {
                mQrSetupUids.add(device.uid.toUpperCase(Locale.US));
            }
        }
    }

    public static synchronized SimSdk get() {
        // Each test starts with the devices as the settings file names them: Robolectric gives
        // every test its own temporary folder, so a new one means a new test.
        Object testRun = getTestRun();
        if (sInstance != null && sInstance.mTestRun != testRun) {
            reset();
        }
        if (sInstance == null) {
            sInstance = new SimSdk();
            sInstance.mTestRun = testRun;
        }
        return sInstance;
    }

    private static Object getTestRun() {
        try {
            return RuntimeEnvironment.getTempDirectory();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Forgets the handles and what the devices were set to, and reads the settings file again
     * (between tests). The registered callbacks stay.
     */
    public static synchronized void reset() {
        if (sInstance != null) {
            sInstance.mWorker.shutdownNow();
            sInstance = null;
        }
    }

    public List<SimDevice> getDevices() {
        return mDevices;
    }

    /*********************************** callbacks ***********************************/

    public int addCallBackMethod(int cmd, Class<?> callbackClass, String methodName, String signature) {
        if (callbackClass == null || methodName == null) {
            return ERROR_RESULT;
        }
        Method method = findMethod(callbackClass, methodName, signature);
        if (method == null) {
            Log.e(TAG, "(addCallBackMethod) --- no " + methodName + signature + " in " + callbackClass.getName());
            return ERROR_RESULT;
        }
        method.setAccessible(true);
        synchronized (sCallbacks) {
            List<Registration> list = sCallbacks.get(cmd);
            if (list == null) {
                list = new ArrayList<>();
                sCallbacks.put(cmd, list);
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).callbackClass == callbackClass) {
                    list.remove(i);
                    break;
                }
            }
            list.add(new Registration(callbackClass, method));
        }
        return 0;
    }

    private static Method findMethod(Class<?> callbackClass, String methodName, String signature) {
        Method byName = null;
        for (Class<?> c = callbackClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!methodName.equals(method.getName())) {
                    continue;
                }
                if (signature == null || signature.equals(JniApiUtility.getMethodSignature(method))) {
                    return method;
                }
                if (byName == null) {
                    byName = method;
                }
            }
        }
        return byName;
    }

    /**
     * The registration of cmd whose class the target is an instance of, else null.
     */
    private Registration findRegistration(int cmd, Object target) {
        if (target == null) {
            return null;
        }
        synchronized (sCallbacks) {
            List<Registration> list = sCallbacks.get(cmd);
            if (list == null) {
                return null;
            }
            for (Registration registration : list) {
                if (registration.callbackClass.isInstance(target)) {
                    return registration;
                }
            }
        }
        return null;
    }

    /**
     * The object to call for cmd: the channel's object for a channel command when its class
     * registered cmd, else the device's object.
     */
    private Object findTarget(Session session, int channel, int cmd) {
        Object channelObject = channel >= 0 ? session.getChannelObject(channel) : null;
        if (findRegistration(cmd, channelObject) != null) {
            return channelObject;
        }
        if (findRegistration(cmd, session.deviceObject) != null) {
            return session.deviceObject;
        }
        if (channel < 0) {
            // A device command that only channels registered goes to the first channel.
            Object firstChannel = session.getChannelObject(0);
            if (findRegistration(cmd, firstChannel) != null) {
                return firstChannel;
            }
        }
        return null;
    }

    /** The parameter types the registered method of cmd takes after its first two, or null. */
    Class<?>[] getTailTypes(Session session, int channel, int cmd) {
        Object target = findTarget(session, channel, cmd);
        Registration registration = findRegistration(cmd, target);
        if (registration == null) {
            return null;
        }
        Class<?>[] types = registration.method.getParameterTypes();
        if (types.length < 2) {
            return new Class<?>[0];
        }
        Class<?>[] tail = new Class<?>[types.length - 2];
        System.arraycopy(types, 2, tail, 0, tail.length);
        return tail;
    }

    /**
     * Calls the method registered for cmd on the target with the arguments, adapted to its
     * parameters: missing ones get their type's empty value, extra ones are dropped.
     */
    private boolean invoke(Object target, int cmd, Object... args) {
        Registration registration = findRegistration(cmd, target);
        if (registration == null) {
            Log.d(TAG, "(invoke) --- nothing registered for " + cmdName(cmd) + " on "
                    + (target == null ? "null" : target.getClass().getSimpleName()));
            return false;
        }
        Class<?>[] types = registration.method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = SimValues.convert(i < args.length ? args[i] : null, types[i]);
        }
        try {
            registration.method.invoke(target, values);
            return true;
        } catch (Throwable e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Log.e(TAG, "(invoke) --- " + registration.method.getName() + " of " + cmdName(cmd) + " threw " + cause,
                    cause);
            return false;
        }
    }

    /** Calls the registered method with (cmd, rspCode, tail...) after the answer delay. */
    private void answer(Session session, int channel, int cmd, int rspCode, Object... tail) {
        Object[] args = new Object[tail.length + 2];
        args[0] = cmd;
        args[1] = rspCode;
        System.arraycopy(tail, 0, args, 2, tail.length);
        answerRaw(session, channel, cmd, args);
    }

    /**
     * Calls the registered method with exactly these arguments after the answer delay. A login's
     * answer is not held back for the sending task (see schedule): that task waits for it.
     */
    private void answerRaw(Session session, int channel, int cmd, Object... args) {
        Runnable answer = () -> {
            Object target = findTarget(session, channel, cmd);
            if (target == null) {
                Log.d(TAG, "(answer) --- no callback for " + cmdName(cmd) + " on handle " + session.handle);
                return;
            }
            invoke(target, cmd, args);
        };
        if (cmd == BC_CMD_E.E_BC_CMD_LOGIN.getValue()) {
            run(answer, mAnswerDelayMs);
        } else {
            schedule(answer, mAnswerDelayMs);
        }
    }

    /**
     * Runs an answer later (see run). An answer comes over the network, so after the task that
     * sent the command (which then listens for it) has ended on its thread.
     */
    private void schedule(Runnable runnable, long delayMs) {
        Looper caller = Looper.myLooper();
        if (mIsAnswerOnMainLooper && caller != null && caller != Looper.getMainLooper()) {
            new Handler(caller).post(() -> run(runnable, delayMs));
        } else {
            run(runnable, delayMs);
        }
    }

    /** Runs an answer after the delay, on the main looper or on the worker (see PROPERTY_CALLBACKS). */
    private void run(Runnable runnable, long delayMs) {
        Runnable safeRunnable = () -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                Log.e(TAG, "(schedule) --- " + e, e);
            }
        };
        if (mIsAnswerOnMainLooper) {
            mMainHandler.postDelayed(safeRunnable, delayMs);
            return;
        }
        try {
            mWorker.schedule(safeRunnable, delayMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e(TAG, "(schedule) --- worker stopped: " + e);
        }
    }

    private static String cmdName(int cmd) {
        BC_CMD_E e = BC_CMD_E.getEnumByValue(cmd);
        return e == null ? String.valueOf(cmd) : e.name();
    }

    /*********************************** devices and login ***********************************/

    public int addDevice(Object deviceObject, String name, boolean isByUid, int channels, String userName,
                         String uid, int port, String password, String address) {
        Session session;
        synchronized (mSessions) {
            session = new Session(mNextHandle++);
            mSessions.put(session.handle, session);
        }
        session.deviceObject = deviceObject;
        fillSession(session, name, isByUid, userName, uid, port, password, address);
        Log.d(TAG, "(addDevice) --- handle " + session.handle + " uid " + uid + " address " + address);
        return session.handle;
    }

    public int modifyDevice(Object deviceObject, int handle, String name, boolean isByUid, String userName,
                            String uid, int port, String password, String address) {
        Session session = getSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        if (deviceObject != null) {
            session.deviceObject = deviceObject;
        }
        fillSession(session, name, isByUid, userName, uid, port, password, address);
        // New credentials take effect at the next login.
        session.state = STATE_NOT_READY;
        session.device = null;
        return 0;
    }

    private static void fillSession(Session session, String name, boolean isByUid, String userName, String uid,
                                    int port, String password, String address) {
        session.name = name == null ? "" : name;
        session.isByUid = isByUid;
        session.userName = userName == null ? "" : userName;
        session.uid = uid == null ? "" : uid.trim();
        session.port = port;
        session.password = password == null ? "" : password;
        session.address = address == null ? "" : address.trim();
    }

    public int removeDevice(int handle) {
        synchronized (mSessions) {
            return mSessions.remove(handle) == null ? ERROR_RESULT : 0;
        }
    }

    public int removeAllDevices() {
        synchronized (mSessions) {
            mSessions.clear();
        }
        return 0;
    }

    public int getDeviceCount() {
        synchronized (mSessions) {
            return mSessions.size();
        }
    }

    Session getSession(int handle) {
        synchronized (mSessions) {
            return mSessions.get(handle);
        }
    }

    /** The session if it is logged in, else null. */
    Session getOpenSession(int handle) {
        Session session = getSession(handle);
        if (session == null || !session.isOpen()) {
            Log.d(TAG, "(getOpenSession) --- handle " + handle + " is not logged in");
            return null;
        }
        return session;
    }

    public int setDeviceObject(int handle, Object deviceObject) {
        Session session = getSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        session.deviceObject = deviceObject;
        return 0;
    }

    public int setChannelObject(int handle, int channel, Object channelObject) {
        Session session = getSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        synchronized (session.channelObjects) {
            if (channelObject == null) {
                session.channelObjects.remove(channel);
            } else {
                session.channelObjects.put(channel, channelObject);
            }
        }
        return 0;
    }

    public int setPreviewFrameObject(int handle, int channel, Object frameObject) {
        Session session = getSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        synchronized (session.previewFrameObjects) {
            if (frameObject == null) {
                session.previewFrameObjects.remove(channel);
            } else {
                session.previewFrameObjects.put(channel, frameObject);
            }
        }
        return 0;
    }

    /** The device of the settings file the session reaches: by UID, else by address. */
    private SimDevice findDevice(Session session) {
        for (SimDevice device : mDevices) {
            if (!session.uid.isEmpty() && session.uid.equalsIgnoreCase(device.uid)) {
                return device;
            }
        }
        if (session.isByUid && !session.uid.isEmpty()) {
            return null;
        }
        for (SimDevice device : mDevices) {
            if (!session.address.isEmpty() && session.address.equalsIgnoreCase(device.ip)) {
                return device;
            }
        }
        return null;
    }

    public boolean isQrSetupUid(String uid) {
        return uid != null && mQrSetupUids.contains(uid.trim().toUpperCase(Locale.US));
    }

    public SimDevice findDeviceByUid(String uid) {
        for (SimDevice device : mDevices) {
            if (uid != null && !uid.trim().isEmpty() && uid.trim().equalsIgnoreCase(device.uid)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Starts a login; deviceStateCallback (E_BC_CMD_LOGIN) tells how it ended: OPEN_SUCCEED, or
     * PASSWORD_ERROR with E_BC_RSP_AUTH_FAILED, or OPEN_FAILED with E_BC_RSP_CONNECT_FAILED for a
     * UID or address that no device has.
     */
    public int open(int handle) {
        Session session = getSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        if (session.isOpen()) {
            answer(session, -1, BC_CMD_E.E_BC_CMD_LOGIN.getValue(), RSP_OK, STATE_OPEN_SUCCEED);
            return 0;
        }
        login(session, BC_CMD_E.E_BC_CMD_LOGIN);
        return 0;
    }

    /**
     * Keeps the added devices logged in: every interval each one that is not (and that is not a
     * battery camera, which sleeps until asked) is logged in again; the state comes through
     * E_BC_CMD_CONNECTION_STATE_CHANGE.
     */
    public synchronized int startAutoOpen(int intervalSeconds) {
        if (mAutoOpenLoop != null) {
            return 0;
        }
        long interval = Math.max(1, intervalSeconds) * 1000L;
        try {
            mAutoOpenLoop = mWorker.scheduleWithFixedDelay(() -> {
                try {
                    autoOpen();
                } catch (Throwable e) {
                    Log.e(TAG, "(startAutoOpen) --- " + e, e);
                }
            }, AUTO_OPEN_FIRST_DELAY_MS, interval, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e(TAG, "(startAutoOpen) --- " + e);
            return ERROR_RESULT;
        }
        return 0;
    }

    public synchronized int stopAutoOpen(boolean isShutdown) {
        if (mAutoOpenLoop != null) {
            mAutoOpenLoop.cancel(false);
            mAutoOpenLoop = null;
        }
        return 0;
    }

    public int setNeedAutoOpen(int handle, boolean isNeed) {
        Session session = getSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        session.isNeedAutoOpen = isNeed;
        return 0;
    }

    private void autoOpen() {
        List<Session> sessions;
        synchronized (mSessions) {
            sessions = new ArrayList<>(mSessions.values());
        }
        for (Session session : sessions) {
            if (!session.isNeedAutoOpen || session.isOpen() || STATE_OPENING == session.state
                    || session.deviceObject == null) {
                continue;
            }
            SimDevice device = findDevice(session);
            if (device != null && device.isBatteryCamera()) {
                continue;
            }
            // A login that failed on its password is not tried again by itself.
            if (STATE_PASSWORD_ERROR == session.state) {
                continue;
            }
            login(session, BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE);
        }
    }

    /**
     * Decides the login at once, so nativeGetDeviceState tells its end even before the callback
     * (deviceStateCallback of cmd) has run.
     */
    private void login(Session session, BC_CMD_E cmd) {
        SimDevice device = findDevice(session);
        int rspCode;
        if (device == null) {
            session.state = STATE_OPEN_FAILED;
            rspCode = RSP_CONNECT_FAILED;
            Log.d(TAG, "(login) --- no device with uid " + session.uid + " or address " + session.address);
        } else if (device.findUser(session.userName) == null) {
            session.state = STATE_PASSWORD_ERROR;
            rspCode = RSP_USER_NOT_EXIST;
            Log.d(TAG, "(login) --- no user " + session.userName + " on " + device.name);
        } else if (!device.checkLogin(session.userName, session.password)) {
            session.state = STATE_PASSWORD_ERROR;
            rspCode = RSP_AUTH_FAILED;
            Log.d(TAG, "(login) --- wrong user or password for " + device.name);
        } else {
            session.device = device;
            session.state = STATE_OPEN_SUCCEED;
            rspCode = RSP_OK;
            Log.d(TAG, "(login) --- " + device.name + " logged in as " + session.userName);
        }
        answer(session, -1, cmd.getValue(), rspCode, session.state);
        if (RSP_OK == rspCode) {
            reportChannels(session, device);
        }
    }

    /** After a login a recorder or base station tells which channels have a camera. */
    private void reportChannels(Session session, SimDevice device) {
        if (device.isIpc()) {
            return;
        }
        for (int channel = 0; channel < device.channelCount; channel++) {
            boolean isVideoLost = device.isBaseStation() && channel >= device.boundCameras.size();
            answer(session, -1, BC_CMD_E.E_BC_CMD_CAMERA_STATE.getValue(), RSP_OK, channel, isVideoLost);
            if (device.isBaseStation() && channel < device.boundCameras.size()) {
                String[] camera = device.boundCameras.get(channel);
                answer(session, -1, BC_CMD_E.E_BC_CMD_BASE_REPORT_ONLINE_DEVICE.getValue(), RSP_OK, channel, true,
                        camera[0], camera[1]);
            }
        }
    }

    public int close(int handle) {
        Session session = getSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        session.state = STATE_CLOSED;
        session.device = null;
        session.liveChannels.clear();
        synchronized (session.playbackStates) {
            session.playbackStates.clear();
        }
        session.talkChannels.clear();
        return 0;
    }

    public int getState(int handle) {
        Session session = getSession(handle);
        return session == null ? -1 : session.state;
    }

    /** The device the handle is logged in to, or null. */
    public SimDevice getOpenDevice(int handle) {
        Session session = getSession(handle);
        return session != null && session.isOpen() ? session.device : null;
    }

    /** The device the handle names (logged in or not), found by UID or address, or null. */
    public SimDevice getKnownDevice(int handle) {
        Session session = getSession(handle);
        if (session == null) {
            return null;
        }
        return session.device != null ? session.device : findDevice(session);
    }

    public String getSessionUserName(int handle) {
        Session session = getSession(handle);
        return session == null ? "" : session.userName;
    }

    /*********************************** get and set ***********************************/

    /**
     * A remote "get": answered from the device's state through the callback of cmd. The channel
     * is -1 for a device-wide setting.
     */
    public int requestGet(int handle, int channel, BC_CMD_E cmd) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        schedule(() -> {
            Object[] values = getValues(session, channel, cmd);
            if (values == null) {
                Log.d(TAG, "(requestGet) --- no callback registered for " + cmd);
                return;
            }
            Object target = findTarget(session, channel, cmd.getValue());
            Object[] args = new Object[values.length + 2];
            args[0] = cmd.getValue();
            args[1] = RSP_OK;
            // The app gets copies, so what it does to an array does not change the device.
            for (int i = 0; i < values.length; i++) {
                args[i + 2] = SimValues.copy(values[i]);
            }
            invoke(target, cmd.getValue(), args);
        }, mAnswerDelayMs);
        return 0;
    }

    /**
     * The tail values of cmd for the channel: what was stored, else the device's first values,
     * typed after the registered callback's parameters. Null when nothing is registered.
     */
    Object[] getValues(Session session, int channel, BC_CMD_E cmd) {
        SimDevice device = session.device;
        if (device == null) {
            return null;
        }
        Class<?>[] types = getTailTypes(session, channel, cmd.getValue());
        if (types == null) {
            return null;
        }
        Object[] stored = device.getValues(cmd.name(), channel);
        if (stored != null && stored.length == types.length) {
            SimValues.refresh(device, cmd, stored);
            return stored;
        }
        Object[] values = new Object[types.length];
        Object[] initial = SimValues.initial(device, cmd, channel);
        for (int i = 0; i < types.length; i++) {
            values[i] = initial != null && i < initial.length ? SimValues.convert(initial[i], types[i])
                    : SimValues.empty(types[i]);
        }
        device.putValues(cmd.name(), channel, values);
        return values;
    }

    /** Changes the values a get command answers with. */
    public interface ValuesChange {
        void apply(Object[] values);
    }

    /**
     * A remote "set": changes the state getCmd answers with (by change, or, without one, by the
     * set's arguments when they are exactly the get callback's values), then answers setCmd with
     * OK. identity is passed to callbacks that tell requests apart by it.
     */
    public int requestSet(int handle, int channel, BC_CMD_E setCmd, BC_CMD_E getCmd, int identity,
                          ValuesChange change, Object... arguments) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        SimDevice device = session.device;
        device.putSetArguments(setCmd.name(), channel, arguments);
        if (getCmd != null) {
            Object[] values = getValues(session, channel, getCmd);
            if (values != null) {
                if (change != null) {
                    applyChange(change, values, setCmd);
                } else if (SimValues.isSameShape(values, arguments)) {
                    System.arraycopy(arguments, 0, values, 0, values.length);
                }
                Class<?>[] types = getTailTypes(session, channel, getCmd.getValue());
                for (int i = 0; types != null && i < types.length && i < values.length; i++) {
                    values[i] = SimValues.convert(values[i], types[i]);
                }
                device.putValues(getCmd.name(), channel, values);
            }
        } else if (change != null) {
            applyChange(change, arguments, setCmd);
        }
        answer(session, channel, setCmd.getValue(), RSP_OK, identity);
        return 0;
    }

    /** A change that does not fit the values (a callback with other parameters) is logged, not thrown. */
    private static void applyChange(ValuesChange change, Object[] values, BC_CMD_E setCmd) {
        try {
            change.apply(values);
        } catch (RuntimeException e) {
            Log.e(TAG, "(requestSet) --- " + setCmd + " does not fit its values: " + e);
        }
    }

    /** A command that only needs its OK (reboot, tests, manual alarms ...). */
    public int requestAction(int handle, int channel, BC_CMD_E cmd, int identity) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        answer(session, channel, cmd.getValue(), RSP_OK, identity);
        return 0;
    }

    /** Answers cmd with these tail values, now computed (lists, searches ...). */
    public int requestAnswer(int handle, int channel, BC_CMD_E cmd, Object... tail) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        answer(session, channel, cmd.getValue(), RSP_OK, tail);
        return 0;
    }

    /** Answers cmd with a failure code and these tail values. */
    public int requestFailure(int handle, int channel, BC_CMD_E cmd, int rspCode, Object... tail) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        answer(session, channel, cmd.getValue(), rspCode, tail);
        return 0;
    }

    /** Answers cmd with each list of tail values in turn. */
    public int requestAnswers(int handle, int channel, BC_CMD_E cmd, List<Object[]> tails) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        for (Object[] tail : tails) {
            answer(session, channel, cmd.getValue(), RSP_OK, tail);
        }
        return 0;
    }

    /** Stored values of a get command, or null (for the support queries that read them). */
    public Object[] peekValues(int handle, int channel, BC_CMD_E cmd) {
        SimDevice device = getOpenDevice(handle);
        return device == null ? null : device.getValues(cmd.name(), channel);
    }

    /*********************************** LAN search ***********************************/

    /**
     * Reports, through the search callback of cmd on the search object, each device of the
     * settings file that has an IP address.
     */
    public int searchOnce(Object searchObject, BC_CMD_E cmd) {
        if (searchObject == null) {
            return ERROR_RESULT;
        }
        mSearchObject = searchObject;
        schedule(() -> reportSearch(searchObject, cmd), mAnswerDelayMs);
        return 0;
    }

    public synchronized int startSearchLoop(Object searchObject) {
        if (searchObject == null) {
            return ERROR_RESULT;
        }
        mSearchObject = searchObject;
        if (mSearchLoop != null) {
            mSearchLoop.cancel(false);
        }
        try {
            // The loop keeps real time on the worker; each round's answers go where answers go.
            mSearchLoop = mWorker.scheduleWithFixedDelay(
                    () -> schedule(() -> reportSearch(searchObject, BC_CMD_E.E_BC_CMD_DEVICE_AUTO_SEARCH), 0),
                    WORKER_ANSWER_DELAY_MS, SEARCH_LOOP_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e(TAG, "(startSearchLoop) --- " + e);
            return ERROR_RESULT;
        }
        return 0;
    }

    public synchronized int stopSearchLoop() {
        if (mSearchLoop != null) {
            mSearchLoop.cancel(false);
            mSearchLoop = null;
        }
        return 0;
    }

    public int removeSearchObject(Object searchObject) {
        if (searchObject == mSearchObject) {
            stopSearchLoop();
            mSearchObject = null;
        }
        return 0;
    }

    private void reportSearch(Object searchObject, BC_CMD_E cmd) {
        for (SimDevice device : mDevices) {
            if (device.ip.isEmpty()) {
                continue;
            }
            invoke(searchObject, cmd.getValue(), device.index,
                    device.name.getBytes(StandardCharsets.UTF_8),
                    device.ip.getBytes(StandardCharsets.US_ASCII),
                    device.port,
                    device.uid.getBytes(StandardCharsets.US_ASCII),
                    device.uid.getBytes(StandardCharsets.US_ASCII),
                    device.type,
                    device.channelCount);
        }
    }

    /*********************************** preview, playback, talk ***********************************/

    public int liveOpen(int handle, int channel, int streamType) {
        Session session = getOpenSession(handle);
        if (session == null || channel < 0 || channel >= session.device.channelCount
                || (session.device.isBaseStation() && channel >= session.device.boundCameras.size())) {
            return ERROR_RESULT;
        }
        synchronized (session.liveChannels) {
            session.liveChannels.add(channel);
        }
        int cmd = BC_CMD_E.E_BC_CMD_REALPLAY.getValue();
        answerRaw(session, channel, cmd, STATE_OPEN_SUCCEED);
        answerRaw(session, channel, BC_CMD_E.E_BC_CMD_LIVE_DIRECT_BUF.getValue(), FRAME_WIDTH, FRAME_HEIGHT);
        sendFrames(session, channel, 0, true);
        return 0;
    }

    public int liveClose(int handle, int channel) {
        Session session = getSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        synchronized (session.liveChannels) {
            session.liveChannels.remove(channel);
        }
        if (session.isOpen()) {
            answer(session, channel, BC_CMD_E.E_BC_CMD_STOP_REALPLAY.getValue(), RSP_OK, 0);
        }
        return 0;
    }

    public boolean isLiveOpen(int handle, int channel) {
        Session session = getSession(handle);
        if (session == null) {
            return false;
        }
        synchronized (session.liveChannels) {
            return session.liveChannels.contains(channel);
        }
    }

    /** PLAYBACK_DEF.PLAYBACK_STATE values. */
    public static final int PLAYBACK_NONE = 0;
    public static final int PLAYBACK_OPENED = 1;
    public static final int PLAYBACK_STARTED = 2;
    public static final int PLAYBACK_PAUSED = 3;

    /** A recording is opened for playback on the channel (nativeBasePlaybackOpen). */
    public int playbackOpen(int handle, int channel) {
        Session session = getOpenSession(handle);
        if (session == null || channel < 0 || channel >= session.device.channelCount) {
            return ERROR_RESULT;
        }
        synchronized (session.playbackStates) {
            session.playbackStates.put(channel, PLAYBACK_OPENED);
        }
        return 0;
    }

    /** Starts or resumes an opened playback; a start reports the open state and sends frames. */
    public int playbackStart(int handle, int channel) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        int oldState = getPlaybackState(handle, channel);
        if (PLAYBACK_NONE == oldState) {
            return ERROR_RESULT;
        }
        setPlaybackState(session, channel, PLAYBACK_STARTED);
        if (PLAYBACK_PAUSED != oldState) {
            answerRaw(session, channel, BC_CMD_E.E_BC_CMD_PLAYBACKBYNAME.getValue(), STATE_OPEN_SUCCEED);
            answerRaw(session, channel, BC_CMD_E.E_BC_CMD_PLAYBACK_DIRECT_BUF.getValue(), FRAME_WIDTH, FRAME_HEIGHT);
        }
        sendFrames(session, channel, 0, false);
        return 0;
    }

    public int playbackPause(int handle, int channel) {
        Session session = getSession(handle);
        if (session == null || PLAYBACK_STARTED != getPlaybackState(handle, channel)) {
            return ERROR_RESULT;
        }
        setPlaybackState(session, channel, PLAYBACK_PAUSED);
        return 0;
    }

    /** Stops a playback; it stays opened until it is closed. */
    public int playbackStop(int handle, int channel) {
        Session session = getSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        if (PLAYBACK_NONE != getPlaybackState(handle, channel)) {
            setPlaybackState(session, channel, PLAYBACK_OPENED);
        }
        return 0;
    }

    public int playbackClose(int handle, int channel) {
        Session session = getSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        setPlaybackState(session, channel, PLAYBACK_NONE);
        return 0;
    }

    private static void setPlaybackState(Session session, int channel, int state) {
        synchronized (session.playbackStates) {
            if (PLAYBACK_NONE == state) {
                session.playbackStates.remove(channel);
            } else {
                session.playbackStates.put(channel, state);
            }
        }
    }

    public int getPlaybackState(int handle, int channel) {
        Session session = getSession(handle);
        if (session == null) {
            return PLAYBACK_NONE;
        }
        synchronized (session.playbackStates) {
            Integer state = session.playbackStates.get(channel);
            return state == null ? PLAYBACK_NONE : state;
        }
    }

    public boolean isPlaybackOpen(int handle, int channel) {
        return PLAYBACK_NONE != getPlaybackState(handle, channel);
    }

    /** A few small I420 frames of a test pattern that moves from frame to frame. */
    private void sendFrames(Session session, int channel, int frameIndex, boolean isLive) {
        if (frameIndex >= FRAME_COUNT) {
            return;
        }
        schedule(() -> {
            boolean isOpen = isLive ? isLiveOpen(session.handle, channel)
                    : PLAYBACK_STARTED == getPlaybackState(session.handle, channel);
            if (!isOpen || !session.isOpen()) {
                return;
            }
            byte[] y = new byte[FRAME_WIDTH * FRAME_HEIGHT];
            byte[] uv = new byte[FRAME_WIDTH * FRAME_HEIGHT / 2];
            SimValues.fillTestPattern(y, uv, FRAME_WIDTH, FRAME_HEIGHT, channel, frameIndex);
            long pts = frameIndex * FRAME_INTERVAL_MS; // the app reads pts as milliseconds
            int cmd = isLive ? BC_CMD_E.E_BC_CMD_LIVE_VIDEO_DATA.getValue()
                    : BC_CMD_E.E_BC_CMD_PLAYBACK_VIDEO_DATA.getValue();
            Object target = findTarget(session, channel, cmd);
            // YUVFrameData.YUV_TYPE_I420 is 0.
            invoke(target, cmd, true, y, uv, 0, FRAME_WIDTH, FRAME_HEIGHT, pts, System.currentTimeMillis());
            sendFrames(session, channel, frameIndex + 1, isLive);
        }, frameIndex == 0 ? mAnswerDelayMs : FRAME_INTERVAL_MS);
    }

    public int talkOpen(int handle, int channel) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        synchronized (session.talkChannels) {
            session.talkChannels.add(channel);
        }
        answer(session, channel, BC_CMD_E.E_BC_CMD_TALK_OPEN.getValue(), RSP_OK, 0);
        return 0;
    }

    public int talkClose(int handle, int channel) {
        Session session = getSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        synchronized (session.talkChannels) {
            session.talkChannels.remove(channel);
        }
        if (session.isOpen()) {
            answer(session, channel, BC_CMD_E.E_BC_CMD_TALK_CLOSE.getValue(), RSP_OK, 0);
        }
        return 0;
    }

    /** BC_TALK_STATE_E: 2 open, 5 closed, 0 not ready. */
    public int getTalkState(int handle, int channel) {
        Session session = getSession(handle);
        if (session == null || !session.isOpen()) {
            return 0;
        }
        synchronized (session.talkChannels) {
            return session.talkChannels.contains(channel) ? 2 : 5;
        }
    }

    public boolean isTalking(int handle, int channel) {
        return getTalkState(handle, channel) == 2;
    }

    public void setFlag(Set<Integer> set, int channel, boolean isOn) {
        synchronized (set) {
            if (isOn) {
                set.add(channel);
            } else {
                set.remove(channel);
            }
        }
    }

    public int countLiveChannels() {
        int count = 0;
        synchronized (mSessions) {
            for (Session session : mSessions.values()) {
                synchronized (session.liveChannels) {
                    count += session.liveChannels.size();
                }
            }
        }
        return count;
    }

    /**
     * The channel's encode table, one profile: main 2560x1440, sub 640x360, extension 896x512,
     * with their frame and bit rates (channelAbilityCallback takes no command or response code).
     */
    public int answerEncodeTable(int handle, int channel) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        answerRaw(session, channel, BC_CMD_E.E_BC_CMD_CHANNEL_ENCODE_TABLE.getValue(), channel,
                "2560*1440", "640*360", "896*512",
                SimValues.MAIN_STREAM_ID, SimValues.SUB_STREAM_ID, SimValues.EXT_STREAM_ID,
                2L, 25L, new long[]{25, 22, 20, 18, 16, 15, 12, 10, 8, 6, 4, 2},
                new long[]{1024, 1536, 2048, 3072, 4096, 5120, 6144, 8192}, 2560, 1440,
                4L, 15L, new long[]{15, 10, 7, 4}, new long[]{64, 128, 160, 192, 256, 384, 512}, 640, 360,
                2L, 15L, new long[]{15, 10, 5}, new long[]{256, 512, 768, 1024, 1536, 2048}, 896, 512, 0);
        return 0;
    }

    /*********************************** record searches ***********************************/

    private static String formatTime(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(calendar.getTime());
    }

    static Calendar toCalendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar;
    }

    /**
     * Record files of a channel in the range, one playbackRFSCallback each, then one without a
     * file that ends the search.
     */
    public int searchRecordFiles(int handle, int channel, int streamType, Calendar from, Calendar to, int sequence) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        int cmd = BC_CMD_E.E_BC_CMD_SEARCH_RECFILES.getValue();
        for (SimDevice.RecordFile file : session.device.findRecordFiles(channel, from, to, false)) {
            answerRaw(session, channel, cmd, cmd, RSP_OK, file.name, file.name, file.alarmType,
                    formatTime(file.start), formatTime(file.end), file.size, streamType, sequence);
        }
        answerRaw(session, channel, cmd, cmd, RSP_OK, null, null, 0, null, null, 0, streamType, sequence);
        return 0;
    }

    /** Alarm recordings of a channel in the range; the last answer has its end flag set. */
    public int searchAlarmFiles(int handle, int channel, Calendar from, Calendar to, int sequence) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        int cmd = BC_CMD_E.E_BC_CMD_SEARCH_ALARM_VIDEOS.getValue();
        List<SimDevice.RecordFile> files = session.device.findRecordFiles(channel, from, to, true);
        for (int i = 0; i < files.size(); i++) {
            SimDevice.RecordFile file = files.get(i);
            answerRaw(session, channel, cmd, cmd, RSP_OK, file.name, file.name, formatTime(file.start),
                    formatTime(file.end), sequence, 0, i == files.size() - 1 ? 1 : 0, file.alarmType);
        }
        if (files.isEmpty()) {
            answerRaw(session, channel, cmd, cmd, RSP_OK, null, null, null, null, sequence, 0, 1, 0);
        }
        return 0;
    }

    /** For each day of the range, 1 when the channel has recordings that day, else 0. */
    public int searchRecordDays(int handle, int channel, Calendar from, Calendar to) {
        Session session = getOpenSession(handle);
        if (session == null) {
            return ERROR_RESULT;
        }
        List<Integer> days = new ArrayList<>();
        Calendar day = (Calendar) from.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        while (!day.after(to) && days.size() < 62) {
            Calendar dayEnd = (Calendar) day.clone();
            dayEnd.set(Calendar.HOUR_OF_DAY, 23);
            dayEnd.set(Calendar.MINUTE, 59);
            dayEnd.set(Calendar.SECOND, 59);
            days.add(session.device.findRecordFiles(channel, day, dayEnd, false).isEmpty() ? 0 : 1);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        int[] types = new int[days.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = days.get(i);
        }
        answer(session, -1, BC_CMD_E.E_BC_CMD_GET_RECFILEDATE.getValue(), RSP_OK, channel, types);
        return 0;
    }

    /*********************************** pictures ***********************************/

    /**
     * I420 (or YV12, NV12, NV21 by yuvType) planes to ARGB pixels, one int each, big-endian,
     * written to out (a ByteBuffer).
     */
    public static int yuvToRgb(int yuvType, int width, int height, Object yBuffer, Object uvBuffer, Object out) {
        if (!(yBuffer instanceof ByteBuffer) || !(uvBuffer instanceof ByteBuffer) || !(out instanceof ByteBuffer)
                || width <= 0 || height <= 0) {
            return ERROR_RESULT;
        }
        ByteBuffer y = ((ByteBuffer) yBuffer).duplicate();
        ByteBuffer uv = ((ByteBuffer) uvBuffer).duplicate();
        y.position(0);
        uv.position(0);
        IntBuffer pixels = ((ByteBuffer) out).duplicate().asIntBuffer();
        int chromaWidth = width / 2;
        int planeSize = chromaWidth * (height / 2);
        if (y.capacity() < width * height || uv.capacity() < planeSize * 2 || pixels.capacity() < width * height) {
            return ERROR_RESULT;
        }
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int luma = y.get(row * width + col) & 0xff;
                int chroma = (row / 2) * chromaWidth + col / 2;
                int u;
                int v;
                switch (yuvType) {
                    case 1: // YV12: V plane first
                        v = uv.get(chroma) & 0xff;
                        u = uv.get(planeSize + chroma) & 0xff;
                        break;
                    case 2: // NV12: interleaved U, V
                        u = uv.get(chroma * 2) & 0xff;
                        v = uv.get(chroma * 2 + 1) & 0xff;
                        break;
                    case 3: // NV21: interleaved V, U
                        v = uv.get(chroma * 2) & 0xff;
                        u = uv.get(chroma * 2 + 1) & 0xff;
                        break;
                    default: // I420
                        u = uv.get(chroma) & 0xff;
                        v = uv.get(planeSize + chroma) & 0xff;
                        break;
                }
                pixels.put(row * width + col, SimValues.yuvToArgb(luma, u, v));
            }
        }
        return 0;
    }
}
