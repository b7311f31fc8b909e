/*
 * Tests the main screen's jobs. Each test opens the launcher activity through Arranque, waits for
 * loading, then checks rows, dialogs and started intents through Robolectric shadows. The helpers
 * share the inicio field, which abrir sets, so pulsar, instalar and responder only work after it.
 * Logos and banners are told apart by the colour of their top-left pixel, and app installs are
 * simulated by registering packages with the shadow package manager.
 */
package cyrotra.mrfill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Los trabajos de la app, contra la base local con db/ejemplo.sql cargado. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InicioTest {

    /**
     * ARGB values compared with pixel (0,0) of an image's bitmap.
     */
    private static final int AMBAR = 0xffffb300, MORADO = 0xff7b1fa2, AZUL = 0xff1976d2, MARRON = 0xff8d6e63;

    /**
     * Set anew in each test; JUnit creates a fresh instance per test method.
     */
    private Activity inicio;

    private ListView abrir() throws Exception {
        inicio = Arranque.lanzar().setup().get();
        return Arranque.esperarCarga(inicio);
    }

    private static int color(View imagen) {
        // Assumes the drawable is a BitmapDrawable, otherwise the cast throws, and reads only the
        // top-left pixel.
        return ((BitmapDrawable) ((ImageView) imagen).getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    private Intent pulsar(int boton) {
        inicio.findViewById(boton).performClick();
        // Reading the next started intent removes it from the queue, so repeated clicks each see
        // their own intent; if nothing was started, the assert below throws on null.
        Intent intent = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    private void instalar(String paquete, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = paquete;
        info.versionCode = versionCode;
        // Registering a PackageInfo makes the app see the package as installed; registering it
        // again replaces the versionCode.
        shadowOf(inicio.getPackageManager()).installPackage(info);
    }

    private void responder(int boton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void abrirMuestraBannerYCervezasConLogoYEstado() throws Exception {
        ListView lista = abrir();

        // After esperarCarga the loading dialog must exist and already be closed.
        AlertDialog carga = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Cargando. . .", shadowOf(carga).getMessage());
        assertFalse(carga.isShowing());
        assertEquals(AMBAR, color(inicio.findViewById(R.id.imageView5)));
        for (int id : new int[] {R.id.estilos, R.id.botonFacebook, R.id.botonInstagram, R.id.botonMapas}) {
            assertEquals(View.VISIBLE, inicio.findViewById(id).getVisibility());
        }

        // Expected order of the rows: Negra and Ambar show the no icon, Rubia and Trigo the ok
        // icon.
        String[] nombres = {"Negra", "Ambar", "Rubia", "Trigo"};
        int[] logos = {AZUL, MORADO, MORADO, MARRON};
        int[] marcas = {R.drawable.no, R.drawable.no, R.drawable.ok, R.drawable.ok};
        assertEquals(nombres.length, lista.getChildCount());
        for (int i = 0; i < nombres.length; i++) {
            View fila = lista.getChildAt(i);
            assertEquals(nombres[i], texto(fila, R.id.tituloCategoria));
            assertEquals(logos[i], color(fila.findViewById(R.id.imagenCategoria)));
            assertEquals(inicio.getDrawable(marcas[i]).getConstantState(),
                    ((ImageView) fila.findViewById(R.id.estado)).getDrawable().getConstantState());
        }
    }

    @Test
    public void sinRedMuestraErrorYAceptarCierraSinCargar() throws Exception {
        ActivityController<? extends Activity> controller = Arranque.lanzar();
        ConnectivityManager red = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network before setup() means onCreate already sees no connection.
        shadowOf(red).setActiveNetworkInfo(null);
        inicio = controller.setup().get();

        // Only the error dialog appears; the loading dialog is never shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", shadowOf(error).getTitle());
        assertEquals("VERIFIQUE SU CONEXI\u00d3N A INTERNET", shadowOf(error).getMessage());
        assertFalse(inicio.isFinishing());
        responder(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(inicio.isFinishing());
        // A null adapter shows that loading never started.
        assertNull(((ListView) inicio.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void sinServidorMuestraErrorYAceptarCierra() throws Exception {
        // setProperty returns the previous value, and the finally block restores it so later tests
        // use the usual server.
        String servidor = System.setProperty("mrfill.servidor", "127.0.0.2");
        try {
            abrir();
        } finally {
            System.setProperty("mrfill.servidor", servidor);
        }

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", shadowOf(error).getTitle());
        // The loading dialog is closed even though loading failed.
        assertFalse(((AlertDialog) ShadowDialog.getShownDialogs().get(0)).isShowing());
        responder(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(inicio.isFinishing());
    }

    @Test
    public void tocarCervezaAbreDetallesPorSuId() throws Exception {
        ListView lista = abrir();
        // Clicks the third row, Rubia, passing 2 as both position and id.
        lista.performItemClick(lista.getChildAt(2), 2, 2);

        Intent intent = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Detalles.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the intent, so the details activity is built from it here to
        // check that it shows Rubia's data.
        Activity detalles = Robolectric.buildActivity(Detalles.class, intent).setup().get();
        View pantalla = detalles.getWindow().getDecorView();
        assertEquals("Rubia", texto(pantalla, R.id.textView3));
        assertEquals("Lager suave y dorada.", texto(pantalla, R.id.textView4));
        assertEquals(MORADO, color(pantalla.findViewById(R.id.imageView3)));
    }

    @Test
    public void botonFacebookEligeLaWebOLaAppPorSuVersion() throws Exception {
        abrir();
        // With no app installed, the web address is used.
        assertEquals("https://www.facebook.com/examplebrewery/?fref=ts", pulsar(R.id.botonFacebook).getDataString());
        instalar("com.facebook.katana", 3002849);
        assertEquals("fb://page/examplebrewery", pulsar(R.id.botonFacebook).getDataString());
        instalar("com.facebook.katana", 3002850);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplebrewery", pulsar(R.id.botonFacebook).getDataString());
    }

    @Test
    public void botonInstagramAbreLaWebOLaApp() throws Exception {
        abrir();
        Intent web = pulsar(R.id.botonInstagram);
        assertEquals("https://www.instagram.com/examplebeer/", web.getDataString());
        // The web intent names no package, so any browser may handle it; the app intent below is
        // tied to the installed package.
        assertNull(web.getPackage());
        instalar("com.instagram.android", 1);
        Intent app = pulsar(R.id.botonInstagram);
        assertEquals("http://instagram.com/_u/examplebeer", app.getDataString());
        assertEquals("com.instagram.android", app.getPackage());
    }

    @Test
    public void botonMapasAbreElLugar() throws Exception {
        abrir();
        assertEquals("https://www.google.com/maps/place/Calle+Ejemplo+100", pulsar(R.id.botonMapas).getDataString());
    }

    @Test
    public void atrasPreguntaAntesDeSalir() throws Exception {
        abrir();
        KeyEvent atras = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // true means the back key was consumed and the Salir dialog opened instead of the activity
        // finishing.
        assertTrue(inicio.dispatchKeyEvent(atras));
        assertEquals("Salir", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        // The negative button only dismisses the dialog, so the activity stays open.
        responder(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(inicio.isFinishing());

        inicio.dispatchKeyEvent(atras);
        responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(inicio.isFinishing());
        // The positive button finishes the activity and kills the process, which ShadowProcess
        // records instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
