/*
 * Holds a visit task for one client with its product lines, and stores it in the local SQLite
 * tables tarea and detalletarea under the key Autorizacion plus IdTarea. Save writes the header
 * row and deletes the stored lines, then SaveDetalle inserts the lines in Productos, so the
 * in-memory list replaces what was stored. getProductos and the AsignaDatos overloads read rows
 * back into objects. getTotal recomputes Total from the lines; Save writes the field as it stands,
 * so getTotal must run first for the stored total to match the lines. Map and ToJSon turn a task
 * into key/value and JSON payloads that carry the current user's details.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tarea {
    public Cliente cliente;
    public int Autorizacion;

    /**
     * IdTarea of 0 marks a task not yet saved; Save assigns an id on its first call.
     */
    public int IdTarea = 0;
    public String Fecha;
    public double Total;
    public int Estado;
    public String Observacion;
    public ArrayList<DetalleTarea> Productos;
    /**
     * Pedido stays 0 until a caller sets it; Save and ActualizarEstado write it as pedidoid, but
     * neither AsignaDatos overload reads it back.
     */
    public int Pedido;
    /**
     * Shared by every instance and by the static methods; each database method reassigns it and
     * closes it before returning, so no handle is kept between calls.
     */
    public static SQLiteDatabase sqLiteDatabase;

    /**
     * Autorizacion comes from SQLite.usuario, so a logged-in user must be set before any Tarea is
     * built, including through AsignaDatos.
     */
    public Tarea(Cliente cli)
    {
        Autorizacion = SQLite.usuario.Autorizacion;
        cliente = cli;
        Fecha = "";
        Total = 0;
        Estado = 0;
        Observacion = "";
        Productos = new ArrayList<DetalleTarea>();
    }

    /**
     * Returns false on an SQLException from the header statements; otherwise it returns the result
     * of SaveDetalle.
     */
    public boolean Save()
    {
        boolean r = false;
        try {
            if(this.IdTarea == 0)
            {
                // IdTarea is taken from SQLite.getLastId, scoped to this Autorizacion. A task that
                // already has a nonzero id keeps it, so saving it again replaces the same row.
                this.IdTarea = SQLite.getLastId("tarea", "idtarea", "autorizacion = " + String.valueOf(Autorizacion));
            }
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();

            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO tarea(autorizacion, idtarea, clienteid, fecha, total, estado, observacion, usuario, pedidoid, nip) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new String[] { String.valueOf(Autorizacion), String.valueOf(IdTarea), cliente.Codigo(), Fecha, String.valueOf(Total), String.valueOf(Estado), Observacion, SQLite.usuario.Codigo(), String.valueOf(Pedido), cliente.Nip });

            // The stored lines are removed first, so lines dropped from Productos disappear;
            // SaveDetalle then writes the current list.
            sqLiteDatabase.execSQL("DELETE FROM detalletarea WHERE autorizacion = ? AND tareaid = ?", new String[] { String.valueOf(Autorizacion), String.valueOf(IdTarea) });

            // Closed here because SaveDetalle opens its own handle into the same static field.
            sqLiteDatabase.close();
            r = SaveDetalle();

        }catch (SQLException ex)
        {
            r = false;
        }
        return  r;
    }

    /**
     * Changes only estado and pedidoid on an existing row. When no row matches, the update affects
     * nothing and the method still returns true.
     */
    public boolean ActualizarEstado() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("UPDATE tarea set estado = ?, pedidoid = ? WHERE autorizacion = ? AND idtarea = ?", new String[] { String.valueOf(Estado), String.valueOf(Pedido), String.valueOf(Autorizacion), String.valueOf(IdTarea) });
            sqLiteDatabase.close();
            return true;
        }catch (SQLException e)
        {
            return false;
        }
    }

    /**
     * Inserts one detalletarea row per Productos entry under this task's key. Any exception,
     * including one from a line whose Producto or Catalogo is null, is printed and gives false.
     * Lines written before the failure remain stored.
     */
    boolean SaveDetalle() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();

            for(DetalleTarea det : Productos){
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO detalletarea(autorizacion, tareaid, productoid, cantidad, presentacionid, factorconversion, precio) values(?, ?, ?, ?, ?, ?, ?)",
                    new String[] { String.valueOf(Autorizacion), String.valueOf(IdTarea), det.Producto.Codigo(), String.valueOf(det.Cantidad),  det.Catalogo.Codigo(), String.valueOf(det.FactorConversion), String.valueOf(det.PrecioUnitario)});
            }

            sqLiteDatabase.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }
    }

    /**
     * Outside this class this is the only way to make a line, because DetalleTarea's constructor
     * is private. The new line is appended to Productos with a null product and catalog and zero
     * amounts, for the caller to fill in.
     */
    public DetalleTarea NuevoItem()
    {
        DetalleTarea td = new DetalleTarea(this);
        if(Productos == null) Productos = new ArrayList<DetalleTarea>();
        Productos.add(td);
        return  td;
    }


    /**
     * Reloads the lines from detalletarea and drops any unsaved ones. The list is cleared in place
     * rather than replaced, so anything holding the same Productos reference sees the reload. On
     * an exception the list holds only the rows read so far.
     */
    public ArrayList<DetalleTarea> getProductos() {
        if(Productos == null){
            Productos = new ArrayList<DetalleTarea>();
        }else
            Productos.clear();

        try {
            sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
            Cursor result =  sqLiteDatabase.rawQuery("SELECT * FROM detalletarea WHERE autorizacion = ? and tareaid = ?", new String[]{String.valueOf(Autorizacion), String.valueOf(IdTarea)});
            if(result.moveToFirst())
            {
                do{
                    DetalleTarea item = new DetalleTarea(this);
                    // Columns are read by position 2 to 6. This assumes the table columns follow
                    // the order SaveDetalle inserts them: product, quantity, presentation,
                    // conversion factor, price.
                    item.Producto = Producto.get(result.getInt(2));
                    item.Cantidad = result.getDouble(3);
                    item.Catalogo = Catalogo.get(result.getInt(4));
                    item.FactorConversion = result.getDouble(5);
                    item.PrecioUnitario = result.getDouble(6);
                    Productos.add(item);
                }while (result.moveToNext());
            }
            result.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Productos;
    }

    /**
     * Builds a task from the cursor's current row for a known client. Column 2 (clienteid) is
     * skipped because cli is supplied, and Pedido stays 0. Returns null on any exception.
     */
    public static Tarea AsignaDatos(Cliente cli, Cursor result)
    {
        try {
            Tarea t = new Tarea(cli);
            t.Autorizacion = result.getInt(0);
            t.IdTarea = result.getInt(1);
            t.Fecha = result.getString(3);
            t.Total = result.getDouble(4);
            t.Estado = result.getInt(5);
            t.Observacion = result.getString(6);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }

    public static Tarea AsignaDatos(Cursor result)
    {
        try {
            // Column 9 holds the nip written by Save, and column 2 holds the clienteid.
            Cliente cli = Cliente.get(result.getString(9));
            // Fall back to the client id when the NIP lookup fails
            if(cli == null)
                cli = Cliente.get(result.getInt(2));

            Tarea t = new Tarea(cli);
            t.Autorizacion = result.getInt(0);
            t.IdTarea = result.getInt(1);
            t.Fecha = result.getString(3);
            t.Total = result.getDouble(4);
            t.Estado = result.getInt(5);
            t.Observacion = result.getString(6);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Overwrites Total with the sum of each line's Cantidad times PrecioUnitario. Lines of 3 × 1.5
     * and 2 × 4 give 4.5 + 8 = 12.5; an empty list gives 0.
     */
    public double getTotal() {
        Total = 0;
        for(DetalleTarea det : Productos)
        {
            Total += det.getSubTotal();
        }
        return Total;
    }

    /**
     * Calls getProductos first, so items counts the lines stored in the database, not unsaved
     * ones. Total is sent as the field holds it, without recomputing. estado and comprobanteid are
     * always "0".
     */
    public HashMap<String, String> Map()
    {
        getProductos();
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("usuario", SQLite.usuario.NombreUsuario);
        item.put("clave", SQLite.usuario.Clave);
        item.put("clienteid", String.valueOf(cliente.CodigoSistema));
        item.put("sucursalid", SQLite.usuario.sucursal.IdSucursal);
        item.put("fechapedido", Fecha);
        item.put("total", String.valueOf(Total));
        item.put("estado", "0");
        item.put("items", String.valueOf(Productos.size()));
        item.put("usuarioid", SQLite.usuario.Codigo());
        item.put("observacion", Observacion);
        item.put("comprobanteid", "0");
        // Joins both halves of the local key, so Autorizacion 7 and IdTarea 15 give "7-15".
        item.put("codigo", String.valueOf(Autorizacion) + "-" + String.valueOf(IdTarea));
        return  item;
    }

    /**
     * Unlike Map, uses the in-memory Productos without reloading, and writes every value, numbers
     * included, as a string. Returns an empty string on JSONException.
     */
    public String ToJSon() {
        JSONObject ped = new JSONObject();
        try {
            ped.put("sucursalid", SQLite.usuario.sucursal.IdSucursal);
            ped.put("fechapedido", Fecha);
            ped.put("total", String.valueOf(Total));
            ped.put("estado", "0");
            ped.put("items", String.valueOf(Productos.size()));
            ped.put("cliente",  cliente.ToJSon());
            ped.put("usuarioid", SQLite.usuario.Codigo());
            ped.put("observacion", Observacion);
            ped.put("comprobanteid", "0");
            ped.put("codigo", String.valueOf(Autorizacion) + "-" + String.valueOf(IdTarea));

            JSONArray det = new JSONArray();
            int itm = 1;
            JSONObject it;
            for(DetalleTarea pedido : Productos)
            {
                it = new JSONObject();
                it.put("productoid", pedido.Producto.Codigo());
                it.put("presentacionid", pedido.Catalogo.Codigo());
                // orden numbers the lines from 1 in list order.
                it.put("orden", String.valueOf(itm));
                it.put("cantidad", String.valueOf(pedido.Cantidad));
                it.put("factorconversion", String.valueOf(pedido.FactorConversion));
                it.put("preciounitario", String.valueOf(pedido.PrecioUnitario));
                det.put(it);
                itm++;
            }
            ped.put("detalle", det);

            return  ped.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  "";
    }

    /**
     * Returns null when no row has this key or when AsignaDatos fails.
     */
    public static Tarea get(Cliente cli, int Autorizacion, int IdTarea)
    {
        Tarea tarea = null;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();

        Cursor result = sqLiteDatabase.rawQuery("SELECT * FROM tarea WHERE autorizacion = ? and idtarea = ?", new String[] { String.valueOf(Autorizacion), String.valueOf(IdTarea) });

        if(result.moveToFirst())
        {
            tarea = AsignaDatos(cli, result);
        }
        result.close();
        sqLiteDatabase.close();
        return tarea;
    }

    /**
     * Lists every stored task whose clienteid equals the client's code, in the order the query
     * returns them. A row that AsignaDatos cannot read is added as null.
     */
    public static ArrayList<Tarea> getAll(Cliente cli){
        ArrayList<Tarea> lista = new ArrayList<Tarea>();
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor result = sqLiteDatabase.rawQuery("SELECT * FROM tarea WHERE clienteid = ?", new String[] { cli.Codigo() });
        if(result.moveToFirst()){
           do {
               Tarea ped = AsignaDatos(cli, result);
               lista.add(ped);
           }while (result.moveToNext());
        }
        result.close();
        sqLiteDatabase.close();
        return lista;
    }

    @Override
    public String toString() {
        // Produces the same "Autorizacion-IdTarea" text as the codigo value in Map and ToJSon.
        return Autorizacion + "-" +String.valueOf(IdTarea);
    }

    /**
     * An inner, non-static class, so each line is bound to a Tarea instance; the Tarea field links
     * back to that owner.
     */
    public class DetalleTarea{
        public Producto Producto;
        public Catalogo Catalogo;
        public double FactorConversion;
        public double Cantidad;
        public double PrecioUnitario;
        Tarea Tarea;

        private DetalleTarea(Tarea ped)
        {
            Tarea = ped;
            Producto = null;
            Catalogo = null;
            FactorConversion = 0;
            Cantidad = 0;
            PrecioUnitario = 0;
        }


        /**
         * Builds the payload for one line under the given Pedido. orden is always "1" here, unlike
         * ToJSon, which numbers the lines.
         */
        public HashMap<String, String> Map(int Pedido){
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("usuario", SQLite.usuario.NombreUsuario);
            item.put("clave", SQLite.usuario.Clave);
            item.put("pedidoid", String.valueOf(Pedido));
            item.put("productoid", Producto.Codigo());
            item.put("presentacionid", Catalogo.Codigo());
            item.put("orden", "1");
            item.put("cantidad", String.valueOf(Cantidad));
            item.put("factorconversion", String.valueOf(FactorConversion));
            item.put("preciounitario", String.valueOf(PrecioUnitario));
            return  item;
        }

        /**
         * Gives the line amount in the units of PrecioUnitario; 2 units at 4 give 8.
         */
        public double getSubTotal()
        {
            return Cantidad * PrecioUnitario;
        }
    }
}
