/*
 * Shows the client held in the static cliente field and routes the menu to task, invoice or edit
 * screens according to the session user's profile. onResume refills the labels each time the
 * screen returns, so the current state of cliente is always what is shown. The class also serves
 * as a plain record for a client's comprobante rows: getAll queries them for the static cliente,
 * and AsignaDatos copies the id, total and date into an instance. Invoicing needs a Bluetooth
 * printer socket; without one, the menu first opens DeviceList, and onActivityResult stores the
 * socket it returns.
 */
package ec.ideas.lacteossanisidro;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class mClientes extends AppCompatActivity
{
    /**
     * Must be set before this screen starts; when it is null, onCreate shows a message and
     * finishes, and onResume returns early.
     */
    public static Cliente cliente;
    public String fecha;
    public String total;
    public int comprobanteid;

    /**
     * Opened and closed inside each getAll call.
     */
    public static SQLiteDatabase sqLiteDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_clientes);
        Utilidades.ActionBarFormat(getSupportActionBar(), "Información del Cliente");
        if (cliente == null)
        {
            Toast.makeText(this, "Debe asignar un usuario para continuar", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.mnurcliente, menu);
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Clears the client handed to actCliente; mnuEdit sets it again before each start.
        actCliente.cliente = null;
        if (cliente == null)
            return;
        SQLite.setTextView(this, cliente.Nip, R.id.lblNIP);
        SQLite.setTextView(this, cliente.RazonSocial, R.id.lblRazonSocial);
        SQLite.setTextView(this, cliente.NombreComercial, R.id.lblNombreComercial);
        SQLite.setTextView(this, cliente.Correo, R.id.lblCorreo);
        // The second phone is appended only when it is not empty; for example, "111" and "222"
        // show as "111 / 222", and "111" with "" shows as "111".
        String fonos = cliente.Fono1 + (!cliente.Fono2.equals("") ? " / " + cliente.Fono2 : "");
        SQLite.setTextView(this, fonos, R.id.lblFonos);
        SQLite.setTextView(this, cliente.Direccion, R.id.lblDireccion);
    }

    /**
     * Reads by column position in the comprobante row (0 is the id, 7 the total, 9 the date), so
     * changing that table's column order changes what is read.
     */
    public static mClientes AsignaDatos(Cursor cursor)
    {
        mClientes e = new mClientes();
        e.comprobanteid = cursor.getInt(0);
        e.fecha = cursor.getString(9);
        e.total = cursor.getString(7);
        return e;
    }

    public static List<mClientes> getAll()
    {
        List<mClientes> mClientes = new ArrayList<>();
        Cursor cursor;
        sqLiteDatabase = SQLite.sqlDB.getReadableDatabase();
        // Filters by the static cliente's Codigo(), so cliente must be set before calling.
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM comprobante where clienteid = ?", new String[]{cliente.Codigo()});
        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst())
        {
            do
            {
                mClientes mCliente = AsignaDatos(cursor);
                if (mCliente != null)
                    mClientes.add(mCliente);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        // Both the cursor and the database are closed before returning, so the returned objects
        // hold only copied values.
        sqLiteDatabase.close();
        return mClientes;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            // The socket from DeviceList is stored whatever the result code; the user must choose
            // Add again to open the invoice.
            Printer.btsocket = DeviceList.getSocket();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.mnuAdd)
        {
            // Profiles 10 and 20 get the task screen and actCliente; any other profile gets the
            // invoice and actClient.
            if ((SQLite.usuario.Perfil == 10) || (SQLite.usuario.Perfil == 20))
            {
                TareaCliente.cliente = cliente;
                startActivity(new Intent(getApplicationContext(), TareaCliente.class));
            }
            else
            {
                if (Printer.btsocket == null)
                {
                    Intent BTIntent = new Intent(getApplicationContext(), DeviceList.class);
                    startActivityForResult(BTIntent, 0);
                }
                else
                {
                    FacturaCliente.cliente = cliente;
                    startActivity(new Intent(getApplicationContext(), FacturaCliente.class));
                }
            }
        }
        else if (id == R.id.mnuEdit)
        {
            if ((SQLite.usuario.Perfil == 10) || (SQLite.usuario.Perfil == 20))
            {
                actCliente.cliente = cliente;
                startActivity(new Intent(getApplicationContext(), actCliente.class));
            }
            else
            {
                actClient.cliente = cliente;
                startActivity(new Intent(getApplicationContext(), actClient.class));
            }
        }

        // Returns true for every item, so the superclass is never consulted.
        return true;
    }
}
