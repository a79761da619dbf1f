/* Stand-in for the Facebook SDK 3.x Session: a local sign-in; opening a session opens it (state OPENED) and tells the request's StatusCallback on the main thread. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Session {
    private static Session activeSession;

    private volatile SessionState state = SessionState.CREATED;

    private Session() {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    /** The local sign-in grants what is asked, whatever the login behaviour. */
    public void openForPublish(OpenRequest request) {
        // Unlike the Facebook SDK, which opens a login screen and reaches OPENED only after the
        // user signs in, this stub opens at once and ignores the permissions and login behaviour.
        state = SessionState.OPENED;
        final StatusCallback callback = request.callback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }
}
