/*
 * Builds a modal dialog that shows one contact's details as a single block of styled text, with
 * optional extra label and value rows supplied by the caller. The secondary constructor stores the
 * uid and rows in the fragment arguments, and onCreateDialog reads them back. It then looks up the
 * contact through the bound service connection and concatenates label spans and value spans into
 * one text. Phone and email values carry clickable spans that respond to taps because the text
 * view uses a link movement method. The OK button or a tap on the backdrop dismisses the dialog,
 * and onCreateView then makes the window background transparent.
 */
package com.milalia.eptt.android.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.binding.ContactInfoBaseBinding
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.core.common.Presence
import com.milalia.eptt.jcommon.lists.ListHelper
import com.syscom.eptt.android.R
import app.ui3.EmailLinkSpan
import app.ui3.PhoneLinkSpan
import styling.boldText
import styling.colorText
import styling.labelText
import styling.linkText
import styling.plainText
import styling.valueText
import java.util.ArrayList
import java.util.Locale

class ContactInfoDialog() : DialogFragment() {
    /**
     * The uid and rows are kept in the arguments, which the framework hands back to the dialog it
     * recreates through the no-argument constructor.
     */
    constructor(uid: Int, extraRows: ArrayList<ArrayList<String>>?) : this() {
        // The rows may be null; they are stored as a Serializable, so every nested list must
        // itself be serializable.
        arguments = Bundle().apply {
            putInt("uid", uid)
            putSerializable("extraRows", extraRows)
        }
    }

    companion object {
        const val DEFAULT_MODE = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Bundle.getInt returns 0 if the key is absent, so a dialog built with the no-argument
        // constructor alone would look up uid 0.
        val uid = requireArguments().getInt("uid")
        // The cast is unchecked, so the element types are trusted as written; an absent or null
        // entry yields null, which later skips the extra section.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val extraRows = requireArguments().getSerializable("extraRows") as ArrayList<ArrayList<String>>?
        val alertDialogBuilder = AlertDialog.Builder(requireContext())
        val inflater = LayoutInflater.from(requireContext())
        // The view is inflated with no parent because the builder adopts it as the dialog's
        // content through setView.
        val binding: ContactInfoBaseBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_contact_info, null, false)
        val root = binding.diagContactInfoRoot
        val child = binding.diagContactInfoChild
        val okButton = binding.okay
        val infoText = binding.info

        // The chain yields null when the service is unbound or any link is null, so contact
        // becomes null and the text reads as unknown.
        val contacts = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.contacts else null
        val contact = contacts?.getEntryByUid(uid)

