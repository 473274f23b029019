/*
 * Holds one branch row and moves it to and from the sucursal table. Guardar writes all six fields,
 * and getSucursal reads them back by column positions 0 to 5. Both go through the SQLite.sqlDB
 * helper and share the static connection field.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * The branch a user invoices from.
 */
public class Sucursal {
    /**
     * Shared by both methods and reassigned on every call.
     */
    public static SQLiteDatabase sqLiteDatabase = null;

    public String IdSucursal = "";
    public String CodigoEstablecimiento = "";
    public String PuntoEmision = "";
    public String Ambiente = "";
    public String RUC = "";
    public String SucursalPadreID = "";

    /**
     * INSERT OR REPLACE, so saving the same branch again updates it.
     */
    public boolean Guardar() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO sucursal(idsucursal, codigoestablecimiento, puntoemision, ambiente, ruc, sucursalpadreid) values(?, ?, ?, ?, ?, ?)",
                    new String[]{IdSucursal, CodigoEstablecimiento, PuntoEmision, Ambiente, RUC, SucursalPadreID});
            // Reached only when the write succeeded; on SQLException the method returns false
            // straight away.
            sqLiteDatabase.close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public static Sucursal getSucursal(String id) {
        Sucursal sucursal = null;
        sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
        Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM sucursal WHERE idsucursal = ?", new String[]{id});
        if (cr.moveToFirst()) {
            sucursal = new Sucursal();
            // Positions follow the column order of the sucursal table: idsucursal,
            // codigoestablecimiento, puntoemision, ambiente, ruc, sucursalpadreid.
            sucursal.IdSucursal = cr.getString(0);
            sucursal.CodigoEstablecimiento = cr.getString(1);
            sucursal.PuntoEmision = cr.getString(2);
            sucursal.Ambiente = cr.getString(3);
            sucursal.RUC = cr.getString(4);
            sucursal.SucursalPadreID = cr.getString(5);
        }
        cr.close();
        return sucursal;
    }
}
