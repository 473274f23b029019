/*
 * Main screen shown after login. onCreate reads SQLite.usuario.Perfil and uses it to pick the
 * action-bar title, the fragment placed in R.id.lPanel (routes, clients or livestock visits) and
 * the entries of the drawer list. onCreateOptionsMenu picks a matching menu using the same
 * profile. Each menu item that talks to the server starts a worker thread, exchanges data through
 * webservice, writes the replies into local records, and then reports back with a toast posted
 * through runOnUiThread. These threads share the one spinner dialog and the HasError flag.
 * onResume picks up records created in other activities by reading, and partly clearing, their
 * static fields.
 */
package ec.ideas.lacteossanisidro;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;

import layout.Clientes;
import layout.Rutas;
import layout.VisitaGanadero;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The View.OnClickListener method below has an empty body. User input reaches this screen through
 * the drawer list listener, the back key and the options menu.
 */
public class actMain extends AppCompatActivity implements View.OnClickListener{

    actMain self;
    /**
     * Spinner that cannot be cancelled, built at the end of onCreate and reused by every upload
     * and download. It is shown on the UI thread just before a worker starts, and the worker
     * dismisses it before posting its result toast.
     */
    ProgressDialog dialog;
    View view;
    DrawerLayout drawerLayout;
    ListView listView;
    /**
     * Client list fragment. It is created only for profiles 8, 10 and 20, and is read by onResume,
     * the search box and both client downloads.
     */
    Clientes clientes;
    /**
     * Route list fragment. It is created only in the default branch of onCreate and is refreshed
     * by getRutas.
     */
    Rutas rutas;
    /**
     * Visit list fragment. It is created only for profile 50 and is reloaded by onResume after a
     * visit is registered.
     */
    VisitaGanadero visitaGanadero;

    /**
     * Result flag for the current upload. Each upload resets it to false before starting, and its
     * worker sets it to true on a failed item. The final toast reads it, so a single failure
     * anywhere gives the error message even when the other items went through.
     */
    boolean HasError = false;

    public static SQLiteDatabase sqLiteDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;

        // The layout has to be set before the findViewById calls below can find the drawer and the
        // list.
        setContentView(R.layout.activity_act_main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The transaction stays null unless a branch adds a fragment. Profiles 2 and 24 add none,
        // so R.id.lPanel stays empty for them.
        FragmentTransaction fragmentTransaction = null;

        drawerLayout = findViewById(R.id.drPanel);

        // Java takes the default label only when no case label equals Perfil. Its place above case
        // 8 therefore does not matter, and its break keeps it from running on into the profile 8
        // code. Any profile without its own case gets the milk-collection screen with the routes
        // fragment.
        switch (SQLite.usuario.Perfil){
            case 2:
                Utilidades.ActionBarFormat(getSupportActionBar(),"Facturación");
                listView = findViewById(R.id.lstOpciones);
                // Two entries, so tapping the second one (position 1) closes the activity through
                // the listener set after the switch.
                String[] opciones = {"Captación de Leche", "Recepción de Leche Bodega"};

                listView.setAdapter(  new ArrayAdapter(this,
                        R.layout.text1, opciones));
                break;
            default:
                Utilidades.ActionBarFormat(getSupportActionBar(), "Captación de Leche");
                // getRutas is called first, and the fragment then receives SQLite.usuario.Rutas.
                SQLite.usuario.getRutas();
                rutas = Rutas.newInstance(SQLite.usuario.Rutas);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.lPanel, rutas);
                fragmentTransaction.commit();

                listView = findViewById(R.id.lstOpciones);

                // Same two entries as profile 2. The second one, at position 1, ends the activity
                // when tapped.
                String[] dataDrawer = {"Captación de Leche",
                        "Recepción de Leche Bodega"};

                listView.setAdapter(new ArrayAdapter(this,
                        R.layout.text1,
                        dataDrawer));

                break;
            case 8: //Ventas Móvil
                Utilidades.ActionBarFormat(getSupportActionBar(), "Ventas Móvil");
                // getClientes is called before the fragment is given SQLite.usuario.Clientes.
                // Profiles 10 and 20 use the same order.
                SQLite.usuario.getClientes();
                fragmentTransaction = fragmentManager.beginTransaction();
                clientes = Clientes.newInstance(SQLite.usuario.Clientes);
                fragmentTransaction.add(R.id.lPanel, clientes);
                fragmentTransaction.commit();

                listView = findViewById(R.id.lstOpciones);

                // Only one entry, so position 1 never occurs and a tap only closes the drawer.
                String[] data = {"Mapa de Clientes"};

                listView.setAdapter(new ArrayAdapter(this,
                        R.layout.text1,
                        data));

                break;
            case 10:
                Utilidades.ActionBarFormat(getSupportActionBar(), "Gestión de Clientes");
                SQLite.usuario.getClientes();
                fragmentTransaction = fragmentManager.beginTransaction();
                clientes = Clientes.newInstance(SQLite.usuario.Clientes);
                fragmentTransaction.add(R.id.lPanel, clientes);
                fragmentTransaction.commit();

                listView = findViewById(R.id.lstOpciones);

                String[] opcionesTienda = {"Estado de Pedidos"};

                listView.setAdapter(new ArrayAdapter(this,
                        R.layout.text1,
                        opcionesTienda));

                break;
            case 20: // Emprendedores
                Utilidades.ActionBarFormat(getSupportActionBar(), "Emprendedores");
                SQLite.usuario.getClientes();
                fragmentTransaction = fragmentManager.beginTransaction();
                clientes = Clientes.newInstance(SQLite.usuario.Clientes);
                fragmentTransaction.add(R.id.lPanel, clientes);
                fragmentTransaction.commit();

                listView = findViewById(R.id.lstOpciones);

                String[] opcionemp = {"Estado de Pedidos"};

                listView.setAdapter(new ArrayAdapter(this,
                        R.layout.text1,
                        opcionemp));

                break;
            case 24:
                Utilidades.ActionBarFormat(getSupportActionBar(), SQLite.usuario.RazonSocial);
                listView = findViewById(R.id.lstOpciones);

                // The empty second entry sits at position 1, so tapping that blank row closes the
                // activity.
                String[] dataad = {"Mapa de Clientes", ""};

                listView.setAdapter(new ArrayAdapter(this,
                        R.layout.text1,
                        dataad));
                break;
            case 50: //Registro de Visitas a clientes
                Utilidades.ActionBarFormat(getSupportActionBar(), "Registro de Visitas");
                fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment is built from every visit VisitaCliente.getAll returns. This branch
                // assigns no drawer list, so listView stays null for profile 50.
                visitaGanadero = VisitaGanadero.newInstance(VisitaCliente.getAll());
                fragmentTransaction.add(R.id.lPanel, visitaGanadero);
                fragmentTransaction.commit();
                break;
        }

