/*
 * Shows one item's name, description and image on a full screen, with the asset font on both
 * texts. The values come from static fields that the caller assigns just before it starts this
 * activity.
 */
package cyrotra.mrfill;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

public class Detalles extends AppCompatActivity {

    /**
     * Inicio.verDetalles sets all three of these before startActivity; they keep their values
     * until the next assignment.
     */
    public static String nombre;
    public static String descripcion;
    public static Bitmap imagen;
    private TextView txtNombre;
    private TextView txtDesc;
    private ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalles);

        String font_path = "font/Cheveuxdange.ttf";
        Typeface TF = Typeface.createFromAsset(getAssets(),font_path);

        txtNombre = (TextView)findViewById(R.id.textView3);
        txtDesc = (TextView)findViewById(R.id.textView4);
        img = (ImageView)findViewById(R.id.imageView3);

        txtNombre.setText(nombre);
        txtNombre.setTypeface(TF);
        txtDesc.setText(descripcion);
        txtDesc.setTypeface(TF);
        img.setImageBitmap(imagen);
    }
}
