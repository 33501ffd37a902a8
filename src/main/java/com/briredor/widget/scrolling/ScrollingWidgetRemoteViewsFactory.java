/*
 * Supplies the rows for the widget's scrolling list. onCreate and onDataSetChanged rebuild
 * mRowData from LastRequestCache as a flat list: for each section, a header row followed by that
 * section's items. getViewAt then renders each entry by its type, and coupon rows download their
 * thumbnail inline. New data reaches the list only after DownloadFreshWidgetDataService writes the
 * cache and calls notifyAllWidgetsThatDataSetChanged.
 */
package com.briredor.widget.scrolling;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.briredor.model.widget.WidgetItem;
import com.briredor.model.widget.WidgetModel;
import com.briredor.snipsnapapp.R;
import com.briredor.tasks.SimpleImageLoader;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ScrollingWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    public static final String TAG = ScrollingWidgetRemoteViewsFactory.class.getSimpleName();

    public static final String EXTRA_ROW_POSITION = "com.briredor.widget.EXTRA_ROW_POSITION";

    /**
     * Holds WidgetItem and HeaderScrollingWidgetRowModel entries mixed in display order, so the
     * element type is Object.
     */
    private List<Object> mRowData = new ArrayList<>();
    private Context mContext;
    private final int mImageSidePx;

    public ScrollingWidgetRemoteViewsFactory(Context context) {
        mContext = context;
        // getDimension converts the dimen resource to pixels, and the cast truncates: 55.5 px
        // becomes 55.
        mImageSidePx = (int)mContext.getResources().getDimension(R.dimen.widget_coupon_row_image_side);
    }

    @Override
    public int getCount() {
        return mRowData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which shift whenever rows change, so hasStableIds returns false.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public RemoteViews getViewAt(int position) {
        Object modelRow = mRowData.get(position);
        // An entry of any other type gives null.
        return (modelRow instanceof WidgetItem
                ? renderCouponRow((WidgetItem)modelRow, position)
                : (modelRow instanceof HeaderScrollingWidgetRowModel
                        ? renderHeaderRow((HeaderScrollingWidgetRowModel)modelRow, position)
                        : null));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private RemoteViews renderCouponRow(WidgetItem model, int position) {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.scrolling_widget_coupon_row);
        rv.setTextViewText(R.id.line1, model.getLine1());
        rv.setTextViewText(R.id.line2, model.getLine2());
        rv.setTextViewText(R.id.line3, model.getLine3());
        rv.setTextViewText(R.id.line4, model.getLine4());

        // Downloading inline is allowed because the host calls getViewAt off the main thread.
        Bitmap bm = SimpleImageLoader.downloadBitmap(model.getThumbnail_url(), mImageSidePx, mImageSidePx);
        if (bm != null) {
            rv.setImageViewBitmap(R.id.imgThumb, bm);
        } else {
            // A missing or failed image shows a plain white fill instead.
            rv.setImageViewResource(R.id.imgThumb, android.R.color.white);
        }

        // Completes the list's ACTION_VIEW template with this coupon's URL as data, so tapping the
        // row opens that URL.
        Intent fillInIntent = new Intent(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUrl())));
        rv.setOnClickFillInIntent(R.id.itemContainer, fillInIntent);

        return rv;
    }

    private RemoteViews renderHeaderRow(HeaderScrollingWidgetRowModel model, int position) {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.scrolling_widget_header_row);
        rv.setTextViewText(R.id.lblSectionHeader, model.getHeaderText());

        return rv;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two row layouts, coupon and header.
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
        populateRowData();
    }

    private void populateRowData() {
        WidgetModel widgetModel = LastRequestCache.getLastRequest(mContext);

        // Cleared before reading, so an empty or unparseable cache leaves the list empty rather
        // than stale.
        mRowData.clear();

        if (widgetModel != null) {
            Log.d(TAG, "Widget: Populating row data; timestamp " + widgetModel.getTimestamp());

            // For example, two sections of 3 and 2 items give 7 rows: header, 3 items, header, 2
            // items.
            for (WidgetModel.WidgetSection section : widgetModel.getSections()) {
                mRowData.add(new HeaderScrollingWidgetRowModel(section.getName()));

                for (WidgetItem item : section.getItems()) {
                    mRowData.add(item);
                }
            }
        }
    }

    @Override
    public void onDataSetChanged() {
        Log.d(TAG, "Widget: onDataSetChanged");
        // Called after notifyAppWidgetViewDataChanged; the host then asks for getCount and
        // getViewAt again.
        populateRowData();
    }

    @Override
    public void onDestroy() {

    }
}
