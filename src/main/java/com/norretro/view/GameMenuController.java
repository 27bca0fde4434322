/*
 * Keeps one transparent AbsoluteLayout over the activity's decor view and manages four floating
 * views on it: a main menu button docked to the left or right edge, a note button that opens
 * beside it, a clean-background strip and a hint area at the bottom center. One instance is shared
 * through getInstance until clearInstance drops it, and the constructor also starts the Facebook
 * SDK from the account config. addAllViews must run before the show, toggle and state methods,
 * because those use the views and their layout params without null checks. The add order matters
 * because the note button's measured size sizes the other views.
 */
package com.norretro.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

public class GameMenuController
{
    private Activity activity;

    /**
     * Shared instance that holds the activity from the first getInstance call until clearInstance.
     */
    private static GameMenuController instance;

    /**
     * Full-screen transparent overlay that owns every floating view, placed by absolute pixel x,y.
     */
    private AbsoluteLayout rootLayout;

    /**
     * Removing a view keeps these params, so a re-added view returns to its last params. The
     * exception is mainMenuParams, which addMainMenu builds anew each time.
     */
    private AbsoluteLayout.LayoutParams mainMenuParams;
    private AbsoluteLayout.LayoutParams hintParams;
    private AbsoluteLayout.LayoutParams cleanBgParams;
    private AbsoluteLayout.LayoutParams noteButtonParams;

    FloatButtonView mainMenuView;
    private MenuFloatView noteButton;
    HideHintView hintView;
    private CleanFloatView cleanBgView;

    /**
     * Measured size of the note button, set by addNoteButton and zero before it runs. buttonHeight
     * is also the side of the square main menu button.
     */
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Screen size in pixels, read once in the constructor and not updated afterwards.
     */
    private int screenWidth;
    private int screenHeight;

