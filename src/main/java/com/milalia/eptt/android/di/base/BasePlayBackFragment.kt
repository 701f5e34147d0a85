/*
 * Drives a list-based player for the recorded talk bursts of one call entry, as an abstract
 * fragment base that subclasses extend. User input arrives through onClick and onBurstClicked,
 * which start, pause, resume or skip playback through PlayBackViewModel and its playBackUseCase.
 * The player reports back through the Listener callbacks playbackStarted, playbackProgress,
 * playbackPaused, playbackComplete and playbackError. Both sides read and write one shared record,
 * viewAdapter.playbackState, which holds the state constant, the current burst, the offsets and
 * the total frame count. Callbacks post their view changes to the main looper, and onResume
 * rebuilds the whole context; viewAdapter is lateinit and set in onViewCreated, so that method has
 * to run before any callback or click.
 */
package com.milalia.eptt.android.di.base

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.call3.CalleeCallController
import app.call3.CoreFacade
import util.addDividerDecoration
import util.disableDefaultAnimations
import util.showToast
import com.milalia.eptt.jcommon.Debugger
import com.milalia.eptt.jcommon.recording.RecordedCallPlayerInterface
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst
import com.syscom.eptt.android.R
import app.binding.AbstractContactListBinding
import app.contacts.PlaybackAdapter
import app.observers.FragmentObserver
import app.viewmodel.PlayBackViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

