/*
 * Payment-type record built from a cursor row; AsignaDatos copies columns 0 to 3 into idpago,
 * tipo, descripciontipo and pagosri, so the query must return them in that order.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class tipopago
{
    public int idpago;
    public String tipo;
    public String descripciontipo;
    public String pagosri;
    public static SQLiteDatabase sqLiteDatabase;

    public static tipopago AsignaDatos(Cursor cursor)
    {
        tipopago e = new tipopago();
        e.idpago = cursor.getInt(0);
        e.tipo = cursor.getString(1);
        e.descripciontipo = cursor.getString(2);
        e.pagosri = cursor.getString(3);

        return e;
    }

}