        infoText.text = when {
            contact == null -> resources.getString(R.string.unknown)
            else -> {
                // The variable starts as the username label and is later reassigned to the full
                // concatenation, which becomes the result of this branch.
                var bold: CharSequence = labelText(boldText(plainText(resources.getString(R.string.contact_info_username))))
                val username = valueText(plainText(contact.username))
                val nameBold = labelText(boldText(plainText(resources.getString(R.string.contact_info_name))))
                // For example, first name "Ana" and last name "Ruiz" give "Ana Ruiz"; a null last
                // name gives "Ana "; both null give an empty name.
                val name = colorText(R.color.eschat_green, plainText((contact.firstName?.plus(" ") ?: "") + (contact.lastName ?: "")))
                val phoneNumberBold = labelText(boldText(plainText(resources.getString(R.string.contact_info_phone_number))))
                // A number that passes this check gets a tappable link; any other number shows the
                // not-available text with no span.
                val phoneNumber = if (ListHelper.isValidNumber(contact.phoneNumber)) {
                    val fallbackNumber = contact.phoneNumber ?: getString(R.string.unknown)
                    val rawNumber: String = contact.phoneNumber
                    val countryCode: String = contact.countryCode
                    // Shown nationally when the SIM is from the contact's country, else as dialled from the SIM's country
                    val formattedNumber: String? = if (ListHelper.isValidNumber(rawNumber)) {
                        val util = PhoneNumberUtil.getInstance()
                        // The contact's country code serves as the default region for numbers
                        // written without an international prefix; a parse failure becomes null,
                        // and the raw number is shown instead.
                        val number = try {
                            util.parse(rawNumber, countryCode)
                        } catch (e: NumberParseException) {
                            null
                        }
                        if (number != null && util.isValidNumber(number)) {
                            val manager = requireContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                            val simCountry = manager.simCountryIso.uppercase(Locale.getDefault())
                            // For example, a number for region "US" on a SIM from "us" is
                            // formatted nationally as "(650) 253-0000", while a SIM from "DE"
                            // yields "00 1 650-253-0000".
                            if (simCountry.equals(countryCode, ignoreCase = true)) {
                                util.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                            } else {
                                util.formatOutOfCountryCallingNumber(number, simCountry)
                            }
                        } else null
                    } else null
                    val link = linkText(plainText(formattedNumber ?: fallbackNumber))
                    // The span covers the whole number, so a tap anywhere on it reaches the
                    // PhoneLinkSpan, which receives this fragment and the spanned text.
                    link.setSpan(PhoneLinkSpan(this, link), 0, link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    link
                } else {
                    linkText(plainText(getString(R.string.na)))
                }
                val networkTypeBold = labelText(boldText(plainText(resources.getString(R.string.contact_info_networktype))))
                // Network type 0 is shown as the app's own name; any other value is named by
                // NetworkType.getName.
                val networkType = valueText(
                    plainText(
                        if (contact.networkType == 0) getString(R.string.app_name)
                        else com.milalia.eptt.core.common.List.NetworkType.getName(contact.networkType)
                    )
                )
                // For each optional field, the label, the value and the trailing newline all
                // become empty strings when the field is null, so the row vanishes without leaving
                // a blank line.
                val networkNameBold =
                    if (contact.networkDisplayName == null) "" else labelText(boldText(plainText(resources.getString(R.string.contact_info_network_display_name))))
                val networkName = if (contact.networkDisplayName == null) "" else valueText(plainText(contact.networkDisplayName))
                val externalAliasBold =
                    if (contact.externalAlias == null) "" else labelText(boldText(plainText(resources.getString(R.string.contact_info_network_display_name))))
                val externalAlias = if (contact.externalAlias == null) "" else valueText(plainText(contact.externalAlias))
                val emailAddressBold =
                    if (contact.emailAddress == null) "" else labelText(boldText(plainText(resources.getString(R.string.contact_info_email_address))))
                val emailAddress = if (contact.emailAddress == null) "" else {
                    val link = linkText(plainText(contact.emailAddress))
                    link.setSpan(EmailLinkSpan(this, link), 0, link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    link
                }
                // The presence row appears only when the contact reports presence.
                val presenceBold =
                    if (!contact.hasPresence) "" else labelText(boldText(plainText(resources.getString(R.string.contact_info_presence))))
                val presence = if (!contact.hasPresence) "" else {
                    // Each named presence maps to its text; any other value shows as unknown.
                    val presenceText = getString(
                        when (contact.presence) {
                            Presence.UNAVAILABLE -> R.string.presence_unavailable
                            Presence.AVAILABLE -> R.string.presence_available
                            Presence.IN_CALL -> R.string.presence_in_call
                            Presence.DND -> R.string.presence_dnd
                            Presence.NOT_RESPONDING -> R.string.presence_not_responding
                            Presence.SILENT -> R.string.presence_silent
                            Presence.URGENT_COMM_ONLY -> R.string.presence_urgent_comm_only
                            Presence.CIRCUIT_CALL -> R.string.presence_circuit_call
                            Presence.SIGNED_OUT -> R.string.presence_signed_out
                            else -> R.string.presence_unknown
                        }
                    )
                    valueText(plainText(presenceText))
                }
                val customerBold = labelText(boldText(plainText(resources.getString(R.string.contact_info_customer))))
                val customer = valueText(plainText(contact.customer))
                val departmentBold = labelText(boldText(plainText(resources.getString(R.string.contact_info_department))))
                // This repeats the service lookup, so a null chain here gives the not-available
                // department rather than failing.
                val departmentContacts = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.contacts else null
                // First department that lists this contact
                val departmentName = departmentContacts?.departmentList?.departments?.firstOrNull { department ->
                    val matches = departmentContacts.getEntriesUnderDepartment(department.dId)?.filter { it.id == contact.id }
                    !matches.isNullOrEmpty()
                }?.name
                val department = colorText(R.color.eschat_gold, plainText(departmentName ?: getString(R.string.na)))
                val blockedBold = labelText(boldText(plainText(resources.getString(R.string.contact_info_blocked))))
                // booleanToText turns each flag into the localized true or false string.
                val blocked = valueText(plainText(contact.blocked.booleanToText()))
                val receiveMessagesBold = labelText(boldText(plainText(resources.getString(R.string.contact_info_receive_messages))))
                val receiveMessages = valueText(plainText(contact.rxMessages.booleanToText()))
                val receiveAlertCallsBold = labelText(boldText(plainText(resources.getString(R.string.contact_info_receive_alert_calls))))
                val receiveAlertCalls = valueText(plainText(contact.rxAlertCalls.booleanToText()))
                val receiveBargeCallsBold = labelText(boldText(plainText(resources.getString(R.string.contact_info_receive_barge_calls))))
                val receiveBargeCalls = valueText(plainText(contact.rxBargeCalls.booleanToText()))
                val receiveMultiAdhocCallsBold = labelText(boldText(plainText(resources.getString(R.string.contact_info_receive_multi_adhoc_calls))))
                val receiveMultiAdhocCalls = valueText(plainText(contact.rxMultiAdhocCalls.booleanToText()))
                val hasLocationBold = labelText(boldText(plainText(resources.getString(R.string.contact_info_reports_location))))
                val hasLocation = valueText(plainText(contact.hasLocation.booleanToText()))

                // TextUtils.concat keeps the spans of each part, so the styling and the links
                // survive. Double newlines separate the identity rows, the status rows and the
                // receive settings.
                bold = TextUtils.concat(
                    bold, username, "\n",
                    nameBold, name, "\n",
                    phoneNumberBold, phoneNumber, "\n",
                    networkTypeBold, networkType, "\n",
                    networkNameBold, networkName, if (contact.networkDisplayName == null) "" else "\n",
                    externalAliasBold, externalAlias, if (contact.externalAlias == null) "" else "\n",
                    emailAddressBold, emailAddress, if (contact.emailAddress == null) "" else "\n",
                    customerBold, customer, "\n",
                    departmentBold, department, "\n\n",
                    // Status Segment
                    presenceBold, presence, "\n",
                    blockedBold, blocked, "\n\n",
                    receiveMessagesBold, receiveMessages, "\n",
                    hasLocationBold, hasLocation, "\n",
                    receiveAlertCallsBold, receiveAlertCalls, "\n",
                    receiveBargeCallsBold, receiveBargeCalls, "\n",
                    receiveMultiAdhocCallsBold, receiveMultiAdhocCalls
                )

                //Adding extra custom data to the dialog
                if (!extraRows.isNullOrEmpty()) {
                    //Create a separate Segment
                    bold = TextUtils.concat(bold, "\n")
                    //Add Each Row to the segment separately
                    for (i in extraRows.indices) {
                        // Each row needs at least two entries, with the label at index 0 and the
                        // value at index 1; a shorter row throws, and any later entries are
                        // ignored.
                        val tmpRow = extraRows[i]
                        val rowBold = labelText(boldText(plainText(tmpRow[0])))
                        val rowData = valueText(plainText(tmpRow[1]))
                        // Together with the newline added before the loop, the first extra row is
                        // preceded by a blank line, and each row after it starts on its own line.
                        bold = TextUtils.concat(bold, "\n", rowBold, rowData)
                    }
                }

                bold
            }
        }

        // The dialog property is non-null while the dialog is showing, which is the only time
        // these clicks can occur.
        okButton.setOnClickListener { dialog!!.dismiss() }
        root.setOnClickListener { dialog!!.dismiss() }
        // Setting even a null listener marks the child clickable, so taps inside the card are
        // consumed and do not reach the root's dismiss listener.
        child.setOnClickListener(null)
        // Without a link movement method, taps on the phone and email spans would not be delivered
        // to them.
        infoText.movementMethod = LinkMovementMethod.getInstance()

        alertDialogBuilder.setView(binding.root)
        return alertDialogBuilder.create()
    }

    /**
     * Returning null leaves the AlertDialog's own view in place; this hook is used only to clear
     * the window background.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return null
    }

    /**
     * This requires the fragment to be attached, because it resolves the strings through the
     * fragment's context.
     */
    fun Boolean.booleanToText(): String = context!!.resources.getText(if (this) R.string.trueString else R.string.falseString).toString()
}
