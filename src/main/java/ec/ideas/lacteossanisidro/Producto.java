/*
 * Producto maps rows of the SQLite table producto to objects and picks a unit price by quantity.
 * Save, get and getAll each open a database from SQLite.sqlDB, keep it in the static
 * sqLiteDatabase field that every instance shares, and close it before returning. AsignaDatos
 * turns the current cursor row into a Producto, and CalculaPrecio picks a price tier through
 * getPrecio.
 */
package ec.ideas.lacteossanisidro;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

public class Producto {

    public static SQLiteDatabase sqLiteDatabase;

    public int IdProducto = 0;
    /**
     * The integer id as text, used as the key value passed to SQL.
     */
    public String Codigo(){
        return String.valueOf(IdProducto);
    }
    public String NombreProducto = "";
    public String Abreviatura = "";
    public Catalogo UnidadBase = null;
    public double PVP1 = 0;
    public double PVP2 = 0;
    public double PVP3 = 0;
    public double PVP4 = 0;
    public double PVP5 = 0;

    public Producto() {
    }

    /**
     * UnidadBase must be set, since its Codigo() is called while the arguments are built; a null
     * there throws an exception that is not caught. INSERT OR REPLACE overwrites a row that
     * conflicts with the one being written. Returns false only on SQLException.
     */
    public boolean Save() {
        try {
            sqLiteDatabase = SQLite.sqlDB.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO producto(idproducto, nombreproducto, abreviatura, unidadbase, pvp1, pvp2, pvp3, pvp4, pvp5) values(?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new String[]{Codigo(), NombreProducto, Abreviatura, UnidadBase.Codigo(), String.valueOf(PVP1), String.valueOf(PVP2), String.valueOf(PVP3), String.valueOf(PVP4), String.valueOf(PVP5)});
            sqLiteDatabase.close();
            return true;
        } catch (SQLException ex) {
            return false;
        }
    }
    /**
     * Reads columns by position, so the table's columns must be in the order used by Save's
     * INSERT. Column 3 is looked up through Catalogo.get to rebuild UnidadBase.
     */
    public static Producto AsignaDatos(Cursor cursor){
        Producto producto = new Producto();
        producto.IdProducto = cursor.getInt(0);
        producto.NombreProducto = cursor.getString(1);
        producto.Abreviatura = cursor.getString(2);
        producto.UnidadBase = Catalogo.get(cursor.getInt(3));
        producto.PVP1 = cursor.getDouble(4);
        producto.PVP2 = cursor.getDouble(5);
        producto.PVP3 = cursor.getDouble(6);
        producto.PVP4 = cursor.getDouble(7);
        producto.PVP5 = cursor.getDouble(8);
        return producto;
    }
    /**
     * Returns null when no row matches the id.
     */
    public static Producto get(int idproducto){
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        String query = "SELECT * FROM producto WHERE idproducto  = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] {String.valueOf(idproducto)});
        Producto producto = null;
        if (cursor.moveToFirst()) {
            producto = AsignaDatos(cursor);
        }
        cursor.close();
        sqLiteDatabase.close();
        return producto;
    }

    public static ArrayList<Producto> getAll() {
        ArrayList<Producto> Productos = new ArrayList<Producto>();
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM producto", null);
        if (cursor.moveToFirst()) {
            do {
                Producto producto = AsignaDatos(cursor);
                Productos.add(producto);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return Productos;
    }
    /**
     * Sorts PVP1 to PVP4 in ascending order and returns the one at index orden, so 0 is the
     * cheapest. orden must be 0 to 3, or the array access throws.
     */
    public double getPrecio(int orden){
        double[] prices = new double[4];
        prices[0] = this.PVP1;
        prices[1] = this.PVP2;
        prices[2] = this.PVP3;
        prices[3] = this.PVP4;
        Arrays.sort(prices);
        return prices[orden];
    }
    /**
     * Larger quantities get cheaper tiers. Cantidad 12 passes the 9.99 test, so it uses
     * getPrecio(1). With prices 1.0, 1.3, 1.1 and 1.2 this returns 1.1, the second lowest.
     */
    public double CalculaPrecio(double Cantidad){
        double Precio=0;
        if(Cantidad>19.99)
            Precio=getPrecio(0);
        else if(Cantidad>9.99)
            Precio=getPrecio(1);
        else if(Cantidad>4.49)
            Precio=getPrecio(2);
        else
            Precio=getPrecio(3);
        return Precio;
    }
    @Override
    public String toString() {
        return NombreProducto;
    }
}
