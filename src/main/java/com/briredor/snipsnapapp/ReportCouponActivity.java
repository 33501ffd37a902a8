/*
 * Lets the user report a problem with a coupon: a radio group picks the reason, a text field holds
 * details, and the send menu item submits the report. Checking any radio button enables the send
 * item if it is disabled. Sending maps the checked button to a ReportCouponEnum, posts a
 * CouponReport through UpdatesService, records the report in external analytics and closes the
 * screen. The coupon object comes from the intent as a Parcelable, while the GUID sent in the
 * report is read from a separate extra.
 */
package com.briredor.snipsnapapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.CouponReport;
import com.briredor.model.coupons.CouponVO;
import com.briredor.utils.SystemUtils;

public class ReportCouponActivity extends BaseActivity {
    public static final String TAG = ReportCouponActivity.class.getName();

    public static final String KEY_ARG_REPORTED_COUPON = "KEY_ARG_REPORTED_COUPON";

    private MenuItem mSendButtonMenuItem;
    private RadioGroup radio;
    /**
     * Parcelable coupon from the launching intent, or null when the extra is absent; it is used
     * only for analytics.
     */
    private CouponVO mCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate so the window starts with the keyboard hidden, even
        // though the details field can take focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        BrireDorUsersStateUtils.addScreenViewed("Report Coupon");

        setActionbarTitle(getString(R.string.report_coupon));

        initWidgets();

        View view = findViewById(R.id.details);

        // Focus is also cleared from the details field so it does not bring the keyboard up.
        SystemUtils.hideKeyboard(view);
        view.clearFocus();

        Intent intent = getIntent();
        if (intent != null) {
            mCoupon = intent.getParcelableExtra(KEY_ARG_REPORTED_COUPON);
        }
    }

    public int getContentView() {
        return R.layout.report_coupon_screen;
    }

    @Override
    protected Integer getOptionMenuResId() {
        return R.menu.report_coupon;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        if (menu != null) {
            // Kept so the radio listener can enable it later.
            mSendButtonMenuItem = menu.findItem(R.id.send);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.send:
                doDone();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void initWidgets() {
        radio = (RadioGroup) findViewById(R.id.holder);
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                // Any radio selection enables sending; the check skips the call once the item is
                // already enabled.
                if (mSendButtonMenuItem != null
                        && !mSendButtonMenuItem.isEnabled()) {
                    mSendButtonMenuItem.setEnabled(true);
                }
            }
        });
    }

    /**
     * Reads the trimmed details, which may be empty, and the reason from the radio group, which is
     * Other when nothing is checked. The same reason text goes to both the server update and
     * analytics.
     */
    private void doDone() {
        EditText editDetails = (EditText) findViewById(R.id.details);
        String details = editDetails.getText().toString().trim();

        String couponGuid = getIntent().getStringExtra("extra.coupon.guid");
        CouponReport event = new CouponReport(couponGuid, getCouponEnumType().getText(), details);
        UpdatesService.getSerivce().sendUpdate(event);
        ExternalAnalytics.trackReportProblemForCoupon(mCoupon, details, getCouponEnumType().getText());

        finish();
    }

    /**
     * getCheckedRadioButtonId returns -1 when nothing is checked, which falls to OTHER, as does
     * any id not listed.
     */
    private ReportCouponEnum getCouponEnumType() {
        ReportCouponEnum result;

        RadioGroup rg = (RadioGroup) findViewById(R.id.holder);
        int idChecked = rg.getCheckedRadioButtonId();

        switch (idChecked) {
            case R.id.button1:
                result = ReportCouponEnum.NOT_COUPON;
                break;
            case R.id.button2:
                result = ReportCouponEnum.PRIVATE_INFORMATION;
                break;
            case R.id.button3:
                result = ReportCouponEnum.SINGLE_USER;
                break;
            case R.id.button4:
                result = ReportCouponEnum.MANUFACTURER;
                break;
            default:
                result = ReportCouponEnum.OTHER;
        }

        return result;
    }
}
