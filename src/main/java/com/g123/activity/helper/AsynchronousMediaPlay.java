package com.g123.activity.helper;

import android.content.Context;
import android.os.AsyncTask;

/**
 * This class is responsible for giving audio feed back on page turn. this audio feedback is given on background using
 * Asyncronous task
 */
public class AsynchronousMediaPlay extends AsyncTask<String, Integer,Void> {
    //holds current context
    Context context;
    /**
     * The context is held by the task until it finishes running, so pass one that stays valid
     * while the page-turn sound plays.
     */
    public AsynchronousMediaPlay(Context context) {
        super();
        this.context = context;
    }
    @Override
    protected Void doInBackground(String... params) {
        //call methosd for audio feedback in CommonHelper
        CommonHelper.getInstance().playPageTurnAudio(context);
        // Nothing is published back to the UI thread, so the task returns null and any params
        // passed to execute are ignored.
        return null;
    }
}
