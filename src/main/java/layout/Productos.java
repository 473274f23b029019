/*
 * Fragment that lists the detail lines of a Tarea in the ListView lvTareas through a
 * ProductoAdapter. newInstance stores the list in a field, and onCreateView builds the first
 * adapter over it. setData later replaces both the list and the adapter, and getAdapter returns
 * whichever adapter is current. A row tap only reads the item into Item and shows a "No" toast
 * when no item is found.
 */
package layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ec.ideas.lacteossanisidro.R;
import ec.ideas.lacteossanisidro.Tarea;

import java.util.ArrayList;

public class Productos extends Fragment {

    View v;
    ProductoAdapter itemAdapter;
    /**
     * The same list object the adapter shows while unfiltered, so row deletions in the adapter
     * change it too.
     */
    private ArrayList<Tarea.DetalleTarea> Items;
    /**
     * The last tapped item. It keeps its old value when the tapped view has no adapter.
     */
    Tarea.DetalleTarea Item = null;

    public ProductoAdapter getAdapter() {
        return itemAdapter;
    }

    public static Productos newInstance(ArrayList<Tarea.DetalleTarea> items) {
        Productos fragment = new Productos();

        // Kept only in this field, not in the fragment's arguments.
        fragment.Items = items;
        return fragment;
    }

    /**
     * Reads v, so onCreateView must have run first. Otherwise the exception is caught and printed.
     * Null becomes an empty list. The new adapter is set on the ListView.
     */
    public void setData(ArrayList<Tarea.DetalleTarea> Items) {
        try {
            if(Items == null)
                Items = new ArrayList<>();
            this.Items = Items;
            // A fresh adapter drops any filter copy the previous adapter held.
            this.itemAdapter = new ProductoAdapter(this.v.getContext(), R.layout.iproducto, this.Items);
            ((ListView) this.v.findViewById(R.id.lvTareas)).setAdapter(this.itemAdapter);
            this.itemAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.fragment_tarea, container, false);

        ListView list = v.findViewById(R.id.lvTareas);
        this.v = v;
        // A fragment that the system recreates has no list; it starts empty.
        if(Items == null)
            Items = new ArrayList<>();
        itemAdapter = new ProductoAdapter(v.getContext(), R.layout.iproducto, Items);
        list.setAdapter(itemAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The cast holds because onCreateView and setData only set ProductoAdapter
                // instances on this list.
                ProductoAdapter adapter = (ProductoAdapter) a.getAdapter();
                if(adapter != null)
                    Item = adapter.getItem(position);
                // getItem returns null for an index outside the adapter's list, which leads to
                // this toast.
                if (Item == null)
                    Toast.makeText(getActivity().getApplicationContext(), "No", Toast.LENGTH_SHORT).show();
            }

        });
        return v;
    }
}
