package com.android.bc.global;

import android.os.Bundle;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Publish/subscribe of the results of device SDK commands.
 *
 * A subscription names a command, optionally the object the result must come from (a Device or
 * Channel, or null for any sender) and optionally an identity (a preset id, camera index, detect
 * type ...) that tells apart several requests of the same command. The SDK callbacks publish their
 * results here from any thread; the delegates are always called on the main thread.
 *
 * A subscription made without a sender lives until it is unsubscribed. One made with a sender
 * answers once and ends, unless it was made with once == false. A subscription with a timeout
 * that gets no result in time is told E_BC_RSP_TIMEOUT and ends.
 */
public class CMDSubscriptionCenter {
    private static final String TAG = "CMDSubscriptionCenter";

    /**
     * Seconds that a single command waits for its result when the caller names none.
     */
    public static final int DEFAULT_TIMEOUT_SECONDS = 15;

    private static final Object sLock = new Object();
    private static final List<Subscription> sSubscriptions = new ArrayList<>();

    private static class Subscription {
        final BC_CMD_E cmd;
        final Object sender;
        final boolean hasIdentity;
        final int identity;
        final ICallbackDelegate delegate;
        final boolean once;
        Runnable timeoutRunnable;
        // Set when a once-only subscription has matched a result that is still on its way to the
        // main thread, so a second result does not match it again.
        boolean fired;

        Subscription(BC_CMD_E cmd, Object sender, boolean hasIdentity, int identity,
                     ICallbackDelegate delegate, boolean once) {
            this.cmd = cmd;
            this.sender = sender;
            this.hasIdentity = hasIdentity;
            this.identity = identity;
            this.delegate = delegate;
            this.once = once;
        }

        boolean isSameAs(BC_CMD_E otherCmd, Object otherSender, boolean otherHasIdentity, int otherIdentity,
                         ICallbackDelegate otherDelegate) {
            return cmd == otherCmd && Objects.equals(sender, otherSender) && delegate == otherDelegate
                    && hasIdentity == otherHasIdentity && (!hasIdentity || identity == otherIdentity);
        }

        boolean matches(int cmdValue, Object publisher, boolean pubHasIdentity, int pubIdentity) {
            if (fired || cmd.getValue() != cmdValue) {
                return false;
            }
            if (sender != null && sender != publisher && !sender.equals(publisher)) {
                return false;
            }
            return !hasIdentity || !pubHasIdentity || identity == pubIdentity;
        }
    }

    private CMDSubscriptionCenter() {
    }

    /************************** subscribe **************************/

    /**
     * Listens to every result of the command from any sender until unsubscribed.
     */
    public static void subscribe(BC_CMD_E cmd, ICallbackDelegate delegate) {
        addSubscription(cmd, null, false, 0, delegate, false, -1);
    }

