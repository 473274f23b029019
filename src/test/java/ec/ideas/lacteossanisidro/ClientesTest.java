/*
 * Robolectric tests that drive the app's screens and menus against the stub web service, then
 * check the SQLite rows, list adapters, dialogs, toasts and printed ticket they leave. Each test
 * starts with entrar or principal using a user name and a four-digit code, often downloads
 * products and clients first, and then adds, searches, edits, invoices or uploads. Menu items that
 * run on a worker thread are picked through elegir, which clears the last toast and waits for the
 * closing message, so the assertions after it see finished work. The factura helper saves a
 * Comprobante directly, without its screen, to set up the upload test.
 */
package ec.ideas.lacteossanisidro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Catalogue and products, clients (download, search, add, edit, details), invoices
 * and their upload.
 */
public class ClientesTest extends AppTest {
    /**
     * Closing toast of both download menus, the data one and the clients one; elegir waits for it,
     * so a test only goes on once the download has finished.
     */
    static final String DESCARGA = "Proceso de descarga de información finalizado.";

    /**
     * Downloading the data gives three products, each with its base unit; the first one's PVP2
     * price is 0.95.
     */
    @Test
    public void descargaLosCatalogosYLosProductosConSuUnidad() {
        actMain main = entrar("clientes", "1357");
        elegir(main, R.id.mnuDDatos, DESCARGA);

        ArrayList<Producto> productos = Producto.getAll();
        assertEquals(3, productos.size());
        assertEquals("Leche entera 1 L", productos.get(0).NombreProducto);
        assertEquals("Litro", productos.get(0).UnidadBase.Nombre);
        assertEquals("Unidad", productos.get(2).UnidadBase.Nombre);
        assertEquals(0.95, productos.get(0).PVP2, 0.001);
    }

    /**
     * A client added offline is uploaded before the client list is rebuilt from the server: one
     * row before the add, two after it, five after the rebuild in the order the array below fixes,
     * with the local client holding the server's idpersona as CodigoSistema.
     */
    @Test
    public void subeLosClientesPendientesYReconstruyeLaListaDelServidor() throws Exception {
        // A GPS fix is set first, since the client form reports missing coordinates without one,
        // as the validation case shows.
        gps(-0.18, -78.48);
        ActivityController<actMain> main = principal("ventas", "2468");
        assertEquals(1, lista(main.get()).getCount());

        // profile 8 adds with actClient; without a document the client gets the next free NIP
        menu(main.get(), R.id.mnuAdd);
        actClient nuevo = pantalla(actClient.class, main.get()).get();
        // Spinner position 4 and an empty NIP; the upload below expects this client under NIP
        // 14001.
        llenar(nuevo, 4, "", "Tienda sin RUC", "Abarrotes Sin RUC", "Calle Sucre 12");
        menu(nuevo, R.id.mnuOK);
        assertTrue(nuevo.isFinishing());
        // The list is checked after a pause and resume, which the count of two relies on to show
        // the new client.
        main.pause().resume();
        assertEquals(2, lista(main.get()).getCount());

        elegir(main.get(), R.id.mnuLoadClientes, DESCARGA);
        // The uploaded client is looked up in the stub by the NIP it was given, and the local row
        // must then hold the idpersona the stub assigned.
        JSONObject subido = stub.cliente("14001");
        assertNotNull(subido);
        assertEquals(subido.getInt("idpersona"), Cliente.get("14001").CodigoSistema);
        // A client with the thirteen-nines NIP must exist after the rebuild.
        assertNotNull(Cliente.get("9999999999999"));
        String[] nombres = {"CONSUMIDOR FINAL", "Carlos Andrade Mora", "Diego Salazar Ruiz", "Lucía Vera Zambrano", "Tienda sin RUC"};
        assertEquals(nombres.length, lista(main.get()).getCount());
        for (int i = 0; i < nombres.length; i++)
            assertEquals(nombres[i], ((Cliente) lista(main.get()).getItem(i)).RazonSocial);

        // and edits with actClient
        tocarFila(main.get(), R.id.lvTareas, 4);
        // Row 4 is Tienda sin RUC, the last name in the array.
        mClientes ficha = pantalla(mClientes.class, main.get()).get();
        menu(ficha, R.id.mnuEdit);
        assertEquals("14001", texto(pantalla(actClient.class, ficha).get(), R.id.txtNIP));
    }

