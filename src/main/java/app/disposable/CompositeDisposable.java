/*
 * Keeps a set of Disposables that are disposed together, held in an open-addressed ObjectHashSet
 * guarded by this object's lock. A volatile disposed flag lets the methods return early without
 * locking and is checked again inside the lock. Once disposed, the set is dropped and any later
 * add disposes its argument at once.
 */
package app.disposable;

import io.reactivex.disposables.Disposable;
import app.collect.ObjectHashSet;
import io.reactivex.internal.disposables.DisposableContainer;
import app.util.CommonUtils;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Created on the first add and set back to null by dispose.
     */
    public ObjectHashSet<Disposable> disposables;

    /**
     * Adding after dispose, or losing the race to dispose, disposes the argument and returns
     * false; a null argument throws.
     */
    @Override
    public boolean add(Disposable disposable) {
        Objects.requireNonNull(disposable, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    ObjectHashSet<Disposable> set = disposables;
                    if (set == null) {
                        set = new ObjectHashSet<>();
                        disposables = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        disposable.dispose();
        return false;
    }

    /**
     * Volatile so that the unlocked early checks see a dispose done on another thread.
     */
    public volatile boolean disposed;

    /**
     * Probes from the hashed slot, stepping by one and wrapping through the mask, until it finds
     * an equal entry or an empty slot. backShift then removes the entry and closes the gap so
     * later probes still find their keys. For example, with mask 15, a key hashed to slot 14 but
     * stored in slot 0 is found after slots 14 and 15 are checked.
     */
    @Override
    public boolean remove(Disposable disposable) {
        Objects.requireNonNull(disposable, "disposables is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            ObjectHashSet<Disposable> set = disposables;

            if (set != null) {
                // Linear-probing lookup in the open-addressed key table
                Object[] keys = set.table;
                int mask = set.mask;
                int index = ObjectHashSet.hash(disposable.hashCode()) & mask;
                Object current = keys[index];
                if (current != null) {
                    if (current.equals(disposable)) {
                        set.backShift(index, keys, mask);
                        return true;
                    }
                    for (;;) {
                        index = (index + 1) & mask;
                        current = keys[index];
                        if (current == null) {
                            return false;
                        }
                        if (current.equals(disposable)) {
                            set.backShift(index, keys, mask);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }


    /**
     * Disposes the argument only when remove found it, so an item that is not held is left
     * untouched.
     */
    @Override
    public boolean delete(Disposable disposable) {
        if (remove(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    public int size() {
        if (disposed) {
            return 0;
        }
        synchronized (this) {
            if (disposed) {
                return 0;
            }
            ObjectHashSet<Disposable> set = disposables;
            return set != null ? set.count : 0;
        }
    }

    /**
     * The flag is flipped and the set detached under the lock, so only one caller disposes the
     * items, and their dispose calls run outside the lock. Empty table slots are null and fail the
     * instanceof check. Errors are collected so every item is tried: fatal ones are rethrown at
     * once, a single other error is rethrown through wrapOrThrow, and several become a
     * CompositeException.
     */
    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        ObjectHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = disposables;
            disposables = null;
        }
        if (set == null) {
            return;
        }
        List<Throwable> list = null;

        for (Object o : set.table) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    CommonUtils.rethrowFatal(ex);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(ex);
                }
            }
        }
        if (list != null) {
            if (list.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(list.get(0));
            }
            throw new CompositeException(list);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

}
