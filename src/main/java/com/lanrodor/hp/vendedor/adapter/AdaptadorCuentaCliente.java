/*
 * Shows client accounts as rows with the name in bold and the balance rounded to whole units,
 * reusing row views through the Fila holder. Deletion goes through deleteClienteAsyncTask, which
 * shows a progress dialog and calls deletecliente to queue a Volley GET. The answer is handled by
 * procesarRespuesta: estado "1" reopens the client list and "2" shows the server's message.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.ListaClienteActivity;
import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdaptadorCuentaCliente extends BaseAdapter {

    private static final String TAG = AdaptadorCuentaCliente.class.getSimpleName();
    private final AdaptadorCuentaCliente adaptador;
    private ArrayList<Cliente> arrayItems;
    private Activity activity;
    private final ListView listaItems;

    public AdaptadorCuentaCliente(Activity activity,  ListView listaItems, ArrayList<Cliente> arrayItems) {
        this.activity=activity;
        this.listaItems=listaItems;
        // The list is copied, so later changes to the caller's list do not change what this
        // adapter counts or shows.
        this.arrayItems = new ArrayList<>(arrayItems);
        adaptador=this;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Fila fila = new Fila();
        LayoutInflater inflater = activity.getLayoutInflater();
        final Cliente itm =arrayItems.get(position);
        // A new es-ES formatter is built on each bind, with grouping and no decimals, so a balance
        // of 12345.6 shows as "$ 12.346".
        NumberFormat objNF2 = NumberFormat.getInstance(new Locale("es", "ES"));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.items_cuentas_clientes, parent, false);
            fila.txtNombre = (TextView) convertView.findViewById(R.id.txtNombre);
            fila.txtSaldo = (TextView) convertView.findViewById(R.id.txtSaldo);
            convertView.setTag(fila);
        }else{
            fila = (Fila) convertView.getTag();
        }
        fila.txtNombre.setText(itm.getNombre());
        // Bold is applied on every bind while keeping the current typeface family, so recycled
        // rows stay bold.
        fila.txtNombre.setTypeface(fila.txtNombre.getTypeface(), Typeface.BOLD);
        // getSaldocuenta must parse as a double, otherwise parseDouble throws
        // NumberFormatException and the row fails to bind.
        fila.txtSaldo.setText("$ " + objNF2.format(Double.parseDouble(itm.getSaldocuenta())));
        return convertView;
    }

    private void deletecliente(Long id) {

        // The request URL is only the query string with the id appended by string concatenation,
        // so a null id becomes "null".
        String url = "?id=" + id;
        // On an error only a debug log line is written, and the user sees nothing.
        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuesta(response, activity.getApplicationContext());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        }
        );

        VolleySingleton.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }


    private void procesarRespuesta(JSONObject response, Context context) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    // The "cliente" array must be present: if it is missing, getJSONArray throws
                    // JSONException and the navigation below is skipped.
                    response.getJSONArray("cliente");
                    // On success this screen is replaced by the client list, which is started
                    // before the current activity finishes.
                    Intent myIntent = new Intent().setClass(activity, ListaClienteActivity.class);
                    activity.startActivity(myIntent);
                    activity.finish();
                    break;
                case "2":
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Fila {
        public TextView txtNombre;
        public TextView txtSaldo;
    }

    class deleteClienteAsyncTask extends AsyncTask<Void, Integer, String> {

        private final Long clienteid;
        ProgressDialog progress;

        public deleteClienteAsyncTask(Long id) {
            this.clienteid=id;
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(activity, "Aviso","Eliminando el cliente. Por favor, espere..", true);
        }

        @Override
        protected String doInBackground(Void... params) {
            // deletecliente only queues the request and returns, so doInBackground ends at once
            // and onPostExecute dismisses the dialog before the server answers. The outcome
            // arrives later through procesarRespuesta.
            deletecliente(clienteid);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }

}
