// Stand-in for the shrunk support library's action-bar activity base; hands on to android.app.Activity.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class e extends Activity {
    public FragmentManager f() {
        return new FragmentManager(getFragmentManager());
    }
}
