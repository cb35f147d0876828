// Stand-in for the support library's obfuscated PagerAdapter base, written for this project.
package a.b.c.j;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class l extends PagerAdapter {

    // destroyItem
    public abstract void a(ViewGroup container, int position, Object object);

    // isViewFromObject
    public abstract boolean a(View view, Object object);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return a(view, object);
    }
}
