/*
 * Runs a swipeable onboarding walkthrough of nine hard-coded pages, each pairing text shown by the
 * ViewPager's TutorialAdapter with a background image faded in by a ViewSwitcher. onCreate reads
 * the settings-mode flag and fills the page list, then builds the views, the dot indicator and the
 * first image, in an order where each step depends on the one before. Every page change updates
 * the image, the indicator and which of the Skip and Start buttons is visible. Leaving through
 * either button closes the activity, first opening AccountActivity unless it was launched in
 * settings mode.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.crashlytics.android.Crashlytics;
import com.briredor.adapters.TutorialAdapter;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.model.vo.TutorialVO;
import com.briredor.signup.AccountActivity;
import com.briredor.utils.Log;
import com.briredor.view.BubbleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity used to show tutorial information to the user.
 */
public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Boolean intent extra; when true, leaving the tutorial only closes it instead of also opening
     * AccountActivity.
     */
    public static final String SETTINGS_MODE_EXTRA = "settings.mode.extra";

    private static final String TAG = TutorialActivity.class.getName();
    /**
     * Passed as the distance argument of BubbleIndicator.initBubbles.
     */
    private static final int BUBBLE_DISTANCE = 20;

    /**
     * Page data used by the pager adapter, the indicator's dot count and the image lookup in
     * updateImage; it must be filled before any of them is set up.
     */
    private List<TutorialVO> tutorialItemList = new ArrayList<TutorialVO>();
    private BubbleIndicator bubbleIndicator;
    private ViewSwitcher imageSwitcher;
    
    private boolean isSettingsMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionbarTitle(getString(R.string.tutorial));
        // initList must run before initView and initBubbleIndicator, which size the adapter and
        // the dots from the list. It must also precede updateImage(0), which reads item 0 through
        // the switcher that initView creates.
        initModel();
        initList();
        initView();
        initBubbleIndicator();
        updateImage(0);

        BrireDorUsersStateUtils.addScreenViewed("Tutorial");
    }

    @Override
    public int getContentView() {
        return R.layout.tutorial;
    }

    private void initModel() {
        Intent input = getIntent();
        if (null != input) {
            // Defaults to false when the extra is absent, and a null intent leaves the field false
            // as well.
            isSettingsMode = input.getBooleanExtra(SETTINGS_MODE_EXTRA, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        updateImage(position);
        bubbleIndicator.setCurrentPosition(position);
        // if last item, hide skip button
        if (position == tutorialItemList.size() - 1) {
            hideSkipButton();
            showStartButton();
        } else {
            showSkipButton();
            hideStartButton();
        }
    }

    @Override
    public void onClick(View v) {
        // Skip and Start behave the same way: outside settings mode, AccountActivity is started
        // before this activity finishes; in settings mode it only finishes.
        switch (v.getId()) {
        case R.id.btnSkip:
            if (!isSettingsMode) {
                startMainTabbedActivity();
            }
            finish();
            break;
        case R.id.btnStart:
            if (!isSettingsMode) {
                startMainTabbedActivity();
            }
            finish();
            break;
        default:
            break;
        }

    }

    /**
     * Passes every touch event to the ViewPager as well.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pager is also handed each event before normal dispatch. Any exception it throws is
        // reported to Crashlytics and logged, not rethrown, so dispatch to the rest of the screen
        // still runs.
        ViewPager pager = (ViewPager) findViewById(R.id.tutorialPager);
        try {
            pager.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Error when trying to send touch event to pager");
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initBubbleIndicator() {
        bubbleIndicator = (BubbleIndicator) findViewById(R.id.bubbleIndicator);
        // The dot count equals the number of tutorial items, so the list must already be filled
        // here.
        bubbleIndicator.initBubbles(tutorialItemList.size(), BUBBLE_DISTANCE, R.drawable.bg_orient_dot, R.drawable.bg_orient_dot_selected);
        bubbleIndicator.setCurrentPosition(0);
    }

    @SuppressWarnings("unused")
    private void nextTutorialItem() {
        ViewPager pager = (ViewPager) findViewById(R.id.tutorialPager);
        // Advances one page with animation; moving past the last index (nextIndex equal to the
        // size, 9 here) ends the tutorial the same way the buttons do.
        int nextIndex = pager.getCurrentItem() + 1;
        pager.setCurrentItem(nextIndex, true);

        if (nextIndex == tutorialItemList.size()) {
            if (!isSettingsMode) {
                startMainTabbedActivity();
            }
            finish();
        }
    }

    private void initView() {
        imageSwitcher = (ViewSwitcher) findViewById(R.id.imageHolder);
        // ViewSwitcher.setFactory calls this to create its two children, so the switcher
        // alternates between two center-cropped ImageViews.
        ViewSwitcher.ViewFactory factory = new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                ImageView myView = new ImageView(TutorialActivity.this);
                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return myView;
            }
        };
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        // Keeps the first image from fading in when the activity opens.
        imageSwitcher.setAnimateFirstView(false);
        imageSwitcher.setFactory(factory);

        ViewPager pager = (ViewPager) findViewById(R.id.tutorialPager);
        TutorialAdapter adapter = new TutorialAdapter(TutorialActivity.this, tutorialItemList);
        pager.setAdapter(adapter);
        // This activity receives page changes, which drive onPageSelected.
        pager.setOnPageChangeListener(this);

        Button btnSkip = (Button) findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this);

        Button btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);

        // The initial button state matches page 0: Skip visible, Start gone.
        showSkipButton();
        hideStartButton();
    }

    private void startMainTabbedActivity() {
        Intent startMain = new Intent(this, AccountActivity.class);
        startActivity(startMain);
    }

    private void hideSkipButton() {
        Button btnSkip = (Button) findViewById(R.id.btnSkip);
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        btnSkip.setVisibility(View.GONE);
    }

    private void showSkipButton() {
        Button btnSkip = (Button) findViewById(R.id.btnSkip);
        btnSkip.setVisibility(View.VISIBLE);
    }

    private void hideStartButton() {
        Button btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setVisibility(View.GONE);
    }

    private void showStartButton() {
        Button btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setVisibility(View.VISIBLE);
    }

    private void updateImage(int position) {
        // Writes the new image into the hidden child and then shows it, so the previous image
        // fades out while the new one fades in; position must be a valid index into the list.
        final ImageView imageView = (ImageView) imageSwitcher.getNextView();
        imageView.setImageResource(tutorialItemList.get(position).getImageResId());
        imageSwitcher.showNext();
    }

    /**
     * Initialize tutorial items
     */
    private void initList() {
        // Items appear in the order they are added here, which also fixes the last index that
        // onPageSelected checks.
        TutorialVO item1 = new TutorialVO();
        item1.setTitle("Welcome!");
        item1.setDescription("Use BrireDor to save any printed coupon to your Android, so you'll never again forget them at home. Here's how to get started..");
        item1.setImageResId(R.drawable.bg_orient_welcome);
        tutorialItemList.add(item1);

        TutorialVO item2 = new TutorialVO();
        item2.setTitle("Getting Started");
        item2.setDescription("When you find a coupon in the mail, newspaper, or wherever (even the ones under the couch), launch this app!");
        item2.setImageResId(R.drawable.bg_orient_get_started);
        tutorialItemList.add(item2);

        TutorialVO item3 = new TutorialVO();
        item3.setTitle("Snapping");
        item3.setDescription("Put the coupon on a level surface and tap the Snap button. Turn your phone so it's the same orientation as the coupon, and " +
        		"position the phone squarely above it.");
        item3.setImageResId(R.drawable.bg_orient_snapping);
        tutorialItemList.add(item3);

        TutorialVO item4 = new TutorialVO();
        item4.setTitle("Photo Tips");
        item4.setDescription("1. Only snip one coupon at a time. Use crop tool if necessary.\n" +
        					"2. All text should be right-side up. Rotate if oriented incorrectly.\n" +
        					"3. Make sure the text is clearly readable and not blurry.");
        item4.setImageResId(R.drawable.bg_orient_phototips);
        tutorialItemList.add(item4);

        TutorialVO item5 = new TutorialVO();
        item5.setTitle("Scanning");
        item5.setDescription("Now, the cool part. We scan all the text, images, and barcodes to create a digital version of the coupon. This " +
        		"can take a few minutes, but it's worth the wait.");
        item5.setImageResId(R.drawable.bg_orient_scanning);
        tutorialItemList.add(item5);

        TutorialVO item6 = new TutorialVO();
        item6.setTitle("Notifications");
        item6.setDescription("Once scanning is complete, we'll remind you when you've arrived at a store you have offers for, or when a coupon is" +
        		" about to expire. Sweet, huh?");
        item6.setImageResId(R.drawable.bg_orient_notifications);
        tutorialItemList.add(item6);
        
        TutorialVO item7 = new TutorialVO();
        item7.setTitle("Redemption");
        item7.setDescription("To redeem, simply display the barcode, promo code, or full-screen view of coupon image to a cashier.");
        // Only this item sets a note.
        item7.setNote("Note: BrireDor does not currently support manufacturers coupons or redemption at grocery stores, but we will enable this in future updates.");
        item7.setImageResId(R.drawable.bg_orient_redemption);
        tutorialItemList.add(item7);

        TutorialVO item8 = new TutorialVO();
        item8.setTitle("Feedback");
        item8.setDescription("Be sure to report whether your coupon worked. This helps us learn which stores are easier and harder to redeem at. Use " +
        		"the success-rating badge to identify a problem ahead of time.");
        item8.setImageResId(R.drawable.bg_orient_feedback);
        tutorialItemList.add(item8);
        
        TutorialVO item9 = new TutorialVO();
        item9.setTitle("Search & discover");
        item9.setDescription("Visit the Search screen to access BrireDor's giant database of shared offers. " +
        		"And head to Discover to see featured coupons or browse all of the deals shared by people you follow.");
        item9.setImageResId(R.drawable.bg_orient_discover);
        tutorialItemList.add(item9);

    }

}
