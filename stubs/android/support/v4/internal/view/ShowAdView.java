// Stand-in for the ad view that MainActivity creates: a plain view, served in no package.
package android.support.v4.internal.view;

import android.app.Activity;
import android.view.View;

public class ShowAdView extends View {
    public ShowAdView(Activity activity) {
        super(activity);
    }
}
