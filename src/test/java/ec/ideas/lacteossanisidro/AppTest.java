package ec.ideas.lacteossanisidro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wsmovil.WsMovilStub;

/**
 * Runs the app on Robolectric against the web service stand-in, with what the user does on the
 * screens: taps, typed text, the GPS and a paired printer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static WsMovilStub stub;

    @BeforeClass
    public static void servidor() throws Exception {
        if (stub == null) {
            stub = WsMovilStub.start(0);
            System.setProperty("wsmovil.url", stub.url());
        }
    }

    @Before
    public void limpiar() {
        stub.reset();
        SQLite.sqlDB = null;
        SQLite.usuario = null;
        mAcitivity.user = null;
        mAcitivity.PinNuevo = "";
        Printer.btsocket = null;
        actCliente.cliente = null;
        actClient.cliente = null;
        mClientes.cliente = null;
        TareaCliente.cliente = null;
        FacturaCliente.cliente = null;
        actFrecuencia.frecuencia = null;
        Captacion.ganadero = null;
        actRegistraVisitaGanadero.visitaCliente = null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets worker threads run until the condition holds. */
    static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condicion.getAsBoolean())
                return;
            if (System.currentTimeMillis() > fin)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a toast that contains the text. */
    static void esperarToast(String texto) {
        esperar(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(texto));
    }

    /** Opens the screen that `desde` started, checking it is that one. */
    static <T extends Activity> ActivityController<T> pantalla(Class<T> clase, Activity desde) {
        Intent intent;
        do { // permission requests are no screens
            intent = shadowOf(desde).getNextStartedActivity();
            assertNotNull("no screen opened", intent);
        } while (intent.getComponent() == null);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(clase, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> T abrir(Class<T> clase, Activity desde) {
        return pantalla(clase, desde).get();
    }

    static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clase, intent).setup();
        idle();
        return controller.get();
    }

    static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    static void escribir(Dialog dialog, int id, String texto) {
        ((EditText) dialog.findViewById(id)).setText(texto);
    }

    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String texto(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the button that shows the text. */
    static void pulsar(Activity activity, String texto) {
        View boton = buscar(activity.getWindow().getDecorView(), v -> v instanceof Button && ((Button) v).getText().toString().equals(texto));
        assertNotNull("no button " + texto, boton);
        boton.performClick();
        idle();
    }

    /** The first view of the tree that matches. */
    static View buscar(View view, Predicate<View> condicion) {
        if (condicion.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hallado = buscar(((ViewGroup) view).getChildAt(i), condicion);
                if (hallado != null)
                    return hallado;
            }
        return null;
    }

    /** The options menu that the action bar shows. */
    static Menu menu(Activity activity) {
        return ((ActionMenuView) buscar(activity.getWindow().getDecorView(), v -> v instanceof ActionMenuView)).getMenu();
    }

    /** The add-item dialog of an order or invoice with a product and a quantity chosen. */
    static Dialog agregar(Activity activity, int producto, String cantidad) {
        pulsar(activity, "Agregar producto");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spProducto)).setSelection(producto);
        idle();
        escribir(dialog, R.id.txtCantidad, cantidad);
        return dialog;
    }

    /** Filters an item list, removes the one row left, clears the filter and waits for the rows that stay. */
    static void quitarFiltrada(ListView lista, String texto, int quedan) {
        Filter filtro = ((Filterable) lista.getAdapter()).getFilter();
        filtro.filter(texto);
        esperar(() -> lista.getAdapter().getCount() == 1);
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.cmdRemove).performClick();
        filtro.filter("");
        esperar(() -> lista.getAdapter().getCount() == quedan);
    }

    static void teclear(Activity activity, String digitos) {
        for (char digito : digitos.toCharArray())
            pulsar(activity, String.valueOf(digito));
    }

    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static void tocarFila(Activity activity, int listId, int fila) {
        ListView lista = activity.findViewById(listId);
        shadowOf(lista).populateItems();
        lista.performItemClick(lista.getAdapter().getView(fila, null, lista), fila, fila);
        idle();
    }

    /** Registers the seed user on actRegistra; returns the PIN screen that asks the new PIN. */
    static mAcitivity registrar(String usuario) {
        mAcitivity login = abrir(mAcitivity.class, new Intent(app(), mAcitivity.class));
        menu(login, R.id.action_certificado);
        actRegistra registro = abrir(actRegistra.class, login);
        escribir(registro, R.id.txtUsuario, usuario);
        escribir(registro, R.id.txtClave, usuario + "123");
        pulsar(registro, "Registrar");
        esperar(() -> shadowOf(registro).peekNextStartedActivity() != null && shadowOf(registro).peekNextStartedActivity().getComponent() != null);
        return abrir(mAcitivity.class, registro);
    }

    /** Registers the seed user with the PIN; the main screen's controller pauses and resumes it. */
    static ActivityController<actMain> principal(String usuario, String pin) {
        mAcitivity pantalla = registrar(usuario);
        teclear(pantalla, pin);
        teclear(pantalla, pin);
        return pantalla(actMain.class, pantalla);
    }

    static actMain entrar(String usuario, String pin) {
        return principal(usuario, pin).get();
    }

    static int contar(String tabla) {
        return (int) android.database.DatabaseUtils.queryNumEntries(SQLite.sqlDB.getReadableDatabase(), tabla);
    }

    /** Waits for the position row that the capture thread stores. */
    static void esperarPosicion() {
        esperar(() -> contar("posicion") > 0);
    }

    static void gps(double lat, double lon) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Pairs a printer and picks it in DeviceList, opened from the screen. */
    static void impresora(Activity desde) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        Intent intent = shadowOf(desde).getNextStartedActivityForResult().intent;
        DeviceList lista = abrir(DeviceList.class, intent);
        tocarFila(lista, R.id.lvTareas, 0);
        shadowOf(desde).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
    }

    /** What was written to the printer. */
    static String impreso() throws Exception {
        InputStream sink = shadowOf(Printer.btsocket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, "ISO-8859-1");
    }
}
