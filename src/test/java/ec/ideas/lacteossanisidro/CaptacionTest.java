package ec.ideas.lacteossanisidro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import layout.Rutas;

/**
 * The milk collector downloads the routes, opens one, collects milk with a printed
 * receipt, closes the frecuencia and uploads it.
 */
public class CaptacionTest extends AppTest {
    static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** The milk collector on the main screen with the routes downloaded. */
    static actMain conRutas() {
        actMain main = entrar("acopio", "1234");
        menu(main, R.id.mnuRutas);
        esperarToast("descargada(s)");
        return main;
    }

    /** Taps the route, accepts creating its frecuencia and opens actFrecuencia. */
    static ActivityController<actFrecuencia> abrirRuta(actMain main, int fila) {
        tocarFila(main, R.id.lvTareas, fila);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return pantalla(actFrecuencia.class, main);
    }

    static ListView lista(android.app.Activity activity) {
        return activity.findViewById(R.id.lvTareas);
    }

    static Ganadero fila(android.app.Activity activity, int fila) {
        return (Ganadero) lista(activity).getAdapter().getItem(fila);
    }

    static long recogidos() {
        return DatabaseUtils.queryNumEntries(SQLite.sqlDB.getReadableDatabase(), "detallefrecuencia", "estado = 1");
    }

    static BluetoothSocket socket() throws Exception {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(SERIAL);
    }

    @Test
    public void descargaLasRutasConSusGanaderosYSinRespuestaAvisaElError() {
        actMain main = entrar("acopio", "1234");
        menu(main, R.id.mnuRutas);
        esperarToast("descargada(s)");

        assertEquals("Información de 2 ruta(s) descargada(s) con éxito.", ShadowToast.getTextOfLatestToast());
        ListView rutas = lista(main);
        assertEquals(2, rutas.getAdapter().getCount());
        TextView nombre = rutas.getAdapter().getView(0, null, rutas).findViewById(R.id.txtRuta);
        assertEquals("Ruta Cayambe Norte", nombre.getText().toString());
        assertEquals(5, contar("detalleruta"));
        assertEquals(2, Ruta.getAll().size());

        // the server refuses a changed password with an empty reply: nothing to show
        SQLite.usuario.Clave = "cambiada";
        menu(main, R.id.mnuRutas);
        esperarToast("Error al procesar la información, o no existe conexión con el servidor.");
        assertEquals(2, rutas.getAdapter().getCount());
        assertEquals(5, contar("detalleruta"));
        ((Rutas) main.getSupportFragmentManager().findFragmentById(R.id.lPanel)).setData(null);
        assertEquals(0, rutas.getAdapter().getCount());
    }

    @Test
    public void abrirUnaRutaPreguntaAntesDeCrearSuFrecuenciaLaReusaYBuscaGanaderos() {
        actMain main = conRutas();
        shadowOf(main).clearNextStartedActivities();
        tocarFila(main, R.id.lvTareas, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, contar("frecuencia"));
        assertNull(shadowOf(main).peekNextStartedActivity());

        actFrecuencia frecuencia = abrirRuta(main, 0).get();
        assertEquals("Ruta Cayambe Norte", frecuencia.getSupportActionBar().getTitle());
        assertEquals("Frecuencia 0013-001", frecuencia.getSupportActionBar().getSubtitle());
        assertEquals(3, lista(frecuencia).getAdapter().getCount());
        assertEquals("Carmen Farinango", fila(frecuencia, 0).RazonSocial);

        SearchView buscar = (SearchView) menu(frecuencia).findItem(R.id.search).getActionView();
        buscar.setQuery("QUILO", false);
        esperar(() -> lista(frecuencia).getAdapter().getCount() == 1);
        assertEquals("Segundo Quilo", fila(frecuencia, 0).RazonSocial);
        buscar.setQuery("", false);
        esperar(() -> lista(frecuencia).getAdapter().getCount() == 3);

        // the open frecuencia is reused without asking
        tocarFila(main, R.id.lvTareas, 0);
        abrir(actFrecuencia.class, main);
        assertEquals(1, contar("frecuencia"));
        assertEquals("0013-001", actFrecuencia.frecuencia.Codigo);
        List<Frecuencia> abiertas = Frecuencia.getAll(actFrecuencia.frecuencia.Ruta);
        assertEquals(1, abiertas.size());
        assertEquals("0013-001", abiertas.get(0).Codigo);
    }

