/*
 * Floating panel that plays a clean-up sequence: an entry fade and scale, a spinning icon, a
 * shrink of the icon background, then the result text, and later a fade-out. startEntryAnim resets
 * the run state and starts the chain. The later steps go through listener objects attached to each
 * animation, which use the package-private fields and methods here. onStatusChanged keeps the
 * latest clean result, and CleanAnimationListener reads it when the shrink ends. A tap on the icon
 * background acts only in accelerated or extended mode after the result shows; it opens the clean
 * app or its link.
 */
package com.norretro.view;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaro.define.InstallListReader;
import com.bralaro.sdks.clean.CleanStatus;
import com.bralaro.sdks.clean.task.CleanStatusListener;
import com.bralaro.sdks.clean.task.LinkOpener;
import com.bralaro.util.DisplayUtil;
import com.bralaro.util.ResUtil;

public class CleanFloatView extends FrameLayout implements View.OnClickListener, CleanStatusListener {

    private Activity activity;
    private View cleanCompleteView;                   //加速完成后提示的view;
    View cleanIconBg;
    private ImageView cleanIcon;                 //加速中转动的图标;
    TextView accelerateText;                   			//加速提示文本;
    TextView accelerateTextSecond;               //加速提示文本;
    ImageView extensionIcon;             //加速提示图标

    private RotateAnimation rotateAnim;       //加速图标旋转的动画；
    private ShrinkAnimation shrinkAnim;
    private AnimationSet entryAnim;

    /**
     * Both are set by startShrinkAnim on each shrink. startOffset is always 0 there, so
     * targetWidth is this view's width minus the complete view's side margins and 2 dp.
     */
    int startOffset;
    int targetWidth;
    /**
     * Latest status from onStatusChanged; startEntryAnim clears it to null so a result from an
     * earlier run is not reused.
     */
    CleanStatus cleanStatus;
    /**
     * Delay in ms before resetRunnable runs after a result shows. startEntryAnim sets it to 5000
     * in accelerated or extended mode and to 1000 otherwise.
     */
    long resetDelay = 1000;

    private boolean accelerated = false;
    private boolean extended = false;

    boolean ready = false;  //结果是否已显示，可点击
    boolean clicked = false;  //是否已点击

    //结果显示后延时执行的复位任务;
    Runnable resetRunnable = new ResetRunnable(this);

    /**
     * The whole view is a click listener too, but onClick acts only for the clean_icon_bg id.
     */
    public CleanFloatView(Activity context) {
        super(context);
        this.activity = context;
        initViews(context);
        setOnClickListener(this);
    }

