package com.fendato.whoreact.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries progress and results from the upload services back to the screen that started them.
 * The services read it as the Parcelable extra "receiver" and call send(code, bundle).
 */
public class ServiceResultReceiverJobIntentService extends ResultReceiver {
    private Receiver mReceiver;

    public ServiceResultReceiverJobIntentService(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
