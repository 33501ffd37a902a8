package com.briredor.adapters;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briredor.model.vo.TutorialVO;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.TutorialActivity;

import java.util.List;

/**
 * One page per tutorial item with its title, description and, when set, its note. The picture
 * behind the pages is switched by the activity.
 */
public class TutorialAdapter extends PagerAdapter {

    private final TutorialActivity activity;
    private final List<TutorialVO> items;

    public TutorialAdapter(TutorialActivity activity, List<TutorialVO> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TutorialVO item = items.get(position);
        View page = LayoutInflater.from(activity).inflate(R.layout.tutorial_page, container, false);
        ((TextView) page.findViewById(R.id.tutorialTitle)).setText(item.getTitle());
        ((TextView) page.findViewById(R.id.tutorialDescription)).setText(item.getDescription());
        TextView note = (TextView) page.findViewById(R.id.tutorialNote);
        note.setText(item.getNote());
        note.setVisibility(TextUtils.isEmpty(item.getNote()) ? View.GONE : View.VISIBLE);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