    private void initViews(Activity activity) {

        // Inflated into this FrameLayout. The ids looked up below must exist in this layout, since
        // the fields are used later without null checks.
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId("vsgm_tony_float_clear_view"), this);
        cleanCompleteView = findViewById(ResUtil.getViewId("clean_complete_view"));
        cleanIconBg = findViewById(ResUtil.getViewId("clean_icon_bg"));
        cleanIcon = (ImageView) findViewById(ResUtil.getViewId("clean_icon"));
        accelerateText = (TextView) findViewById(ResUtil.getViewId("accelerate_text"));
        accelerateTextSecond = (TextView) findViewById(ResUtil.getViewId("accelerate_text_second"));
        extensionIcon = (ImageView) findViewById(ResUtil.getViewId("extension_icon"));
        cleanIconBg.setOnClickListener(this);
    }

    //通过菜单位置调整加速完成view位置;
    public void setCompleteMargin(int side, int margin) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A side of 0 puts the margin on the left; any other value puts it on the right. Gravity
        // is RIGHT in both cases.
        if (side == 0) {
            lp.leftMargin = margin + DisplayUtil.dpToPx(activity, 0);
        } else {
            lp.rightMargin = margin;
            lp.leftMargin = DisplayUtil.dpToPx(activity, 0);
        }
        lp.gravity = Gravity.RIGHT;
        cleanCompleteView.setLayoutParams(lp);
    }

    //重设动画背景高度;
    public void setCleanBgAnimSize(int height) {
        ViewGroup.LayoutParams lp = cleanIconBg.getLayoutParams();
        // The cast requires the icon background's parent to be a RelativeLayout. The height is 4
        // dp less than given, e.g. 120 px at density 2 gives 112 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
        params.width = 0;
        params.height = height - DisplayUtil.dpToPx(activity, 4);
        cleanIconBg.setLayoutParams(lp);
    }

    //开始整体view过度动画;
    public void startEntryAnim(boolean accelerated, boolean extended) {
        this.accelerated = accelerated;
        this.extended = extended;
        ready = false;
        cleanStatus = null;
        // Clearing ready and cleanStatus above keeps taps and stale results out until this run
        // produces its own result.
        if (this.accelerated || this.extended) {
            resetDelay = 5000;
        } else {
            resetDelay = 1000;
        }
        // Built once and reused, sharing one interpolator. It fades in while scaling from 70% to
        // full size about a point 10% across and halfway down, over 300 ms.
        if (entryAnim == null) {
            entryAnim = new AnimationSet(true);
            ScaleAnimation scaleInAnim = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            entryAnim.addAnimation(alphaAnimation);
            entryAnim.addAnimation(scaleInAnim);
            entryAnim.setDuration(300);
            entryAnim.setAnimationListener(new EntryAnimationListener(this));
        }
        // Left padding of half the icon width; getWidth returns 0 if the icon has not been laid
        // out yet.
        cleanIconBg.setPadding(cleanIcon.getWidth() / 2, 0, 0, 0);
        cleanCompleteView.startAnimation(entryAnim);
    }

    //开始旋转动画;
    final void startRotateAnim() {
        // Built once: six full turns (2160 degrees) about the icon centre in 1800 ms, easing in
        // and out.
        if (rotateAnim == null) {
            rotateAnim = new RotateAnimation(0, 360 * 6, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            rotateAnim.setDuration(3 * 600);
            rotateAnim.setAnimationListener(new RotateAnimationListener(this));
        }
        cleanIcon.startAnimation(rotateAnim);
    }

    /**
     * 开始收缩动画。
     */
    final void startShrinkAnim() {
        // Unlike the entry and rotate animations, a new shrink animation and listeners are made on
        // each call. CleanAnimationListener shows the result when this 500 ms shrink ends.
        shrinkAnim = new ShrinkAnimation();
        shrinkAnim.setAnimationListener(new CleanAnimationListener(this));
        shrinkAnim.setDuration(500);
        shrinkAnim.setShrinkListener(new ShrinkListener(this));
        startOffset = 0;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cleanCompleteView.getLayoutParams();
        // E.g. width 600 px, left margin 40, right margin 0, and 2 dp at density 2 (4 px) give a
        // targetWidth of 556.
        targetWidth = getWidth() - lp.leftMargin - lp.rightMargin - startOffset - DisplayUtil.dpToPx(activity, 2);
        cleanIconBg.startAnimation(shrinkAnim);
    }

    //淡出加速完成view;
    final void hideCompleteView() {
        // The fade runs only when this view is VISIBLE; otherwise nothing starts and
        // CompleteAnimationListener is never attached.
        if (getVisibility() == VISIBLE) {
            AlphaAnimation animationAlpha = new AlphaAnimation(1, 0);
            animationAlpha.setDuration(500);
            animationAlpha.setAnimationListener(new CompleteAnimationListener(this));
            cleanCompleteView.startAnimation(animationAlpha);
        }
    }

    //显示加速/清理成功后的结果;
    final void showResult(String baseStatus, String extraStatus, String available) {
        // baseStatus must hold a format specifier for the orange percent span. E.g. available "35"
        // inserts " 35%" in orange, and the result is parsed as HTML.
        String str = String.format(baseStatus, "<font color=\"#ff802c\"> " + available + "%</font>");
        accelerateText.setText(Html.fromHtml(str));
        extensionIcon.setVisibility(VISIBLE);
        // Accelerated or extended mode shows the extends icon with 10 dp right padding and an HTML
        // second line. Otherwise it shows the finish icon and a plain resource text.
        if (accelerated || extended) {
            extensionIcon.setImageResource(ResUtil.getDrawableId("vsgm_tony_float_clean_extends_icon"));
            extensionIcon.setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 10), 0);
            accelerateTextSecond.setVisibility(VISIBLE);
            accelerateTextSecond.setText(Html.fromHtml(extraStatus + getContext().getString(ResUtil.getStringId("okgame_clean_deep_more_fluent"))));
        } else {
            extensionIcon.setImageResource(ResUtil.getDrawableId("vsgm_tony_float_clean_speed_up_finish_icon"));
            extensionIcon.setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
            accelerateTextSecond.setVisibility(VISIBLE);
            // The int overload of setText loads the string resource with that id.
            accelerateTextSecond.setText(ResUtil.getStringId("okgame_clean_deep_has_speed_up"));
        }
    }

    //已是最佳状态时显示附加提示;
    void updateStatusText(String text) {
        extensionIcon.setVisibility(VISIBLE);
        if (accelerated || extended) {
            extensionIcon.setImageResource(ResUtil.getDrawableId("vsgm_tony_float_clean_extends_icon"));
            extensionIcon.setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 10), 0);
            accelerateTextSecond.setVisibility(VISIBLE);
            accelerateTextSecond.setText(Html.fromHtml(text + getContext().getString(ResUtil.getStringId("okgame_clean_deep_more_supprise"))));
        } else {
            extensionIcon.setImageResource(ResUtil.getDrawableId("vsgm_tony_float_clean_speed_up_finish_icon"));
            extensionIcon.setPadding(DisplayUtil.dpToPx(activity, 5), 0, DisplayUtil.dpToPx(activity, 5), 0);
            accelerateTextSecond.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tap must be on the icon background, in accelerated or extended mode, with a result
        // shown and no earlier tap. clicked is set first so repeat taps are ignored until
        // CleanAnimationListener clears it on the next result.
        if (v.getId() == ResUtil.getViewId("clean_icon_bg") && (accelerated || extended) && ready && !clicked) {
            clicked = true;
            openTargetApp();
            hideCompleteView();
            GameMenuController.getInstance(activity).toggleMainMenu();
        }
    }


    //打开目标应用，未安装时打开链接;
    private void openTargetApp() {
        // Launches the package when it is non-empty and installed. Otherwise it opens the link,
        // and does nothing if the link is empty too.
        String pkg = LinkOpener.getCleanPackage();
        if (!TextUtils.isEmpty(pkg) && InstallListReader.isInstalled(getContext(), pkg)) {
            InstallListReader.openApp(getContext(), pkg);
        } else {
            String link = LinkOpener.getCleanLink();
            if (!TextUtils.isEmpty(link)) {
                InstallListReader.openLink(getContext(), link);
            }
        }
    }

    @Override
    public void onStatusChanged(CleanStatus status) {
        // Only the most recent status is kept and nothing is redrawn here; CleanAnimationListener
        // reads it when the shrink ends.
        Log.e("clean", status.getStatus() + "");
        cleanStatus = status;
    }
}
