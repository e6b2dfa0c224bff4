/*
 * Shows a permission setup guide taken from the shared manager's customGuide and sends the user to
 * that guide's settings intent. onCreate inflates the guide's layout into a stub. The fixed
 * layouts only get the app name and icon; the common resource layout instead loads downloaded
 * steps into a paged view with indicator, previous, next and setup buttons. When there are no
 * steps, it shows a battery tips panel or opens settings at once. The viewPager and setupClicked
 * fields tie onCreate, the button listener and onResume together, and each screen opening and
 * button tap is logged under a brand_type_name key.
 */
package com.cylalor.permissionguide.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

import android.support.v7.app.AppCompatActivity;
import unnamed.GuideDownloader;
import unnamed.GuideInfo;
import unnamed.GuideTracker;
import unnamed.GuideUtils;
import unnamed.GuidePageView;
import unnamed.GuidePager;
import unnamed.GuidePagerAdapter;
import unnamed.PageBinder;
import android.support.v4.view.PagerAdapter;
import unnamed.PgManager;
import unnamed.AppRes;
import unnamed.ViewHolderFactory;

public class PermissionGuideActivity extends AppCompatActivity {

    /**
     * Copied from the manager in onCreate; when it is null the activity finishes at once,
     * otherwise its intent is what launchSettings starts and its brand, type and name form every
     * tracker key.
     */
    GuideInfo guideInfo;

