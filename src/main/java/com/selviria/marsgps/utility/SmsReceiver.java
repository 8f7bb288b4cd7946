/*
 * Joins the parts of each incoming SMS into one text and passes it to the single listener bound
 * through bindListener, if one is bound.
 */
package com.selviria.marsgps.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives the trackers' SMS replies and hands their text to the listener of the screen on top.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static, so one bound listener serves every receiver instance; binding another replaces it,
     * and binding null makes later messages drop.
     */
    private static SmsListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(message.getMessageBody());
        }
        if (listener != null) {
            listener.messageReceived(body.toString());
        }
    }

    public static void bindListener(SmsListener smsListener) {
        listener = smsListener;
    }

    public interface SmsListener {
        void messageReceived(String messageText);
    }
}
