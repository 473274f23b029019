/*
 * Holds a person's entry on a Ruta with address, sequence, coordinates, counts and verification
 * data. AsignaDatos builds an entry from a query row. Save first saves the person through Guardar,
 * then writes the detalleruta row. The static handle is shared by every instance.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class PersonaRuta extends Persona {

    public static SQLiteDatabase sqLiteDatabase = null;

    public String Direccion;
    public int CabezasGanado;
    public int HectareasPastoraje;
    public int Secuencia;
    public double Lat;
    public double Lon;
    public int Constatacion;
    public String RutaConstata;

    private Ruta ruta;

    /**
     * RutaConstata is not set here, so it stays null until a cursor or caller assigns it.
     */
    public PersonaRuta(Ruta ruta) {
        this.ruta = ruta;
        Direccion = "";
        CabezasGanado = 0;
        HectareasPastoraje = 0;
        Secuencia = 0;
        Lat = 0d;
        Lon = 0d;
        Constatacion = 0;
    }

    /**
     * Guardar must succeed before the detalleruta row is written; if it returns false, nothing
     * more is stored. A row matching an existing one on the table's unique constraints replaces
     * it.
     */
    public boolean Save() {
        try {
            if (!Guardar()) {
                return false;
            }
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO detalleruta(rutaid, personaid, direccion, cabezasganado, hectareaspastoraje, secuencia, lat, lon, constatacion, rutaconstata) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                    , new String[]{ruta.Codigo(), Codigo(), Direccion, String.valueOf(CabezasGanado), String.valueOf(HectareasPastoraje), String.valueOf(Secuencia), String.valueOf(Lat), String.valueOf(Lon), String.valueOf(Constatacion), RutaConstata});
            sqLiteDatabase.close();
        } catch (SQLException sqlException) {
            return false;
        }
        return  true;
    }

    /**
     * Columns are read by position, skipping 3 and 4, so the query must keep that order. Nothing
     * is caught here, so a bad cursor throws to the caller.
     */
    public static PersonaRuta AsignaDatos(Ruta ruta, Cursor cursor) {
        PersonaRuta personaRuta = new PersonaRuta(ruta);
        personaRuta.IdPersona = cursor.getInt(0);
        personaRuta.RazonSocial = cursor.getString(1);
        personaRuta.Fono = cursor.getString(2);
        personaRuta.Constatacion = cursor.getInt(5);
        personaRuta.Direccion = cursor.getString(6);
        personaRuta.Secuencia = cursor.getInt(7);
        personaRuta.CabezasGanado = cursor.getInt(8);
        personaRuta.HectareasPastoraje = cursor.getInt(9);
        personaRuta.Lat = cursor.getDouble(10);
        personaRuta.Lon = cursor.getDouble(11);
        personaRuta.RutaConstata = cursor.getString(12);
        return personaRuta;
    }

}
