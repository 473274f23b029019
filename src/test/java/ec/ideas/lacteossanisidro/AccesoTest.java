package ec.ideas.lacteossanisidro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import layout.Clientes;
import layout.Rutas;
import layout.VisitaGanadero;

/**
 * Registering a user, logging in with the PIN, the main screen of each profile.
 */
public class AccesoTest extends AppTest {

    @Test
    public void registraElUsuarioConSuSucursalYAbreLaPantallaPrincipal() {
        actMain main = entrar("ventas", "1234");

        assertEquals("Ventas Móvil", main.getSupportActionBar().getTitle());
        assertEquals("ventas", SQLite.usuario.NombreUsuario);
        Usuario guardado = Usuario.getUsuario(main, 104);
        assertEquals("1234", guardado.Pin);
        assertEquals(8, guardado.Perfil);
        assertEquals("001", guardado.sucursal.CodigoEstablecimiento);
        assertNull(mAcitivity.user);
    }

    @Test
    public void elRegistroPideAmbosCamposYRechazaUnaClaveErrada() {
        actRegistra registro = abrir(actRegistra.class, new Intent(app(), actRegistra.class));
        escribir(registro, R.id.txtUsuario, "acopio");
        pulsar(registro, "Registrar");
        assertEquals("Ingrese el usuario y la clave.", ShadowToast.getTextOfLatestToast());

        escribir(registro, R.id.txtClave, "errada");
        pulsar(registro, "Registrar");
        esperarToast("Usuario o clave no válidos");
        assertFalse(registro.isFinishing());
        assertNull(mAcitivity.user);
    }

    @Test
    public void unPinDeConfirmacionDistintoCuentaLosIntentos() {
        mAcitivity pin = registrar("acopio");
        teclear(pin, "1234");
        assertEquals(pin.getString(R.string.lblConfirmePin), texto(pin, R.id.txtTitle));

        for (int intento = 1; intento <= 3; intento++) {
            teclear(pin, "4321");
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Intento " + intento + " de 3."));
        }
        assertTrue(pin.isFinishing());
        assertEquals(0, contar("usuario"));
        // the registration is dropped: the PIN screen opens again to log in
        pin = abrir(mAcitivity.class, new Intent(app(), mAcitivity.class));
        assertEquals(pin.getString(R.string.lblLogin), texto(pin, R.id.txtTitle));
    }

    @Test
    public void ingresaConElPinYTresPinesErradosCierranLaPantalla() {
        entrar("acopio", "2468");
        SQLite.usuario = null;

        mAcitivity login = abrir(mAcitivity.class, new Intent(app(), mAcitivity.class));
        teclear(login, "2468");
        assertEquals(actMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(103, SQLite.usuario.IdUsuario);
        // the login starts the position capture
        esperarPosicion();

        login = abrir(mAcitivity.class, new Intent(app(), mAcitivity.class));
        teclear(login, "1111");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Intento 1 de 3."));
        assertNull(SQLite.usuario);
        teclear(login, "1112");
        assertFalse(login.isFinishing());
        teclear(login, "1113");
        assertTrue(login.isFinishing());
    }

    @Test
    public void cadaPerfilTieneSuTituloContenidoOpcionesYMenu() {
        Object[][] perfiles = {
                {"admin", "Captación de Leche", Rutas.class, 2, R.id.mnuLoadCaptacion, R.id.mnuRutas},
                {"chofer", "Facturación", null, 2, R.id.mnuLoadCaptacion, R.id.mnuRutas},
                {"acopio", "Captación de Leche", Rutas.class, 2, R.id.mnuRutas, R.id.mnuAdd},
                {"ventas", "Ventas Móvil", Clientes.class, 1, R.id.mnuLoadPedidos, R.id.mnuRutas},
                {"clientes", "Gestión de Clientes", Clientes.class, 1, R.id.mnuLoadClientes, R.id.mnuRutas},
                {"emprende", "Emprendedores", Clientes.class, 1, R.id.search, R.id.mnuRutas},
                {"gerencia", null, null, 2, R.id.mnuGPS, R.id.mnuLoadClientes},
                {"visitas", "Registro de Visitas", VisitaGanadero.class, 0, R.id.mnuSubirVisitas, R.id.mnuLoadCaptacion},
        };
        int pin = 1000;
        for (Object[] perfil : perfiles) {
            // as the system recreates it, e.g. on rotation
            actMain main = principal((String) perfil[0], String.valueOf(++pin)).recreate().get();
            String titulo = perfil[1] == null ? SQLite.usuario.RazonSocial : (String) perfil[1];
            assertEquals(titulo, main.getSupportActionBar().getTitle());
            Fragment contenido = main.getSupportFragmentManager().findFragmentById(R.id.lPanel);
            assertEquals(perfil[0] + " content", perfil[2], contenido == null ? null : contenido.getClass());
            ListView opciones = main.findViewById(R.id.lstOpciones);
            assertEquals(perfil[0] + " options", (int) perfil[3], opciones.getAdapter() == null ? 0 : opciones.getAdapter().getCount());
            Menu menu = menu(main);
            assertNotNull(perfil[0] + " menu", menu.findItem((int) perfil[4]));
            assertNull(perfil[0] + " menu", menu.findItem((int) perfil[5]));
            assertNotNull(menu.findItem(R.id.mnuLogout));
        }
    }

    @Test
    public void laSegundaOpcionCierraAtrasPreguntaYSalirVuelveAlPin() {
        actMain main = entrar("acopio", "1357");
        ListView opciones = main.findViewById(R.id.lstOpciones);
        opciones.performItemClick(null, 0, 0);
        assertFalse(main.isFinishing());
        opciones.performItemClick(null, 1, 1);
        assertTrue(main.isFinishing());

        main = abrir(actMain.class, new Intent(app(), actMain.class));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog salir = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(main.isFinishing());
        salir.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        main = abrir(actMain.class, new Intent(app(), actMain.class));
        menu(main, R.id.mnuLogout);
        assertTrue(main.isFinishing());
        mAcitivity login = abrir(mAcitivity.class, main);
        assertEquals(login.getString(R.string.lblLogin), texto(login, R.id.txtTitle));
    }
}
