package ec.ideas.lacteossanisidro;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.TextView;

/**
 * The local database and the session: sqlDB is the open helper every class reads through, and
 * usuario the user signed in. The AsignaDatos readers read by column position, so the column
 * order of each table below matters.
 */
public class SQLite extends SQLiteOpenHelper {
    public static SQLite sqlDB;
    public static Usuario usuario;

    public SQLite(Context context) {
        super(context, "lacteossanisidro.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE usuario(idusuario INTEGER PRIMARY KEY, razonsocial TEXT, usuario TEXT, clave TEXT, autorizacion INTEGER, pin TEXT, perfil INTEGER, sucursal TEXT, ubicacion INTEGER)");
        db.execSQL("CREATE TABLE sucursal(idsucursal TEXT PRIMARY KEY, codigoestablecimiento TEXT, puntoemision TEXT, ambiente TEXT, ruc TEXT, sucursalpadreid TEXT)");
        db.execSQL("CREATE TABLE cliente(idcliente INTEGER PRIMARY KEY AUTOINCREMENT, nip TEXT, razonsocial TEXT, nombrecomercial TEXT, direccion TEXT, ubicacion INTEGER, correo TEXT, fono1 TEXT, fono2 TEXT, fono3 TEXT, codigosistema INTEGER, ultimatarea INTEGER, usuario INTEGER, lat REAL, lon REAL, actualizado INTEGER, fechanacimiento TEXT, tipodocumento TEXT)");
        db.execSQL("CREATE TABLE tarea(autorizacion INTEGER, idtarea INTEGER, clienteid INTEGER, fecha TEXT, total REAL, estado INTEGER, observacion TEXT, usuario INTEGER, pedidoid INTEGER, nip TEXT, PRIMARY KEY(autorizacion, idtarea))");
        db.execSQL("CREATE TABLE detalletarea(autorizacion INTEGER, tareaid INTEGER, productoid INTEGER, cantidad REAL, presentacionid INTEGER, factorconversion REAL, precio REAL)");
        db.execSQL("CREATE TABLE comprobante(idcomprobante INTEGER PRIMARY KEY AUTOINCREMENT, codigo TEXT, tipocomprobante TEXT, codigoestablecimiento TEXT, puntoemision TEXT, sucursalid TEXT, clienteid INTEGER, total REAL, usuarioid INTEGER, fecha TEXT, estado INTEGER, codigosistema INTEGER, secuencial INTEGER, ambiente TEXT, codigosri TEXT, tipopago TEXT, abono TEXT, saldo TEXT, ndocumento TEXT, nip TEXT, lat REAL, lon REAL)");
        db.execSQL("CREATE TABLE detallecomprobante(comprobanteid INTEGER, productoid INTEGER, unidadid INTEGER, cantidad REAL, preciounitario REAL)");
        db.execSQL("CREATE TABLE secuencial(secuencial INTEGER, sucursalid TEXT, codigoestablecimiento TEXT, puntoemision TEXT, tipocomprobante TEXT, PRIMARY KEY(sucursalid, codigoestablecimiento, puntoemision, tipocomprobante))");
        db.execSQL("CREATE TABLE catalogo(idcatalogo INTEGER PRIMARY KEY, nombre TEXT, abreviatura TEXT, grupocode TEXT)");
        db.execSQL("CREATE TABLE producto(idproducto INTEGER PRIMARY KEY, nombreproducto TEXT, abreviatura TEXT, unidadbase INTEGER, pvp1 REAL, pvp2 REAL, pvp3 REAL, pvp4 REAL, pvp5 REAL)");
        db.execSQL("CREATE TABLE ruta(idruta INTEGER PRIMARY KEY, nombre TEXT, ubicacion TEXT, horainicio TEXT, horallegada TEXT, frecuencia TEXT, usuario INTEGER)");
        // Exactly three columns: the joins read detalleruta and detallefrecuencia from index 3.
        db.execSQL("CREATE TABLE persona(idpersona INTEGER PRIMARY KEY, razonsocial TEXT, fono TEXT)");
        db.execSQL("CREATE TABLE detalleruta(rutaid INTEGER, personaid INTEGER, constatacion INTEGER, direccion TEXT, secuencia INTEGER, cabezasganado INTEGER, hectareaspastoraje INTEGER, lat REAL, lon REAL, rutaconstata TEXT, PRIMARY KEY(rutaid, personaid, constatacion))");
        db.execSQL("CREATE TABLE frecuencia(idfrecuencia INTEGER PRIMARY KEY AUTOINCREMENT, codigo TEXT, rutaid INTEGER, usuarioid INTEGER, estado INTEGER)");
        db.execSQL("CREATE TABLE detallefrecuencia(frecuenciaid INTEGER, personaid INTEGER, constatacion INTEGER, direccion TEXT, litros REAL, lat REAL, lon REAL, estado INTEGER, PRIMARY KEY(frecuenciaid, personaid, constatacion))");
        // The readers skip index 5 and read estado from index 6.
        db.execSQL("CREATE TABLE visitascliente(idvisita INTEGER PRIMARY KEY AUTOINCREMENT, nip TEXT, razonsocial TEXT, fonos TEXT, observacion TEXT, fecha TEXT, estado INTEGER, lat REAL, lon REAL, tipo INTEGER, hectareas REAL, numerovacas INTEGER, numeroguia TEXT)");
        db.execSQL("CREATE TABLE posicion(usuarioid INTEGER, lat REAL, lon REAL, fechahora TEXT, estado INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Rowid of the last INSERT on the open connection; callers run it right after their INSERT,
     * before they close the database.
     */
    public int getLastId() {
        Cursor cursor = getWritableDatabase().rawQuery("SELECT last_insert_rowid()", null);
        int id = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return id;
    }

    /**
     * The next free number of campo among the rows where condicion holds: MAX + 1, or 1 when there
     * is none.
     */
    public static int getLastId(String tabla, String campo, String condicion) {
        SQLiteDatabase db = sqlDB.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(" + campo + "), 0) + 1 FROM " + tabla + " WHERE " + condicion, null);
        int id = cursor.moveToFirst() ? cursor.getInt(0) : 1;
        cursor.close();
        db.close();
        return id;
    }

    /**
     * The whole number in the text, or 0 when it is not one.
     */
    public static int IntVal(String valor) {
        try {
            return Integer.parseInt(valor.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The number in the text, or 0 when it is not one.
     */
    public static double DoubleVal(String valor) {
        try {
            return Double.parseDouble(valor.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Modulo-11 check digit of an access key: weights 2 to 7 from the right, 11 - sum % 11, where 11
     * gives 0 and 10 gives 1.
     */
    public static int DigitoVerificador(String clave) {
        int suma = 0;
        int peso = 2;
        for (int i = clave.length() - 1; i >= 0; i--) {
            suma += Character.getNumericValue(clave.charAt(i)) * peso;
            peso = peso == 7 ? 2 : peso + 1;
        }
        int digito = 11 - suma % 11;
        if (digito == 11)
            return 0;
        if (digito == 10)
            return 1;
        return digito;
    }

    public static void setTextView(Activity activity, String texto, int id) {
        ((TextView) activity.findViewById(id)).setText(texto);
    }
}
