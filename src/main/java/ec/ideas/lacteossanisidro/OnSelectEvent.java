/*
 * Callback interface receiving the DatePicker on which a date was selected.
 */
package ec.ideas.lacteossanisidro;

import android.widget.DatePicker;

interface OnSelectEvent {
    void onSelect(DatePicker view);
}
