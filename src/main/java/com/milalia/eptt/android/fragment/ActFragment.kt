/*
 * Fragment that configures an auto call tester. onCreateView first restores the saved active mode
 * and custom mode values from preferences into the view model. It then binds the active ModeData
 * into six numeric fields, a switch, a radio group and a group spinner, and attaches listeners
 * that write user edits back into viewModel.activeModeData. LiveData observers for the group list,
 * mode type and auto-call state rerun updateGroupList or bindModeData, and groupIndexById must be
 * filled by updateGroupList before bindModeData can select a spinner row. onDestroyView writes the
 * custom values and active mode ordinal back to preferences and cancels the core observer jobs.
 */
package com.milalia.eptt.android.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import app.binding.AbstractCallSettingsBinding
import app.fragment.observers.ActBackCallback
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.service.ESChatCallManager
import com.milalia.eptt.android.util.datastructures.ModeType
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.AutoCallViewModel
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.dynamite.ContactNameFormatter
import com.milalia.eptt.android.adapter.DispatchingClickListener
import model.ModeData
import util.getIntPref
import util.getPrefs
import util.hasPref
import util.putBooleanPref
import util.putIntPref
import util.hide
import java.util.ArrayList

/**
 * Fragment for configuring the auto call tester: mode selection, custom mode values,
 * group selection and email options.
 */
class ActFragment : BaseFragment(ViewState.AutoCallTesterViewState.INSTANCE) {

    /**
     * Assigned in onCreateView. FieldTextWatcher and the spinner listener read it through the
     * fragment, so touching it before the view is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding : AbstractCallSettingsBinding

    val viewModel: AutoCallViewModel by viewModels { viewModelFactory }

    /**
     * One stateless handler is shared by all six input fields.
     */
    val editorActionListener = EditorActionHandler()
    /**
     * Maps a group id to its row in the spinner adapter, for example ids 7, 12 and 3 become {7:0,
     * 12:1, 3:2}. It stays empty until a non-empty group list arrives, and while it is empty
     * bindModeData leaves the spinner selection alone.
     */
    var groupIndexById = linkedMapOf<Int, Int>()

