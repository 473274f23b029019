/*
 * Lists Ganadero records through GanaderoAdapter and starts Captacion for the tapped one. A tap
 * stores the record in Captacion.ganadero and, while Printer.btsocket is still null, opens
 * DeviceList instead of Captacion. setData replaces the adapter with a new one each time, so its
 * filter starts without a snapshot.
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

import ec.ideas.lacteossanisidro.Captacion;
import ec.ideas.lacteossanisidro.DeviceList;
import ec.ideas.lacteossanisidro.Ganadero;
import ec.ideas.lacteossanisidro.Printer;
import ec.ideas.lacteossanisidro.R;

import java.util.ArrayList;

public class Ganaderos extends Fragment {
    View rootView;
    Ganadero Item=null;
    GanaderoAdapter ganaderoAdapter;

    public GanaderoAdapter getGanaderoAdapter()
    {
        return ganaderoAdapter;
    }

    /**
     * Plain field, kept only in memory and not in the arguments Bundle.
     */
    private ArrayList<Ganadero> Ganaderos;



    public static Ganaderos newInstance(ArrayList<Ganadero> ganaderos) {
        Ganaderos fragmentFirst = new Ganaderos();

        fragmentFirst.Ganaderos=ganaderos;
        return fragmentFirst;
    }

    /**
     * Needs rootView from onCreateView; called earlier, the NullPointerException is caught and
     * printed, but the list is kept and onCreateView uses it. A null list becomes an empty one.
     */
    public void setData(ArrayList<Ganadero> ganaderos)
    {
        try{

            if(ganaderos==null){
                ganaderos=new ArrayList<Ganadero>();
            }
            Ganaderos=ganaderos;

            // A new adapter rather than a swapped list, so a filter applied to the old adapter
            // does not carry over.
            ganaderoAdapter= new GanaderoAdapter(rootView.getContext(), R.layout.iruta,Ganaderos);
            ((ListView)rootView.findViewById(R.id.lvTareas)).setAdapter(ganaderoAdapter);
            ganaderoAdapter.notifyDataSetChanged();

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ganaderos, container, false);
        ListView iview=  rootView.findViewById(R.id.lvTareas);
        // A fragment that the system recreates has no list; it starts empty.
        if(Ganaderos==null)
            Ganaderos=new ArrayList<Ganadero>();
        ganaderoAdapter = new GanaderoAdapter(rootView.getContext(), R.layout.iruta,Ganaderos);
        iview.setAdapter(ganaderoAdapter);
        iview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                GanaderoAdapter ac=(GanaderoAdapter) a.getAdapter();
                if(ac!=null) {
                    // getItem returns null for a position outside the list, which ends in the
                    // toast.
                    Item = ac.getItem(position);
                }
                if(Item!=null){
                    // Stored before the printer check, so it is already set when DeviceList is
                    // shown in place of Captacion.
                    Captacion.ganadero=Item;
                    // Without a connected printer, pick a device first
                    if (Printer.btsocket == null) {
                        Intent serverIntent = new Intent(getActivity().getApplicationContext(), DeviceList.class);
                        // Started from the activity, so the result for request code 0 goes to the
                        // activity's onActivityResult, not to this fragment.
                        getActivity().startActivityForResult(serverIntent, 0);
                        return;
                    }

                    Intent i=new Intent(getActivity().getApplicationContext(),Captacion.class);
                    startActivity(i);
                }else{
                    Toast.makeText(getActivity().getApplicationContext(),R.string.lblNo,Toast.LENGTH_SHORT).show();
                }
            }});


        return rootView;
    }
}
