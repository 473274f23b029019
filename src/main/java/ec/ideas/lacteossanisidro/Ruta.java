/*
 * Ruta is a route record in the SQLite table ruta, with the herders linked to it through
 * detalleruta and its open frequencies in frecuencia. Instance methods save the route, load its
 * PersonaRuta list into Ganaderos, and check, read or create a frecuencia row for IdRuta. Static
 * methods load routes, or delete a user's routes together with their detail rows. Each call opens
 * a database from SQLite.sqlDB into the shared static sqLiteDatabase field and closes it before
 * returning normally.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Ruta {
    public static SQLiteDatabase sqLiteDatabase;

    public int IdRuta=0;
    public String Nombre="";
    public String Ubicacion="";
    public String HoraInicio="";
    public String HoraLlegada="";
    public String Frecuencia="";
    public int Usuario=0;
    public ArrayList<PersonaRuta> Ganaderos = new ArrayList<>();

    public String Codigo(){
        return String.valueOf(IdRuta);
    }

    public Ruta() {
    }

    public boolean Guardar(){
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO ruta(idruta, nombre, ubicacion, horainicio, horallegada, frecuencia, usuario) values(?, ?, ?, ?, ?, ?, ?)",
                    new String[]{String.valueOf(this.IdRuta), Nombre, Ubicacion, HoraInicio, HoraLlegada, Frecuencia, String.valueOf(Usuario)});
            sqLiteDatabase.close();
            return true;
        }
        catch (SQLException ex){
            return false;
        }
    }

    public boolean GuardarGanaderos(){
        for(Persona persona : Ganaderos){

        }
        return false;
    }

    /**
     * Replaces Ganaderos with a fresh list built from persona rows joined to this route's
     * detalleruta rows. Rows for which PersonaRuta.AsignaDatos gives null are skipped. On
     * SQLException it returns null, and the field is left as an empty list.
     */
    public List<PersonaRuta> getPersonas(){
        Ganaderos = new ArrayList<>();
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            String sql = "SELECT * FROM persona inner join detalleruta on persona.idpersona = detalleruta.personaid where detalleruta.rutaid = ?";
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(this.IdRuta)});
            if (cursor.moveToFirst()) {
                do {
                    PersonaRuta pr = PersonaRuta.AsignaDatos(this, cursor);
                    if (pr != null) {
                        Ganaderos.add(pr);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            sqLiteDatabase.close();
            return Ganaderos;
        }
        catch (SQLException ex){
            return null;
        }
    }

    /**
     * Detail rows must be deleted first: their subquery finds route ids in ruta, so deleting the
     * routes first would leave those detalleruta rows behind.
     */
    public static boolean clear(Usuario usuario){
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("DELETE FROM detalleruta WHERE rutaid IN (SELECT idruta FROM ruta WHERE usuario = ?)", new String[]{usuario.Codigo()});
            sqLiteDatabase.execSQL("DELETE FROM ruta WHERE usuario = ?", new String[]{usuario.Codigo()});
            sqLiteDatabase.close();
            return true;
        }
        catch (SQLException ex){
            return  false;
        }
    }

    /**
     * True when at least one frecuencia row for this route has estado 0. Any exception is printed
     * and yields false.
     */
    public boolean hasFrecuencia(){
        boolean couldget = false;
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM frecuencia WHERE rutaid = ? AND estado = 0", new String[] {Codigo()});
            couldget = (cursor.moveToFirst());
            cursor.close();
            sqLiteDatabase.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return couldget;
    }

    /**
     * Returns the first open (estado 0) frecuencia of this route, or null when there is none or
     * reading fails.
     */
    public Frecuencia getFrecuencia(){
        Frecuencia frecuencia=null;
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM frecuencia WHERE rutaid = ? AND estado = 0", new String[] {Codigo()});
            if(cursor.moveToFirst()){
                frecuencia = ec.ideas.lacteossanisidro.Frecuencia.AsignaDatos(this, cursor);
            }
            cursor.close();
            sqLiteDatabase.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return frecuencia;
    }

    /**
     * The frequency is saved once, its Codigo is built from IdFrecuencia as read after that first
     * save, and it is saved again with the code and whatever checkGanaderos changed. The code
     * left-pads with zeros: Autorizacion 12 and IdFrecuencia 7 give "0012-007". Longer values are
     * not cut.
     */
    public Frecuencia createFrecuencia(){
        Frecuencia frecuencia = new Frecuencia(this);
        frecuencia.Usuario = SQLite.usuario.IdUsuario;
        frecuencia.Guardar();
        frecuencia.Codigo = String.format("%4s", SQLite.usuario.Autorizacion).replace(' ', '0') + "-" + String.format("%3s", frecuencia.IdFrecuencia).replace(' ', '0');
        frecuencia.checkGanaderos();
        frecuencia.Guardar();
        return  frecuencia;
    }

    /**
     * Returns null when no route has this id.
     */
    public static Ruta get(int idruta){
        sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
        String query = "SELECT * FROM ruta WHERE idruta = " + idruta;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        Ruta ruta = null;
        if(cursor.moveToFirst()){
            ruta = AsignaDatos(cursor);
        }
        cursor.close();
        sqLiteDatabase.close();
        return ruta;
    }

    /**
     * If reading a column throws, the exception is printed, the fields not yet read keep their
     * defaults, and the partly filled Ruta is still returned.
     */
    public static Ruta AsignaDatos(Cursor cursor){
        Ruta ruta = null;
        try {
            ruta = new Ruta();
            ruta.IdRuta = cursor.getInt(0);
            ruta.Nombre = cursor.getString(1);
            ruta.Ubicacion = cursor.getString(2);
            ruta.HoraInicio = cursor.getString(3);
            ruta.HoraLlegada = cursor.getString(4);
            ruta.Frecuencia = cursor.getString(5);
            ruta.Usuario = cursor.getInt(6);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return ruta;
    }
    /**
     * Loads every route of every user; null results from AsignaDatos are skipped.
     */
    public static List<Ruta> getAll(){
        List<Ruta> rutas = new ArrayList<>();
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM ruta", null);
        if(cursor.moveToFirst()){
            do {
                Ruta ruta = AsignaDatos(cursor);
                if(ruta != null)
                    rutas.add(ruta);
            }while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return rutas;
    }
}
