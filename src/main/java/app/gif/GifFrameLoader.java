/*
 * Drives GIF animation by loading one decoded frame at a time through Glide and handing each frame
 * over when its delay has passed. scheduleNextFrame advances the GifDecoder and starts a bitmap
 * request into a FrameTarget. When the bitmap arrives, the target posts itself to a main-looper
 * Handler at its due time, and FrameHandlerCallback passes it to onFrameReady. onFrameReady swaps
 * the current frame, notifies callbacks and calls scheduleNextFrame again, forming a loop.
 * isRunning, isLoading and isCleared together decide at each step whether to load, hold or discard
 * a frame.
 */
package app.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Objects;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.util.Util;

public final class GifFrameLoader {
    /**
     * Listeners told through onFrameUpdated each time a new frame becomes current.
     */
    public final ArrayList callbacks;
    public final BitmapPool bitmapPool;
    public final Handler handler;
    public final GifDecoder gifDecoder;
    public boolean isRunning;
    /**
     * Set when a request is sent and cleared in onFrameReady, so at most one frame request is in
     * flight at a time.
     */
    public boolean isLoading;
    public FrameTarget current;
    public boolean isCleared;
    public FrameTarget next;
    /**
     * Frame shown before any loaded frame exists; it goes back to the bitmap pool once the first
     * loaded frame arrives.
     */
    public Bitmap firstFrame;
    public Transformation<Bitmap> transformation;
    public int byteSize;
    public int width;
    public int height;
    /**
     * A frame that arrived while the loader was not running; scheduleNextFrame delivers it before
     * loading anything new.
     */
    public FrameTarget pendingFrame;
    public RequestBuilder<Bitmap> requestBuilder;

    public GifFrameLoader(Glide glide, GifDecoder gifDecoder, int width, int height,
            Transformation<Bitmap> transformation, Bitmap firstFrame) {
        super();
        BitmapPool bitmapPool = glide.getBitmapPool();
        RequestManager requestManager = Glide.with(glide.getContext());
        RequestBuilder<Bitmap> builder = Glide.with(glide.getContext()).asBitmap();
        RequestOptions opts = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .useAnimationPool(true).skipMemoryCache(true);
        // Both caches are skipped and every frame is sized to the width and height passed in,
        // because each frame is decoded fresh from the advancing decoder.
        RequestBuilder<Bitmap> requestBuilder = builder.apply(opts.override(width, height));
        ArrayList callbacks = new ArrayList();
        this.callbacks = callbacks;
        this.requestManager = requestManager;
        // The Handler runs on the main looper, so frame delivery and clearing always happen on the
        // main thread.
        Handler handler = new Handler(Looper.getMainLooper(), new GifFrameLoader.FrameHandlerCallback());
        this.bitmapPool = bitmapPool;
        this.handler = handler;
        this.requestBuilder = requestBuilder;
        this.gifDecoder = gifDecoder;
        // This call must come after requestBuilder is assigned, because it applies the
        // transformation onto that builder.
        this.setFrameTransformation(transformation, firstFrame);
    }

    public final RequestManager requestManager;

    /**
     * Does nothing unless the loader is running and idle. A held pendingFrame is delivered first;
     * otherwise the next frame's load begins.
     */
    public final void scheduleNextFrame() {
        if (this.isRunning && !this.isLoading) {
            FrameTarget pendingFrame = this.pendingFrame;
            if (pendingFrame != null) {
                this.pendingFrame = null;
                this.onFrameReady(pendingFrame);
            } else {
                this.isLoading = true;
                int delay = this.gifDecoder.getNextDelay();
                // The due time is an uptime instant: with a 100 ms delay at uptime 5000, the frame
                // is due at 5100.
                long targetTime = SystemClock.uptimeMillis() + (long) delay;
                // The delay is read before advancing, so it belongs to the frame being left. The
                // frame index is read after advancing, so it names the frame being loaded.
                this.gifDecoder.advance();
                int frameIndex = this.gifDecoder.getCurrentFrameIndex();
                FrameTarget next = new FrameTarget(this.handler, frameIndex, targetTime);
                this.next = next;
                RequestBuilder<Bitmap> requestBuilder = this.requestBuilder;
                // A random signature keeps every frame request distinct
                ObjectKey signature = new ObjectKey(Math.random());
                RequestOptions opts = new RequestOptions().signature(signature);
                requestBuilder = requestBuilder.apply(opts);
                requestBuilder = requestBuilder.load(this.gifDecoder);
                FrameTarget target = this.next;
                requestBuilder.into(target);
            }
        }

    }

