package ec.ideas.lacteossanisidro;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Writes ESC/POS commands and text to the Bluetooth printer kept in btsocket, a 32-column
 * receipt printer.
 */
public class Printer {
    public static BluetoothSocket btsocket;

    private static final int ANCHO = 32;
    // ESC ! n: print mode for sizes 0 normal, 1 bold, 2 bold double height, 3 bold double size.
    private static final byte[][] TAMANOS = {
            {0x1B, 0x21, 0x00}, {0x1B, 0x21, 0x08}, {0x1B, 0x21, 0x18}, {0x1B, 0x21, 0x38}};
    // ESC a n: align left, centre, right.
    private static final byte[][] ALINEACIONES = {{0x1B, 0x61, 0}, {0x1B, 0x61, 1}, {0x1B, 0x61, 2}};

    public Printer(Activity activity) {
    }

    private OutputStream salida() throws IOException {
        return btsocket.getOutputStream();
    }

    public void printNewLine() throws IOException {
        salida().write(0x0A);
    }

    /**
     * One line of text in the given size (0 to 3) and alignment (0 left, 1 centre, 2 right).
     */
    public void printCustom(String msg, int size, int align) throws IOException {
        OutputStream out = salida();
        out.write(TAMANOS[size]);
        out.write(ALINEACIONES[align]);
        out.write(msg.getBytes("ISO-8859-1"));
        out.write(0x0A);
    }

    public void printText(String msg) throws IOException {
        salida().write(msg.getBytes("ISO-8859-1"));
    }

    /**
     * One full line with the first text at the left and the second flush right.
     */
    public String leftRightAlign(String izquierda, String derecha) {
        int espacios = Math.max(1, ANCHO - izquierda.length() - derecha.length());
        return izquierda + linea(' ', espacios) + derecha + "\n";
    }

    /**
     * Today's date and the time now.
     */
    public String[] getDateTime() {
        Calendar ahora = Calendar.getInstance();
        return new String[]{
                new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(ahora.getTime()),
                new SimpleDateFormat("HH:mm:ss", Locale.US).format(ahora.getTime())};
    }

    /**
     * A separator line across the paper.
     */
    public void printUnicode() throws IOException {
        printCustom(linea('-', ANCHO), 0, 1);
    }

    private static String linea(char caracter, int largo) {
        return new String(new char[largo]).replace('\0', caracter);
    }

    public void flush() throws IOException {
        salida().flush();
    }
}