    @Test
    public void recogeLaLecheImprimeElReciboYElGanaderoSaleDeLaLista() throws Exception {
        ActivityController<actFrecuencia> controller = abrirRuta(conRutas(), 0);
        actFrecuencia frecuencia = controller.get();
        gps(0.0412, -78.1456);

        tocarFila(frecuencia, R.id.lvTareas, 0);
        assertEquals(0, shadowOf(frecuencia).peekNextStartedActivityForResult().requestCode);
        impresora(frecuencia);
        assertTrue(Printer.btsocket.isConnected());

        tocarFila(frecuencia, R.id.lvTareas, 0);
        assertEquals(Captacion.class.getName(), shadowOf(frecuencia).peekNextStartedActivity().getComponent().getClassName());
        controller.pause();
        Captacion captacion = abrir(Captacion.class, frecuencia);
        assertEquals("Carmen Farinango", texto(captacion, R.id.txtProveedor));
        teclear(captacion, "125");
        menu(captacion, R.id.mnuOK);

        String recibo = impreso();
        assertTrue(recibo, recibo.contains("Carmen Farinango"));
        assertTrue(recibo, recibo.contains("#: 0013-001-302"));
        assertTrue(recibo, recibo.contains("125 litros"));
        assertTrue(recibo, recibo.contains("Responsable: Luis Acopio Guamán"));
        assertTrue(captacion.isFinishing());

        controller.resume();
        idle();
        assertEquals(2, lista(frecuencia).getAdapter().getCount());
        assertEquals("José Cuascota", fila(frecuencia, 0).RazonSocial);
        Ganadero guardado = actFrecuencia.frecuencia.getGanaderos(1).get(0);
        assertEquals(302, guardado.IdPersona);
        assertEquals(125d, guardado.Litros, 0);
        assertEquals(0.0412, guardado.Lat, 0);
    }

    @Test
    public void sinLitrosSinGpsOConLaImpresoraDesconectadaNoGuardaNada() throws Exception {
        actFrecuencia frecuencia = abrirRuta(conRutas(), 0).get();
        Printer.btsocket = socket();
        tocarFila(frecuencia, R.id.lvTareas, 1);
        Captacion captacion = abrir(Captacion.class, frecuencia);

        menu(captacion, R.id.mnuOK);
        assertEquals("El valor de litros recibidos debe ser mayor que cero.", ShadowToast.getTextOfLatestToast());

        teclear(captacion, "90");
        menu(captacion, R.id.mnuOK);
        assertEquals("Por favor active el GPS del equipo para poder continuar.", ShadowToast.getTextOfLatestToast());

        gps(0.0412, -78.1456);
        menu(captacion, R.id.mnuOK);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error de conexión con la impresora."));
        assertNull(Printer.btsocket);

        assertFalse(captacion.isFinishing());
        assertEquals(0, recogidos());
    }

    @Test
    public void cerrarLaFrecuenciaYSubirLaCaptacionLaMarcaEnviada() throws Exception {
        actMain main = conRutas();
        actFrecuencia frecuencia = abrirRuta(main, 0).get();
        Ganadero recogido = fila(frecuencia, 1);
        recogido.Litros = 80d;
        recogido.Lat = 0.0412;
        recogido.Lon = -78.1456;
        recogido.Estado = 1;
        recogido.Save();

        menu(frecuencia, R.id.mnuOK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(frecuencia.isFinishing());
        assertEquals(1, SQLite.usuario.getFrecuencias(1).size());

        menu(main, R.id.mnuLoadCaptacion);
        esperarToast("Frecuencias de captación subidas sin contratiempos.");
        assertEquals(1, stub.captaciones.size());
        JSONObject captacion = stub.captaciones.get(0);
        assertEquals("0013-001", captacion.getString("idfrecuencia"));
        assertTrue(captacion.getBoolean("final"));
        JSONArray detalle = captacion.getJSONArray("detalle");
        assertEquals(1, detalle.length());
        assertEquals("301", detalle.getJSONObject(0).getString("personaid"));
        assertEquals("80.0", detalle.getJSONObject(0).getString("litros"));
        assertEquals(2, Frecuencia.get(null, actFrecuencia.frecuencia.IdFrecuencia).Estado);

        menu(main, R.id.mnuLoadCaptacion);
        assertEquals("No existe información pendiente de carga.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stub.captaciones.size());
    }

    @Test
    public void elCodigoDeLaFrecuenciaYLosGanaderosRecogidosNoSeDuplican() {
        conRutas();
        Frecuencia cayambe = Ruta.get(1).createFrecuencia();
        assertEquals("0013-001", cayambe.Codigo);
        assertEquals("0013-002", Ruta.get(2).createFrecuencia().Codigo);
        assertEquals(3, cayambe.getGanaderos(0).size());

        Ganadero recogido = cayambe.getGanaderos(0).get(2);
        recogido.Litros = 60d;
        recogido.Estado = 1;
        recogido.Save();
        cayambe.checkGanaderos();
        cayambe.checkGanaderos();

        assertEquals(2, cayambe.getGanaderos(0).size());
        assertEquals(1, cayambe.getGanaderos(1).size());
        assertEquals(60d, cayambe.Ganaderos.get(0).Litros, 0);
        assertEquals(5, contar("detallefrecuencia"));
    }

    @Test
    public void laImpresoraAlineaLaLineaYAntecedeTamanoYAlineacion() throws Exception {
        Printer printer = new Printer(null);
        String linea = printer.leftRightAlign("12/05/2024", "10:30:00");
        assertEquals("12/05/2024" + " ".repeat(14) + "10:30:00\n", linea);

        Printer.btsocket = socket();
        Printer.btsocket.connect();
        printer.printCustom("Recibo", 2, 1);
        printer.printCustom("Total", 0, 2);
        assertEquals("\u001B!\u0018\u001Ba\u0001Recibo\n\u001B!\u0000\u001Ba\u0002Total\n", impreso());
    }
}
