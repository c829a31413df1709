// Stand-in for the shrunk support library's fragment transaction; hands on to
// android.app.FragmentTransaction (a(int, Fragment) adds, a() commits and runs it at once).
package android.support.v4.app;

import android.app.Fragment;

public class FragmentTransaction {
    private final android.app.FragmentManager fm;
    private final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentManager fm) {
        this.fm = fm;
        t = fm.beginTransaction();
    }

    public FragmentTransaction a(int containerId, Fragment f) {
        t.add(containerId, f);
        return this;
    }

    public int a() {
        int id = t.commit();
        fm.executePendingTransactions();
        return id;
    }
}
