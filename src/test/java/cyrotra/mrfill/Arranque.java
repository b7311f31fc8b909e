/*
 * Runs the app as the launcher would: lanzar finds the manifest's launcher activity through the
 * package manager and returns it unstarted, and esperarCarga pumps the main looper until the
 * loading dialog closes. The arrancar test chains the two, prints each list row's title with its
 * availability, and renders the whole window into a PNG. InicioTest reuses lanzar and
 * esperarCarga, so esperarCarga must come after setup(), once the loading dialog has been shown.
 */
package cyrotra.mrfill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * El arranque de la app: hace la parte del lanzador de Android, con Robolectric como anfitrion.
 * Abre la actividad MAIN/LAUNCHER del manifiesto, espera la carga desde la base local, imprime lo
 * que muestra la pantalla y guarda una captura en target/inicio.png.
 * Se lanza con: mvn test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    /** La actividad que el lanzador abre, con su intent, aun sin crear. */
    public static ActivityController<? extends Activity> lanzar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager answers from the manifest Robolectric loaded, so the started class
        // follows the manifest rather than a hard-coded name.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> actividad =
                Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
        // The controller is returned before onCreate, so callers can alter system services, such
        // as connectivity, before calling setup().
        return Robolectric.buildActivity(actividad, lanzador);
    }

    /** Deja correr el hilo principal hasta que la carga termina y cierra su dialogo "Cargando". */
    public static ListView esperarCarga(Activity activity) throws InterruptedException {
        ListView lista = activity.findViewById(R.id.listView);
        // The first dialog shown in this test is taken as the loading dialog; get(0) throws if
        // none was shown.
        Dialog carga = ShadowDialog.getShownDialogs().get(0);
        // Up to 200 rounds of 50 ms, about 10 seconds: the sleep gives background work real time,
        // and idle() runs what it posts to the main thread. If the dialog never closes, the loop
        // just ends without failing.
        for (int i = 0; i < 200 && carga.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Also runs delayed main-thread tasks, so the list rows are laid out before it is
        // returned.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return lista;
    }

    @Test
    public void arrancar() throws Exception {
        Activity inicio = lanzar().setup().get();
        ListView lista = esperarCarga(inicio);

        // getChildCount counts only rows already laid out as views, not every adapter item.
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            ImageView estado = fila.findViewById(R.id.estado);
            // Drawable instances differ, but those loaded from the same resource share a
            // ConstantState, so equal states mean the row shows the ok icon.
            boolean disponible = estado.getDrawable().getConstantState()
                    .equals(inicio.getDrawable(R.drawable.ok).getConstantState());
            System.out.println(((TextView) fila.findViewById(R.id.tituloCategoria)).getText()
                    + (disponible ? ": disponible" : ": no disponible"));
        }

        View pantalla = inicio.getWindow().getDecorView();
        // GraphicsMode NATIVE makes draw() produce real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap captura = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(captura));
        // The path is relative to the working directory and needs the target folder to exist.
        try (FileOutputStream png = new FileOutputStream("target/inicio.png")) {
            captura.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Captura: target/inicio.png");
    }
}
