/*
 * Turns an incoming Android intent into at most one call on a registered callback set: it logs the
 * intent and its extras, then routes by action. Share actions become a message with text and an
 * image URI, the app's SEND_MSG action adds recipients read from extras, and VIEW either activates
 * with a credential taken from an "activate" URI or falls through to extra handling. Extra
 * handling acts on the first boolean flag it finds among a fixed list. While callbacks is null,
 * every route only logs.
 */
package app.intent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import app.text2.TextUtilsKt;
import app.util.CommonUtils;

import com.milalia.eptt.core.common.MessageReceiver;
import com.milalia.eptt.jcommon.Debugger;

import java.io.Serializable;
import java.util.ArrayList;

public final class IntentProcessor {
	/**
	 * A null intent is logged and ignored. Otherwise every extra is logged before routing.
	 */
	public void processIntent(Intent intent) {
		if (intent == null) {
			Debugger.i(TAG, "process skip");
			return;
		}
		Debugger.s(TAG, CommonUtils.formatString("intent: ", intent));
		Uri uri = intent.getData();
		if (uri != null) {
			Debugger.s(TAG, CommonUtils.formatString("intent.data: ", uri));
		}
		Bundle extr = intent.getExtras();
		if (extr != null) {
			for (String key : extr.keySet()) {
				Debugger.s(TAG, "intent.extra " + key + "=" + extr.get(key));
			}
		}

		String action = intent.getAction();
		if (action != null) {
			switch (action) {
				// SEND_MULTIPLE shares the single-item parsing below and then overrides the image.
				case Intent.ACTION_SEND_MULTIPLE:
					// fall through
				case Intent.ACTION_SEND: {
					String type = intent.getType();
					CharSequence textChars = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
					String text = textChars == null ? null : textChars.toString();
					// EXTRA_STREAM is kept only when it is a single Uri, so a list-valued stream
					// leaves imageUri null at this point.
					Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_STREAM);
					Uri imageUri = parcelable instanceof Uri ? (Uri) parcelable : null;
					switch (intent.getAction()) {
						case Intent.ACTION_SEND_MULTIPLE:
							// For image types only the first URI in the list is forwarded, and an
							// empty or missing list gives null. Other types keep the single-Uri
							// result from above.
							if (type != null && type.startsWith("image/")) {
								ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
								imageUri = imageUris == null || imageUris.isEmpty() ? null : imageUris.get(0);
							}
							break;
					}
					// A share with neither text nor image is dropped. Recipients stay null and the
					// request code is -1.
					if (text != null || imageUri != null) {
						if (callbacks != null) {
							callbacks.sendMessage(new IntentMessageData(null, null, text, imageUri, -1));
						}
					}
					break;
				}
				case "com.milalia.eptt.android.intent.action.SEND_MSG": {
					if (callbacks != null) {
						// Recipients and request code come from the "type" extra, then text and
						// image are set directly from the intent.
						IntentMessageData data = buildMessageData(intent);
						data.text = intent.getStringExtra(Intent.EXTRA_TEXT);
						data.imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
						callbacks.sendMessage(data);
					}
					break;
				}
				case Intent.ACTION_VIEW: {
					// A VIEW carrying the permission-request flag goes to processExtras, which
					// checks that flag first.
					if (extr != null && extr.getBoolean("com.milalia.eptt.android.REQUEST_PERMISSION", false)) {
						if (extr != null) {
							processExtras(intent, extr);
						}
					} else if (uri != null && uri.getHost() != null && CommonUtils.equalsNullable(uri.getHost(), "activate")) {
						uri = intent.getData();
						if (uri != null && uri.getHost() != null) {
							if (TextUtilsKt.equalsMaybeIgnoreCase(uri.getHost(), "activate", false)) {
								// The credential is the path after its leading slash, trimmed. For
								// example, path "/abc " gives "abc", while a path of "/" trims to
								// empty and triggers no activation.
								String cred = uri.getPath();
								if (cred != null && cred.length() != 0) {
									cred = cred.substring(1);
									CommonUtils.checkNotNullWithMessage(cred, "this as java.lang.String).substring(startIndex)");
									cred = kotlin.text.StringsKt.trim((CharSequence) cred).toString();
								}
								if (cred != null && cred.length() != 0 && callbacks != null) {
									callbacks.activate(cred);
								}
							}
						}
					} else {
						// Both branches call processExtras in the same way, so any other VIEW is
						// handled by its extras alone.
						if (extr != null && extr.getBoolean("com.milalia.eptt.android.FATAL", false)) {
							if (extr != null) {
								processExtras(intent, extr);
							}
						} else {
							if (extr != null) {
								processExtras(intent, extr);
							}
						}
					}
					break;
				}
				// Unknown actions, like intents with no action, are handled only by their extras.
				default: {
					if (extr != null) {
						processExtras(intent, extr);
					}
					break;
				}
			}
		} else {
			if (extr != null) {
				processExtras(intent, extr);
			}
		}
	}

	/**
	 * Only the first set flag in this order is acted on: permission request, contacts, groups,
	 * map, messages, recents, start call, view message, fatal error.
	 */
	public void processExtras(Intent intent, Bundle extras) {
		Iterable<String> keys = extras.keySet();
		CommonUtils.checkNotNullWithMessage(keys, "extras.keySet()");
		for (String key : keys) {
			Debugger.s(TAG, CommonUtils.formatString("processIntentExtras key=", key));
		}
		if (extras.getBoolean("com.milalia.eptt.android.REQUEST_PERMISSION", false)) {
			String[] permissions = extras.getStringArray("com.milalia.eptt.android.EXTRA_PERMISSIONS");
			int requestCode = extras.getInt("com.milalia.eptt.android.EXTRA_PERMISSIONS_REQUEST_CODE", -1);
			// The request goes out only for a non-null, non-empty permission array and a request
			// code of zero or more. An empty array, or the default -1, skips it.
			if ((permissions != null && (permissions.length == 0 ? 1 : 0) == 0 ? 0 : 1) == 0 && requestCode >= 0 && callbacks != null) {
				callbacks.requestIntentPermissions(permissions, requestCode);
			}
		} else if (extras.getBoolean("com.milalia.eptt.android.intent.extra.CONTACTS")) {
			if (callbacks != null) {
				callbacks.showContacts();
			}
		} else if (extras.getBoolean("com.milalia.eptt.android.intent.extra.GROUPS")) {
			if (callbacks != null) {
				callbacks.showGroups();
			}
		} else if (extras.getBoolean("com.milalia.eptt.android.intent.extra.MAP")) {
			if (callbacks != null) {
				callbacks.showMap();
			}
		} else if (extras.getBoolean("com.milalia.eptt.android.intent.extra.MESSAGES")) {
			if (callbacks != null) {
				callbacks.showMessages();
			}
		} else if (extras.getBoolean("com.milalia.eptt.android.intent.extra.RECENTS")) {
			if (callbacks != null) {
				callbacks.showRecents();
			}
		} else if (extras.getBoolean("com.milalia.eptt.android.intent.extra.START_CALL")) {
			if (callbacks != null) {
				callbacks.startCall(buildMessageData(intent));
			}
		} else if (extras.getBoolean("com.milalia.eptt.android.intent.extra.VIEW_MSG")) {
			if (callbacks != null) {
				// The message id is read from "mid" on the intent itself and is -1 when absent.
				callbacks.viewMessage(intent.getLongExtra("mid", -1L));
			}
		} else if (extras.getBoolean("com.milalia.eptt.android.FATAL", false)) {
			if (callbacks != null) {
				// The message passed on is null when FATAL_MESSAGE is absent.
				callbacks.showFatalError(extras.getString("com.milalia.eptt.android.FATAL_MESSAGE", null));
			}
		}
	}

	/**
	 * A "type" of 0, which is also the default, reads an ArrayList of contacts, and 1 reads a
	 * single group. Other values leave both null, as does an extra of the wrong class. Text and
	 * image are left null for the caller to set.
	 */
	public IntentMessageData buildMessageData(Intent intent) {
		int type = intent.getIntExtra("type", 0);
		int requestCode = intent.getIntExtra("requestCode", -1);
		ArrayList<MessageReceiver> users = null;
		MessageReceiver group = null;
		switch (type) {
			case 0: {
				Serializable serializable = intent.getSerializableExtra("contacts");
				users = serializable instanceof ArrayList ? (ArrayList<MessageReceiver>) serializable : null;
				break;
			}

			case 1: {
				Serializable serializable = intent.getSerializableExtra("group");
				group = serializable instanceof MessageReceiver ? (MessageReceiver) serializable : null;
				break;
			}
		}
		return new IntentMessageData(users, group, null, null, requestCode);
	}

	/**
	 * Receiver of every routed action. It must be set before processIntent for anything beyond
	 * logging to happen.
	 */
	public IntentCallbacks callbacks;
	private static final String TAG = "IPR";

	/**
	 * Actions the processor can trigger. At most one of them is invoked per processed intent.
	 */
	public interface IntentCallbacks {
		void startCall(IntentMessageData messageData);
		void requestIntentPermissions(String[] permissions, int requestCode);
		void showContacts();
		void showGroups();
		void showMap();
		void showMessages();
		void showRecents();
		void sendMessage(IntentMessageData messageData);
		void viewMessage(long id);
		void showFatalError(String message);
		void activate(String credentialsUri);
	}
}
