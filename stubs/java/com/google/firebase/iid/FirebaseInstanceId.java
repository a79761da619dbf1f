/* Stand-in for Firebase IID's FirebaseInstanceId: one random token per process, handed out as an already completed Task<InstanceIdResult>. */
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    /**
     * This token is made locally, once per process, unlike the real service, whose token comes
     * from Firebase's servers and is kept across restarts.
     */
    private final InstanceIdResult result =
            new InstanceIdResult("iid-" + UUID.randomUUID().toString().replace("-", ""));

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new CompletedTask<>(result);
    }

    private static final class CompletedTask<T> extends Task<T> {
        private final T value;

        CompletedTask(T value) {
            this.value = value;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public T getResult() {
            return value;
        }

        @Override
        public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(CompletedTask.this);
                }
            });
            return this;
        }
    }
}
