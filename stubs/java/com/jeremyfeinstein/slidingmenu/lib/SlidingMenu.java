/* Replacement for jfeinstein10's SlidingMenu: a FrameLayout that takes over the activity's window or content and holds a left and a right menu over it, hidden (GONE) until shown. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {
    /** Both menus: the left one (setMenu) and the right one (setSecondaryMenu). The only mode offered. */
    public static final int LEFT_RIGHT = 2;

    /** Swipes open nothing; 0 (from the edges) and 1 (anywhere) let a horizontal swipe open a menu. */
    public static final int TOUCHMODE_NONE = 2;
    private static final int TOUCHMODE_FULLSCREEN = 1;

    /** attachToActivity takes the whole window (title or action bar included) ... */
    public static final int SLIDING_WINDOW = 0;
    /** ... or only the activity's content view. */
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    private final View scrim;
    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private View menuView;
    private View secondaryMenuView;
    private OnOpenListener openListener;
    private OnOpenListener secondaryOpenListener;
    private int touchModeAbove;
    private final int touchSlop;
    private final int edgeMargin;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeMargin = (int) (48 * context.getResources().getDisplayMetrics().density);

        scrim = new View(context);
        scrim.setBackgroundColor(Color.BLACK);
        scrim.setAlpha(0f);
        scrim.setVisibility(GONE);
        scrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menu = newMenuContainer(context, Gravity.LEFT);
        secondaryMenu = newMenuContainer(context, Gravity.RIGHT);
    }

    private FrameLayout newMenuContainer(Context context, int gravity) {
        FrameLayout container = new FrameLayout(context);
        container.setVisibility(GONE);
        container.setClickable(true); // touches on a shown menu do not reach the content below
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return container;
    }

    public void setMode(int mode) {
        if (mode != LEFT_RIGHT) {
            throw new IllegalArgumentException("only LEFT_RIGHT is offered");
        }
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setShadowWidth(int pixels) {
        menu.setElevation(pixels);
        secondaryMenu.setElevation(pixels);
    }

    /** How much of the content stays uncovered beside a shown menu. */
    public void setBehindOffset(int pixels) {
        ((LayoutParams) menu.getLayoutParams()).rightMargin = pixels;
        ((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = pixels;
        requestLayout();
    }

    /** How dark the content turns while a menu shows (0 to 1). */
    public void setFadeDegree(float degree) {
        scrim.setAlpha(degree);
    }

    /**
     * Moves the decor view's child (SLIDING_WINDOW) or the content view's children (SLIDING_CONTENT)
     * into this layout, under the menus, and puts this layout in their place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("already attached");
        }
        ViewGroup host;
        List<View> taken = new ArrayList<>();
        if (slideStyle == SLIDING_WINDOW) {
            host = (ViewGroup) activity.getWindow().getDecorView();
            if (host.getChildCount() > 0) {
                taken.add(host.getChildAt(0));
            }
        } else if (slideStyle == SLIDING_CONTENT) {
            host = (ViewGroup) activity.findViewById(android.R.id.content);
            for (int i = 0; i < host.getChildCount(); i++) {
                taken.add(host.getChildAt(i));
            }
        } else {
            throw new IllegalArgumentException("slideStyle must be SLIDING_WINDOW or SLIDING_CONTENT");
        }
        for (int i = 0; i < taken.size(); i++) {
            View child = taken.get(i);
            host.removeView(child);
            addView(child, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        host.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutId, menu, false));
    }

    public void setMenu(View view) {
        menuView = putIn(menu, view);
    }

    public void setSecondaryMenu(int layoutId) {
        secondaryMenuView = putIn(secondaryMenu,
                LayoutInflater.from(getContext()).inflate(layoutId, secondaryMenu, false));
    }

    private static View putIn(FrameLayout container, View view) {
        if (view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.removeAllViews();
            container.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    /** The left menu's view, or null before setMenu. */
    public View getMenu() {
        return menuView;
    }

    /** The right menu's view, or null before setSecondaryMenu. */
    public View getSecondaryMenu() {
        return secondaryMenuView;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    /** (Spelled as the app calls it.) */
    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    /** Closes whichever menu shows, or else opens the left one. */
    public void toggle() {
        toggle(true);
    }

    /** As toggle(); the stand-in does not animate. */
    public void toggle(boolean animate) {
        if (isShowing(menu) || isShowing(secondaryMenu)) {
            showContent();
        } else {
            open(menu, secondaryMenu, openListener);
        }
    }

    public void showSecondaryMenu() {
        open(secondaryMenu, menu, secondaryOpenListener);
    }

    private void open(FrameLayout which, FrameLayout other, OnOpenListener listener) {
        other.setVisibility(GONE);
        if (isShowing(which)) {
            return;
        }
        scrim.setVisibility(VISIBLE);
        which.setVisibility(VISIBLE);
        which.bringToFront();
        if (listener != null) {
            listener.onOpen();
        }
    }

    private void showContent() {
        menu.setVisibility(GONE);
        secondaryMenu.setVisibility(GONE);
        scrim.setVisibility(GONE);
    }

    private static boolean isShowing(View container) {
        return container.getVisibility() == VISIBLE;
    }

    /** A horizontal swipe opens a menu when the touch mode allows it (rightwards the left one, leftwards the right one). */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchModeAbove == TOUCHMODE_NONE || isShowing(menu) || isShowing(secondaryMenu)) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                boolean anywhere = touchModeAbove == TOUCHMODE_FULLSCREEN;
                if (dx > 0 && menuView != null && (anywhere || downX < edgeMargin)) {
                    open(menu, secondaryMenu, openListener);
                    return true;
                }
                if (dx < 0 && secondaryMenuView != null && (anywhere || downX > getWidth() - edgeMargin)) {
                    open(secondaryMenu, menu, secondaryOpenListener);
                    return true;
                }
            }
        }
        return false;
    }
}
