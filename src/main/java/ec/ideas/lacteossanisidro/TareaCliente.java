/*
 * Records a visit to the client held in the static cliente field, which onCreate reads at once. It
 * creates a new Tarea and hands that task's Productos list to the Productos fragment. Lines added
 * through the add-item dialog therefore show in the fragment once its adapter is notified. The
 * dialog recalculates price and total through CalculaPrecio whenever the quantity or the product
 * changes. The menu's OK item runs Confirmar, which asks for an observation, recomputes the total
 * and saves the task, and closes the screen on success.
 */
package ec.ideas.lacteossanisidro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.DecimalFormat;

import layout.Productos;

public class TareaCliente extends AppCompatActivity {
    /**
     * Must be set before this activity is launched, because onCreate dereferences it right away.
     */
    public static Cliente cliente;
    AlertDialog.Builder builder;
    ListView lstOpciones = null;
    Tarea tarea = null;
    Button btnAgregar = null, Fecha = null;
    ImageButton btnAdd = null, btnCerrar = null;
    private Context context;
    Spinner spProducto;
    Producto item;
    EditText txtCantidad, txtPrecio, txtTotal;
    Productos productos;
    /**
     * Holds the quantity last parsed by CalculaPrecio; the text watcher reads it to compute the
     * line total.
     */
    double cantidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tarea_cliente);
        builder = new AlertDialog.Builder(this);
        context = this;
        Utilidades.ActionBarFormat(getSupportActionBar(), "Visita y Pedidos Cliente");

        SQLite.setTextView(this, cliente.Nip, R.id.lblNIP);
        SQLite.setTextView(this, cliente.RazonSocial, R.id.lblRazonSocial);

        tarea = new Tarea(cliente);

        // The fragment receives the same list object as tarea.Productos, so lines added by
        // NuevoItem appear in it without copying.
        productos = Productos.newInstance(tarea.Productos);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.lPanel, productos);
        ft.commit();

        Fecha = findViewById(R.id.fecha);

        btnAgregar = findViewById(R.id.cmdAgregar);
        btnAgregar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. Its views are looked up after show and stored
                // in the activity fields, replacing those of any earlier dialog.
                final Dialog d = new Dialog(context);
                d.setTitle("Añadir Item al Pedido");
                d.setContentView(R.layout.producto);

                d.show();

                spProducto = d.findViewById(R.id.spProducto);
                txtCantidad = d.findViewById(R.id.txtCantidad);
                txtTotal = d.findViewById(R.id.txtTotal);
                txtPrecio = d.findViewById(R.id.txtPrecio);

                final TextWatcher calculo = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // CalculaPrecio also updates cantidad, so cantidad must be read after this
                        // call. For example, a unit price of 1.5 and a quantity of 4 show 6.00.
                        Double unitario =  CalculaPrecio();
                        txtPrecio.setText(String.valueOf(unitario));
                        DecimalFormat formato = new DecimalFormat("#0.00");
                        txtTotal.setText(formato.format(unitario * cantidad));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                // Only the quantity field is watched, so setting txtPrecio inside the watcher does
                // not trigger it again.
                txtCantidad.addTextChangedListener(calculo);

                ArrayAdapter<Producto> adapterProducto = new ArrayAdapter<Producto>(context, android.R.layout.simple_spinner_dropdown_item, Producto.getAll());
                adapterProducto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spProducto.setAdapter(adapterProducto);
                spProducto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        item = (Producto)spProducto.getSelectedItem();
                        // The price and total follow the new product for the quantity already typed.
                        calculo.onTextChanged(txtCantidad.getText(), 0, 0, 0);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                btnCerrar = d.findViewById(R.id.cmdCancel);
                btnAdd = d.findViewById(R.id.cmdAdd);

                btnCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rejects a quantity that parses to zero; a negative quantity passes this
                        // check.
                        if(SQLite.DoubleVal(txtCantidad.getText().toString()) == 0)
                        {
                            Toast.makeText(context, "Debe ingresar una cantidad mayor que cero para registrar el item a pedido", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Tarea.DetalleTarea item = tarea.NuevoItem();
                        item.Producto = (Producto) spProducto.getSelectedItem();
                        // The line always uses the product's UnidadBase as its presentation.
                        item.Catalogo =  item.Producto.UnidadBase;
                        // The price is read from txtPrecio, which holds either what the watcher
                        // last displayed or what the user typed there.
                        item.PrecioUnitario = SQLite.DoubleVal(txtPrecio.getText().toString());
                        item.Cantidad = SQLite.DoubleVal(txtCantidad.getText().toString());
                        // The fragment's adapter shares tarea.Productos, so notifying it is enough
                        // to show the new line.
                        productos.getAdapter().notifyDataSetChanged();
                        d.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnutarea, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns 0 on any exception, such as no product selected yet. It also sets cantidad as a side
     * effect.
     */
    public double CalculaPrecio()
    {
        double total = 0;
        try {
            cantidad = SQLite.DoubleVal(txtCantidad.getText().toString());
            // item is the product selected in the spinner and stays null until onItemSelected
            // runs.
            total = item.CalculaPrecio(cantidad);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only mnuOK triggers an action.
        int id = item.getItemId();
        if(id == R.id.mnuOK){
            Confirmar();
        }
        return true;
    }


    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "Date");

        newFragment.setOnSelect(new OnSelectEvent() {
            @Override
            public void onSelect(DatePicker datePicker) {
                // Day and month are left-padded to two digits. The month is shifted by one because
                // DatePicker months start at 0, so day 5 with month index 2 gives "05/03/"
                // followed by the year.
                tarea.Fecha = String.format("%2s", datePicker.getDayOfMonth()).replace(' ', '0') + "/" + String.format("%2s", datePicker.getMonth() + 1).replace(' ', '0') + "/" + String.format("%2s", datePicker.getYear()).replace(' ', '0');
                Fecha.setText(tarea.Fecha);
                if (tarea != null) {
                    tarea.Fecha = Fecha.getText().toString();
                }
            }
        });
    }

    /**
     * With no lines the observation is mandatory; with lines it is optional.
     */
    private void Confirmar() {
        AlertDialog.Builder builderOk = new AlertDialog.Builder(this);

        if (tarea.Productos.size() == 0) {
            builderOk.setTitle("Confirmación de Atención");
            builderOk.setMessage("La atención al cliente no dispone de elementos para ser despachados. Por favor agregue una observación sobre lo realizado en la visita.");
        } else {
            builderOk.setTitle("Confirmación de Pedido");
            builderOk.setMessage("Observación:");
        }
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builderOk.setView(input);

        builderOk.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The total is recomputed here because Save writes the Total field as it
                        // stands.
                        tarea.getTotal();
                        tarea.Observacion = input.getText().toString();
                        if (tarea.Observacion.trim().isEmpty() && tarea.Productos.size() == 0) {
                            Toast.makeText(context, "El campo observación no debe estar vacío.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // If Save fails, the dialog closes with no message and the screen stays
                        // open, so the user can confirm again.
                        if(tarea.Save()) {
                            Toast.makeText(context, "Tarea registrada sin contratiempos.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });

        builderOk.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        builderOk.show();
    }
}
