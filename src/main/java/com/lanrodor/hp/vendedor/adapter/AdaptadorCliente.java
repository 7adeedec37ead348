/*
 * Binds a list of Cliente objects to rows that show name, balance, town and price list, and a tap
 * on the name opens the client editor. getView reuses row views through the Fila holder stored as
 * each view's tag, and every bind installs a new click listener that captures the row position.
 * Deleting goes through deleteClienteAsyncTask: it shows a progress dialog, computes a result off
 * the UI thread, then passes it to deleteFinalizado on the UI thread. deleteFinalizado reports the
 * outcome and, on success, reopens the client list.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrodor.hp.vendedor.EdicionClienteActivity;
import com.lanrodor.hp.vendedor.ListaClienteActivity;
import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Cliente;

import java.util.ArrayList;
import java.util.Locale;

public class AdaptadorCliente extends BaseAdapter {

    private final AdaptadorCliente adaptador;
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 123;
    private static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 123;
    private ArrayList<Cliente> arrayItems;
    private Activity activity;
    private final ListView listaItems;

    public AdaptadorCliente(Activity activity,  ListView listaItems, ArrayList<Cliente> arrayItems) {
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
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Fila fila = new Fila();
        LayoutInflater inflater = activity.getLayoutInflater();
        final Cliente itm =arrayItems.get(position);



        // A new row is inflated and its four TextViews are looked up once. Recycled rows get them
        // back from the tag, so the layout ids must stay in step with the fields of Fila.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.items_clientes, parent, false);
            fila.txtLocal = (TextView) convertView.findViewById(R.id.txtLocal);
            fila.txtSaldo = (TextView) convertView.findViewById(R.id.txtSaldo);
            fila.txtPueblo = (TextView) convertView.findViewById(R.id.txtPueblo);
            fila.txtLista = (TextView) convertView.findViewById(R.id.txtLista);
            convertView.setTag(fila);
        }else{
            fila = (Fila) convertView.getTag();
        }
        fila.txtLocal.setText(itm.getNombre());
        // The balance text must parse as a double. Locale.GERMANY puts a comma before the two
        // decimals, so 1234.5 shows as "$ 1234,50", with no thousands separator because the format
        // has no grouping flag.
        fila.txtSaldo.setText("$ " + String.format(Locale.GERMANY, "%.2f", Double.parseDouble(itm.getSaldocuenta())));
        fila.txtPueblo.setText(itm.getLocalidad());
        fila.txtLista.setText(itm.getListaprecio());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client is looked up through the ListView at the captured position, and its
                // id is passed as text under "clienteid". Finishing this activity removes it from
                // the back stack.
                Cliente myCliente = (Cliente) listaItems.getItemAtPosition(position);
                Intent myIntent = new Intent().setClass(activity, EdicionClienteActivity.class);
                myIntent.putExtra("clienteid", myCliente.getId().toString());
                activity.startActivity(myIntent);
                activity.finish();
            }
        };

        // Only the name field reacts to taps.
        fila.txtLocal.setOnClickListener(listener);

        return convertView;
    }

    /**
     * Holds a row's views so that a recycled row skips findViewById.
     */
    public static class Fila {
        TextView txtLocal;
        public TextView txtSaldo;
        public TextView txtPueblo;
        public TextView txtLista;
    }

    private String deleteCliente(Long id){
        return "";
    }

    public void deleteFinalizado(String answer) {

        // Newlines are stripped before parsing, so "5\n" counts as 5. Any value above zero counts
        // as success, while zero or a negative value shows the error toast. Text that is not a
        // whole number makes Long.valueOf throw NumberFormatException.
        if (Long.valueOf(answer.replace("\n", "")) > 0) {
            Toast.makeText(activity.getApplicationContext(), "Cliente eliminado correctamente.", Toast.LENGTH_LONG).show();
            Intent myIntent = new Intent().setClass(activity, ListaClienteActivity.class);
            activity.startActivity(myIntent);
            activity.finish();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Error eliminando cliente.", Toast.LENGTH_LONG).show();
        }
    }

    class deleteClienteAsyncTask extends AsyncTask<String, Integer, String> {

        private final Long id;
        ProgressDialog progress;

        public deleteClienteAsyncTask(Long id) {
            this.id=id;
        }

        @Override
        protected void onPreExecute() {
            // An indeterminate dialog is shown on the UI thread before doInBackground starts, and
            // onPostExecute dismisses it.
            progress = ProgressDialog.show(activity, "Aviso","Eliminando el cliente. Por favor, espere..", true);
        }

        @Override
        protected String doInBackground(String... params) {
            final String resultado=deleteCliente(id);
            // deleteFinalizado shows toasts and starts activities, so it is posted to the UI
            // thread instead of running on the background thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    deleteFinalizado(resultado);
                }
            });
            return resultado;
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
