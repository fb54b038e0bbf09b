package android.support.v7.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

/** Stand-in for the support library's ActionBarDrawerToggle: the toolbar's navigation button opens and closes the drawer. */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawer;
    private final Toolbar toolbar;
    private final int[] descriptions;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawer, Toolbar toolbar, int openDescription, int closeDescription) {
        this.drawer = drawer;
        this.toolbar = toolbar;
        descriptions = new int[]{openDescription, closeDescription};
    }

    public void syncState() {
        GradientDrawable icon = new GradientDrawable();
        icon.setColor(Color.DKGRAY);
        icon.setSize(48, 36);
        toolbar.setNavigationIcon(icon);
        boolean open = drawer.isDrawerOpen(Gravity.START);
        toolbar.setNavigationContentDescription(descriptions[open ? 1 : 0]);
        toolbar.setNavigationOnClickListener(v -> {
            if (open) {
                drawer.closeDrawer(Gravity.START);
            } else {
                drawer.openDrawer(Gravity.START);
            }
        });
    }

    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    public void onDrawerClosed(View drawerView) {
        syncState();
    }
}
