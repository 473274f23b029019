/*
 * Stores one user's login data in the usuario table and loads that user's routes, clients, pending
 * tasks, receipts and frequencies from local SQLite tables, each loader opening the database,
 * running one query and closing it. Login looks a row up by PIN, builds the object through
 * AsignaDatos and starts CapturarPosicion. On a timer, CapturarPosicion posts to the Handler's
 * thread, reads the GPS in an AsyncTask and inserts a posicion row through addPosicion. The
 * database handle and the timer are static and shared by all instances, so a later login replaces
 * the earlier user's location timer.
 */
package ec.ideas.lacteossanisidro;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plain holder for one user's login data plus helpers that read and write that user's rows in the
 * local SQLite tables. All helpers but addPosicion share the static handle below.
 */
public class Usuario {
    /**
     * Shared by every instance. Each helper but addPosicion, which runs off the UI thread,
     * reassigns it and closes it before returning, so the handle stays open only for one call.
     */
    public static SQLiteDatabase  sqLiteDatabase = null;
    public String RazonSocial = "";
    public int IdUsuario;
    public String NombreUsuario = "";
    public String Clave = "";
    public int Perfil = 0;
    public String Pin = "";
    /**
     * Stays null until getRutas runs; after that the same list object is cleared and refilled on
     * each call.
     */
    public ArrayList<Ruta> Rutas = null;
    public Sucursal sucursal = null;
    /**
     * Stays null until getClientes runs; after that the same list object is cleared and refilled
     * on each call.
     */
    public ArrayList<Cliente> Clientes;
    public int Autorizacion = 0;
    public int Ubicacion ;
    public GPSTracker gpsTracker;

    /**
     * Every instance gets its own GPSTracker, which is why each static loader below takes an
     * Activity: AsignaDatos cannot build a user without one.
     */
    public Usuario(Activity activity){
        this.gpsTracker = new GPSTracker(activity);
    }

    /**
     * Text form of the id, bound as the user parameter in the ruta, cliente, tarea, comprobante
     * and frecuencia queries.
     */
    public String Codigo(){
        return String.valueOf(this.IdUsuario);
    }

    /**
     * INSERT OR REPLACE lets one call create or overwrite the row. A missing sucursal is stored as
     * an empty string. Returns false only when an SQLException is thrown.
     */
    public boolean Guardar(){
        try{
            sqLiteDatabase =  SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO usuario(idusuario, razonsocial, usuario, clave, perfil, autorizacion, pin, sucursal, ubicacion) values(?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new String[]{String.valueOf(this.IdUsuario), this.RazonSocial, this.NombreUsuario, this.Clave, String.valueOf(this.Perfil), String.valueOf(this.Autorizacion), this.Pin, (this.sucursal == null ? "" : this.sucursal.IdSucursal), String.valueOf(this.Ubicacion)});
            sqLiteDatabase.close();
            return true;
        }catch (SQLException e){
            return false;
        }
    }


    /**
     * Returns null when no row has that id. The id is an int, so joining it into the SQL text
     * cannot alter the statement.
     */
    public static Usuario getUsuario(Activity activity, int idusuario ){
        Usuario usuario = null;
        sqLiteDatabase =  SQLite.sqlDB.getWritableDatabase();
        Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM usuario WHERE idusuario = " + idusuario, null);
        if (cr.moveToFirst()) {
            usuario = AsignaDatos(activity, cr);
        }
        cr.close();
        sqLiteDatabase.close();
        return usuario;
    }

    /**
     * Reads columns by position, not by name, so it depends on the column order of the usuario
     * table. The branch is whatever Sucursal.getSucursal returns for column 7.
     */
    private static Usuario AsignaDatos(Activity activity, Cursor cr) {
        Usuario usuario = new Usuario(activity);
        usuario.IdUsuario = cr.getInt(0);
        usuario.RazonSocial = cr.getString(1);
        usuario.NombreUsuario = cr.getString(2);
        usuario.Clave = cr.getString(3);
        usuario.Autorizacion = cr.getInt(4);
        usuario.Pin = cr.getString(5);
        usuario.Perfil = cr.getInt(6);
        usuario.sucursal = Sucursal.getSucursal(cr.getString(7));
        usuario.Ubicacion = cr.getInt(8);
        return usuario;
    }

    /**
     * Matches on the PIN alone. With no match, or on an SQLException, it returns null and no
     * location timer starts; with a match the timer is already running when the user is returned.
     */
    public static Usuario Login(Activity activity, String pin){
        Usuario usuario = null;
        try{
            sqLiteDatabase =  SQLite.sqlDB.getReadableDatabase();
            Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM usuario WHERE pin = ?", new String[]{pin});
            if (cr.moveToFirst()) {
                usuario = AsignaDatos(activity, cr);
                usuario.CapturarPosicion();
            }
            cr.close();
            sqLiteDatabase.close();
        }catch (SQLException e){
            e.printStackTrace();
        }

        return usuario;
    }