    private GameMenuController(Activity activity)
    {
        this.activity = activity;
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;

        this.rootLayout = new AbsoluteLayout(this.activity);
        this.rootLayout.setTag("BralaRoMenu");
        this.rootLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
        ViewGroup rootContainer = (ViewGroup) activity.getWindow().getDecorView();
        // As the last child added to the decor view, the overlay is drawn above the activity's
        // content.
        rootContainer.addView(this.rootLayout, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Facebook is set up only when the account config exists. A missing FBid key or a failed
        // init is swallowed, so the menu still builds.
        JSONObject fbSettings = com.bralaro.account.AccountManager.getInstance().getConfig(activity);
        if(fbSettings != null) {
            try {
                FacebookSdk.setApplicationId(fbSettings.getString("FBid"));
                FacebookSdk.sdkInitialize(activity);
            }
            catch (Exception e) {
            }
        }
    }

    public static GameMenuController getInstance(Activity activity)
    {
        // Later calls return the first instance even when given a different activity;
        // clearInstance must run before a new one can be built.
        if (instance == null) instance = new GameMenuController(activity);
        return instance;
    }

    private void addMainMenu()
    {
        if (this.mainMenuView == null) {
            this.mainMenuView = new FloatButtonView(this.activity, this.buttonHeight);
            // Saved position is given as percentages of the free screen space
            int[] pos = com.bralaro.sdks.game.manager.GameConfigStore.getMenuPosition();
            if (pos != null) {
                // The horizontal value is a dock edge, so anything other than 0 (left) or 100
                // (right) becomes 0. A vertical value outside 0..100 becomes 0, and no saved value
                // means top-left.
                if ((pos[0] != 0) && (pos[0] != 100)) {
                    pos[0] = 0;
                }
                if ((pos[1] < 0) || (pos[1] > 100))
                    pos[1] = 0;
            }
            else {
                pos = new int[2];
            }

            // The percentages scale the space left after the button's size, so 100 puts the button
            // flush with the edge. With a 1080x1920 screen, a 120 px button and pos {100, 50}, x0
            // = 960*100/100 = 960 and y0 = 1800*50/100 = 900.
            int x0 = (this.screenWidth - this.buttonHeight) * pos[0] / 100;
            int y0 = (this.screenHeight - this.buttonHeight) * pos[1] / 100;

            this.mainMenuParams = new AbsoluteLayout.LayoutParams(this.buttonHeight, this.buttonHeight, x0, y0);
            this.mainMenuView.setParams(this.mainMenuParams);
            this.rootLayout.addView(this.mainMenuView, this.mainMenuParams);
            this.mainMenuView.invalidate();
            this.mainMenuView.startIdleTimer();
        }
    }

    public void removeMainMenu() {
        if (this.mainMenuView != null) {
            removeViewFromParent(this.mainMenuView);
            this.mainMenuView = null;
        }
    }

    private void addNoteButton() {
        if (this.noteButton == null) {
            this.noteButton = new MenuFloatView(this.activity);
            // A zero-size UNSPECIFIED spec asks for the view's natural size; the measured size is then
            // reused as the menu button size.
            this.noteButton.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            this.buttonWidth = this.noteButton.getMeasuredWidth();
            this.buttonHeight = this.noteButton.getMeasuredHeight();

            if (this.noteButtonParams == null) {
                // Starts at 0,0; toggleMainMenu moves it next to the main menu before it is shown.
                this.noteButtonParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
            }
            this.rootLayout.addView(this.noteButton, this.noteButtonParams);
            // Added hidden; toggleMainMenu and expandMainMenu make it visible.
            this.noteButton.setVisibility(View.INVISIBLE);
        }
    }

    public void removeNoteButton() {
        if (this.noteButton != null) {
            removeViewFromParent(this.noteButton);
            this.noteButton = null;
        }
    }

    private void addCleanBgView() {
        if (this.cleanBgView == null) {
            this.cleanBgView = new CleanFloatView(this.activity);
            this.cleanBgView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (this.cleanBgParams == null) {
                // The width spans the note button plus the main menu button, so mainMenuParams
                // must already exist: addMainMenu has to run first, as addAllViews ensures.
                this.cleanBgParams = new AbsoluteLayout.LayoutParams(this.buttonWidth + this.mainMenuParams.width, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
            }
            this.cleanBgView.setCleanBgAnimSize(this.buttonHeight);
            this.rootLayout.addView(this.cleanBgView, this.cleanBgParams);
            this.cleanBgView.setVisibility(View.INVISIBLE);
        }
    }

    public void removeCleanBgView() {
        if (this.cleanBgView != null) {
            removeViewFromParent(this.cleanBgView);
            this.cleanBgView = null;
        }
    }

    public void addHintView() {
        if (this.hintView == null) {
            this.hintView = new HideHintView(this.activity);
            // The hint is 70% of 133x104 dp. It sits centered horizontally with its bottom on the
            // screen's bottom edge, and its params are computed only once.
            int param_w = (int) (0.7D * com.bralaro.util.DisplayUtil.dpToPx(this.activity, 133.0F));
            int param_h = (int) (0.7D * com.bralaro.util.DisplayUtil.dpToPx(this.activity, 104.0F));
            if (this.hintParams == null) {
                this.hintParams = new AbsoluteLayout.LayoutParams(param_w, param_h, (this.screenWidth - param_w) / 2, this.screenHeight - param_h);
            }
            this.rootLayout.addView(this.hintView, this.hintParams);
            this.hintView.setVisibility(View.INVISIBLE);
        }
    }

    public void removeHintView() {
        if (this.hintView != null) {
            removeViewFromParent(this.hintView);
            this.hintView = null;
        }
    }

    private void removeViewFromParent(View view) {
        // A view that was never attached has a null parent and is simply skipped.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
    }

    public void resetMenuState() {
        // Collapsed state: the badge count shows on the main button, the note button is hidden and
        // the idle timer runs again.
        this.mainMenuView.setNoteNumVisible(true);
        this.noteButton.setNoteNumVisible(false);
        this.noteButton.setVisibility(View.INVISIBLE);
        this.mainMenuView.setMenuShowing(false);
        this.mainMenuView.startIdleTimer();
    }

    /**
     * Opposite of resetMenuState: the count moves to the note button, and the idle timer stops
     * while the menu is open.
     */
    public void expandMainMenu() {
        this.mainMenuView.setNoteNumVisible(false);
        this.noteButton.setNoteNumVisible(true);
        this.noteButton.setVisibility(View.VISIBLE);
        this.mainMenuView.setMenuShowing(true);
        this.mainMenuView.cancelIdleTimer();
    }

    /**
     * Sets the same badge and visibility state as resetMenuState, but does not restart the idle
     * timer; instead it redraws the button and the overlay.
     */
    public void showMainMenu() {
        this.mainMenuView.setNoteNumVisible(true);
        this.noteButton.setNoteNumVisible(false);
        this.noteButton.setVisibility(View.INVISIBLE);
        this.mainMenuView.setMenuShowing(false);
        this.mainMenuView.invalidate();
        this.rootLayout.invalidate();
    }

    public void showHintView() {
        this.hintView.setVisibility(View.VISIBLE);
        // The highlight is on whenever the main button's rectangle touches the hint area;
        // showHideMenuDialog reads it later.
        this.hintView.setHighlight(isHintOverlapping());
    }

    public void addAllViews() {
        // Order matters: addNoteButton sets the button size that addMainMenu uses, and
        // addCleanBgView reads mainMenuParams created by addMainMenu.
        addNoteButton();
        addHintView();
        addMainMenu();
        addCleanBgView();
    }

    public void removeAllViews() {
        removeMainMenu();
        removeNoteButton();
        removeHintView();
        removeCleanBgView();
    }

    /**
     * Only drops the static reference; the views stay attached unless removeAllViews ran first.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * Clamps a position so the view's measured box stays on screen, then lays the view out
     * directly without changing its params. With a screen width of 1080 and a measured width of
     * 120, x = 1000 gives x0 = 960 and x = -30 gives 0. A view wider than the screen ends with a
     * negative x0, because the right-edge cap is applied last.
     */
    public void layoutWithinBounds(View view, int x, int y) {
        int x0 = x;
        int y0 = y;

        if (x0 < 0) {
            x0 = 0;
        }
        if (x0 > this.screenWidth - view.getMeasuredWidth()) {
            x0 = this.screenWidth - view.getMeasuredWidth();
        }
        if (y0 < 0) {
            y0 = 0;
        }
        if (y0 > this.screenHeight - view.getMeasuredHeight()) {
            y0 = this.screenHeight - view.getMeasuredHeight();
        }

        view.layout(x0, y0, x0 + view.getMeasuredWidth(), y0 + view.getMeasuredHeight());
        view.invalidate();
    }

    /**
     * Used for the clean-background view. x is limited by the note button's measured width rather
     * than this view's width, and y is only capped at the bottom, so a negative y is kept.
     */
    private void layoutNoteButton(View view, int x, int y) {
        int x0 = x;
        int y0 = y;

        if (x0 < 0) {
            x0 = 0;
        }
        if (x0 > this.screenWidth - this.noteButton.getMeasuredWidth()) {
            x0 = this.screenWidth - this.noteButton.getMeasuredWidth();
        }

        if (y0 > this.screenHeight - view.getMeasuredHeight()) {
            y0 = this.screenHeight - view.getMeasuredHeight();
        }

        view.layout(x0, y0, x0 + view.getMeasuredWidth(), y0 + view.getMeasuredHeight());
        view.invalidate();
    }

    public CleanFloatView getCleanBg()
    {
        return this.cleanBgView;
    }

    public void showHideMenuDialog()
    {
        String hideMsg;
        // The dialog appears only when the menu was dropped on the highlighted hint. In both cases
        // the hint is hidden at the end.
        if (this.hintView.isHighlighted()) {
            // resetPosition runs before the layout that places the button at mainMenuParams,
            // clamped to the screen.
            this.mainMenuView.resetPosition();

            layoutWithinBounds(this.mainMenuView, this.mainMenuParams.x, this.mainMenuParams.y);

            Resources res = this.activity.getResources();

            String textDone = res.getString( com.bralaro.util.ResUtil.getStringId("vsgm_tony_btn_done")	);
            String textCancel = res.getString(	com.bralaro.util.ResUtil.getStringId("vsgm_tony_btn_cancel")	);

            hideMsg = res.getString( com.bralaro.util.ResUtil.getStringId("okgame_menu_hide_msg") );

            AlertDialog.Builder builder = com.bralaro.widget.dialog.DialogUtil.createBuilder(this.activity,	"BralaRo", hideMsg);

            // Cancel, done and dismissal by cancel each get their own listener holding this
            // controller.
            builder.setNegativeButton(textCancel, new HideMenuCancelClickListener(this));

            builder.setPositiveButton(textDone, new HideMenuConfirmClickListener(this));

            builder.setOnCancelListener(new HideMenuDialogCancelListener(this));

            builder.show();

            this.mainMenuView.setVisibility(View.INVISIBLE);
        }
        this.hintView.setVisibility(View.INVISIBLE);
    }

    public void setNoteNum(int num)
    {
        // The null checks let the count be set before the views exist or after they are removed.
        if (this.mainMenuView != null) {
            this.mainMenuView.setNoteNum(num);
        }
        if (this.noteButton != null)
            this.noteButton.setNoteNum(num);
    }

    public void toggleMainMenu() {
        // A visible note button means the menu is open, so this branch closes it; the other branch
        // opens it.
        if (this.noteButton.getVisibility() == View.VISIBLE) {
            this.noteButton.hideWithAnim(this.mainMenuView.getDockSide());
            resetMenuState();
        }
        else {
            this.noteButton.updateTopicFlag();
            this.noteButton.setVisibility(View.VISIBLE);
            this.mainMenuView.setNoteNumVisible(false);
            this.noteButton.setNoteNumVisible(true);

            // A menu at x 0 counts as left-docked. Any other x puts the note button flush with the
            // right edge, so a 1080 screen and a note width of 300 give x 780. Both cases keep the
            // menu's y.
            if (this.mainMenuParams.x == 0) {
                this.noteButtonParams.x = 0;
                this.noteButtonParams.y = this.mainMenuParams.y;
            } else {
                this.noteButtonParams.x = (this.screenWidth - this.noteButton.getMeasuredWidth());
                this.noteButtonParams.y = this.mainMenuParams.y;
            }

            this.noteButton.setVisibility(View.VISIBLE);
            this.mainMenuView.setMenuShowing(true);
            layoutWithinBounds(this.noteButton, this.noteButtonParams.x, this.noteButtonParams.y);
            this.noteButton.showWithAnim(this.mainMenuView.getDockSide());
            this.cleanBgView.setCompleteMargin(this.mainMenuParams.x, this.mainMenuView.getWidth());
        }
    }

    public void toggleCleanBg(boolean accelerated, boolean extended) {
        toggleCleanBgView(accelerated, extended);
    }

    public void toggleCleanBgView(boolean accelerated, boolean extended) {
        if (this.cleanBgView.getVisibility() == View.VISIBLE) {
            this.cleanBgView.setVisibility(View.INVISIBLE);
        } else {
            // The strip is centered vertically on the menu button: menu y 900, height 120 and
            // strip height 80 give y = 900 + 20 = 920. On the right side it reuses the note
            // button's x, which toggleMainMenu sets.
            if (this.mainMenuParams.x == 0) {
                this.cleanBgParams.x = 0;
                this.cleanBgParams.y = (this.mainMenuParams.y + (this.mainMenuView.getHeight() - this.cleanBgView.getHeight()) / 2);
            } else {
                this.cleanBgParams.x = this.noteButtonParams.x;
                this.cleanBgParams.y = (this.mainMenuParams.y + (this.mainMenuView.getHeight() - this.cleanBgView.getHeight()) / 2);
            }

            this.cleanBgView.setVisibility(View.VISIBLE);
            layoutNoteButton(this.cleanBgView, this.cleanBgParams.x, this.cleanBgParams.y);
            this.cleanBgView.setVisibility(View.VISIBLE);
            this.cleanBgView.startEntryAnim(accelerated, extended);
        }
    }

    private boolean isHintOverlapping()
    {
        // Edges that only touch count as overlap, and only the menu's bottom is compared with the
        // hint's top. For a menu at x 450, width 120, y 1700, height 120 against a hint at x 400,
        // width 280, y 1720: 570 >= 400, 450 <= 680 and 1820 >= 1720, so the result is true.
        if ((this.mainMenuParams.x + this.mainMenuParams.width >= this.hintParams.x) &&
                (this.mainMenuParams.x <= this.hintParams.x + this.hintParams.width) &&
                (this.mainMenuParams.y + this.mainMenuParams.height >= this.hintParams.y)) {
            return true;
        }
        return false;
    }

    public boolean isMenuShowing()
    {
        // Checks actual visibility, not the open or closed state set by setMenuShowing.
        if ((instance != null) && (this.mainMenuView != null) && (this.mainMenuView.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    public void activateFacebookApp() {
        // Skipped when the SDK is not initialized or has no application id, for example when the
        // constructor found no config.
        if (FacebookSdk.isInitialized() && FacebookSdk.getApplicationId() != null)
            AppEventsLogger.activateApp(this.activity, FacebookSdk.getApplicationId());
    }

    public void deactivateFacebookApp() {
        // Counterpart of activateFacebookApp, with the same guard.
        if (FacebookSdk.isInitialized() && FacebookSdk.getApplicationId() != null)
            AppEventsLogger.deactivateApp(this.activity, FacebookSdk.getApplicationId());
    }
}
