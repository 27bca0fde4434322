package com.norretro.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaro.sdks.game.manager.GameConfigStore;
import com.bralaro.util.DisplayUtil;
import com.bralaro.util.ResUtil;

/**
 * The round menu button. A tap opens or closes the menu; a drag moves it, shows the hide target
 * and, on release, docks it to the nearer side edge and saves the place. After IDLE_DELAY
 * untouched it tucks half of itself behind its edge.
 */
public class FloatButtonView extends FrameLayout {
    /**
     * In milliseconds, as postDelayed takes it.
     */
    static final long IDLE_DELAY = 3000;

    private final Activity activity;
    private final int size;
    private final int screenWidth;
    private final int screenHeight;
    private final int touchSlop;
    private final ImageView iconView;
    private final TextView badgeView;

    private AbsoluteLayout.LayoutParams params;
    private int dockX;
    private int dockY;
    private boolean menuShowing;
    private int noteNum = 0;

    private float downX;
    private float downY;
    private boolean dragging;

    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            // Half of the button goes behind the edge it is docked to.
            iconView.setImageResource(ResUtil.getDrawableId("vsgm_tony_float_icon_hide"));
            // Docked left gives -size/2, docked right gives screenWidth - size/2. With size 100
            // and width 1080, x is -50 or 1030.
            params.x = getDockSide() ? -size / 2 : screenWidth - size / 2;
            requestLayout();
        }
    };

    public FloatButtonView(Activity activity, int size) {
        super(activity);
        this.activity = activity;
        this.size = size;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        // Movement of fewer pixels than this on both axes still counts as a tap.
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        iconView = new ImageView(activity);
        iconView.setImageResource(ResUtil.getDrawableId("vsgm_tony_float_icon"));
        addView(iconView, new LayoutParams(size, size));

        // The unread badge, as on the menu's service entry.
        badgeView = new TextView(activity);
        badgeView.setBackgroundResource(ResUtil.getDrawableId("vsgm_tony_float_num_bg"));
        badgeView.setTextColor(Color.WHITE);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        int badgeSize = DisplayUtil.dpToPx(activity, 20);
        LayoutParams lp = new LayoutParams(badgeSize, badgeSize);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        addView(badgeView, lp);
        // Stays hidden for now, because noteNum is still 0.
        setNoteNumVisible(true);
    }

    /** Keeps the given params: the button moves by changing their x and y. */
    public void setParams(AbsoluteLayout.LayoutParams params) {
        this.params = params;
        // The params' place at this moment becomes the dock position.
        this.dockX = params.x;
        this.dockY = params.y;
    }

    /** true when docked to the left edge. */
    public boolean getDockSide() {
        // Any dockX other than 0 counts as the right edge.
        return dockX == 0;
    }

    /** Back to where the button was docked before the last drag. */
    public void resetPosition() {
        params.x = dockX;
        params.y = dockY;
        requestLayout();
    }

    public void startIdleTimer() {
        // Removed first, so repeated starts keep one pending runnable and restart the delay.
        removeCallbacks(idleRunnable);
        postDelayed(idleRunnable, IDLE_DELAY);
    }

    /** Stops the timer and brings a tucked button back out. */
    public void cancelIdleTimer() {
        removeCallbacks(idleRunnable);
        iconView.setImageResource(ResUtil.getDrawableId("vsgm_tony_float_icon"));
        // Moves only when x has left the dock place, as it does when tucked.
        if (params.x != dockX) {
            params.x = dockX;
            requestLayout();
        }
    }

    public void setMenuShowing(boolean showing) {
        this.menuShowing = showing;
    }

    public void setNoteNum(int num) {
        // Negative counts become 0, which hides the badge.
        noteNum = num > 0 ? num : 0;
        badgeView.setText(noteNum + "");
        setNoteNumVisible(noteNum > 0);
    }

    public void setNoteNumVisible(boolean visible) {
        // Even when asked to show, the badge appears only while the count is above 0.
        badgeView.setVisibility((visible && noteNum > 0) ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        GameMenuController controller = GameMenuController.getInstance(activity);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the moving view does not shift the reference point.
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                cancelIdleTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Below the touch slop on both axes, the gesture is still a tap.
                if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop)
                    break;
                // Starting a drag closes an open menu, once per drag.
                if (!dragging && menuShowing) {
                    controller.toggleMainMenu();
                    cancelIdleTimer();
                }
                dragging = true;
                // Moves from the dock place by the total offset since the press.
                controller.layoutWithinBounds(this, dockX + (int) dx, dockY + (int) dy);
                // Reads back the view's place, which layoutWithinBounds may have changed.
                params.x = getLeft();
                params.y = getTop();
                controller.showHintView();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // A press without a drag is a tap.
                    controller.toggleMainMenu();
                    break;
                }
                dragging = false;
                if (!controller.hintView.isHighlighted()) {
                    // Docks to the nearer side edge and keeps the place as percentages.
                    params.x = params.x + size / 2 < screenWidth / 2 ? 0 : screenWidth - size;
                    dockX = params.x;
                    dockY = params.y;
                    // Y is saved as a percent of travel. With screenHeight 1920, size 120 and y
                    // 900, this gives 900*100/1800 = 50.
                    GameConfigStore.setMenuPosition(dockX == 0 ? 0 : 100, dockY * 100 / (screenHeight - size));
                    requestLayout();
                    startIdleTimer();
                }
                // On the highlighted target this asks whether to hide the menu.
                controller.showHideMenuDialog();
                break;
        }
        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }
}
