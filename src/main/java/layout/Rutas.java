/*
 * Fragment that lists Ruta objects and, on a tap, opens actFrecuencia for the chosen route's
 * frequency. A route without a frequency first shows a dialog, and OK creates a frequency through
 * the route. Otherwise the route's existing frequency is used after checkGanaderos. The chosen
 * Frecuencia is placed in the static field actFrecuencia.frecuencia before the activity starts;
 * the Intent carries no extras. setData swaps the list and the adapter, and AddSolicitud and
 * AddSolicitudes append to the current list.
 */
package layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ec.ideas.lacteossanisidro.Frecuencia;
import ec.ideas.lacteossanisidro.R;
import ec.ideas.lacteossanisidro.Ruta;
import ec.ideas.lacteossanisidro.actFrecuencia;

import java.util.ArrayList;

public class Rutas extends Fragment {

    View v;
    RutaAdapter rutaAdapter;
    /**
     * The list behind the current adapter. It is null until newInstance, onCreateView or setData
     * gives it a list.
     */
    private ArrayList<Ruta> rutas;
    Ruta Item = null;

    public RutaAdapter getRutaAdapter() {
        return rutaAdapter;
    }

    public static Rutas newInstance(ArrayList<Ruta> items) {
        Rutas fragment = new Rutas();

        fragment.rutas = items;
        return fragment;
    }

    /**
     * Appends to the list the adapter shows but sends no notification, so the row appears after
     * the next notifyDataSetChanged. Throws if rutas is null.
     */
    public void AddSolicitud(Ruta solicitud) {
        this.rutas.add(solicitud);
    }

    /**
     * Same as AddSolicitud for several routes at once. A null argument throws.
     */
    public void AddSolicitudes(ArrayList<Ruta> solicitudes) {
        this.rutas.addAll(solicitudes);
    }

    /**
     * Needs v from onCreateView. The exception is caught and printed otherwise. Null becomes an
     * empty list. The new adapter is set on the ListView.
     */
    public void setData(ArrayList<Ruta> rutas) {
        try {
            if(rutas == null)
                rutas = new ArrayList<>();
            this.rutas = rutas;
            // A new adapter on each call. getRutaAdapter returns it afterwards.
            rutaAdapter = new RutaAdapter(v.getContext(), R.layout.iruta, rutas);
            ((ListView) v.findViewById(R.id.lvTareas)).setAdapter(rutaAdapter);
            rutaAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rutas, container, false);

        ListView list = v.findViewById(R.id.lvTareas);
        this.v = v;
        // A fragment that the system recreates has no list; it starts empty.
        if(rutas == null)
            rutas = new ArrayList<>();
        rutaAdapter = new RutaAdapter(v.getContext(), R.layout.iruta, rutas);
        list.setAdapter(rutaAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The cast holds because only RutaAdapter instances are set on lvTareas here.
                RutaAdapter adapter = (RutaAdapter) a.getAdapter();
                if(adapter != null)
                    Item = adapter.getItem(position);
                Item.getPersonas();
                if (Item != null) {
                    // A route without a frequency goes through a confirmation dialog. Cancel, back
                    // or a tap outside only closes it.
                    if(!Item.hasFrecuencia()) {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
                        dlg.setCancelable(true);
                        dlg.setTitle("Sin frecuencia o recorrido disponible");
                        dlg.setMessage("¿Desea crear una nueva frecuencia o recorrido para continuar?");
                        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reads the field Item when OK is pressed, so it acts on the most
                                // recently tapped route.
                                Frecuencia frecuencia = Item.createFrecuencia();
                                frecuencia.getGanaderos();
                                // The static field carries the new frequency to actFrecuencia; the
                                // Intent itself carries no data.
                                actFrecuencia.frecuencia = frecuencia;
                                Intent startGetInfo = new Intent(getActivity().getApplicationContext(), actFrecuencia.class);
                                startActivity(startGetInfo);
                            }
                        });
                        dlg.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) { }
                        });
                        dlg.create().show();
                    } else {
                        // An existing frequency is handed over the same way, after checkGanaderos
                        // runs on it.
                        actFrecuencia.frecuencia = Item.getFrecuencia();
                        actFrecuencia.frecuencia.checkGanaderos();
                        Intent startGetInfo = new Intent(getActivity().getApplicationContext(), actFrecuencia.class);
                        startActivity(startGetInfo);
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "No", Toast.LENGTH_SHORT).show();
                }
            }

        });
        return v;
    }
}
