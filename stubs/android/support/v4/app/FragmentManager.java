// Stand-in for the shrunk support library's fragment manager; hands on to android.app.FragmentManager.
package android.support.v4.app;

import android.app.Fragment;

public class FragmentManager {
    final android.app.FragmentManager fm;

    public FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction a() {
        return new FragmentTransaction(fm);
    }

    public Fragment a(int id) {
        return fm.findFragmentById(id);
    }
}
