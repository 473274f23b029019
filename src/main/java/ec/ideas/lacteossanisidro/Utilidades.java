package ec.ideas.lacteossanisidro;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;

/**
 * Helpers shared by the screens.
 */
public class Utilidades {

    /**
     * Shows the application's name as the bar's title.
     */
    public static void ActionBarFormat(ActionBar actionBar) {
        ActionBarFormat(actionBar, null);
    }

    /**
     * Shows the given title, or the application's name when it is null.
     */
    public static void ActionBarFormat(ActionBar actionBar, String titulo) {
        if (actionBar == null)
            return;
        actionBar.setDisplayShowTitleEnabled(true);
        if (titulo != null)
            actionBar.setTitle(titulo);
    }

    /**
     * Opens the database once, which creates its tables on a new device.
     */
    public static void createdb(Activity activity) {
        SQLite.sqlDB.getWritableDatabase().close();
    }
}
