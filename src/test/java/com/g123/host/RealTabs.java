/*
 * Robolectric shadows for the framework's tab classes. Besides the empty ones, there is a sandbox
 * check that answers no for every intent. There is also a LocalActivityManager shadow that starts
 * each tab's activity with the framework's own code, then gives that activity the manager's
 * parent.
 */
package com.g123.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for the framework tabs: Robolectric's own shadows fake TabHost, TabSpec,
 * TabActivity and ActivityGroup, so that tabs hold no activity. These pass-through shadows let the
 * real framework classes run, and make each tab's activity see the tab host as its parent.
 */
public final class RealTabs {
    private RealTabs() {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {}

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {}

    /**
     * Answers false for every intent, so no activity intent is taken as an SDK sandbox one. The
     * class is outside the public SDK, hence the name given as a string.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Implements(LocalActivityManager.class)
    public static class ParentingActivityManager {
        @RealObject LocalActivityManager realManager;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            // @Direct makes this call run LocalActivityManager's own startActivity rather than
            // this shadow method, which would otherwise call itself.
            ManagerReflector manager = reflector(ManagerReflector.class, realManager);
            Window window = manager.startActivity(id, intent);
            // The child is looked up by the same id once it is started; when none exists, there is
            // no parent to set.
            Activity child = realManager.getActivity(id);
            if (child != null) {
                ((ShadowActivity) Shadow.extract(child)).setParent(manager.getParent());
            }
            return window;
        }
    }

    @ForType(LocalActivityManager.class)
    interface ManagerReflector {
        @Direct
        Window startActivity(String id, Intent intent);

        /**
         * Reads the manager's private mParent field, the activity that owns the manager.
         */
        @Accessor("mParent")
        Activity getParent();
    }
}