    /**
     * Handles the back button from this Fragment
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The back callback below uses this fragment as its lifecycle owner, so it only receives
        // back presses while the fragment is at least started and is removed when the fragment is
        // destroyed. Without an attached activity, only a warning is logged.
        super.onCreate(savedInstanceState)

        // Register back press handling with the host activity
        activity?.onBackPressedDispatcher?.addCallback(this, ActBackCallback(this))
            ?: Debugger.w("BF", "onBackPressHandler skip")
    }

    /**
     * Preferences are restored before any widget is bound, so the radio check and the first
     * bindModeData call see the restored values. The radio group is checked before its listener is
     * attached, so that initial check does not call setActiveMode.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AbstractCallSettingsBinding.inflate(inflater, container, false)

        // Restore the previously active mode, if one was saved
        viewModel.actUseCase.context.let { ctx ->
            val activeMode = if (hasPref(ctx, "activeModeType")) {
                getIntPref(ctx, "activeModeType", 0)
            } else {
                -1
            }
            // A missing key (-1) and a stored ordinal of 0 both leave the view model's current
            // mode unchanged. A stored value at or beyond ModeType.values().size throws
            // ArrayIndexOutOfBoundsException.
            if (activeMode > 0) {
                viewModel.setActiveMode(ModeType.values()[activeMode])
            }
        }

        // Load saved custom mode values
        viewModel.actUseCase.context.let { ctx ->
            viewModel.customModeData.run {
                // Each key is read only when present, so a missing key keeps whatever
                // customModeData already holds instead of resetting it to 0.
                if (hasPref(ctx, "startupDelay")) startupDelay = getIntPref(ctx, "startupDelay", 0)
                if (hasPref(ctx, "burstsPerCall")) burstsPerCall = getIntPref(ctx, "burstsPerCall", 0)
                if (hasPref(ctx, "interCallTimeout")) interCallTimeout = getIntPref(ctx, "interCallTimeout", 0)
                if (hasPref(ctx, "recordTimeout")) recordTimeout = getIntPref(ctx, "recordTimeout", 0)
                if (hasPref(ctx, "interBurstDelay")) interBurstDelay = getIntPref(ctx, "interBurstDelay", 0)
                if (hasPref(ctx, "callNumber")) callNumber = getIntPref(ctx, "callNumber", 0)
                if (hasPref(ctx, "callSwitch")) callSwitch = getPrefs(ctx).getBoolean("callSwitch", false)
                if (hasPref(ctx, "emailCondition")) {
                    // The stored int is an ordinal written in onDestroyView, so reordering the
                    // enum's constants changes what a saved value means, and an out-of-range value
                    // throws.
                    emailCondition = ESChatCallManager.AutoCallTesterEmailCondition.values()[
                        getIntPref(ctx, "emailCondition", 0)
                    ]
                }
            }
        }

        // Below Android O, use a fixed text size for the mode radio buttons
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // getDimension returns pixels, which is why COMPLEX_UNIT_PX is passed. An sp unit
            // would scale the value a second time.
            resources.getDimension(R.dimen.act_fixed_textSize).apply {
                binding.defaultRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, this)
                binding.historyRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, this)
                binding.recordingRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, this)
                binding.customRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, this)
            }
        }

        // Setup the toolbar based on if this device has a phone in landscape mode or not
        if (orientationManager.isDefaultStrategy) {
            (activity as AppCompatActivity).setSupportActionBar(binding.toolbar)

            // Initialize toolbar title
            binding.toolbar.title = getString(R.string.act_title)

            // Show the "<-" up button in the action bar
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

            // Treat the navigation "<-" button as a back press
            binding.toolbar.setNavigationOnClickListener {
                // Routing the up arrow through the dispatcher lets the ActBackCallback registered
                // in onCreate handle it exactly like a hardware back press.
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        } else {
            binding.toolbar.hide()
        }

        // Check the standard mode radio button corresponding to active mode (will be default if no active mode)
        binding.stripRadioGroup.check(
            when (viewModel.activeModeData.mode) {
                // The when expression must cover every ModeType constant, so adding a mode
                // requires a new branch here and in bindField.
                ModeType.DEFAULT -> R.id.auto_call_radio_default
                ModeType.HISTORY -> R.id.auto_call_radio_history
                ModeType.RECORDING -> R.id.auto_call_radio_recording
                ModeType.CUSTOM -> R.id.auto_call_radio_custom
            }
        )
        // Populates UI with ModeData values
        bindModeData(viewModel.activeModeData)

        // Set listeners for Standard mode radio buttons
        binding.stripRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            viewModel.setActiveMode(
                when (checkedId) {
                    // Any other id maps to DEFAULT, including -1, which RadioGroup reports when
                    // the check is cleared.
                    R.id.auto_call_radio_history -> ModeType.HISTORY
                    R.id.auto_call_radio_recording -> ModeType.RECORDING
                    R.id.auto_call_radio_custom -> ModeType.CUSTOM
                    else -> ModeType.DEFAULT
                }
            )
        }

        // Set listeners for the custom value input fields
        binding.input1VoiceBurstsPerCall.setOnEditorActionListener(editorActionListener)
        // The six fields share editorActionListener, and each one gets its own FieldTextWatcher,
        // which tells fields apart by comparing view identity with the binding's fields.
        binding.input2FloorIdleDuration.setOnEditorActionListener(editorActionListener)
        binding.input3DelayBetweenCalls.setOnEditorActionListener(editorActionListener)
        binding.input4FloorGrantedDuration.setOnEditorActionListener(editorActionListener)
        binding.input5StartDelay.setOnEditorActionListener(editorActionListener)
        binding.input6EmailAfterCallNum.setOnEditorActionListener(editorActionListener)
        // These watchers also fire when bindField calls setText, so every rebind passes the
        // displayed values through afterTextChanged.
        binding.input1VoiceBurstsPerCall.addTextChangedListener(FieldTextWatcher(this, binding.input1VoiceBurstsPerCall))
        binding.input2FloorIdleDuration.addTextChangedListener(FieldTextWatcher(this, binding.input2FloorIdleDuration))
        binding.input3DelayBetweenCalls.addTextChangedListener(FieldTextWatcher(this, binding.input3DelayBetweenCalls))
        binding.input4FloorGrantedDuration.addTextChangedListener(FieldTextWatcher(this, binding.input4FloorGrantedDuration))
        binding.input5StartDelay.addTextChangedListener(FieldTextWatcher(this, binding.input5StartDelay))
        binding.input6EmailAfterCallNum.addTextChangedListener(FieldTextWatcher(this, binding.input6EmailAfterCallNum))
        // Setting isChecked in bindModeData also fires this listener when the state changes, which
        // writes the recomputed value into activeModeData.callSwitch.
        binding.switchView.setOnCheckedChangeListener { _, isChecked ->
            viewModel.activeModeData.callSwitch = isChecked
        }

        // Set listeners for Start/Stop button
        binding.startStopButton.let { button ->
            button.setOnClickListener(DispatchingClickListener(this, button, 5))
        }

        // Jobs started here are cancelled and cleared in onDestroyView. The observers below are
        // tied to viewLifecycleOwner, so they stop with the view.
        viewModel.startCoreObservers()
        viewModel.groupListData.observe(viewLifecycleOwner) { updateGroupList(it) }
        viewModel.modeTypeData.observe(viewLifecycleOwner) { bindModeData(it) }
        // The emitted state is ignored; the observer only rebinds the current activeModeData.
        viewModel.autoCallStateData.observe(viewLifecycleOwner) { bindModeData(viewModel.activeModeData) }

        // Show the groups currently known to the connected service
        var groups: GroupList? = null
        // The group list is queried only while the service is bound. Any null link in the chain
        // gives null, and updateGroupList then returns early, so the spinner has no adapter until
        // groupListData emits.
        if (ESChatServiceConnection.bound) {
            groups = ESChatServiceConnection.coreManager?.service?.coreManager?.groups
        }
        updateGroupList(groups)

        return binding.root
    }

    /**
     * The custom values are saved from the view model, not from the widgets, so saving still works
     * after unbind. The active mode is saved only when modeTypeData holds a value.
     */
    override fun onDestroyView() {
        binding.unbind()
        super.onDestroyView()

        // Persist the custom mode values
        viewModel.actUseCase.context.let { ctx ->
            viewModel.customModeData.run {
                putIntPref(ctx, "startupDelay", startupDelay)
                putIntPref(ctx, "burstsPerCall", burstsPerCall)
                putIntPref(ctx, "interCallTimeout", interCallTimeout)
                putIntPref(ctx, "recordTimeout", recordTimeout)
                putIntPref(ctx, "interBurstDelay", interBurstDelay)
                putIntPref(ctx, "callNumber", callNumber)
                putBooleanPref(ctx, "callSwitch", callSwitch)
                // Saved as an ordinal and read back by index in onCreateView.
                putIntPref(ctx, "emailCondition", emailCondition.ordinal)
            }
        }

        // Remember the active mode
        viewModel.modeTypeData.value?.let {
            putIntPref(viewModel.actUseCase.context, "activeModeType", it.mode.ordinal)
        }

        // Stop the core observers
        viewModel.coreObserverJobs.forEach { it.cancel() }
        // Clearing the job list and resetting observersStarted together leave the view model with
        // no live observer jobs before the next onCreateView starts them again.
        viewModel.coreObserverJobs.clear()
        viewModel.observersStarted = false
    }

