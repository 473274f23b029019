package layout;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ec.ideas.lacteossanisidro.Comprobante;
import ec.ideas.lacteossanisidro.R;
import ec.ideas.lacteossanisidro.mClientes;

import java.util.ArrayList;

/**
 * This extends the platform Fragment, not the androidx one, so it needs the platform fragment
 * manager.
 */
public class HistorialVentas extends Fragment {
    View rootView;
    Comprobante Item=null;
    HistorialVentasAdapter itemAdapter;

    public HistorialVentasAdapter getAdapter()
    {
        return itemAdapter;
    }

    private ArrayList<Comprobante> Items;

    /**
     * The list is kept only in a field, not in the arguments, so it lasts only as long as this
     * instance.
     */
    public static HistorialVentas newInstance(ArrayList<Comprobante> items) {
        HistorialVentas fragmentFirst = new HistorialVentas();

        fragmentFirst.Items=items;

        return fragmentFirst;
    }

    public void setData(ArrayList<Comprobante> items)
    {
        try{

            // A null list becomes empty so getCount never sees null.
            if(items==null){
                items=new ArrayList<Comprobante>();
            }
            Items=items;
            // Before onCreateView, itemAdapter is null. The exception is caught and printed, but
            // Items is already set and onCreateView picks it up. The next filter takes its
            // snapshot from the new list.
            itemAdapter.data= Items;
            itemAdapter.mOriginalValues = null;
            itemAdapter.notifyDataSetChanged();


        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_historial, container, false);
        ListView iview=  rootView.findViewById(R.id.lvlHistorial);

        // Rows use the iruta layout and must contain the view ids read in
        // HistorialVentasAdapter.getView.
        // A fragment that the system recreates has no list; it starts empty.
        if(Items==null)
            Items=new ArrayList<Comprobante>();
        itemAdapter=new HistorialVentasAdapter(rootView.getContext(), R.layout.iruta,Items);

        iview.setAdapter(itemAdapter);
        iview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                HistorialVentasAdapter ac=(HistorialVentasAdapter) a.getAdapter();
                if(ac!=null) {
                    // Returns null for a position out of range, which leads to the "No" toast.
                    Item = ac.getItem(position);
                }
                if(Item!=null){
                    ac.cliente =Item;
                    // mClientes shows the client of the chosen receipt.
                    mClientes.cliente =Item.cliente;
                    Intent i=new Intent(getActivity().getBaseContext(),mClientes.class);
                    startActivity(i);
                }else{
                    Toast.makeText(getActivity().getBaseContext(),"No",Toast.LENGTH_SHORT).show();
                }
            }});


        return rootView;
    }
}
