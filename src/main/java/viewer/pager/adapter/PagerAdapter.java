/*
 * Supplies guide pages to a ViewPager from three parallel resource-ID arrays, where position n
 * uses element n of each.
 */
package viewer.pager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldazo.abib.R;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {
	public LayoutInflater inflater;
	public int[] imageResIds = null;
	public int[] textImageResIds = null;
	public int[] stepTextResIds = null;

	public PagerAdapter(LayoutInflater inflater, int[] imageResIds, int[] textImageResIds, int[] stepTextResIds) {
		this.inflater = inflater;

		this.imageResIds = imageResIds;
		this.textImageResIds = textImageResIds;
		this.stepTextResIds = stepTextResIds;
	}

	@Override
	public int getCount() {
		// The count comes from imageResIds alone, so the other two arrays must be at least as long
		// or instantiateItem throws ArrayIndexOutOfBoundsException.
		return imageResIds.length;
	}

	/**
	 * One guide page: its number image, its text image and its step text.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching, so the page is added explicitly below and returned as the
		// key isViewFromObject matches.
		View page = inflater.inflate(R.layout.abib_app_guide_page, container, false);
		((ImageView) page.findViewById(R.id.imgGuideNum)).setImageResource(imageResIds[position]);
		((ImageView) page.findViewById(R.id.imgGuideTxt)).setImageResource(textImageResIds[position]);
		((TextView) page.findViewById(R.id.txtGuideStep)).setText(stepTextResIds[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view returned by instantiateItem, so it can be removed directly.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
