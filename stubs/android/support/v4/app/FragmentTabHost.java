// Stand-in for the support library's FragmentTabHost: a TabHost whose tabs show platform fragments
// in a container; the selected tab's fragment replaces the container's content.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {
    private final HashMap<String, Object[]> tabs = new HashMap<String, Object[]>();
    private Context context;
    private FragmentManager manager;
    private int containerId;

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(Context context, FragmentManager manager, int containerId) {
        setup();
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
        setOnTabChangedListener(this);
    }

    // Adding the first tab selects it, which shows its fragment at once.
    public void a(TabHost.TabSpec spec, Class<?> cls, Bundle args) {
        tabs.put(spec.getTag(), new Object[] { cls.getName(), args });
        addTab(spec.setContent(this));
    }

    @Override
    public void onTabChanged(String tag) {
        Object[] tab = tabs.get(tag);
        android.app.Fragment f = android.app.Fragment.instantiate(context, (String) tab[0], (Bundle) tab[1]);
        manager.fm.beginTransaction().replace(containerId, f).commit();
        manager.fm.executePendingTransactions();
    }

    @Override
    public View createTabContent(String tag) {
        return new View(getContext());
    }
}
