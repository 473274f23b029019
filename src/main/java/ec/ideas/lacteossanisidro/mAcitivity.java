/*
 * Four-digit PIN entry screen that either logs a user in or, when the static user field holds a
 * user, registers that user's new PIN in two rounds. Digit buttons call onNumber, which appends to
 * Pin and calls Login once four digits are present. onClean and onBack edit the buffer, and
 * Regular redraws the four masked boxes. The mode lives in the static fields user and PinNuevo, so
 * it survives reopening the screen: a null user means login, a set user with an empty PinNuevo
 * means choose a PIN, and a non-empty PinNuevo means confirm it.
 */
package ec.ideas.lacteossanisidro;

import android.content.Intent;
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

public class mAcitivity extends AppCompatActivity
{
    TextView txtTitle;
    /**
     * Holds the first PIN entered during registration; an empty value means no PIN is waiting for
     * confirmation.
     */
    public static String PinNuevo = "";
    static public Usuario user;
    /**
     * Digits typed so far, compared as text.
     */
    String Pin = "";
    /**
     * Failed attempts on this screen instance; it is not static, so the count restarts each time
     * the screen is created.
     */
    int intentos = 0;
    EditText txt1 = null, txt2 = null, txt3 = null, txt4 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_acitivity);
        Utilidades.ActionBarFormat(getSupportActionBar());

        // Creates the shared database helper that other code, such as mClientes.getAll, reads
        // through SQLite.sqlDB.
        SQLite.sqlDB = new SQLite(getApplicationContext());
        Utilidades.createdb(this);

        txtTitle = findViewById(R.id.txtTitle);
        // The title follows the mode: login when there is no user, choose a PIN when PinNuevo is
        // empty, otherwise confirm.
        if (user != null)
        {
            if (PinNuevo.equals(""))
                txtTitle.setText(R.string.lblIngresePin);
            else
                txtTitle.setText(R.string.lblConfirmePin);
        }
        else
        {
            txtTitle.setText(R.string.lblLogin);
        }

        txt1 = findViewById(R.id.txtP1);
        txt2 = findViewById(R.id.txtP2);
        txt3 = findViewById(R.id.txtP3);
        txt4 = findViewById(R.id.txtP4);

        // Keeps the keyboard hidden, since digits come from on-screen buttons that call onNumber.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.mnulogin, menu);
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void Login()
    {
        // Dispatches a four-digit Pin by mode; every failing branch clears Pin and redraws the
        // boxes, so the next entry starts empty.
        if (user != null) // Registrar usuario
        {
            if (!PinNuevo.equals("")) // Confirmación de nuevo pin
            {
                if (PinNuevo.equals(Pin)) // Confirmación correcta del pin
                {
                    user.Pin = Pin;
                    // If the user cannot be stored the registration stays pending for another try.
                    if (!user.Guardar())
                    {
                        Toast.makeText(getApplicationContext(), "No se pudo registrar el usuario en el equipo. Vuelva a confirmar el pin.", Toast.LENGTH_SHORT).show();
                        Pin = "";
                        Regular();
                        return;
                    }
                    // The registered user becomes the session user, and both statics are cleared
                    // below, so the next opening starts in login mode.
                    SQLite.usuario = user;
                    startActivity(new Intent(getApplicationContext(), actMain.class));
                    Toast.makeText(getApplicationContext(), "Proceso de registro de usuario realizado sin contratiempos.", Toast.LENGTH_SHORT).show();
                    user = null;
                    PinNuevo = "";
                    finish();
                }
                else
                {
                    intentos++;
                    Toast.makeText(getApplicationContext(), "Confirmación de pin incorrecta o diferente al ingresado. Intento " + intentos + " de 3.", Toast.LENGTH_SHORT).show();
                    // PinNuevo keeps its value after a mismatch, so the next four digits are again
                    // checked as a confirmation. The third closes the screen and drops the
                    // registration, so the next opening is in login mode.
                    if (intentos == 3)
                    {
                        user = null;
                        PinNuevo = "";
                        finish();
                    }
                    Pin = "";
                    Regular();
                }
            }
            else // Registro de nuevo pin
            {
                // A PIN that Usuario.Login already accepts is refused, so a new PIN cannot match
                // an existing user's PIN.
                if (Usuario.Login(this, Pin) != null)
                {
                    Toast.makeText(getApplicationContext(), "El pin ingresado no puede ser utilizado en el equipo.", Toast.LENGTH_SHORT).show();
                    Pin = "";
                    Regular();
                }
                else
                {
                    // For example, typing 1234 stores "1234" here and switches the title; the next
                    // four digits must be 1234 again.
                    PinNuevo = Pin;
                    txtTitle.setText(R.string.lblConfirmePin);
                    Pin = "";
                    Regular();
                }
            }
        }
        else // Login de usuario
        {
            // The result is stored in SQLite.usuario even when it is null, so a failed attempt
            // also clears any earlier session user.
            Usuario usu = Usuario.Login(this, Pin);
            SQLite.usuario = usu;
            if (usu != null)
            {
                startActivity(new Intent(this, actMain.class));
                finish();
            }
            else
            {
                intentos++;
                Toast.makeText(getApplicationContext(), "Nombre de usuario o contraseña no válida. Si no se " +
                        "ha registrado en el equipo, por favor agregue su usuario escogiendo la opción Registrar " +
                        "Usuario del menú superior. Intento " + intentos + " de 3.", Toast.LENGTH_SHORT).show();
                // The third failed login closes the screen.
                if (intentos == 3)
                    finish();
                Pin = "";
                Regular();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The screen is finished before actRegistra starts, so going back does not return to it.
        if (id == R.id.action_certificado)
        {
            Intent next = new Intent(this, actRegistra.class);
            finish();
            startActivity(next);
        }

        return super.onOptionsItemSelected(item);
    }

    public void onNumber(View view)
    {
        // With four digits already present, a further press retries Login without appending a
        // digit.
        if (Pin.length() >= 4)
        {
            Login();
            return;
        }

        // The pressed button's label is the digit appended; for example, "7" turns "12" into
        // "127".
        Pin = Pin.concat(((Button)view).getText().toString());
        Regular();
        // Login runs as soon as the fourth digit arrives, so no confirm button is needed.
        if (Pin.length() >= 4)
        {
            Login();
            return;
        }
    }

    public void onClean(View view)
    {
        Pin = "";
        txt1.setText("   ");
        txt2.setText("   ");
        txt3.setText("   ");
        txt4.setText("   ");
    }

    public void onBack(View view)
    {
        try
        {
            // Drops the last digit; on an empty Pin, substring(0, -1) throws and the catch leaves
            // everything unchanged.
            Pin = Pin.substring(0, Pin.length() - 1);
            Regular();
        }
        catch (Exception e)
        {
            // Nada
        }
    }

    /**
     * Redraws the masks from Pin's length: three spaces for an empty box and " * " for a filled
     * one; for example, length 2 fills the first two boxes.
     */
    private void Regular()
    {
        txt1.setText("   ");
        txt2.setText("   ");
        txt3.setText("   ");
        txt4.setText("   ");

        if (Pin.length() > 0)
            txt1.setText(" * ");
        if (Pin.length() > 1)
            txt2.setText(" * ");
        if (Pin.length() > 2)
            txt3.setText(" * ");
        if (Pin.length() > 3)
            txt4.setText(" * ");
    }
}
