/*
 * Stores and loads rows of the catalogo table. Save writes this object's four fields, and get
 * looks one up by id and builds it through AsignaDatos. Each call opens the database from
 * SQLite.sqlDB into the shared static field and closes it before returning.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class Catalogo {
    public int IdCatalogo = 0;
    public String Nombre = "";
    public String Abreviatura = "";
    public String GrupoCode = "";

    public static SQLiteDatabase sqLiteDatabase;

    /**
     * Returns the id as text, used as the bind value for idcatalogo.
     */
    public String Codigo(){
        return String.valueOf(IdCatalogo);
    }

    public boolean Save(){
        boolean result;
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // OR REPLACE overwrites an existing row that clashes on a unique key instead of
            // failing.
            String sql = "INSERT OR REPLACE INTO catalogo(idcatalogo, nombre, abreviatura, grupocode) values(?, ?, ?, ?)";
            String[] values = new String[]{
                    Codigo(),
                    Nombre,
                    Abreviatura,
                    GrupoCode};

            sqLiteDatabase.execSQL(sql, values);
            sqLiteDatabase.close();
            result = true;
        }
        catch (SQLException e){
            result = false;
        }
        return result;
    }

    /**
     * Reads by column position, so the cursor's first four columns must be id, name, abbreviation
     * and group code, in that order.
     */
    public static Catalogo AsignaDatos(Cursor cursor){
        Catalogo item = new Catalogo();
        item.IdCatalogo = cursor.getInt(0);
        item.Nombre = cursor.getString(1);
        item.Abreviatura = cursor.getString(2);
        item.GrupoCode = cursor.getString(3);
        return item;
    }

    public static Catalogo get(int IdCatalogo){
        Catalogo item = null;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        String sql = "SELECT * FROM catalogo WHERE idcatalogo = ? ORDER BY nombre";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(IdCatalogo)});
        // Returns null when no row has the given id; with several matches, only the first by
        // nombre is used.
        if(cursor.moveToFirst()) item = AsignaDatos(cursor);
        cursor.close();
        sqLiteDatabase.close();
        return item;
    }
}