abstract class BasePlayBackFragment : ESChatDaggerFragment(),
    RecordedCallPlayerInterface.Listener, View.OnClickListener,
    PlaybackAdapter.PlaybackItemListener {
    lateinit var binding: AbstractContactListBinding
    val playbackViewModel: PlayBackViewModel by viewModels { viewModelFactory }
    /**
     * Must be assigned before onViewCreated and onPause read it; onPause pauses playback only
     * while its active flag is false.
     */
    lateinit var commonUseCase: CoreFacade
    /**
     * Must be assigned before onViewCreated, where callActive is derived from its call count.
     */
    lateinit var callManager: CalleeCallController
    /**
     * Filled from the RecyclerView at the end of setupRecyclerView and null until then; the scroll
     * helpers skip their work while it is null.
     */
    var layoutManager: LinearLayoutManager? = null
    /**
     * When true, clicks show a toast instead of acting, and the progress and completion callbacks
     * pause the player.
     */
    var callActive = false
    /**
     * Set by pausePlayback and cleared in onResume or when the fragment is shown again; while it
     * is set, each progress callback pauses the player.
     */
    private var inBackground = false
    lateinit var viewAdapter: PlaybackAdapter
    /**
     * Last RecyclerView scroll state seen by the scroll listener, used to keep auto-scroll off
     * while the user is dragging.
     */
    private var scrollState = 0

    /**
     * Subtitle text shown by resetPlaybackUi once playback stops; it is loaded in onCreate so that
     * it is ready before any reset.
     */
    private lateinit var negativeZeroMinutes: String
    /**
     * Image put on the play/pause button when playback pauses or stops; it is not assigned in this
     * class, so while it is null setImageDrawable clears the button image.
     */
    var playDrawable: Drawable? = null
    /**
     * View updates from the listener callbacks are posted here so they run on the main thread,
     * whichever thread calls the listener.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Formats durations given in milliseconds: with UTC the value reads as time since the epoch,
     * so 83000 ms prints 1:23, but m is the minute within the hour, so 3,660,000 ms prints 1:00.
     */
    private var timeFormat = SimpleDateFormat("m:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * Decides whether playbackStarted scrolls to the current burst; clicks and skips set it, a
     * user drag clears it, and updateAutoScroll and playbackComplete recompute it.
     */
    var shouldAutoScroll = true
    /**
     * List position that scrollToCurrentBurst scrolls to; -1 means none has been chosen yet and
     * suppresses scrolling.
     */
    var currentBurstIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        negativeZeroMinutes = getString(R.string.negative_zero_minutes)
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = AbstractContactListBinding.inflate(inflater, container, false)
        return binding.root
    }

    final override fun onDestroy() {
        Debugger.i(TAG, "onDestroy this=$this")
        // Stops both the view model and the use case player so nothing keeps playing after the
        // fragment is gone.
        stopPlayback(false)
        super.onDestroy()
    }

    override fun onDestroyView() {
        Debugger.i(TAG, "onDestroyView this=$this")
        // Detaches the adapter and player listeners before unbinding, so later callbacks do not
        // reach this fragment's unbound views.
        viewAdapter.listener = null
        playbackViewModel.playBackUseCase.player?.setListener(null)
        binding.unbind()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Debugger.i(TAG, "onHiddenChanged $hidden this=$this")
        // Playback is paused when the fragment is hidden, and pausePlayback also sets inBackground.
        // Showing the fragment again clears inBackground.
        if (hidden) {
            pausePlayback()
        } else {
            inBackground = false
        }
    }

    override fun onPause() {
        Debugger.i(TAG, "onPause this=$this")
        super.onPause()
        // While the common use case reports active, playback keeps going when the fragment pauses;
        // otherwise pausePlayback also marks the fragment as in background.
        if (!commonUseCase.active) {
            pausePlayback()
        }
    }

    final override fun onResume() {
        Debugger.i(TAG, "onResume this=$this")
        super.onResume()
        inBackground = false
        resumePlaybackContext()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debugger.i(TAG, "onViewCreated this=$this")
        // The adapter is built here because commonUseCase must already be assigned, and it starts
        // in the stopped state.
        viewAdapter = PlaybackAdapter(commonUseCase)
        viewAdapter.playbackState.state = STATE_STOPPED
        // The listeners are attached before the list and the observer are set up, so early player
        // callbacks already find the adapter.
        playbackViewModel.registerListener()
        attachListeners()
        setupRecyclerView()

        playbackViewModel.recordedTalkBursts.observe(viewLifecycleOwner, FragmentObserver(this, 0))
        // A call present when the view is created blocks clicks on the play controls and pauses
        // the player on its next progress callback.
        callActive = callManager.getCallCount() > 0
        if (callActive &&
            viewAdapter.playbackState.state == STATE_PLAYING
        ) {
            Debugger.i(TAG, "call started pause recording.")
            playbackViewModel.pause()
        }
    }

    /**
     * Ignores clicks during a call or on a burst flagged as error. Otherwise the adapter state
     * picks the action: stopped starts the list from the clicked burst; playing pauses when it is
     * the current burst and restarts from the clicked one when it is not; paused resumes the
     * current burst or restarts from another, and does nothing when no burst is held.
     */
    final override fun onBurstClicked(talkBurst: RecordedTalkBurst) {
        Debugger.i(TAG, "onBurstClicked")
        if (callActive) {
            showCallActiveToast()
            return
        }
        if (talkBurst.error) {
            Debugger.i(TAG, "onBurstClicked error. Dont play burst.")
            return
        }
        shouldAutoScroll = true
        // Remembered so that scrollToCurrentBurst can centre this burst.
        currentBurstIndex = talkBurst.index
        when (viewAdapter.playbackState.state) {
            STATE_STOPPED -> {
                Debugger.i(TAG, "onburstclicked with player stopped. start playing list from this burst")
                startPlaybackFrom(talkBurst)
            }
            STATE_PLAYING -> {
                if (viewAdapter.playbackState.burst == talkBurst) {
                    // active talk burst pause it
                    playbackViewModel.pause()
                    Debugger.i(TAG, "onBurstClicked active talkburst. pause talkburst")
                } else {
                    // talk burst != active burst, play it from here
                    Debugger.i(TAG, "onBurstClicked" +
                            " non-active talkburst. start playing from this talkburst" +
                            " index=${talkBurst.index}")
                    startPlaybackFrom(talkBurst)
                }
            }
            STATE_PAUSED -> {
                if (viewAdapter.playbackState.burst == talkBurst) {
                    playbackViewModel.resume()
                    binding.refreshButton.setImageResource(R.drawable.ic_playback_btn_pause)
                    viewAdapter.playbackState.state = STATE_PLAYING
                    Debugger.i(TAG, "onBurstClicked unpause talkburst")
                } else if (viewAdapter.playbackState.burst != null) {
                    // talk burst != active burst, and playback is paused, play from the clicked burst
                    startPlaybackFrom(talkBurst)
                    Debugger.i(TAG, "onburstclicked with player paused non-active burst." +
                            " start playing list this burst")
                }
            }
        }
    }

    /**
     * Routes the three media buttons; a null view takes the same path as an active call, toast
     * included.
     */
    final override fun onClick(v: View?) {
        if (callActive || v == null) {
            Debugger.w(TAG, "onClick skip isCallActive=$callActive v=$v")
            showCallActiveToast()
            return
        }
        when (v.id) {
            R.id.media_reverse_button -> {
                skipReverse()
            }
            R.id.media_play_pause_button -> {
                when (viewAdapter.playbackState.state) {
                    STATE_STOPPED -> {
                        // get a list of all of the talk bursts that do not have error
                        val nonErrorTalkBursts: List<RecordedTalkBurst>? = playbackViewModel
                            .recordedTalkBursts
                            .value
                            ?.filterNot {
                                it.error
                            }
                        // Plays the first burst without error; an empty list, or a list not loaded
                        // yet, leaves the player stopped.
                        nonErrorTalkBursts?.takeIf {
                            it.isNotEmpty()
                        }?.run {
                            val talkBurstToPlay = this[0]
                            // Totals are computed before play, so the bar max and the total label
                            // are ready before progress callbacks arrive.
                            updateProgressUi()
                            // On a false result the state stays STATE_STOPPED, so the next press
                            // tries again.
                            if (playbackViewModel.playBackUseCase.play(talkBurstToPlay)) {
                                binding.refreshButton.setImageResource(R.drawable.ic_playback_btn_pause)
                                viewAdapter.playbackState.state = STATE_PLAYING
                                Debugger.i(TAG,"start playing burst=${talkBurstToPlay.index}")
                            } else {
                                Debugger.w(TAG,"failed start playing burst=${talkBurstToPlay.index}")
                            }
                        }
                    }
                    STATE_PLAYING -> {
                        playbackViewModel.pause()
                        Debugger.i(TAG, "pause talkburst")
                    }
                    STATE_PAUSED -> {
                        // Resuming needs a held burst; with none held, the press does nothing.
                        viewAdapter.playbackState.burst?.let {
                            playbackViewModel.resume()
                            binding.refreshButton.setImageResource(R.drawable.ic_playback_btn_pause)
                            viewAdapter.playbackState.state = STATE_PLAYING
                            shouldAutoScroll = true
                            scrollToCurrentBurst()
                            Debugger.i(TAG, "unpause talkburst")
                        }
                    }
                }
            }
            R.id.media_forward_button -> {
                skipForward()
            }
        }
    }

    /**
     * Updates the elapsed and remaining labels and the bar from frame counts of INCREMENT_MS each.
     * Example: position 3000 and elapsed 500 give 500 * 20 = 10000 ms, shown as 0:10, and 2500 *
     * 20 = 50000 ms, shown as -0:50.
     */
    final override fun playbackProgress(talkBurst: RecordedTalkBurst?, clipOffset: Int, elapsed: Int) {
        // The player is paused, yet this tick is still drawn.
        if (callActive || inBackground) {
            Debugger.i("PBF", "playbackProgress call is active or app in BG so pause playback")
            playbackViewModel.pause()
        }

        val remainingMs = (viewAdapter.playbackState.position - elapsed) * INCREMENT_MS

        // endOffset follows the latest clip offset reported.
        viewAdapter.playbackState.endOffset = clipOffset
        mainHandler.post {
            binding.emptyTitleText.text = timeFormat.format(elapsed * INCREMENT_MS)
            binding.emptySubtitleText.text = "-${timeFormat.format(remainingMs)}"
            binding.loadingIndicator.progress = elapsed
        }
    }

    /**
     * Advances to the next playable burst, or resets or stops the controls when none is left, then
     * drops the held burst and redraws the finished row.
     */
    final override fun playbackComplete(talkBurst: RecordedTalkBurst?) {
        Debugger.i(TAG, "playbackComplete start")
        if (callActive) {
            Debugger.i(TAG, " playbackComplete during active call pause recording.")
            playbackViewModel.pause()
        }

        // get a list of all of the talk bursts that do not have error
        // filter to only get talkburst from the talkburst that we just played
        playbackViewModel.recordedTalkBursts.value?.takeIf {
            it.isNotEmpty()
        }?.run {
            // When the last entry finishes, only the controls are reset; the player is not asked
            // to stop.
            if (this[size - 1] == talkBurst) {
                // last burst in the list finished, reset the playback controls
                mainHandler.post { resetPlaybackUi() }
                Debugger.i(TAG, "playback complete last burst = true")
            } else {
                // talkBurst.index serves as a list position, so indices are expected to follow the
                // order of recordedTalkBursts; a null burst searches from position 0. Example:
                // with five bursts, finishing index 2 searches positions 3 and 4 and skips those
                // with errors.
                val burstIndex = if (talkBurst == null) {
                    0
                } else {
                    talkBurst.index + 1
                }
                val nonErrorTalkBurstsFromPlayedBurst = subList(burstIndex, size).filterNot {
                    it.error
                }
                // Only continues while the state is still STATE_PLAYING, so a pause that arrived
                // in the meantime ends the chain.
                if (nonErrorTalkBurstsFromPlayedBurst.isNotEmpty()
                    && viewAdapter.playbackState.state == STATE_PLAYING
                ) {
                    playbackViewModel.playBackUseCase.playBurstDelayed(nonErrorTalkBurstsFromPlayedBurst.first())
                    currentBurstIndex = nonErrorTalkBurstsFromPlayedBurst.first().index
                    val firstIndex = layoutManager?.findFirstVisibleItemPosition()
                    val lastIndex = layoutManager?.findLastVisibleItemPosition()
                    if (firstIndex != null && lastIndex != null) {
                        // Auto-scroll stays on, or turns on when the search start and the next
                        // burst lie within the visible rows and the user is not dragging. Example:
                        // rows 4 to 10 visible, index 5 finished and next burst 6: 6 >= 4 and 6 <
                        // 10, so it turns on.
                        shouldAutoScroll = shouldAutoScroll ||
                                (burstIndex >= firstIndex &&
                                        currentBurstIndex < lastIndex &&
                                        scrollState != RecyclerView.SCROLL_STATE_DRAGGING)
                    }
                    Debugger.i(TAG, "playback complete last burst = false. play burst index = $burstIndex")
                } else {
                    // remaining bursts have errors or playback is not running, so stop playback
                    mainHandler.post { stopPlayback(false) }
                    Debugger.i(TAG, " playback complete last burst = false. remaining bursts" +
                            " contain errors or incorrect playback state.")
                }
            }
            // Runs for each non-empty list after either branch, so the finished burst is no longer
            // held and endOffset falls back to startOffset.
            with(viewAdapter.playbackState) {
                endOffset = startOffset
                this.burst = null
            }
            mainHandler.post {
                // This uses the completed burst passed in, because playbackState.burst was
                // just set to null, so the finished row is redrawn.
                talkBurst?.let { viewAdapter.notifyItemChanged(it.index) }
            }
        }
    }

    /**
     * Clears any error mark on the burst and records it as playing from its starting clip offset,
     * then queues on the main thread, in this order, the button change, the optional scroll, the
     * progress reset and the row redraw.
     */
    final override fun playbackStarted(
        talkBurst: RecordedTalkBurst?,
        clipIndex: Int,
        clipOffset: Int
    ) {
        Debugger.i(TAG, "playbackStarted")
        playbackViewModel.markError(talkBurst, false)
        with (viewAdapter.playbackState) {
            state = STATE_PLAYING
            startOffset = clipOffset
            endOffset = 0
            this.burst = talkBurst
        }
        mainHandler.post {
            binding.refreshButton.setImageResource(R.drawable.ic_playback_btn_pause)
        }
        if (shouldAutoScroll) {
            mainHandler.post { scrollToCurrentBurst() }
        }
        // The progress display is reset only for the first clip of a burst.
        if (clipIndex == 0) {
            mainHandler.post { resetProgressUi() }
        }
        mainHandler.post {
            talkBurst?.let { viewAdapter.notifyItemChanged(it.index) }
        }
    }

    /**
     * Only marks the burst as errored; the state and the controls are left unchanged.
     */
    final override fun playbackError(talkBurst: RecordedTalkBurst?, error: RecordedCallPlayerInterface.Listener.Error?, message: String?) {
        Debugger.i(TAG, " playbackError")
        playbackViewModel.markError(talkBurst, true)
    }

    /**
     * Keeps the paused burst, so that a later click or play/pause press can resume it, and shows
     * playDrawable on the button.
     */
    final override fun playbackPaused(talkBurst: RecordedTalkBurst?) {
        Debugger.i(TAG, "playbackPaused")
        playbackViewModel.stop()
        with (viewAdapter.playbackState) {
            state = STATE_PAUSED
            this.burst = talkBurst
        }
        mainHandler.post {
            binding.refreshButton.setImageDrawable(playDrawable)
            talkBurst?.let { viewAdapter.notifyItemChanged(it.index) }
        }
    }

    /**
     * Acts only while a burst is held. A false result from the use case marks the held burst as
     * errored, and either way the state is set to playing and the button to pause.
     */
    fun skipForward() {
        viewAdapter.playbackState.burst?.let {
            shouldAutoScroll = true
            scrollToCurrentBurst()
            playbackViewModel.markError(viewAdapter.playbackState.burst, !playbackViewModel.playBackUseCase.skipForward())
            viewAdapter.playbackState.state = STATE_PLAYING
            binding.refreshButton.setImageResource(R.drawable.ic_playback_btn_pause)
            Debugger.i(TAG, "skipForward")
        } ?: run {
            Debugger.i(TAG, " cant skipForward null talk burst")
        }
    }

    /**
     * Mirrors skipForward, using the skipReverse of the use case.
     */
    fun skipReverse() {
        viewAdapter.playbackState.burst?.let {
            shouldAutoScroll = true
            scrollToCurrentBurst()
            playbackViewModel.markError(
                    viewAdapter.playbackState.burst,
                    !playbackViewModel.playBackUseCase.skipReverse())
            viewAdapter.playbackState.state = STATE_PLAYING
            binding.refreshButton.setImageResource(R.drawable.ic_playback_btn_pause)
            Debugger.i(TAG, " skip reverse")
        } ?: run {
            Debugger.i(TAG, " cant skip reverse current talk burst is null")
        }
    }

    /**
     * Stops the view model and the use case player, then returns the controls to their stopped
     * look; open for subclasses.
     */
    open fun stopPlayback(returnToCalleePage: Boolean) {
        playbackViewModel.stop()
        Debugger.i("CPBVM", "stop play Back")
        playbackViewModel.playBackUseCase.stop()
        resetPlaybackUi()
    }

    /**
     * Returns the adapter state to STATE_STOPPED with no burst held, fills the bar to position and
     * shows negativeZeroMinutes. It touches views directly, so callbacks post it to the main
     * thread.
     */
    fun resetPlaybackUi() {
        with (viewAdapter.playbackState) {
            state = STATE_STOPPED
            binding.refreshButton.setImageDrawable(playDrawable)
            binding.loadingIndicator.progress = position
            binding.emptySubtitleText.text = negativeZeroMinutes
            endOffset = 0
            burst = null
        }
    }

    /**
     * Rebuilds playback on every resume: it halts the player, resets the controls and totals,
     * re-attaches the listeners that onDestroyView detached, then reloads the selected contact's
     * entry and its bursts.
     */
    private fun resumePlaybackContext() {
        Debugger.i(TAG, "resumePlaybackContext this=$this")
        playbackViewModel.stop()
        playbackViewModel.pause()
        resetPlaybackUi()
        updateProgressUi()
        playbackViewModel.registerListener()
        attachListeners()
        playbackViewModel.setCurrentEntry(playbackViewModel.playBackUseCase.selectedContact)
        playbackViewModel.loadRecordedTalkBursts(playbackViewModel.playBackUseCase.entry)
    }

    private fun attachListeners() {
        viewAdapter.listener = this
        playbackViewModel.playBackUseCase.player?.setListener(this)
    }

    /**
     * position receives the frame count of the loaded bursts from countFrames and becomes the bar
     * max and, multiplied by INCREMENT_MS, the total label. Example: 1500 frames give 30000 ms,
     * shown as 0:30.
     */
    fun updateProgressUi() {
        viewAdapter.playbackState.position = playbackViewModel.playBackUseCase.countFrames(
            playbackViewModel.recordedTalkBursts.value)
        binding.loadingIndicator.max = viewAdapter.playbackState.position
        binding.emptySubtitleText.text = timeFormat.format(viewAdapter.playbackState.position * INCREMENT_MS)
        binding.emptyTitleText.text = getString(R.string.zero_minutes)
        binding.loadingIndicator.progress = 0
    }

    /**
     * Stops whatever is playing, resets the controls, then queues the clicked burst;
     * playbackStarted later marks it as playing.
     */
    fun startPlaybackFrom(talkBurst: RecordedTalkBurst) {
        Debugger.i("CPBVM", "stop play Back")
        playbackViewModel.playBackUseCase.stop()
        resetPlaybackUi()
        playbackViewModel.playBackUseCase.playBurstDelayed(talkBurst)
    }

    open fun setupRecyclerView() {
        with (binding.contactsList) {
            val flm = LinearLayoutManager(context)
            // Inside with, this name resolves to the RecyclerView's own layout manager; the
            // fragment field is filled only after the block.
            layoutManager = flm
            adapter = viewAdapter
            addDividerDecoration()
            disableDefaultAnimations()
            requestFocus()
            setHasFixedSize(true)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // A user drag turns auto-scroll off until updateAutoScroll finds the
                        // active burst back inside X0()..findLastVisibleItemPosition().
                        shouldAutoScroll = false
                    }
                    // Saved before updateAutoScroll runs, so it sees the new state.
                    this@BasePlayBackFragment.scrollState = newState
                    updateAutoScroll()
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    updateAutoScroll()
                }
            })
        }
        // Copies the manager into the fragment field that the scroll helpers read.
        layoutManager = binding.contactsList.layoutManager as LinearLayoutManager
    }

    /**
     * Restarts both labels at zero and puts the bar at startOffset, keeping position as its max.
     */
    fun resetProgressUi() {
        with (viewAdapter.playbackState) {
            binding.loadingIndicator.max = position
            binding.emptySubtitleText.text = timeFormat.format(0)
            binding.emptyTitleText.text = getString(R.string.zero_minutes)
            binding.loadingIndicator.progress = startOffset
        }
    }

    /**
     * Marks the fragment as in background, so each later progress callback also pauses the player
     * until onResume or a show clears the flag.
     */
    fun pausePlayback() {
        Debugger.i(TAG, "pausePlayback this=$this")
        inBackground = true
        playbackViewModel.pause()
    }

    /**
     * Turns auto-scroll on when the held burst's list position lies within the visible rows and
     * the user is not dragging, or when no burst is held and the state is stopped. indexOf gives
     * -1 for a null or missing burst, which lies outside the visible rows whenever their positions
     * start at 0 or above. Example: burst at 7 with rows 4 to 10 idle gives true, and the same
     * while dragging gives false.
     */
    fun updateAutoScroll() {
        playbackViewModel.recordedTalkBursts.value?.let { bursts ->
            val manager = layoutManager
            if (manager != null) {
                val playBackTalkBurstIndex = bursts.indexOf(viewAdapter.playbackState.burst)
                val playBackBurstNotVisible = (playBackTalkBurstIndex < manager.findFirstVisibleItemPosition() &&
                        playBackTalkBurstIndex > manager.findLastVisibleItemPosition()) ||
                        scrollState == RecyclerView.SCROLL_STATE_DRAGGING
                shouldAutoScroll = (playBackTalkBurstIndex in manager.findFirstVisibleItemPosition()..manager.findLastVisibleItemPosition() &&
                        !playBackBurstNotVisible) ||
                        viewAdapter.playbackState.burst == null &&
                        viewAdapter.playbackState.state == STATE_STOPPED
            }
        }
    }

    /**
     * Posts a jump that places the top of the current burst's row half the list height below the
     * list top. Example: a list 800 px high puts the row 400 px down.
     */
    fun scrollToCurrentBurst() {
        val offset = binding.contactsList.height / 2
        val manager = layoutManager
        if (manager != null && currentBurstIndex != -1) {
            mainHandler.post {
                manager.scrollToPositionWithOffset(currentBurstIndex, offset)
            }
        }
    }

    /**
     * Asks for confirmation. On OK it deletes the current entry's recording if one is set, empties
     * the burst list, pops the fragment and finally runs block. Nothing is shown without an
     * attached context, and cancel does nothing.
     */
    fun showDeleteDialog(block: () -> Unit) {
        Debugger.i(TAG, "trashcan clicked")
        context?.let { ctx ->
            dialogFactory.showYesNoDialog(
                ctx.getString(R.string.call_playback_delete_title),
                ctx.getString(R.string.call_playback_delete_warning),
                ctx.getString(R.string.ok),
                {
                    val callEntry = playbackViewModel.currentEntry.value
                    if (callEntry != null) {
                        playbackViewModel.playBackUseCase.deleteRecording(callEntry)
                    } else {
                        Debugger.i("CPBVM", "deleteCallRecording null call entry")
                    }
                    // postValue hands the empty list to the main thread later, so the new value is
                    // not yet visible to the next line.
                    playbackViewModel.recordedTalkBursts.postValue(emptyList())
                    viewAdapter.notifyDataSetChanged()
                    orientationManager.popFragment(false)
                    block()
                },
                ctx.getString(R.string.cancel),
                {   // purposely empty
                },
                DELETE_PLAYBACK_DIALOG
            )
        }
    }

    /**
     * Skipped when the fragment is detached, because the toast needs a context.
     */
    fun showCallActiveToast() {
        context?.let {
            showToast(it, getString(R.string.cannot_start_playback_during_active_ptt_call), Toast.LENGTH_SHORT)
        }
    }

    companion object {
        const val TAG = "BASEPBF"
        const val DELETE_PLAYBACK_DIALOG = "DELETE_PLAYBACK"

        // Playback states kept in the adapter's playback state
        private const val STATE_STOPPED = 0
        private const val STATE_PLAYING = 1
        private const val STATE_PAUSED = 2

        // Milliseconds per playback position unit
        private const val INCREMENT_MS = 20
    }
}