    /**
     * Stays null for the fixed layouts. It is also assigned in the battery panel path, so there
     * onResume does not close the screen after setup.
     */
    ViewPager viewPager = null;
    /**
     * Set only by the setup button and read by onResume.
     */
    boolean setupClicked = false;
    /**
     * -1 means no layout is known; onCreate then returns before any content view is set.
     */
    private int layoutResId = -1;
    /**
     * Copied from guideInfo.type only for the common layout and passed to parseGuideSteps to pick
     * which steps are read.
     */
    private int guideType;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait unless the utility allows landscape.
        if (!GuideUtils.isLandscapeAllowed(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        guideInfo = PgManager.getInstance().customGuide;
        if (guideInfo != null) {
            layoutResId = guideInfo.layoutId;
            // Returns without finishing or setting a content view.
            if (layoutResId == -1) {
                return;
            }
        } else {
            finish();
            return;
        }

        setContentView(AppRes.LayoutRes.pg_activity_permission);
        ViewStub importPanel = findViewById(AppRes.IdRes.stub_import);
        // The layout resource must be set before inflate; innerView is the root used for all
        // per-layout lookups below.
        importPanel.setLayoutResource(layoutResId);
        View innerView = importPanel.inflate();
        // Looked up from the whole window, so each call binds the first view with that id anywhere
        // in the activity layout or the inflated guide.
        findViewById(AppRes.IdRes.btn_setup).setOnClickListener(clickListener);
        findViewById(AppRes.IdRes.close).setOnClickListener(clickListener);

        if (layoutResId == AppRes.LayoutRes.pg_dialog_pm_huawei_guide) {
            TextView tvStep2 = innerView.findViewById(AppRes.IdRes.tv_step2);
            // The step text is formatted with the configured app name, and the same name and icon
            // are then shown beside it.
            tvStep2.setText(getString(AppRes.StringRes.pg_permission_guide_huawei_popup_2, PgManager.getInstance().config.appName));

            TextView tvAppName = innerView.findViewById(AppRes.IdRes.tv_appname);
            tvAppName.setText(PgManager.getInstance().config.appName);

            ImageView ivIcon = innerView.findViewById(AppRes.IdRes.iv_icon);
            ivIcon.setImageResource(PgManager.getInstance().config.iconResId);
        } else if (layoutResId == AppRes.LayoutRes.pg_dialog_pm_huawei_protect_app_guide) {
            TextView textView = innerView.findViewById(AppRes.IdRes.tv_step);
            textView.setText(getString(AppRes.StringRes.pg_permission_guide_huawei_protect, PgManager
                    .getInstance().config.appName));

            TextView tvAppName = innerView.findViewById(AppRes.IdRes.tv_appname);
            tvAppName.setText(PgManager.getInstance().config.appName);

            ImageView ivIcon = innerView.findViewById(AppRes.IdRes.iv_icon);
            ivIcon.setImageResource(PgManager.getInstance().config.iconResId);
        } else if (layoutResId == AppRes.LayoutRes.pg_dialog_pm_xiaomi_guide) {
            TextView tvAppName = innerView.findViewById(AppRes.IdRes.tv_appname);
            tvAppName.setText(PgManager.getInstance().config.appName);

            ImageView ivIcon = innerView.findViewById(AppRes.IdRes.iv_icon);
            ivIcon.setImageResource(PgManager.getInstance().config.iconResId);
        } else if (layoutResId == AppRes.LayoutRes.pg_samsung_guide_common) {
            // Only the common layout reads its content from files in the manager's guide directory
            // rather than from fixed resources.
            guideType = guideInfo.type;
            File guideDir = new File(PgManager.getInstance().guideDirPath);
            //获取数据
            List list = new ArrayList<>();
            JSONObject jsonObject = GuideDownloader.getInstance().readGuideInfo(guideDir);
            // parseGuideSteps fills the raw list from the JSON read out of the guide directory;
            // the list's size alone decides which branch follows.
            GuideDownloader.getInstance().parseGuideSteps(jsonObject, list, guideDir, guideType);
            // With no steps, either the battery tips panel is shown in place of the pager, or
            // settings are opened directly.
            if (list.size() == 0) {
                if (guideInfo.showBatteryGuide) {
                    /** set battery optimization */
                    LinearLayout pgBatteryCommonLayout = innerView.findViewById(AppRes.IdRes.pg_battery_common_layout);
                    pgBatteryCommonLayout.setVisibility(View.VISIBLE);

                    viewPager = (ViewPager) innerView.findViewById(AppRes.IdRes.pg_guide_view_pager);
                    viewPager.setVisibility(View.GONE);

                    TextView pgBatteryOptTip1 = innerView.findViewById(AppRes.IdRes.pg_battery_opt_tip_1);
                    TextView pgBatteryOptTip2 = innerView.findViewById(AppRes.IdRes.pg_battery_opt_tip_2);
                    TextView pgBatteryOptTip3 = innerView.findViewById(AppRes.IdRes.pg_battery_opt_tip_3);

                    // Each tip string gets an opening and a closing font tag wrapped around its
                    // highlighted words; the second tip also receives the app name.
                    String pgBatteryOptTip1Res = getResources().getString(AppRes.StringRes
                            .pg_battery_common_guide_step_1, "<font color = \"#FFAC00\"><b>", "" +
                            "</b></font>");
                    String pgBatteryOptTip2Res = getResources().getString(AppRes.StringRes
                            .pg_battery_common_guide_step_2, "<font color = \"#FFAC00\"><b>", "" +
                            "</b></font>", PgManager.getInstance().config.appName);
                    String pgBatteryOptTip3Res = getResources().getString(AppRes.StringRes
                            .pg_battery_common_guide_step_3, "<font color = \"#FFAC00\"><b>", "" +
                            "</b></font>");

                    // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API
                    // 24, so older devices use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        pgBatteryOptTip1.setText(Html.fromHtml(pgBatteryOptTip1Res, Html.FROM_HTML_MODE_LEGACY));
                        pgBatteryOptTip2.setText(Html.fromHtml(pgBatteryOptTip2Res, Html.FROM_HTML_MODE_LEGACY));
                        pgBatteryOptTip3.setText(Html.fromHtml(pgBatteryOptTip3Res, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        pgBatteryOptTip1.setText(Html.fromHtml(pgBatteryOptTip1Res));
                        pgBatteryOptTip2.setText(Html.fromHtml(pgBatteryOptTip2Res));
                        pgBatteryOptTip3.setText(Html.fromHtml(pgBatteryOptTip3Res));
                    }

                    // In the battery panel only the setup button is visible, relabelled with the
                    // battery setup text.
                    TextView nextButton = innerView.findViewById(AppRes.IdRes.layout_vp_next);
                    nextButton.setVisibility(View.GONE);

                    TextView battertSetupButton = innerView.findViewById(AppRes.IdRes.btn_setup);
                    battertSetupButton.setVisibility(View.VISIBLE);
                    battertSetupButton.setText(AppRes.StringRes.pg_battery_common_guide_setup);
                } else {
                    // No steps and no battery panel: go straight to the settings intent, then
                    // close this screen.
                    launchSettings(true);
                    finish();
                }
                return;
            }
            viewPager = (ViewPager) innerView.findViewById(AppRes.IdRes.pg_guide_view_pager);
            // The adapter is built over the step list and calls the factory to create a
            // GuidePageView for each page.
            GuidePager pager = new GuidePager<>(viewPager);
            CircleIndicator indicator = (CircleIndicator) innerView.findViewById(AppRes.IdRes.guide_page_indicator);
            ViewHolderFactory factory = new ViewHolderFactory() {
                @Override
                public PageBinder create() {
                    return new GuidePageView();
                }
            };
            pager.adapter = new GuidePagerAdapter<>(list, factory);
            pager.viewPager.setAdapter(pager.adapter);
            // notify the pager's observer and all registered observers of the new data
            PagerAdapter adapter = pager.adapter;
            // The indicator is attached after the adapter is set and notified, so it can count the
            // pages.
            adapter.notifyDataSetChanged();
            indicator.setViewPager(viewPager);

            final View setupButton = innerView.findViewById(AppRes.IdRes.btn_setup);
            final View previousButton = innerView.findViewById(AppRes.IdRes.iv_previous);
            final View nextButton = innerView.findViewById(AppRes.IdRes.layout_vp_next);

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = viewPager.getCurrentItem();
                    // Stops at the first page.
                    if (index > 0) {
                        index--;
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = viewPager.getCurrentItem();
                    int count = viewPager.getAdapter().getCount();
                    // Stops at the last index; with 3 pages, index 2 does not move.
                    if (index < count - 1) {
                        index++;
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // With one page the page change handler would never switch to the setup button, so the
            // buttons are set here directly.
            if (list.size() == 1) {
                //只有一页
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                setupButton.setVisibility(View.VISIBLE);
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    int count = viewPager.getAdapter().getCount();
                    if (count > 1) {
                        if (position == 0) {
                            previousButton.setVisibility(View.GONE);
                        } else {
                            previousButton.setVisibility(View.VISIBLE);
                        }
                        if (position == count - 1) {
                            setupButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.GONE);
                        } else {
                            setupButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        previousButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        setupButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

            });
        }
    }

    /**
     * One shared listener handles both the setup and close buttons.
     */
    private View.OnClickListener clickListener = new ButtonClickListener();

    final class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Setup logs the tap, marks setupClicked for onResume and launches the guide's intent.
            if (v.getId() == AppRes.IdRes.btn_setup) {

                if (guideInfo != null) {
                    GuideTracker.getInstance().logEvent("PGuide", guideInfo.brand +
                            "_" + guideInfo.type + "_" + guideInfo.name, "setup");
                }

                //去设置权限
                setupClicked = true;
                launchSettings(true);

            } else if (v.getId() == AppRes.IdRes.close) {

                if (guideInfo != null) {
                    GuideTracker.getInstance().logEvent("PGuide", guideInfo.brand +
                            "_" + guideInfo.type + "_" + guideInfo.name, "close");
                }

                // launchSettings(false) only finishes the activity.
                launchSettings(false);

            }

        }
    }

    /**
     * With launch true it rewinds any pager to its first page and starts the guide's intent. It
     * logs setup-success, or on any exception logs setup-failed plus the exception class name. The
     * activity stays open. With launch false it finishes.
     */
    private void launchSettings(boolean launch) {

        if (launch) {

            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }

            try {
                startActivity(guideInfo.intent);

                //tracker result message
                if (guideInfo != null) {

                    GuideTracker.getInstance().logEvent("PGuide", guideInfo.brand + "_"
                            + guideInfo.type + "_" + guideInfo.name, "setup-success");

                }

            } catch (Exception e) {

                e.printStackTrace();

                GuideTracker.getInstance().logEvent("PGuide", guideInfo.brand + "_"
                        + guideInfo.type + "_" + guideInfo.name, "setup-failed");

                GuideTracker.getInstance().logEvent("PGuide", guideInfo.brand + "_"
                        + guideInfo.type + "_" + guideInfo.name, "exception-" + e.getClass().getName());

            }
            // Skips finish so the user comes back to this screen; onResume decides whether to
            // close it.
            return;

        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After setup, only screens without a pager close on return; paged guides stay open so the
        // steps can be read again.
        if (viewPager == null && setupClicked) {
            finish();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The label appended to "open-" is one of two fixed strings: one for the built-in layouts
        // and one for the downloaded resource layout.
        String guideType = "内置";
        if (layoutResId == AppRes.LayoutRes.pg_samsung_guide_common) {
            guideType = "资源";
        }

        if (guideInfo != null) {
            GuideTracker.getInstance().logEvent("PGuide", guideInfo.brand +
                    "_" + guideInfo.type + "_" + guideInfo.name, "open-" + guideType);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
