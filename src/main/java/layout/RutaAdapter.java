/*
 * Displays Ruta objects as rows with the route name, the location and a line joining the frequency
 * with the start and arrival times. Each inflated row looks up its views once and keeps them in a
 * RecordHolder tag; every bind refills them from data. There is no filter. The row count comes
 * from ArrayAdapter's list given to super, while getView and getItem read data, so both must hold
 * the same items.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ec.ideas.lacteossanisidro.R;
import ec.ideas.lacteossanisidro.Ruta;

import java.util.ArrayList;

public class RutaAdapter extends ArrayAdapter<Ruta> {
    Context context;
    int layoutres;
    ArrayList<Ruta> data;

    public RutaAdapter(Context context, int layoutResourceId, ArrayList<Ruta> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutres = layoutResourceId;
        this.data = data;
    }

    /**
     * getView has no delete action; it only fills the row's text views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;

        // New rows get views looked up and a holder set in the tag. Recycled rows read the holder
        // back.
        if(row == null) {
            // The context must be an Activity, or the cast throws ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutres, parent, false);
            holder = new RecordHolder();
            holder.imgFoto = row.findViewById(R.id.imgIcono);
            holder.txtRuta = row.findViewById(R.id.txtRuta);
            holder.txtUbicacion = row.findViewById(R.id.txtUbicacion);
            holder.txtInfo = row.findViewById(R.id.txtInfo);
            holder.Position = position;
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        // Throws if position is not below data's size.
        Ruta item = this.data.get(position);
        holder.txtRuta.setText(item.Nombre);
        holder.txtUbicacion.setText(item.Ubicacion);
        // For example, Frecuencia "Diaria", HoraInicio "06:00" and HoraLlegada "09:00" show
        // "Diaria de 06:00 - 09:00".
        holder.txtInfo.setText(item.Frecuencia + " de " + item.HoraInicio + " - " + item.HoraLlegada);

        holder.Position = position;
        return row;
    }

    /**
     * Prints the exception and returns null for an index outside data. Rutas reads the result of
     * this call.
     */
    @Override
    public Ruta getItem(int position) {
        try {
            return data.get(position);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Holds a row's views and the position it was last bound to.
     */
    public static class RecordHolder {
        TextView txtRuta;
        TextView txtUbicacion;
        TextView txtInfo;
        ImageView imgFoto;
        int Position;

        @Override
        public String toString() {
            return String.valueOf(Position);
        }

        public int getPosition() {
            return Position;
        }
    }
}