    /**
     * Search on the main list: case is ignored, since GLORIA finds Gloria; tienda matches exactly
     * one client, NIP 1802756344; xyz matches none; an empty query brings back all three clients.
     */
    @Test
    public void laBusquedaFiltraLaListaPorNombreOComercio() {
        actMain main = entrar("emprende", "3579");
        SearchView buscar = (SearchView) menu(main).findItem(R.id.search).getActionView();
        // a search made before the download also finds the downloaded clients
        buscar.setQuery("xyz", false);
        // esperar polls until the condition holds, so the checks do not depend on when the filter
        // finishes.
        esperar(() -> lista(main).getCount() == 0);
        elegir(main, R.id.mnuLoadClientes, DESCARGA);

        buscar.setQuery("GLORIA", false);
        esperar(() -> lista(main).getCount() == 1);
        assertEquals("Gloria Toaquiza Vega", ((Cliente) lista(main).getItem(0)).RazonSocial);
        buscar.setQuery("tienda", false);
        esperar(() -> lista(main).getCount() == 1 && ((Cliente) lista(main).getItem(0)).Nip.equals("1802756344"));
        buscar.setQuery("xyz", false);
        esperar(() -> lista(main).getCount() == 0);
        buscar.setQuery("", false);
        esperar(() -> lista(main).getCount() == 3);
    }

    /**
     * Saving with only a name fails with one dialog listing four problems and keeps the form open;
     * with a valid NIP, both names, an address and a GPS fix it closes and the client becomes row
     * 1 of the list, marked Actualizado 1.
     */
    @Test
    public void elFormularioValidaElClienteAntesDeGuardarloEnLaLista() {
        ActivityController<actMain> main = principal("clientes", "1122");
        menu(main.get(), R.id.mnuAdd);
        actCliente form = pantalla(actCliente.class, main.get()).get();
        // 1710034066 is rejected as an identification number while 1712345675 below is accepted;
        // the empty fields and the missing GPS fix add the other three errors.
        llenar(form, 0, "1710034066", "Pedro Páez", "", "");
        menu(form, R.id.mnuOK);
        String error = mensaje();
        assertTrue(error, error.contains("Número de identificación no válido"));
        assertTrue(error, error.contains("Nombre de la tienda"));
        assertTrue(error, error.contains("Dirección"));
        assertTrue(error, error.contains("Coordenadas"));
        assertFalse(form.isFinishing());

        gps(-0.18, -78.48);
        llenar(form, 0, "1712345675", "Pedro Páez", "Lácteos Páez", "Av. Amazonas 100");
        menu(form, R.id.mnuOK);
        assertTrue(form.isFinishing());
        main.pause().resume();
        assertEquals(2, lista(main.get()).getCount());
        assertEquals("Pedro Páez", ((Cliente) lista(main.get()).getItem(1)).RazonSocial);
        Cliente guardado = Cliente.get("1712345675");
        // Spinner position 0 is stored as document type code 05.
        assertEquals("05", guardado.TipoDocumento);
        assertEquals(-0.18, guardado.Lat, 0.0001);
        assertEquals(1, guardado.Actualizado);
    }

    /**
     * Detail screen of the downloaded client in row 1 and its edit: adding a second phone shows
     * both phones on the detail screen once it resumes, and marks the client Actualizado.
     */
    @Test
    public void muestraLaFichaDelClienteYLaEditaConActCliente() {
        gps(-0.18, -78.48);
        actMain main = entrar("emprende", "4680");
        elegir(main, R.id.mnuLoadClientes, DESCARGA);
        tocarFila(main, R.id.lvTareas, 1);
        ActivityController<mClientes> ficha = pantalla(mClientes.class, main);
        assertEquals("0503124786", texto(ficha.get(), R.id.lblNIP));
        assertEquals("Gloria Toaquiza Vega", texto(ficha.get(), R.id.lblRazonSocial));
        assertEquals("Lácteos Gloria", texto(ficha.get(), R.id.lblNombreComercial));
        assertEquals("032811223", texto(ficha.get(), R.id.lblFonos));
        assertEquals("Barrio San Felipe", texto(ficha.get(), R.id.lblDireccion));

        menu(ficha.get(), R.id.mnuEdit);
        actCliente form = pantalla(actCliente.class, ficha.get()).get();
        assertEquals("Lácteos Gloria", texto(form, R.id.txtNombreComercial));
        escribir(form, R.id.txtFono2, "0998877665");
        menu(form, R.id.mnuOK);
        assertTrue(form.isFinishing());
        ficha.pause().resume();
        // The two phones are joined with a space, a slash and a space.
        assertEquals("032811223 / 0998877665", texto(ficha.get(), R.id.lblFonos));
        Cliente guardado = Cliente.get("0503124786");
        assertEquals("0998877665", guardado.Fono2);
        assertEquals(1, guardado.Actualizado);
    }