        // Built after the switch because it is only shown from menu actions, which can run only
        // once onCreate has finished.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Procesando. Por favor espere.");
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Profile 50 is the only case that leaves listView null. The guard skips the listener for
        // it.
        if(listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 1 is the second drawer entry. Profiles whose list has two entries
                    // use it as the way out of this screen. After that, the drawer is closed if it
                    // is open, whether or not finish was called.
                    if (position == 1)
                        finish();

                    if(drawerLayout.isDrawerOpen(listView))
                        drawerLayout.closeDrawers();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is caught and asks for confirmation. Returning true consumes the key, so the
        // default back handling does not finish the activity at once. The screen ends only when OK
        // is pressed; Cancel just closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // This local builder, also named dialog, hides the progress dialog field inside this
            // block.
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Salir")
                    .setMessage("¿Está seguro de querer salir de la aplicación?")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            dialog.show();
            return true;
        }
        // Every key other than back gets the normal handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return from actCliente or actClient, a client left in either class's static field is
        // appended to the list. Both fields are then set to null, so the next resume does not
        // append the same client a second time.
        if(clientes != null){
            if(actCliente.cliente != null)
                clientes.getAdapter().add(actCliente.cliente);
            if (actClient.cliente != null)
                clientes.getAdapter().add(actClient.cliente);
            actCliente.cliente = null;
            actClient.cliente = null;
            // One notify after both possible additions redraws the list.
            clientes.getAdapter().notifyDataSetChanged();
        }

