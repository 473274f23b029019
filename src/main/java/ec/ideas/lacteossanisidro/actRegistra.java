package ec.ideas.lacteossanisidro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a user on the device: the web service checks the user name and password and sends the
 * user's data; mAcitivity then asks for the new PIN.
 */
public class actRegistra extends AppCompatActivity {
    EditText txtUsuario, txtClave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_registra);
        Utilidades.ActionBarFormat(getSupportActionBar(), "Registrar Usuario");
        txtUsuario = findViewById(R.id.txtUsuario);
        txtClave = findViewById(R.id.txtClave);
    }

    public void onRegistrar(View view) {
        final Usuario usuario = new Usuario(this);
        usuario.NombreUsuario = txtUsuario.getText().toString().trim();
        usuario.Clave = txtClave.getText().toString();
        if (usuario.NombreUsuario.isEmpty() || usuario.Clave.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Ingrese el usuario y la clave.", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                webservice wservice = new webservice();
                final JSONObject datos = wservice.toJSONObject(wservice.sendURL("wslogin", usuario.MapLogin()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Registrar(usuario, datos);
                    }
                });
            }
        }.start();
    }

    /**
     * Saves the user's branch and hands the user to mAcitivity, which saves it once the PIN is
     * confirmed. A refused login leaves the screen open.
     */
    private void Registrar(Usuario usuario, JSONObject datos) {
        try {
            if (datos == null)
                throw new JSONException("sin datos");
            JSONObject suc = datos.getJSONObject("sucursal");
            Sucursal sucursal = new Sucursal();
            sucursal.IdSucursal = suc.getString("idsucursal");
            sucursal.CodigoEstablecimiento = suc.getString("codigoestablecimiento");
            sucursal.PuntoEmision = suc.getString("puntoemision");
            sucursal.Ambiente = suc.getString("ambiente");
            sucursal.RUC = suc.getString("ruc");
            sucursal.SucursalPadreID = suc.getString("sucursalpadreid");
            sucursal.Guardar();

            usuario.IdUsuario = datos.getInt("idusuario");
            usuario.RazonSocial = datos.getString("razonsocial");
            usuario.Perfil = datos.getInt("perfil");
            usuario.Autorizacion = datos.getInt("autorizacion");
            usuario.Ubicacion = datos.getInt("ubicacion");
            usuario.sucursal = sucursal;
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Usuario o clave no válidos, o no existe conexión con el servidor.", Toast.LENGTH_LONG).show();
            return;
        }
        mAcitivity.user = usuario;
        mAcitivity.PinNuevo = "";
        startActivity(new Intent(getApplicationContext(), mAcitivity.class));
        finish();
    }
}
