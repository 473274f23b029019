/*
 * Edits or creates a client through a form. onCreate fills the document-type spinner and the
 * fields, and picks edit or create mode from what getCliente returns. The OK menu item copies the
 * form and the last GPS position into the client, validates it and saves it. It then writes the
 * result back through setCliente before closing. Subclasses such as actClient reuse the whole
 * screen by overriding getCliente and setCliente to use their own static, which the caller sets or
 * leaves null before starting the screen.
 */
package ec.ideas.lacteossanisidro;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Client editor. With the static cliente set it edits that client; with it null it creates one,
 * which is left in the static so that actMain adds it to its list.
 */
public class actCliente extends AppCompatActivity {
    public static Cliente cliente;

    /**
     * The client the form writes into: the very object held in the static in edit mode, and a
     * fresh one in create mode.
     */
    Cliente editado;
    /**
     * Fixed in onCreate; it decides what setCliente receives after a save.
     */
    boolean nuevo;
    Spinner spTipoDocumento;
    EditText txtNIP, txtRazonSocial, txtNombreComercial, txtDireccion, txtFono1, txtFono2, txtFono3, txtCorreo;
    Button fecha;
    /**
     * Each Key is the code compared with, and stored in, TipoDocumento.
     */
    ArrayList<Item> tipos = new ArrayList<>();

    /**
     * The static this screen reads and writes; actClient keeps its own.
     */
    protected Cliente getCliente() {
        return cliente;
    }

    protected void setCliente(Cliente valor) {
        cliente = valor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_cliente);
        Utilidades.ActionBarFormat(getSupportActionBar(), "Registro de Cliente");

        tipos.add(new Item("05", "Cédula"));
        tipos.add(new Item("04", "RUC"));
        tipos.add(new Item("06", "Pasaporte"));
        tipos.add(new Item("08", "Identificación del exterior"));
        tipos.add(new Item("00", "Sin identificación"));
        spTipoDocumento = findViewById(R.id.spTipoDocumento);
        ArrayAdapter<Item> adaptador = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tipos);
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTipoDocumento.setAdapter(adaptador);

        txtNIP = findViewById(R.id.txtNIP);
        txtRazonSocial = findViewById(R.id.txtRazonSocial);
        txtNombreComercial = findViewById(R.id.txtNombreComercial);
        txtDireccion = findViewById(R.id.txtDireccion);
        txtFono1 = findViewById(R.id.txtFono1);
        txtFono2 = findViewById(R.id.txtFono2);
        txtFono3 = findViewById(R.id.txtFono3);
        txtCorreo = findViewById(R.id.txtCorreo);
        fecha = findViewById(R.id.fecha);

        editado = getCliente();
        nuevo = editado == null;
        if (nuevo) {
            // A new client is built with the signed-in user, and the method returns before any
            // field is filled, so the form starts empty.
            editado = new Cliente(SQLite.usuario);
            return;
        }
        // Selects the row whose key matches the stored code. An unknown code leaves the first row,
        // Cédula, selected.
        for (int i = 0; i < tipos.size(); i++)
            if (tipos.get(i).Key.equals(editado.TipoDocumento))
                spTipoDocumento.setSelection(i);
        txtNIP.setText(editado.Nip);
        txtRazonSocial.setText(editado.RazonSocial);
        txtNombreComercial.setText(editado.NombreComercial);
        txtDireccion.setText(editado.Direccion);
        txtFono1.setText(editado.Fono1);
        txtFono2.setText(editado.Fono2);
        txtFono3.setText(editado.Fono3);
        txtCorreo.setText(editado.Correo);
        // The date button keeps its layout text when no birth date is stored.
        if (editado.FechaNacimiento != null && !editado.FechaNacimiento.isEmpty())
            fecha.setText(editado.FechaNacimiento);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnutarea, menu);
        return true;
    }

    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "Date");
        newFragment.setOnSelect(new OnSelectEvent() {
            @Override
            public void onSelect(DatePicker datePicker) {
                // Day and month are padded to two digits, and the month is raised by 1 because
                // DatePicker counts months from 0. For example, 5 March 1990 becomes 05/03/1990.
                editado.FechaNacimiento = String.format("%2s", datePicker.getDayOfMonth()).replace(' ', '0') + "/" + String.format("%2s", datePicker.getMonth() + 1).replace(' ', '0') + "/" + datePicker.getYear();
                fecha.setText(editado.FechaNacimiento);
            }
        });
    }

    /**
     * OK takes the form and the GPS position, validates and saves. A client without a document
     * gets the next free NIP.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.mnuOK)
            return super.onOptionsItemSelected(item);

        editado.TipoDocumento = ((Item) spTipoDocumento.getSelectedItem()).Key;
        editado.Nip = txtNIP.getText().toString().trim();
        // Only type 00 with an empty NIP field gets a generated number; a typed NIP is kept even
        // with type 00.
        if (editado.TipoDocumento.equals("00") && editado.Nip.isEmpty())
            editado.Nip = Cliente.GenerateID();
        editado.RazonSocial = txtRazonSocial.getText().toString().trim();
        editado.NombreComercial = txtNombreComercial.getText().toString().trim();
        editado.Direccion = txtDireccion.getText().toString().trim();
        editado.Fono1 = txtFono1.getText().toString().trim();
        editado.Fono2 = txtFono2.getText().toString().trim();
        editado.Fono3 = txtFono3.getText().toString().trim();
        editado.Correo = txtCorreo.getText().toString().trim();
        // Refreshes the tracker first. Without a fix or the permission, the getters return
        // whatever was read last, or 0 if nothing ever was.
        SQLite.usuario.gpsTracker.getLastKnownLocation();
        editado.Lat = SQLite.usuario.gpsTracker.getLatitude();
        editado.Lon = SQLite.usuario.gpsTracker.getLongitude();

        // On a non-empty result the message is shown and the screen stays open with the form as
        // typed.
        String error = editado.Validate(true);
        if (!error.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle("Verifique la información")
                    .setMessage(error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return true;
        }
        // A changed client is sent again with the next client download.
        editado.Actualizado = 1;
        if (editado.Save()) {
            // An edited client is already in the lists; only a new one is handed back.
            setCliente(nuevo ? editado : null);
            Toast.makeText(getApplicationContext(), "Cliente almacenado sin contratiempos.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // After a failed save the screen stays open and setCliente is not called, so the
            // static keeps its earlier value.
            Toast.makeText(getApplicationContext(), "Ocurrió un error al procesar la información.", Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
