/*
 * Runs AppUtils.injectActivity on the activity before the platform onCreate. If that call throws a
 * RuntimeException, the error is logged and the activity is finished, but startup still goes on.
 * androidInjector() returns the androidInjector field, or fails through
 * CommonUtils.throwUninitialized when the field has not been set.
 */
package app.observers;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import dagger.android.HasAndroidInjector;
import app.layout.AppUtils;
import app.util.CommonUtils;

import com.milalia.eptt.jcommon.Debugger;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;

abstract public class BaseActivity2 extends Activity implements HasAndroidInjector {

    public ViewModelProvider.Factory viewModelFactory;

    public DispatchingAndroidInjector<Object> androidInjector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            AppUtils.injectActivity(this);
        } catch (RuntimeException e) {
            Debugger.e("BAA", CommonUtils.formatString("Fail onCreate inject: ", e));
            finish();
        }
        // Runs even after finish(), because Android requires every onCreate override to call
        // super.onCreate. Skipping it would throw instead of closing the activity quietly.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final AndroidInjector<Object> androidInjector() {
        DispatchingAndroidInjector<Object> injector = this.androidInjector;
        if (injector == null) {
            // throwUninitialized always throws
            CommonUtils.throwUninitialized("androidInjector");
            throw null;
        }
        return injector;
    }
}