    /**
     * Returns an empty list for an empty table. AsignaDatos never yields null, so every row ends
     * up in the list.
     */
    public static List<Usuario> getUsuarios(Activity activity){
        List<Usuario> usuarios = new ArrayList<>();
        Usuario usuario;
        sqLiteDatabase =  SQLite.sqlDB.getWritableDatabase();
        Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM usuario", null);
        if (cr.moveToFirst()) {
            do{
                usuario = AsignaDatos(activity, cr);
                if(usuario != null){
                    usuarios.add(usuario);
                }
            }while(cr.moveToNext());
        }
        cr.close();
        sqLiteDatabase.close();
        return usuarios;
    }

    /**
     * Returns this.Rutas itself, so a caller holding an earlier result sees it cleared and
     * refilled. On an error the list is left empty or partly filled, and the error is only logged.
     */
    public ArrayList<Ruta> getRutas(){
        if(this.Rutas == null){
            this.Rutas = new ArrayList<>();
        }
        this.Rutas.clear();
        try{
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM ruta where usuario = ?", new String[]{this.Codigo()});
            if (cr.moveToFirst()) {
                do{
                    Ruta ruta= Ruta.AsignaDatos(cr);
                    if(ruta != null){
                        this.Rutas.add(ruta);
                    }
                }while(cr.moveToNext());
            }
            cr.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return this.Rutas;
    }

    /**
     * Returns this.Clientes itself, cleared and refilled on each call, so earlier references see
     * the new contents.
     */
    public ArrayList<Cliente> getClientes(){
        if(this.Clientes == null) {
            this.Clientes = new ArrayList<>();
        }
        this.Clientes.clear();
        try{
            sqLiteDatabase =  SQLite.sqlDB.getWritableDatabase();
            // The query skips nip 9999999999999, so the fixed CONSUMIDOR FINAL entry built below
            // appears once, first, ahead of the rows sorted by razonsocial; two stored clients
            // give a list of three. If rawQuery throws, that entry is never added and the list
            // stays empty.
            Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM cliente where nip <> '9999999999999' and usuario = ? ORDER BY razonsocial", new String[]{this.Codigo()});
            // The fixed entry belongs to this user and has codigo sistema 0, like a client that
            // has no system code.
            Cliente cliente = new Cliente(this);
            cliente.Actualizado = 0;
            cliente.CodigoSistema = 0;
            cliente.Nip = "9999999999999";
            cliente.RazonSocial = "CONSUMIDOR FINAL";
            cliente.NombreComercial = "";
            cliente.Ubicacion = 0;
            cliente.Direccion = "N/D";
            cliente.Fono1 = "";
            cliente.Fono2 = "";
            cliente.Fono3 = "";
            cliente.Correo = "contacto@empresa.example";
            this.Clientes.add(cliente);
            if (cr.moveToFirst()) {
                do{
                    cliente = Cliente.AsignaDatos(this, cr);
                    if(cliente != null){
                        this.Clientes.add(cliente);
                    }
                }while(cr.moveToNext());
            }
            cr.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return this.Clientes;
    }

    /**
     * Builds a fresh list on each call from rows with codigosistema 0 or actualizado 1. Calling
     * removeClientes before this drops the actualizado rows whose codigosistema is not 0.
     */
    public ArrayList<Cliente> getClientesSC(){
        ArrayList<Cliente> clientes = new ArrayList<>();
        try{
            sqLiteDatabase =  SQLite.sqlDB.getWritableDatabase();
            Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM cliente where usuario = ? and (codigosistema = 0 or actualizado = 1) ORDER BY razonsocial", new String[]{this.Codigo()});
            Cliente cliente;
            if (cr.moveToFirst()) {
                do{
                    cliente = Cliente.AsignaDatos(this, cr);
                    if(cliente != null){
                        clientes.add(cliente);
                    }
                }while(cr.moveToNext());
            }
            cr.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return clientes;
    }

    /**
     * Builds a fresh list of rows with estado 0, ordered by idtarea; it is empty or partial if an
     * error is logged.
     */
    public ArrayList<Tarea> getPedidosPendientes(){
        ArrayList<Tarea> tareas = new ArrayList<>();
        try{
            sqLiteDatabase =  SQLite.sqlDB.getWritableDatabase();
            Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM tarea where usuario = ? and estado = 0 order by idtarea", new String[]{this.Codigo()});
            if (cr.moveToFirst()) {
                do{
                    Tarea tarea = Tarea.AsignaDatos(cr);
                    if(tarea != null){
                        tareas.add(tarea);
                    }
                }while(cr.moveToNext());
            }
            cr.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return tareas;
    }

    public ArrayList<Comprobante> getComprobantesPendientes(){
        ArrayList<Comprobante> comprobantes = new ArrayList<>();
        try{
            sqLiteDatabase =  SQLite.sqlDB.getWritableDatabase();
            // The user column here is usuarioid, not usuario as in the ruta, cliente and tarea
            // queries.
            Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM comprobante where usuarioid = ? and estado = 0 order by idcomprobante", new String[]{this.Codigo()});
            if (cr.moveToFirst()) {
                do{
                    Comprobante comprobante = Comprobante.AsignaDatos(cr);
                    if(comprobante != null){
                        comprobantes.add(comprobante);
                    }
                }while(cr.moveToNext());
            }
            cr.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return comprobantes;
    }

    /**
     * Deletes only this user's rows with a nonzero codigosistema, so rows with codigosistema 0
     * survive. Returns false on any exception.
     */
    public boolean removeClientes(){
        try {
            sqLiteDatabase =  SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("DELETE FROM cliente WHERE usuario = ? AND codigosistema <> 0", new String[]{this.Codigo()});
            sqLiteDatabase.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public ArrayList<Frecuencia> getFrecuencias(int estado){
        ArrayList<Frecuencia> frecuencias = new ArrayList<>();
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // The requested estado is bound as text next to the user id.
            Cursor cr = sqLiteDatabase.rawQuery("SELECT * FROM frecuencia where usuarioid = ? and estado = ?", new String[]{this.Codigo(), String.valueOf(estado)});
            Frecuencia frecuencia;
            if (cr.moveToFirst()) {
                do {
                    frecuencia = Frecuencia.AsignaDatos(cr);
                    // Each frequency loads its ganaderos with argument 1 before it is added. There
                    // is no null check here: a null from Frecuencia.AsignaDatos throws, the catch
                    // logs it, and the frequencies read so far are returned.
                    frecuencia.getGanaderos(1);
                    frecuencias.add(frecuencia);
                } while (cr.moveToNext());
            }
            cr.close();
            sqLiteDatabase.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return frecuencias;
    }

    /**
     * Stores the lat and lon passed in; the tracker call just below does not change them. The row
     * gets estado 0, the value the pending queries in this class select on. fechahora is the text
     * of Date.toString() in the device's default time zone.
     */
    private  void addPosicion(double lat, double lon){
        try{
            gpsTracker.getLastKnownLocation();
            // This runs off the UI thread, so it neither takes over the shared handle nor closes
            // the connection that a screen may be reading through at the same time.
            SQLiteDatabase db = SQLite.sqlDB.getWritableDatabase();
            db.execSQL("INSERT INTO posicion(usuarioid, lat, lon, fechahora, estado) values(?, ?, ?, ?, ?)",
                    new String[]{String.valueOf(this.IdUsuario), String.valueOf(lat), String.valueOf(lon), Calendar.getInstance().getTime().toString(), String.valueOf(0)});
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Builds a new map on each call, with the user name under usuario and the password under
     * clave.
     */
    public HashMap<String, String> MapLogin(){
        HashMap<String, String> login = new HashMap<>();
        login.put("usuario", this.NombreUsuario);
        login.put("clave", this.Clave);
        return login;
    }

    /**
     * Static, so a single capture timer exists across all users.
     */
    private static Timer timer;

    public void CapturarPosicion(){
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, and each tick is posted back to that thread.
        final Handler handler = new Handler();
        // One capture at a time: a new login stops the previous user's timer.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // Delay 0 and period 20*60000 = 1,200,000 ms: the first capture runs at once, then every
        // 20 minutes until a later call cancels the timer.
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread only posts; the AsyncTask is created and executed on
                        // the Handler's thread.
                        handler.post(new Runnable() {
                            public void run() {
                                try {
                                    new AsyncTask<Object, Object, Object>() {
                                        @Override
                                        protected Object doInBackground(Object[] params) {
                                            gpsTracker.getLastKnownLocation();
                                            double lat = gpsTracker.getLatitude();
                                            double lon = gpsTracker.getLongitude();
                                            addPosicion(lat, lon);
                                            return null;
                                        }
                                    }.execute();
                                } catch (Exception ex) {
                                    Log.e("error", ex.getMessage());
                                }
                            }
                        });
                    }
                },
                0, 20*60000);
    }
}
