/*
 * Lists VisitaCliente entries as rows with the company name and phone numbers, and offers a
 * case-insensitive filter on RazonSocial. getCount, getView and getItem read data, which
 * publishResults replaces with each filter result. The first filtering copies data into
 * mOriginalValues, and every later filtering searches that copy. Each inflated row keeps its
 * looked-up views in a RecordHolder stored in the row's tag. The context passed in must be an
 * Activity, because inflation casts it.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import ec.ideas.lacteossanisidro.R;
import ec.ideas.lacteossanisidro.VisitaCliente;

import java.util.ArrayList;

public class VisitaAdapter extends ArrayAdapter<VisitaCliente> {
    Context context;
    int layoutres;
    /**
     * The list currently shown: the constructor's list, the filter copy, or a filtered subset.
     * VisitaGanadero.setData also assigns it directly.
     */
    ArrayList<VisitaCliente> data;
    /**
     * Set once, by the first filtering. It is not refreshed when data is assigned from outside
     * afterwards.
     */
    ArrayList<VisitaCliente> mOriginalValues;

    public VisitaAdapter(Context context, int layoutResourceId, ArrayList<VisitaCliente> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutres = layoutResourceId;
        this.data = data;
    }

    /**
     * Reads data, so the count follows the last filter result.
     */
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;

        // Only new rows are inflated and tagged with a holder. Recycled rows reuse theirs.
        if(row == null) {
            // ClassCastException if the context is not an Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutres, parent, false);
            holder = new RecordHolder();
            holder.txtRazonSocial = row.findViewById(R.id.txtRazonSocial);
            holder.txtFonos = row.findViewById(R.id.txtFonos);
            holder.Position = position;
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        // Throws if position is not below data's size.
        VisitaCliente item = this.data.get(position);
        holder.txtRazonSocial.setText(item.RazonSocial);
        holder.txtFonos.setText(item.Fonos);

        // Keeps the holder's index in step with the row's current binding.
        holder.Position = position;
        return row;
    }

    @Override
    public VisitaCliente getItem(int position) {
        // Returns null instead of throwing for a bad index. VisitaGanadero relies on this to show
        // its "No" toast.
        try {
            return data.get(position);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Per-row cache of the two text views and the bound position.
     */
    public static class RecordHolder {
        TextView txtRazonSocial;
        TextView txtFonos;
        int Position;

        @Override
        public String toString() {
            return String.valueOf(Position);
        }

        public int getPosition() {
            return Position;
        }
    }

    @Override
    public Filter getFilter()
    {
        Filter filter = new Filter()
        {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results)
            {
                data = (ArrayList<VisitaCliente>) results.values;
                // publishResults runs on the UI thread, after performFiltering has finished on a
                // worker thread.
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();

                ArrayList<VisitaCliente> FilteredArrayNames = new ArrayList<>();

                // The copy comes from data at the first search. If data was replaced before that,
                // the copy holds the replacement.
                if (mOriginalValues == null)
                {
                    mOriginalValues = new ArrayList<>(data);
                }

                // Null or empty text returns the copy object itself, with its full size as the
                // count.
                if (constraint == null || constraint.length() == 0)
                {
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                }
                else
                {
                    for (int i = 0; i < mOriginalValues.size(); i++)
                    {
                        VisitaCliente cliente = mOriginalValues.get(i);
                        // Both sides are lowercased. For example, "nor" keeps "Agro Norte" and
                        // drops "Finca Sur". A null RazonSocial throws.
                        if (cliente.RazonSocial.toLowerCase().contains(constraint.toString().toLowerCase()))
                        {
                            FilteredArrayNames.add(cliente);
                        }
                    }

                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;

                }

                return results;
            }
        };

        return filter;
    }
}
