/*
 * Models a sales document header with its line items, and persists it through the shared SQLite
 * helper. Rows are read back into objects by the AsignaDatos overloads, which map cursor columns
 * by position. For a new document the expected flow is: NuevoItem adds lines, getTotal sums them,
 * Validate builds the access code and sequence number and lists missing data, and Save writes the
 * header, advances the stored sequence and rewrites the detail rows. Map and ToJSon turn the
 * document into request payloads. Every method reassigns the one static database handle before
 * using it.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comprobante {
    public int IdComprobante;
    public String Codigo;
    public String TipoComprobante;
    public String CodigoEstablecimiento;
    public String PuntoEmision;
    public String SucursalID;
    public String Ambiente;
    public int Secuencial;
    public Usuario usuario;
    public Cliente cliente;
    /**
     * Only getTotal recomputes this from the items, and AsignaDatos loads it from column 7.
     * Validate, Save, Map and ToJSon read the value as it was last set.
     */
    private double Total;
    public String Fecha;
    public int Estado;
    public int CodigoSistema;
    public ArrayList<DetalleComprobante> Productos;
    public double Lat;
    public double Lon;

    public static SQLiteDatabase sqLiteDatabase;
    /**
     * Save writes this and the next three fields through String.valueOf, so a null field is stored
     * as the text "null".
     */
    public String codigoSRI = null;
    public String tipodePago;
    public String abono = null;
    public String saldo = null;
    public String numeroDocumento = null;


    /**
     * Line of a document. The constructor is private, so lines come only from NuevoItem or
     * getProductos, and each keeps a reference to its owning header.
     */
    public class DetalleComprobante {
        Comprobante Comprobante;
        public Producto Producto;
        public Catalogo Catalogo;
        public double FactorConversion;
        public double Cantidad;
        public double PrecioUnitario;

        private DetalleComprobante(Comprobante comprobante) {
            Comprobante = comprobante;
            Producto = null;
            Catalogo = null;
            FactorConversion = 0.0d;
            Cantidad = 0.0d;
            PrecioUnitario = 0.0d;
        }
        /**
         * Builds a flat request map for one line, using the logged-in user's credentials and the
         * header's Codigo, SucursalID and CodigoSistema. Descuento, orden and stock are fixed
         * values.
         */
        public HashMap<String, String> Map(int i) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("usuario", SQLite.usuario.NombreUsuario);
            map.put("clave", SQLite.usuario.Clave);
            map.put("codigo", Comprobante.Codigo);
            map.put("sucursalid", Comprobante.SucursalID);
            map.put("comprobanteid", String.valueOf(Comprobante.CodigoSistema));
            map.put("productoid", Producto.Codigo());
            map.put("unidadid", Catalogo.Codigo());
            map.put("cantidad", String.valueOf(Cantidad));
            map.put("preciounitario", String.valueOf(PrecioUnitario));
            map.put("descuento", "0");
            map.put("orden", "1");
            map.put("stock", "0");
            return map;
        }

        /**
         * No rounding is applied: a Cantidad of 3 at 1.25 gives 3.75.
         */
        public double getSubTotal()
        {
            return (this.Cantidad * this.PrecioUnitario);
        }
    }

    private ArrayList<Comprobante> Items;
    /**
     * Leaves Productos null; NuevoItem and getProductos create the list when they find it null.
     */
    public Comprobante() {}
    /**
     * Starts from empty branch data, then copies branch data from the logged-in user's sucursal
     * when there is one. usuario is assigned only in that case, and Save reads usuario.Codigo().
     */
    public Comprobante(Cliente cliente) {
        this.IdComprobante = 0;
        this.Codigo = "";
        this.TipoComprobante = "01";
        this.CodigoEstablecimiento = "";
        this.Ambiente = "1";
        this.Secuencial = 0;
        this.PuntoEmision = "";
        this.SucursalID = "";
        if(SQLite.usuario.sucursal != null) {
            this.usuario = SQLite.usuario;
            this.CodigoEstablecimiento = SQLite.usuario.sucursal.CodigoEstablecimiento;
            this.PuntoEmision = SQLite.usuario.sucursal.PuntoEmision;
            this.SucursalID = SQLite.usuario.sucursal.IdSucursal;
            this.Ambiente = SQLite.usuario.sucursal.Ambiente;
        }
        this.cliente = cliente;
        this.Total = 0.0;
        this.Estado = 0;
        this.CodigoSistema = 0;
        this.Lat = 0.0d;
        this.Lon = 0.0d;
        this.Productos = new ArrayList();
    }
    /**
     * Returns every tarea row for the client's code, or an empty list if there is none, then
     * closes both the cursor and the database.
     */
    public static ArrayList<Comprobante> getAll(Cliente cliente) {
        ArrayList<Comprobante> comprobantes = new ArrayList<>();
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tarea WHERE clienteid = ?", new String[]{cliente.Codigo()});
        if (cursor.moveToFirst()) {
            do {
                comprobantes.add(AsignaDatos(cliente, cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return comprobantes;
    }
    /**
     * The cursor must already sit on a row. Columns are read by position (0 id, 1 codigo, 7 total,
     * 9 fecha, 10 estado, 11 codigosistema, 12 secuencial, 13 ambiente, 20 lat, 21 lon), so the
     * query's column order must match. Any exception makes the result null.
     */
    public static Comprobante AsignaDatos(Cliente cliente, Cursor cursor) {
        Comprobante comprobante;
        try {
            comprobante = new Comprobante(cliente);
            comprobante.IdComprobante = cursor.getInt(0);
            comprobante.Codigo = cursor.getString(1);
            comprobante.TipoComprobante = cursor.getString(2);
            comprobante.CodigoEstablecimiento = cursor.getString(3);
            comprobante.PuntoEmision = cursor.getString(4);
            comprobante.SucursalID = cursor.getString(5);
            comprobante.cliente = cliente;
            comprobante.Total = cursor.getDouble(7);
            comprobante.Fecha = cursor.getString(9);
            comprobante.Estado = cursor.getInt(10);
            comprobante.CodigoSistema = cursor.getInt(11);
            comprobante.Secuencial = cursor.getInt(12);
            comprobante.Ambiente = cursor.getString(13);
            comprobante.Lat = cursor.getDouble(20);
            comprobante.Lon = cursor.getDouble(21);
        } catch (Exception e) {
            e.printStackTrace();
            comprobante = null;
        }
        return comprobante;
    }
    /**
     * Resolves the client from the text in column 19 first, then from the integer in column 6. The
     * constructor already stores that client, even when both lookups return null. Failures return
     * null, and getComprobantesClientes skips those rows.
     */
    public static Comprobante AsignaDatos(Cursor cursor) {
        Comprobante comprobante;
        Cliente cliente;
        try {
            cliente = Cliente.get(cursor.getString(19));
            if(cliente == null)
                cliente = Cliente.get(cursor.getInt(6));
            comprobante = new Comprobante(cliente);
            comprobante.IdComprobante = cursor.getInt(0);
            comprobante.Codigo = cursor.getString(1);
            comprobante.TipoComprobante = cursor.getString(2);
            comprobante.CodigoEstablecimiento = cursor.getString(3);
            comprobante.PuntoEmision = cursor.getString(4);
            comprobante.SucursalID = cursor.getString(5);
            comprobante.Total = cursor.getDouble(7);
            comprobante.Fecha = cursor.getString(9);
            comprobante.Estado = cursor.getInt(10);
            comprobante.CodigoSistema = cursor.getInt(11);
            comprobante.Secuencial = cursor.getInt(12);
            comprobante.Ambiente = cursor.getString(13);
            comprobante.Lat = cursor.getDouble(20);
            comprobante.Lon = cursor.getDouble(21);
        } catch (Exception e) {
            e.printStackTrace();
            comprobante = null;
        }
        return comprobante;
    }
    /**
     * Sets Secuencial as a side effect, and Save later stores it and advances it. The code
     * concatenates the date as ddMMyyyy, the literal "01", the branch RUC and Ambiente,
     * CodigoEstablecimiento, PuntoEmision, the sequence padded to nine digits (42 becomes
     * "000000042"), and the fixed literal "123456781". It then appends the digit that
     * SQLite.DigitoVerificador computes over that string. It needs SQLite.usuario.sucursal to be
     * non-null.
     */
    private String GenerarCodigo()
    {
        this.Secuencial = ultimosecuencial();
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy", Locale.US);
        String date = df.format(Calendar.getInstance().getTime());
        String codigo = date.concat("01").concat(SQLite.usuario.sucursal.RUC).concat(SQLite.usuario.sucursal.Ambiente);

        String sec = String.format(Locale.US, "%09d", this.Secuencial);
        codigo = codigo.concat(this.CodigoEstablecimiento).concat(this.PuntoEmision).concat(sec).concat("123456781");
        codigo = codigo.concat(String.valueOf(SQLite.DigitoVerificador(codigo)));
        return codigo;
    }
    /**
     * For example, establishment "001", point "002" and Secuencial 42 give "001-002-000000042".
     */
    public String NumeroFactura()
    {
        String doc = this.CodigoEstablecimiento + "-" + this.PuntoEmision + "-";
        doc += String.format(Locale.US, "%09d", this.Secuencial);
        return doc;
    }
    /**
     * Looks up the stored number for this branch, establishment, point and document type. A
     * missing row or a stored 0 both give 1. The stored value is already the next number to use,
     * because actualizasecuencial writes Secuencial + 1.
     */
    private int ultimosecuencial() {
        int secuencial = 0;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT secuencial as sec FROM secuencial WHERE sucursalid = ? AND codigoestablecimiento = ? AND puntoemision = ? AND tipocomprobante = ? ", new String[]{this.SucursalID, this.CodigoEstablecimiento, this.PuntoEmision, this.TipoComprobante});
        if (cursor.moveToFirst()) {
            secuencial = cursor.getInt(0);
        }
        cursor.close();
        if(secuencial == 0)
            secuencial = 1;
        return secuencial;
    }
    /**
     * After saving number 42 this writes 43, so the next GenerarCodigo uses 43. Any exception
     * returns false.
     */
    private boolean actualizasecuencial() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO secuencial(secuencial, sucursalid, codigoestablecimiento, puntoemision, tipocomprobante) VALUES(?, ?, ?, ?, ?) ", new String[]{String.valueOf(this.Secuencial + 1), this.SucursalID, this.CodigoEstablecimiento, this.PuntoEmision, this.TipoComprobante});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns only the first matching tarea row, or null when nothing matches.
     */
    public static Comprobante get(Cliente cliente, int idcomprobante, int idcomprobanteSistema) {
        Comprobante comprobante = null;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tarea WHERE autorizacion = ? and idtarea = ?", new String[]{String.valueOf(idcomprobante), String.valueOf(idcomprobanteSistema)});
        if (cursor.moveToFirst()) {
            comprobante = AsignaDatos(cliente, cursor);
        }
        cursor.close();
        sqLiteDatabase.close();
        return comprobante;
    }
    /**
     * Returns the SaveDetalle result; a SQLException thrown while the header is written returns
     * false. The database is closed before actualizasecuencial and SaveDetalle reopen it.
     */
    public boolean Save() {
        boolean guardo = false;
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO comprobante(idcomprobante, codigo, tipocomprobante, codigoestablecimiento, puntoemision, ambiente, secuencial, sucursalid, clienteid, total, usuarioid, fecha, estado, codigosistema, codigosri, tipopago, abono, saldo, ndocumento, nip, lat, lon) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{this.IdComprobante == 0 ? null : String.valueOf(this.IdComprobante), this.Codigo, this.TipoComprobante, this.CodigoEstablecimiento, this.PuntoEmision, this.Ambiente, String.valueOf(this.Secuencial), this.SucursalID, this.cliente.Codigo(), String.valueOf(this.Total), this.usuario.Codigo(), this.Fecha, String.valueOf(this.Estado), String.valueOf(this.CodigoSistema), String.valueOf(this.codigoSRI), String.valueOf(this.tipodePago), String.valueOf(this.abono), String.valueOf(this.saldo), String.valueOf(this.numeroDocumento), this.cliente.Nip, String.valueOf(this.Lat), String.valueOf(this.Lon)});
            if (this.IdComprobante == 0) {
                // The new id is stored before SaveDetalle runs, so the detail rows point to this
                // header.
                this.IdComprobante = SQLite.sqlDB.getLastId();
            } else {
                // For an existing document, the old lines are removed so that SaveDetalle rewrites
                // exactly the current Productos, and no line that was removed from the list
                // remains stored.
                sqLiteDatabase.execSQL("DELETE FROM detallecomprobante WHERE comprobanteid = ?", new String[]{String.valueOf(this.IdComprobante)});
            }
            sqLiteDatabase.close();
            this.actualizasecuencial();
            guardo = this.SaveDetalle();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return guardo;
    }
    /**
     * Inserts one row per item under IdComprobante. Each item needs a non-null Producto and
     * Catalogo. An empty list writes nothing and returns true.
     */
    boolean SaveDetalle() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            for (DetalleComprobante detalle : this.Productos) {
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO detallecomprobante(comprobanteid, productoid, unidadid, cantidad, preciounitario) values(?, ?, ?, ?, ?)", new String[]{String.valueOf(this.IdComprobante), detalle.Producto.Codigo(), detalle.Catalogo.Codigo(), String.valueOf(detalle.Cantidad), String.valueOf(detalle.PrecioUnitario)});
            }
            sqLiteDatabase.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public double getTotal() {
        this.Total = 0.0;
        for (DetalleComprobante detalle : this.Productos) {
            this.Total += detalle.getSubTotal();
        }
        return this.Total;
    }
    /**
     * Returns an empty string when nothing is missing, otherwise the reasons joined together. As a
     * side effect it fills Codigo and Secuencial. The Total checks read the stored field, so call
     * getTotal first for a fresh value.
     */
    public String Validate()
    {
        String msg = "";
        // The access code needs the branch; without one the branch check below reports it.
        if(SQLite.usuario.sucursal != null)
            this.Codigo = this.GenerarCodigo();
        if(CodigoEstablecimiento.equals("") || this.PuntoEmision.equals("") || this.SucursalID.equals(""))
            msg = msg.concat("   -   Datos de la Sucursal para emitir factura.\n");
        if(this.cliente == null)
            msg = msg.concat("   -   Cliente.\n");
        // A zero total is reported only when there are items; an empty list reports just the
        // missing items.
        if(Productos.size() == 0)
            msg = msg.concat("   -   Agregar ítems a la factura.");
        else if(this.Total == 0)
            msg = msg.concat("   -   El Total del comprobante debe ser mayor que cero");
        // Applies only to a client with this exact Nip, and only when Total is strictly above 200,
        // so a total of exactly 200 passes.
        if(this.cliente != null && this.cliente.Nip.equals("9999999999999") && this.Total > 200)
            msg = msg.concat("   -   El valor de la factura para consumidor final no puede ser mayor que $200.\n");
        return msg;
    }
    /**
     * The caller fills the returned line. It is the same object held in Productos, so getTotal and
     * Save see its values.
     */
    public DetalleComprobante NuevoItem() {
        DetalleComprobante detalle = new DetalleComprobante(this);
        if(this.Productos == null)
            this.Productos = new ArrayList<DetalleComprobante>();
        this.Productos.add(detalle);
        return detalle;
    }
    /**
     * One list reused across calls; every call to getComprobantesClientes clears it, so a list
     * returned earlier changes too.
     */
    public ArrayList<Comprobante> nComprobante;
    /**
     * Loads every comprobante row of this document's client in idcomprobante order. If an
     * exception occurs, the list holds the rows read before it.
     */
    public ArrayList<Comprobante> getComprobantesClientes()
    {
        if (this.nComprobante == null)
            this.nComprobante = new ArrayList<Comprobante>();
        this.nComprobante.clear();
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM comprobante where clienteid = ? ORDER BY idcomprobante", new String[]{this.cliente.Codigo()});
            if (cursor.moveToFirst()) {
                do {
                    Comprobante doc = AsignaDatos(cursor);
                    if (doc != null)
                        nComprobante.add(doc);
                } while(cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.nComprobante;
    }

    /**
     * Changes only estado and codigosistema of the row that matches IdComprobante, so the document
     * must already be saved.
     */
    public boolean ActualizarEstado() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("UPDATE comprobante set estado = ?, codigosistema = ? WHERE idcomprobante = ?", new String[]{String.valueOf(Estado), String.valueOf(this.CodigoSistema), String.valueOf(this.IdComprobante)});
            sqLiteDatabase.close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }
    /**
     * Replaces the in-memory lines with the ones stored for IdComprobante, so unsaved lines are
     * dropped. Columns 1 to 4 give product, unit, quantity and price. FactorConversion is not
     * loaded and stays 0.
     */
    public ArrayList<DetalleComprobante> getProductos() {
        if(Productos != null)
            Productos.clear();
        else
            Productos = new ArrayList<DetalleComprobante>();
        try {
            sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM detallecomprobante WHERE comprobanteid = ?", new String[]{String.valueOf(IdComprobante)});
            if(cursor.moveToFirst()) {
                do {
                    DetalleComprobante item = new DetalleComprobante(this);
                    item.Producto = Producto.get(cursor.getInt(1));
                    item.Catalogo = Catalogo.get(cursor.getInt(2));
                    item.Cantidad = cursor.getDouble(3);
                    item.PrecioUnitario = cursor.getDouble(4);
                    Productos.add(item);
                } while(cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
                return this.Productos;
    }
    /**
     * Reloads Productos from the database as a side effect, but the map holds only header data.
     * total is the stored Total, and clienteid is the client's CodigoSistema, while Save stores
     * cliente.Codigo().
     */
    public HashMap<String, String> Map() {
        this.getProductos();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usuario", SQLite.usuario.NombreUsuario);
        map.put("clave", SQLite.usuario.Clave);
        map.put("codigo", this.Codigo);
        map.put("tipocomprobante", this.TipoComprobante);
        map.put("codigoestablecimiento", this.CodigoEstablecimiento);
        map.put("puntoemision", PuntoEmision);
        map.put("secuencial", String.valueOf(Secuencial));
        map.put("sucursalid", this.SucursalID);
        map.put("clienteid", String.valueOf(this.cliente.CodigoSistema));
        map.put("total", String.valueOf(this.Total));
        map.put("descuento", "0");
        map.put("usuarioid", SQLite.usuario.Codigo());
        map.put("fecha", this.Fecha);
        map.put("estado", "0");
        map.put("xml", "");
        map.put("estadoautorizacion", "0");
        return map;
    }
    /**
     * sucursalid comes from the logged-in user's SucursalPadreID, not from this.SucursalID, and it
     * requires that sucursal and cliente are non-null. Lines are numbered from 1 in list order,
     * and numbers are sent as strings. A JSONException returns "".
     */
    public String ToJSon() {
        JSONObject json = new JSONObject();
        try {
            json.put("codigo", this.Codigo);
            json.put("tipocomprobante", this.TipoComprobante);
            json.put("codigoestablecimiento", this.CodigoEstablecimiento);
            json.put("puntoemision", PuntoEmision);
            json.put("secuencial", String.valueOf(Secuencial));

            json.put("sucursalid", SQLite.usuario.sucursal.SucursalPadreID);
            json.put("cliente", cliente.ToJSon());
            json.put("total", String.valueOf(this.Total));
            json.put("descuento", "0");
            json.put("usuarioid", SQLite.usuario.Codigo());
            json.put("fecha", this.Fecha);
            json.put("estado", "0");
            json.put("xml", "");
            json.put("estadoautorizacion", "0");
            json.put("lat", String.valueOf(this.Lat));
            json.put("lon", String.valueOf(this.Lon));
            JSONArray lineas = new JSONArray();
            int orden = 1;
            for (DetalleComprobante detalle : this.Productos) {
                JSONObject detalles = new JSONObject();
                detalles.put("productoid", detalle.Producto.Codigo());
                detalles.put("unidadid", detalle.Catalogo.Codigo());
                detalles.put("cantidad", String.valueOf(detalle.Cantidad));
                detalles.put("preciounitario", String.valueOf(detalle.PrecioUnitario));
                detalles.put("descuento", "0");
                detalles.put("orden", String.valueOf(orden));
                detalles.put("stock", "0");
                lineas.put(detalles);
                orden++;
            }
            json.put("detalle", lineas);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * A char followed by a String concatenates, so id 15 gives "-15".
     */
    @Override
    public String toString() {
        return '-' + String.valueOf(this.IdComprobante);
    }
}
