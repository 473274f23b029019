/*
 * Lists clients in a ListView through ClienteAdapter and opens mClientes for the tapped one. The
 * list comes from newInstance or setData; onCreateView builds the adapter from it, and a later
 * setData swaps the adapter's list in place instead of making a new adapter.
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

import ec.ideas.lacteossanisidro.Cliente;
import ec.ideas.lacteossanisidro.R;
import ec.ideas.lacteossanisidro.mClientes;

import java.util.ArrayList;

public class Clientes extends Fragment {

    View rootView;
    Cliente Item=null;
    ClienteAdapter itemAdapter;

    public ClienteAdapter getAdapter()
    {
        return itemAdapter;
    }

    /**
     * Plain field, not saved in the arguments Bundle, so it is lost when the system recreates the
     * fragment.
     */
    private ArrayList<Cliente> Items;

    public static Clientes newInstance(ArrayList<Cliente> items) {
        Clientes fragmentFirst = new Clientes();

        fragmentFirst.Items=items;

        return fragmentFirst;
    }

    /**
     * A null list becomes an empty one, so the adapter never holds null and its getCount returns 0
     * instead of throwing.
     */
    public void setData(ArrayList<Cliente> items)
    {
        try{

            if(items==null){
                items=new ArrayList<Cliente>();
            }
            Items=items;
            // Before onCreateView, itemAdapter is null. The exception is caught and only printed,
            // but Items is already set, so onCreateView still uses the new list. The next filter
            // takes its snapshot from the new list.
            itemAdapter.data= Items;
            itemAdapter.mOriginalValues = null;
            itemAdapter.notifyDataSetChanged();


        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ganaderos, container, false);
        ListView iview=  rootView.findViewById(R.id.lvTareas);

        // A fragment that the system recreates has no list; it starts empty.
        if(Items==null)
            Items=new ArrayList<Cliente>();
        itemAdapter=new ClienteAdapter(rootView.getContext(), R.layout.iclientes,Items);

        iview.setAdapter(itemAdapter);
        iview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                ClienteAdapter ac=(ClienteAdapter) a.getAdapter();
                if(ac!=null) {
                    // Item is replaced only when the adapter is found; getItem gives null for a
                    // position outside the list, which leads to the toast below.
                    Item = ac.getItem(position);
                }
                if(Item!=null){
                    // The chosen client reaches mClientes through a static field set before the
                    // activity starts, not through the Intent.
                    mClientes.cliente =Item;
                    Intent i=new Intent(getActivity().getBaseContext(),mClientes.class);
                    startActivity(i);
                }else{
                    Toast.makeText(getActivity().getBaseContext(),"No",Toast.LENGTH_SHORT).show();
                }
            }});


        return rootView;
    }


}
