/*
 * Hands a bound service's IBinder from the connection callback to a caller that waits for it.
 * onServiceConnected puts the binder into a one-slot blocking queue, and takeBinder blocks until
 * it arrives. takeBinder may be called only once per instance; a second call throws
 * IllegalStateException.
 */
package com.moe.pushlibrary.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class ServiceBinderConnection implements ServiceConnection {
        /**
         * Set to true once the binder has been claimed.
         */
        boolean binderTaken = false;


        /**
         * With capacity one, a second put before the first binder is taken blocks the callback
         * thread.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue
                = new LinkedBlockingQueue<IBinder>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                binderQueue.put(binder);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Do nothing.
        }

        public IBinder takeBinder() throws InterruptedException {
            if (binderTaken) {
                throw new IllegalStateException();
            }
            binderTaken = true;
            return binderQueue.take();
        }

}
