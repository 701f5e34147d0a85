package app.fragment.observers;

import android.text.Editable;
import android.text.TextWatcher;

import app.binding.ChatFragmentBindingBase;

import com.milalia.eptt.android.fragment.MessageComposeFragment;
import com.syscom.eptt.android.R;

public final class EmailSupportTextWatcher implements TextWatcher {
    public final ChatFragmentBindingBase binding;
    public final MessageComposeFragment fragment;

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int length, int i2) {
        // charSequence is the field's current text. The plain icon shows only when the field
        // is empty and no image is attached; otherwise the focused icon shows.
        this.binding.sendButton.setImageResource(charSequence.length() <= 0 && this.fragment.getImagesAdapter().images.size() <= 0 ? R.drawable.email_support_send_on : R.drawable.email_support_send_focused);
    }

    public EmailSupportTextWatcher(ChatFragmentBindingBase chatFragmentBindingBase, MessageComposeFragment messageComposeFragment) {
        this.binding = chatFragmentBindingBase;
        this.fragment = messageComposeFragment;
    }
}
