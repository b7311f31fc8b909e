/*
 * Renders each element of a Vector of Object[] as one list row. Element 0 is the title, drawn in
 * an asset font. Element 1 holds encoded image bytes and element 2 picks a status icon. Element 5
 * is the id that getItem returns. The caller builds the vector in this layout and can swap it
 * later through updateData.
 */
package cyrotra.mrfill;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

public class Adapter extends BaseAdapter{

    protected Activity activity;
    /**
     * Each element must be an Object[] with at least six entries, since getView and getItem cast
     * it without checks.
     */
    protected Vector datos;
    private TextView nombre;

    private Context context;

    public  Adapter(Activity activity, Vector v, Context con){

        this.activity= activity;
        datos = v;
        context = con;
    }

    @Override
    public int getCount() {
        return datos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's id rather than the row itself, so a click handler can cast getItem
        // straight to int.
        int id = (Integer)((Object[])datos.get(position))[5];
        return id;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // A recycled view is reused and only a null one is inflated; every field below is
        // rewritten, so content from an earlier row never shows.
        View vi= contentView;
        if(contentView==null)
        {
            LayoutInflater inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi=inflater.inflate(R.layout.list_categoria, null);
        }
        Object[] aux = (Object[])datos.get(position);

        String font_path = "font/Cheveuxdange.ttf";
        Typeface TF = Typeface.createFromAsset(context.getAssets(),font_path);

        nombre = (TextView)vi.findViewById(R.id.tituloCategoria);
        nombre.setText((String)aux[0]);
        nombre.setTypeface(TF);

        ImageView estado = (ImageView)vi.findViewById(R.id.estado);
        // A status of 1 shows the ok icon; any other value, such as 0, shows the no icon.
        if((int)aux[2] == 1)
            estado.setImageResource(R.drawable.ok);
        else
            estado.setImageResource(R.drawable.no);

        byte[] dat = (byte[])aux[1];
        Bitmap img = BitmapFactory.decodeByteArray(dat, 0, dat.length);
        ImageView imagen = (ImageView)vi.findViewById(R.id.imagenCategoria);
        imagen.setImageBitmap(img);

        return vi;
    }

    public void updateData(Vector v){
        datos = v;
        // Makes the bound ListView redraw from the new vector.
        notifyDataSetChanged();
    }
}
