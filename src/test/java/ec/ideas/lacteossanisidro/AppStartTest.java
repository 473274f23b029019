package ec.ideas.lacteossanisidro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;

/**
 * The start: Android (Robolectric) launches the manifest's launcher activity, pointed at the web
 * service stand-in, and the screen it shows is printed.
 */
public class AppStartTest extends AppTest {

    @Test
    public void abreLaPantallaDelPin() throws Exception {
        Intent lanzador = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity pantalla = abrir(Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador);
        StringBuilder texto = new StringBuilder("web service: " + stub.url() + "\n");
        texto.append("[").append(((AppCompatActivity) pantalla).getSupportActionBar().getTitle()).append("]\n");
        textos(pantalla.findViewById(android.R.id.content), texto);
        System.out.println(texto);

        assertEquals(mAcitivity.class, pantalla.getClass());
        assertEquals(pantalla.getString(R.string.lblLogin), texto(pantalla, R.id.txtTitle));
    }

    private static void textos(View view, StringBuilder salida) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            salida.append(((TextView) view).getText()).append(view instanceof android.widget.Button ? " " : "\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                textos(((ViewGroup) view).getChildAt(i), salida);
    }
}
