/*
 * Floating menu bar of entry buttons whose visibility comes from config flags, with a number badge
 * on the service entry. Each tap first resets the menu state and then acts only if a user is
 * signed in. It may open a page in MVMainActivity through the winType and URL extras, show a
 * confirm dialog, open the community view, or start a clean task that reports to the clean view.
 * showWithAnim and hideWithAnim play horizontal scale animations and hide the buttons while they
 * run. setItemVisible toggles only entries whose flag is VISIBLE, so entries hidden by config stay
 * hidden.
 */
package com.norretro.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralaro.account.AccountManager;
import com.bralaro.account.StatReporter;
import com.bralaro.account.po.MobUser;
import com.bralaro.define.InstallListReader;
import com.bralaro.sdks.clean.task.CleanStatusListener;
import com.bralaro.sdks.clean.task.CleanTask;
import com.bralaro.sdks.clean.task.LinkOpener;
import com.bralaro.sdks.clean.type.TaskType;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.manager.GameConfigStore;
import com.bralaro.sdks.game.manager.PageType;
import com.bralaro.util.DisplayUtil;
import com.bralaro.util.ResUtil;
import com.bralaro.widget.dialog.DialogUtil;

public class MenuFloatView extends FrameLayout implements View.OnClickListener {

    private View menuMainView;

    private TextView badgeView;
    /**
     * These flags hold the visibility value read from config in initViews; only topicFlag is
     * refreshed later, by updateTopicFlag.
     */
    private int serviceFlag;
    /**
     * Number shown on the badge; the badge is visible only while this is above 0 and the items are
     * shown.
     */
    private int noteNum = 0;
    private int giftFlag;
    private int accountFlag;
    private int homepageFlag;
    private int facebookFlag;
    private int cleanFlag;
    private int topicFlag;
    Activity activity;

    public MenuFloatView(Activity context) {
        super(context);
        this.activity = context;
        initViews(activity);
    }

    /**
     * Each config flag goes straight into setVisibility, so the config values must be View
     * visibility constants (VISIBLE, INVISIBLE or GONE).
     */
    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(ResUtil.getLayoutId("vsgm_tony_float_menu"), this);

        menuMainView = findViewById(ResUtil.getViewId("menu_main_view"));
        //账号
        View v = findViewById(ResUtil.getViewId("tvAccount"));
        v.setOnClickListener(this);
        accountFlag = GameConfigStore.getConfigFlag("menu_account");
        v.setVisibility(accountFlag);
        //礼包
        v = findViewById(ResUtil.getViewId("tvGift"));
        v.setOnClickListener(this);
        giftFlag = GameConfigStore.getConfigFlag("menu_gift");
        v.setVisibility(giftFlag);
        //首页
        v = findViewById(ResUtil.getViewId("tvHomePage"));
        v.setOnClickListener(this);
        homepageFlag = GameConfigStore.getConfigFlag("menu_homepage");
        v.setVisibility(homepageFlag);
        //客服
        v = findViewById(ResUtil.getViewId("tvService"));
        v.setOnClickListener(this);
        serviceFlag = GameConfigStore.getConfigFlag("menu_service");
        v.setVisibility(serviceFlag);
        // Kept so the badge can be anchored for the service entry after the other entries are set
        // up.
        View serviceView = v;
        //facebook
        v = findViewById(ResUtil.getViewId("tvFB"));
        v.setOnClickListener(this);
        facebookFlag = GameConfigStore.getConfigFlag("menu_facebook");
        v.setVisibility(facebookFlag);
        //clean
        v = findViewById(ResUtil.getViewId("tvClean"));
        v.setOnClickListener(this);
        cleanFlag = GameConfigStore.getConfigFlag("menu_clean");
        v.setVisibility(cleanFlag);
        //topic
        v = findViewById(ResUtil.getViewId("tvTopic"));
        v.setOnClickListener(this);
        topicFlag = GameConfigStore.getConfigFlag("menu_topic");
        v.setVisibility(topicFlag);
        findViewById(ResUtil.getViewId("tvHidden")).setOnClickListener(this);

