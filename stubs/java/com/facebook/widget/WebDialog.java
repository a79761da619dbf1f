/* Stand-in for the Facebook SDK 3.x WebDialog (feed dialog): a plain Dialog showing the post; once shown it keeps the post in POSTS and reports a post_id to its OnCompleteListener. */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebDialog extends Dialog {
    /** Every feed post made in this process (the dialog's parameters; "to" names the target timeline), oldest first. */
    public static final List<Bundle> POSTS = new CopyOnWriteArrayList<>();

    private final Bundle params;
    private final OnCompleteListener listener;
    private boolean done;

    private WebDialog(Context context, Bundle params, OnCompleteListener listener) {
        super(context);
        this.params = params;
        this.listener = listener;
        setTitle("Facebook");
        TextView text = new TextView(context);
        text.setPadding(24, 24, 24, 24);
        text.setText(describe(params));
        setContentView(text);
    }

    /** Posts on the next turn of the main thread; a dialog closed before then posts nothing. */
    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finish(isShowing());
            }
        });
    }

    private void finish(boolean publish) {
        if (done) {
            return;
        }
        done = true;
        Bundle values = new Bundle();
        if (publish) {
            String target = params.getString("to", "me");
            synchronized (POSTS) {
                POSTS.add(new Bundle(params));
                values.putString("post_id", target + "_" + POSTS.size());
            }
            dismiss();
        }
        if (listener != null) {
            listener.onComplete(values, null);
        }
    }

    private static String describe(Bundle params) {
        StringBuilder sb = new StringBuilder("Post to Facebook");
        for (String key : new String[] {"name", "description", "link"}) {
            String value = params.getString(key);
            if (value != null && !value.isEmpty()) {
                sb.append('\n').append(value);
            }
        }
        return sb.toString();
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.params = parameters == null ? new Bundle() : new Bundle(parameters);
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}
