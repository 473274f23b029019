/*
 * Shows the detail lines of a Comprobante in a ListView. Each row has the product name, the unit
 * and price, the quantity, the line total and a delete button. getCount, getView and getItem all
 * read the list in data. The filter from getFilter replaces data with the lines whose product name
 * matches, after taking a one-time copy of the full list in mOriginalValues. A delete removes the
 * item from data, the copy and ArrayAdapter's own list, then redraws. The context must be an
 * Activity, because rows are inflated through its LayoutInflater.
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

import ec.ideas.lacteossanisidro.Comprobante;
import ec.ideas.lacteossanisidro.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ItemsComprobanteAdapter extends ArrayAdapter<Comprobante.DetalleComprobante> {
    Context context;
    int layoutres;
    int pos = 0;
    ArrayList<Comprobante.DetalleComprobante> data;
    /**
     * Copy of the full list, taken on the first filtering. It stays null until a filter from
     * getFilter runs, and every later filtering searches this copy, not the current subset.
     */
    ArrayList<Comprobante.DetalleComprobante> mOriginalValues;
    /**
     * Same object as this. The anonymous button listener uses it to reach the adapter's remove and
     * notifyDataSetChanged.
     */
    ItemsComprobanteAdapter self;
    /**
     * Gives exactly two decimals and at least one integer digit: 3 becomes 3.00 and 0.5 becomes
     * 0.50.
     */
    DecimalFormat formatter = new DecimalFormat("#0.00");

    public ItemsComprobanteAdapter(Context context, int layoutResourceId, ArrayList<Comprobante.DetalleComprobante> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutres = layoutResourceId;
        this.self = this;
        this.data = data;
    }

    /**
     * Counts data rather than ArrayAdapter's list, so while a filter is applied the ListView asks
     * only for matching rows.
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

        // A new row is inflated, looked up and wired once. A recycled row reuses the holder in its
        // tag and keeps the listener it was given when created.
        if(row == null) {
            // Throws ClassCastException when the context is not an Activity.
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
                    // getPosition returns the index this row was last bound to, because getView
                    // rewrites it on every bind. The button therefore removes the item the row
                    // shows now, not the one it showed when it was inflated.
                    Comprobante.DetalleComprobante quitado = data.remove(finalHolder.getPosition());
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

        // Throws IndexOutOfBoundsException if position is past the end of data, so the count and
        // data must stay in step.
        Comprobante.DetalleComprobante item = data.get(position);

        holder.txtProducto.setText(item.Producto.NombreProducto);
        // For example, Catalogo name "Litro" with PrecioUnitario 1.25 shows "Litro X 1.25".
        holder.txtUnidad.setText(item.Catalogo.Nombre + " X " + formatter.format(item.PrecioUnitario));
        holder.txtCantidad.setText(formatter.format(item.Cantidad));
        // The line total is Cantidad times PrecioUnitario. For example, 3 and 1.25 give 3.75.
        holder.txtST.setText(formatter.format(item.Cantidad * item.PrecioUnitario));

        // Recycled rows need this, because their Position still holds the index they showed
        // before.
        holder.Position = position;
        return row;
    }

    @Override
    public Comprobante.DetalleComprobante getItem(int position) {
        // An index outside data prints the stack trace and returns null instead of throwing, so
        // callers must check for null.
        try {
            return data.get(position);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Caches one row's views and the index the row currently shows. It is kept in the row's tag.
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
                // After this, data is either a new filtered list or the snapshot itself. Removals
                // edit whichever list is shown, and the snapshot and the caller's list with it.
                data = (ArrayList<Comprobante.DetalleComprobante>) results.values;
                // publishResults runs on the UI thread while performFiltering runs on the Filter's
                // worker thread, so the redraw belongs here.
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();

                ArrayList<Comprobante.DetalleComprobante> FilteredArrayNames = new ArrayList<>();

                // The copy is made only once. Items added to the caller's list later are never
                // searched.
                if (mOriginalValues == null)
                {
                    mOriginalValues = new ArrayList<>(data);
                }

                // Null or empty text restores everything by returning the copy itself, not a new
                // list.
                if (constraint == null || constraint.length() == 0)
                {
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                }
                else
                {
                    for (int i = 0; i < mOriginalValues.size(); i++)
                    {
                        Comprobante.DetalleComprobante item = mOriginalValues.get(i);
                        // Case-insensitive substring match on the product name. For example,
                        // "LECH" keeps "Leche entera" and drops "Queso". A null NombreProducto
                        // throws here.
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