    fun
    /**
     * A null list returns at once, keeping the old adapter and map. Otherwise each call rebuilds
     * groupIndexById and installs a new adapter. Each element is cast to GroupList.Entry, and a
     * different type throws ClassCastException. With duplicate ids, the later index wins. If the
     * list is empty or null, only a placeholder entry is shown and the map stays empty.
     */
    updateGroupList(groupList: GroupList?) {
        if (groupList == null) return

        groupIndexById.clear()
        val entryList = arrayListOf<GroupList.Entry>()
        groupList.entries?.forEachIndexed { index, entry ->
            val groupEntry = entry as GroupList.Entry
            entryList.add(groupEntry)
            groupIndexById[groupEntry.id] = index
        }

        if (entryList.isEmpty()) {
            entryList.add(
                GroupList.Entry().apply {
                    name = getString(R.string.act_no_group_refresh)
                }
            )
        }

        binding.spinner.adapter = GroupSpinnerAdapter(requireContext(), entryList)

        // Set selection to active group if set
        viewModel.activeModeData.group?.id?.let {
            // With the map {7:0, 12:1}, active group id 12 selects row 1, while an id of 99 that
            // is not in the list falls back to row 0.
            val index = groupIndexById[it] ?: DEFAULT_INDEX
            binding.spinner.setSelection(index)
        }

        // Listen for group spinner selection changes
        if (binding.spinner.onItemSelectedListener == null) {
            // Installed only on the first non-null list because the check above then sees a
            // listener. Programmatic setSelection calls from this method and from bindModeData can
            // also reach it and assign the group.
            binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The listener is set once, so it reads the list of the spinner's current
                    // adapter, which each list update replaces.
                    val entries = binding.spinner.adapter as GroupSpinnerAdapter
                    if (entries.isEmpty || entries.getItem(DEFAULT_INDEX)?.name ==
                            // No-op while only the placeholder no-group entry is shown
                            getString(R.string.act_no_group_refresh)
                    ) return

                    // Assign selected group to ModeData
                    viewModel.activeModeData.group = entries.getItem(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) { }
            }
        }
    }

    /**
     * Note: enum is value which tracks what is being edited by the arg View
     */
    enum class Field {
        /**
         * In bindField, each constant selects one ModeData property: VOICE_BURSTS_PER_CALL is
         * burstsPerCall, FLOOR_IDLE_DURATION is interBurstDelay, DELAY_BETWEEN_CALLS is
         * interCallTimeout, FLOOR_GRANTED_DURATION is recordTimeout, START_DELAY is startupDelay
         * and EMAIL_NUM is callNumber.
         */
        VOICE_BURSTS_PER_CALL, FLOOR_IDLE_DURATION, DELAY_BETWEEN_CALLS, FLOOR_GRANTED_DURATION, START_DELAY, EMAIL_NUM
    }

    /**
     * Note: viewType is the value which tracks what is being edited by the arg View
     */
    fun
    /**
     * Reads from the view model's fixed per-mode ModeData objects chosen by modeType, not from
     * activeModeData. Only the custom EMAIL_NUM field turns Int.MAX_VALUE into an empty string;
     * for example a callNumber of 5 shows "5", and Int.MAX_VALUE shows "". In the other modes that
     * value would appear as 2147483647.
     */
    bindField(view: TextInputEditText, modeType: ModeType, viewType: Field) {
        val text = when (modeType) {
            ModeType.DEFAULT -> when (viewType) {
                Field.VOICE_BURSTS_PER_CALL -> viewModel.defaultModeData.burstsPerCall.toString()
                Field.FLOOR_IDLE_DURATION -> viewModel.defaultModeData.interBurstDelay.toString()
                Field.DELAY_BETWEEN_CALLS -> viewModel.defaultModeData.interCallTimeout.toString()
                Field.FLOOR_GRANTED_DURATION -> viewModel.defaultModeData.recordTimeout.toString()
                Field.START_DELAY -> viewModel.defaultModeData.startupDelay.toString()
                Field.EMAIL_NUM -> viewModel.defaultModeData.callNumber.toString()
            }
            ModeType.HISTORY -> when (viewType) {
                Field.VOICE_BURSTS_PER_CALL -> viewModel.historyModeData.burstsPerCall.toString()
                Field.FLOOR_IDLE_DURATION -> viewModel.historyModeData.interBurstDelay.toString()
                Field.DELAY_BETWEEN_CALLS -> viewModel.historyModeData.interCallTimeout.toString()
                Field.FLOOR_GRANTED_DURATION -> viewModel.historyModeData.recordTimeout.toString()
                Field.START_DELAY -> viewModel.historyModeData.startupDelay.toString()
                Field.EMAIL_NUM -> viewModel.historyModeData.callNumber.toString()
            }
            ModeType.RECORDING -> when (viewType) {
                Field.VOICE_BURSTS_PER_CALL -> viewModel.recordingModeData.burstsPerCall.toString()
                Field.FLOOR_IDLE_DURATION -> viewModel.recordingModeData.interBurstDelay.toString()
                Field.DELAY_BETWEEN_CALLS -> viewModel.recordingModeData.interCallTimeout.toString()
                Field.FLOOR_GRANTED_DURATION -> viewModel.recordingModeData.recordTimeout.toString()
                Field.START_DELAY -> viewModel.recordingModeData.startupDelay.toString()
                Field.EMAIL_NUM -> viewModel.recordingModeData.callNumber.toString()
            }
            ModeType.CUSTOM -> when (viewType) {
                Field.VOICE_BURSTS_PER_CALL -> viewModel.customModeData.burstsPerCall.toString()
                Field.FLOOR_IDLE_DURATION -> viewModel.customModeData.interBurstDelay.toString()
                Field.DELAY_BETWEEN_CALLS -> viewModel.customModeData.interCallTimeout.toString()
                Field.FLOOR_GRANTED_DURATION -> viewModel.customModeData.recordTimeout.toString()
                Field.START_DELAY -> viewModel.customModeData.startupDelay.toString()
                Field.EMAIL_NUM -> {
                    // If value equals Int.MAX_VALUE, interpret this as nullstring
                    if (viewModel.customModeData.callNumber.toString() == Int.MAX_VALUE.toString()) {
                        ""
                    } else {
                        viewModel.customModeData.callNumber.toString()
                    }
                }
            }
        }
        // setText fires the field's FieldTextWatcher, which may write this value into
        // activeModeData.
        view.setText(text)
    }

    /**
     * Update layout visible/gone state as needed. Avoids unnecessary layout rebuilding.
     */
    fun
    /**
     * Visibility depends only on callNumberEnabled, so all six layouts that bindModeData passes in
     * are shown or hidden together. The comparison skips the assignment when nothing would change.
     */
    updateLayoutVisibility(layout: TextInputLayout, modeData: ModeData) {
        val visibility = if (modeData.callNumberEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (layout.visibility != visibility) {
            layout.visibility = visibility
        }
    }

    /**
     * Populates fragment state (EditText and RadioButton) with the arg ModeData
     */
    fun
    /**
     * Fields are filled first, then layout visibility, the email switch and the spinner selection.
     * Each step reads the passed modeData, except bindField, which reads the per-mode data chosen
     * by modeData.mode.
     */
    bindModeData(modeData: ModeData) {
        val mode = modeData.mode // Get's current active mode

        // Get's the text Fields of the Edit mode buttons
        binding.input1VoiceBurstsPerCall.also {
            bindField(it, mode, Field.VOICE_BURSTS_PER_CALL)
        }

        binding.input2FloorIdleDuration.also {
            bindField(it, mode, Field.FLOOR_IDLE_DURATION)
        }

        binding.input3DelayBetweenCalls.also {
            bindField(it, mode, Field.DELAY_BETWEEN_CALLS)
        }

        binding.input4FloorGrantedDuration.also {
            bindField(it, mode, Field.FLOOR_GRANTED_DURATION)
        }

        binding.input5StartDelay.also {
            bindField(it, mode, Field.START_DELAY)
        }

        binding.input6EmailAfterCallNum.also {
            bindField(it, mode, Field.EMAIL_NUM)
        }

        // Show or hide the input layouts
        updateLayoutVisibility(binding.layout1VoiceBurstsPerCall, modeData)
        updateLayoutVisibility(binding.layout2FloorIdleDuration, modeData)
        updateLayoutVisibility(binding.layout3DelayBetweenCalls, modeData)
        updateLayoutVisibility(binding.layout4FloorGrantedDuration, modeData)
        updateLayoutVisibility(binding.layout5StartDelay, modeData)
        updateLayoutVisibility(binding.layout6EmailAfterCallNum, modeData)

        // Recalculate Email After Call Switch
        binding.switchView.run {
            // The checked state is recomputed only when email is enabled, and otherwise keeps its
            // previous value while hidden. For example, SPECIFIED_CALL_NUMBER with callSwitch true
            // gives checked, while any other condition gives unchecked even when callSwitch is
            // true.
            if (modeData.emailEnabled) {
                isChecked = (modeData.emailCondition ==
                        ESChatCallManager.AutoCallTesterEmailCondition.SPECIFIED_CALL_NUMBER) &&
                        modeData.callSwitch
            }
            visibility = if (modeData.emailEnabled) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Select appropriate group in Spinner, falling back to the first entry
        val groupId = modeData.group?.id
        // With an empty map, meaning no group list yet or only the placeholder, the selection is
        // left alone. A null group or an id missing from the map selects row 0; for example, with
        // the map {7:0, 12:1}, group 12 selects row 1.
        if (groupIndexById.isNotEmpty()) {
            groupId?.let { groupIndexById[it] }?.also { groupIndex ->
                binding.spinner.setSelection(groupIndex)
            } ?: run {
                binding.spinner.setSelection(0)
            }
        }
    }

    /**
     * Clears the options menu; this screen shows none.
     */
    override fun
    /**
     * Clearing the menu also removes items that the host activity or other fragments added to it.
     */
    onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
    }

    /**
     * Clears focus from the input field when the done action is pressed.
     */
    class EditorActionHandler : TextView.OnEditorActionListener {
        /**
         * Returning false leaves the event unconsumed, so the editor's default handling of the
         * action still runs after focus is cleared.
         */
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                view?.clearFocus()
            }
            return false
        }
    }

    /**
     * Set active ModeData values onTextChange.
     * param view: the current View being edited.
     */
    class FieldTextWatcher(
        val fragment: ActFragment,
        val view: View
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, tempStart: Int, tempCount: Int, tempAfter: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        /**
         * Writes go to activeModeData, not to the per-mode object that bindField read. For the
         * email field in CUSTOM mode, "12" stores 12, while "" stores Int.MAX_VALUE, which
         * bindField shows as blank. In any other mode the email field falls into the second
         * branch, where no inner case matches it, so nothing is stored.
         */
        override fun afterTextChanged(editable: Editable?) {
            when {

                view == fragment.binding.input6EmailAfterCallNum &&
                        fragment.viewModel.activeModeData.mode == ModeType.CUSTOM -> {
                    val callNumber =
                        if (editable.isNullOrBlank()) {
                            Int.MAX_VALUE
                        } else {
                            // Text that is not a decimal Int, such as "3000000000", is stored
                            // as Int.MAX_VALUE, like a blank field.
                            editable.toString().toIntOrNull() ?: Int.MAX_VALUE
                        }
                    fragment.viewModel.activeModeData.callNumber = callNumber
                }

                // A blank field, or text that is not a decimal Int, leaves the previous value in
                // activeModeData unchanged.
                !editable.isNullOrBlank() -> {
                    // Cache the new value
                    val newValue = editable.toString().toIntOrNull() ?: return

                    // Only the first five fields are matched here; the email field is handled by
                    // the first outer branch or ignored.
                    when {
                        view == fragment.binding.input1VoiceBurstsPerCall -> {
                            fragment.viewModel.activeModeData.burstsPerCall = newValue
                        }

                        view == fragment.binding.input2FloorIdleDuration -> {
                            fragment.viewModel.activeModeData.interBurstDelay = newValue
                        }

                        view == fragment.binding.input3DelayBetweenCalls -> {
                            fragment.viewModel.activeModeData.interCallTimeout = newValue
                        }

                        view == fragment.binding.input4FloorGrantedDuration -> {
                            fragment.viewModel.activeModeData.recordTimeout = newValue
                        }

                        view == fragment.binding.input5StartDelay -> {
                            fragment.viewModel.activeModeData.startupDelay = newValue
                        }
                    }
                }
            }
        }
    }

    /**
     * Resource 0 is passed because getView inflates simple_spinner_item itself, reusing
     * convertView when one is given.
     */
    class GroupSpinnerAdapter(context: Context, entryList: ArrayList<GroupList.Entry>) :
        ArrayAdapter<GroupList.Entry>(context, 0, entryList) {

        override fun
        getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(context)
                .inflate(android.R.layout.simple_spinner_item, parent, false)

            // If the row has no text1 TextView, the row is returned without text.
            view.findViewById<View>(android.R.id.text1)?.let { it as? TextView }?.let { tv ->
                tv.text = ContactNameFormatter.format(getItem(position))
            }

            return view
        }

        override fun
        getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Dropdown rows reuse the collapsed row layout, so no separate dropdown resource is
            // needed.
            return getView(position = position, convertView = convertView, parent = parent)
        }

    }

    companion object {
        /**
         * Row 0 serves as the fallback selection in updateGroupList and as the row checked for the
         * no-group placeholder.
         */
        const val DEFAULT_INDEX = 0
    }
}
