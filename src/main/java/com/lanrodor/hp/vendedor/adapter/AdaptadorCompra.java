/*
 * Lists purchases as rows showing the date and a rounded total; tapping a row's image opens a
 * full-screen popup with that purchase's products. The tap handler builds the popup, applies the
 * background chosen in shared preferences, then calls cargarDatos_compras, which sends a Volley
 * request for the products. procesarRespuestaGetCompras parses the answer into a new compraItems
 * list and starts loadCompraItemsTask. That task captures the list when it is constructed and, on
 * the UI thread, attaches an AdaptadorVistaProductoCompra and shows the popup. The popup therefore
 * appears only after an answer with estado "1" is parsed without error.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfPCell;
import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Compra;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdaptadorCompra extends BaseAdapter {

    /**
     * Tag used for the Volley error log lines.
     */
    private static final String TAG = AdaptadorCompra.class.getSimpleName();
    private final AdaptadorCompra adaptador;
    private PdfPCell cell;
    private File dir ;
    private String path;
    private File file;
    ListView list ;

    private ArrayList<Compra> arrayItems;
    /**
     * The products of the most recent answer. Each answer gets a new list, which its popup keeps.
     */
    private ArrayList<ProductoCompra> compraItems = new ArrayList<ProductoCompra>();

    private Activity activity;

    private Image bgImage;
    private String textAnswer;

    private final ListView listaItems;
    private final String clienteNombre;

    private Context context;
    private String ls_fecha;

    /**
     * The context is used for shared preferences, the Volley queue and toasts, while activity
     * supplies the inflater and the UI thread.
     */
    public AdaptadorCompra(Activity activity, ListView listaItems, ArrayList<Compra> arrayItems, String clienteNombre, Context context) {
        this.activity=activity;
        this.listaItems=listaItems;
        // The list is copied, so later changes to the caller's list do not change what this
        // adapter shows.
        this.arrayItems = new ArrayList<>(arrayItems);
        adaptador=this;
        this.clienteNombre = clienteNombre;
        this.context = context;

    }

    @Override
    public int getCount() {
        return arrayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Fila fila = new Fila();

        LayoutInflater inflater = activity.getLayoutInflater();
        final Compra itm =arrayItems.get(position);
        // Spanish grouping with no decimals: 12345.6 becomes "12.346" (half-even rounding) and
        // shows as "$ 12.346". The popup's total reuses this formatter, so both texts round alike.
        final NumberFormat objNF2 = NumberFormat.getInstance(new Locale("es", "ES"));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);

        // ls_fecha is a field that is overwritten on every bind and only read within this call.
        ls_fecha = itm.getFecha();

        // Reformatear la fecha de yyyy-mm-dd a dd/mm/yyyy
        SimpleDateFormat formatoInput = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatoOutput = new SimpleDateFormat("dd/MM/yyyy");
        // If the stored date does not match yyyy-MM-dd, the exception is printed and the raw text
        // is shown unchanged.
        try {
            ls_fecha = formatoOutput.format(formatoInput.parse(ls_fecha));
        } catch (ParseException er) {
            System.out.println(er.toString());
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.items_compras, parent, false);
            fila.imgLocal = (ImageView) convertView.findViewById(R.id.imgLocal);
            fila.txtLocal = (TextView) convertView.findViewById(R.id.txtLocal);
            fila.txtSaldo = (TextView) convertView.findViewById(R.id.txtSaldo);
            convertView.setTag(fila);
        } else {
            fila = (Fila) convertView.getTag();
        }
        fila.txtLocal.setText(ls_fecha);
        // getTotal must parse as a double, otherwise parseDouble throws NumberFormatException and
        // the row fails to bind.
        fila.txtSaldo.setText("$ " + objNF2.format(Double.parseDouble(itm.getTotal())));

        itm.getTotal();

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(final View v) {
                // A new popup, inflated without a parent, is built on every tap, so each tap opens
                // its own window with its own product list.
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.popup_noticia, null);
                // Creating the PopupWindow
                 final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // MATCH_PARENT in both directions makes the popup cover the screen, and the
                // elevation gives it a shadow.
                mPopupWindow.setElevation(5.0f);
                ImageView imgVolver = (ImageView)popupView.findViewById(R.id.ic_volver);
                TextView txtTotal = (TextView)popupView.findViewById(R.id.txt_total);
                final ListView listaItemsProductoCompra = (ListView) popupView.findViewById(R.id.listaItemsProductoCompra);

                LinearLayout layoutRoot = (LinearLayout) popupView.findViewById(R.id.activityRoot);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // An absent or empty "fondo" preference, or any value not listed below, falls to
                // default and keeps the layout's own background.
                String ls_fondo = prefs.getString("fondo", "");
                switch (ls_fondo) {
                    case "fondoazul":
                        layoutRoot.setBackgroundResource(R.drawable.azul);
                        break;
                    case "fondoestrella":
                        layoutRoot.setBackgroundResource(R.drawable.estrellas);
                        break;
                    case "fondonegro":
                        layoutRoot.setBackgroundResource(R.drawable.fondonegro);
                        break;
                    case "fondoverde":
                        layoutRoot.setBackgroundResource(R.drawable.fondo_verde);
                        break;
                    case "negroazul":
                        layoutRoot.setBackgroundResource(R.drawable.negro_azul);
                        break;
                    case "negrogris":
                        layoutRoot.setBackgroundResource(R.drawable.negro_gris);
                        break;
                    case "hojasazul":
                        layoutRoot.setBackgroundResource(R.drawable.hojas_azul);
                        break;
                    case "fondocristales":
                        layoutRoot.setBackgroundResource(R.drawable.cristales);
                        break;
                    case "rayosrojo":
                        layoutRoot.setBackgroundResource(R.drawable.rayos);
                        break;
                    case "telanegra":
                        layoutRoot.setBackgroundResource(R.drawable.tela_negra);
                        break;
                    case "telarania":
                        layoutRoot.setBackgroundResource(R.drawable.teralania);
                        break;
                    case "fondoladrillos":
                        layoutRoot.setBackgroundResource(R.drawable.ladrillos);
                        break;
                    case "ladrillosazul":
                        layoutRoot.setBackgroundResource(R.drawable.ladrillo_azul);
                        break;
                    case "fondorayado":
                        layoutRoot.setBackgroundResource(R.drawable.fondo_rayado);
                        break;
                    case "vidrioazul":
                        layoutRoot.setBackgroundResource(R.drawable.vidrio_azul);
                        break;
                    case "liquidoazul":
                        layoutRoot.setBackgroundResource(R.drawable.liquido_azul);
                        break;
                    case "liquidorojo":
                        layoutRoot.setBackgroundResource(R.drawable.liquido_rojo);
                        break;
                    case "texturaazul":
                        layoutRoot.setBackgroundResource(R.drawable.textura_azul);
                        break;
                    default:
                        break;
                }

                // The back icon only dismisses the popup and does not cancel any request.
                imgVolver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                    }
                });

                // The total is parsed and formatted the same way as the row total.
                String html = itm.getTotal();
                txtTotal.setText("Total: $" +  objNF2.format( Double.parseDouble(html)));

                // Builds a folder path under external storage on every tap and creates the folder,
                // with its parents, only when it is missing. The path and dir fields are
                // overwritten each time.
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/facturas DisTri 2_0";
                dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs(); //create folders where write files
                }


                // The popup is not shown here. It is shown only after the product answer arrives
                // and is parsed.
                cargarDatos_compras(itm.getId(), mPopupWindow, v, listaItemsProductoCompra);

            }
        };

        fila.imgLocal.setOnClickListener(listener);

        return convertView;
    }

    /**
     * Runs the task that attaches the parsed products and shows the popup. This call must come
     * after compraItems is assigned, because the task reads that field when it is constructed.
     */
    private void getCompraItems(Long id, PopupWindow mPopupWindow, View v, ListView listaItemsProductoCompra) {
        new loadCompraItemsTask(id, mPopupWindow, v, listaItemsProductoCompra).execute();
    }

    private void cargarDatos_compras(Long id, final PopupWindow mPopupWindow,
                                     final View v, final ListView listaItemsProductoCompra) {
        // A final copy of the id so the anonymous listener can capture it.
        final Long compraId = id;
        String urlGetCompras = "https://vendedor.example/app_gestion/obtener_productos_por_compra.php?idcompra=" + id ;
        // A POST with a null body, where the purchase id travels in the query string. On a Volley
        // error only a debug log line is written, so the popup never opens.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlGetCompras, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetCompras(response, context, compraId, mPopupWindow, v, listaItemsProductoCompra);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley: " + error.getMessage());
                    }
                }
        );

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    private void procesarRespuestaGetCompras(JSONObject response, Context context, final Long compraId,
                                             final PopupWindow mPopupWindow, final View v,
                                             final ListView listaItemsProductoCompra) {
        try {
            // If "estado" is absent, getString throws JSONException, which is caught below and
            // leaves the popup unshown.
            String estado = response.getString("estado");


            // "1" carries the products and "2" carries a message shown as a toast; any other state
            // does nothing.
            switch (estado) {
                case "1":
                    JSONArray productocompra = response.getJSONArray("productocompra");

                    // Each answer fills a list of its own, so an earlier popup keeps its products.
                    compraItems = new ArrayList<ProductoCompra>();

                    for (int i = 0; i < productocompra.length(); i++) {
                        JSONObject compra = productocompra.getJSONObject(i);

                        // Built with five empty strings, four of which are then set from the JSON.
                        // Each of the four keys must be present, otherwise getString throws, the
                        // loop aborts and no popup is shown.
                        ProductoCompra objCompra = new ProductoCompra("", "",
                                "", "", "");
                        objCompra.setDescripcion(compra.getString("descripcion"));
                        objCompra.setCantidad(compra.getString("cantidad"));
                        objCompra.setPrecio(compra.getString("precio"));
                        objCompra.setPreciosinganancia(compra.getString("preciosinganancia"));

                        compraItems.add(objCompra);
                    }
                    // Todo procesar todos los datos antes de llamar a la siguiente función

                    getCompraItems(compraId, mPopupWindow,v, listaItemsProductoCompra);

                    break;
                case "2":
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder for a row's views, stored as the row's tag.
     */
    public static class Fila {
        ImageView imgLocal;
        TextView txtLocal;
        public TextView txtSaldo;
    }

    /**
     * Carries the popup, the tapped view and the target ListView from the parsed answer to the
     * moment of display.
     */
    class loadCompraItemsTask extends AsyncTask<String, Integer, String> {
        private final Long compraId;
        private final PopupWindow mPopupWindow;
        private final View v;
        private final ListView listaItemsProductoCompra;
        /**
         * This initializer runs when the task is constructed, so it binds the list from the answer
         * just parsed. A later answer replaces compraItems without affecting this task.
         */
        private final ArrayList<ProductoCompra> items = compraItems;

        public loadCompraItemsTask(Long id, PopupWindow mPopupWindow, View v, ListView listaItemsProductoCompra) {
            this.compraId = id;
            this.mPopupWindow = mPopupWindow;
            this.v = v;
            this.listaItemsProductoCompra =listaItemsProductoCompra;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // All the work is posted to the UI thread, because adapters must be set and windows
            // shown there. The background thread only schedules it and returns "".
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The product adapter receives the list of this purchase's answer.
                    AdaptadorVistaProductoCompra adaptadorProducto = new AdaptadorVistaProductoCompra(activity, listaItemsProductoCompra, items);
                    listaItemsProductoCompra.setAdapter(adaptadorProducto);
                    // The tapped view supplies the window token, and the popup is centered with no
                    // offset.
                    mPopupWindow.showAtLocation(v, Gravity.CENTER, 0 ,0);
                }
            });

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }
}
