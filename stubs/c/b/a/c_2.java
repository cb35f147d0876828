// Stand-in for the obfuscated Glide entry point, written for this project; hands on to Glide 3.7.0.
package c.b.a;

import android.app.Activity;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import c.b.a.s.i.b_2;

public class c_2 {
    public RequestManager manager;
    public DrawableTypeRequest<Integer> request;

    public c_2(RequestManager manager) {
        this.manager = manager;
    }

    // Glide.with(activity). Glide.with and its retriever also take support-library fragments,
    // which the app does not ship, so the manager is built directly as Glide does for an
    // application context: a lifecycle that is always started, no child managers.
    public static c_2 a(Activity activity) {
        Lifecycle lifecycle = new Lifecycle() {
            @Override
            public void addListener(LifecycleListener listener) {
            }
        };
        RequestManagerTreeNode node = new RequestManagerTreeNode() {
            @Override
            public Set<RequestManager> getDescendants() {
                return Collections.emptySet();
            }
        };
        return new c_2(new RequestManager(activity.getApplicationContext(), lifecycle, node));
    }

    // load(resId)
    public c_2 a(Integer resId) {
        request = manager.load(resId);
        return this;
    }

    // into(target)
    public b_2 a(b_2 target) {
        return request.into(target);
    }
}
