package viewer.pager.adapter;

import a.b.c.j.l;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
	public void a(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean a(View view, Object object) {
		return view == object;
	}
}
