/*
 * Lets the playback screen load a call's recorded talk bursts and control their playback through
 * TalkBurstPlayerApi. The view model registers itself as the player's callback when constructed
 * and clears that registration in onCleared, so the player refers to it only while it is alive.
 * The burst list and the selected entry are published with postValue, so these methods can be
 * called from threads other than the main thread.
 */
package app.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.privaren.AbstractCallEntry;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;
import app.call3.TalkBurstPlayCallback;
import app.call3.TalkBurstPlayerApi;

import java.util.ArrayList;
import java.util.List;

public final class PlayBackViewModel extends ViewModel implements TalkBurstPlayCallback {

	public final TalkBurstPlayerApi playBackUseCase;
	public final MutableLiveData<List<RecordedTalkBurst>> recordedTalkBursts;
	public final MutableLiveData<AbstractCallEntry> currentEntry;

	public PlayBackViewModel(@NonNull TalkBurstPlayerApi playBackUsc) {
		this.playBackUseCase = playBackUsc;
		recordedTalkBursts = new MutableLiveData<>();
		currentEntry = new MutableLiveData<>();
		registerListener();
	}

	@Override
	public final void onCleared() {
		playBackUseCase.setCallback(null);
		super.onCleared();
	}

	public final void pause() {
		Debugger.i("CPBVM", "pause playBlack");
		playBackUseCase.pause();
	}

	public final void loadRecordedTalkBursts(@Nullable CallHistEntry callEntry) {
		// The entry is handed to the player even when it is null, before the null check below.
		playBackUseCase.setEntry(callEntry);
		kotlin.Unit result;
		if (callEntry != null) {
			MutableLiveData<List<RecordedTalkBurst>> liveData = recordedTalkBursts;
			Iterable<RecordedTalkBurst> bursts = playBackUseCase.getRecordedTalkBursts(callEntry);
			List<RecordedTalkBurst> playable = new ArrayList<>();

			// only bursts that contain audio frames are shown
			for (RecordedTalkBurst burst : bursts) {
				// Example: bursts with 0, 12 and 5 frames leave a list of two bursts.
				if (burst.totalFrames > 0) {
					playable.add(burst);
				}
			}

			liveData.postValue(playable);
			result = kotlin.Unit.INSTANCE;
		} else {
			result = null;
		}

		if (result == null) {
			Debugger.i("CPBVM", "getRecordedTalkBurst null call entry");
		}
	}

	public final void markError(@Nullable RecordedTalkBurst recordedTalkBurst, boolean forceError) {
		List<RecordedTalkBurst> value = recordedTalkBursts.getValue();
		// A null burst is ignored. Otherwise the burst is flagged when no list is loaded yet, the
		// list is empty, or forceError is set; this method never clears the flag.
		if (recordedTalkBurst == null) {
			return;
		}
		if(value == null || value.isEmpty() || forceError){
			recordedTalkBurst.error = true;
		}

	}

	public final boolean resume() {
		boolean playBackResumed = playBackUseCase.resume();
		Debugger.i("CPBVM", "resume playBackResumed =" + playBackResumed);
		return playBackResumed;
	}

	public final void setCurrentEntry(@Nullable AbstractCallEntry callEntry) {
		// The selection is passed to the player even when null; only the LiveData update is
		// skipped in that case.
		playBackUseCase.setSelectedContact(callEntry);
		kotlin.Unit result;
		if (callEntry != null) {
			currentEntry.postValue(callEntry);
			result = kotlin.Unit.INSTANCE;
		} else {
			result = null;
		}

		if (result == null) {
			Debugger.w("CPBVM", "setCurrentEntry null");
		}

	}

	@Override
	public final boolean play(@NonNull RecordedTalkBurst recordedTalkBurst) {
		return playBackUseCase.play(recordedTalkBurst);
	}

	public final void stop() {
		playBackUseCase.release();
	}

	public final void registerListener() {
		playBackUseCase.setCallback(this);
	}

}
