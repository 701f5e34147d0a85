package app.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ui2.SingleLiveEvent;
import kotlin.Unit;

import com.milalia.eptt.android.domain.audiopath.AudioPath;
import com.milalia.eptt.android.domain.audiopath.AudioPathList;
import com.milalia.eptt.android.domain.audiopath.AudioPathUseCase;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bridges the use case's path callbacks into LiveData for the UI. It registers itself when
 * constructed and deregisters in onCleared.
 */
public final class AudioPathViewModel extends ViewModel implements AudioPathUseCase.AudioPathListener {

	private static final String TAG = "APVM";

	public final MutableLiveData<AudioPaths> pathsState;
	public final MutableLiveData<Boolean> muted;

	/** One event per tap on the header's audio path icon; the activity opens the audio path widget. */
	public final SingleLiveEvent<Unit> toggleEvent = new SingleLiveEvent<>();


	public final AudioPathUseCase audioPathUseCase;

	public AudioPathViewModel(@NonNull final AudioPathUseCase audioPathUseCase) {
		this.audioPathUseCase = audioPathUseCase;

		pathsState = new MutableLiveData<>();
		muted = new MutableLiveData<>();

		// The hash code is logged so that init and onCleared lines for the same instance can be
		// matched.
		Debugger.i(TAG, "init " + hashCode());

		startListening();
	}

	@Override
	public final void onCleared() {
		Debugger.i(TAG, "onCleared: " + this);
		Debugger.i("APUC", "removeListener: size=" + audioPathUseCase.getListeners().size() + " contains="
				+ audioPathUseCase.getListeners().contains(this) + " l=" + this + " " + audioPathUseCase);
		// The contains guard mirrors the guarded add in startListening, so this instance is
		// registered at most once.
		if (audioPathUseCase.getListeners().contains(this)) {
			audioPathUseCase.getListeners().remove(this);
		}
		super.onCleared();
	}

	@Override
	public final void onPathsChanged(@NonNull AudioPathList active, @NonNull AudioPathList available) {
		Debugger.v(TAG, "onPaths: activeSize=" + active.paths.size() + " availableSize=" + available.paths.size());
		// postValue can be called from any thread. If several posts arrive before the main thread
		// runs, observers see only the last one.
		pathsState.postValue(new AudioPaths(active.paths, available.paths));
	}

	/**
	 * An empty in-use path falls back to the "no path selected" drawable. So does an output type
	 * missing from selectedIconResByType, because a null from map gives an empty Optional.
	 */
	public final int getCurrentAudioPathDrawable() {
		return Optional.ofNullable(audioPathUseCase.getInUsePath())
				.map(path -> {
					Debugger.v(TAG, "getCurrentAudioPathDrawable");
					int outputType = path.audioDevice.outputType;
					Debugger.v(TAG, "getCurrentAudioPathDrawable path="
							+ AudioPath.namesByType.get(outputType)
							+ " outputType=" + path.audioDevice.outputType);
					return AudioPath.selectedIconResByType.get(outputType);
				})
				.orElse(R.drawable.ic_audiowidget_show_no_path_selected);
	}

	/**
	 * Repeated calls add no duplicate registration, but each call asks the use case for the active
	 * list again.
	 */
	public final void startListening() {
		Debugger.i(TAG, "onStarted: " + this);
		Debugger.i("APUC", "addListener: size=" + audioPathUseCase.getListeners().size() + " contains="
				+ audioPathUseCase.getListeners().contains(this) + " l=" + this + " " + audioPathUseCase);
		// register only once with the use case
		if (!audioPathUseCase.getListeners().contains(this)) {
			audioPathUseCase.getListeners().add(this);
		}

		audioPathUseCase.getPathList(AudioPathList.Type.ACTIVE);
	}

	/**
	 * Replaces the active list wholesale, empties the available list and resets the path index to
	 * 0. The caller's path objects are renumbered in place, so three paths get indices 0, 1 and 2.
	 */
	public final void setActivePaths(@NonNull CopyOnWriteArrayList<AudioPath> activePaths) {
		audioPathUseCase.setNextPathIndex(0);
		audioPathUseCase.getActivePaths().paths.clear();
		audioPathUseCase.getAvailablePaths().paths.clear();
		audioPathUseCase.getActivePaths().paths.addAll(activePaths);
		// each stored path gets its position in the list
		int index = 0;
		for (AudioPath path : audioPathUseCase.getActivePaths().paths) {
			path.maxRank = index;
			index++;
		}
		// Listeners are notified only after the lists and indices are consistent.
		audioPathUseCase.storePaths(true);
	}

	/** Asks for the audio path widget (the header's audio path icon was tapped). */
	public final void toggle() {
		toggleEvent.setValue(Unit.INSTANCE);
	}

	@Override
	public final void onAllowedChanged(final boolean selectionAllowed) {
		muted.postValue(selectionAllowed);
	}
}
