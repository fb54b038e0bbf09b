package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Stand-in for the support library's DrawerLayout: its second child is the drawer, shown over the content while open. */
public class DrawerLayout extends FrameLayout {
    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpen(int gravity) {
        return getChildAt(1).isShown();
    }

    public void openDrawer(int gravity) {
        getChildAt(1).setVisibility(VISIBLE);
        listener.onDrawerOpened(getChildAt(1));
    }

    public void closeDrawer(int gravity) {
        getChildAt(1).setVisibility(GONE);
        listener.onDrawerClosed(getChildAt(1));
    }

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);
        void onDrawerClosed(View drawerView);
    }
}