    /**
     * Invoice rows of 25 x 0.95 = 23.75 and 5 x 2.35 = 11.75 stay, the third row is removed while
     * filtered, so the total is 23.75 + 11.75 = 35.50 over two products; it is numbered
     * 001-002-000000001, printed, and the secuencial table moves on to 2.
     */
    @Test
    public void facturaAlClienteImprimeYGuardaConElSiguienteSecuencial() throws Exception {
        gps(-0.18, -78.48);
        actMain main = entrar("ventas", "1470");
        elegir(main, R.id.mnuDDatos, DESCARGA);
        elegir(main, R.id.mnuLoadClientes, DESCARGA);
        tocarFila(main, R.id.lvTareas, 1);
        mClientes ficha = pantalla(mClientes.class, main).get();
        // The add item is pressed once before impresora and again after it; only the second press
        // is followed by taking the invoice screen.
        menu(ficha, R.id.mnuAdd);
        impresora(ficha);
        menu(ficha, R.id.mnuAdd);
        FacturaCliente factura = pantalla(FacturaCliente.class, ficha).get();
        assertEquals("1710034065", texto(factura, R.id.lblNIP));

        // OK on an invoice with no rows is refused with a dialog asking for items.
        menu(factura, R.id.mnuOK);
        assertTrue(mensaje().contains("Agregar ítems a la factura"));

        // A quantity of 0 for product 0 is refused by the item dialog with a toast; the same
        // dialog then takes 25.
        Dialog item = agregar(factura, 0, "0");
        item.findViewById(R.id.cmdAdd).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Debe ingresar una cantidad mayor que cero"));
        escribir(item, R.id.txtCantidad, "25");
        // A price of 0.95 times a quantity of 25 gives the 23.75 total shown in the dialog.
        assertEquals("0.95", texto(item, R.id.txtPrecio));
        assertEquals("23.75", texto(item, R.id.txtTotal));
        item.findViewById(R.id.cmdAdd).performClick();
        // the price follows a product chosen after the quantity
        item = agregar(factura, 2, "5");
        ((Spinner) item.findViewById(R.id.spProducto)).setSelection(1);
        // idle lets the new spinner selection reach the dialog before the row is added, so the
        // 2.35 price of product 1 is the one used.
        idle();
        item.findViewById(R.id.cmdAdd).performClick();
        agregar(factura, 2, "1").findViewById(R.id.cmdAdd).performClick();
        ListView lineas = factura.findViewById(R.id.lvTareas);
        assertEquals(3, lineas.getAdapter().getCount());
        // a line removed while the list is filtered stays removed
        quitarFiltrada(lineas, "queso", 2);
        tocarFila(factura, R.id.lvTareas, 0);

        menu(factura, R.id.mnuOK);
        assertTrue(factura.isFinishing());
        assertEquals("Factura 001-002-000000001 emitida sin contratiempos.", ShadowToast.getTextOfLatestToast());
        String ticket = impreso();
        assertTrue(ticket, ticket.contains("FACTURA 001-002-000000001"));
        assertTrue(ticket, ticket.contains("Carlos Andrade Mora"));
        assertTrue(ticket, ticket.contains("5.00 x 2.35"));
        assertTrue(ticket, ticket.contains("35.50"));
        // The saved invoice is the first pending one: secuencial 1, two products and 35.50, while
        // the secuencial table already holds the next number, 2.
        Comprobante guardada = SQLite.usuario.getComprobantesPendientes().get(0);
        assertEquals(1, guardada.Secuencial);
        assertEquals(2, guardada.getProductos().size());
        assertEquals(35.5, guardada.getTotal(), 0.001);
        assertEquals(2, DatabaseUtils.longForQuery(SQLite.sqlDB.getReadableDatabase(), "SELECT secuencial FROM secuencial", null));
        // The first entry of mClientes.getAll carries the saved invoice's date and total.
        mClientes emitida = mClientes.getAll().get(0);
        assertEquals(guardada.Fecha + " " + 35.5, emitida.fecha + " " + emitida.total);
        // the system recreates the invoice screen
        Robolectric.buildActivity(FacturaCliente.class).setup().recreate();
    }

