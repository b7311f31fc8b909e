/*
 * Loads banner images and product rows from a MySQL database on a background thread, then fills
 * the list and the header image. onCreate starts Carga only after a connectivity check passes. Its
 * onPostExecute first runs GuardarImagenes to build a brand-to-logo table, then runs Guardar to
 * build Adapter rows that pick their logo by brand. A row click passes the row's id to
 * verDetalles, which finds the matching product and hands it to Detalles through static fields.
 * Side buttons, hidden until loading succeeds, open social pages or a map, and Back asks for
 * confirmation before killing the process.
 */
package cyrotra.mrfill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class Inicio extends AppCompatActivity {

    private Bitmap imgSource;
    private ImageView imagen;
    private AlertDialog alerta;
    private ListView disponibles;
    /**
     * Pairs of brand name and logo bytes, one for each banner row after the first; GuardarImagenes
     * writes them, and Guardar and verDetalles read them.
     */
    private Object[][] logos;
    /**
     * Product rows as fetched, with columns name, status, brand, description and id; onPostExecute
     * sets this and verDetalles searches it.
     */
    private Object[][] datosDev;
    private Carga carga;
    private ImageButton botonFace;
    private ImageButton botonInsta;
    private ImageButton botonMaps;
    private TextView estilos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio);

        botonFace = (ImageButton)findViewById(R.id.botonFacebook);
        botonInsta = (ImageButton)findViewById(R.id.botonInstagram);
        botonMaps = (ImageButton)findViewById(R.id.botonMapas);
        // The buttons and the heading stay hidden until onPostExecute has data, so a failed load
        // leaves only the error dialog on screen.
        botonFace.setVisibility(View.INVISIBLE);
        botonInsta.setVisibility(View.INVISIBLE);
        botonMaps.setVisibility(View.INVISIBLE);

        imagen = (ImageView)findViewById(R.id.imageView5);
        // A single non-cancelable progress dialog: onPreExecute shows it, and onPostExecute
        // dismisses it on both success and failure.
        alerta = new AlertDialog.Builder(this).create();
        alerta.setCancelable(false);
        alerta.setIcon(R.drawable.ic_launcher);

        disponibles = (ListView) findViewById(R.id.listView);
        estilos = (TextView)findViewById(R.id.estilos);
        estilos.setVisibility(View.INVISIBLE);

        String font_path = "font/Cheveuxdange.ttf";
        Typeface TF = Typeface.createFromAsset(getAssets(),font_path);
        estilos.setTypeface(TF);

        carga = new Carga();
        // Without a network the task never runs; checkConnectivity shows a dialog whose button
        // closes the activity.
        if(checkConnectivity())
            carga.execute();
    }

    public void GuardarImagenes(Object[][] data){
        // logos gets as many rows as data but only j-1 of them are filled, since row 0 is skipped.
        // With 4 banner rows, logos[0..2] come from data[1..3] and logos[3] stays null in both
        // columns.
        int j=data.length;
        int i=0;
        logos = new Object[j][2];
        byte[] dat = new byte[0];
        // La primera fila es el banner principal, no un logo.
        for(int x=1; x<j; x++){
            // Banner column 2 is the brand name and column 1 is the image blob; blob positions
            // start at 1, so getBytes(1, length) copies the whole blob.
            logos[i][0]=data[x][2];
            Blob blob = (Blob)data[x][1];
            try {
                dat = blob.getBytes(1,(int)blob.length());
            } catch (SQLException e) {
                System.out.println(e.getMessage());
            }
            logos[i][1]=dat;
            i++;
        }
    }

    public void Guardar(Object[][] data){

        Object[] aux;
        // Copies each product row into the six-slot layout Adapter expects and adds the logo bytes
        // whose brand matches, ignoring case. GuardarImagenes must run first, because this reads
        // logos.
        int j=data.length;

        Vector vector = new Vector();

        for (int x=0; x<j; x++){
            aux = new Object[6];

            aux[0]=data[x][0];

            int y = logos.length;
            for (int n=0; n<y; n++){
                String marca = (String)data[x][2];
                String marcaAux = (String)logos[n][0];

                // The null brand in the last logos row never matches, because equalsIgnoreCase
                // returns false for null. Setting n to y stops the search at the first match, so
                // when brands repeat, the earliest logo wins.
                if(marca.equalsIgnoreCase(marcaAux)) {
                    aux[1] = logos[n][1];
                    n=y;
                }
            }
            // Slot 2 is the status that Adapter compares with 1, and slot 5 is the id that
            // Adapter.getItem returns.
            aux[2]=data[x][1];
            aux[3]=data[x][2];
            aux[4]=data[x][3];
            aux[5]=data[x][4];
            vector.add(aux);
        }

        // Each call builds a fresh adapter instead of using updateData.
        Adapter adapter =new Adapter(this, vector, getBaseContext());
        disponibles.setAdapter(adapter);
        disponibles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg) {
                // getItem returns the id from slot 5, not the position, so verDetalles looks rows
                // up by id and still finds them if the row order changes.
                verDetalles((int)disponibles.getAdapter().getItem(position));
            }
        });
    }

    public void verDetalles(int id){
        // Searches datosDev linearly for the row whose column 4 equals id; setting i to j stops at
        // the first hit. With no match, Detalles gets empty strings and a null image.
        int j = datosDev.length;
        String nom = "";
        String descripcion = "";
        Bitmap imagen = null;
        for (int i = 0; i < j; i++){
            int aux= (int)datosDev[i][4];

            if(aux==id){
                nom = (String)datosDev[i][0];

                int y = logos.length;
                for (int n=0; n<y; n++){
                    String marca = (String)datosDev[i][2];
                    String marcaAux = (String)logos[n][0];

                    if(marca.equalsIgnoreCase(marcaAux)) {
                        byte[] dat = (byte[])logos[n][1];
                        // Decodes the logo again here, matching by brand the same way Guardar
                        // does.
                        imagen = BitmapFactory.decodeByteArray(dat, 0, dat.length);
                        n=y;
                    }
                }
                descripcion = (String)datosDev[i][3];
                i=j;
            }
        }

        Intent intent = new Intent(this, Detalles.class);
        // These static fields must be written before startActivity, since Detalles reads them in
        // its onCreate.
        Detalles.descripcion = descripcion;
        Detalles.imagen = imagen;
        Detalles.nombre = nom;

        startActivity(intent);
    }

    private class Carga extends AsyncTask<String,Integer,String> {

        private Object[][] datos;
        private Object[][] datosDevueltos;

        /**
         * Holds the message of the most recent exception caught, and a later exception overwrites
         * an earlier one; the failure dialog shows it.
         */
        private String error;
        /**
         * Stays null when connecting fails, which is why onPostExecute returns before it touches
         * this when no data arrived.
         */
        Connection conexion;
        private ResultSet rs;
        private Statement sentencia;
        private ResultSet resultadoConsulta;

        public Object[][] getDatosDevueltos() {
            return datosDevueltos;
        }

        @Override
        protected void onPreExecute() {
            alerta.setMessage("Cargando. . .");
            alerta.show();
        }

        @Override
        protected String doInBackground(String... params) {
            //Abrimos la conexion.
            int i,j;

            try {
                // A missing driver class only records its message; the code still goes on to try
                // the connection.
                Class.forName("com.mysql.jdbc.Driver");
            } catch (ClassNotFoundException e) {
                error = e.getMessage();
            }
            try {

                //Crear la URL (el servidor se puede cambiar con la propiedad mrfill.servidor)
                String url = "jdbc:mysql://" + System.getProperty("mrfill.servidor", "203.0.113.10") + ":3306/cervezas01";

                //Conectar con nuestro Servidor
                conexion = DriverManager.getConnection(url, "DB_USER", "DB_PASSWORD");
                // One Statement serves both queries below. Under JDBC, running the second query
                // closes the first ResultSet, whose rows have all been copied by then.
                sentencia = conexion.createStatement();

            } catch (SQLException e) {
                error = e.getMessage();
                System.out.println("*********************************************************************" + error);
            }

            // The queries run only if neither loading the driver nor connecting recorded an error.
            if (error == null) {

                try {
                    //Ejecutamos la sentencia y a traves del objeto ResultSet guardamos el resultado.
                    resultadoConsulta = sentencia.executeQuery("SELECT * FROM banner");

                    //Movemos el cursor del ResultSet al último registro
                    resultadoConsulta.last();

                    //Obtenemos la cantidad de registros seleccionados.
                    datos = new Object[resultadoConsulta.getRow()][3];
                    //Guardamos todos los resultados en un Array Bidimensional.
                    i=0;

                    // Calling last() and then getRow() gives the row count that sized datos; for
                    // example, 4 rows give Object[4][3]. first() then rewinds the cursor, and the
                    // first row is read before the loop because next() would move past it.
                    resultadoConsulta.first();
                    datos[i][0] = resultadoConsulta.getInt(1);
                    datos[i][1] = resultadoConsulta.getBlob(2);
                    datos[i][2] = resultadoConsulta.getString(3);
                    i=i+1;
                    while (resultadoConsulta.next()) {
                        datos[i][0] = resultadoConsulta.getInt(1);
                        datos[i][1] = resultadoConsulta.getBlob(2);
                        datos[i][2] = resultadoConsulta.getString(3);
                        i=i+1;
                    }

                    //Ejecutamos la sentencia y a traves del objeto ResultSet guardamos el resultado.
                    resultadoConsulta = sentencia.executeQuery("SELECT * FROM mrfill order by estado");

                    //Movemos el cursor del ResultSet al último registro
                    resultadoConsulta.last();

                    //Obtenemos la cantidad de registros seleccionados.
                    datosDevueltos = new Object[resultadoConsulta.getRow()][5];

                    //Guardamos todos los resultados en un Array Bidimensional.
                    j=0;
                    // Product columns are read by position (1 name, 2 status, 3 brand, 4
                    // description, 5 id), with rows ordered by status as the query asks.
                    resultadoConsulta.first();
                    datosDevueltos[j][0] = resultadoConsulta.getString(1);
                    datosDevueltos[j][1] = resultadoConsulta.getInt(2);
                    datosDevueltos[j][2] = resultadoConsulta.getString(3);
                    datosDevueltos[j][3] = resultadoConsulta.getString(4);
                    datosDevueltos[j][4] = resultadoConsulta.getInt(5);
                    j=j+1;
                    while (resultadoConsulta.next()) {
                        datosDevueltos[j][0] = resultadoConsulta.getString(1);
                        datosDevueltos[j][1] = resultadoConsulta.getInt(2);
                        datosDevueltos[j][2] = resultadoConsulta.getString(3);
                        datosDevueltos[j][3] = resultadoConsulta.getString(4);
                        datosDevueltos[j][4] = resultadoConsulta.getInt(5);
                        j=j+1;
                    }
                }

                catch (SQLException e) {
                    error = e.getMessage();
                }

                try {
                    // This close runs whether or not the queries succeeded, provided a connection
                    // was made.
                    conexion.close();
                } catch (SQLException e) {
                    error = e.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            //Sin conexion con el servidor o con una consulta fallida no hay datos: avisamos y cerramos.
            if (datosDevueltos == null) {
                // datosDevueltos stays null if connecting or either query failed, so this branch
                // covers all of those cases. It returns early, before conexion, which may be null,
                // is used.
                alerta.dismiss();
                new AlertDialog.Builder(Inicio.this)
                        .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Error")
                        .setMessage(error).setCancelable(false)
                        .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                return;
            }
            // This is the same array as datosDevueltos. The order of the next two calls matters,
            // because GuardarImagenes fills the logos that Guardar then reads.
            datosDev=carga.getDatosDevueltos();
            GuardarImagenes(datos);
            Guardar(datosDev);

            byte[] dat = new byte[0];
            // Banner row 0 becomes the header image; datos[0] exists here because both queries
            // completed.
            Blob blob = (Blob)datos[0][1];
            try {
                dat = blob.getBytes(1,(int)blob.length());
            } catch (SQLException e) {
                System.out.println(e.getMessage());
            }
            imgSource = BitmapFactory.decodeByteArray(dat,0,dat.length);
            alerta.hide();
            alerta.dismiss();
            estilos.setVisibility(View.VISIBLE);
            botonFace.setVisibility(View.VISIBLE);
            botonInsta.setVisibility(View.VISIBLE);
            botonMaps.setVisibility(View.VISIBLE);
            try {
                conexion.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Shows imgSource, which was decoded just above.
            setImg();
        }
    }

    public void setImg(){
        imagen.setImageBitmap(imgSource);
    }

    //Facebook
    public void botonFacebook(View view){
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        // The returned URI depends on whether the app package is installed and on its version
        // code; without the package, the plain web address is used.
        String facebookUrl = getFacebookPageURL(this);
        facebookIntent.setData(Uri.parse(facebookUrl));
        startActivity(facebookIntent);
    }

    public String getFacebookPageURL(Context context) {
        String FACEBOOK_URL = "https://www.facebook.com/examplebrewery/?fref=ts";
        String FACEBOOK_PAGE_ID = "fb://page/examplebrewery";
        String FACEBOOK_PAGE_USER_NAME = "fb://facewebmodal/f?href=https://www.facebook.com/examplebrewery";
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // selects the web fallback.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return FACEBOOK_PAGE_USER_NAME;
            } else { //older versions of fb app
                return FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    //Mapas
    public void botonMaps(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/place/Calle+Ejemplo+100"));
        startActivity(browserIntent);
    }

    //Instagram
    public void botonInstagram (View view){
        startActivity(instagram(getPackageManager(),"https://www.instagram.com/examplebeer/"));
    }

    public static Intent instagram(PackageManager pm, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try
        {
            // When the app is installed, the username is the last path segment of url. The
            // trailing slash is removed first, so ".../name/" and ".../name" both yield "name".
            // The intent is then pinned to that package.
            if (pm.getPackageInfo("com.instagram.android", 0) != null)
            {
                if (url.endsWith("/"))
                {
                    url = url.substring(0, url.length() - 1);
                }
                final String username = url.substring(url
                        .lastIndexOf("/") + 1);

                intent.setData(Uri.parse("http://instagram.com/_u/" + username));
                intent.setPackage("com.instagram.android");
                return intent;
            }
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }

        // This is reached only when the package is absent, since getPackageInfo otherwise returns
        // or throws; the original url then opens in whatever app handles it.
        intent.setData(Uri.parse(url));
        return intent;
    }

    //Verifica que exista conexion a internet.
    private boolean checkConnectivity(){
        // Returns false when there is no active network, or when it is not connected or not
        // available, after showing a non-cancelable dialog whose button closes the activity.
        boolean enabled = true;

        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if ((networkInfo == null) || (!networkInfo.isConnected())
                || (!networkInfo.isAvailable())) {
            enabled = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage("VERIFIQUE SU CONEXI\u00d3N A INTERNET");
            builder.setCancelable(false);
            builder.setNeutralButton("Aceptar",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
            builder.setTitle("Error");
            AlertDialog alert = builder.create();
            alert.show();
        }
        return enabled;
    }

    //Funcion Salir
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by a confirmation dialog: OK finishes the activity and
        // then kills the process, and Cancel does nothing. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.mr_fill).setTitle("Salir")
                    .setMessage("\u00bfEst\u00e1s seguro?")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();

                                    int pid = android.os.Process.myPid();
                                    android.os.Process.killProcess(pid);
                                }
                            }).show();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
