/*
 * Shows Comprobante receipts in a ListView and narrows them by Fecha. The adapter reads its own
 * data list in getCount, getItem and getView; its Filter copies data into mOriginalValues on first
 * use, matches on a background thread and swaps data on the UI thread. HistorialVentas.setData
 * swaps data in place and clears the copy, and HistorialVentas sets the public cliente field to
 * the receipt tapped last.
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

import ec.ideas.lacteossanisidro.Comprobante;
import ec.ideas.lacteossanisidro.R;

import java.util.ArrayList;

public class HistorialVentasAdapter extends ArrayAdapter<Comprobante> {

    /**
     * Stays null until the first tap in HistorialVentas.
     */
    public Comprobante cliente;

    /**
     * Cast to Activity in getView to get the layout inflater, so it must be an Activity.
     */
    Context context;

    private int layoutres;
    ArrayList<Comprobante> data =null;

    /**
     * Package-private, so only classes in the layout package can build one.
     */
    HistorialVentasAdapter(Context context, int layoutResourceId, ArrayList<Comprobante> data) {
        super(context, layoutResourceId,data);
        this.context = context;
        this.layoutres=layoutResourceId;
        this.data = data;
    }
    /**
     * Reads data, so the count follows the latest filter result or setData swap.
     */
    public int getCount()
    {
        return this.data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder = null;

        // A new row looks up its views once and keeps them in its tag; a recycled row reuses that
        // holder.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutres, parent, false);

            holder = new RecordHolder();
            holder.imgFoto = convertView.findViewById(R.id.imgIcono);
            holder.txtRuta = convertView.findViewById(R.id.txtRuta);
            holder.txtUbicacion = convertView.findViewById(R.id.txtUbicacion);
            holder.txtInfo = convertView.findViewById(R.id.txtInfo);
            holder.Position=position;

            convertView.setTag(holder);
        }
        else
        {
            holder = (RecordHolder) convertView.getTag();
        }

        // Every view is rewritten on each call because a recycled row still shows the previous
        // receipt. txtInfo joins Fecha and NumeroFactura() with " - ", and txtUbicacion shows
        // getTotal through String.valueOf.
        Comprobante e = data.get(position);

        holder.txtRuta.setText(e.IdComprobante);
        holder.imgFoto.setImageResource(R.mipmap.ic_user);
        holder.txtInfo.setText(e.Fecha+" - " + e.NumeroFactura());
        holder.txtUbicacion.setText(String.valueOf(e.getTotal()) );
        holder.Position=position;


        return convertView;
    }
    /**
     * A position outside data gives null, which HistorialVentas turns into a toast.
     */
    public Comprobante getItem(int position)
    {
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
        TextView txtRuta, txtInfo, txtUbicacion;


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
     * Copied from data on the first filter call. HistorialVentas.setData clears it, so the next
     * filter call copies the new list.
     */
    ArrayList<Comprobante> mOriginalValues; // Original Values
    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With an empty text this is the snapshot itself, so data and mOriginalValues then
                // share one list.
                data = (ArrayList<Comprobante>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Comprobante> FilteredArrList = new ArrayList<>();

                // Copied only while missing, so later calls search the full list rather than the
                // last result.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Comprobante>(data); // saves the original data in mOriginalValues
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
                    // Matched as a substring anywhere in the lower-cased Fecha, so "12" keeps each
                    // receipt whose Fecha contains "12" in any position.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        Comprobante data = mOriginalValues.get(i);
                        if (data.Fecha.toLowerCase().contains(constraint.toString())) {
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
    }

}