    /**
     * Runs on the main thread when a frame is due. A cleared loader releases the frame, and a
     * stopped loader holds it as pendingFrame. Otherwise a frame with a bitmap becomes current,
     * and the loop then schedules the next frame even if the bitmap was missing.
     */
    public final void onFrameReady(FrameTarget frame) {
        this.isLoading = false;
        if (this.isCleared) {
            this.handler.obtainMessage(2, frame).sendToTarget();
        } else if (!this.isRunning) {
            this.pendingFrame = frame;
        } else {
            Bitmap firstFrame;
            if (frame.resource != null) {
                firstFrame = this.firstFrame;
                if (firstFrame != null) {
                    this.bitmapPool.put(firstFrame);
                    this.firstFrame = null;
                }

                FrameTarget previous = this.current;
                this.current = frame;

                // Iterating from the end lets a callback remove itself during onFrameUpdated
                // without the loop skipping another callback.
                for (int i = this.callbacks.size() - 1; i >= 0; --i) {
                    Object item = this.callbacks.get(i);
                    GifFrameLoader.FrameCallback callback = (GifFrameLoader.FrameCallback) item;
                    callback.onFrameUpdated();
                }

                // The replaced frame is cleared only after callbacks have switched to the new one,
                // so no callback is left pointing at a released bitmap.
                if (previous != null) {
                    Message msg = this.handler.obtainMessage(2, previous);
                    msg.sendToTarget();
                }
            }

            this.scheduleNextFrame();
        }

    }

    /**
     * Both arguments must be non-null. width, height and byteSize come from firstFrame, not from
     * the constructor's size arguments.
     */
    public final void setFrameTransformation(Transformation<Bitmap> transformation, Bitmap firstFrame) {
        this.transformation = (Transformation<Bitmap>) Objects.requireNonNull((Object) transformation, "Argument must not be null");
        this.firstFrame = (Bitmap) Objects.requireNonNull((Object) firstFrame, "Argument must not be null");
        this.requestBuilder = this.requestBuilder.apply(new RequestOptions().transform(transformation));
        this.byteSize = Util.getBitmapByteSize(firstFrame);
        this.width = firstFrame.getWidth();
        this.height = firstFrame.getHeight();
    }

    /**
     * Message 1 delivers a ready frame to onFrameReady. Message 2 clears a frame's request through
     * the RequestManager, which releases its bitmap.
     */
    public final class FrameHandlerCallback implements Handler.Callback {
        @Override
        public final boolean handleMessage(Message message) {
            FrameTarget frame;
            switch (message.what) {
                case 1:
                    Object o = message.obj;
                    frame = (GifFrameLoader.FrameTarget) o;
                    GifFrameLoader.this.onFrameReady(frame);
                    return true;
                case 2:
                    o = message.obj;
                    frame = (GifFrameLoader.FrameTarget) o;
                    GifFrameLoader.this.requestManager.clear(frame);
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Receives one frame's bitmap together with its index and the uptime at which it should be
     * shown.
     */
    public static final class FrameTarget extends CustomTarget<Bitmap> {
        public final Handler handler;
        public final int frameIndex;
        public final long targetTime;
        public Bitmap resource;

        public FrameTarget(final Handler handler, final int frameIndex, final long targetTime) {
            super();
            this.handler = handler;
            this.frameIndex = frameIndex;
            this.targetTime = targetTime;
        }

        @Override
        public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            this.resource = resource;
            Message msg = this.handler.obtainMessage(1, this);
            // sendMessageAtTime uses the same uptime clock as targetTime, so the frame is handled
            // no earlier than its due time.
            this.handler.sendMessageAtTime(msg, this.targetTime);
        }

        @Override
        public final void onLoadCleared(Drawable placeholder) {
            // Dropping the reference here makes onFrameReady treat a cleared frame as having no
            // bitmap.
            this.resource = null;
        }
    }

    public interface FrameCallback {
        void onFrameUpdated();
    }
}
