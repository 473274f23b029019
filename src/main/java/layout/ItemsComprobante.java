/*
 * Lists the detail lines of a receipt through ItemsComprobanteAdapter on iproducto rows. setData
 * builds a new adapter on the existing ListView each time instead of changing the old one; it
 * needs rootView from onCreateView, and an earlier call is caught and printed while the list is
 * kept for onCreateView. A tap on a line reacts only when no line is found, with a short toast.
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

import ec.ideas.lacteossanisidro.Comprobante;
import ec.ideas.lacteossanisidro.R;

import java.util.ArrayList;

public class ItemsComprobante  extends Fragment {

    ItemsComprobanteAdapter itemAdapter;
    View rootView;
    Comprobante.DetalleComprobante Item=null;

    public ItemsComprobanteAdapter getAdapter()
    {
        return itemAdapter;
    }

    /**
     * Plain field, not saved in the arguments Bundle.
     */
    private ArrayList<Comprobante.DetalleComprobante> Items;

    public static ItemsComprobante newInstance(ArrayList<Comprobante.DetalleComprobante> items) {
        ItemsComprobante f = new ItemsComprobante();

        f.Items=items;

        return f;
    }

    public void setData(ArrayList<Comprobante.DetalleComprobante> items)
    {
        try{

            if(items==null){
                // A null list becomes an empty one, so the adapter always gets a list.
                items=new ArrayList<>();
            }
            Items=items;
            itemAdapter= new ItemsComprobanteAdapter(rootView.getContext(), R.layout.iproducto,Items);
            ((ListView)rootView.findViewById(R.id.lvTareas)).setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tarea, container, false);
        ListView iview = rootView.findViewById(R.id.lvTareas);
        // Items comes from newInstance or from an earlier setData call; a fragment that the
        // system recreates has none and starts empty.
        if(Items==null)
            Items=new ArrayList<>();
        itemAdapter = new ItemsComprobanteAdapter(rootView.getContext(), R.layout.iproducto,Items);

        iview.setAdapter(itemAdapter);
        iview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                ItemsComprobanteAdapter ac=(ItemsComprobanteAdapter) a.getAdapter();
                if(ac!=null) {
                    // Item keeps its last value when no adapter is found; the toast shows only
                    // when Item ends up null.
                    Item = ac.getItem(position);
                }
                if(Item==null){
                    Toast.makeText(getActivity().getApplicationContext(),"No",Toast.LENGTH_SHORT).show();
                }
            }});


        return rootView;
    }
}
