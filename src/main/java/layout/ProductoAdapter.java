/*
 * Lists the detail lines of a Tarea, one row per DetalleTarea, with the product, the unit and
 * price, the quantity, the line total and a delete button. Rows are built from data, which starts
 * as the constructor's list and is replaced by getFilter's results. The first filtering freezes a
 * copy of data in mOriginalValues, and every later search runs against that copy. A tap on a row's
 * delete button removes that item from data, the copy and ArrayAdapter's list, then asks for a
 * redraw. The constructor is package-private, and the context must be an Activity.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import ec.ideas.lacteossanisidro.R;
import ec.ideas.lacteossanisidro.Tarea;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductoAdapter extends ArrayAdapter<Tarea.DetalleTarea> {
    Context context;
    int layoutres;
    int pos = 0;
    ArrayList<Tarea.DetalleTarea> data;
    /**
     * Null until the first filtering. After that it holds the full list that each later constraint
     * is matched against.
     */
    ArrayList<Tarea.DetalleTarea> mOriginalValues;
    /**
     * Points back at this adapter for use inside the anonymous click listener.
     */
    ProductoAdapter self;
    /**
     * "#0.00" always prints two decimals. For example, 2 prints as 2.00 and 12.345 rounds to two
     * places.
     */
    DecimalFormat formatter = new DecimalFormat("#0.00");

    ProductoAdapter(Context context, int layoutResourceId, ArrayList<Tarea.DetalleTarea> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutres = layoutResourceId;
        this.self = this;
        this.data = data;
    }

    /**
     * Uses data's size, so a filtered view reports only its matches.
     */
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        pos = position;
        View row = convertView;
        RecordHolder holder = null;

        // Only rows created here get a holder and a delete listener. A recycled row brings both
        // back through its tag.
        if(row == null) {
            // The cast fails with ClassCastException unless the context is an Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutres, parent, false);
            holder = new RecordHolder();
            holder.txtProducto = row.findViewById(R.id.txtProducto);
            holder.txtUnidad = row.findViewById(R.id.txtUnidad);
            holder.txtCantidad = row.findViewById(R.id.txtCantidad);
            holder.txtST = row.findViewById(R.id.txtST);
            holder.cmdRemove = row.findViewById(R.id.cmdRemove);
            final RecordHolder finalHolder = holder;
            holder.cmdRemove.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder's Position is refreshed on every bind. The index used here is
                    // therefore the row's current one, for example 4 after the row has been
                    // recycled from position 0 to position 4.
                    Tarea.DetalleTarea quitado = data.remove(finalHolder.getPosition());
                    // The line also leaves the unfiltered snapshot and the caller's list, which
                    // data is not while a filter is in use.
                    if (mOriginalValues != null)
                        mOriginalValues.remove(quitado);
                    self.remove(quitado);
                    self.notifyDataSetChanged();
                }
            });
            holder.Position = position;
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        // position must be below data.size(), or get throws.
        Tarea.DetalleTarea item = data.get(position);

        holder.txtProducto.setText(item.Producto.NombreProducto);
        // For example, Catalogo "Kilo" and PrecioUnitario 2.5 give "Kilo X 2.50".
        holder.txtUnidad.setText(item.Catalogo.Nombre + " X " + formatter.format(item.PrecioUnitario));
        holder.txtCantidad.setText(formatter.format(item.Cantidad));
        // For example, Cantidad 4 and PrecioUnitario 2.5 show 10.00.
        holder.txtST.setText(formatter.format(item.Cantidad * item.PrecioUnitario));

        // Keeps a recycled row's index current for its delete button.
        holder.Position = position;
        return row;
    }

    @Override
    public Tarea.DetalleTarea getItem(int position) {
        // Out-of-range positions print a stack trace and yield null.
        try {
            return data.get(position);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Holds the looked-up views of one row and the position it was last bound to.
     */
    public static class RecordHolder {
        TextView txtProducto;
        TextView txtUnidad;
        TextView txtCantidad;
        TextView txtST;
        ImageButton cmdRemove;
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
                // data now points at the result list. Row removals change that list, the snapshot
                // and the caller's list.
                data = (ArrayList<Tarea.DetalleTarea>) results.values;
                // Runs on the UI thread after performFiltering finishes on a worker thread.
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();

                ArrayList<Tarea.DetalleTarea> FilteredArrayNames = new ArrayList<>();

                // The snapshot is taken from whatever data holds at the first search. Later
                // changes to the caller's list stay out of it.
                if (mOriginalValues == null)
                {
                    mOriginalValues = new ArrayList<>(data);
                }

                // With no text, the snapshot object itself becomes data again.
                if (constraint == null || constraint.length() == 0)
                {
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                }
                else
                {
                    for (int i = 0; i < mOriginalValues.size(); i++)
                    {
                        Tarea.DetalleTarea item = mOriginalValues.get(i);
                        // Lowercases both sides, so "QUE" matches "Queso fresco". A null product
                        // name throws.
                        if (item.Producto.NombreProducto.toLowerCase().contains(constraint.toString().toLowerCase()))
                        {
                            FilteredArrayNames.add(item);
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
