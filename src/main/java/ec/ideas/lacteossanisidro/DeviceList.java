/*
 * Shows the paired Bluetooth devices by name and address and, on a tap, opens an RFCOMM connection
 * to the chosen one using the serial-port UUID. The device list and the label list are filled in
 * the same loop, so a tapped position indexes both. The result stays RESULT_CANCELED unless a
 * connection succeeds. On success the connected socket is kept in a static field that outlives the
 * activity and is read back through getSocket.
 */
package ec.ideas.lacteossanisidro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Lists the paired Bluetooth devices. Tapping one connects to it as a serial port, keeps the
 * socket for getSocket and closes the screen with RESULT_OK.
 */
public class DeviceList extends AppCompatActivity {
    private static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Replaced only after a successful connect, so a failed attempt leaves any earlier socket in
     * place.
     */
    private static BluetoothSocket socket;
    private final ArrayList<BluetoothDevice> dispositivos = new ArrayList<>();

    public static BluetoothSocket getSocket() {
        return socket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tarea);
        Utilidades.ActionBarFormat(getSupportActionBar(), "Seleccione la impresora");
        // Set up front so that Back, or a list with nothing to tap, ends the screen as cancelled.
        setResult(RESULT_CANCELED);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ArrayList<String> nombres = new ArrayList<>();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                dispositivos.add(device);
                nombres.add(device.getName() + "\n" + device.getAddress());
            }
        }
        // Also shown when the device has no Bluetooth adapter, since the list then stays empty.
        if (dispositivos.isEmpty())
            Toast.makeText(this, "No existen impresoras vinculadas al equipo.", Toast.LENGTH_LONG).show();

        ListView lista = findViewById(R.id.lvTareas);
        lista.setAdapter(new ArrayAdapter<>(this, R.layout.text1, nombres));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    BluetoothSocket nuevo = dispositivos.get(position).createRfcommSocketToServiceRecord(SERIAL);
                    // connect blocks until the link is up or throws, and the static is assigned
                    // only after it returns.
                    nuevo.connect();
                    socket = nuevo;
                    setResult(RESULT_OK);
                    finish();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "No se pudo conectar con la impresora.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
