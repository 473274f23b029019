/*
 * Robolectric tests for orders taken for clients, farm visits, their uploads to the stub web
 * service and the stored GPS position. Tests drive TareaCliente, actRegistraVisitaGanadero and the
 * login screen, or save Tarea and VisitaCliente objects directly through pedido and visita, then
 * read the tarea, detalletarea, visitascliente and posicion tables with filas. Uploads start from
 * menu items and are awaited through their closing toast, and the stub records what it receives in
 * its pedidos and visitas lists. One test adds its own handler to the stub's HttpServer, reached
 * by reflection, to send a reply the stub never gives.
 */
package ec.ideas.lacteossanisidro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wsmovil.WsMovilStub;

/**
 * Orders and visits for clients, farm visits, their uploads, the GPS position.
 */
public class PedidosVisitasTest extends AppTest {

    /**
     * An order is refused with no items and a blank observation, then dated through the picker and
     * given two items, of which the filtered removal drops the first; it is saved as task 1 of
     * authorization 15 with total 2 x 2.5 = 5 and estado 0.
     */
    @Test
    public void registraUnPedidoConFechaProductosYObservacion() {
        actMain main = entrar("clientes", "1510");
        descargar(main);
        tocarFila(main, R.id.lvTareas, 1);
        mClientes ficha = abrir(mClientes.class, main);
        menu(ficha, R.id.mnuAdd);
        TareaCliente tarea = abrir(TareaCliente.class, ficha);
        assertEquals("1704589637", texto(tarea, R.id.lblNIP));

        // no items and no observation: refused
        menu(tarea, R.id.mnuOK);
        // Two spaces count as an empty observation.
        observar("  ");
        assertEquals("El campo observación no debe estar vacío.", ShadowToast.getTextOfLatestToast());
        assertFalse(tarea.isFinishing());

        pulsar(tarea, "Fecha");
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March and the label reads 05/03/2025.
        fecha.updateDate(2025, 2, 5);
        fecha.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/03/2025", texto(tarea, R.id.fecha));

        agregar(tarea, 0, "12");
        // Product 0 costs 1.0, so 12 units total 12.00.
        assertEquals("1.0", texto(ShadowDialog.getLatestDialog(), R.id.txtPrecio));
        assertEquals("12.00", texto(ShadowDialog.getLatestDialog(), R.id.txtTotal));
        ShadowDialog.getLatestDialog().findViewById(R.id.cmdAdd).performClick();
        // the price follows a product chosen after the quantity
        agregar(tarea, 0, "2");
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spProducto)).setSelection(1);
        // idle lets the new product selection reach the dialog before the row is added.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.cmdAdd).performClick();
        ListView items = tarea.findViewById(R.id.lvTareas);
        assertEquals(2, items.getAdapter().getCount());
        // a line removed while the list is filtered stays removed
        quitarFiltrada(items, "leche", 1);

        menu(tarea, R.id.mnuOK);
        observar("Entregar el lunes");
        assertEquals("Tarea registrada sin contratiempos.", ShadowToast.getTextOfLatestToast());
        assertTrue(tarea.isFinishing());
        // Only the second item remains: product id 2, quantity 2 at 2.5 each, so the task total is
        // 5.
        assertEquals("15|1|05/03/2025|5|0|Entregar el lunes|1704589637",
                filas("SELECT autorizacion, idtarea, fecha, total, estado, observacion, nip FROM tarea"));
        assertEquals("2|2|2.5|1", filas("SELECT productoid, cantidad, precio, presentacionid FROM detalletarea WHERE tareaid = 1"));
        // Clearing the adapter's data with null leaves it with zero rows.
        tarea.productos.setData(null);
        assertEquals(0, items.getAdapter().getCount());
    }

    /**
     * An order with four items and one with none, the second for a client created on the phone,
     * are both sent and marked estado 1 with pedidoid 1 and 2; the new client keeps the idpersona
     * the server gave it.
     */
    @Test
    public void subeLosPedidosPendientesYLosMarcaEnviados() throws Exception {
        actMain main = entrar("emprende", "2016");
        descargar(main);
        pedido(SQLite.usuario.Clientes.get(1), 4);
        Cliente nuevo = new Cliente(SQLite.usuario);
        nuevo.Nip = "1712345679";
        nuevo.RazonSocial = "Tienda Nueva";
        nuevo.Save();
        // Zero items: the upload below still sends this order.
        pedido(nuevo, 0);

        ShadowToast.reset();
        menu(main, R.id.mnuLoadPedidos);
        esperarToast("Proceso de carga de información finalizado.");
        assertEquals(2, stub.pedidos.size());
        JSONObject enviado = stub.pedidos.get(0);
        assertEquals("16-1", enviado.getString("codigo"));
        assertEquals(206, enviado.getInt("idpersona"));
        // The detail's productoid goes out as the text 3, the product every pedido item uses.
        assertEquals("3", enviado.getJSONArray("detalle").getJSONObject(0).getString("productoid"));
        assertEquals("1|1\n1|2", filas("SELECT estado, pedidoid FROM tarea ORDER BY idtarea"));
        // the server's id of the new client is kept
        assertEquals(String.valueOf(stub.cliente("1712345679").getInt("idpersona")),
                filas("SELECT codigosistema FROM cliente WHERE nip = '1712345679'"));

        // an order for the list's CONSUMIDOR FINAL, then one for another client, from the screens
        main = entrar("clientes", "1530");
        // The second user downloads again before taking its two orders from the screens.
        descargar(main);
        pedir(main, 0);
        pedir(main, 1);
        ShadowToast.reset();
        menu(main, R.id.mnuLoadPedidos);
        esperarToast("Proceso de carga de información finalizado.");
        // Four orders have now reached the stub, two from each user, and pedidoid goes on at 3 and
        // 4.
        assertEquals(4, stub.pedidos.size());
        assertEquals(200, stub.pedidos.get(2).getInt("idpersona"));
        assertEquals(205, stub.pedidos.get(3).getInt("idpersona"));
        // autorizacion 15 keeps only this second user's rows; the numbering case shows the
        // clientes user works under 15.
        assertEquals("1|3\n1|4", filas("SELECT estado, pedidoid FROM tarea WHERE autorizacion = 15 ORDER BY idtarea"));
    }

    /**
     * A farm visit is saved from the form, reopened from the main list with every field restored,
     * edited and saved again; the list and the visitascliente table still hold one visit, with the
     * new observation, Tipo 2 for spinner position 1 and the GPS latitude.
     */
    @Test
    public void registraUnaVisitaYLaEditaDesdeLaLista() {
        gps(0.0412, -78.1456);
        ActivityController<actMain> controller = principal("visitas", "5050");
        actMain main = controller.get();
        menu(main, R.id.mnuAddActividad);
        actRegistraVisitaGanadero visita = abrir(actRegistraVisitaGanadero.class, main);
        escribir(visita, R.id.txtNIP, "1003456789");
        escribir(visita, R.id.txtNombresGanadero, "Pedro Quimbiamba");
        escribir(visita, R.id.txtFonos, "0998877665");
        escribir(visita, R.id.txtObservacion, "Pastos secos");
        escribir(visita, R.id.txtHectareas, "3.5");
        escribir(visita, R.id.txtNumeroVacas, "12");
        escribir(visita, R.id.txtNumeroGuia, "G-77");
        ((Spinner) visita.findViewById(R.id.lstTipo)).setSelection(1);
        menu(visita, R.id.mnuOK);
        assertEquals("Información almacenada sin contratiempos.", ShadowToast.getTextOfLatestToast());
        assertTrue(visita.isFinishing());

        // The list is read after a pause and resume, plus idle, for it to show the stored visit.
        controller.pause().resume();
        idle();
        ListView lista = main.findViewById(R.id.lvTareas);
        assertEquals(1, lista.getAdapter().getCount());
        tocarFila(main, R.id.lvTareas, 0);
        visita = abrir(actRegistraVisitaGanadero.class, main);
        assertEquals("Pedro Quimbiamba", texto(visita, R.id.txtNombresGanadero));
        assertEquals("3.5", texto(visita, R.id.txtHectareas));
        assertEquals("12", texto(visita, R.id.txtNumeroVacas));
        assertEquals("G-77", texto(visita, R.id.txtNumeroGuia));
        assertEquals(1, ((Spinner) visita.findViewById(R.id.lstTipo)).getSelectedItemPosition());
        escribir(visita, R.id.txtObservacion, "Pastos regados");
        menu(visita, R.id.mnuOK);

        controller.pause().resume();
        idle();
        assertEquals(1, lista.getAdapter().getCount());
        VisitaCliente guardada = (VisitaCliente) lista.getAdapter().getItem(0);
        assertEquals("Pastos regados", guardada.Observacion);
        assertEquals(2, guardada.Tipo);
        assertEquals(0.0412, guardada.Lat, 1e-9);
        // One row: the edit replaced the visit instead of adding a second.
        assertEquals(1, contar("visitascliente"));
    }

    /**
     * Uploaded visits leave VisitaCliente.getAll, yet both rows stay in visitascliente; the stub
     * receives them in saving order with user id 108.
     */
    @Test
    public void subeLasVisitasPendientesYSalenDeLaLista() throws Exception {
        actMain main = entrar("visitas", "5151");
        visita("1003456789", "Pedro Quimbiamba");
        visita("1712345679", "Juana Lema");

        menu(main, R.id.mnuSubirVisitas);
        esperarToast("Proceso de carga de información finalizado.");
        assertEquals(0, VisitaCliente.getAll().size());
        assertEquals(2, stub.visitas.size());
        assertEquals("Juana Lema", stub.visitas.get(1).getString("razonsocial"));
        assertEquals(108, stub.visitas.get(1).getInt("usuarioid"));
        assertEquals(2, contar("visitascliente"));
    }

    /**
     * The GPS menu item shows the current coordinates each time it is picked; logging in again
     * with PIN 2424 stores the latest fix in posicion for user 107 with estado 0.
     */
    @Test
    public void muestraLasCoordenadasYGuardaLaPosicionAlIngresar() {
        gps(-0.1807, -78.4678);
        actMain main = entrar("gerencia", "2424");
        menu(main, R.id.mnuGPS);
        assertEquals("Coordenadas: Lat: -0.1807, Lon: -78.4678", ShadowToast.getTextOfLatestToast());
        gps(-0.2, -78.5);
        menu(main, R.id.mnuGPS);
        assertEquals("Coordenadas: Lat: -0.2, Lon: -78.5", ShadowToast.getTextOfLatestToast());

        // With no session user the login screen is opened directly by intent and the PIN typed
        // into it.
        SQLite.usuario = null;
        mAcitivity login = abrir(mAcitivity.class, new android.content.Intent(app(), mAcitivity.class));
        teclear(login, "2424");
        esperarPosicion();
        assertEquals("107|-0.2|-78.5|0", filas("SELECT usuarioid, lat, lon, estado FROM posicion"));
    }

    /**
     * IdTarea is numbered per authorization: 1 and 2 under 15, then 1 again under 99. Saving task
     * 1 again after dropping one of its two items keeps its number and leaves one detail row, so
     * its old items are replaced, not added to.
     */
    @Test
    public void cadaAutorizacionNumeraSusTareasDesdeUnoYLaTareaGuardadaReemplazaSusItems() {
        actMain main = entrar("clientes", "1520");
        descargar(main);
        Cliente cliente = SQLite.usuario.Clientes.get(1);
        Tarea primera = pedido(cliente, 2);
        assertEquals(1, primera.IdTarea);
        assertEquals(2, pedido(cliente, 1).IdTarea);
        // Switching Autorizacion restarts the numbering at 1.
        SQLite.usuario.Autorizacion = 99;
        assertEquals(1, pedido(cliente, 1).IdTarea);

        SQLite.usuario.Autorizacion = 15;
        primera.Productos.remove(0);
        assertTrue(primera.Save());
        assertEquals(1, primera.IdTarea);
        assertEquals("15|1\n15|2\n99|1", filas("SELECT autorizacion, idtarea FROM tarea ORDER BY autorizacion, idtarea"));
        assertEquals("1", filas("SELECT COUNT(*) FROM detalletarea WHERE autorizacion = 15 AND tareaid = 1"));
    }

    /**
     * Replies the app cannot use mark nothing: with a wrong password both orders keep estado 0 and
     * pedidoid 0; with a reply of idpedido 0 both orders are sent yet neither is marked; a visit
     * upload under a wrong password keeps the visit listed and nothing reaches the stub.
     */
    @Test
    public void unaRespuestaQueLaAppNoPuedeUsarDejaPendientesPedidosYVisitas() throws Exception {
        actMain main = entrar("emprende", "2030");
        descargar(main);
        pedido(SQLite.usuario.Clientes.get(1), 1);
        pedido(SQLite.usuario.Clientes.get(2), 1);

        // a changed password: the server answers ""
        SQLite.usuario.Clave = "cambiada";
        ShadowToast.reset();
        menu(main, R.id.mnuLoadPedidos);
        esperarToast("Error al procesar la carga de información.");
        assertEquals("0|0\n0|0", filas("SELECT estado, pedidoid FROM tarea ORDER BY idtarea"));

        // idpedido 0: each order is sent and none is marked sent
        SQLite.usuario.Clave = "emprende123";
        AtomicInteger enviados = new AtomicInteger();
        HttpServer server = http();
        // This handler answers the order upload path, counts each request and replies with
        // idpedido 0.
        server.createContext(WsMovilStub.PREFIX + "loadpedido", ex -> {
            // The request body is read in full before the reply is sent.
            ex.getRequestBody().readAllBytes();
            enviados.incrementAndGet();
            byte[] cuerpo = "{\"idpersona\":206,\"idpedido\":0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, cuerpo.length);
            ex.getResponseBody().write(cuerpo);
            ex.close();
        });
        // The context is removed in finally, so the handler does not outlive this case even if the
        // wait fails.
        try {
            ShadowToast.reset();
            menu(main, R.id.mnuLoadPedidos);
            esperarToast("Error al procesar la carga de información.");
        } finally {
            server.removeContext(WsMovilStub.PREFIX + "loadpedido");
        }
        // Two requests, one per pending order: the unusable first reply does not stop the second
        // order from being sent.
        assertEquals(2, enviados.get());
        assertEquals("0|0\n0|0", filas("SELECT estado, pedidoid FROM tarea ORDER BY idtarea"));

        main = entrar("visitas", "5252");
        visita("1003456789", "Pedro Quimbiamba");
        SQLite.usuario.Clave = "cambiada";
        ShadowToast.reset();
        menu(main, R.id.mnuSubirVisitas);
        esperarToast("Error al procesar la carga de información.");
        assertEquals(1, VisitaCliente.getAll().size());
        assertEquals(0, stub.visitas.size());
    }

    /** Downloads the products and the clients from the main screen. */
    private static void descargar(actMain main) {
        // Both downloads end with the same toast text, so the toast is cleared between them;
        // otherwise the first toast could satisfy the second wait.
        menu(main, R.id.mnuDDatos);
        esperarToast("Proceso de descarga de información finalizado.");
        ShadowToast.reset();
        menu(main, R.id.mnuLoadClientes);
        esperarToast("Proceso de descarga de información finalizado.");
    }

    /** Takes an order of one item for the client of that row of the list, as the user does. */
    private static void pedir(actMain main, int fila) {
        // Each call leaves one saved order with a single item, quantity 1 of product 0, for the
        // client in that row.
        tocarFila(main, R.id.lvTareas, fila);
        mClientes ficha = abrir(mClientes.class, main);
        menu(ficha, R.id.mnuAdd);
        TareaCliente tarea = abrir(TareaCliente.class, ficha);
        agregar(tarea, 0, "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.cmdAdd).performClick();
        menu(tarea, R.id.mnuOK);
        observar("Entregar el lunes");
        assertEquals("Tarea registrada sin contratiempos.", ShadowToast.getTextOfLatestToast());
    }

    /** Types the observation in the OK dialog and accepts it. */
    private static void observar(String texto) {
        // The observation field is the first EditText found among the dialog's views; accepting
        // runs the save, and idle lets it finish.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) buscar(dialogo.getWindow().getDecorView(), v -> v instanceof EditText)).setText(texto);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves a pending task for the client, as TareaCliente does, with that many units of product 3. */
    private static Tarea pedido(Cliente cliente, int cantidad) {
        // Each item is one unit of product 3 at 3.2, so cantidad sets the number of items, and 0
        // gives an order with none; getTotal runs before Save with its result unused.
        Tarea tarea = new Tarea(cliente);
        tarea.Fecha = "10/03/2025";
        tarea.Observacion = "Visita";
        for (int i = 0; i < cantidad; i++) {
            Tarea.DetalleTarea item = tarea.NuevoItem();
            item.Producto = Producto.get(3);
            item.Catalogo = item.Producto.UnidadBase;
            item.Cantidad = 1;
            item.PrecioUnitario = 3.2;
        }
        tarea.getTotal();
        assertTrue(tarea.Save());
        return tarea;
    }

    private static void visita(String nip, String nombre) {
        // Only the NIP and the name are set, and Guardar must report success.
        VisitaCliente visita = new VisitaCliente();
        visita.Nip = nip;
        visita.RazonSocial = nombre;
        assertTrue(visita.Guardar());
    }

    /** The stub's HTTP server, to make one function answer what the stub never does. */
    private static HttpServer http() throws Exception {
        // Reads the stub's private field named server by reflection; if no such field exists,
        // getDeclaredField throws NoSuchFieldException.
        Field campo = WsMovilStub.class.getDeclaredField("server");
        campo.setAccessible(true);
        return (HttpServer) campo.get(stub);
    }

    /** The rows of the query, columns joined by "|", rows by new lines. */
    private static String filas(String sql) {
        // Columns are read with getString, and a new line is written only between rows, so a query
        // with no rows gives an empty string.
        StringBuilder texto = new StringBuilder();
        try (Cursor cursor = SQLite.sqlDB.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                if (texto.length() > 0)
                    texto.append('\n');
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    texto.append(i > 0 ? "|" : "").append(cursor.getString(i));
            }
        }
        return texto.toString();
    }
}
