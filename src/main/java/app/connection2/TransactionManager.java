/*
 * Queues outgoing packets as transactions and sends them one at a time over the primary
 * SecureConnection, keeping the one in flight in current until its tid is completed, cancelled or
 * failed. A ResponseTimer limits the wait for a reply; expiry or a send failure disconnects the
 * primary and moves the work to the secondary if it is ready, otherwise the manager goes OFFLINE.
 * Entering OFFLINE or STOPPED fails the in-flight and every queued transaction back to the
 * listeners. Listeners also hear each state change and are asked to bring the link online when
 * work is queued while offline.
 */
package app.connection2;

import app.core.Chunks;
import app.core.DebugLog;
import app.core.TimerTypes;
import app.core3.AlarmTimerManager;

import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.jcommon.TcpTransport;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public final class TransactionManager {
    public final Chunks platform;
    public final TimerTypes timers;
    public SecureConnection primary, secondary;
    /**
     * FIFO of transactions waiting to be sent; the head is sent first and the in-flight one is
     * held in current, not here.
     */
    public final Vector<Transaction> queue = new Vector<>(10, 1);
    /**
     * The transaction sent and awaiting completion; null when nothing is in flight.
     */
    public Transaction current;
    public State state;
    public final Vector<Listener> listeners = new Vector<>(5);
    public final ResponseTimer timer;
    public String tag;
    /**
     * Shared by every manager: each new Transaction takes this value and increments it, so tids
     * rise across all instances.
     */
    public static int nextTid;

    public interface Listener {
        void onStateChanged(State newState);

        void onTransactionFailed(int tid);

        void onOnlineRequested();
    }

    public enum State {
        STOPPED, IDLE, BUSY, OFFLINE
    }

    /**
     * Starts STOPPED, where queueTransaction refuses work, so a caller must move the state on
     * through changeState before anything is sent.
     */
    public TransactionManager(Chunks platform, TimerTypes timers) {
        this.current = null;
        this.state = State.STOPPED;
        this.timer = new TransactionManager.ResponseTimer();
        this.tag = "STP";
        this.platform = platform;
        this.timers = timers;
    }

    /**
     * Both connections are always replaced, but sending resumes only from OFFLINE; a STOPPED
     * manager stays stopped.
     */
    public final void goOnline(SecureConnection primary, SecureConnection secondary) {
        this.primary = primary;
        this.secondary = secondary;
        if (this.state == TransactionManager.State.OFFLINE) {
            DebugLog.debug1(4, this.tag, ": online");
            this.processTransactions();
        }

    }

    // Sends the next queued transaction, or goes idle when the queue is empty
    // and offline when the primary socket is not usable.
    public final void processTransactions() {
        DebugLog.debug2(2, this.tag, ": ProcessTransactions in state=", this.state);
        if (this.current != null) {
            DebugLog.debug2(2, this.tag, ": Transaction already in progress, state=", this.state);
        }

        // primary must already be set by goOnline; an unusable primary sends the manager OFFLINE,
        // which fails all pending work.
        if (this.primary.isReady(true)) {
            Transaction next = null;

            // firstElement throws on an empty queue; the exception is swallowed, so next stays
            // null and the manager goes IDLE.
            try {
                next = this.queue.firstElement();
                this.queue.removeElement(next);
            } catch (Exception ignored) {
            }

            if (next == null) {
                this.changeState(TransactionManager.State.IDLE);
            } else {
                // Consecutive transactions keep the state BUSY, so listeners see one BUSY change
                // per burst rather than one per packet.
                if (this.state != TransactionManager.State.BUSY) {
                    this.changeState(TransactionManager.State.BUSY);
                }

                this.doTransaction(next);
            }
        } else {
            DebugLog.debug3(2, this.tag, ": Primary socket in state ", this.primary.state, ". Going offline");
            this.changeState(TransactionManager.State.OFFLINE);
        }

    }

    public final void changeState(State newState) {
        DebugLog.debug4(4, this.tag, ": StateChange: ", this.state, "->", newState);
        // Repeating the current state is a no-op, with no listener calls.
        if (newState != this.state) {
            // Leaving BUSY means the in-flight transaction can no longer be answered, so its timer
            // is cancelled and it is reported failed before the new state is set.
            if (this.state == TransactionManager.State.BUSY) {
                ((AlarmTimerManager) this.timers).cancelTimer(this.timer);
                if (this.current != null) {
                    int transactionTid = this.current.tid;
                    this.current = null;
                    DebugLog.debug2(1, this.tag, ": failTransaction: tid=", transactionTid);
                    Iterator it = this.listeners.iterator();

                    while (it.hasNext()) {
                        Listener l = (Listener) it.next();
                        l.onTransactionFailed(transactionTid);
                    }
                }
            }

            this.state = newState;
            // OFFLINE and STOPPED both fail and drop the whole queue, so queued work never
            // survives a disconnect.
            if (newState == TransactionManager.State.OFFLINE || newState == TransactionManager.State.STOPPED) {
                DebugLog.debug1(8, this.tag, ": reset");
                this.clearTransactionQueue();
                if (this.state != TransactionManager.State.STOPPED && this.state != TransactionManager.State.OFFLINE) {
                    this.changeState(TransactionManager.State.OFFLINE);
                }
            }

            // Listeners are told only after the queue is cleared, so they see failures first and
            // the state change last.
            Iterator it = this.listeners.iterator();

            while (it.hasNext()) {
                Listener l = (Listener) it.next();
                l.onStateChanged(this.state);
            }

        }
    }

    /**
     * Fails the in-flight transaction, then each queued one in queue order, and empties the queue;
     * the state is left unchanged.
     */
    public final void clearTransactionQueue() {
        DebugLog.debug1(8, this.tag, ": clearTransactionQueue");
        if (this.current != null) {
            int transactionTid = this.current.tid;
            this.current = null;
            DebugLog.debug2(1, this.tag, ": failTransaction: tid=", transactionTid);
            Iterator it = this.listeners.iterator();

            while (it.hasNext()) {
                Listener l = (Listener) it.next();
                l.onTransactionFailed(transactionTid);
            }
        }

        synchronized (this.queue) {
            Enumeration e = this.queue.elements();

            while (e.hasMoreElements()) {
                Transaction pending = (Transaction) e.nextElement();
                DebugLog.debug2(1, this.tag, ": failTransaction: tid=", pending.tid);
                Iterator it = this.listeners.iterator();

                while (it.hasNext()) {
                    Listener l = (Listener) it.next();
                    l.onTransactionFailed(pending.tid);
                }
            }

            this.queue.clear();
        }
    }

    public final void doTransaction(Transaction t) {
        // Replies get 15000 ms when the transport's getIpVersion() returns 20 and 6000 ms for any
        // other value.
        long timeout = ((TcpTransport) this.platform).getIpVersion() == 20 ? 15000L : 6000L;
        DebugLog.debug4(4, this.tag, ": doTransaction: tid=", t.tid, ", timeout=", timeout);
        // Set before sending so that a failover from failPrimarySocket can resend this same
        // transaction.
        this.current = t;
        if (this.primary.sendPacket(t.packet)) {
            // A response expects no reply, so it completes at once, which clears current and sends
            // the next queued item without starting the timer.
            if (t.isResponse) {
                this.transactionComplete(t.tid);
            } else {
                ((AlarmTimerManager) this.timers).setTimer(this.timer, timeout);
            }
        } else {
            this.failPrimarySocket();
        }

    }

    /**
     * The primary is dropped; if the secondary is ready the two swap roles and the in-flight
     * transaction is resent, else going OFFLINE from BUSY fails it and the queue.
     */
    public final void failPrimarySocket() {
        DebugLog.debug1(2, this.tag, ": failPrimarySocket");
        this.primary.disconnect(true);
        if (this.secondary.isReady(true)) {
            SecureConnection temp = this.primary;
            this.primary = this.secondary;
            this.secondary = temp;
            if (this.current != null) {
                this.doTransaction(this.current);
            } else {
                this.processTransactions();
            }
        } else {
            this.changeState(TransactionManager.State.OFFLINE);
        }

    }

    /**
     * Swaps only when back is true and conn is not already primary; with conn equal to primary
     * nothing changes.
     */
    public final void swapSockets(boolean back, SecureConnection conn) {
        if (back && this.primary != conn) {
            DebugLog.debug1(4, this.tag, ": swap sockets");
            SecureConnection temp = this.primary;
            this.primary = this.secondary;
            this.secondary = temp;
        }

    }

    /**
     * A matching in-flight tid cancels the timer and sends the next item; otherwise any queued
     * entries with that tid are removed unsent, and an unknown tid has no effect.
     */
    public final void transactionComplete(int tid) {
        DebugLog.debug2(8, this.tag, ": transactionComplete: tid=", tid);
        if (this.current != null && this.current.tid == tid) {
            ((AlarmTimerManager) this.timers).cancelTimer(this.timer);
            this.current = null;
            this.processTransactions();
        } else {
            synchronized (this.queue) {
                Iterator i = this.queue.iterator();

                while (i.hasNext()) {
                    if (((Transaction) i.next()).tid == tid) {
                        DebugLog.debug1(2, "STP: a transaction is marked complete that has not been sent yet. remove tid=", tid);
                        i.remove();
                    }
                }
            }
        }

    }

    /**
     * doNotTimeout becomes isResponse, so the packet is sent without waiting for a reply; returns
     * the new tid, or -1 when STOPPED.
     */
    public final int queueTransaction(Packet p, boolean doNotTimeout, SecureConnection conn) {
        if (this.state == TransactionManager.State.STOPPED) {
            DebugLog.debug2(2, this.tag, ": ignore queue transaction in state ", this.state);
            return -1;
        } else {
            Transaction t = new Transaction(p, doNotTimeout);
            DebugLog.debug2(8, this.tag, ": queueTransaction: tid=", t.tid);
            this.queue.addElement(t);
            DebugLog.debug4(64, this.tag, ": queued transaction, tid=", t.tid, ", count=", this.queue.size());
            // Only IDLE starts sending here; in BUSY the item waits until the current transaction
            // completes and processTransactions picks it up.
            if (this.state == TransactionManager.State.IDLE) {
                if (this.current != null) {
                    DebugLog.debug1(2, this.tag, ": currentTransaction not null in IDLE state. fixing.");
                    this.current = null;
                }

                this.processTransactions();
            } else if (this.state == TransactionManager.State.OFFLINE) {
                DebugLog.debug1(8, this.tag, ": offline. request go online.");
                Iterator it = this.listeners.iterator();

                while (it.hasNext()) {
                    Listener l = (Listener) it.next();
                    l.onOnlineRequested();
                }
            } else {
                DebugLog.debug2(8, this.tag, ": not calling process in state ", this.state);
            }

            return t.tid;
        }
    }

    /**
     * Cancelling the in-flight tid clears current and sends the next item; a queued tid is just
     * removed. Listeners get no failure call, and false means the tid was not found.
     */
    public final boolean cancelTransaction(int tid) {
        DebugLog.debug2(8, this.tag, ": cancelTransaction: tid=", tid);
        Iterator it;
        Transaction item;
        if (this.current != null && this.current.tid == tid) {
            this.current = null;
            this.processTransactions();
            return true;
        } else {
            it = this.queue.iterator();

            do {
                if (!it.hasNext()) {
                    return false;
                }

                item = (Transaction) it.next();
            } while (item.tid != tid);

            this.queue.remove(item);
            return true;
        }
    }

    public final boolean sendTransactionResponse(SecureConnection conn, Packet p, int completingTid) {
        DebugLog.debug2(8, this.tag, ": sendTransactionResponse: tid=", completingTid);
        boolean result = false;
        // A null conn means the response goes out on the current primary.
        if (conn == null) {
            DebugLog.debug1(8, this.tag, ": conn null. send to primary");
            conn = this.primary;
        }

        // In IDLE or BUSY the response bypasses the queue and goes straight to the socket, even
        // while another transaction is in flight.
        if ((this.state == TransactionManager.State.IDLE || this.state == TransactionManager.State.BUSY) && conn.isReady(true)) {
            result = conn.sendPacket(p);
        } else if (this.state == TransactionManager.State.OFFLINE) {
            DebugLog.debug1(8, this.tag, ": need to queue response since we are offline right now.");
            // Offline, the response is queued as a no-timeout transaction and result is true when
            // it was accepted.
            result = this.queueTransaction(p, true, conn) >= 0;
        } else {
            DebugLog.debug5(2, this.tag, ": transaction response in state=", this.state, ", socket state=", conn.state, ". Dropping.");
        }

        // The request is completed whether or not the response was sent; pass -1 to skip this,
        // e.g. for an unsolicited response.
        if (completingTid >= 0) {
            this.transactionComplete(completingTid);
        }

        return result;
    }

    public final void goOffline() {
        // STOPPED is left as it is, so goOffline cannot restart a stopped manager.
        if (this.state != TransactionManager.State.OFFLINE && this.state != TransactionManager.State.STOPPED) {
            DebugLog.debug1(4, this.tag, ": offline");
            this.changeState(TransactionManager.State.OFFLINE);
        }

    }

    /**
     * New session keys were agreed: packets queued under the old keys would fail the server's
     * check, so they are failed back to their owners.
     */
    public final void onKeyAgreed() {
        DebugLog.debug1(8, this.tag, ": keys agreed");
        this.clearTransactionQueue();
        // clearTransactionQueue has already failed and cleared current, so the stale timer is
        // cancelled and processing resumes with the now empty queue, normally ending IDLE.
        if (this.state == TransactionManager.State.BUSY) {
            ((AlarmTimerManager) this.timers).cancelTimer(this.timer);
            this.processTransactions();
        }
    }

    /**
     * Ordinary requests are sent with a response timer, unlike queued responses.
     */
    public final int submitTransaction(Packet p) {
        return this.queueTransaction(p, false, (SecureConnection) null);
    }

    public final void addListener(Listener l) {
        this.listeners.add(l);
    }

    /**
     * One instance per manager is reused; only one transaction waits at a time, so a single timer
     * suffices.
     */
    public final class ResponseTimer extends TimerTypes.TimerTask2 {
        public ResponseTimer() {
            this.name = "STP: ResponseTimer";
        }

        @Override
        public final void expired() {
            DebugLog.debug1(8, TransactionManager.this.tag, ": ResponseTimer expired");
            // An expiry outside BUSY is ignored, because no transaction is awaiting a reply then.
            if (TransactionManager.this.state == TransactionManager.State.BUSY) {
                TransactionManager.this.failPrimarySocket();
            }

        }
    }

    public static final class Transaction {
        public final Packet packet;
        public final int tid;
        public boolean isResponse;

        public Transaction(Packet p, boolean res) {
            this.packet = p;
            // Each transaction takes the next value from the shared counter at construction, so
            // queue order and tid order match within one manager.
            this.tid = TransactionManager.nextTid++;
            this.isResponse = res;
        }
    }
}
