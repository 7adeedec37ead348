/*
 * Shows one list row per month of a seller's sales, with net total, commission and order count.
 * Tapping a row's button opens a full-screen popup with that month's daily sales. The popup's
 * background comes from the "fondo" preference. The popup is filled from a Volley POST, whose
 * response rebuilds the shared ventasMesDia list. An AsyncTask then puts that list into the
 * popup's ListView and shows the popup. Control runs getView, then the click handler,
 * cargarDatos_compras, procesarRespuestaGetCompras, getCompraItems and loadCompraItemsTask, in
 * that order. The popup is never displayed before the server answers.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.VentaMesDia;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdaptadorVentaMesDia extends BaseAdapter {
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 123;
    private static final String TAG = AdaptadorVentaMesDia.class.getSimpleName();
    private static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 123;
    private final ListView listaItems;
    private ArrayList<VentaMesDia> arrayItems;
    private Activity activity;
    private final AdaptadorVentaMesDia adaptador;
    private String id_vendedor, comision;
    private Context context;
    /**
     * The popup's detail list, shared by every row. Each successful response clears and refills
     * it, and it is handed by reference to the popup's adapter, so the same list serves whichever
     * popup was opened last.
     */
    private ArrayList<VentaMesDia> ventasMesDia = new ArrayList<VentaMesDia>();

    public AdaptadorVentaMesDia(Activity activity, ListView listaItems, ArrayList<VentaMesDia> lista,
                                String id, String comision, Context contexto) {
        this.activity = activity;
        this.listaItems = listaItems;
        // The adapter works on its own copy of the caller's list, so later changes to that list do
        // not reach this adapter.
        this.arrayItems = new ArrayList<VentaMesDia>(lista);
        this.id_vendedor = id;
        this.comision = comision;
        this.adaptador = this;
        this.context = contexto;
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
    public View getView(int position, View vista, final ViewGroup parent) {
        final Fila fila;

        LayoutInflater inflater = null;
        inflater = activity.getLayoutInflater();
        final VentaMesDia itm = arrayItems.get(position);
        // Spanish grouping with no decimals: 1234567.8 is shown as "1.234.568".
        final java.text.NumberFormat nf = java.text.NumberFormat.getInstance(new Locale("es", "ES"));
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(0);
        // A fresh row is inflated and its views are looked up once and cached in a Fila tag. A
        // recycled row reads the cached views back from the tag instead of calling findViewById
        // again.
        if (vista == null) {
            vista = inflater.inflate(R.layout.items_venta_mes, parent, false);
            fila = new Fila();
            fila.txt_mes = (TextView) vista.findViewById(R.id.txt_mes);
            fila.txt_neto = (TextView) vista.findViewById(R.id.txt_neto);
            fila.txt_pedido = (TextView) vista.findViewById(R.id.txt_pedidos);
            fila.imgLocal = (Button) vista.findViewById(R.id.btn_img);
            fila.list_view_ventames_dia = (ListView) vista.findViewById(R.id.list_view_ventames_dia);
            vista.setTag(fila);
        } else {
            fila = (Fila) vista.getTag();
        }

        fila.txt_mes.setText(itm.getMes());
        // neto and comision must be numeric strings with a dot decimal. An empty or non-numeric
        // value makes parseDouble throw NumberFormatException while the row is built. For neto
        // "150000" and comision "15000", the row reads "$ 150.000 - $ 15.000".
        final String precio_neto = "$ " + nf.format(Double.parseDouble(itm.getNeto()));
        final String ganancia = "$ " + nf.format(Double.parseDouble(itm.getComision()));

        fila.txt_neto.setText(precio_neto + " - " + ganancia);

        fila.txt_pedido.setText(itm.getCantidad());

        // The listener is set again on every bind, so the captured itm always matches the item now
        // shown in a recycled row.
        fila.imgLocal.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                LayoutInflater inflaterPopEleg = (LayoutInflater)
                        activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                View popupView = inflaterPopEleg.inflate(R.layout.popup_ventames_detalle, null);
                // The popup covers the whole window. It is only created here; loadCompraItemsTask
                // shows it after the data arrive.
                final PopupWindow mPopupWindow = new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mPopupWindow.setElevation(5.0f);
                ImageView btn_volver = (ImageView) popupView.findViewById(R.id.ic_volver);
                final TextView txtMes = (TextView) popupView.findViewById(R.id.txt_mes);
                final ListView listItemsDetalle = (ListView) popupView.findViewById(R.id.listItemsCuenta_detalle);
                LinearLayout rootLayout = popupView.findViewById(R.id.activityRoot);
                //Fondo
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // An empty value, or any value not listed below, matches no case, and the popup
                // keeps the background set in its layout.
                String fondo = prefs.getString("fondo", "");
                switch (fondo) {
                    case "fondorayado":
                        rootLayout.setBackgroundResource(R.drawable.fondo_rayado);
                        break;
                    case "vidrioazul":
                        rootLayout.setBackgroundResource(R.drawable.vidrio_azul);
                        break;
                    case "telanegra":
                        rootLayout.setBackgroundResource(R.drawable.tela_negra);
                        break;
                    case "fondoladrillos":
                        rootLayout.setBackgroundResource(R.drawable.ladrillos);
                        break;
                    case "fondocristales":
                        rootLayout.setBackgroundResource(R.drawable.cristales);
                        break;
                    case "liquidoazul":
                        rootLayout.setBackgroundResource(R.drawable.liquido_azul);
                        break;
                    case "liquidorojo":
                        rootLayout.setBackgroundResource(R.drawable.liquido_rojo);
                        break;
                    case "rayosrojo":
                        rootLayout.setBackgroundResource(R.drawable.rayos);
                        break;
                    case "fondoazul":
                        rootLayout.setBackgroundResource(R.drawable.azul);
                        break;
                    case "hojasazul":
                        rootLayout.setBackgroundResource(R.drawable.hojas_azul);
                        break;
                    case "fondonegro":
                        rootLayout.setBackgroundResource(R.drawable.fondonegro);
                        break;
                    case "negrogris":
                        rootLayout.setBackgroundResource(R.drawable.negro_gris);
                        break;
                    case "texturaazul":
                        rootLayout.setBackgroundResource(R.drawable.textura_azul);
                        break;
                    case "negroazul":
                        rootLayout.setBackgroundResource(R.drawable.negro_azul);
                        break;
                    case "fondoestrella":
                        rootLayout.setBackgroundResource(R.drawable.estrellas);
                        break;
                    case "fondoverde":
                        rootLayout.setBackgroundResource(R.drawable.fondo_verde);
                        break;
                    case "ladrillosazul":
                        rootLayout.setBackgroundResource(R.drawable.ladrillo_azul);
                        break;
                    case "telarania":
                        rootLayout.setBackgroundResource(R.drawable.teralania);
                        break;
                }

                btn_volver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopupWindow.dismiss();
                    }
                });

                txtMes.setText(itm.getMes());
                // The popup, the clicked view and the detail ListView are passed along, so the
                // response handler can fill the list and show the popup later.
                cargarDatos_compras(mPopupWindow, v, listItemsDetalle, itm.getMes());
            }
        });

        return vista;
    }

    private void cargarDatos_compras(final PopupWindow mPopupWindow, final View v,
                                     final ListView listaItemsProductoCompra, final String mes) {
        String server = "https://ventas.example/app_gestion/obtener_ventas_vendedor_dia_comision.php";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("idvendedor", id_vendedor);
        params.put("todos", id_vendedor);
        params.put("mes", mes);
        JSONObject jsonObject = new JSONObject(params);

        Log.d(TAG, jsonObject.toString());
        StringBuilder stringBuilder = new StringBuilder();

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuilder.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "utf-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }

        // Drops the trailing '&'. Math.max keeps the length at 0 when nothing was appended.
        stringBuilder.setLength(Math.max(stringBuilder.length() - 1, 0));

        // The request is a POST with a null body, so all the data travel in the URL's query.
        // Volley calls the listeners on the main thread.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, server + "?" + stringBuilder,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                procesarRespuestaGetCompras(response, context, mPopupWindow, v, listaItemsProductoCompra);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged: the user sees no message and the popup stays hidden.
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        });

        // Añadir petición a la cola
        VolleySingleton.getInstance(context).addToRequestQueue(objectRequest);

    }

    /**
     * Branches on "estado": "1" rebuilds ventasMesDia and shows the popup, "2" shows the server's
     * "mensaje" as a toast, and any other value does nothing. A missing key throws JSONException,
     * which is only printed. If that happens mid-loop, the list stays cleared or partly filled and
     * the popup is not shown.
     */
    private void procesarRespuestaGetCompras(JSONObject response, Context context, PopupWindow mPopupWindow,
                                             View v, ListView listaItemsProductoCompra) {
        try {
            String estado = response.getString("estado");
            switch (estado) {
                case "1":
                    JSONArray array = response.getJSONArray("compra");
                    ventasMesDia.clear();
                    final java.text.NumberFormat nf = java.text.NumberFormat.getInstance(new Locale("es", "ES"));
                    nf.setMinimumFractionDigits(0);
                    nf.setMaximumFractionDigits(0);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Each entry needs "mes", "neto", "comision" and "nombre". The commission
                        // is stored already formatted without decimals, while neto is kept as the
                        // raw string.
                        VentaMesDia dto = new VentaMesDia("", "", "");
                        dto.setMes(object.getString("mes"));
                        dto.setNeto(object.getString("neto"));
                        dto.setGanancia(nf.format(Double.parseDouble(object.getString("comision"))));
                        dto.setCliente(object.getString("nombre"));
                        ventasMesDia.add(dto);
                    }
                    getCompraItems(mPopupWindow, v, listaItemsProductoCompra);
                    break;
                case "2":

                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getCompraItems(PopupWindow mPopupWindow, View v, ListView listaItemsProductoCompra) {
        // An empty adapter is installed first, which clears whatever the ListView held before the
        // filled adapter replaces it.
        AdaptadorVentaDia adaptadorVentaDia = new AdaptadorVentaDia(activity, listaItemsProductoCompra,
                new ArrayList<VentaMesDia>());
        listaItemsProductoCompra.setAdapter(adaptadorVentaDia);
        // A new task instance is created each time, because an AsyncTask can be executed only
        // once.
        new loadCompraItemsTask(mPopupWindow, v, listaItemsProductoCompra).execute();
    }

    /**
     * Fills the popup list with the loaded sales and shows the popup.
     */
    class loadCompraItemsTask extends AsyncTask<String, Integer, String> {
        private final PopupWindow mPopupWindow;
        private final View v;
        private final ListView listaItemsProductoCompra;

        public loadCompraItemsTask(final PopupWindow mPopupWindow, final View v,
                                   final ListView listaItemsProductoCompra) {
            this.mPopupWindow = mPopupWindow;
            this.v = v;
            this.listaItemsProductoCompra = listaItemsProductoCompra;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            // doInBackground runs off the main thread, so the adapter swap and showAtLocation are
            // posted back to the UI thread. The popup is centred in the window that holds v, the
            // row button that was tapped.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdaptadorVentaDia adaptadorVentas = new AdaptadorVentaDia(activity, listaItemsProductoCompra,
                            ventasMesDia);
                    // updating listview
                    listaItemsProductoCompra.setAdapter(adaptadorVentas);
                    mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
            });

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

    }

    /**
     * Caches the row's views in the row's tag, so each inflated row does its findViewById lookups
     * only once.
     */
    public static class Fila {
        TextView txt_mes;
        TextView txt_neto;
        TextView txt_pedido;
        Button imgLocal;
        ListView list_view_ventames_dia;
    }
}
