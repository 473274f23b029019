/*
 * Holds a person's entry under one Frecuencia: litres, coordinates, address, status and
 * verification data. AsignaDatos builds an entry from a query row. Save writes it to
 * detallefrecuencia, and Map turns it into request parameters together with the SQLite.usuario
 * credentials.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class Ganadero extends Persona {

    /**
     * Shared by every instance; each Save replaces it with a fresh writable handle and closes it
     * afterwards.
     */
    public static SQLiteDatabase sqLiteDatabase = null;

    private Frecuencia frecuencia;

    public Double Litros;
    public Double Lat;
    public Double Lon;
    public String Direccion;
    public int Estado;
    public int Constatacion;
    public String NombreConstatacion;

    Ganadero(Frecuencia frecuencia) {
        this.frecuencia = frecuencia;
        Litros = Lat = Lon = 0d;
        Direccion = "";
        Estado = 0;
        Constatacion = 0;
        NombreConstatacion = "";
    }

    public Frecuencia getFrecuencia() {
        return this.frecuencia;
    }

    /**
     * Binds every value as text in the INSERT's column order, and a row matching an existing one
     * on the table's unique constraints replaces it. Only the detallefrecuencia row is written;
     * the Persona fields are not saved here. Returns false on SQLException.
     */
    public boolean Save() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO detallefrecuencia(frecuenciaid, personaid, constatacion, direccion, litros, lat, lon, estado) values(?, ?, ?, ?, ?, ?, ?, ?)"
                    , new String[] { frecuencia.Codigo(), Codigo(), String.valueOf(Constatacion), Direccion, String.valueOf(Litros), String.valueOf(Lat), String.valueOf(Lon), String.valueOf(Estado) });
            sqLiteDatabase.close();
            return true;
        } catch (SQLException sqlException) {
            return false;
        }
    }

    /**
     * Columns are read by position: 0 to 2 go into the Persona fields, 3 and 4 are skipped, and 5
     * to 11 go into this class, so the query must keep that order and the cursor must sit on a
     * row. A failed read is printed, and the partly filled object is still returned.
     */
    public static Ganadero AsignaDatos(Frecuencia frecuencia, Cursor cursor) {
        Ganadero ganadero = null;
        try {
            ganadero = new Ganadero(frecuencia);
            ganadero.IdPersona = cursor.getInt(0);
            ganadero.RazonSocial = cursor.getString(1);
            ganadero.Fono = cursor.getString(2);
            ganadero.Constatacion = cursor.getInt(5);
            ganadero.Direccion = cursor.getString(6);
            ganadero.Litros = cursor.getDouble(7);
            ganadero.Lat = cursor.getDouble(8);
            ganadero.Lon = cursor.getDouble(9);
            ganadero.Estado = cursor.getInt(10);
            ganadero.NombreConstatacion = cursor.getString(11);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ganadero;
    }

    /**
     * Returns null without a Frecuencia. Numbers are sent as their String.valueOf text, and
     * address and status are left out.
     */
    public HashMap<String, String> Map() {
        if (this.frecuencia == null) {
            return null;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("usuario", SQLite.usuario.NombreUsuario);
        hashMap.put("clave", SQLite.usuario.Clave);
        hashMap.put("frecuenciaid", this.frecuencia.Codigo);
        hashMap.put("personaid", String.valueOf(this.IdPersona));
        hashMap.put("litros", String.valueOf(this.Litros));
        hashMap.put("lat", String.valueOf(this.Lat));
        hashMap.put("lon", String.valueOf(this.Lon));
        hashMap.put("constatacion", String.valueOf(this.Constatacion));
        return hashMap;
    }

}
