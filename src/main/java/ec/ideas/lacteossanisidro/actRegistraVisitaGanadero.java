/*
 * Collects a field visit to a livestock or farming client and saves it through the shared static
 * VisitaCliente record. onCreate builds the two-entry type spinner and binds the text fields. It
 * then either starts a fresh record or, when the static field already holds one, fills the form
 * from it. Choosing the OK menu item copies the device's last known position and every field back
 * into that record and calls Guardar; the screen closes only when saving succeeds.
 */
package ec.ideas.lacteossanisidro;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class actRegistraVisitaGanadero extends AppCompatActivity
{
    Spinner Tipo;
    EditText txtNIP, txtNombresGanaderos, txtFonos, txtObservacion, txtHectareas, txtNumeroVacas, txtNumeroGuia;
    /**
     * The field is static, so it outlives this screen: when it already holds a record at onCreate,
     * that record is shown and edited rather than replaced.
     */
    public static VisitaCliente visitaCliente;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_registra_visita_ganadero);
        Tipo = findViewById(R.id.lstTipo);
        Utilidades.ActionBarFormat(getSupportActionBar(), "Registro de Visita");
        // Keys "1" and "2" are parsed into the numeric Tipo on save, and setDatos selects position
        // Tipo - 1, so the list order must follow the keys.
        ArrayList<Item> lista = new ArrayList<Item>();
        lista.add(new Item("1", "Ganadero"));
        lista.add(new Item("2", "Agricultor"));
        ArrayAdapter<Item> adaptador = new ArrayAdapter<Item>(this,
                android.R.layout.simple_spinner_item, lista);
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Tipo.setAdapter(adaptador);
        txtNIP = findViewById(R.id.txtNIP);
        txtNombresGanaderos = findViewById(R.id.txtNombresGanadero);
        txtFonos = findViewById(R.id.txtFonos);
        txtObservacion = findViewById(R.id.txtObservacion);
        txtHectareas = findViewById(R.id.txtHectareas);
        txtNumeroVacas = findViewById(R.id.txtNumeroVacas);
        txtNumeroGuia = findViewById(R.id.txtNumeroGuia);

        // setDatos writes into the views found above, so it can only run after every findViewById
        // call.
        if (visitaCliente == null)
        {
            visitaCliente = new VisitaCliente();
        }
        else
        {
            setDatos();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.mnutarea, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.mnuOK)
        {
            // Refreshes the tracker's reading before latitude and longitude are read;
            // SQLite.usuario is the session user set at login.
            SQLite.usuario.gpsTracker.getLastKnownLocation();
            visitaCliente.Lat = SQLite.usuario.gpsTracker.getLatitude();
            visitaCliente.Lon = SQLite.usuario.gpsTracker.getLongitude();
            Item tipo = (Item)Tipo.getSelectedItem();
            // The selected key string becomes the stored integer type; for example, choosing
            // "Agricultor" (key "2") stores 2.
            visitaCliente.Tipo = SQLite.IntVal(tipo.Key);
            visitaCliente.Nip = txtNIP.getText().toString();
            visitaCliente.RazonSocial = txtNombresGanaderos.getText().toString();
            visitaCliente.Fonos = txtFonos.getText().toString();
            visitaCliente.Observacion = txtObservacion.getText().toString();
            visitaCliente.Hectareas = SQLite.DoubleVal(txtHectareas.getText().toString());
            visitaCliente.NumeroVacas = SQLite.IntVal(txtNumeroVacas.getText().toString());
            visitaCliente.NumeroGuia = txtNumeroGuia.getText().toString();
            // On failure the screen stays open with the typed values, so the user can press OK
            // again.
            if (visitaCliente.Guardar())
            {
                Toast.makeText(getApplicationContext(), "Información almacenada sin contratiempos.", Toast.LENGTH_LONG).show();
                finish();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Ocurrió un error al procesar la información.", Toast.LENGTH_LONG).show();
            }
        }

        // Every item, including a handled OK, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Numbers are shown through String.valueOf, so 3 hectares appear as "3.0" and 12 cows as "12".
     * The Tipo spinner shows the record's type (keys "1" and "2" at positions 0 and 1).
     */
    void setDatos()
    {
        // Any exception while filling the form is only printed, and the fields not yet reached
        // keep their current text.
        try
        {
            txtNIP.setText(visitaCliente.Nip);
            txtNombresGanaderos.setText(visitaCliente.RazonSocial);
            txtFonos.setText(visitaCliente.Fonos);
            txtObservacion.setText(visitaCliente.Observacion);
            txtHectareas.setText(String.valueOf(visitaCliente.Hectareas));
            txtNumeroVacas.setText(String.valueOf(visitaCliente.NumeroVacas));
            txtNumeroGuia.setText(visitaCliente.NumeroGuia);
            Tipo.setSelection(visitaCliente.Tipo - 1);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
