/*
 * Represents a customer row of the local SQLite table cliente and moves it between that table,
 * field checks and two outbound forms: a parameter map and a JSON string. Save inserts a new row
 * when IdCliente is 0 and otherwise replaces the row keyed by Codigo(); the get overloads and
 * getComprobantesClientes read rows back through the column-position mappers. Each database method
 * opens a connection from SQLite.sqlDB into the shared static sqLiteDatabase and closes it before
 * a normal return. GenerateID, the one-argument AsignaDatos, Map and ToJSon read the static
 * SQLite.usuario, so it must be set before they run.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Cliente {
    public String TipoDocumento;
    public String Nip;
    public String RazonSocial;
    public String NombreComercial;
    public String Direccion;
    public int		Ubicacion;
    public String	Fono1, Fono2, Fono3;
    public String Correo;
    public int 		CodigoSistema;
    public int 		UltimaTarea;
    public int      Estado;
    public double   Lat;
    public double   Lon;
    public int      Actualizado;
    public String   FechaNacimiento;

    /**
     * Local row key; 0 means the object has not been stored yet, which sends Save down the plain
     * INSERT path and makes Codigo() return "0".
     */
    private int 	IdCliente;

    /**
     * Supplies the value of the usuario column through user.Codigo() when saving.
     */
    private Usuario  user;

    public ArrayList<Comprobante>   nComprobante;

    /**
     * Shared by all instances and static methods; each method overwrites it with a freshly opened
     * connection and closes it before a normal return.
     */
    public static SQLiteDatabase sqLiteDatabase ;

    public Cliente(Usuario usr)
    {
        TipoDocumento = "";
        IdCliente = 0;
        Nip = "";
        RazonSocial = "";
        NombreComercial = "";
        Direccion = "";
        Ubicacion = 0;
        Fono1 = "";
        Fono2 = "";
        Fono3 = "";
        Correo = "";
        CodigoSistema = 0;
        UltimaTarea = 0;
        Estado = 0;

        Lat = 0;
        Lon = 0;
        // New objects start with 1; AsignaDatos overwrites it from column 15.
        Actualizado = 1;

        user = usr;
        FechaNacimiento = "";
    }

    public boolean Save()
    {
        try
        {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();

            // Unsaved objects omit idcliente so the database assigns it; saved ones pass their own
            // id so INSERT OR REPLACE overwrites the existing row.
            if(IdCliente == 0)
            {
                sqLiteDatabase.execSQL("INSERT INTO cliente(nip, razonsocial, nombrecomercial, direccion, ubicacion, correo, fono1, fono2, fono3, codigosistema, ultimatarea, usuario, lat, lon, actualizado, fechanacimiento, tipodocumento) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new String[]{Nip, RazonSocial, NombreComercial, Direccion, String.valueOf(Ubicacion), Correo, Fono1, Fono2, Fono3, String.valueOf(CodigoSistema), String.valueOf(UltimaTarea), user.Codigo(), String.valueOf(Lat), String.valueOf(Lon), String.valueOf(Actualizado), FechaNacimiento, TipoDocumento});
            }
            else
            {
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO cliente(idcliente, nip, razonsocial, nombrecomercial, direccion, ubicacion, correo, fono1, fono2, fono3, codigosistema, ultimatarea, usuario, lat, lon, actualizado, fechanacimiento, tipodocumento) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new String[]{Codigo(), Nip, RazonSocial, NombreComercial, Direccion, String.valueOf(Ubicacion), Correo, Fono1, Fono2, Fono3, String.valueOf(CodigoSistema), String.valueOf(UltimaTarea), user.Codigo(), String.valueOf(Lat), String.valueOf(Lon), String.valueOf(Actualizado), FechaNacimiento, TipoDocumento});
            }

            // Reads the generated key only after a fresh insert, so a replaced row keeps its id.
            if(IdCliente == 0)
                IdCliente = SQLite.sqlDB.getLastId();

            sqLiteDatabase.close();

            return true;
        }
        catch (SQLException e)
        {
            // IdCliente is left unchanged here, so a failed insert still counts as unsaved on the
            // next call.
            return false;
        }
    }

    public static String GenerateID()
    {
        String newId;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        // Takes the highest numeric nip among this user's clients plus one; a maximum of 12003
        // yields "12004".
        Cursor c = sqLiteDatabase.rawQuery("SELECT MAX(CAST(nip as integer)) + 1 FROM cliente where usuario = ?",new String[]{SQLite.usuario.Codigo()});
        // An aggregate query still returns one row when the user has no clients, so this branch
        // normally runs with a NULL result.
        if (c.moveToFirst()) {
            newId = String.valueOf(c.getInt(0));
        }
        else {
            newId = String.valueOf(SQLite.usuario.Autorizacion) + "001";
        }
        // Catches the empty-table case where the NULL maximum is read as 0; with Autorizacion 12
        // the fallback gives "12001".
        if(newId.equals("0"))
            newId = String.valueOf(SQLite.usuario.Autorizacion) + "001";
        c.close();
        sqLiteDatabase.close();
        return newId;
    }

    public static Cliente get(int cli_id)
    {
        Cliente cli = null;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();

        // Returns null when no row has this id.
        Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM cliente WHERE idcliente  = ?", new String[]{String.valueOf(cli_id)});
        if (c.moveToFirst())
            cli = Cliente.AsignaDatos(c);

        c.close();
        sqLiteDatabase.close();

        return cli;
    }

    public static Cliente get(String cli_nip)
    {
        Cliente cli = null;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();

        // Only the first row with this nip is mapped; later duplicates are ignored.
        Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM cliente WHERE nip  = ?", new String[]{cli_nip});
        if (c.moveToFirst())
            cli = Cliente.AsignaDatos(c);

        c.close();
        sqLiteDatabase.close();

        return cli;
    }

    public ArrayList<Comprobante> getComprobantesClientes()
    {
        // The same list object is cleared and refilled, so a list returned by an earlier call
        // shows the new contents.
        if(nComprobante == null)
            nComprobante = new ArrayList<Comprobante>();
        nComprobante.clear();
        try
        {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            // Matches clienteid against Codigo(), so an unsaved client (id 0) queries clienteid
            // "0".
            Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM comprobante where clienteid = ? ORDER BY idcomprobante", new String[]{Codigo()});
            if(c.moveToFirst()){
                do {
                    Comprobante comprobante = Comprobante.AsignaDatos(c);
                    // Rows the comprobante mapper cannot build are skipped rather than added as
                    // null.
                    if(comprobante != null)
                        nComprobante.add(comprobante);
                }while (c.moveToNext());
            }
            c.close();
            sqLiteDatabase.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return  nComprobante;
    }

    /**
     * Maps columns by position, so the table's SELECT * column order must match these indexes;
     * column 12 is skipped because the owner comes from usr.
     */
    public static  Cliente AsignaDatos(Usuario usr, Cursor c)
    {
        Cliente cli = null;
        try
        {
            cli = new Cliente(usr);
            cli.IdCliente = c.getInt(0);
            cli.Nip = c.getString(1);
            cli.RazonSocial = c.getString(2);
            cli.NombreComercial = c.getString(3);
            cli.Direccion = c.getString(4);
            cli.Ubicacion = c.getInt(5);
            cli.Correo = c.getString(6);
            cli.Fono1 = c.getString(7);
            cli.Fono2 = c.getString(8);
            cli.Fono3 = c.getString(9);
            cli.CodigoSistema = c.getInt(10);
            cli.UltimaTarea = c.getInt(11);
            cli.Lat = c.getDouble(13);
            cli.Lon = c.getDouble(14);
            cli.Actualizado = c.getInt(15);
            cli.FechaNacimiento = c.getString(16);
            cli.TipoDocumento = c.getString(17);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cli;
    }

    /**
     * Same positional mapping as the two-argument overload, with SQLite.usuario as the owner.
     */
    public static  Cliente AsignaDatos(Cursor c)
    {
        Cliente cli = null;
        try
        {
            cli = new Cliente(SQLite.usuario);
            cli.IdCliente = c.getInt(0);
            cli.Nip = c.getString(1);
            cli.RazonSocial = c.getString(2);
            cli.NombreComercial = c.getString(3);
            cli.Direccion = c.getString(4);
            cli.Ubicacion = c.getInt(5);
            cli.Correo = c.getString(6);
            cli.Fono1 = c.getString(7);
            cli.Fono2 = c.getString(8);
            cli.Fono3 = c.getString(9);
            cli.CodigoSistema = c.getInt(10);
            cli.UltimaTarea = c.getInt(11);
            cli.Lat = c.getDouble(13);
            cli.Lon = c.getDouble(14);
            cli.Actualizado = c.getInt(15);
            cli.FechaNacimiento = c.getString(16);
            cli.TipoDocumento = c.getString(17);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return  cli;
    }

    /**
     * Returns an empty string when every check passes; each failed check appends one line, for a
     * form message.
     */
    public String Validate()
    {
        String error = "";
        if(Nip.equals(""))
            error += "   -   NIP\n";
        if(RazonSocial.equals(""))
            error += "  -  Razón Social\n";
        if(NombreComercial.equals(""))
            error += "   -   Nombre de la tienda o comercio\n";
        if(Direccion.equals(""))
            error += "   -   Dirección\n";
        // A zero in either coordinate counts as no GPS fix.
        if(Lat == 0 || Lon == 0)
            error += "   -   Coordenadas. Por favor verificar que el GPS esté activo";
        return  error;
    }

    /**
     * Adds a document check only when idNumber is true; the result still starts with every message
     * from Validate().
     */
    public String Validate(boolean idNumber)
    {
        String error = Validate();
        if (idNumber)
        {
            // A null TipoDocumento makes this switch throw a NullPointerException.
            switch (TipoDocumento)
            {
                // Code "00" skips the number check.
                case "00":
                    break;
                case "04":
                case "05":
                    // Codes "04" and "05" use Identificacion's validator on Nip.
                    if(!new Identificacion().Validar(Nip))
                        error += "   -   Número de identificación no válido.";
                    break;
                case "06":
                case "08":
                    // Codes "06" and "08" only need at least five non-blank-padded characters;
                    // "1234 " trims to four and fails.
                    if(Nip.trim().length() < 5)
                        error += "   -   Número de identificación no válido";
                    break;
                default:
                    // Any other code, including the empty default, is reported as invalid.
                    error += "   -   Número de identificación no válido";
                    break;
            }
        }
        return  error;
    }

    public ArrayList<Tarea> Tareas()
    {
        return Tarea.getAll(this);
    }

    /**
     * Adds the customer fields to the login parameters from MapLogin, so the result carries
     * credentials and client data together.
     */
    public HashMap<String, String> Map()
    {
        HashMap<String,String> param = SQLite.usuario.MapLogin();
        // A client without a server code sends an empty idpersona.
        if(CodigoSistema != 0)
            param.put("idpersona", String.valueOf(CodigoSistema));
        else
            param.put("idpersona", "");
        param.put("tiponip", TipoDocumento);
        param.put("nip", Nip);
        param.put("razonsocial", RazonSocial);
        param.put("nombrecomercial", NombreComercial);
        // parroquiaid takes the logged-in user's Ubicacion, not this client's.
        param.put("parroquiaid", String.valueOf(SQLite.usuario.Ubicacion));
        param.put("direccion", Direccion);
        param.put("fono1", Fono1);
        param.put("fono2", Fono2);
        param.put("fono3", Fono3);
        param.put("correo", Correo);
        param.put("usuariosucursalid", SQLite.usuario.sucursal.IdSucursal);
        // Sent as a fixed value, the same one ToJSon uses.
        param.put("categoriapersona", "23");
        param.put("lat", String.valueOf(Lat));
        param.put("lon", String.valueOf(Lon));
        param.put("vendedorid", String.valueOf(SQLite.usuario.IdUsuario));
        return param;
    }

    /**
     * Builds the same fields as Map plus fechanacimiento, but without the login parameters.
     */
    public String ToJSon()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            if(CodigoSistema != 0)
                jsonObject.put("idpersona", String.valueOf(CodigoSistema));
            else
                jsonObject.put("idpersona", "");
            jsonObject.put("tiponip", TipoDocumento);
            jsonObject.put("nip", Nip);
            jsonObject.put("razonsocial", RazonSocial);
            jsonObject.put("nombrecomercial", NombreComercial);
            jsonObject.put("parroquiaid", String.valueOf(SQLite.usuario.Ubicacion));
            jsonObject.put("direccion", Direccion);
            jsonObject.put("fono1", Fono1);
            jsonObject.put("fono2", Fono2);
            jsonObject.put("fono3", Fono3);
            jsonObject.put("correo", Correo);
            jsonObject.put("usuariosucursalid", SQLite.usuario.sucursal.IdSucursal);
            jsonObject.put("categoriapersona", "23");
            jsonObject.put("lat", String.valueOf(Lat));
            jsonObject.put("lon", String.valueOf(Lon));
            jsonObject.put("vendedorid", String.valueOf(SQLite.usuario.IdUsuario));
            jsonObject.put("fechanacimiento", FechaNacimiento);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Text form of IdCliente, used as the row key in Save and the comprobante lookup.
     */
    public String Codigo()
    {
        return String.valueOf(IdCliente);
    }
}