    /**
     * Waits for one result of the command from the sender, at most DEFAULT_TIMEOUT_SECONDS.
     */
    public static void subscribe(BC_CMD_E cmd, Object sender, ICallbackDelegate delegate) {
        addSubscription(cmd, sender, false, 0, delegate, true, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * @param once           true to end the subscription after the first result
     * @param timeoutSeconds seconds to wait for a result, or a value <= 0 to wait without limit
     */
    public static void subscribe(BC_CMD_E cmd, Object sender, ICallbackDelegate delegate, boolean once,
                                 int timeoutSeconds) {
        addSubscription(cmd, sender, false, 0, delegate, once, timeoutSeconds);
    }

    /**
     * Waits for one result of the command from the sender that carries the given identity, at most
     * DEFAULT_TIMEOUT_SECONDS.
     */
    public static void subscribe(BC_CMD_E cmd, int identity, Object sender, ICallbackDelegate delegate) {
        addSubscription(cmd, sender, true, identity, delegate, true, DEFAULT_TIMEOUT_SECONDS);
    }

    public static void subscribe(BC_CMD_E cmd, int identity, Object sender, ICallbackDelegate delegate,
                                 boolean once, int timeoutSeconds) {
        addSubscription(cmd, sender, true, identity, delegate, once, timeoutSeconds);
    }

    private static void addSubscription(BC_CMD_E cmd, Object sender, boolean hasIdentity, int identity,
                                        ICallbackDelegate delegate, boolean once, int timeoutSeconds) {
        if (cmd == null || delegate == null) {
            Log.e(TAG, "(subscribe) --- cmd or delegate is null");
            return;
        }

        final Subscription subscription = new Subscription(cmd, sender, hasIdentity, identity, delegate, once);
        synchronized (sLock) {
            // Subscribing the same delegate again for the same request replaces the old
            // subscription, so a reused callback is not called twice and its timeout restarts.
            Iterator<Subscription> iterator = sSubscriptions.iterator();
            while (iterator.hasNext()) {
                Subscription old = iterator.next();
                if (old.isSameAs(cmd, sender, hasIdentity, identity, delegate)) {
                    cancelTimeout(old);
                    iterator.remove();
                }
            }
            sSubscriptions.add(subscription);

            if (timeoutSeconds > 0) {
                subscription.timeoutRunnable = () -> onTimeout(subscription);
                UIHandler.postDelayed(subscription.timeoutRunnable, timeoutSeconds * 1000L);
            }
        }
    }

    private static void onTimeout(Subscription subscription) {
        synchronized (sLock) {
            if (subscription.fired || !sSubscriptions.remove(subscription)) {
                return;
            }
            subscription.timeoutRunnable = null;
        }
        Log.d(TAG, "(onTimeout) --- " + subscription.cmd);
        subscription.delegate.resultCallback(subscription.sender, BC_RSP_CODE.E_BC_RSP_TIMEOUT, null);
    }

    private static void cancelTimeout(Subscription subscription) {
        if (subscription.timeoutRunnable != null) {
            UIHandler.removeCallbacks(subscription.timeoutRunnable);
            subscription.timeoutRunnable = null;
        }
    }

    /************************** unsubscribe **************************/

    /**
     * Removes every subscription of the delegate.
     */
    public static void unsubscribe(ICallbackDelegate delegate) {
        if (delegate == null) {
            return;
        }
        removeSubscriptions(null, null, false, delegate);
    }

    /**
     * Removes the subscriptions of the delegate made for the sender.
     */
    public static void unsubscribe(Object sender, ICallbackDelegate delegate) {
        if (delegate == null) {
            return;
        }
        removeSubscriptions(null, sender, sender != null, delegate);
    }

    /**
     * Removes every subscription of the command, whoever made it.
     */
    public static void unsubscribe(BC_CMD_E cmd) {
        if (cmd == null) {
            return;
        }
        removeSubscriptions(cmd, null, false, null);
    }

    public static void unsubscribe(BC_CMD_E cmd, ICallbackDelegate delegate) {
        unsubscribeAll(cmd, delegate);
    }

    /**
     * Removes every subscription of the delegate to the command, for all senders.
     */
    public static void unsubscribeAll(BC_CMD_E cmd, ICallbackDelegate delegate) {
        if (delegate == null) {
            return;
        }
        removeSubscriptions(cmd, null, false, delegate);
    }

    private static void removeSubscriptions(BC_CMD_E cmd, Object sender, boolean matchSender,
                                            ICallbackDelegate delegate) {
        synchronized (sLock) {
            Iterator<Subscription> iterator = sSubscriptions.iterator();
            while (iterator.hasNext()) {
                Subscription subscription = iterator.next();
                if (cmd != null && subscription.cmd != cmd) {
                    continue;
                }
                if (delegate != null && subscription.delegate != delegate) {
                    continue;
                }
                if (matchSender && !Objects.equals(subscription.sender, sender)) {
                    continue;
                }
                cancelTimeout(subscription);
                iterator.remove();
            }
        }
    }

    /************************** publish **************************/

    /**
     * A notice without sender or extra data, answered with E_BC_RSP_OK.
     */
    public static void publish(int cmd) {
        dispatch(null, cmd, false, 0, BC_RSP_CODE.E_BC_RSP_OK.getValue(), null);
    }

    public static void publish(Object sender, int cmd, int rspCode) {
        dispatch(sender, cmd, false, 0, rspCode, null);
    }

    public static void publish(Object sender, int cmd, int rspCode, Bundle bundle) {
        dispatch(sender, cmd, false, 0, rspCode, bundle);
    }

    /**
     * A result that belongs to one of several requests of the same command; only subscriptions
     * made with this identity (or with none) get it.
     */
    public static void publish(Object sender, int cmd, int identity, int rspCode) {
        dispatch(sender, cmd, true, identity, rspCode, null);
    }

    public static void publish(Object sender, int cmd, int identity, int rspCode, Bundle bundle) {
        dispatch(sender, cmd, true, identity, rspCode, bundle);
    }

    private static void dispatch(final Object sender, int cmd, boolean hasIdentity, int identity, int rspCode,
                                 final Bundle bundle) {
        BC_RSP_CODE code = BC_RSP_CODE.getEnumByValue(rspCode);
        if (code == null) {
            Log.e(TAG, "(publish) --- unknown response code " + rspCode + " of cmd " + cmd);
            code = BC_RSP_CODE.E_BC_RSP_SDK_ERR;
        }
        final BC_RSP_CODE rsp = code;

        final List<Subscription> matched = new ArrayList<>();
        synchronized (sLock) {
            for (Subscription subscription : sSubscriptions) {
                if (subscription.matches(cmd, sender, hasIdentity, identity)) {
                    cancelTimeout(subscription);
                    if (subscription.once) {
                        subscription.fired = true;
                    }
                    matched.add(subscription);
                }
            }
        }
        if (matched.isEmpty()) {
            return;
        }

        UIHandler.post(() -> {
            for (Subscription subscription : matched) {
                synchronized (sLock) {
                    // Unsubscribed while the result was on its way.
                    if (!sSubscriptions.contains(subscription)) {
                        continue;
                    }
                    if (subscription.once) {
                        sSubscriptions.remove(subscription);
                    }
                }
                subscription.delegate.resultCallback(sender, rsp, bundle);
            }
        });
    }
}
