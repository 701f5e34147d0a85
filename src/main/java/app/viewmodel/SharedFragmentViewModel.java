/*
 * Holds state shared between fragments: two SingleLiveEvent streams, one for CallInfo values and
 * one for ViewState values, plus a MutableLiveData holding the selected group entry.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.CallInfo;
import app.ui2.SingleLiveEvent;

public final class SharedFragmentViewModel extends ViewModel {

    public final SingleLiveEvent<CallInfo> events = new SingleLiveEvent<>();
    public final SingleLiveEvent<ViewState> viewStates = new SingleLiveEvent<>();
    /**
     * Holds no value until a group entry is set or posted.
     */
    public final MutableLiveData<GroupList.Entry> selectedGroup = new MutableLiveData<>();

    public SharedFragmentViewModel() {
        Debugger.i("SHAREDFRGVM", "init");
    }
}
