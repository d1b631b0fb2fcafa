/*
 * Listens for incoming SMS broadcasts and rebuilds the messages from the intent's PDUs. When the
 * first message comes from the app's fixed sender id, it takes the first run of digits in that
 * message's body and posts it as a String on the default EventBus. Only the first PDU's sender and
 * body are examined.
 */
package com.lorrevia.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver
{

    /**
     * Matches one or more consecutive digits; find takes the first run, e.g. the body "Code 4821,
     * valid 10 min" yields "4821".
     */
    private String digitPattern = "[0-9]+";

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // Get the SMS message.
        if ( "android.provider.Telephony.SMS_RECEIVED".equals( intent.getAction() )) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs;
            String msg_from;
            String msgBody;
            if (bundle != null) {
                // Each PDU is a raw byte array that SmsMessage.createFromPdu decodes into one
                // message part.
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                if (msgs.length > -1) {
                    Log.i("SMSBroadcastReceiver", "Message recieved");
                    msg_from = msgs[0].getOriginatingAddress();
                    msgBody = msgs[0].getMessageBody();

                    // Only messages from the app's sender carry the code
                    if (msg_from.equalsIgnoreCase("BW-APPOTP")) {

                        Pattern p = Pattern.compile(digitPattern);
                        Matcher m = p.matcher(msgBody);
                        if (m.find()) {

                            String digit = m.group(0);

                            // Posts a plain String, so every subscriber on the default EventBus
                            // that accepts String events receives the code.
                            EventBus.getDefault().post( digit);
                        }
                    }
                }
            }
        }
    }
}
