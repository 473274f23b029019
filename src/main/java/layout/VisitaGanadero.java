/*
 * Fragment that lists VisitaCliente entries through a VisitaAdapter. Tapping a row stores that
 * client in the static field actRegistraVisitaGanadero.visitaCliente and opens that activity.
 * newInstance keeps the list in a field, and onCreateView builds the adapter over it. setData
 * later points the same adapter at another list instead of building a new one.
 */
package layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ec.ideas.lacteossanisidro.R;
import ec.ideas.lacteossanisidro.VisitaCliente;
import ec.ideas.lacteossanisidro.actRegistraVisitaGanadero;

import java.util.ArrayList;

public class VisitaGanadero extends Fragment {

    View v;
    VisitaAdapter itemAdapter;
    private ArrayList<VisitaCliente> Items;
    /**
     * The last tapped client, or null when the tapped index had no item.
     */
    VisitaCliente Item = null;

    public VisitaAdapter getAdapter() {
        return itemAdapter;
    }

    public static VisitaGanadero newInstance(ArrayList<VisitaCliente> items) {
        VisitaGanadero fragment = new VisitaGanadero();
        // Kept in a field only, not in the fragment's arguments.
        fragment.Items = items;
        return fragment;
    }

    public void setData(ArrayList<VisitaCliente> Items) {
        try {
            if(Items == null)
                Items = new ArrayList<>();
            this.Items = Items;
            // Only the adapter's data is replaced. Nothing here calls notifyDataSetChanged, and
            // ArrayAdapter's own list and any filter copy keep the old items. Before onCreateView,
            // itemAdapter is null, and the exception is caught and printed.
            this.itemAdapter.data = Items;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ganaderos, container, false);
        ListView list = v.findViewById(R.id.lvTareas);
        this.v = v;
        // A fragment that the system recreates has no list; it starts empty.
        if(Items == null)
            Items = new ArrayList<>();
        itemAdapter = new VisitaAdapter(v.getContext(), R.layout.ivisita, Items);
        list.setAdapter(itemAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The cast holds because onCreateView sets a VisitaAdapter on lvTareas.
                VisitaAdapter adapter = (VisitaAdapter) a.getAdapter();
                // getItem returns null when position lies outside data, which leads to the toast.
                Item = adapter.getItem(position);
                if (Item != null) {
                    // The client goes to the activity through this static field, set before
                    // startActivity; the Intent carries no extras.
                    actRegistraVisitaGanadero.visitaCliente = Item;
                    Intent startGetInfo = new Intent(getActivity().getBaseContext(), actRegistraVisitaGanadero.class);
                    startActivity(startGetInfo);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "No", Toast.LENGTH_SHORT).show();
                }
            }

        });
        return v;
    }
}
