// Stand-in for the obfuscated Glide image view target, written for this project; hands on to Glide 3.7.0.
package c.b.a.s.i;

import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class b_2 extends GlideDrawableImageViewTarget {

    public b_2(ImageView view) {
        super(view);
    }
}
