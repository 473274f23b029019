/*
 * Holds one milk-collection run (a frecuencia row) for a route, along with its list of Ganadero
 * entries, and persists both to SQLite through the shared SQLite.sqlDB helper. Guardar writes the
 * header row. checkGanaderos rebuilds the pending detallefrecuencia rows from the route's
 * detalleruta. The getGanaderos overloads read joined person and detail rows back through
 * Ganadero.AsignaDatos. ToJSon serializes the header and the in-memory list. Every method stores
 * the opened database in the static sqLiteDatabase field and closes it on the normal path, so that
 * handle is shared by all instances.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frecuencia {
    /**
     * Zero means the row has not been stored yet, and Guardar uses this to choose between insert
     * and replace.
     */
    public int IdFrecuencia = 0;
    /**
     * This is a separate text column, distinct from the Codigo() method, which returns the numeric
     * id. Map and ToJSon send this field under the key "idfrecuencia".
     */
    public String Codigo = "";
    public Ruta Ruta;
    public int Usuario;
    public int Estado;
    public ArrayList<Ganadero> Ganaderos;
    /**
     * Because this field is static, each call reassigns it, and it is shared across every
     * Frecuencia instance.
     */
    public static SQLiteDatabase sqLiteDatabase;

    public Frecuencia(Ruta ruta) {
        this.Ruta = ruta;
        this.Usuario = 0;
        this.Ganaderos = new ArrayList<Ganadero>();
    }

    public Frecuencia() {
        this.Ruta = null;
        this.Usuario = 0;
        this.Ganaderos = new ArrayList<Ganadero>();
    }

    /**
     * Returns the id as text, for use as a bind argument in frecuenciaid queries; for example, an
     * IdFrecuencia of 7 gives "7".
     */
    public String Codigo() {
        return String.valueOf(IdFrecuencia);
    }

    public boolean Guardar() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // A zero id inserts a new row and lets the database assign idfrecuencia. Any other id
            // runs INSERT OR REPLACE with Codigo() as the key, which rewrites every column of that
            // row.
            if (IdFrecuencia == 0) {
                //Insertar
                sqLiteDatabase.execSQL("INSERT INTO frecuencia( codigo, rutaid, usuarioid, estado) values(?, ?, ?, ?)",
                        new String[]{this.Codigo, Ruta.Codigo(), String.valueOf(this.Usuario), String.valueOf(this.Estado)});
                // The new row id is stored here so that later calls to Codigo() bind the stored id
                // instead of 0.
                this.IdFrecuencia = SQLite.sqlDB.getLastId();
            } else {
                //Actualizar
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO frecuencia(idfrecuencia, codigo, rutaid, usuarioid, estado) values(?, ?, ?, ?, ?)",
                        new String[]{this.Codigo(), this.Codigo, Ruta.Codigo(), String.valueOf(this.Usuario), String.valueOf(this.Estado)});
            }
            sqLiteDatabase.close();
            return true;
        } catch (SQLException ex) {
            // Only SQLException is caught, and it is reported as false.
            return false;
        }
    }

    public List<Ganadero> getGanaderos() {
        // Assigns a fresh list, so any list a caller took from an earlier call does not see these
        // results.
        Ganaderos = new ArrayList<>();
        Ganaderos.clear();
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // Joins each person to this frecuencia's detail rows by personaid. Each row is built
            // with this as the owner, and rows for which AsignaDatos returns null are skipped.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT persona.*, detallefrecuencia.* FROM persona INNER JOIN detallefrecuencia ON persona.idpersona = detallefrecuencia.personaid where detallefrecuencia.frecuenciaid = ?", new String[]{Codigo()});
            if (cursor.moveToFirst()) {
                do {
                    Ganadero i = Ganadero.AsignaDatos(this, cursor);
                    if (i != null) {
                        Ganaderos.add(i);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
            return Ganaderos;
        } catch (SQLException ex) {
            // Returns null rather than an empty list on SQL failure, so callers must check for it.
            return null;
        }
    }

    public List<Ganadero> getGanaderos(int estado) {
        // Unlike the overload with no arguments, this one empties the existing list in place. Both
        // constructors guarantee the list is non-null.
        Ganaderos.clear();
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // Also joins detalleruta on both personaid and constatacion to fetch rutaconstata,
            // keeps only rows with the given estado, and sorts by razonsocial.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT persona.*, detallefrecuencia.*, detalleruta.rutaconstata FROM persona " +
                    "INNER JOIN detallefrecuencia ON persona.idpersona = detallefrecuencia.personaid " +
                    "INNER JOIN detalleruta ON detallefrecuencia.personaid = detalleruta.personaid and detallefrecuencia.constatacion = detalleruta.constatacion " +
                    "where detallefrecuencia.frecuenciaid = ? and detallefrecuencia.estado = ? ORDER BY persona.razonsocial", new String[]{Codigo(), String.valueOf(estado)});
            if (cursor.moveToFirst()) {
                do {
                    Ganadero i = Ganadero.AsignaDatos(this, cursor);
                    if (i != null) {
                        Ganaderos.add(i);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
            return Ganaderos;
        } catch (SQLException ex) {
            return null;
        }
    }

    public boolean checkGanaderos() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // Drop pending entries and re-add every route entry not yet in this frecuencia
            sqLiteDatabase.execSQL("DELETE FROM detallefrecuencia WHERE estado = 0 and frecuenciaid = ?", new String[]{Codigo()});
            // Anti-join: each detalleruta row of this route whose (personaid, constatacion) pair
            // has no detail row in this frecuencia is inserted with litros, lat, lon and estado
            // set to zero. For example, if the route has A and B, and the frecuencia holds A with
            // estado 1 and B with estado 0, the delete removes B and this insert re-adds B with
            // zeros, while A stays untouched.
            sqLiteDatabase.execSQL("INSERT INTO detallefrecuencia(frecuenciaid, personaid, direccion, litros, lat, lon, estado, constatacion) " +
                    "SELECT ?, detalleruta.personaid, detalleruta.direccion, 0, 0, 0, 0, detalleruta.constatacion FROM detalleruta LEFT JOIN " +
                    "(select * from detallefrecuencia where detallefrecuencia.frecuenciaid = ?) as dt on detalleruta.personaid = dt.personaid " +
                    "and detalleruta.constatacion = dt.constatacion WHERE detalleruta.rutaid = ? AND dt.personaid IS NULL", new String[]{Codigo(), Codigo(), Ruta.Codigo()});
            sqLiteDatabase.close();
            return true;
        } catch (Exception ex) {
            // Any exception is printed and ends in false.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the PersonaRuta fields into a new Ganadero owned by this frecuencia. The entry joins
     * the in-memory list only if Save reports success.
     */
    public boolean addGanadero(PersonaRuta item) {
        Ganadero ganadero = new Ganadero(this);
        ganadero.IdPersona = item.IdPersona;
        ganadero.RazonSocial = item.RazonSocial;
        ganadero.Fono = item.Fono;
        ganadero.Direccion = item.Direccion;
        ganadero.Constatacion = item.Constatacion;
        if (ganadero.Save()) {
            Ganaderos.add(ganadero);
            return true;
        }
        return false;
    }

    public static Frecuencia get(Ruta rutaP, int idFrecuenciaP) {
        sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
        Frecuencia frecuencia = null;
        // Looks up the row by the numeric id.
        String Query = "SELECT * FROM frecuencia WHERE idfrecuencia = " + idFrecuenciaP;
        Cursor cursor = sqLiteDatabase.rawQuery(Query, null);
        if (cursor.moveToFirst()) {
            do {
                // The break keeps only the first row. If no row matches, the method returns null.
                frecuencia = AsignaDatos(rutaP, cursor);
                break;
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return frecuencia;
    }

    /**
     * Reads columns by position, in the order idfrecuencia, codigo, rutaid, usuarioid, estado,
     * which matches the insert in Guardar. The Ruta passed in is replaced at the Ruta.get call by
     * a lookup on column 2. If a read fails, the partly filled item is still returned, not null.
     */
    public static Frecuencia AsignaDatos(Ruta ruta, Cursor registro) {
        Frecuencia item = null;
        try {
            item = new Frecuencia(ruta);
            item.IdFrecuencia = registro.getInt(0);
            item.Codigo = registro.getString(1);
            item.Ruta = ec.ideas.lacteossanisidro.Ruta.get(registro.getInt(2));
            item.Usuario = registro.getInt(3);
            item.Estado = registro.getInt(4);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }

    /**
     * Same positional mapping as the other overload, but with no route to start from. Ruta comes
     * only from the lookup on column 2.
     */
    public static Frecuencia AsignaDatos(Cursor registro) {
        Frecuencia item = null;
        try {
            item = new Frecuencia();
            item.IdFrecuencia = registro.getInt(0);
            item.Codigo = registro.getString(1);
            item.Ruta = ec.ideas.lacteossanisidro.Ruta.get(registro.getInt(2));
            item.Usuario = registro.getInt(3);
            item.Estado = registro.getInt(4);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }

    /**
     * Collects every frecuencia of the route through a readable database and passes that route to
     * each mapping call.
     */
    public static List<Frecuencia> getAll(Ruta ruta) {
        List<Frecuencia> items = new ArrayList<>();
        Cursor cursor = null;
        Frecuencia item = null;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM frecuencia WHERE rutaid = ?", new String[]{ruta.Codigo()});
        if (cursor.moveToFirst()) {
            do {
                item = AsignaDatos(ruta, cursor);
                if (item != null) {
                    items.add(item);
                }
            } while (cursor.moveToNext());
        }

        //Cerrar el cursor.
        cursor.close();
        sqLiteDatabase.close();
        return items;
    }

    /**
     * Returns null when no route is set. Otherwise it gives the same three header keys that ToJSon
     * sends.
     */
    public HashMap<String, String> Map() {
        if (Ruta == null) {
            return null;
        }
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("idfrecuencia", this.Codigo);
        item.put("rutaid", Ruta.Codigo());
        // Usuario is sent under the key "choferid".
        item.put("choferid", String.valueOf(this.Usuario));
        return item;
    }

    /**
     * Serializes the current in-memory Ganaderos list without re-reading the database, so
     * getGanaderos must run first for stored entries to appear. On JSONException it returns an
     * empty string.
     */
    public String ToJSon() {
        JSONObject item = new JSONObject();
        try {
            item.put("idfrecuencia", this.Codigo);
            item.put("rutaid", Ruta.Codigo());
            item.put("choferid", String.valueOf(this.Usuario));

            JSONArray ganaderoitem = new JSONArray();
            for (Ganadero ganadero : this.Ganaderos) {
                JSONObject detalle = new JSONObject();

                // Each detail carries its owner's Codigo field rather than the numeric id, and
                // every value is sent as a string.
                detalle.put("frecuenciaid", ganadero.getFrecuencia().Codigo);
                detalle.put("personaid", String.valueOf(ganadero.IdPersona));
                detalle.put("litros", String.valueOf(ganadero.Litros));
                detalle.put("lat", String.valueOf(ganadero.Lat));
                detalle.put("lon", String.valueOf(ganadero.Lon));
                detalle.put("constatacion", String.valueOf(ganadero.Constatacion));

                ganaderoitem.put(detalle);
            }
            item.put("detalle", ganaderoitem);

            return item.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
