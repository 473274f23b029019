/*
 * Shows a list of Cliente records in a ListView and narrows it by a search text. The adapter keeps
 * its own data list, and getCount, getItem and getView read that list rather than the one handed
 * to the ArrayAdapter base. getFilter builds a Filter that copies data into mOriginalValues on
 * first use, matches against that copy on a background thread, then swaps data for the result on
 * the UI thread and redraws. Clientes.setData swaps data directly and clears the copy, so the next
 * filter starts from the new list.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import ec.ideas.lacteossanisidro.Cliente;
import ec.ideas.lacteossanisidro.R;

import java.util.ArrayList;

public class ClienteAdapter extends ArrayAdapter<Cliente> {



    /**
     * Must be an Activity, because getView casts it to one to get the layout inflater; any other
     * Context makes getView throw ClassCastException.
     */
    Context context;

    int layoutres;
    /**
     * The list currently shown; after a filter it holds the filtered result, not the list passed
     * to the constructor.
     */
    ArrayList<Cliente> data =null;
    public ClienteAdapter(Context context, int layoutResourceId, ArrayList<Cliente> data) {
        super(context, layoutResourceId,data);
        this.context = context;
        this.layoutres=layoutResourceId;

        this.data = data;
    }
    /**
     * Counts data, not the base class list, so the row count follows each filter result and each
     * setData swap.
     */
    public int getCount()
    {
        return this.data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder = null;

        // convertView is null only when the ListView has no recycled row to reuse; the new row's
        // views are looked up once and kept in a RecordHolder tag, so a recycled row skips the
        // findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutres, parent, false);

            holder = new RecordHolder();
            holder.imgFoto = convertView.findViewById(R.id.imgIcono);
            holder.txtRuta = convertView.findViewById(R.id.txtRuta);
            holder.txtNombreComercial = convertView.findViewById(R.id.txtNombreComercial);
            holder.txtUbicacion = convertView.findViewById(R.id.txtUbicacion);
            holder.txtInfo = convertView.findViewById(R.id.txtInfo);
            holder.Position=position;

            convertView.setTag(holder);
        }
        else
        {
            holder = (RecordHolder) convertView.getTag();
        }

        // The holder is refilled on every call, because a recycled row still shows the client it
        // last held. Each row gets the same ic_user icon, and txtInfo joins both phones, e.g.
        // Fono1 "111" and Fono2 "222" give "111 - 222".
        Cliente cliente = data.get(position);

        holder.txtRuta.setText(cliente.RazonSocial);
        holder.txtNombreComercial.setText(cliente.NombreComercial);
        holder.imgFoto.setImageResource(R.mipmap.ic_user);


        holder.txtInfo.setText(cliente.Fono1 +" - " + cliente.Fono2);
        holder.txtUbicacion.setText(cliente.Direccion);
        holder.Position=position;


        return convertView;
    }

    public Cliente getItem(int position)
    {
        // Returns null instead of throwing when position is outside data, e.g. position 5 with
        // three clients; Clientes checks for that null on a tap.
        try{
            return  data.get(position);
        }catch(Exception ex){
            ex.printStackTrace();
            return  null;
        }
    }

    public static class RecordHolder {
        int Position;
        ImageView imgFoto;
        TextView txtRuta, txtInfo, txtUbicacion,txtNombreComercial;


        @Override
        public String toString()
        {
            return String.valueOf(Position);
        }
        public int getPosition()
        {
            return  Position;
        }


    }

    /**
     * Snapshot of the unfiltered list, taken on the first filter call. Clientes.setData clears it,
     * so the next filter call takes it from the new list.
     */
    ArrayList<Cliente> mOriginalValues; // Original Values
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With an empty text this is mOriginalValues itself, so data and the snapshot then
                // share one list.
                data = (ArrayList<Cliente>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Cliente> FilteredArrList = new ArrayList<Cliente>();

                // Copied from data only while no snapshot exists, so a later filter call searches
                // the full list, not the last filter's result.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Cliente>(data); // saves the original data in mOriginalValues
                }

            /********
             *
             *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
             *  else does the Filtering and returns FilteredArrList(Filtered)
             *
             ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Both the text and the fields are lower-cased, so "ABC" matches a RazonSocial
                    // of "Tienda abc". The else-if adds a client at most once even when both
                    // RazonSocial and NombreComercial match.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        Cliente data = mOriginalValues.get(i);
                        if (data.RazonSocial.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(data);
                        } else if (data.NombreComercial.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(data);
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

}
