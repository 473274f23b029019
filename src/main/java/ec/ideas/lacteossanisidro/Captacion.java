/*
 * Records the litres of milk received from the supplier held in the static ganadero field.
 * onCreate shows the supplier's name and address, and the keypad handlers build a whole-number
 * amount in txtValor. The OK menu action checks that amount, stamps a GPS position, prints a
 * receipt over the shared Printer socket, and only then saves the supplier. If printing fails, the
 * record is left unsaved.
 */
package ec.ideas.lacteossanisidro;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.text.DecimalFormat;

public class Captacion extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    EditText txtValor;
    TextView txtGanadero, txtDireccion;
    /**
     * Must be set before this screen opens; when it is null, the supplier labels keep their layout
     * text.
     */
    public static Ganadero ganadero;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captacion);
        Utilidades.ActionBarFormat(getSupportActionBar());
        getSupportActionBar().setSubtitle("Captación - Litros Recibidos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hides the soft keyboard at start, since digits are entered through the onNumber, onBack
        // and onClean button handlers below.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        txtValor = findViewById(R.id.Valor);

        txtGanadero = findViewById(R.id.txtProveedor);
        txtDireccion = findViewById(R.id.txtDireccion);

        if (ganadero!=null){
            txtGanadero.setText(ganadero.RazonSocial);
            txtDireccion.setText(ganadero.Direccion);
        }

        if (txtValor!=null){
            // Starts at "0" so the first digit parses, e.g. "0" plus "7" becomes 7.
            txtValor.setText("0");
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuaction, menu);
        // The shared menu also carries a search item that this screen does not use.
        menu.findItem(R.id.search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.mnuOK:
                // only set once the receipt has been fully sent to the printer
                boolean impreso = false;
                // The keypad only produces digits, so the text parses as a whole number; zero is
                // rejected next, and returning false keeps the screen open.
                ganadero.Litros = Double.valueOf(txtValor.getText().toString());
                if (ganadero.Litros==0){
                    Toast.makeText(getApplicationContext(), "El valor de litros recibidos debe ser mayor que cero.", Toast.LENGTH_LONG).show();
                    return false;
                }
                // Refreshes the tracker's fix before reading it; a latitude or longitude of
                // exactly 0 is treated as no fix and stops the save.
                SQLite.usuario.gpsTracker.getLastKnownLocation();
                ganadero.Lat = SQLite.usuario.gpsTracker.getLatitude();
                ganadero.Lon = SQLite.usuario.gpsTracker.getLongitude();
                if (ganadero.Lat==0 || ganadero.Lon==0){
                    Toast.makeText(getApplicationContext(), "Por favor active el GPS del equipo para poder continuar.", Toast.LENGTH_LONG).show();
                    return false;
                }
                // Sets Estado before printing so that Save below writes it; if printing fails, the
                // in-memory object keeps 1 but nothing is stored.
                ganadero.Estado = 1;

                Printer m = new Printer(this);
                // Without a connected socket the try block is skipped, impreso stays false, and
                // the error branch below runs.
                if (Printer.btsocket != null) {
                    if (Printer.btsocket.isConnected()) {
                        try {

                            m.printNewLine();
                            m.printCustom("* LACTEOS SAN ISIDRO *", 1, 1);
                            m.printCustom(ganadero.RazonSocial.trim(), 1, 1);
                            m.printCustom("#: " + ganadero.getFrecuencia().Codigo + "-" + ganadero.Codigo(), 0, 1);
                            m.printCustom("Litraje Recibido", 2, 1);

                            // Pattern "#" prints no decimal digits, e.g. 120.0 prints as "120".
                            DecimalFormat decimales = new DecimalFormat("#");

                            m.printCustom("", 1, 1);
                            m.printCustom(decimales.format(ganadero.Litros) + " litros",3,1);
                            m.printCustom("", 1, 1);
                            m.printCustom("Responsable: " + SQLite.usuario.RazonSocial, 0, 1);
                            // The first two entries of the returned array are printed at the left
                            // and right edges of one line.
                            String[] today = m.getDateTime();
                            m.printText(m.leftRightAlign(today[0], today[1]));
                            m.printCustom("", 1, 1);
                            m.printCustom("", 1, 1);
                            m.printUnicode();
                            m.printNewLine();
                            m.printNewLine();
                            m.flush();
                            impreso = true;

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Saving only after a complete print keeps stored records matched to issued
                // receipts; on success, finish() closes this screen.
                if (impreso)
                {
                    if(ganadero.Save()){
                        Toast.makeText(getApplicationContext(), "Información almacenada sin contratiempos. Se procede a emitir el recibo. El proveedor desaparecerá del listado." , Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(), "Error del sistema. En caso de tener frecuentes fallas recurrentes, por favor notificar al adminsitrador.", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Error de conexión con la impresora. Asegúrese de que la impresora está encendida y que esté la conexión este disponible.", Toast.LENGTH_LONG).show();
                    // Clears the shared socket after a failed print, so the next attempt finds
                    // btsocket null rather than this connection.
                    Printer.btsocket = null;
                }
                // After break, the item still goes to the superclass handler, whose result is
                // returned.
                break;
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onNumber(View v) {
        Button bton = (Button) v;
        // Appends the button's label and reparses to strip leading zeros, e.g. "0" then "5" gives
        // "05" and shows 5, while "12" then "3" shows 123.
        txtValor.setText(String.valueOf(Long.valueOf(txtValor.getText().toString() + bton.getText())));
    }

    public void onClean(View v) {
        txtValor.setText("0");
    }

    public void onBack(View v) {
        try {

            // Drops the last digit, e.g. "123" becomes "12"; on a single digit the empty string
            // fails to parse and the catch resets the value to "0".
            txtValor.setText(Long.valueOf(txtValor.getText().toString().substring(0, txtValor.getText().toString().length() - 1)).toString());
        }
        catch (Exception ex){
            txtValor.setText("0");
        }

    }

}
