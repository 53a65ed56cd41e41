/*
 * Builds one center-cropped ImageView per drawable id up front and hands those same views to a
 * ViewPager. instantiateItem attaches the view at a position to the container and returns it as
 * the page key, and destroyItem detaches it again. The views live as long as the adapter, so each
 * page's view is created once and reused whenever the pager comes back to it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One full-page image per drawable id. The pages are built at once, so a caller can reach any of
 * them through getPositionView before the pager shows it.
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private final List<ImageView> views = new ArrayList<ImageView>();

    public ImageViewPagerAdapter(Context context, int[] drawables) {
        for (int drawable : drawables) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(drawable);
            views.add(imageView);
        }
    }

    public View getPositionView(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so an identity check is enough to match them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