        // Runs after all flags are read, because addBadge checks serviceFlag.
        addBadge(serviceView);
    }

    private void addBadge(View anchor) {
        // The badge is created only if the service entry is visible at start. Every later badge
        // method checks badgeView for null, so with no badge they only update noteNum.
        if (serviceFlag == View.VISIBLE) {
            badgeView = new TextView(activity);
            badgeView.setBackgroundResource(ResUtil.getDrawableId("vsgm_tony_float_num_bg"));
            badgeView.setTextColor(Color.WHITE);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            badgeView.setPadding(0, 0, DisplayUtil.dpToPx(activity, 3), DisplayUtil.dpToPx(activity, 4));

            // A 20 dp square added to this FrameLayout at the top right, 6 dp in from the right
            // edge.
            int size = DisplayUtil.dpToPx(activity, 20);
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = DisplayUtil.dpToPx(activity, 6);
            lp.gravity = Gravity.RIGHT | Gravity.TOP;

            addView(badgeView, lp);
        }
        // noteNum is still 0 here, so this keeps a new badge hidden until setNoteNum gives a
        // positive count.
        setNoteNumVisible(true);

    }

    /**
     * noteNum is stored even when there is no badge. A count of 0 or less goes through
     * clearNoteNum, which resets it to 0 and hides the badge.
     */
    public void setNoteNum(int num) {
        noteNum = num;
        if (badgeView != null) {
            if (noteNum > 0) {
                badgeView.setText(num + "");
                badgeView.setVisibility(View.VISIBLE);
            } else {
                clearNoteNum();
            }
        }
    }

    public void clearNoteNum() {
        noteNum = 0;
        setNoteNumVisible(false);
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space. E.g. visible true with noteNum 3 shows
     * it, while noteNum 0 hides it whatever visible is.
     */
    public void setNoteNumVisible(boolean visible) {
        if (badgeView != null) {
            badgeView.setVisibility((visible && noteNum > 0) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // resetMenuState runs before the user check, so a tap with no signed-in user still resets
        // the menu but opens nothing.
        AccountManager accountMgr = AccountManager.getInstance();
        Intent it = new Intent(activity, MVMainActivity.class);
        MobUser user = accountMgr.getCurrentUser();
        GameMenuController.getInstance(activity).resetMenuState();
        if (user == null) {
            return;
        }
        // Every page uses the same MVMainActivity intent, and the winType extra selects the page.
        if (v.getId() == ResUtil.getViewId("tvAccount")) {
            StatReporter.reportButtonClick(1);
            it.putExtra("winType", PageType.Account.toString());
            activity.startActivity(it);

        } else if (v.getId() == ResUtil.getViewId("tvHomePage")) {
            StatReporter.reportButtonClick(2);
            // A user whose type equals "0", ignoring case, gets the upgrade dialog instead. Other
            // types open the home page URL as a web page with a token request.
            if (user.getType().equalsIgnoreCase("0")) {
                showUpgradeDialog();
            } else {
                it.putExtra("URL", accountMgr.getHomePageUrl());
                it.putExtra("requestToken", true);
                it.putExtra("winType", PageType.Web.toString());
                activity.startActivity(it);
            }

        } else if (v.getId() == ResUtil.getViewId("tvGift")) {
            StatReporter.reportButtonClick(3);
            // Same user-type check as the home page, but it opens the gift URL.
            if (user.getType().equalsIgnoreCase("0")) {
                showUpgradeDialog();
            } else {
                it.putExtra("URL", accountMgr.getGiftUrl());
                it.putExtra("winType", PageType.Web.toString());
                it.putExtra("requestToken", true);
                activity.startActivity(it);
            }

        } else if (v.getId() == ResUtil.getViewId("tvService")) {
            StatReporter.reportButtonClick(4);
            // A non-empty service URL opens the Services page with no URL extra. A null or empty
            // one opens the service web URL as a plain web page.
            if (accountMgr.getServiceUrl() != null && accountMgr.getServiceUrl().length() > 0) {
                it.putExtra("winType", PageType.Services.toString());
            } else {
                it.putExtra("URL", accountMgr.getServiceWebUrl());
                it.putExtra("winType", PageType.Web.toString());
            }
            activity.startActivity(it);
        } else if (v.getId() == ResUtil.getViewId("tvHidden")) {
            Resources res = activity.getResources();
            String strDone = res.getString(ResUtil.getStringId("vsgm_tony_btn_done"));
            String strCancel = res.getString(ResUtil.getStringId("vsgm_tony_btn_cancel"));
            String hidden = res.getString(ResUtil.getStringId("okgame_menu_hide_msg"));
            // Cancel just closes the dialog; done starts the Hidden page through the SDK's intent
            // instead of the shared intent.
            AlertDialog.Builder builder = DialogUtil.createBuilder(activity, "OrbitPlay", hidden);
            builder.setNegativeButton(strCancel, null);
            builder.setPositiveButton(strDone, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent it = BralaRoSDK.getMobIconIntent(PageType.Hidden.toString());
                    activity.startActivity(it);
                }
            });
            builder.show();
        } else if (v.getId() == ResUtil.getViewId("tvFB")) {
            // Opens the Facebook URL as a web page without a click report.
            it.putExtra("URL", accountMgr.getFacebookUrl());
            it.putExtra("winType", PageType.Web.toString());
            activity.startActivity(it);
        } else if (v.getId() == ResUtil.getViewId("tvClean")) {
            // The menu is expanded and the clean task started before the clean view is toggled.
            // The task reports to whatever listener getCleanBg returns. The install and link state
            // passed along match the checks openTargetApp uses on a later tap.
            GameMenuController.getInstance(activity).expandMainMenu();
            startCleanTask(GameMenuController.getInstance(activity).getCleanBg());
            GameMenuController.getInstance(activity).toggleCleanBg(isCleanAppInstalled(), hasCleanLink());
            StatReporter.reportButtonClick(8);
        } else if (v.getId() == ResUtil.getViewId("tvTopic")) {
            BralaRoSDK.getInstance().popCommunityView();
        }
    }

    /**
     * The topic flag is refreshed first so a config change is applied before toggling. The badge
     * follows: shown only when visibility is VISIBLE and noteNum is positive.
     */
    final void setItemVisible(int visibility) {
        updateTopicFlag();
        if (accountFlag == View.VISIBLE) {
            View btn = findViewById(ResUtil.getViewId("tvAccount"));
            btn.setVisibility(visibility);
        }
        if (giftFlag == View.VISIBLE) {
            View btn = findViewById(ResUtil.getViewId("tvGift"));
            btn.setVisibility(visibility);
        }
        if (homepageFlag == View.VISIBLE) {
            View btn = findViewById(ResUtil.getViewId("tvHomePage"));
            btn.setVisibility(visibility);
        }
        if (serviceFlag == View.VISIBLE) {
            View btn = findViewById(ResUtil.getViewId("tvService"));
            btn.setVisibility(visibility);
        }
        if (cleanFlag == View.VISIBLE) {
            View btn = findViewById(ResUtil.getViewId("tvClean"));
            btn.setVisibility(visibility);
        }
        if (facebookFlag == View.VISIBLE) {
            View btn = findViewById(ResUtil.getViewId("tvFB"));
            btn.setVisibility(visibility);
        }
        if (topicFlag == View.VISIBLE) {
            View btn = findViewById(ResUtil.getViewId("tvTopic"));
            btn.setVisibility(visibility);
        }
        setNoteNumVisible(visibility == View.VISIBLE);
    }

    public void setDirection(boolean left) {
        // 54 dp of padding goes on the side the menu is anchored to and 0 on the other; e.g. at
        // density 2, left gives 108 px of left padding.
        int oneSide = DisplayUtil.dpToPx(activity, 54), otherSide = DisplayUtil.dpToPx(activity, 0);
        if (left) {
            menuMainView.setPadding(oneSide, menuMainView.getPaddingTop(), otherSide,
                    menuMainView.getPaddingBottom());
        } else {
            menuMainView.setPadding(otherSide, menuMainView.getPaddingTop(), oneSide,
                    menuMainView.getPaddingBottom());
        }
        invalidate();
    }

    public void updateTopicFlag() {
        // Updates only when the config value changed. A newly visible topic starts INVISIBLE and
        // is remeasured with unspecified specs before the next setItemVisible shows it; a newly
        // hidden one is hidden at once.
        if (topicFlag != GameConfigStore.getConfigFlag("menu_topic")) {
            topicFlag = GameConfigStore.getConfigFlag("menu_topic");
            if (topicFlag == View.VISIBLE) {
                findViewById(ResUtil.getViewId("tvTopic")).setVisibility(View.INVISIBLE);
                measure(0, 0);
            } else {
                findViewById(ResUtil.getViewId("tvTopic")).setVisibility(topicFlag);
                measure(0, 0);
            }
        }
    }

    public void showWithAnim(boolean left) {
        setDirection(left);
        setItemVisible(View.INVISIBLE);
        // The pivot sits 10% or 90% across, near the anchored edge, so the menu grows out from
        // that side.
        float pivotX = left ? 0.1f : 0.9f;
        // Width scales from 0 to 110% in 150 ms; outAnim then settles it back to 100% in 100 ms.
        // Height stays at full size throughout.
        ScaleAnimation inAnim = new ScaleAnimation(0f, 1.10f, 1f, 1f, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, 0.5f);
        inAnim.setDuration(150);

        final ScaleAnimation outAnim = new ScaleAnimation(1.10f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, 0.5f);
        outAnim.setDuration(100);
        outAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The buttons reappear only after both stages finish, so they are never shown
                // mid-scale.
                setItemVisible(View.VISIBLE);
            }
        });
        inAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This chains the second stage: outAnim starts when inAnim ends, on this same
                // view.
                startAnimation(outAnim);
            }
        });
        startAnimation(inAnim);
    }

    public void hideWithAnim(boolean left) {
        // The buttons are hidden before the collapse starts. The menu then shrinks to 0 width
        // about the same edge pivot in 150 ms.
        setItemVisible(View.INVISIBLE);
        float pivotX = left ? 0.1f : 0.9f;
        ScaleAnimation inAnim = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, 0.5f);
        inAnim.setDuration(150);
        inAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the whole view once the collapse ends; showWithAnim does not make it
                // visible again, so the caller must do that.
                setVisibility(View.INVISIBLE);
            }
        });

        startAnimation(inAnim);
    }

    /**
     * Confirms an upgrade; done opens the UpgradeAccount page through the SDK intent, and cancel
     * just closes.
     */
    private void showUpgradeDialog() {
        Resources res = activity.getResources();
        String strDone = res.getString(ResUtil.getStringId("vsgm_tony_btn_done"));
        String strCancel = res.getString(ResUtil.getStringId("vsgm_tony_btn_cancel"));
        String upgrade = res.getString(ResUtil.getStringId("vsgm_tony_float_dialog_upgrade_account"));
        AlertDialog.Builder builder = DialogUtil.createBuilder(activity, "OrbitPlay", upgrade);
        builder.setNegativeButton(strCancel, null);
        builder.setPositiveButton(strDone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = BralaRoSDK.getMobIconIntent(PageType.UpgradeAccount.toString());
                activity.startActivity(it);
            }
        });
        builder.show();
    }

    /**
     * A new CleanTask is made on each tap; the listener is set before execute so it receives the
     * status.
     */
    private void startCleanTask(CleanStatusListener cleanStatusListener) {
        CleanTask task = new CleanTask(TaskType.CLEAN);
        task.setListener(cleanStatusListener);
        task.execute();
    }


    /**
     * Same test as CleanFloatView.openTargetApp: a non-empty package that is installed.
     */
    private boolean isCleanAppInstalled() {
        String pkg = LinkOpener.getCleanPackage();
        return !TextUtils.isEmpty(pkg) && InstallListReader.isInstalled(getContext(), pkg);
    }

    /**
     * True for any non-empty link; null and "" both count as no link.
     */
    private boolean hasCleanLink() {
        String link = LinkOpener.getCleanLink();
        return !TextUtils.isEmpty(link);
    }
}
