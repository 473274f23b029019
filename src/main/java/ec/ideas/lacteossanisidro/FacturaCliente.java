/*
 * Builds an invoice for the static cliente. onCreate creates a Comprobante and shows its Productos
 * through an ItemsComprobante fragment, and agregarItem's dialog adds lines to the invoice. The OK
 * menu item totals and validates the invoice, stamps it with today's date and the last GPS fix,
 * prints it through Printer over the static Printer.btsocket, and saves it only after printing
 * succeeded. cliente is read in onCreate and again while printing, so it must stay set for the
 * whole life of the screen.
 */
package ec.ideas.lacteossanisidro;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.text.DecimalFormat;

import layout.ItemsComprobante;

/**
 * Invoice for the static cliente, which must be set before this screen opens. OK validates the
 * invoice, prints it on Printer.btsocket and saves it only once it printed.
 */
public class FacturaCliente extends AppCompatActivity {
    public static Cliente cliente;
    Comprobante comprobante;
    ItemsComprobante items;
    /**
     * Two decimals for the dialog's total and every amount on the receipt; for example 2.5 becomes
     * 2.50 and 0.5 becomes 0.50.
     */
    DecimalFormat formato = new DecimalFormat("#0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarea_cliente);
        Utilidades.ActionBarFormat(getSupportActionBar(), "Factura");

        SQLite.setTextView(this, cliente.Nip, R.id.lblNIP);
        SQLite.setTextView(this, cliente.RazonSocial, R.id.lblRazonSocial);
        // The invoice is dated when it is issued.
        findViewById(R.id.fecha).setVisibility(View.GONE);

        comprobante = new Comprobante(cliente);
        // The fragment is built from comprobante.Productos, and agregarItem refreshes it through
        // its adapter after each new item.
        items = ItemsComprobante.newInstance(comprobante.Productos);
        getSupportFragmentManager().beginTransaction().add(R.id.lPanel, items).commit();

        findViewById(R.id.cmdAgregar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agregarItem();
            }
        });
    }

    /**
     * The add-item dialog: the unit price follows the quantity's price tier.
     */
    void agregarItem() {
        final Dialog d = new Dialog(this);
        d.setTitle("Añadir Item a la Factura");
        d.setContentView(R.layout.producto);
        d.show();

        final Spinner spProducto = d.findViewById(R.id.spProducto);
        final EditText txtCantidad = d.findViewById(R.id.txtCantidad);
        final EditText txtPrecio = d.findViewById(R.id.txtPrecio);
        final EditText txtTotal = d.findViewById(R.id.txtTotal);
        // When Producto.getAll() gives no products, getSelectedItem() stays null, and both the
        // watcher and the Add button check for that.
        spProducto.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Producto.getAll()));
        final TextWatcher calculo = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                Producto producto = (Producto) spProducto.getSelectedItem();
                if (producto == null)
                    return;
                // Empty or non-numeric text counts as 0, which gives a zero price and total
                // instead of an error.
                double cantidad = SQLite.DoubleVal(s.toString());
                double precio = producto.CalculaPrecio(cantidad);
                // txtPrecio gets the raw double while txtTotal is rounded; for example quantity 3
                // at 1.25 shows 1.25 and 3.75.
                txtPrecio.setText(String.valueOf(precio));
                txtTotal.setText(formato.format(precio * cantidad));
            }
        };
        txtCantidad.addTextChangedListener(calculo);
        // The price also follows a product chosen after the quantity.
        spProducto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the watcher with the field's current text, so the price and total are
                // worked out exactly as when the quantity is typed.
                calculo.afterTextChanged(txtCantidad.getText());
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
        d.findViewById(R.id.cmdCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.findViewById(R.id.cmdAdd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                double cantidad = SQLite.DoubleVal(txtCantidad.getText().toString());
                // Zero also covers empty or unreadable text, because DoubleVal returns 0 for
                // those.
                if (cantidad == 0 || spProducto.getSelectedItem() == null) {
                    Toast.makeText(FacturaCliente.this, "Debe ingresar una cantidad mayor que cero para registrar el item en la factura", Toast.LENGTH_SHORT).show();
                    return;
                }
                // NuevoItem is reached only after the checks pass, so a rejected entry adds
                // nothing to the invoice.
                Comprobante.DetalleComprobante detalle = comprobante.NuevoItem();
                detalle.Producto = (Producto) spProducto.getSelectedItem();
                detalle.Catalogo = detalle.Producto.UnidadBase;
                detalle.Cantidad = cantidad;
                // Takes whatever txtPrecio holds, normally the value the watcher last wrote,
                // rather than working the price out again here.
                detalle.PrecioUnitario = SQLite.DoubleVal(txtPrecio.getText().toString());
                items.getAdapter().notifyDataSetChanged();
                d.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnutarea, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.mnuOK)
            return super.onOptionsItemSelected(item);

        comprobante.getTotal();
        String error = comprobante.Validate();
        // Validate reports problems as text; an empty string lets the invoice go on to printing.
        if (!error.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle("Verifique la factura")
                    .setMessage(error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return true;
        }
        Printer m = new Printer(this);
        // Element 0 of getDateTime is the date in dd/MM/yyyy form.
        comprobante.Fecha = m.getDateTime()[0];
        // Refreshes the tracker before the getters are read. Without a fix or the permission, they
        // keep their previous values, which are 0 if no fix was ever read.
        SQLite.usuario.gpsTracker.getLastKnownLocation();
        comprobante.Lat = SQLite.usuario.gpsTracker.getLatitude();
        comprobante.Lon = SQLite.usuario.gpsTracker.getLongitude();

        // Printing comes before saving, so a printer failure stores nothing and the user can press
        // OK again.
        if (imprimir(m)) {
            if (comprobante.Save()) {
                Toast.makeText(getApplicationContext(), "Factura " + comprobante.NumeroFactura() + " emitida sin contratiempos.", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Error del sistema. En caso de tener frecuentes fallas recurrentes, por favor notificar al adminsitrador.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Error de conexión con la impresora. Asegúrese de que la impresora está encendida y que esté la conexión este disponible.", Toast.LENGTH_LONG).show();
            // Clears the shared socket, so imprimir keeps returning false until another socket is
            // assigned to Printer.btsocket.
            Printer.btsocket = null;
        }
        return true;
    }

    /**
     * True only when the whole invoice reached the printer.
     */
    boolean imprimir(Printer m) {
        // With no socket, or one that is not connected, nothing is written and the caller shows
        // the printer error.
        if (Printer.btsocket == null || !Printer.btsocket.isConnected())
            return false;
        try {
            String[] hoy = m.getDateTime();
            m.printNewLine();
            m.printCustom("* LACTEOS SAN ISIDRO *", 1, 1);
            m.printCustom("RUC: " + SQLite.usuario.sucursal.RUC, 0, 1);
            m.printCustom("FACTURA " + comprobante.NumeroFactura(), 1, 1);
            m.printCustom("Clave de acceso:", 0, 0);
            m.printCustom(comprobante.Codigo, 0, 0);
            m.printCustom("Cliente: " + cliente.RazonSocial.trim(), 0, 0);
            m.printCustom("RUC/CI: " + cliente.Nip, 0, 0);
            m.printText(m.leftRightAlign(hoy[0], hoy[1]));
            // printUnicode prints a centred line of 32 dashes, here between the header and the
            // items and again before the total.
            m.printUnicode();
            for (Comprobante.DetalleComprobante detalle : comprobante.Productos) {
                m.printCustom(detalle.Producto.NombreProducto, 0, 0);
                // For quantity 2, price 1.5 and a subtotal of 3, the left part "2.00 x 1.50" (11
                // chars) and "3.00" (4 chars) are joined by 17 spaces to fill 32 columns.
                m.printText(m.leftRightAlign(formato.format(detalle.Cantidad) + " x " + formato.format(detalle.PrecioUnitario), formato.format(detalle.getSubTotal())));
            }
            m.printUnicode();
            m.printText(m.leftRightAlign("TOTAL", formato.format(comprobante.getTotal())));
            m.printCustom("Vendedor: " + SQLite.usuario.RazonSocial, 0, 1);
            m.printNewLine();
            m.printNewLine();
            // Pushes out any buffered bytes. An IOException from any write, including this one,
            // makes the method return false.
            m.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
