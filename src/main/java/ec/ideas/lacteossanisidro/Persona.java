package ec.ideas.lacteossanisidro;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * A person of the routes, stored in the persona table; Ganadero and PersonaRuta add where and
 * how the person is visited.
 */
public class Persona {
    public static SQLiteDatabase sqLiteDatabase = null;

    public int IdPersona = 0;
    public String RazonSocial = "";
    public String Fono = "";

    public String Codigo() {
        return String.valueOf(IdPersona);
    }

    /**
     * INSERT OR REPLACE, so saving the same person again updates the row.
     */
    public boolean Guardar() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO persona(idpersona, razonsocial, fono) values(?, ?, ?)",
                    new String[]{Codigo(), RazonSocial, Fono});
            sqLiteDatabase.close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }
}
