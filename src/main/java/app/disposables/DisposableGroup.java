/*
 * Keeps disposables in a lazily created list guarded by this object's lock and disposes them all
 * together, once. The volatile disposed flag is checked before the lock and again inside it. After
 * dispose has run, add disposes anything handed to it at once, while delete and remove return
 * false. dispose detaches the list under the lock and disposes the items after releasing it.
 */
package app.disposables;

import io.reactivex.internal.disposables.DisposableContainer;

import io.reactivex.disposables.Disposable;
import app.util.CommonUtils;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.schedulers.ScheduledRunnable;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * A disposable group that holds a collection of disposables
 * and disposes all of them at once.
 */
public final class DisposableGroup implements Disposable, DisposableContainer {

    /**
     * Written only while holding the lock; read without it for the fast early exits in each
     * method.
     */
    public volatile boolean disposed;

    /**
     * Null until the first successful add and again after dispose; duplicates are allowed, so a
     * disposable added twice is held twice and disposed twice.
     */
    public LinkedList disposables;

    /**
     * Default constructor.
     */
    public DisposableGroup(){
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean add(Disposable disposable) {
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    LinkedList set = disposables;
                    if (set == null) {
                        set = new LinkedList();
                        disposables = set;
                    }

                    set.add(disposable);

                    return true;
                }
            }
        }
        // Reached when the group is already disposed: the item is disposed at once instead of
        // being stored, and false tells the caller it was not kept.
        disposable.dispose();
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean delete(Disposable disposable) {
        Objects.requireNonNull(disposable, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            LinkedList set = disposables;
            // Removes only the first matching entry and does not dispose it; remove builds on this
            // and then disposes the item itself.
            if (set == null || !set.remove(disposable)) {
                return false;
            }
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean remove(Disposable disposable) {
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            disposed = true;
            set = disposables;
            disposables = null;
        }

        // Every item gets its dispose call even if earlier ones throw; one failure is rethrown
        // through wrapOrThrow, and two or more are thrown together as a CompositeException.
        if (set != null) {
            List<Throwable> errors = null;
            for (Object o : set) {
                Disposable d = (Disposable) o;
                try {
                    d.dispose();
                } catch (Throwable e) {
                    CommonUtils.rethrowFatal(e);
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(e);
                }
            }
            if (errors != null) {
                if (errors.size() == 1) {
                    throw ExceptionHelper.wrapOrThrow(errors.get(0));
                }
                throw new CompositeException(errors);
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