    /**
     * Two saved invoices are uploaded in one run; both carry the same transaccion, 1001, which
     * then fills the estado of both comprobante rows and leaves none pending. With a wrong
     * password a third invoice is not sent and stays pending.
     */
    @Test
    public void subeLasFacturasEncadenandoLaTransaccion() throws Exception {
        actMain main = entrar("ventas", "1593");
        elegir(main, R.id.mnuDDatos, DESCARGA);
        elegir(main, R.id.mnuLoadClientes, DESCARGA);
        ArrayList<Cliente> clientes = SQLite.usuario.getClientes();
        factura(clientes.get(0), 12);
        factura(clientes.get(1), 30);

        elegir(main, R.id.mnuLoadPedidos, "Proceso de carga de información finalizado.");
        assertEquals(2, stub.comprobantes.size());
        assertEquals(200, stub.comprobantes.get(0).getInt("idpersona"));
        assertEquals(1001, stub.comprobantes.get(0).getInt("transaccion"));
        assertEquals(1001, stub.comprobantes.get(1).getInt("transaccion"));
        assertEquals(2, DatabaseUtils.longForQuery(SQLite.sqlDB.getReadableDatabase(), "SELECT COUNT(*) FROM comprobante WHERE estado = 1001", null));
        assertTrue(SQLite.usuario.getComprobantesPendientes().isEmpty());

        // a login the server refuses uploads nothing and says so
        factura(clientes.get(1), 5);
        // Only the stored password changes; the session stays open, so the upload runs with
        // credentials the server refuses.
        SQLite.usuario.Clave = "cambiada";
        elegir(main, R.id.mnuLoadPedidos, "Error al procesar la carga de información.");
        // The stub still holds only the first two invoices.
        assertEquals(2, stub.comprobantes.size());
        assertEquals(1, SQLite.usuario.getComprobantesPendientes().size());
    }

    /** Picks a menu item that runs on a worker thread and waits for its closing toast. */
    static void elegir(Activity activity, int id, String toast) {
        // Clearing the last toast first keeps a matching toast from an earlier step from ending
        // the wait early.
        ShadowToast.reset();
        menu(activity, id);
        esperarToast(toast);
    }

    /**
     * Adapter of the view with the lvTareas id, which both the main client list and the invoice
     * rows use.
     */
    static ListAdapter lista(Activity activity) {
        return ((ListView) activity.findViewById(R.id.lvTareas)).getAdapter();
    }

    /**
     * Message text of the most recent dialog, where validation errors appear.
     */
    static String mensaje() {
        return texto(ShadowDialog.getLatestDialog(), android.R.id.message);
    }

    /**
     * Fills the client form; tipo is a spinner position, not a document code.
     */
    static void llenar(Activity form, int tipo, String nip, String razonSocial, String comercial, String direccion) {
        ((Spinner) form.findViewById(R.id.spTipoDocumento)).setSelection(tipo);
        escribir(form, R.id.txtNIP, nip);
        escribir(form, R.id.txtRazonSocial, razonSocial);
        escribir(form, R.id.txtNombreComercial, comercial);
        escribir(form, R.id.txtDireccion, direccion);
    }

    /** Saves an invoice of the first product, as FacturaCliente does. */
    static Comprobante factura(Cliente cliente, double cantidad) {
        // The unit price is computed from the quantity by CalculaPrecio; Validate must return an
        // empty string before the invoice is saved.
        Comprobante factura = new Comprobante(cliente);
        Comprobante.DetalleComprobante detalle = factura.NuevoItem();
        detalle.Producto = Producto.get(1);
        detalle.Catalogo = detalle.Producto.UnidadBase;
        detalle.Cantidad = cantidad;
        detalle.PrecioUnitario = detalle.Producto.CalculaPrecio(cantidad);
        // Called for its effect; the returned total is discarded.
        factura.getTotal();
        assertEquals("", factura.Validate());
        // A fixed date is set after validation and before saving.
        factura.Fecha = "01/08/2026";
        assertTrue(factura.Save());
        return factura;
    }
}
