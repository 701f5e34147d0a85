/*
 * Channel key source that also needs a one-time setup call with a context.
 */
package app.privaren;

import android.content.Context;

public abstract class ChannelInitializer implements ChannelKeySource {
    public abstract void init(Context context);
}
