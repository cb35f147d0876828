package viewer.pager.adapter;

import a.b.c.j.l;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldazo.abib.R;

public class PagerAdapter extends l {
	public LayoutInflater inflater;
	public int[] pageStarts = null;
	public int[] pageEnds = null;
	public int[] pageCounts = null;

	public PagerAdapter(LayoutInflater inflater, int[] pageStarts, int[] pageEnds, int[] pageCounts) {
		this.inflater = inflater;

		this.pageStarts = pageStarts;
		this.pageEnds = pageEnds;
		this.pageCounts = pageCounts;
	}

	@Override
	public int getCount() {
		return pageStarts.length;
	}

	/**
	 * One guide page: its number image, its text image and its step text.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = inflater.inflate(R.layout.abib_app_guide_page, container, false);
		((ImageView) page.findViewById(R.id.imgGuideNum)).setImageResource(pageStarts[position]);
		((ImageView) page.findViewById(R.id.imgGuideTxt)).setImageResource(pageEnds[position]);
		((TextView) page.findViewById(R.id.txtGuideStep)).setText(pageCounts[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean a(View view, Object object) {
		return view == object;
	}
}
