/*
 * Stores client visits in the visitascliente table, reads back the ones still at estado 0 and
 * turns a visit into a JSON string. A visit is written with Guardar, listed by getAll while its
 * estado is 0, serialized with ToJSon and marked with changeEstado. changeEstado sets estado to 1,
 * so the visit drops out of getAll. All methods share one static database handle.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitaCliente {
    public int IdVisita = 0;
    public String Nip;
    public String RazonSocial = "";
    public String Fonos = "";
    public String Observacion = "";
    public int Estado = 0;
    public Double Lat = 0.00;
    public Double Lon = 0.00;
    public int Tipo = 0;
    public Double Hectareas = 0.00;
    public int NumeroVacas = 0;
    public String NumeroGuia = "";
    /**
     * Reassigned by each database method; Guardar and changeEstado close it before returning.
     */
    static SQLiteDatabase  sqLiteDatabase = null;

    /**
     * An IdVisita of 0 means the visit has no id yet, so it is bound as null instead of "0"; any
     * other id targets the row with that id. The id SQLite gives a new row is not copied back into
     * IdVisita. Doubles are bound as text, e.g. 0.00 as "0.0".
     */
    public boolean Guardar(){
        try{
            sqLiteDatabase =  SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO visitascliente(idvisita, nip, razonsocial, fonos, observacion, estado,lat,lon,tipo,hectareas,numerovacas, numeroguia) " +
                            "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new String[]{this.IdVisita != 0 ? String.valueOf(this.IdVisita) : null,
                            this.Nip, this.RazonSocial, this.Fonos,
                            this.Observacion, String.valueOf(this.Estado), String.valueOf(this.Lat), String.valueOf(this.Lon), String.valueOf(this.Tipo),String.valueOf(this.Hectareas), String.valueOf(this.NumeroVacas), this.NumeroGuia});
            sqLiteDatabase.close();
            return true;
        }catch (SQLException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Matches on IdVisita only. If no row has that id, nothing changes and it still returns true.
     */
    public boolean changeEstado() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("UPDATE visitascliente set estado = 1 WHERE idvisita = ?", new String[]{String.valueOf(this.IdVisita)});
            sqLiteDatabase.close();
            return true;
        }catch (SQLException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when no row has that id. Columns are read by position, so the result depends on
     * the table's column order.
     */
    public static VisitaCliente get(int idVisita) {
        sqLiteDatabase =  SQLite.sqlDB.getReadableDatabase();
        Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM visitascliente WHERE idvisita = ?",
                new String[]{String.valueOf(idVisita)});
        VisitaCliente visitaCliente = null;
        if (cr.moveToFirst()) {
            visitaCliente = new VisitaCliente();
            visitaCliente.IdVisita = cr.getInt(0);
            visitaCliente.Nip = cr.getString(1);
            visitaCliente.RazonSocial = cr.getString(2);
            visitaCliente.Fonos = cr.getString(3);
            visitaCliente.Observacion = cr.getString(4);
            visitaCliente.Estado = cr.getInt(6);
            visitaCliente.Lat = cr.getDouble(7);
            visitaCliente.Lon = cr.getDouble(8);
            visitaCliente.Tipo = cr.getInt(9);
            visitaCliente.Hectareas = cr.getDouble(10);
            visitaCliente.NumeroVacas = cr.getInt(11);
            visitaCliente.NumeroGuia = cr.getString(12);
        }
        cr.close();
        return visitaCliente;
    }

    /**
     * Returns only rows with estado 0, in the order the query yields them, and an empty list when
     * there are none.
     */
    public static ArrayList<VisitaCliente> getAll(){
        ArrayList<VisitaCliente> visitasCliente = new ArrayList<>();
        sqLiteDatabase =  SQLite.sqlDB.getReadableDatabase();
        Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM visitascliente WHERE estado = 0", null);
        if (cr.moveToFirst()) {
            do{
                VisitaCliente  visitaCliente = new VisitaCliente();
                visitaCliente.IdVisita = cr.getInt(0);
                visitaCliente.Nip = cr.getString(1);
                visitaCliente.RazonSocial = cr.getString(2);
                visitaCliente.Fonos = cr.getString(3);
                visitaCliente.Observacion = cr.getString(4);
                visitaCliente.Estado = cr.getInt(6);
                visitaCliente.Lat = cr.getDouble(7);
                visitaCliente.Lon = cr.getDouble(8);
                visitaCliente.Tipo = cr.getInt(9);
                visitaCliente.Hectareas = cr.getDouble(10);
                visitaCliente.NumeroVacas = cr.getInt(11);
                visitaCliente.NumeroGuia = cr.getString(12);
                visitasCliente.add(visitaCliente);
            }while(cr.moveToNext());
        }
        cr.close();
        return visitasCliente;
    }

    /**
     * Leaves out idvisita and estado and sends the numbers as strings, e.g. Lat 0.00 becomes
     * "0.0". A null Nip leaves the nip key out, because JSONObject.put with a null value removes
     * that name. Returns "" if a put throws.
     */
    public String ToJSon(){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("nip", this.Nip);
            jsonObject.put("razonsocial", this.RazonSocial);
            jsonObject.put("fonos", this.Fonos);
            jsonObject.put("observacion", this.Observacion);
            jsonObject.put("lat", String.valueOf(this.Lat));
            jsonObject.put("lon", String.valueOf(this.Lon));
            jsonObject.put("tipo", String.valueOf(this.Tipo));
            jsonObject.put("hectareas", String.valueOf(this.Hectareas));
            jsonObject.put("numerovacas", String.valueOf(this.NumeroVacas));
            jsonObject.put("numeroguia", this.NumeroGuia);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
