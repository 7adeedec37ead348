/*
 * Shows one client, fetched by the id passed in the intent, across three panes (data, purchases
 * and account statement), and lets the user save edits or record a payment. Loading runs as a
 * chain of Volley callbacks. The client reply fills clientes and starts loadClienteTask, which
 * requests localities, price lists and the statement. The statement task then requests purchases,
 * and each reply's list is bound to an adapter on the UI thread. A payment sends three requests in
 * strict order (purchase entry, balance, cash entry), each started only by the previous success,
 * and the last success reloads the screen. Every reply is read by its estado field: "1" is success
 * and "2" is an error.
 */
package com.lanrodor.hp.vendedor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.adapter.AdaptadorCompra;
import com.lanrodor.hp.vendedor.adapter.AdaptadorCuentaDetalle;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionListaPrecio;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionLocalidad;
import com.lanrodor.hp.vendedor.cargadores.cargadorOperacionesMax;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Compra;
import com.lanrodor.hp.vendedor.entity.CuentaDetalle;
import com.lanrodor.hp.vendedor.entity.ListaPrecio;
import com.lanrodor.hp.vendedor.entity.Localidad;
import com.lanrodor.hp.vendedor.entity.Operacion;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EdicionClienteActivity extends AppCompatActivity {

    /**
     * Editable client fields. pago holds the payment amount, which the three payment steps each
     * send exactly as typed, with no number parsing on this side.
     */
    private EditText nombrecliente, direccion, cuit, telefono, celular, pago, ganancia;
    private CheckBox activar;
    private Button btn_save, btn_savepago;
    private Spinner sp_localidad, sp_lista;
    /**
     * Holds the request last built by saveCliente or by one of the payment steps; each of them
     * overwrites it before queuing, so only the newest one is referenced here.
     */
    private JsonObjectRequest myRequest;
    private Cliente cliente;
    private TextView nombreclientetitulo;
    private Button btn_datos, btn_compras, btn_cuentas;
    private LinearLayout lay_datos, lay_compras, lay_cuentas;
    private LinearLayout separador_datos, separador_compras, separador_cuentas;
    /**
     * Filled from the obtener_un_cliente reply. Every reader uses index 0 only, so the screen, the
     * save and the locality selection all work on the first client in that reply.
     */
    private ArrayList<Cliente> clientes;
    private AdaptadorCuentaDetalle adaptadorCuentaDetalle;
    /**
     * Account lines as parsed from the last successful statement reply; cleared and refilled each
     * time such a reply arrives.
     */
    private ArrayList<CuentaDetalle> detallesCuenta;
    /**
     * Copy of detallesCuenta made by loadDetalleCuentaTask. The adapter is given a further copy,
     * so later clearing or refilling of this list does not change the list the adapter was built
     * with.
     */
    private ArrayList<CuentaDetalle> detallesCuentaSaldo;
    private ListView listItemsCuenta;
    private AdaptadorCompra adaptadorCompra;
    /**
     * Localities from the server. After loadLocalidadItemsTask runs, index 0 is a placeholder with
     * id 0, and validarCampos treats position 0 as "no locality chosen".
     */
    private ArrayList<Localidad> itemsLocalidades;
    /**
     * Price lists from the server, with the same id-0 placeholder at index 0 once
     * loadListaPrecioItemsTask has run.
     */
    private ArrayList<ListaPrecio> itemsListasPrecio;
    /**
     * Purchases of the client. AdaptadorCompra receives this same list object rather than a copy,
     * and procesarRespuestaGetCompra clears it at the start of every reply that carries an estado.
     */
    private ArrayList<Compra> compras;
    private ListView listaItemsCompra;
    /**
     * Purchase ids from obtener_max_compras. savePago takes the first entry's id as the id it
     * sends with the payment.
     */
    public ArrayList<Compra> compramax = new ArrayList<>();
    private TextView saldoactual;
    /**
     * saldo keeps the balance text as loaded, and saveCliente sends it back unchanged.
     * nro_operacion is set by saveCaja from maxoperacion. id_vendedor comes from preferences and
     * is "0" when unset. habilitado is the loaded flag, where only "1" ticks activar.
     */
    private String saldo, nro_operacion, clienteid, id_vendedor, habilitado;
    /**
     * This activity, used as the owner context of the payment confirmation dialog built inside a
     * listener.
     */
    private EdicionClienteActivity activity;
    /**
     * loadData replaces this with the list object held by a new cargadorOperacionesMax. savePago
     * refuses to start while the list is empty, and saveCaja reads the operation number from its
     * first entry.
     */
    private ArrayList<Operacion> maxoperacion = new ArrayList<>();
    static String TAG = "ExelLog";
    /**
     * Id sent by savePago. It is set from compramax's first entry and keeps its previous value,
     * null on the first run, when that list is empty.
     */
    private Long idCompra;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edicion_clientes);

        // The client id arrives as a string extra. It is used as given in the client, statement
        // and purchase requests, in the save request and in two of the payment steps.
        Intent intent = getIntent();
        clienteid = intent.getStringExtra("clienteid");

        nombreclientetitulo         = (TextView) findViewById(R.id.nombreclientetitulo);
        activity                    = EdicionClienteActivity.this;
        // region BOTONES Y LAY
        btn_datos                   = (Button) findViewById(R.id.btn_datos);
        btn_compras                 = (Button) findViewById(R.id.btn_compras);
        btn_cuentas                 = (Button) findViewById(R.id.btn_cuentas);
        lay_datos                   = (LinearLayout) findViewById(R.id.lay_datos);
        lay_compras                 = (LinearLayout) findViewById(R.id.lay_compras);
        lay_cuentas                 = (LinearLayout) findViewById(R.id.lay_cuentas);
        separador_datos             = (LinearLayout) findViewById(R.id.separador_datos);
        separador_compras           = (LinearLayout) findViewById(R.id.separador_compras);
        separador_cuentas           = (LinearLayout) findViewById(R.id.separador_cuentas);
        nombrecliente               = (EditText) findViewById(R.id.nombrecliente);
        direccion                   = (EditText) findViewById(R.id.direccion);
        cuit                        = (EditText) findViewById(R.id.cuit);
        telefono                    = (EditText) findViewById(R.id.telefono);
        celular                     = (EditText) findViewById(R.id.celular);
        ganancia                    = (EditText) findViewById(R.id.ganancia);
        activar                     = (CheckBox) findViewById(R.id.activar);
        sp_localidad                = (Spinner) findViewById(R.id.sp_localidad);
        sp_lista                    = (Spinner) findViewById(R.id.sp_lista);
        btn_save                    = (Button) findViewById(R.id.btn_save);
        listaItemsCompra            = (ListView) findViewById(R.id.listaItemsCompra);
        saldoactual                 = (TextView) findViewById(R.id.saldoactual);
        pago                        = (EditText) findViewById(R.id.pago);
        btn_savepago                = (Button) findViewById(R.id.btn_savepago);
        listItemsCuenta             = (ListView) findViewById(R.id.listItemsCuenta);
        // All shared lists are created empty here, before loadData starts any request, so every
        // response handler finds a list to clear and fill.
        detallesCuentaSaldo         = new ArrayList<>();
        detallesCuenta              = new ArrayList<>();
        clientes                    = new ArrayList<>();
        itemsLocalidades            = new ArrayList<>();
        itemsListasPrecio           = new ArrayList<>();
        compras                     = new ArrayList<>();
        //endregion

        //region - INICIO FONDO -
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Preferences give the seller id, which is sent with client saves and purchase entries,
        // and the key of the chosen background.
        id_vendedor = preferences.getString("id_vendedor","0");
        linearLayout = (LinearLayout) findViewById(R.id.activityRoot);
        // The default key is empty and matches no case below, so without a stored choice
        // setBackgroundResource is never called and the root keeps its layout background.
        String fondo = preferences.getString("fondo","");

        // Each recognised key maps to exactly one drawable. An unknown key falls through the
        // switch without a default and also leaves the background as it was.
        switch (fondo) {
            case "fondoazul": {
                linearLayout.setBackgroundResource(R.drawable.azul);
                break;
            }
            case "fondoestrella": {
                linearLayout.setBackgroundResource(R.drawable.estrellas);
                break;
            }
            case "fondoladrillos": {
                linearLayout.setBackgroundResource(R.drawable.ladrillos);
                break;
            }
            case "fondonegro": {
                linearLayout.setBackgroundResource(R.drawable.fondonegro);
                break;
            }
            case "ladrillosazul": {
                linearLayout.setBackgroundResource(R.drawable.ladrillo_azul);
                break;
            }
            case "fondoverde": {
                linearLayout.setBackgroundResource(R.drawable.fondo_verde);
                break;
            }
            case "negroazul": {
                linearLayout.setBackgroundResource(R.drawable.negro_azul);
                break;
            }
            case "vidrioazul": {
                linearLayout.setBackgroundResource(R.drawable.vidrio_azul);
                break;
            }
            case "negrogris": {
                linearLayout.setBackgroundResource(R.drawable.negro_gris);
                break;
            }
            case "hojasazul": {
                linearLayout.setBackgroundResource(R.drawable.hojas_azul);
                break;
            }
            case "fondocristales": {
                linearLayout.setBackgroundResource(R.drawable.cristales);
                break;
            }
            case "rayosrojo": {
                linearLayout.setBackgroundResource(R.drawable.rayos);
                break;
            }
            case "telanegra": {
                linearLayout.setBackgroundResource(R.drawable.tela_negra);
                break;
            }
            case "telarania": {
                linearLayout.setBackgroundResource(R.drawable.teralania);
                break;
            }
            case "texturaazul": {
                linearLayout.setBackgroundResource(R.drawable.textura_azul);
                break;
            }
            case "fondorayado": {
                linearLayout.setBackgroundResource(R.drawable.fondo_rayado);
                break;
            }
            case "liquidoazul": {
                linearLayout.setBackgroundResource(R.drawable.liquido_azul);
                break;
            }
            case "liquidorojo": {
                linearLayout.setBackgroundResource(R.drawable.liquido_rojo);
                break;
            }
        }
        //endregion

        //region - INICIO -
        loadData();
        //endregion

        addListeners();

    }

    //region loadData
    private void loadData(){
        //region ****** MAXIMOS *******
        cargadorOperacionesMax cargadorOperacionesMax = new cargadorOperacionesMax();
        // Three independent starts: the operation-number loader, the max-purchase request and the
        // client request. Only the client request leads on to the visible panes. The other two
        // fill maxoperacion and compramax, which the payment chain reads later. This runs at
        // creation and again after every successful payment.
        cargadorOperacionesMax.cargarDatos_operacionMax(getApplicationContext());
        maxoperacion = cargadorOperacionesMax.operacionmax;
        cargarDatos_comprasMax(getApplicationContext());
        //endregion

        //region ******* CARGAR DATOS ***********
        cargarDatos_clientes();
        //endregion
    }
    //endregion

    private void addListeners(){
        //region btn_datos ****** BOTON DATOS *******
        btn_datos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab switch. The chosen button gets size-25 text and an INVISIBLE separator,
                // which keeps its space, and its pane becomes visible. The other two buttons get
                // size-15 text, visible separators and GONE panes, which take no room in the
                // layout.
                btn_datos.setTextSize(25);
                separador_datos.setVisibility(View.INVISIBLE);
                lay_datos.setVisibility(View.VISIBLE);

                btn_compras.setTextSize(15);
                separador_compras.setVisibility(View.VISIBLE);
                lay_compras.setVisibility(View.GONE);

                btn_cuentas.setTextSize(15);
                separador_cuentas.setVisibility(View.VISIBLE);
                lay_cuentas.setVisibility(View.GONE);
            }
        });
        //endregion

        //region btn_compras ******* BOTON COMPRAS *********
        btn_compras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_datos.setTextSize(15);
                separador_datos.setVisibility(View.VISIBLE);
                lay_datos.setVisibility(View.GONE);

                // Same three-way switch as the data tab, here with the purchases pane as the
                // visible one.
                btn_compras.setTextSize(25);
                separador_compras.setVisibility(View.INVISIBLE);
                lay_compras.setVisibility(View.VISIBLE);

                btn_cuentas.setTextSize(15);
                separador_cuentas.setVisibility(View.VISIBLE);
                lay_cuentas.setVisibility(View.GONE);
            }
        });
        //endregion

        //region listener btn_cuentas ******* BOTON CUENTA *******
        btn_cuentas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_datos.setTextSize(15);
                separador_datos.setVisibility(View.VISIBLE);
                lay_datos.setVisibility(View.GONE);

                btn_compras.setTextSize(15);
                separador_compras.setVisibility(View.VISIBLE);
                lay_compras.setVisibility(View.GONE);

                // Same switch again, here showing the statement pane, which holds the balance, the
                // amount field and the account lines.
                btn_cuentas.setTextSize(25);
                separador_cuentas.setVisibility(View.INVISIBLE);
                lay_cuentas.setVisibility(View.VISIBLE);
            }
        });
        //endregion

        //region AGREGAR Y VALIDAR
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out only when validarCampos passes. On failure, validarCampos
                // has already shown the toast for the first missing field, so nothing more happens
                // here.
                if (validarCampos() == true){
                    saveCliente();
                }
            }
        });
        //endregion

        //region listener btn_savepago ******* VALIDAR *****************
        btn_savepago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty amount stops here with a toast. Only the exact text "0" is refused as
                // well; texts such as "0.0" or "00" pass on to the confirmation dialog.
                if (pago.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Debe completar el importe", Toast.LENGTH_LONG).show();

                    return;

                } else if (pago.getText().toString().equals("0")) {
                    Toast.makeText(getApplicationContext(), "Debe completar el importe", Toast.LENGTH_LONG).show();
                } else {
                    // Nothing is sent until the user confirms. "Si" starts the payment chain
                    // through savePago, and "No" only closes the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogTheme).create();
                    dialog.setTitle("Registrar pago");
                    dialog.setMessage("Esta seguro que desea registrar el pago?");

                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            savePago();
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // The buttons are fetched after show(), because the dialog creates them when
                    // it is shown, and both are given white text.
                    Button botonNegativo = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    botonNegativo.setTextColor(getResources().getColor(R.color.white));
                    Button botonPositivo = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    botonPositivo.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        //endregion
    }

    //region tareas asíncronas
    class loadClienteTask extends AsyncTask<String, Integer, String> {
        private final Context context;

        public loadClienteTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * All work that touches views is posted to the UI thread. The worker thread only returns
         * an empty string, so onPostExecute has nothing to handle.
         */
        @Override
        protected String doInBackground(String... strings) {
            // Starts the locality, price-list and statement requests, then fills the fields from
            // the first client. The locality reply later reads clientes.get(0).getLocalidad() to
            // pick the spinner entry, so clientes has to be filled before this task runs, which
            // procesarRespuestaGetCliente ensures.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cargarDatos_localidad();
                    cargarDatos_lista(getApplicationContext());
                    cargar_detalle();
                    nombreclientetitulo  .setText(clientes.get(0).getNombre());
                    nombrecliente        .setText(clientes.get(0).getNombre());
                    direccion            .setText(clientes.get(0).getDireccion());
                    cuit                 .setText(clientes.get(0).getCuit());
                    telefono             .setText(clientes.get(0).getTelefono());
                    celular              .setText(clientes.get(0).getCelular());
                    ganancia             .setText(clientes.get(0).getGanancia());

                    habilitado = clientes.get(0).getHabilitado();
                    // Any flag text other than "1", for example "0" or an empty string, leaves
                    // activar unticked.
                    if (habilitado.equals("1")){
                        activar.setChecked(true);
                    }else {
                        activar.setChecked(false);
                    }

                    //region SALDO CUENTA
                    saldo = clientes.get(0).getSaldocuenta();
                    // The balance is shown with two decimals in German number format, so a
                    // saldo_cuenta of "1234.5" reads "$ 1234,50" with no thousands separator. The
                    // text must parse as a double. saldo keeps the raw text for saveCliente.
                    saldoactual.setText("$ "+String.format(Locale.GERMANY, "%.2f", Double.parseDouble(clientes.get(0).getSaldocuenta())));
                    //endregion
                }
            });
            return "";
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(String text) {
        }
    }

    /**
     * Copies the downloaded account lines into the list the adapter shows, then requests the
     * client's purchases. After a payment it runs again with the statement loaded anew.
     */
    class loadDetalleCuentaTask extends AsyncTask<String, Integer, String> {

        public loadDetalleCuentaTask() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            Double saldoVenta = 0.0;

            // Cleared first, so a reload after a payment replaces the old lines instead of adding
            // to them. The copy is made on the worker thread; only building the adapter is posted
            // to the UI thread.
            detallesCuentaSaldo.clear();
            for (int i = 0; i < detallesCuenta.size(); i++) {
                CuentaDetalle cuentaDetalle = detallesCuenta.get(i);
                detallesCuentaSaldo.add(cuentaDetalle);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter gets its own copy of the list, so the next clear of
                    // detallesCuentaSaldo does not change the list it was created with.
                    adaptadorCuentaDetalle = new AdaptadorCuentaDetalle(EdicionClienteActivity.this, listItemsCuenta, new ArrayList<>(detallesCuentaSaldo));
                    listItemsCuenta.setAdapter(adaptadorCuentaDetalle);
                }
            });
            // The purchases request is started only from here. As a result, the purchases pane
            // depends on the statement load: if the statement reply fails or has estado "2",
            // purchases are never requested.
            cargar_compra();
            return "";
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(String text) {
        }
    }

    /**
     * Puts a placeholder with id 0 in front of the loaded localities, binds them to sp_localidad
     * and selects the entry whose id equals the client's locality. For a locality "7" and entries
     * [0 Localidad, 3, 7], the loop ends with posIndex 2. A locality that matches no entry leaves
     * the placeholder selected, and if two entries share the id, the later one wins.
     */
    class loadLocalidadItemsTask extends AsyncTask<String, Integer, String> {
        private final String localidad;
        private final Context context;

        public loadLocalidadItemsTask(Context context, String localidad) {
            this.context = context;
            this.localidad = localidad;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            // The placeholder is added on each run. Each run follows a clear and refill in
            // procesarRespuestaGetLocalidad, so the list holds exactly one placeholder per load.
            Localidad itemLocalidad = new Localidad(Long.valueOf(0),"Localidad");
            itemsLocalidades.add(0,itemLocalidad);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // context is the base context passed in from procesarRespuestaGetLocalidad;
                    // its application context is what the spinner adapter receives.
                    SpinAdapterOpcionLocalidad localidadAdapter = new SpinAdapterOpcionLocalidad(context.getApplicationContext(), android.R.layout.simple_spinner_item, itemsLocalidades);
                    localidadAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_localidad.setAdapter(localidadAdapter);

                    // A locality of "0" selects the placeholder at once, before any parsing. Any
                    // other value must be numeric, because Long.valueOf parses it for every entry
                    // in the loop below.
                    if(localidad.equals("0")){
                        sp_localidad.setSelection(0);
                        return;
                    }

                    int posIndex = 0;
                    int itemIndex = 0;
                    for (Localidad itemLocalidad : itemsLocalidades ) {
                        // Long.equals compares values, not references, so large ids still match
                        // even though their boxed Long objects are different instances.
                        if (Long.valueOf(localidad).equals(itemLocalidad.getId())) {
                            posIndex=itemIndex;
                        }
                        itemIndex++;
                    }

                    sp_localidad.setSelection(posIndex);
                }
            });
            return "";
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(String text) {
        }
    }

    /**
     * Works like the locality task, but with no client value to match: after the placeholder is
     * inserted and the adapter is bound, the spinner always opens on "Lista" at position 0.
     */
    class loadListaPrecioItemsTask extends AsyncTask<String, Integer, String> {
        public loadListaPrecioItemsTask() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            ListaPrecio itemlistaPrecio = new ListaPrecio(Long.valueOf(0),"Lista");
            itemsListasPrecio.add(0,itemlistaPrecio);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpinAdapterOpcionListaPrecio listaprecioAdapter = new SpinAdapterOpcionListaPrecio(getApplicationContext(), android.R.layout.simple_spinner_item,itemsListasPrecio);
                    listaprecioAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_lista.setAdapter(listaprecioAdapter);
                    sp_lista.setSelection(0);
                }
            });
            return "";
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(String text) {
        }
    }

    class loadComprasTask extends AsyncTask<String, Integer, String> {
        public loadComprasTask() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Binds compras together with the first client's name. The adapter holds the
                    // live list, and a new adapter is built on each purchases reply rather than
                    // the existing one being notified.
                    adaptadorCompra = new AdaptadorCompra(EdicionClienteActivity.this, listaItemsCompra, compras, clientes.get(0).getNombre(), getApplicationContext());
                    listaItemsCompra.setAdapter(adaptadorCompra);
                }
            });
            return "";
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(String text) {
        }
    }
    //endregion

    private void getCompras() {
        (new loadComprasTask()).execute();
    }

    public void getDetalleCuenta(){
        // Shows an empty statement at once and then lets loadDetalleCuentaTask build the filled
        // adapter, so the rows from before a reload are replaced immediately.
        adaptadorCuentaDetalle = new AdaptadorCuentaDetalle(EdicionClienteActivity.this, listItemsCuenta, new ArrayList<CuentaDetalle>());
        listItemsCuenta.setAdapter(adaptadorCuentaDetalle);
        (new loadDetalleCuentaTask()).execute();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the client list by starting it and finishing this screen, instead of
        // returning to whatever screen opened this one.
        Intent intent = new Intent().setClass(EdicionClienteActivity.this, ListaClienteActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //region VALIDAR CAMPOS ***********
    private boolean validarCampos() {

        // Returns false at the first failing check, each with its own toast. The first check is an
        // empty name. The second is a spinner still on the placeholder at position 0, or with
        // nothing selected, where the position is -1.
        if(nombrecliente.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(),"Debe completar el nombre",Toast.LENGTH_LONG).show();

            return false;
        }

        if(sp_localidad.getSelectedItemPosition()<=0){
            Toast.makeText(getApplicationContext(),"Debe seleccionar una localidad",Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }
    //endregion

    //region Act
    private Void saveCliente(){
        // The price list comes from the loaded client, not from sp_lista, so a change there is not
        // sent. The enabled flag is the activar checkbox's state.
        Map<String, String> params = new HashMap<String, String>();
        // Every value is sent as text. The locality is the id of the selected spinner entry, which
        // validarCampos has already checked is not the id-0 placeholder.
        params.put("nombre", nombrecliente.getText().toString());
        params.put("localidad", ((Localidad) sp_localidad.getSelectedItem()).getId().toString());
        params.put("direccion", direccion.getText().toString());
        params.put("cuit", cuit.getText().toString());
        params.put("telefono", telefono.getText().toString());
        params.put("celular", celular.getText().toString());
        params.put("ganancia", ganancia.getText().toString());
        params.put("vendedor", id_vendedor);
        params.put("saldocuenta", saldo);
        params.put("listaprecio", clientes.get(0).getListaprecio());
        params.put("habilitado", activar.isChecked() ? "1" : "0");
        params.put("id", clienteid);

        // The JSON form of the parameters is only written to the log. The request itself carries
        // the parameters in the URL.
        JSONObject parametros = new JSONObject(params);
        Log.d(TAG, parametros.toString());

        // Builds key=value pairs, each key and value URL-encoded in UTF-8 and followed by '&'.
        // HashMap iteration order is unspecified, so the order of parameters in the query can
        // differ from the order of the put calls.
        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        // Drops the trailing '&'. For example, "a=1&b=2&" has length 8 and becomes "a=1&b=2" at
        // length 7. With no pairs, the length stays 0 instead of going to -1.
        postData.setLength(Math.max(postData.length() - 1, 0));

        String url = "https://ventas.example/app_gestion/actualizar_cliente.php?" + postData;

        // A GET with a null body, so all the data travels in the query string. The reply goes to
        // procesarRespuesta, and a transport error is only logged, with no message to the user.
        myRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuesta(response,getApplicationContext());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley: " + error.getMessage());
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Timeout of 50000 ms with up to 5 retries, using Volley's default backoff multiplier.
        // This differs from the payment steps, which do not retry.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,5,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
        return null;
    }

    /**
     * Reads estado and mensaje from the reply. "1" shows the message and copies the edited name
     * into the title; "2" shows the message only. Any other estado, or a reply missing either key,
     * changes nothing on screen.
     */
    private void procesarRespuesta(JSONObject response, Context context) {
        try {
            String estado= response.getString("estado");
            String mensaje= response.getString("mensaje");
            switch (estado){

                //region Respuesta exitosa
                case "1":
                    Toast.makeText(context,mensaje,Toast.LENGTH_LONG).show();
                    nombreclientetitulo.setText(nombrecliente.getText());
                    break;
                //endregion

                //region Error en el servidor
                case "2":
                    Toast.makeText(context,mensaje, Toast.LENGTH_LONG).show();
                    break;
                //endregion

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the statement of clienteid. The reply goes to procesarRespuestaGetDetalle, which
     * displays the statement and then leads on to the purchases request. A transport error is only
     * logged.
     */
    private void cargar_detalle() {
        String idcliente = clienteid;
        String url = "https://ventas.example/app_gestion/obtener_detalle_compra.php?" +
                "cliente="+idcliente;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetDetalle(response, getApplicationContext());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        }
        );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * On "1", rebuilds detallesCuenta from the compra array and hands on to getDetalleCuenta.
     * setIdcliente receives each line's idcompra value. All five keys must be present in every
     * entry; otherwise the JSONException stops the parse part-way, and neither the statement nor
     * the purchases are shown.
     */
    private void procesarRespuestaGetDetalle(JSONObject response, Context context) {
        try {
            String estado= response.getString("estado");
            switch (estado){

                //region Respuesta exitosa
                case "1":
                    JSONArray json=response.getJSONArray("compra");
                    detallesCuenta.clear();

                    for (int i = 0; i<json.length(); i++){
                        JSONObject jsonObject=null;
                        jsonObject=json.getJSONObject(i);

                        CuentaDetalle compra=new CuentaDetalle();
                        compra.setIdcliente(jsonObject.getString("idcompra"));
                        compra.setFecha(jsonObject.getString("fecha"));
                        compra.setMonto(jsonObject.getString("total"));
                        compra.setSaldo(jsonObject.getString("saldo"));
                        compra.setConcepto(jsonObject.getString("concepto"));

                        detallesCuenta.add(compra);
                    }

                    getDetalleCuenta();
                    break;
                //endregion

                //region Error en el servidor
                case "2":
                    Toast.makeText(context,response.getString("mensaje"),Toast.LENGTH_LONG).show();
                    break;
                //endregion
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the single client by clienteid. Its reply is what drives the rest of the screen's
     * loading, through loadClienteTask.
     */
    private void cargarDatos_clientes() {
        String cliente = clienteid;
        String url = "https://ventas.example/app_gestion/obtener_un_cliente.php?" +
                "id="+ cliente;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetCliente(response, getApplicationContext());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        }
        );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * On "1", replaces clientes with the parsed array and starts loadClienteTask. Each id must
     * parse as a long. loadClienteTask reads index 0, so the array needs at least one client. On
     * "2", the server message is shown instead.
     */
    private void procesarRespuestaGetCliente(JSONObject response, Context context) {
        Cliente cliente = null;

        try {
            String estado = response.getString("estado");

            switch (estado) {

                //region Respuesta exitosa
                case "1":
                    JSONArray json = response.getJSONArray("cliente");
                    clientes.clear();

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = null;
                        jsonObject = json.getJSONObject(i);

                        cliente = new Cliente();

                        cliente.setId(Long.parseLong(jsonObject.getString("id")));
                        cliente.setNombre(jsonObject.getString("nombre"));
                        cliente.setSaldocuenta(jsonObject.getString("saldo_cuenta"));
                        cliente.setListaprecio(jsonObject.getString("listaprecio"));
                        cliente.setLocalidad(jsonObject.getString("localidad"));
                        cliente.setDireccion(jsonObject.getString("direccion"));
                        cliente.setCuit(jsonObject.getString("cuit"));
                        cliente.setTelefono(jsonObject.getString("telefono"));
                        cliente.setCelular(jsonObject.getString("celular"));
                        cliente.setGanancia(jsonObject.getString("ganancia"));
                        cliente.setHabilitado(jsonObject.getString("habilitado"));
                        cliente.setSaldocuenta(jsonObject.getString("saldo_cuenta"));

                        clientes.add(cliente);
                    }

                    (new loadClienteTask(getBaseContext())).execute();

                    break;
                //endregion

                //region Error en el servidor
                case "2":
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
                //endregion
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the full locality list with no client filter. It is started from loadClienteTask,
     * after clientes has been filled.
     */
    public void cargarDatos_localidad() {
        String url="https://ventas.example/app_gestion/obtener_localidad.php";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetLocalidad(response, getApplicationContext());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        }
        );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fills itemsLocalidades from the uppercase ID and NOMBRE keys, then starts the spinner task
     * with the first client's locality. That read of clientes.get(0) depends on this request being
     * started only after clientes was filled.
     */
    private Void procesarRespuestaGetLocalidad(JSONObject response, Context context) {
        Localidad localidad = null;

        try {
            String estado= response.getString("estado");
            switch (estado){

                //region Respuesta exitosa
                case "1":
                    JSONArray json=response.getJSONArray("localidad");
                    itemsLocalidades.clear();

                    for (int i = 0; i<json.length(); i++){
                        JSONObject jsonObject=null;
                        jsonObject=json.getJSONObject(i);

                        localidad = new Localidad();

                        localidad.setId(Long.parseLong(jsonObject.getString("ID")));
                        localidad.setNombre(jsonObject.getString("NOMBRE"));

                        itemsLocalidades.add(localidad);
                    }

                    (new loadLocalidadItemsTask(getBaseContext(), clientes.get(0).getLocalidad())).execute();

                    break;
                //endregion

                //region Error en el servidor
                case "2":
                    Toast.makeText(context,response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
                //endregion
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The context passed in, the application context from loadClienteTask, is used both for the
     * request queue and for the error toast in the reply handler.
     */
    public void cargarDatos_lista(Context context) {
        String url="https://ventas.example/app_gestion/obtener_lista_precio.php";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetLista(response,context);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        }
        );
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same parse as for the localities, from uppercase ID and NOMBRE keys. It ends by starting
     * loadListaPrecioItemsTask, which adds the placeholder and binds the spinner.
     */
    private Void procesarRespuestaGetLista(JSONObject response, Context context) {
        ListaPrecio listaPrecio = null;

        try {
            String estado= response.getString("estado");
            switch (estado){

                //region Respuesta exitosa
                case "1":
                    JSONArray json=response.getJSONArray("listaprecio");
                    itemsListasPrecio.clear();

                    for (int i = 0; i<json.length(); i++){
                        JSONObject jsonObject=null;
                        jsonObject=json.getJSONObject(i);

                        listaPrecio = new ListaPrecio();

                        listaPrecio.setId(Long.parseLong(jsonObject.getString("ID")));
                        listaPrecio.setNombre(jsonObject.getString("NOMBRE"));

                        itemsListasPrecio.add(listaPrecio);
                    }

                    (new loadListaPrecioItemsTask()).execute();

                    break;
                //endregion

                //region Error en el servidor
                case "2":
                    Toast.makeText(context,response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
                //endregion
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests the purchase-id list from which savePago takes idCompra. It runs from loadData,
     * once at creation and again after each successful payment.
     */
    public void cargarDatos_comprasMax(Context context) {
        String url = "https://ventas.example/app_gestion/obtener_max_compras.php";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetCompraMax(response, context);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        }
        );
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    private Void procesarRespuestaGetCompraMax(JSONObject response, Context context) {
        Compra max_compra = null;

        try {
            String estado= response.getString("estado");
            // Cleared before the estado check, so a "2" reply, or any other estado, leaves
            // compramax empty until the next load.
            compramax.clear();

            switch (estado) {
                //region Respuesta exitosa
                case "1":
                    JSONArray json=response.getJSONArray("compra");

                    // Only the id of each entry is kept; each id must parse as a long, or the
                    // parse stops part-way.
                    for (int i = 0; i<json.length(); i++){
                        JSONObject jsonObject=null;
                        jsonObject=json.getJSONObject(i);

                        max_compra=new Compra();
                        max_compra.setId(Long.parseLong(jsonObject.getString("id")));

                        compramax.add(max_compra);
                    }

                    break;
                //endregion

                //region Error en el servidor
                case "2":
                    Toast.makeText(context,response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
                //endregion
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests the client's purchases. It is called from the doInBackground of
     * loadDetalleCuentaTask, so the request is queued from that worker thread.
     */
    private void cargar_compra() {
        String idcliente = clienteid;
        String url = "https://ventas.example/app_gestion/obtener_compras_cliente.php?" +
                "cliente="+idcliente;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetCompra(response, getApplicationContext());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        }
        );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    private void procesarRespuestaGetCompra(JSONObject response, Context context) {
        try {
            String estado= response.getString("estado");
            // Cleared before the switch, so an estado of "2" also empties the list the current
            // purchases adapter holds.
            compras.clear();

            switch (estado){

                //region Respuesta exitosa
                case "1":
                    JSONArray json=response.getJSONArray("compra");

                    for (int i = 0; i<json.length(); i++){
                        JSONObject jsonObject=null;
                        jsonObject=json.getJSONObject(i);

                        Compra compra=new Compra();
                        // Each purchase needs id, fecha and total; the id must parse as a long.
                        compra.setId(Long.parseLong(jsonObject.getString("id")));
                        compra.setFecha(jsonObject.getString("fecha"));
                        compra.setTotal(jsonObject.getString("total"));

                        compras.add(compra);
                    }
                    // getCompras runs loadComprasTask, which binds a newly built adapter to the
                    // purchases list.
                    getCompras();
                    break;
                //endregion

                //region Error en el servidor
                case "2":
                    Toast.makeText(context,response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
                //endregion
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region PAGO DE COMPRA
    private void savePago() {

        // The cash entry needs the operation number. Without it the payment is refused before
        // anything is recorded.
        if (maxoperacion.size() == 0) {
            // The error path shows the failure toast and leaves the amount in the field; no
            // request is sent.
            saveRegistrarPagoFinalizado("error");
            return;
        }

        // idCompra is read from the first loaded id each time a payment starts. loadData reloads
        // compramax after every success, so the next payment reads the newly loaded value.
        if(compramax.size()>0) {
            idCompra=compramax.get(0).getId();
        }

        // The payment is sent to agregar_compras as an entry with pagado "si", tipo "1",
        // comprobante "3" and margen and saldo "0", with the client id under idproveedor and the
        // amount exactly as typed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(idCompra));
        params.put("total", String.valueOf(pago.getText().toString()));
        params.put("idproveedor", clienteid);
        params.put("pagado", "si");
        params.put("tipo", "1");
        params.put("comprobante", "3");
        params.put("idvendedor", id_vendedor);
        params.put("margen", "0");
        params.put("saldo", "0");

        JSONObject parametros = new JSONObject(params);
        Log.d(TAG, parametros.toString());

        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        // Same trailing-'&' trim as in saveCliente: the last character is removed, and the length
        // never goes below 0.
        postData.setLength(Math.max(postData.length() - 1, 0));

        String url = "https://ventas.example/app_gestion/agregar_compras.php?" + postData;
        Log.d(TAG, url);

        // POST with a null body; the data is in the query string. A success reply moves on through
        // procesarRespuestaPago, and a transport error ends the chain with the failure toast.
        myRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaPago(response,getApplicationContext());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley: " + error.getMessage());
                        saveRegistrarPagoFinalizado("error");
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // One 50-second attempt and no retry, so a slow server never records the payment twice.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * Step 1 result: "1" starts saveSaldo and "2" shows the failure toast. The reply must carry
     * both estado and mensaje, because a missing key throws and the chain then stops with no
     * toast. Any other estado also stops the chain without a message.
     */
    private void procesarRespuestaPago(JSONObject response, Context context) {
        try {
            String estado= response.getString("estado");
            String mensaje= response.getString("mensaje");
            switch (estado){

                //region Respuesta exitosa
                case "1":
                    saveSaldo();
                    break;
                //endregion

                //region Error en el servidor
                case "2":
                    saveRegistrarPagoFinalizado("error");
                    break;
                //endregion
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty message, after newlines are removed, means success: "" and "\n" both clear the
     * amount, reload the screen and confirm. Any other text, such as "error", shows the failure
     * toast and leaves the typed amount in place.
     */
    private void saveRegistrarPagoFinalizado(String mensaje) {
        if (mensaje.replace("\n", "").length() == 0) {
            pago.setText("");
            // The client (its balance and statement) and the next numbers are loaded again, so
            // the screen shows the new state and a second payment takes new numbers.
            loadData();
            Toast.makeText(getApplicationContext(),"Pago registrado correctamente.",Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(),"Error registrando el pago.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Step 2 of 3: sends the client id and the typed amount, under saldocuenta, to resta_saldo. It
     * is reached only after step 1 succeeded, so a failure here ends the chain after the purchase
     * request has already been accepted.
     */
    private Void saveSaldo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", clienteid);
        params.put("saldocuenta", String.valueOf(pago.getText().toString()));

        JSONObject parametros = new JSONObject(params);
        Log.d(TAG, parametros.toString());

        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        postData.setLength(Math.max(postData.length() - 1, 0));

        String url = "https://ventas.example/app_gestion/resta_saldo.php?" + postData;
        Log.d(TAG, url);

        myRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaSaldo(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Saldo - Error Volley: " + error.getMessage());
                        saveRegistrarPagoFinalizado("error");
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Same single attempt with no retries as the purchase step, with the same 50000 ms
        // timeout.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
        return null;
    }

    /**
     * Step 2 result: "1" goes on to saveCaja and "2" ends with the failure toast. A missing estado
     * or mensaje, or any other estado, stops the chain with no toast.
     */
    private void procesarRespuestaSaldo(JSONObject response) {
        try {
            String estado= response.getString("estado");
            String mensaje= response.getString("mensaje");
            switch (estado){

                //region Respuesta exitosa
                case "1":
                    saveCaja();
                    break;
                //endregion

                //region Error en el servidor
                case "2":
                    saveRegistrarPagoFinalizado("error");
                    break;
                //endregion
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Step 3 of 3. nro_operacion comes from the operation number loaded at startup; savePago
     * starts the chain only once that list holds it.
     */
    private void saveCaja() {
        // The operation number is read here, at step 3, not when the payment starts. It is the
        // first entry's value from the list loaded by the most recent loadData.
        if(maxoperacion.size()>0) {
            nro_operacion=maxoperacion.get(0).getNro_operacion();
        }

        // The name is taken from the edit field, so any unsaved change to it is what this request
        // sends, not the name the server last returned.
        String nombre=nombrecliente.getText().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("tipo_operacion", "1");
        params.put("nombre", nombre);
        params.put("importe", String.valueOf(pago.getText().toString()));
        // tipo_operacion is fixed at "1", and importe is the typed amount, the same text as in the
        // other two steps.
        params.put("nro_operacion", nro_operacion);

        JSONObject parametros = new JSONObject(params);
        Log.d(TAG, parametros.toString());

        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        postData.setLength(Math.max(postData.length() - 1, 0));

        String url = "https://ventas.example/app_gestion/agregar_caja.php?" + postData;
        Log.d(TAG, url);

        myRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaCaja(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Caja - Error Volley: " + error.getMessage());
                        // A transport error at this last step also ends with the failure toast,
                        // after both earlier steps have succeeded.
                        saveRegistrarPagoFinalizado("error");
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * Final step: only "1" reports success, by passing the empty message; "2" reports the failure.
     * Any other estado, or a missing one, ends the chain with no toast and no reload.
     */
    private void procesarRespuestaCaja(JSONObject response) {
        try {
            String estado = response.getString("estado");
            switch (estado) {

                //region Respuesta exitosa
                case "1":
                    saveRegistrarPagoFinalizado("");
                    break;
                //endregion

                //region Error en el servidor
                case "2":
                    saveRegistrarPagoFinalizado("error");
                    break;
                //endregion
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button goes through onBackPressed, so it opens the client list and
        // finishes this screen, the same as Back.
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