        if(visitaGanadero != null) {
            // The visit field is not cleared here. Once a visit has been registered, every later
            // resume reloads the full list, until mnuAddActividad sets the field back to null.
            if(actRegistraVisitaGanadero.visitaCliente != null){
                visitaGanadero.setData(VisitaCliente.getAll());
                visitaGanadero.getAdapter().notifyDataSetChanged();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Profile -1 gets the plain main menu. Profiles 8, 10 and 20 fall through to the search
        // wiring below. Every other profile returns right after inflating its menu, so the lookups
        // of mnuAdd and search below run only with mnucomprobantes or mnuclientes inflated.
        if (SQLite.usuario.Perfil != -1) {
            if(SQLite.usuario.Perfil == 8 || SQLite.usuario.Perfil == 10 || SQLite.usuario.Perfil == 20) {
                // Profiles 8 and 20 get mnucomprobantes. Profile 10 gets mnuclientes instead.
                if(SQLite.usuario.Perfil != 10)
                    getMenuInflater().inflate(R.menu.mnucomprobantes, menu);
                if(SQLite.usuario.Perfil == 10)
                    getMenuInflater().inflate(R.menu.mnuclientes, menu);
            } else if (SQLite.usuario.Perfil == 24){
                getMenuInflater().inflate(R.menu.mnumain, menu);
                return true;
            } else if (SQLite.usuario.Perfil == 2){
                getMenuInflater().inflate(R.menu.mnuchofer, menu);
                return true;
            } else if (SQLite.usuario.Perfil == 50){
                getMenuInflater().inflate(R.menu.mnuactividadgan, menu);
                return true;
            } else if (SQLite.usuario.Perfil == 1) {
                getMenuInflater().inflate(R.menu.mnumain, menu);
                return true;
            } else {
                getMenuInflater().inflate(R.menu.mnuadmin, menu);
                return true;
            }

            final MenuItem mnuOk = menu.findItem(R.id.mnuAdd);
            final MenuItem mnuSearch = menu.findItem(R.id.search);

            // The search box is linked to this activity's searchable configuration only when the
            // system service is available.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            final SearchView searchView = (SearchView) mnuSearch.getActionView();
            if (null != searchManager){
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            // While the search box is expanded, both the add item and the search item switch to
            // collapse-action-view so the text field can take the bar. On collapse they go back to
            // always-shown and the soft keyboard is hidden.
            mnuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    SearchView view = (SearchView) item.getActionView();

                    if(view != null){
                        // Opening the field directly saves a second tap on the search icon.
                        view.setIconified(false);
                        view.setFocusable(true);
                    }

                    mnuOk.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    mnuSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    SearchView view = (SearchView) item.getActionView();

                    if(view != null){
                        view.setIconified(true);
                        view.setFocusable(false);
                    }

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    mnuOk.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mnuSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    return true;


                }
            });

            // Filtering is live: each change in the text goes to the client adapter's filter.
            // clientes is set for profiles 8, 10 and 20, the only profiles that reach this code.
            // Submit returns false, which leaves the SearchView to its own default submit
            // handling.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    clientes.getAdapter().getFilter().filter(newText);
                    return false;
                }
            });

        } else {
            getMenuInflater().inflate(R.menu.mnumain, menu);
        }
        return true;
    }

    /**
     * Uploads the collection frequencies returned by getFrecuencias(1). If that list is null or
     * empty, only a toast is shown and the dialog never opens.
     */
    private void SubirCaptacion(){
        final ArrayList<Frecuencia> Items =  SQLite.usuario.getFrecuencias(1);
        final webservice wservice = new webservice();
        HasError = false;

        if(Items != null && Items.size() > 0) {
            dialog.show();
            // All network calls run on this worker thread. The outcome is shown through
            // runOnUiThread once every frequency has been tried.
            new Thread(){
                @Override
                public void run() {
                    for(Frecuencia frecuencia: Items){
                        String json = frecuencia.ToJSon();
                        // Credentials come from MapLogin, and the frequency JSON is added under
                        // "captacion".
                        HashMap<String, String> data = SQLite.usuario.MapLogin();
                        data.put("captacion", json);
                        String res = wservice.sendURL("wsloadfrecuencia", data);
                        // Only a reply of exactly "OK" counts as accepted. The frequency then gets
                        // Estado 2 and is saved, and a failed save also counts as an error. An
                        // empty reply or any other text sets HasError and leaves the record's
                        // Estado as it was.
                        if(!res.isEmpty()){
                            if(res.equals("OK")) {
                                frecuencia.Estado = 2;
                                if(!frecuencia.Guardar())
                                    HasError = true;
                            } else {
                                HasError = true;
                            }
                        } else {
                            HasError = true;
                        }
                        // The closing call is sent for every frequency, accepted or not. The same
                        // map drops "captacion" and gains the frequency code under "frecuencia".
                        // Its reply is not checked.
                        data.remove("captacion");
                        data.put("frecuencia", frecuencia.Codigo);
                        wservice.sendURL("wsfinalizacargacaptacion",data);
                    }

                    // Example: three frequencies answered "OK", "" and "OK" end with two of them
                    // saved at Estado 2, HasError true, and the error toast.
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!HasError)
                                Toast.makeText(getApplicationContext(),
                                        "Frecuencias de captación subidas sin contratiempos.",
                                        Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getApplicationContext(),
                                        "Error al procesar la información. Por favor vuelva a intentarlo.",
                                        Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }.start();
        } else {
            Toast.makeText(getApplicationContext(), "No existe información pendiente de carga.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnuLogout:
                // Logout clears only actCliente.cliente, then opens mAcitivity and closes this
                // screen.
                actCliente.cliente = null;

                startActivity(new Intent(getApplicationContext(), mAcitivity.class));

                finish();
                break;
            case R.id.mnuDDatos:
                getDato();
                break;
            case R.id.mnuAdd:
                // Both static client fields are cleared before an editor opens, so onResume only
                // appends a client the new screen leaves behind. Profile 10 opens actCliente;
                // every other profile opens actClient.
                actCliente.cliente = null;
                actClient.cliente = null;

                Intent pantalla;

                if (SQLite.usuario.Perfil == 10)
                    pantalla = new Intent(getApplicationContext(), actCliente.class);
                else
                    pantalla = new Intent(getApplicationContext(), actClient.class);


                startActivity(pantalla);
                break;
            case R.id.mnuLoadClientes:
                getClientes();
                break;
            case R.id.mnuLoadCaptacion:
                SubirCaptacion();
                break;
            case R.id.mnuLoadPedidos:
                // Profiles 10 and 20 upload orders. Any other profile whose menu has this item
                // uploads invoices.
                if(SQLite.usuario.Perfil == 10 || SQLite.usuario.Perfil == 20) {
                    loadPedidos();
                }else {
                    loadComprobantes();
                }
                break;
            case R.id.mnuGPS:
                // The tracker's last known position is refreshed first, then its latitude and
                // longitude are shown.
                SQLite.usuario.gpsTracker.getLastKnownLocation();
                Toast.makeText(this, "Coordenadas: Lat: " + String.valueOf(SQLite.usuario.gpsTracker.getLatitude()) + ", Lon: " +
                        String.valueOf(SQLite.usuario.gpsTracker.getLongitude()), Toast.LENGTH_LONG).show();
                break;
            case R.id.mnuSubirVisitas:
                loadVisitas();
                break;
            case R.id.mnuAddActividad:
                // Cleared here so onResume reloads the visit list only once the registration
                // screen has left a new visit in the field.
                actRegistraVisitaGanadero.visitaCliente = null;
                startActivity(new Intent(getApplicationContext(), actRegistraVisitaGanadero.class));
                break;
            case R.id.mnuRutas:
                getRutas();
                break;
        }
        // The result from super is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Invoice upload. Each pending comprobante is sent with the credentials and a running
     * transaction number, and the server reply updates both the invoice and its client locally.
     */
    private void loadComprobantes(){
        final webservice wservice = new webservice();
        HasError = false;
        dialog.show();

        new Thread() {
            @Override
            public void run() {
                try{
                    // The transaction value starts at 0, and each readable reply replaces it. So
                    // the value the server returns for one invoice is sent with the next one.
                    // Example: the first invoice goes with 0 and the reply has transaccion 57; the
                    // second goes with 57, and its Estado becomes the transaccion in its own
                    // reply.
                    int transaccion = 0;
                    for(Comprobante comprobante: SQLite.usuario.getComprobantesPendientes()) {
                        try {
                            // getProductos is called before ToJSon builds the payload for this
                            // invoice.
                            comprobante.getProductos();
                            HashMap<String, String> values = SQLite.usuario.MapLogin();
                            values.put("comprobante", comprobante.ToJSon());
                            values.put("transaccion",String.valueOf(transaccion));

                            String result = wservice.sendURL("loadComprobante", values);
                            JSONObject jsonObject = wservice.toJSONObject(result);
                            // A readable reply gives the invoice its server id and Estado and
                            // gives its client the server person id, and then both are written. A
                            // JSONException marks the run as failed.
                            try {
                                comprobante.CodigoSistema = jsonObject.getInt("idcomprobante");
                                comprobante.cliente.CodigoSistema = jsonObject.getInt("idpersona");
                                comprobante.Estado = jsonObject.getInt("transaccion");
                                transaccion = jsonObject.getInt("transaccion");
                                comprobante.ActualizarEstado();
                                comprobante.cliente.Save();
                            } catch (JSONException jse) {
                                HasError = true;
                                Toast.makeText(getApplicationContext(), jse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e){
                            HasError = true;
                            e.printStackTrace();
                        }
                    }

                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(HasError)
                                Toast.makeText(getApplicationContext(), "Error al procesar la carga de información. Verifique su conexión a internet y vuelva a intentarlo.",
                                        Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getApplicationContext(), "Proceso de carga de información finalizado.",
                                        Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e){
                    dialog.dismiss();
                    try {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (Exception ee){
                        ee.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Visit upload. Each visit from VisitaCliente.getAll is posted under "visita". An "OK" reply
     * calls changeEstado on it; any other reply marks the run as failed.
     */
    private void loadVisitas() {
        final webservice wservice = new webservice();
        HasError = false;
        dialog.show();

        new Thread() {
            @Override
            public void run() {
                try{
                    for(VisitaCliente visitaCliente : VisitaCliente.getAll()){
                        try {
                            HashMap<String, String> values = SQLite.usuario.MapLogin();
                            values.put("visita",visitaCliente.ToJSon());
                            String result = wservice.sendURL("wsloadvisita",values);
                            if(result.equals("OK"))
                                visitaCliente.changeEstado();
                            else
                                HasError = true;
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(HasError)
                                Toast.makeText(getApplicationContext(), "Error al procesar la carga de información. Verifique su conexión a internet y vuelva a intentarlo.",
                                        Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getApplicationContext(), "Proceso de carga de información finalizado.",
                                        Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e){
                    dialog.dismiss();
                    try {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (Exception ee){
                        ee.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Uploads pending orders as JSON. Each reply can update the order's client and its server
     * order number.
     */
    private void loadPedidos(){
        final webservice wservice = new webservice();
        HasError = false;
        dialog.show();

        new Thread() {
            @Override
            public void run() {
                try{
                    // A reply that cannot be read (e.g. "" for bad credentials) marks the run as
                    // failed and the loop goes on. An exception while building or sending a pedido
                    // ends the loop and goes to the outer handler, so later pedidos are not sent.
                    for(Tarea tarea : SQLite.usuario.getPedidosPendientes()) {
                        tarea.getProductos();
                        HashMap<String, String> values = SQLite.usuario.MapLogin();
                        values.put("pedido", tarea.ToJSon());

                        String result = wservice.sendURL("loadpedido", values);
                        JSONObject jsonObject = wservice.toJSONObject(result);
                        try {
                            // The client's server id is set and the client saved before idpedido
                            // is read. The client therefore keeps that id even when idpedido is 0
                            // or missing. Estado 1 is set on the order in memory at the same
                            // point.
                            tarea.cliente.CodigoSistema = jsonObject.getInt("idpersona");
                            tarea.Estado = 1;
                            tarea.cliente.Save();
                            tarea.Pedido = jsonObject.getInt("idpedido");
                            // ActualizarEstado runs only for a nonzero idpedido. A 0 marks the run
                            // as failed and leaves that call out.
                            if(tarea.Pedido != 0){
                                tarea.ActualizarEstado();
                            } else {
                                HasError = true;
                            }
                        } catch (Exception jse) {
                            HasError = true;
                        }

                    }

                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(HasError)
                                Toast.makeText(getApplicationContext(), "Error al procesar la carga de información. Verifique su conexión a internet y vuelva a intentarlo.",
                                        Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getApplicationContext(), "Proceso de carga de información finalizado.",
                                        Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e){
                    dialog.dismiss();
                    try {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (Exception ee){
                        ee.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sends pending orders as field maps. The header goes through tarea.Map to "loadpedido", and
     * SQLite.IntVal turns the reply into the order id. Each line of tarea.Productos then goes to
     * "detallepedido" with that id.
     */
    private void cargarClientes(){
        final webservice wservice = new webservice();
        HasError = false;
        dialog.show();

        new Thread() {
            @Override
            public void run() {
                try{
                    // There is no try inside this loop. Any exception while sending an order
                    // leaves the loop for the outer handler, and the orders after it are not sent.
                    for(Tarea tarea: SQLite.usuario.getPedidosPendientes()) {
                        tarea.getProductos();
                        tarea.Pedido = SQLite.IntVal(wservice.sendURL("loadpedido", tarea.Map()));
                        tarea.Estado = 1;

                        // The lines go out right after the header, carrying whatever id came back,
                        // and the zero check comes only after them. Example: if Pedido is 0, each
                        // line is still sent with 0; then the run is marked failed and
                        // ActualizarEstado is skipped.
                        for(Tarea.DetalleTarea detalleTarea: tarea.Productos){
                            wservice.sendURL("detallepedido", detalleTarea.Map(tarea.Pedido));
                        }

                        if(tarea.Pedido != 0) {
                            tarea.ActualizarEstado();
                        } else {
                            HasError = true;
                        }

                    }

                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(HasError)
                                Toast.makeText(getApplicationContext(), "Error al procesar la carga de información. Verifique su conexión a internet y vuelva a intentarlo.",
                                        Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getApplicationContext(), "Proceso de carga de información finalizado.",
                                        Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e){
                    dialog.dismiss();
                    try {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (Exception ee){
                        ee.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Two-way client sync. Local clients are pushed first, then the local list is rebuilt from the
     * server's "wsclientes" reply and the fragment is refreshed. It follows the same steps as
     * getClientes, except that it writes no CONSUMIDOR FINAL record.
     */
    private void getProductos(){
        final webservice wservice = new webservice();
        dialog.show();

        new Thread() {
            // arrayJson is a field of the thread object so the UI runnable can read it. It stays
            // null when the reply is empty or "null" or cannot be parsed, and that null selects
            // the error toast.
            JSONArray arrayJson = null;
            @Override
            public void run() {
                try{
                    // Each client from getClientesSC is posted to "loadcliente", and the reply
                    // read by SQLite.IntVal becomes its CodigoSistema. The client is saved with
                    // Actualizado 0 only when that value is nonzero.
                    for(Cliente cliente : SQLite.usuario.getClientesSC()){
                        cliente.CodigoSistema = SQLite.IntVal(wservice.sendURL("loadcliente", cliente.Map()));
                        cliente.Actualizado = 0;
                        if(cliente.CodigoSistema != 0) {
                            cliente.Save();
                        }
                    }

                    // removeClientes runs between the upload above and the download below.
                    SQLite.usuario.removeClientes();
                    String url = wservice.sendURL("wsclientes", SQLite.usuario.MapLogin());
                    if(!url.isEmpty() && !url.equals("null")) {
                        arrayJson = wservice.toJSON(url);
                        if(arrayJson != null) {
                            // A JSONException skips only that record. Records before and after it
                            // are still saved.
                            for (int i = 0; i < arrayJson.length(); i++) {
                                JSONObject objeto = null;
                                try {
                                    objeto = arrayJson.getJSONObject(i);
                                    Cliente cliente = new Cliente(SQLite.usuario);
                                    cliente.Actualizado = 0;
                                    cliente.CodigoSistema = objeto.getInt("idpersona");
                                    cliente.Nip = objeto.getString("nip");
                                    cliente.RazonSocial = objeto.getString("razonsocial");
                                    cliente.NombreComercial = objeto.getString("nombrecomercial");
                                    cliente.Ubicacion = objeto.getInt("parroquiaid");
                                    cliente.Direccion = objeto.getString("direccion");
                                    cliente.Fono1 = objeto.getString("fono1");
                                    cliente.Fono2 = objeto.getString("fono2");
                                    cliente.Fono3 = objeto.getString("fono3");
                                    cliente.Correo = objeto.getString("correo");
                                    cliente.Save();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    dialog.dismiss();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(arrayJson != null) {
                                // The list is rebuilt from a fresh getClientes call, so it shows
                                // what was just stored, not the download array.
                                clientes.setData(SQLite.usuario.getClientes());
                                clientes.getAdapter().notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Proceso de descarga de información finalizado.",
                                        Toast.LENGTH_SHORT).show();
                            }else { Toast.makeText(getApplicationContext(), "Error al procesar la información, o no existe conexión con el servidor.",
                                    Toast.LENGTH_SHORT).show();}
                        }
                    });
                } catch (Exception e){
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Client sync used by mnuLoadClientes. Local clients go up first, then the server list comes
     * down, and the fragment is refreshed on the UI thread.
     */
    private void getClientes(){
        final webservice wservice = new webservice();
        dialog.show();

        new Thread() {
            JSONArray arrayJson = null;
            @Override
            public void run() {
                try{
                    // Example: a client whose "loadcliente" reply reads as 0 is left unsaved,
                    // keeping CodigoSistema 0 only in memory, and the loop moves on.
                    for(Cliente cliente : SQLite.usuario.getClientesSC()){
                        cliente.CodigoSistema = SQLite.IntVal(wservice.sendURL("loadcliente", cliente.Map()));
                        cliente.Actualizado = 0;
                        if(cliente.CodigoSistema != 0) {
                            cliente.Save();
                        }
                     }

                    // removeClientes runs after the upload loop and before anything is written
                    // from the download.
                    SQLite.usuario.removeClientes();
                    // Profiles 8, 10 and 20, whose client list offers CONSUMIDOR FINAL, get it stored
                    // as a placeholder client with CodigoSistema 0, so that their invoices and orders
                    // for it find it. It is written before the server list, so it is present after
                    // every download for those profiles.
                    if(SQLite.usuario.Perfil == 8 || SQLite.usuario.Perfil == 10 || SQLite.usuario.Perfil == 20){
                        Cliente consumidor = new Cliente(SQLite.usuario);
                        consumidor.Actualizado = 0;
                        consumidor.CodigoSistema = 0;
                        consumidor.Nip = "9999999999999";
                        consumidor.RazonSocial = "CONSUMIDOR FINAL";
                        consumidor.NombreComercial = "";
                        consumidor.Ubicacion = 0;
                        consumidor.Direccion = "N/D";
                        consumidor.Fono1 ="";
                        consumidor.Fono2 = "";
                        consumidor.Fono3 = "";
                        consumidor.Correo = "contacto@empresa.example";
                        consumidor.Save();
                    }
                    // The list is requested with the same login map. Both "" and the text "null"
                    // skip parsing, which leaves arrayJson null.
                    String url = wservice.sendURL("wsclientes", SQLite.usuario.MapLogin());
                    if(!url.isEmpty() && !url.equals("null")) {
                        arrayJson = wservice.toJSON(url);
                        if(arrayJson != null) {
                            // Each array entry becomes a new Cliente with Actualizado 0, built
                            // from the server fields. A record missing any of them is skipped by
                            // the JSONException handler.
                            for (int i = 0; i < arrayJson.length(); i++) {
                                JSONObject objeto = null;
                                try {
                                    objeto = arrayJson.getJSONObject(i);
                                    Cliente cliente = new Cliente(SQLite.usuario);
                                    cliente.Actualizado = 0;
                                    cliente.CodigoSistema = objeto.getInt("idpersona");
                                    cliente.Nip = objeto.getString("nip");
                                    cliente.RazonSocial = objeto.getString("razonsocial");
                                    cliente.NombreComercial = objeto.getString("nombrecomercial");
                                    cliente.Ubicacion = objeto.getInt("parroquiaid");
                                    cliente.Direccion = objeto.getString("direccion");
                                    cliente.Fono1 = objeto.getString("fono1");
                                    cliente.Fono2 = objeto.getString("fono2");
                                    cliente.Fono3 = objeto.getString("fono3");
                                    cliente.Correo = objeto.getString("correo");
                                    cliente.Save();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    dialog.dismiss();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The success toast depends only on arrayJson being non-null. Records
                            // skipped by a JSONException do not change which toast is shown.
                            if(arrayJson != null) {
                                clientes.setData(SQLite.usuario.getClientes());
                                clientes.getAdapter().notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Proceso de descarga de información finalizado.",
                                        Toast.LENGTH_SHORT).show();
                            }else { Toast.makeText(getApplicationContext(), "Error al procesar la información, o no existe conexión con el servidor.",
                                    Toast.LENGTH_SHORT).show();}
                        }
                    });
                } catch (Exception e){
                    // An exception outside the per-record handler closes the dialog and is only
                    // printed; no toast is shown in this case.
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Catalogue and product download. Catalogues are saved before products are read, because each
     * product resolves its base unit with Catalogo.get on the "unidadbase" id.
     */
    private void getDato(){
        final webservice wservice = new webservice();
        dialog.show();

        new Thread() {
            JSONArray arrayJson = null;
            @Override
            public void run() {
                try{
                    JSONObject objeto = null;

                    // "" or "null" as the catalogue reply skips straight to the product request.
                    String url = wservice.sendURL("wscatalogo", SQLite.usuario.MapLogin());
                    if(!url.isEmpty() && !url.equals("null")) {
                        arrayJson = wservice.toJSON(url);
                        if(arrayJson != null) {
                            for (int i = 0; i < arrayJson.length(); i++) {
                                objeto = null;
                                try {
                                    objeto = arrayJson.getJSONObject(i);
                                    Catalogo catalogo  = new Catalogo();
                                    catalogo.IdCatalogo = objeto.getInt("idcatalogo");
                                    catalogo.Nombre = objeto.getString("nombrecatalogo");
                                    catalogo.Abreviatura = objeto.getString("abreviatura");
                                    catalogo.GrupoCode = objeto.getString("grupocode");
                                    catalogo.Save();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // The same url and arrayJson variables are reused for the product request.
                    url = wservice.sendURL("wsproducto", SQLite.usuario.MapLogin());
                    if(!url.isEmpty() && !url.equals("null")) {
                        arrayJson = wservice.toJSON(url);
                        if(arrayJson != null) {
                            for (int i = 0; i < arrayJson.length(); i++) {
                                objeto = null;
                                try {
                                    objeto = arrayJson.getJSONObject(i);
                                    Producto producto = new Producto();
                                    producto.IdProducto = objeto.getInt("idproducto");
                                    producto.NombreProducto = objeto.getString("nombreproducto");
                                    producto.Abreviatura = objeto.getString("abreviatura");
                                    // The base unit is looked up among the catalogues saved just
                                    // above.
                                    producto.UnidadBase = Catalogo.get(objeto.getInt("unidadbase"));
                                    // All five prices come from the reply as doubles.
                                    producto.PVP1 = objeto.getDouble("pvp1");
                                    producto.PVP2 = objeto.getDouble("pvp2");
                                    producto.PVP3 = objeto.getDouble("pvp3");
                                    producto.PVP4 = objeto.getDouble("pvp4");
                                    producto.PVP5 = objeto.getDouble("pvp5");
                                    producto.Save();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    dialog.dismiss();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // arrayJson holds the last array parsed: the product array, or the
                            // catalogue array when the product reply was "" or "null". Example:
                            // catalogues arrive but the product reply is "", and the success toast
                            // is still shown.
                            if(arrayJson != null) {
                                Toast.makeText(getApplicationContext(), "Proceso de descarga de información finalizado.",
                                        Toast.LENGTH_SHORT).show();
                            }else { Toast.makeText(getApplicationContext(), "Error al procesar la información, o no existe conexión con el servidor.",
                                    Toast.LENGTH_SHORT).show();}
                        }
                    });
                } catch (Exception e){
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Route download. Each route and its ganaderos are stored locally, then the routes fragment is
     * redrawn.
     */
    private void getRutas(){
        final webservice wservice = new webservice();
        dialog.show();

        new Thread() {
            JSONArray arrayJson = null;
            @Override
            public void run() {
                try{
                    JSONObject objeto = null;

                    // Credentials are passed to getURL as an Item list, unlike the MapLogin map
                    // the other calls send.
                    ArrayList<Item> values = new ArrayList<Item>();
                    values.add(new Item("clave", SQLite.usuario.Clave));
                    values.add(new Item("usuario", SQLite.usuario.NombreUsuario));

                    String url = wservice.getURL("wsrutas", values);
                    if(!url.isEmpty() && !url.equals("null")) {
                        arrayJson = wservice.toJSON(url);
                        // Ruta.clear runs as soon as a non-empty reply arrives, before the parse
                        // result is checked. A reply for which toJSON gives null still clears the
                        // stored routes and adds none.
                        Ruta.clear(SQLite.usuario);
                        if(arrayJson != null) {
                            for (int i = 0; i < arrayJson.length(); i++) {
                                objeto = null;
                                try {
                                    objeto = arrayJson.getJSONObject(i);
                                    Ruta ruta = new Ruta();
                                    ruta.IdRuta = objeto.getInt("idruta");
                                    ruta.Nombre = objeto.getString("nombreruta");
                                    // Ubicacion joins the three place names with " - ", in the
                                    // order provincia, canton, parroquia.
                                    ruta.Ubicacion = objeto.getString("provincia") + " - " + objeto.getString("canton") +
                                            " - " + objeto.getString("nombreparroquia");
                                    ruta.HoraInicio = objeto.getString("horainicio");
                                    ruta.HoraLlegada = objeto.getString("horallegada");
                                    ruta.Frecuencia = objeto.getString("frecuencia");
                                    ruta.Usuario = objeto.getInt("choferid");
                                    // The route is saved before its ganaderos. Each ganadero is
                                    // then built with PersonaRuta(ruta), saved, and added to
                                    // ruta.Ganaderos.
                                    ruta.Guardar();

                                    // A JSONException on any ganadero stops the rest of that
                                    // route's ganaderos. The route and the ganaderos before it
                                    // stay saved, and the outer loop moves on to the next route.
                                    for(int x = 0; x < objeto.getJSONArray("ganaderos").length(); x++){
                                        JSONObject objPersona = objeto.getJSONArray("ganaderos").getJSONObject(x);
                                        if(objPersona != null){
                                            PersonaRuta personaRuta = new PersonaRuta(ruta);
                                            personaRuta.IdPersona = objPersona.getInt("personaid");
                                            personaRuta.RazonSocial = objPersona.getString("razonsocial");
                                            personaRuta.Fono = objPersona.getString("fono");
                                            personaRuta.Direccion = objPersona.getString("direccion");
                                            personaRuta.CabezasGanado = objPersona.getInt("cabezas");
                                            personaRuta.HectareasPastoraje = objPersona.getInt("hectareaspastoraje");
                                            personaRuta.Constatacion = objPersona.getInt("constatacion");
                                            personaRuta.RutaConstata = objPersona.getString("nombrerutaconstata");
                                            personaRuta.Save();
                                            ruta.Ganaderos.add(personaRuta);
                                        }
                                    }
                                    // getRutas is called after each route, so the user's route
                                    // list is reloaded once per route downloaded.
                                    SQLite.usuario.getRutas();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(arrayJson != null) {
                                // Only the adapter is notified. The count in the toast is
                                // arrayJson.length(), which includes entries skipped by a
                                // JSONException. Example: a reply of three routes with one
                                // malformed still reports 3. rutas is set only in the default
                                // branch of onCreate.
                                rutas.getRutaAdapter().notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Información de " + String.valueOf(arrayJson.length()) +
                                                " ruta(s) descargada(s) con éxito.",
                                        Toast.LENGTH_SHORT).show();
                            }
                            else
                            { Toast.makeText(getApplicationContext(), "Error al procesar la información, o no existe conexión con el servidor.",
                                    Toast.LENGTH_SHORT).show();}
                        }
                    });
                } catch (Exception e){
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
