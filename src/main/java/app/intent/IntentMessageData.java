/*
 * Carries the recipients, text, image and request code of a message to send or a call to start, as
 * IntentProcessor extracts them from an incoming intent, and compares by value.
 */
package app.intent;

import android.net.Uri;

import app.util.CommonUtils;

import com.milalia.eptt.core.common.MessageReceiver;

import java.util.ArrayList;

public final class IntentMessageData {
	/**
	 * Empty instance: every reference is null and the request code is -1, the same default
	 * IntentProcessor uses when no request code is given.
	 */
	public IntentMessageData() {
		this(null, null, null, null, -1);
	}

	public IntentMessageData(ArrayList<MessageReceiver> users, MessageReceiver group, String text, Uri imageUri, int requestCode) {
		this.users = users;
		this.group = group;
		this.text = text;
		this.imageUri = imageUri;
		this.requestCode = requestCode;
	}

	/**
	 * users and group are fixed at construction, while text, imageUri and requestCode stay mutable
	 * so the SEND_MSG path can fill in text and image after buildMessageData returns.
	 */
	public final ArrayList<MessageReceiver> users;
	public final MessageReceiver group;
	public String text;
	public Uri imageUri;
	public int requestCode;

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof IntentMessageData)) return false;
		IntentMessageData that = (IntentMessageData) other;
		// Compares all five fields, the same ones hashCode mixes, so equal objects stay consistent
		// with their hashes.
		if (!CommonUtils.equalsNullable(this.users, that.users)) return false;
		if (!CommonUtils.equalsNullable(this.group, that.group)) return false;
		if (!CommonUtils.equalsNullable(this.text, that.text)) return false;
		if (!CommonUtils.equalsNullable(this.imageUri, that.imageUri)) return false;
		if (this.requestCode != that.requestCode) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Folds each field in with a multiplier of 31 and uses 0 for null references. For example,
		// the empty instance stays at 0 through the four nulls and ends at 31*0 + (-1) = -1.
		int h = 0;
		h = 31 * h + (users != null ? users.hashCode() : 0);
		h = 31 * h + (group != null ? group.hashCode() : 0);
		h = 31 * h + (text != null ? text.hashCode() : 0);
		h = 31 * h + (imageUri != null ? imageUri.hashCode() : 0);
		h = 31 * h + requestCode;
		return h;
	}

	@Override
	public String toString() {
		return "IntentMessageData(" +
				"users=" + users +
				", group=" + group +
				", text=" + text +
				", imageUri=" + imageUri +
				", requestCode=" + requestCode +
				')';
	}
}
