package si.garleno.supportclasses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import si.garleno.R;

/**
 * Toolbar with a fixed bottom-separator background. Title and subtitle go to separate TextViews
 * passed in by the caller.
 */
public class GarlenoToolbar extends Toolbar {
    Context _context;

    public GarlenoToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;

        //Set toolbar attributes such as background drawable
        setBackground(ContextCompat.getDrawable(_context, R.drawable.toolbar_bottom_separator));
        // The overflow dots are drawn light on the dark bar; the popup keeps the app's theme.
        Drawable overflow = getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setTint(Color.WHITE);
        }
    }//end constructor

    /** The up arrow the action bar hands in is drawn light on the dark bar. */
    @Override
    public void setNavigationIcon(Drawable icon) {
        if (icon != null) {
            icon = icon.mutate();
            icon.setTint(Color.WHITE);
        }
        super.setNavigationIcon(icon);
    }

    /**
     * Custom set title method. Using a separate TextView component to show the Toolbar's title.
     * @param toolbarTitle  Reference to the textview
     * @param title         Title, to be shown within the view
     */
    public void setTitle(TextView toolbarTitle, String title) {
        toolbarTitle.setText(title);
    }//end setTitle

    public void setSubtitle(TextView toolbarSubTitle, String subtitle) {
        // The subtitle view is shown only for non-empty text. Otherwise its visibility and earlier
        // text are left as they were. A null subtitle throws.
        if(toolbarSubTitle != null && !subtitle.isEmpty()) {
            toolbarSubTitle.setVisibility(VISIBLE);
            toolbarSubTitle.setText(subtitle);
        }//end if
    }//end setSubTitle

    @Override
    public void inflateMenu(int resId) {
        super.inflateMenu(resId);

        /*
         * Apply a color filter to all the menu items
         */
        Menu menu = getMenu();
        // The filter is applied only to items present after this inflation; items added later are
        // left unfiltered.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable menuItemIcon = menuItem.getIcon();
            if (menuItemIcon != null) {
                // DST_IN keeps the icon's own colours and scales them by the alpha of
                // default_gray.
                menuItemIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_gray), PorterDuff.Mode.DST_IN));
            }//end if
        }//end for
    }//end inflateMenu
}//end class
