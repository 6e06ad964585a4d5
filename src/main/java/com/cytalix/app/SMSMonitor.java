package com.cytalix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives incoming SMS while a screen waits for a confirmation code, and hands the code found in
 * the message to the registered listeners.
 */
public class SMSMonitor extends BroadcastReceiver {
	public interface OnSmsReceivedListener {
		void smsReceived(String text);
	}

	private static final Pattern CODE = Pattern.compile("\\d{4,}");

	// a set: screens add their listener in both onStart and onResume, and remove it once
	private static final Set<OnSmsReceivedListener> sListeners = new LinkedHashSet<OnSmsReceivedListener>();

	private static boolean sFlagGetSMS;

	public static synchronized void addOnSmsReceivedListener(OnSmsReceivedListener listener) {
		sListeners.add(listener);
	}

	public static synchronized void removeOnSmsReceivedListener(OnSmsReceivedListener listener) {
		sListeners.remove(listener);
	}

	public static synchronized void setFlagGetSMS(boolean flag) {
		sFlagGetSMS = flag;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		List<OnSmsReceivedListener> listeners;
		synchronized (SMSMonitor.class) {
			if (!sFlagGetSMS) {
				return;
			}
			listeners = new ArrayList<OnSmsReceivedListener>(sListeners);
		}
		StringBuilder text = new StringBuilder();
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			text.append(message.getMessageBody());
		}
		Matcher code = CODE.matcher(text);
		if (code.find()) {
			for (OnSmsReceivedListener listener : listeners) {
				listener.smsReceived(code.group());
			}
		}
	}
}
