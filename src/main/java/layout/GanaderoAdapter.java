/*
 * Shows Ganadero records in a ListView and narrows them by RazonSocial. The adapter reads its own
 * data list in getCount, getItem and getView; its Filter copies data into mOriginalValues on first
 * use, matches on a background thread and swaps data on the UI thread. Nothing here resets
 * mOriginalValues; Ganaderos.setData builds a new adapter instead, which starts without a copy.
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

import ec.ideas.lacteossanisidro.Ganadero;
import ec.ideas.lacteossanisidro.R;

import java.util.ArrayList;

public class GanaderoAdapter extends ArrayAdapter<Ganadero> {



    /**
     * Cast to Activity in getView to reach the layout inflater, so it has to be an Activity.
     */
    Context context;

    int layoutres;
    ArrayList<Ganadero> data =null;
    public GanaderoAdapter(Context context, int layoutResourceId, ArrayList<Ganadero> data) {
        super(context, layoutResourceId,data);
        this.context = context;
        this.layoutres=layoutResourceId;

        this.data = data;
    }
    /**
     * Reads data, so the count follows the latest filter result.
     */
    public int getCount()
    {
        return this.data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder = null;

        // A new row looks up its views once and stores them in its tag; a recycled row reuses that
        // holder. This row layout has no txtNombreComercial.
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

        Ganadero ganadero = data.get(position);

        holder.txtRuta.setText(ganadero.RazonSocial);
        // A Constatacion of 0 shows the ic_user icon with Direccion; any other value, negative
        // included, shows ic_camion with NombreConstatacion. Both branches set both views because
        // a recycled row may still hold the other case.
        if(ganadero.Constatacion==0) {
            holder.imgFoto.setImageResource(R.mipmap.ic_user);
            holder.txtUbicacion.setText(ganadero.Direccion);
        }else {
            holder.imgFoto.setImageResource(R.mipmap.ic_camion);
            holder.txtUbicacion.setText(ganadero.NombreConstatacion);
        }

        holder.txtInfo.setText(ganadero.Fono );
             holder.Position=position;


        return convertView;
    }

    public Ganadero getItem(int position)
    {
        // A position outside data gives null, which Ganaderos turns into a toast.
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

    ArrayList<Ganadero> mOriginalValues; // Original Values
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With an empty text this is the snapshot itself, so data and mOriginalValues then
                // share one list.
                data = (ArrayList<Ganadero>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Ganadero> FilteredArrList = new ArrayList<Ganadero>();

                // Copied only while missing, so later calls search the full list rather than the
                // last result.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Ganadero>(data); // saves the original data in mOriginalValues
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
                    // Text and RazonSocial are both lower-cased, so "ABC" matches "Hacienda Abc".
                    // Only RazonSocial is searched here, unlike the client filter.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        Ganadero data = mOriginalValues.get(i);
                        if (data.RazonSocial.toLowerCase().contains(constraint.toString())) {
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
