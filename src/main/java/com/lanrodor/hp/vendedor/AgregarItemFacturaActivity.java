/*
 * Adds products to an existing purchase, identified by the compraid extra, and saves the new lines
 * through a long chain of HTTP requests before opening EdicionCompraActivity. On start, one Volley
 * answer after another loads the purchase header, its existing lines, the product catalogue and
 * the customer's favourite products, and then binds a spinner and an autocomplete picker for each
 * product list. The existing lines go into productosCompra with nuevo "0"; each add through either
 * picker appends a ProductoFactura with nuevo "1" and the next renglon, after a stock-shortage
 * prompt when needed. Saving sends each new line as a quantity update or an insert, then the
 * purchase total, then either a payment with a cash entry or a customer balance, then commission,
 * stock decrease and movement, marking, detail and favourite steps. Most handlers start the next
 * request only while the shared lb_error flag is clear, and precios, lineasPendientes and
 * finalizado carry the rest of the state between them.
 */
package com.lanrodor.hp.vendedor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.adapter.AdaptadorProductoNuevoItem;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionProductoAgregar;
import com.lanrodor.hp.vendedor.cargadores.cargadorOperacionesMax;
import com.lanrodor.hp.vendedor.cargadores.cargadorbegin;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Compra;
import com.lanrodor.hp.vendedor.entity.Operacion;
import com.lanrodor.hp.vendedor.entity.Producto;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;
import com.lanrodor.hp.vendedor.entity.ProductoFactura;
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

public class AgregarItemFacturaActivity extends AppCompatActivity {

    private static final String TAG = AgregarItemFacturaActivity.class.getSimpleName();
    /**
     * Reference to this activity for anonymous listeners and AsyncTasks, which pass it as dialog
     * owner and spinner-adapter argument.
     */
    private AgregarItemFacturaActivity activity;
    private int renglon;
    /**
     * Blocking dialog shared by the initial load and the save. save replaces it with a new one,
     * and load handlers and every saveFinalizado call dismiss it.
     */
    ProgressDialog progress1;
    private ImageView btn_search_productofavorito;
    private ImageView btn_search_cliente;
    private Spinner sp_producto_favoritos;
    private AutoCompleteTextView productoFavoritoAutoCompleteTextView;
    /**
     * Failure flag shared by the whole save chain. existe_producto resets it, error listeners and
     * estado "2" answers set it, and most handlers check it before starting the next request.
     */
    private boolean lb_error;
    // Set once the save has opened EdicionCompraActivity, so that later answers open no other.
    private boolean finalizado;
    // New lines whose insert or quantity update has not answered yet; saveCompra waits for all.
    private int lineasPendientes;
    private TextView txt_stockactualfavorito;
    private TextView precio_total_favoritos;
    private TextView precio_favoritos;
    private EditText cantidad_favoritos;
    private EditText comentarios;
    private EditText comentarios_favoritos;
    private LinearLayout lay_productos_favoritos;
    private LinearLayout separador_historial_favoritos;
    private LinearLayout separador_historial;
    private LinearLayout separador_nueva;
    private Button btn_historial_notificacion_favoritos;
    /**
     * Seller id read from the id_vendedor preference; savedetalle sends it as id_empleado.
     */
    private String id_armador;
    private Button btn_nueva_notificacion;
    private LinearLayout lay_compra;
    private Button btn_historial_notificacion;
    private LinearLayout lay_productos;
    private AutoCompleteTextView clienteAutoCompleteTextView;
    /**
     * Value of server parameter 5, read by the three-argument procesarRespuestaGetCompra, written
     * back by saveParametroMas and used as the payment id by savePago and savePagoFactura.
     */
    private Long idPago;
    private Double precios = 0.0;
    private Button btn_save_favoritos;
    private String telefono;
    private String localidad;
    private String direccion;

    private static final int MY_PERMISSION_REQUEST_CODE = 1001;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 123;
    private ArrayList<Cliente> itemsClientes = new ArrayList<>();
    /**
     * Catalogue from obtener_producto_vendedor, with a placeholder Producto "0" inserted at index
     * 0. The same list backs sp_producto and supplies the autocomplete strings, so an index into
     * it is also a spinner position.
     */
    private ArrayList<Producto> itemsProductos = new ArrayList<>();
    /**
     * Favourite products of the customer, with the same placeholder at index 0, backing
     * sp_producto_favoritos and its autocomplete.
     */
    private ArrayList<Producto> itemsProductosFavoritos = new ArrayList<>();
    /**
     * Lines of the purchase: the loaded ones first with nuevo "0", then each added one with nuevo
     * "1". Save steps act only on nuevo "1" lines. Because new lines are appended, the last index
     * is a new line once any has been added.
     */
    private ArrayList<ProductoFactura> productosCompra = new ArrayList<>();
    private AdaptadorProductoNuevoItem adaptadorProductoCompra;
    /**
     * Last queued request. Each sender assigns it inside the addToRequestQueue call so it can set
     * the retry policy on that same request right after.
     */
    private JsonObjectRequest myRequest;
    private Spinner sp_cliente;
    private Spinner sp_producto;
    private TextView pago;
    private EditText margen;
    private TextView cliente;
    private EditText cantidad;
    private TextView precio_total;
    private Button btn_add_producto;
    private EditText precio;
    private TextView total;
    private Button btn_save;
    /**
     * Shortage computed by existCantidad as requested quantity minus stock, kept between adds; for
     * example, stock 8 and quantity 12 give 4.
     */
    private Integer li_restante;
    private Integer li_restante_favorito;
    /**
     * Cash total read by procesarRespuestaGetTotalCaja; saveCaja raises it by precios before
     * sending it as total_dinero.
     */
    private Double totalCaja;
    /**
     * Taken in saveCaja from the first entry of maxoperacion; when that list is empty it keeps its
     * previous value, which is null at first.
     */
    private String nro_operacion;
    private ArrayList<Compra> maxcompra = new ArrayList<>();
    /**
     * Filled in loadData from cargadorOperacionesMax.operacionmax; only saveCaja reads it.
     */
    private ArrayList<Operacion> maxoperacion = new ArrayList<>();
    private AutoCompleteTextView productoAutoCompleteTextView;
    private ImageView btn_search_producto;
    private TextView txt_stockactual;
    private ListView listaItems;
    private Button btn_save2;
    private Button btn_add_producto_favoritos;
    /**
     * Number format for the history-tab total: es-ES grouping with no fraction digits, so 12345.6
     * shows as 12.346.
     */
    private NumberFormat objNF2;

    private String saldo;
    private String cod_cliente;
    /**
     * Price-list code "1" to "4" from the purchase header. It chooses which of preciouno to
     * preciocuatro a product without an offer uses.
     */
    private String lista;
    private String ls_fecha;
    /**
     * Starts from the pagado extra and is replaced by the header's value during loading. "si"
     * sends the save down the payment branch; any other value sends it down the balance branch.
     */
    private String pagado;
    private String ls_cliente="";
    private Long idCompra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_item);
        activity = this;

        // Two preferences shape the screen: fondo chooses the background drawable and id_vendedor
        // becomes id_armador.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String color = prefs.getString("fondo", "");
        id_armador = prefs.getString("id_vendedor", "");

        LinearLayout layoutRoot = (LinearLayout) findViewById(R.id.activityRoot);
        // An empty or unknown fondo value matches no case and leaves the layout's own background
        // in place.
        switch (color){
            case "fondonegro":
                layoutRoot.setBackgroundResource(R.drawable.fondonegro);
                break;
            case "fondoazul":
                layoutRoot.setBackgroundResource(R.drawable.azul);
                break;
            case "fondoverde":
                layoutRoot.setBackgroundResource(R.drawable.fondo_verde);
                break;
            case "negroazul":
                layoutRoot.setBackgroundResource(R.drawable.negro_azul);
                break;
            case "hojasazul":
                layoutRoot.setBackgroundResource(R.drawable.hojas_azul);
                break;
            case "negrogris":
                layoutRoot.setBackgroundResource(R.drawable.negro_gris);
                break;
            case "fondoestrella":
                layoutRoot.setBackgroundResource(R.drawable.estrellas);
                break;
            case "fondoladrillos":
                layoutRoot.setBackgroundResource(R.drawable.ladrillos);
                break;
            case "telanegra":
                layoutRoot.setBackgroundResource(R.drawable.tela_negra);
                break;
            case "fondocristales":
                layoutRoot.setBackgroundResource(R.drawable.cristales);
                break;
            case "telarania":
                layoutRoot.setBackgroundResource(R.drawable.teralania);
                break;
            case "ladrillosazul":
                layoutRoot.setBackgroundResource(R.drawable.ladrillo_azul);
                break;
            case "texturaazul":
                layoutRoot.setBackgroundResource(R.drawable.textura_azul);
                break;
            case "vidrioazul":
                layoutRoot.setBackgroundResource(R.drawable.vidrio_azul);
                break;
            case "rayosrojo":
                layoutRoot.setBackgroundResource(R.drawable.rayos);
                break;
            case "fondorayado":
                layoutRoot.setBackgroundResource(R.drawable.fondo_rayado);
                break;
            case "liquidoazul":
                layoutRoot.setBackgroundResource(R.drawable.liquido_azul);
                break;
            case "liquidorojo":
                layoutRoot.setBackgroundResource(R.drawable.liquido_rojo);
                break;
        }

        // Spanish (Spain) format rounded to whole units, used only for the history total text.
        objNF2 = NumberFormat.getInstance(new Locale("es", "ES"));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);

        Intent intent = getIntent();
        String stringcompra = intent.getStringExtra("compraid");
        // compraid must be present and numeric, because Long.parseLong throws otherwise, before
        // any view is bound.
        idCompra = Long.parseLong(stringcompra);
        cod_cliente = intent.getStringExtra("clienteid");
        ls_fecha = intent.getStringExtra("fecha");
        pagado = intent.getStringExtra("pagado");
        ls_cliente = intent.getStringExtra("cliente");
        localidad = intent.getStringExtra("localidad");
        telefono = intent.getStringExtra("telefono");
        direccion = intent.getStringExtra("direccion");
        pago = (TextView) findViewById(R.id.textPagado);
        // pagado must be present, since calling equals on a null extra throws. "si" shows Pagado;
        // any other value shows Sin Pagar.
        if (pagado.equals("si")){
            pago.setText("Pagado");
        }else {
            pago.setText("Sin Pagar");
        }
        cliente = (TextView) findViewById(R.id.cliente);
        btn_nueva_notificacion = (Button) findViewById(R.id.btn_nueva_notificacion);
        btn_historial_notificacion = (Button) findViewById(R.id.btn_historial_notificacion);
        btn_historial_notificacion_favoritos = (Button) findViewById(R.id.btn_historial_notificacion_favoritos);
        lay_productos = (LinearLayout) findViewById(R.id.lay_productos);
        lay_compra = (LinearLayout) findViewById(R.id.lay_compra);
        lay_productos_favoritos = (LinearLayout) findViewById(R.id.lay_productos_favoritos);
        separador_nueva = (LinearLayout) findViewById(R.id.separador_nueva);
        separador_historial = (LinearLayout) findViewById(R.id.separador_historial);
        separador_historial_favoritos = (LinearLayout) findViewById(R.id.separador_historial_favoritos);
        btn_search_productofavorito = (ImageView) findViewById(R.id.btn_search_productofavorito);
        btn_add_producto = (Button) findViewById(R.id.btn_add_producto);
        listaItems = (ListView)findViewById(R.id.listItems);
        btn_search_producto = (ImageView) findViewById(R.id.btn_search_producto);
        productoAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.productoAutoCompleteTextView);
        sp_producto = (Spinner) findViewById(R.id.sp_producto);
        txt_stockactual = (TextView) findViewById(R.id.txt_stockactual);
        margen = (EditText) findViewById(R.id.margen);
        // The margin comes only from the caller, and the field is disabled below, so every price
        // formula uses that fixed percentage. An empty value means no margin.
        margen.setText(intent.getStringExtra("margen"));
        cantidad = (EditText) findViewById(R.id.cantidad);
        precio = (EditText) findViewById(R.id.precio);
        precio_total = (TextView) findViewById(R.id.precio_total);
        txt_stockactualfavorito = (TextView) findViewById(R.id.txt_stockactualfavorito);
        comentarios = (EditText) findViewById(R.id.comentario);
        comentarios_favoritos = (EditText) findViewById(R.id.comentario_favorito);
        total = (TextView) findViewById(R.id.total);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save2 = (Button) findViewById(R.id.btn_save2);
        btn_add_producto_favoritos = (Button) findViewById(R.id.btn_add_producto_favoritos);
        btn_save_favoritos = (Button) findViewById(R.id.btn_save_favoritos);
        productoFavoritoAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.productoFavoritoAutoCompleteTextView);
        sp_producto_favoritos = (Spinner) findViewById(R.id.sp_producto_favoritos);
        cantidad_favoritos = (EditText) findViewById(R.id.cantidad_favoritos);
        precio_favoritos = (TextView) findViewById(R.id.precio_favoritos);
        precio_total_favoritos = (TextView) findViewById(R.id.precio_total_favoritos);
        margen.setEnabled(false);
        precio_favoritos.setText("0.00");
        cliente.setText(ls_cliente);

        final View activityRootView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                if (heightDiff > dpToPx(getApplicationContext(), 200)) {

                }
            }
        });

        // Shown before loadData and kept up until the last load step or a load error dismisses it.
        this.progress1 = ProgressDialog.show(this, "Cargando Desplegable", "Por favor, espere..", true);

        // loadData only queues the first request, so addListeners runs before any data arrives.
        // The pickers get their adapters later, from the load handlers.
        loadData();
        addListeners();


    }
    /**
     * Converts density-independent pixels to pixels with the display metrics; at density 2.0, 200
     * dp gives 400 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
        }
    }


    /**
     * Resets renglon, runs the two loaders with the application context and copies the
     * maximum-operation list. It then starts the load chain: header, existing lines, catalogue,
     * favourites.
     */
    private void loadData() {
        this.renglon = 0;
        (new cargadorbegin()).cargarBegin(getApplicationContext());
        cargadorOperacionesMax cargador = new cargadorOperacionesMax();
        cargador.cargarDatos_operacionMax(getApplicationContext());
        // Read right after cargarDatos_operacionMax returns; saveCaja later uses its first entry.
        maxoperacion = cargador.operacionmax;
        cargarDatos_compra();

    }

    /**
     * Wires the three tabs, both product pickers, the add and save buttons and the price watchers.
     * Of these, only save starts requests.
     */
    private void addListeners() {

        // Tab for new items. The chosen tab gets text size 25 and a hidden separator, and the
        // others get 20 and a visible separator; the two tabs below follow the same pattern.
        btn_nueva_notificacion.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                btn_nueva_notificacion.setTextSize(25);
                btn_historial_notificacion.setTextSize(20);
                btn_historial_notificacion_favoritos.setTextSize(20);
                lay_productos.setVisibility(View.VISIBLE);
                lay_compra.setVisibility(View.GONE);
                lay_productos_favoritos.setVisibility(View.GONE);
                separador_nueva.setVisibility(View.INVISIBLE);
                separador_historial.setVisibility(View.VISIBLE);
                separador_historial_favoritos.setVisibility(View.VISIBLE);
            }
        });

        btn_historial_notificacion_favoritos.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                btn_nueva_notificacion.setTextSize(20);
                btn_historial_notificacion_favoritos.setTextSize(25);
                btn_historial_notificacion.setTextSize(20);
                lay_productos.setVisibility(View.GONE);
                lay_compra.setVisibility(View.GONE);
                lay_productos_favoritos.setVisibility(View.VISIBLE);
                separador_nueva.setVisibility(View.VISIBLE);
                separador_historial_favoritos.setVisibility(View.INVISIBLE);
                separador_historial.setVisibility(View.VISIBLE);
            }
        });

        // History tab. It rebuilds the list over productosCompra, including lines added in this
        // session, and sums cantidad × preciosinganancia. Example: 2 × 150.5 + 1 × 99 gives Total
        // $400.
        btn_historial_notificacion.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                btn_nueva_notificacion.setTextSize(20);
                btn_historial_notificacion_favoritos.setTextSize(20);
                btn_historial_notificacion.setTextSize(25);
                lay_productos.setVisibility(View.GONE);
                lay_compra.setVisibility(View.VISIBLE);
                lay_productos_favoritos.setVisibility(View.GONE);
                separador_nueva.setVisibility(View.VISIBLE);
                separador_historial.setVisibility(View.INVISIBLE);
                separador_historial_favoritos.setVisibility(View.VISIBLE);
                // A fresh adapter on each visit, so the list shows adds made since the last one;
                // the adapter also receives the total view.
                adaptadorProductoCompra = new AdaptadorProductoNuevoItem(AgregarItemFacturaActivity.this,listaItems, productosCompra,total);
                listaItems.setAdapter(adaptadorProductoCompra);
                Double suma = 0.0;
                for (ProductoFactura productoCompra : productosCompra) {
                    Double importe = Double.valueOf(productoCompra.getCantidad()) * Double.valueOf(productoCompra.getPreciosinganancia());
                    importe = (suma + importe);
                    suma = importe;
                }
                // The sum uses preciosinganancia, the price without margin, and objNF2 drops the
                // decimals.
                total.setText("Total $"+objNF2.format(suma));
            }
        });



        // Switches between spinner and autocomplete. Opening the autocomplete puts the spinner
        // back on the placeholder, closing it clears the typed text, and the price is reset in
        // both cases.
        btn_search_producto.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {

                if (productoAutoCompleteTextView.getVisibility() == View.GONE) {
                    productoAutoCompleteTextView.setVisibility(View.VISIBLE);
                    sp_producto.setVisibility(View.GONE);
                    sp_producto.setSelection(0);
                } else {
                    productoAutoCompleteTextView.setVisibility(View.GONE);
                    sp_producto.setVisibility(View.VISIBLE);
                    productoAutoCompleteTextView.setText("");
                }
                precio.setText("0.00");

            }
        });


        // The same switch for the favourites picker, which resets the favourite price to 0.
        btn_search_productofavorito.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {

                if (productoFavoritoAutoCompleteTextView.getVisibility() == View.GONE) {
                    productoFavoritoAutoCompleteTextView.setVisibility(View.VISIBLE);
                    sp_producto_favoritos.setVisibility(View.GONE);
                    sp_producto_favoritos.setSelection(0);
                } else {
                    productoFavoritoAutoCompleteTextView.setVisibility(View.GONE);
                    sp_producto_favoritos.setVisibility(View.VISIBLE);
                    productoFavoritoAutoCompleteTextView.setText("");
                }
                precio_favoritos.setText("0");

            }
        });

        // Validates the favourite inputs, then checks stock; when stock is short it asks before
        // adding.
        btn_add_producto_favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateAddProductFavorito()) {
                    faltante_favorito();
                }
            }
        });

        // Fills the favourite price, quantity, total and stock from the chosen product.
        sp_producto_favoritos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Producto producto = (Producto)sp_producto_favoritos.getItemAtPosition(position);
                String precioSeleccionado;

                // ====== 1) Determinar precio según oferta o lista ======
                if (producto.getOferta().equals("1")) {
                    precioSeleccionado = producto.getPrecio_oferta();
                } else {

                    // lista is set by the header load, which finishes before the catalogue and
                    // favourites get their adapters. Codes outside 1 to 4 give an empty price,
                    // which shows as 0.00.
                    switch (lista) {
                        case "1":
                            precioSeleccionado = producto.getPreciouno();
                            break;
                        case "2":
                            precioSeleccionado = producto.getPreciodos();
                            break;
                        case "3":
                            precioSeleccionado = producto.getPreciotres();
                            break;
                        case "4":
                            precioSeleccionado = producto.getPreciocuatro();
                            break;
                        default:
                            precioSeleccionado = "";
                            break;
                    }
                }
                // Convertir a Double, manejando null, "null" o vacío
                Double precioDouble;
                if (precioSeleccionado == null || precioSeleccionado.equals("null") || precioSeleccionado.equals("")) {
                    precioDouble = 0.0; // valor por defecto
                } else {
                    precioDouble = Double.parseDouble(precioSeleccionado);
                }
                // Mostrar precio
                precio_favoritos.setText(String.format(Locale.ENGLISH, "%.2f", precioDouble));

                // ====== 2) Manejar cantidad según unidad por caja ======
                Integer cantidadDouble;
                if (producto.getUnidadporcaja() == null || producto.getUnidadporcaja().equals("null")) {
                    cantidadDouble = 0; // valor por defecto
                } else {
                    cantidadDouble = Integer.parseInt(producto.getUnidadporcaja());
                }
                // The box size becomes the default quantity, and setting it fires the quantity
                // watcher, which also recomputes the total.
                cantidad_favoritos.setText(String.valueOf(cantidadDouble));

                // ====== 3) Actualizar total y stock ======
                calcularTotalFavorito();
                setStockActualFavorito(producto);
                // Puts the cursor on the quantity with all its text selected and asks for the
                // keyboard, so typing replaces the box-size default.
                if (producto.getProductoid() != "0"){
                    // Forzar foco y abrir teclado
                    EditText editText = findViewById(R.id.cantidad_favoritos);
                    editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

                    // Seleccionar todo el texto
                    editText.setSelection(0, editText.getText().length());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });




        // Favourites autocomplete. It looks the product up by exact description, the last match
        // winning, and fills price, quantity and stock as the spinner listener does, but leaves
        // the spinner on the placeholder.
        productoFavoritoAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Producto productoSeleccionado = null;

                // 1) Buscar producto en la lista por descripción
                for (Producto producto : itemsProductosFavoritos) {
                    // Exact, case-sensitive match, while the validation before adding compares
                    // descriptions ignoring case.
                    if (producto.getDescripcion().equals(productoFavoritoAutoCompleteTextView.getText().toString())) {
                        productoSeleccionado = producto;
                    }
                }

                // 2) Determinar precio según oferta o lista
                String precioSeleccionado;

                if (productoSeleccionado.getOferta().equals("1")) {
                    precioSeleccionado = productoSeleccionado.getPrecio_oferta();
                } else {
                    switch (lista) {
                        case "1":
                            precioSeleccionado = productoSeleccionado.getPreciouno();
                            break;
                        case "2":
                            precioSeleccionado = productoSeleccionado.getPreciodos();
                            break;
                        case "3":
                            precioSeleccionado = productoSeleccionado.getPreciotres();
                            break;
                        case "4":
                            precioSeleccionado = productoSeleccionado.getPreciocuatro();
                            break;
                        default:
                            precioSeleccionado = "";
                            break;
                    }
                }

                // Convertir a Double, controlando null, "null" o vacío
                Double precioDouble;
                if (precioSeleccionado == null || precioSeleccionado.equals("null") || precioSeleccionado.equals("")) {
                    precioDouble = 0.0; // valor por defecto
                } else {
                    precioDouble = Double.parseDouble(precioSeleccionado);
                }

                // 3) Mostrar precio
                precio_favoritos.setText(String.format(Locale.ENGLISH, "%.2f", precioDouble));

                // 4) Mostrar cantidad según unidad por caja
                Integer cantidadDouble;

                if (productoSeleccionado.getUnidadporcaja() == null || productoSeleccionado.getUnidadporcaja().equals("null")) {
                    cantidadDouble = 0; // valor por defecto
                } else {
                    cantidadDouble = Integer.parseInt(productoSeleccionado.getUnidadporcaja());
                }
                cantidad_favoritos.setText(String.valueOf(cantidadDouble) );

                // 5) Actualizar stock
                setStockActualFavorito(productoSeleccionado);
            }
        });



        // Recomputes the favourite total on every change to the quantity text, including the
        // setText calls made by selection and by the reset after an add.
        TextWatcher watcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calcularTotalFavorito();
            }
        };
        cantidad_favoritos.addTextChangedListener(watcher);

        // Applies the same price and quantity rules as the favourites spinner to the new-item
        // fields. The precio and cantidad watcher then computes the shown total.
        sp_producto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Producto producto = (Producto) sp_producto.getItemAtPosition(position);
                String precioSeleccionado;
                    // ====== 1) Determinar precio según oferta o lista ======
                if (producto.getOferta().equals("1")) {
                    precioSeleccionado = producto.getPrecio_oferta();
                } else {

                    switch (lista) {
                        case "1":
                            precioSeleccionado = producto.getPreciouno();
                            break;
                        case "2":
                            precioSeleccionado = producto.getPreciodos();
                            break;
                        case "3":
                            precioSeleccionado = producto.getPreciotres();
                            break;
                        case "4":
                            precioSeleccionado = producto.getPreciocuatro();
                            break;
                        default:
                            precioSeleccionado = "";
                            break;
                    }
                }
                // Convertir a Double, manejando null, "null" o vacío
                Double precioDouble;
                if (precioSeleccionado == null || precioSeleccionado.equals("null") || precioSeleccionado.equals("")) {
                    precioDouble = 0.0; // valor por defecto
                } else {
                    precioDouble = Double.parseDouble(precioSeleccionado);
                }
                // Mostrar precio
                precio.setText(String.format(Locale.ENGLISH, "%.2f", precioDouble));

                // ====== 2) Manejar cantidad según unidad por caja ======
                Integer cantidadDouble;
                if (producto.getUnidadporcaja() == null || producto.getUnidadporcaja().equals("null")) {
                    cantidadDouble = 0; // valor por defecto
                } else {
                    cantidadDouble = Integer.parseInt(producto.getUnidadporcaja());
                }
                cantidad.setText(String.valueOf(cantidadDouble));

                // ====== 3) Actualizar stock ======
                setStockActual(producto);
                EditText editText = findViewById(R.id.cantidad);
                if (producto.getProductoid() != "0"){
                    // Forzar foco y abrir teclado
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

                    // Seleccionar todo el texto
                    editText.setSelection(0, editText.getText().length());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Main autocomplete. It finds the typed product, fills price, quantity and stock, then
        // hands the choice over to the spinner.
        productoAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Producto productoSeleccionado = null;
                int num = 0;
                int posicion = 0;
                // Scans the whole catalogue. posicion ends as the index of the last exact match,
                // which is also its spinner position because both use itemsProductos.
                for (Producto producto : itemsProductos) {
                    if (producto.getDescripcion().equals(productoAutoCompleteTextView.getText().toString())) {
                        productoSeleccionado = producto;
                        posicion = num;
                    }
                    num = num + 1;
                }
                // Here the raw price string is copied without null handling or two-decimal
                // formatting, and a lista outside 1 to 4 leaves the previous price in place.
                if (productoSeleccionado.getOferta().equals("1")) {
                    precio.setText(productoSeleccionado.getPrecio_oferta());

                } else {

                    switch(lista){
                        case "1":
                            precio.setText(productoSeleccionado.getPreciouno());
                            break;
                        case "2":
                            precio.setText(productoSeleccionado.getPreciodos());
                            break;
                        case "3":
                            precio.setText(productoSeleccionado.getPreciotres());
                            break;
                        case "4":
                            precio.setText(productoSeleccionado.getPreciocuatro());
                            break;
                    }

                }
                if (productoSeleccionado.getUnidadporcaja() != null) {
                    cantidad.setText(productoSeleccionado.getUnidadporcaja());
                }
                setStockActual(productoSeleccionado);
                // Returns to spinner mode on the matched position and clears the text, so
                // carga_producto later reads the product from the spinner.
                productoAutoCompleteTextView.setVisibility(View.GONE);
                sp_producto.setVisibility(View.VISIBLE);
                sp_producto.setSelection(posicion);
                productoAutoCompleteTextView.setText("");
            }
        });



        productoAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Runs the input checks, then the stock check, which may ask for confirmation before
        // carga_producto adds the line.
        btn_add_producto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateAddProduct()) {
                    validar_faltante();
                }
            }
        });


        // All three save buttons call save(false); the flag travels unchanged through every step
        // of the chain.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    save(false);
            }
        });

        btn_save2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    save(false);
            }
        });

        btn_save_favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    save(false);
            }
        });



        // Shows the unit price with margin, precio × (1 + margen/100); cantidad only has to be
        // non-empty. Example: precio 100 and margen 20 give $ 120.00. A missing price or quantity
        // shows $ 0.
        TextWatcher watcher2 = new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!cantidad.getText().toString().equals("") && !precio.getText().toString().equals("")) {
                        if (margen.getText().toString().equals("")){
                            Double precioFinal = Double.valueOf(precio.getText().toString());
                            precio_total.setText("$ " + String.format(Locale.ENGLISH, "%.2f",precioFinal));
                        } else {
                            Double precioFinal = Double.valueOf(precio.getText().toString()) * ( (Double.valueOf(margen.getText().toString()) / 100)+1);
                            precio_total.setText("$ " + String.format(Locale.ENGLISH, "%.2f", precioFinal));
                        }
                    } else {
                        precio_total.setText("$ 0");
                    }

            }

        };
        // Registered on all three inputs so any of them refreshes the shown price; margen is
        // disabled, so in practice precio and cantidad drive it.
        cantidad.addTextChangedListener(watcher2);
        precio.addTextChangedListener(watcher2);
        margen.addTextChangedListener(watcher2);

        // Tapping the price empties it for fresh typing, which fires watcher2 and shows $ 0.
        precio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                precio.setText("");
            }
        });

    }

    /**
     * Picks the product from the spinner, or from the autocomplete text, in any letter case as the
     * validation takes it, when the spinner shows the placeholder.
     */
    private void carga_producto() {
        Producto productoSeleccionado;
        if (((Producto) sp_producto.getSelectedItem()).getProductoid().equals("0")) {
            productoSeleccionado = null;
            for (Producto producto : itemsProductos) {
                if (producto.getDescripcion().equalsIgnoreCase(productoAutoCompleteTextView.getText().toString())) {
                    productoSeleccionado = producto;
                }
            }
        } else {
            productoSeleccionado = (Producto) sp_producto.getSelectedItem();
        }

        // ====== 1) Validar si producto ya fue cargado ======
        if (existe(productoSeleccionado.getDescripcion())) {
            Toast.makeText(this, "El Producto ya fue cargado", Toast.LENGTH_SHORT).show();
            return;
        }

        // ====== 2) Crear el ProductoFactura según margen ======
        ProductoFactura nuevoProducto;

        // With a margin, the stored precio is the raw price plus margen percent and
        // preciosinganancia keeps the raw price. Example: margen 10 and precio 50 store 55.00 and
        // 50.
        if (!margen.getText().toString().equals("")) {
            Double importe = (Double.valueOf(margen.getText().toString()) * Double.valueOf(precio.getText().toString()) / 100)
                    + Double.valueOf(precio.getText().toString());
            Log.i("importe", "Precio: " + importe.toString());

            nuevoProducto = new ProductoFactura(
                    "0",
                    productoSeleccionado.getProductoid(),
                    productoSeleccionado.getDescripcion(),
                    cantidad.getText().toString(),
                    String.format(Locale.ENGLISH, "%.2f", importe),
                    precio.getText().toString(),
                    "0"
            );

        } else {

            nuevoProducto = new ProductoFactura(
                    "0",
                    productoSeleccionado.getProductoid(),
                    productoSeleccionado.getDescripcion(),
                    cantidad.getText().toString(),
                    precio.getText().toString(),
                    precio.getText().toString(),
                    "0"
            );
        }

        // ====== 3) Agregar a la lista y setear los campos repetidos ======
        productosCompra.add(nuevoProducto);
        // Same list object, not a copy, so the setters below edit the line just appended.
        ArrayList<ProductoFactura> listaProductoCompra = productosCompra;
        // Incremented before use, so after existing lines up to renglon 3 this line gets 4.
        renglon++;

        int ultimaPosicion = listaProductoCompra.size() - 1;
        listaProductoCompra.get(ultimaPosicion).setRenglon(String.valueOf(renglon));
        listaProductoCompra.get(ultimaPosicion).setComentario(comentarios.getText().toString());
        // Cost, deposit, offer data, box size and stock are copied from the catalogue product.
        // saveCompraCliente later reads the cost, and saveMovimientoStock reads the box size and
        // stock.
        listaProductoCompra.get(ultimaPosicion).setCosto(productoSeleccionado.getCosto());
        listaProductoCompra.get(ultimaPosicion).setDeposito(productoSeleccionado.getDepositouno());
        listaProductoCompra.get(ultimaPosicion).setNuevo("1");  // marca como producto nuevo
        listaProductoCompra.get(ultimaPosicion).setOferta(productoSeleccionado.getOferta());
        listaProductoCompra.get(ultimaPosicion).setPrecio_oferta(productoSeleccionado.getPrecio_oferta());
        listaProductoCompra.get(ultimaPosicion).setUnidadporcaja(productoSeleccionado.getUnidadporcaja());
        listaProductoCompra.get(ultimaPosicion).setStock_actual(productoSeleccionado.getStockactual());

        // Mostrar en consola el precio sin ganancia del primer item
        Log.i("importe", "Precio sin ganancia: " + productosCompra.get(0).getPreciosinganancia());

        // ====== 4) Reset de campos ======
        precio.setText("");
        cantidad.setText("");
        comentarios.setText("");
        sp_producto.setSelection(0);
        productoAutoCompleteTextView.setText("");
        txt_stockactual.setText("");

        // After each add, the picker switches to autocomplete mode with focus and keyboard, ready
        // for the next product.
        if (productoAutoCompleteTextView.getVisibility() == View.GONE) {
            productoAutoCompleteTextView.setVisibility(View.VISIBLE);
            sp_producto.setVisibility(View.GONE);
            sp_producto.setSelection(0);
        }
        productoAutoCompleteTextView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(productoAutoCompleteTextView, 0);
    }

    /**
     * carga_producto for the favourites picker, sharing productosCompra and renglon with it. It
     * applies the same duplicate rule and margin formula, but leaves picker mode and focus as they
     * are.
     */
    private void carga_producto_favorito() {
        Producto productoSeleccionado;
        if (((Producto) sp_producto_favoritos.getSelectedItem()).getProductoid().equals("0")) {
            productoSeleccionado = null;
            for (Producto producto : itemsProductosFavoritos) {
                if (producto.getDescripcion().equalsIgnoreCase(productoFavoritoAutoCompleteTextView.getText().toString())) {
                    productoSeleccionado = producto;
                }
            }
        } else {
            productoSeleccionado = (Producto) sp_producto_favoritos.getSelectedItem();
        }

        // ====== 1) Validar si producto ya fue cargado ======
        if (existe(productoSeleccionado.getDescripcion())) {
            Toast.makeText(this, "El Producto ya fue cargado", Toast.LENGTH_SHORT).show();
            return;
        }

        // ====== 2) Crear el ProductoFactura según margen ======
        ProductoFactura nuevoProducto;

        if (!margen.getText().toString().equals("")) {

            // Example: margen 25 on 80.00 stores 100.00 as precio and 80.00 as preciosinganancia.
            Double importe = (Double.valueOf(margen.getText().toString()) * Double.valueOf(precio_favoritos.getText().toString()) / 100) + Double.valueOf(precio_favoritos.getText().toString());

            nuevoProducto = new ProductoFactura(
                    "0",
                    productoSeleccionado.getProductoid(),
                    productoSeleccionado.getDescripcion(),
                    cantidad_favoritos.getText().toString(),
                    String.format(Locale.ENGLISH, "%.2f", importe),
                    precio_favoritos.getText().toString(),
                    "0");

        } else {
            nuevoProducto = new ProductoFactura(
                    "0",
                    productoSeleccionado.getProductoid(),
                    productoSeleccionado.getDescripcion(),
                    cantidad_favoritos.getText().toString(),         // cantidad
                    precio_favoritos.getText().toString(),           // precio
                    precio_favoritos.getText().toString(),           // preciosinganancia
                    "0");
        }

        // ====== 3) Agregar a la lista y setear los campos repetidos ======
        productosCompra.add(nuevoProducto);
        ArrayList<ProductoFactura> listaProductoCompra = productosCompra;

        int ultimaPosicion = listaProductoCompra.size() - 1;
        listaProductoCompra.get(ultimaPosicion).setNuevo("1");  // marca como producto nuevo
        renglon++;
        listaProductoCompra.get(ultimaPosicion).setRenglon(String.valueOf(renglon));
        listaProductoCompra.get(ultimaPosicion).setComentario(comentarios_favoritos.getText().toString());
        listaProductoCompra.get(ultimaPosicion).setCosto(productoSeleccionado.getCosto());
        listaProductoCompra.get(ultimaPosicion).setDeposito(productoSeleccionado.getDepositouno());
        listaProductoCompra.get(ultimaPosicion).setOferta(productoSeleccionado.getOferta());
        listaProductoCompra.get(ultimaPosicion).setPrecio_oferta(productoSeleccionado.getPrecio_oferta());
        listaProductoCompra.get(ultimaPosicion).setUnidadporcaja(productoSeleccionado.getUnidadporcaja());
        listaProductoCompra.get(ultimaPosicion).setStock_actual(productoSeleccionado.getStockactual());

        // ====== 4) Reset de campos ======
        precio_favoritos.setText("");
        cantidad_favoritos.setText("");
        comentarios_favoritos.setText("");
        sp_producto_favoritos.setSelection(0);
        productoFavoritoAutoCompleteTextView.setText("");
        txt_stockactualfavorito.setText("");
    }

    /**
     * True at the first line, loaded or new, whose description equals the given one exactly; Agua
     * and agua count as different.
     */
    private boolean existe(String producto) {
        for (ProductoFactura descripcion : productosCompra) {
            if (descripcion.getDescripcion().equals(producto)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the favourite total text, and does nothing until the favourites list has loaded.
     * With quantity and price present it asks getTotalMargenFavorito; otherwise it shows $ 0 and
     * refills the price from the selected product.
     */
    private void calcularTotalFavorito() {
        if (itemsProductosFavoritos.size() > 0) {
            // Both fields must be non-empty; the quantity's value itself does not enter the
            // result.
            if (!cantidad_favoritos.getText().toString().equals("") && !precio_favoritos.getText().toString().equals("")) {
                if (margen.getText().toString().equals("")) {
                    precio_total_favoritos.setText(
                            "$ " + getTotalMargenFavorito(false, cantidad_favoritos.getText().toString())
                    );
                } else {
                    precio_total_favoritos.setText(
                            "$ " + getTotalMargenFavorito(true, cantidad_favoritos.getText().toString())
                    );
                }
            } else {
                precio_total_favoritos.setText("$ 0");

                // Refilling here stores the product's raw price string, without the two-decimal
                // formatting the listeners apply.
                if (((Producto) sp_producto_favoritos.getSelectedItem()).getOferta().equals("1")) {
                    precio_favoritos.setText(((Producto) sp_producto_favoritos.getSelectedItem()).getPrecio_oferta());
                } else {

                    switch(lista){
                        case "1":
                            precio_favoritos.setText(((Producto) sp_producto_favoritos.getSelectedItem()).getPreciouno());
                            break;
                        case "2":
                            precio_favoritos.setText(((Producto) sp_producto_favoritos.getSelectedItem()).getPreciodos());
                            break;
                        case "3":
                            precio_favoritos.setText(((Producto) sp_producto_favoritos.getSelectedItem()).getPreciotres());
                            break;
                        case "4":
                            precio_favoritos.setText(((Producto) sp_producto_favoritos.getSelectedItem()).getPreciocuatro());
                            break;

                    }
                }
            }
        }
    }

    /**
     * Shows stock as boxes-units, for example 30 units at 12 per box as (2-6). The colour is
     * normal at or above the minimum, yellow when stock is positive but below it, and red
     * otherwise.
     */
    private void setStockActual(Producto productoSeleccionado) {
        // Si no hay stock definido, limpiar texto
        if (productoSeleccionado.getStockactual() == null) {
            txt_stockactual.setText("");
            return;
        }

        // 1) Unidades por caja
        int unidades_por_caja;
        if (productoSeleccionado.getUnidadporcaja() == null || productoSeleccionado.getUnidadporcaja().equals("null")) {
            unidades_por_caja = 1;
        } else {
            unidades_por_caja = Integer.parseInt(productoSeleccionado.getUnidadporcaja());
        }

        // 2) Stock actual
        int entero;
        if (productoSeleccionado.getStockactual() == null || productoSeleccionado.getStockactual().equals("null")) {
            entero = 0;
        } else {
            entero = Integer.parseInt(productoSeleccionado.getStockactual());
        }

        // 3) Calcular cajas y unidades
        int resultado_division;
        int resto_division;

        // The first two branches agree with plain division: 12 of 12 gives 1-0 and 5 of 12 gives
        // 0-5. A negative stock also lands in the second branch, so -3 shows as (0--3).
        if (unidades_por_caja == entero) {
            resultado_division = 1;
            resto_division = 0;
        }
        else if (unidades_por_caja > entero) {
            resultado_division = 0;
            resto_division = entero;
        }
        else {
            resultado_division = entero / unidades_por_caja;
            resto_division = entero - (resultado_division * unidades_por_caja);
        }

        // 4) Stock mínimo
        int stock_minimo;
        if (productoSeleccionado.getStockminimo() == null || productoSeleccionado.getStockminimo().equals("null")) {
            stock_minimo = 0;
        } else {
            stock_minimo = Integer.parseInt(productoSeleccionado.getStockminimo());
        }

        // 5) Lógica de presentación y colores
        if (entero >= stock_minimo) {
            txt_stockactual.setText(
                    "(" + String.valueOf(resultado_division) + "-" + String.valueOf(resto_division) + ")"
            );
            txt_stockactual.setTextColor(getResources().getColor(R.color.colorNormal));
        }
        else {
            if (entero > 0) {
                txt_stockactual.setText(
                        "(" + String.valueOf(resultado_division) + "-" + String.valueOf(resto_division) + ")"
                );
                txt_stockactual.setTextColor(getResources().getColor(R.color.YELLOW));
            }
            else {
                txt_stockactual.setText(
                        "(" + String.valueOf(resultado_division) + "-" + String.valueOf(resto_division) + ")"
                );
                txt_stockactual.setTextColor(getResources().getColor(R.color.RED));
            }
        }
    }



    /**
     * Starts the save only when a new line exists. existe_producto then sends one request per new
     * line, and their answers drive everything after.
     */
    private void save(Boolean impresion) {

        if (validateCompra()) {
            this.progress1 = ProgressDialog.show(this, "Guardando Compra...", "Por favor, espere..", true);
            existe_producto(impresion);
        }
    }

    /**
     * Called at the end of the save chain on success and on failure. It always dismisses the
     * dialog. Only "si", the first time, opens EdicionCompraActivity with the purchase extras and
     * closes this screen; "no" or a message text leaves the user here.
     */
    public void saveFinalizado(String respuesta, Boolean impresion) {

        progress1.dismiss();

        if (respuesta.equals("si") && !finalizado) {
                finalizado = true;

                Intent i = new Intent().setClass(this, EdicionCompraActivity.class);
                i.putExtra("compraid",String.valueOf(idCompra));
                i.putExtra("margen",margen.getText().toString());
                i.putExtra("cliente",ls_cliente);
                i.putExtra("clienteid",cod_cliente);
                i.putExtra("fecha",ls_fecha);
                i.putExtra("pagado",pagado);
                i.putExtra("localidad",localidad);
                i.putExtra("telefono",telefono);
                i.putExtra("direccion",direccion);
                startActivity(i);
                finish();
        }
    }

    /**
     * Same boxes-units text and colours as setStockActual, written to the favourites stock view.
     */
    private void setStockActualFavorito(Producto productoSeleccionado) {
        // Si no hay stock definido, limpiar texto
        if (productoSeleccionado.getStockactual() == null) {
            txt_stockactualfavorito.setText("");
            return;
        }

        // 1) Medida por caja
        int unidades_por_caja;
        if (productoSeleccionado.getUnidadporcaja() == null ||
                productoSeleccionado.getUnidadporcaja().equals("null")) {

            unidades_por_caja = 1;
        } else {
            unidades_por_caja = Integer.parseInt(productoSeleccionado.getUnidadporcaja());
        }

        // 2) Stock actual
        int entero;
        if (productoSeleccionado.getStockactual() == null ||
                productoSeleccionado.getStockactual().equals("null")) {
            entero = 0;
        } else {
            entero = Integer.parseInt(productoSeleccionado.getStockactual());
        }

        // 3) Cálculo de cajas y unidades restantes
        int resultado_division;
        int resto_division;

        if (unidades_por_caja == entero) {
            resultado_division = 1;
            resto_division = 0;
        } else if (unidades_por_caja > entero) {
            resultado_division = 0;
            resto_division = entero;
        } else {
            resultado_division = entero / unidades_por_caja;
            resto_division = entero - (resultado_division * unidades_por_caja);
        }

        // 4) Stock mínimo
        int minimo;
        if (productoSeleccionado.getStockminimo() == null ||
                productoSeleccionado.getStockminimo().equals("null")) {

            minimo = 0;
        } else {
            minimo = Integer.parseInt(productoSeleccionado.getStockminimo());
        }

        // 5) Lógica de colores y texto
        if (entero >= minimo) {
            txt_stockactualfavorito.setText(
                    "(" + String.valueOf(resultado_division) + "-" + String.valueOf(resto_division) + ")"
            );
            txt_stockactualfavorito.setTextColor(getResources().getColor(R.color.colorNormal));
        }
        else {
            if (entero > 0) {
                txt_stockactualfavorito.setText(
                        "(" + String.valueOf(resultado_division) + "-" + String.valueOf(resto_division) + ")"
                );
                txt_stockactualfavorito.setTextColor(getResources().getColor(R.color.YELLOW));
            } else {
                txt_stockactualfavorito.setText(
                        "(" + String.valueOf(resultado_division) + "-" + String.valueOf(resto_division) + ")"
                );
                txt_stockactualfavorito.setTextColor(getResources().getColor(R.color.RED));
            }
        }
    }


    /**
     * Counts only the new lines, so a purchase with nothing added does not start the chain.
     */
    private boolean validateCompra() {


        for (ProductoFactura linea : productosCompra) {
            if (linea.getNuevo().equals("1")) {
                return true;
            }
        }

        Toast.makeText(this, "Debe ingresar al menos un producto", Toast.LENGTH_SHORT).show();
        return false;
    }
    /**
     * Checks in order: a product (autocomplete text matching a favourite, or else a spinner choice
     * past the placeholder), a quantity above zero and a non-empty price. It shows one toast for
     * the first failure.
     */
    private boolean validateAddProductFavorito() {
        Boolean validate = true;

        if (validateAutoProductoFavorito(productoFavoritoAutoCompleteTextView)) {

        } else if (validateSpinner(sp_producto_favoritos)) {

        } else {
            Toast.makeText(this, "Debe seleccionar un producto", Toast.LENGTH_SHORT).show();
            validate = false;
            return validate;
        }

        if (cantidad_favoritos.getText().toString().equals("")) {
            Toast.makeText(this, "Debe ingresar la cantidad", Toast.LENGTH_SHORT).show();
            validate = false;
            return validate;
        } else if(Double.valueOf(cantidad_favoritos.getText().toString()) <= 0){
            Toast.makeText(this, "Debe ingresar la cantidad", Toast.LENGTH_SHORT).show();
            validate = false;
            return validate;
        }

        if (precio_favoritos.getText().toString().equals("")) {
            Toast.makeText(this, "Debe ingresar el precio", Toast.LENGTH_SHORT).show();
            validate = false;
            return validate;
        }

        return validate;
    }

    /**
     * True when the spinner is not INVISIBLE and is past the placeholder at position 0; a GONE
     * spinner is still judged by its position.
     */
    private boolean validateSpinner(Spinner spinner) {
        if (spinner.getVisibility() == View.INVISIBLE) {
            return false;
        }

        if (spinner.getSelectedItemPosition() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Same three checks as validateAddProductFavorito, against the catalogue picker.
     */
    private boolean validateAddProduct() {
        Boolean validate = true;

        if (validateAutoProducto(productoAutoCompleteTextView)) {

        } else if (validateSpinner(sp_producto)) {

        } else {
            Toast.makeText(this, "Debe seleccionar un producto", Toast.LENGTH_SHORT).show();
            validate = false;
            return validate;
        }

        if (cantidad.getText().toString().equals("")) {
            Toast.makeText(this, "Debe ingresar la cantidad", Toast.LENGTH_SHORT).show();
            validate = false;
            return validate;
        } else if(Double.valueOf(cantidad.getText().toString()) <= 0){
            Toast.makeText(this, "Debe ingresar la cantidad", Toast.LENGTH_SHORT).show();
            validate = false;
            return validate;
        }

        if (precio.getText().toString().equals("")) {
            Toast.makeText(this, "Debe ingresar el precio", Toast.LENGTH_SHORT).show();
            validate = false;
            return validate;
        }

        return validate;
    }

    /**
     * Returns false on a shortage and stores its size in li_restante; stock 8 and quantity 12 give
     * 4. The autocomplete path matches descriptions ignoring case, and the spinner path treats a
     * null stock as 0.
     */
    private boolean existCantidad() {
        if (validateAutoProducto(productoAutoCompleteTextView)) {
            for (Producto descripcion : itemsProductos) {
                if (descripcion.getDescripcion().toLowerCase().equals(productoAutoCompleteTextView.getText().toString().toLowerCase())
                        && Integer.valueOf(descripcion.getStockactual()) < Integer.valueOf(cantidad.getText().toString())) {
                    li_restante = (Integer.valueOf(cantidad.getText().toString())) -
                            (Integer.valueOf(descripcion.getStockactual()));
                    return false;
                }
            }

        } else if (validateSpinner(sp_producto)) {
            Producto producto = (Producto) sp_producto.getSelectedItem();
            Integer cant_stock = 0;
            if (producto.getStockactual() == null) {
                cant_stock = 0;
            } else {
                cant_stock = Integer.valueOf(producto.getStockactual());
            }

            if (cant_stock < Integer.valueOf(cantidad.getText().toString())) {

                li_restante = (Integer.valueOf(cantidad.getText().toString())) - cant_stock;

                return false;
            }
        } else {
            // With neither picker valid it reports a shortage and leaves li_restante as before.
            // validar_faltante only runs after validateAddProduct, which requires one of the two
            // pickers to be valid.
            return false;
        }

        return true;
    }

    /**
     * On a shortage it asks whether to continue before adding; otherwise it adds at once.
     */
    private void validar_faltante() {
        if (!existCantidad()) {
            // li_restante is null only before the first shortage, so the message then shows 0.
            if(li_restante ==null){
                li_restante =0;
            }
            AlertDialog dialog2 = new AlertDialog.Builder(activity, R.style.MyDialogTheme).create();
            dialog2.setTitle("Faltante");
            dialog2.setMessage("Hay un faltante de " + li_restante + " productos. Desea Continuar?");
            dialog2.setButton(DialogInterface.BUTTON_POSITIVE, "SI",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog2, int which) {
                            dialog2.dismiss();
                            carga_producto();
                        }
                    });
            dialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog2, int which) {
                            dialog2.dismiss();
                        }
                    });
            dialog2.show();
            // AlertDialog returns its buttons only after show, so the colouring has to follow it.
            dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
            dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
        } else {
            carga_producto();
        }
    }

    /**
     * existCantidad for the favourites picker, storing the shortage in li_restante_favorito.
     */
    private boolean existCantidadFavorito() {
        if (validateAutoProductoFavorito(productoFavoritoAutoCompleteTextView)) {
            for (Producto descripcion : itemsProductosFavoritos) {
                if (descripcion.getDescripcion().toLowerCase().equals(productoFavoritoAutoCompleteTextView.getText().toString().toLowerCase())
                        && Integer.valueOf(descripcion.getStockactual()) < Integer.valueOf(cantidad_favoritos.getText().toString())) {
                    li_restante_favorito = (Integer.valueOf(cantidad_favoritos.getText().toString())) -
                            (Integer.valueOf(descripcion.getStockactual()));
                    return false;
                }
            }

        } else if (validateSpinner(sp_producto_favoritos)) {
            Producto producto = (Producto) sp_producto_favoritos.getSelectedItem();
            Integer cant_stock = 0;
            if (producto.getStockactual() == null) {
                cant_stock = 0;
            } else {
                cant_stock = Integer.valueOf(producto.getStockactual());
            }

            if (cant_stock < Integer.valueOf(cantidad_favoritos.getText().toString())) {

                li_restante_favorito = (Integer.valueOf(cantidad_favoritos.getText().toString())) - cant_stock;

                return false;
            }
        } else {
            return false;
        }

        return true;
    }


    /**
     * validar_faltante for the favourites picker; SI adds through carga_producto_favorito.
     */
    private void faltante_favorito() {
        if (!existCantidadFavorito()) {
            if(li_restante_favorito ==null){
                li_restante_favorito =0;
            }
            AlertDialog dialog2 = new AlertDialog.Builder(activity, R.style.MyDialogTheme).create();
            dialog2.setTitle("Faltante");
            dialog2.setMessage("Hay faltante de " + li_restante_favorito + ". Desea Continuar?");
            dialog2.setButton(DialogInterface.BUTTON_POSITIVE, "SI",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog2, int which) {
                            dialog2.dismiss();
                            carga_producto_favorito();
                        }
                    });
            dialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog2, int which) {
                            dialog2.dismiss();
                        }
                    });
            dialog2.show();
            dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
            dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
        } else {
            carga_producto_favorito();
        }
    }

    /**
     * True when the view is not INVISIBLE, the text is non-empty and it equals some favourite's
     * description ignoring case; the whole list is scanned even after a match.
     */
    private boolean validateAutoProductoFavorito(AutoCompleteTextView textView) {
        if (textView.getVisibility() == View.INVISIBLE) {
            return false;
        }
        if (textView.getText().toString().equals("")) {
            return false;
        }
        boolean valido = false;
        for (Producto descripcion : itemsProductosFavoritos) {
            if (descripcion.getDescripcion().toLowerCase().equals(textView.getText().toString().toLowerCase())) {
                valido = true;
            }
        }
        return valido;
    }

    private boolean validateAutoProducto(AutoCompleteTextView textView) {
        if (textView.getVisibility() == View.INVISIBLE) {
            return false;
        }
        if (textView.getText().toString().equals("")) {
            return false;
        }
        boolean valido = false;
        for (Producto descripcion : itemsProductos) {
            if (descripcion.getDescripcion().toLowerCase().equals(textView.getText().toString().toLowerCase())) {
                valido = true;
            }
        }
        return valido;
    }




    /**
     * Back never leaves directly. The dialog's SI opens EdicionCompraActivity with the purchase
     * extras except telefono and direccion and finishes this screen, dropping unsaved lines; NO
     * stays here.
     */
    @Override
    public void onBackPressed() {
            final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogTheme).create();
            dialog.setTitle("Agregar Item venta");
            dialog.setMessage("¿Desea salir de la pantalla?");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "SI",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog1, int which) {
                            dialog1.dismiss();
                            Intent i = new Intent().setClass(AgregarItemFacturaActivity.this, EdicionCompraActivity.class);
                            i.putExtra("compraid",String.valueOf(idCompra));
                            i.putExtra("margen",margen.getText().toString());
                            i.putExtra("cliente",ls_cliente);
                            i.putExtra("clienteid",cod_cliente);
                            i.putExtra("fecha",ls_fecha);
                            i.putExtra("pagado",pagado);
                            i.putExtra("localidad",localidad);
                            startActivity(i);
                            finish();
                        }
                    });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
        }

    /**
     * With a margin it returns price × (margen/100 + 1), so 80 with margen 25 gives 100.00.
     * Without one, it resets the price from the spinner's product and returns that price
     * formatted.
     */
    private String getTotalMargenFavorito(boolean conMargen, String cantidadTexto) {
        if (conMargen) {
            Double importe = Double.parseDouble(precio_favoritos.getText().toString())
                    * (Double.parseDouble(margen.getText().toString()) / 100 + 1);
            return String.format(Locale.ENGLISH, "%.2f", importe);
        }
        // The spinner's item decides here. While it sits on the placeholder the result is 0.00,
        // whatever the autocomplete holds.
        if (((Producto) sp_producto_favoritos.getSelectedItem()).getProductoid().equals("0")) {
            return "0.00";
        }
        if (((Producto) sp_producto_favoritos.getSelectedItem()).getOferta().equals("1")) {
            precio_favoritos.setText(((Producto) sp_producto_favoritos.getSelectedItem()).getPrecio_oferta());
        } else {
            switch (lista) {
                case "1":
                    precio_favoritos.setText(((Producto) sp_producto_favoritos.getSelectedItem()).getPreciouno());
                    break;
                case "2":
                    precio_favoritos.setText(((Producto) sp_producto_favoritos.getSelectedItem()).getPreciodos());
                    break;
                case "3":
                    precio_favoritos.setText(((Producto) sp_producto_favoritos.getSelectedItem()).getPreciotres());
                    break;
                case "4":
                    precio_favoritos.setText(((Producto) sp_producto_favoritos.getSelectedItem()).getPreciocuatro());
                    break;
            }
        }
        Double importe = Double.valueOf(precio_favoritos.getText().toString());
        return String.format(Locale.ENGLISH, "%.2f", importe);
    }


    /**
     * Adds the placeholder off the UI thread, then on the UI thread binds the catalogue to
     * sp_producto and the autocomplete and starts the favourites load, so favourites always follow
     * the catalogue.
     */
    class loadProductoItemsTask extends AsyncTask<String, Integer, String> {

        private final Context context;

        public loadProductoItemsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {



        }

        @Override
        protected String doInBackground(String... params) {

            // The id "0" placeholder at index 0 is what validateSpinner, carga_producto and
            // getTotalMargenFavorito treat as no selection.
            itemsProductos.add(0, new Producto("0", "Ingrese un Producto", ""));
            itemsProductos.get(0).setOferta("0");
            itemsProductos.get(0).setPrecio_oferta("0.00");

            runOnUiThread(new Runnable() {
                public void run() {
                    int i = 0;
                    SpinAdapterOpcionProductoAgregar adapter_producto = new SpinAdapterOpcionProductoAgregar(
                            activity,
                            context.getApplicationContext(),
                            R.layout.spinner_image,
                            itemsProductos);

                    adapter_producto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_producto.setAdapter(adapter_producto);
                    sp_producto.setSelection(0);


                    // The autocomplete offers descriptions in catalogue order, placeholder text
                    // included.
                    String[] items = new String[itemsProductos.size()];

                    for (Producto descripcion : itemsProductos) {
                        items[i] = descripcion.getDescripcion();
                        i++;
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>
                            (AgregarItemFacturaActivity.this, android.R.layout.simple_list_item_1, items);
                    productoAutoCompleteTextView.setAdapter(adapter);
                    // Threshold 1 shows suggestions from the first typed character.
                    productoAutoCompleteTextView.setThreshold(1);
                    cargarDatos_favoritos(getApplicationContext());



                }
            });

            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }


        /**
         * Dismisses the loading dialog when the catalogue task ends; the favourites task dismisses
         * it again at the end of its own binding.
         */
        @Override
        protected void onPostExecute(String result) {

            progress1.dismiss();

        }
    }


    /**
     * Same binding for the favourites list, ending the load chain with the dialog's dismissal.
     */
    class loadProductoFavoritoItemsTask extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(final String... params) {

            itemsProductosFavoritos.add(0, new Producto("0", "Ingrese un Producto", ""));
            itemsProductosFavoritos.get(0).setOferta("0");
            itemsProductosFavoritos.get(0).setPrecio_oferta("0.00");


            runOnUiThread(new Runnable() {

                public void run() {
                    int i=0;

                    SpinAdapterOpcionProductoAgregar adapter_producto = new SpinAdapterOpcionProductoAgregar(activity,
                            getApplicationContext(),
                            R.layout.spinner_image,
                            itemsProductosFavoritos);
                    adapter_producto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_producto_favoritos.setAdapter(adapter_producto);
                    sp_producto_favoritos.setSelection(0);


                    String[] items = new String[itemsProductosFavoritos.size()];

                    for (Producto descripcion : itemsProductosFavoritos) {
                        items[i] = descripcion.getDescripcion() ;
                        i++;
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>
                            (AgregarItemFacturaActivity.this, android.R.layout.simple_list_item_1, items);
                    productoFavoritoAutoCompleteTextView.setAdapter(adapter);
                    productoFavoritoAutoCompleteTextView.setThreshold(1);
                    progress1.dismiss();
                }
            });

            return "";
        }

        @Override
        protected void onPostExecute(String s) {


        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * First save step. For each new line it asks existe_producto_compra about the product on this
     * purchase, and the answer routes the line to a quantity update or an insert.
     */
    private Void existe_producto (Boolean impresion) {

        // Resets the shared save state so a new attempt after a failure starts from zero.
        lb_error = false;
        precios = 0.0;
        lineasPendientes = 0;
        int i = 0;

        for (ProductoFactura productoCompra : productosCompra) {

            if (productoCompra.getNuevo().equals("1")) {
                // Volley delivers answers on the main thread, which this loop occupies, so the
                // count is complete before any answer decrements it.
                lineasPendientes++;
                Map<String, String> params = new HashMap<String, String>();
                params.put("idcompra", String.valueOf(this.idCompra));
                params.put("productoid", productoCompra.getProductoid());

                JSONObject jsonObject1 = new JSONObject(params);
                Log.d(TAG, jsonObject1.toString());

                // URL-encodes each pair as key=value and joins the pairs with &. HashMap iteration
                // order is not fixed, so the parameter order may vary.
                StringBuilder requestBody = new StringBuilder();
                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                        requestBody.append('=');
                        requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                        requestBody.append('&');
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Encoding not supported: " + "utf-8", e);
                }
                int length = requestBody.length();
                // Drops the trailing &; with no pairs the length stays 0.
                requestBody.setLength(Math.max(length - 1, 0));
                // Parameters travel in the query string, and the request body is null.
                String url_var = "https://ventas.example/app_gestion/existe_producto_compra.php?" + requestBody;
                Log.d(TAG, url_var);

                // i1 and largo are only forwarded; the pending count, not these values, decides
                // when saveCompra runs.
                final int i1 = i;
                final Boolean salir = impresion;
                final int largo = productosCompra.size();
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,
                        null,
                        new Response.Listener<JSONObject>(){


                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuesta(response,getApplicationContext(),salir,productoCompra,i1, largo);
                            }
                        },
                        new Response.ErrorListener() {


                            // A network failure marks the save failed and ends it with no. Answers
                            // still pending then find lb_error set and go no further.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                lb_error = true;
                                Log.d(TAG, "Existe producto - Error Volley: "+error.getMessage());

                                saveFinalizado("no",salir);
                            }
                        }
                )

                {
                    // Declares a JSON content type although the body is null; the same override
                    // repeats on the other requests.
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }


                }
                )
                ;

                // Up to 5 retries. With the default backoff multiplier of 1, the timeout doubles
                // on each try: 50 s, 100 s, 200 s and so on.
                myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,5,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
            i = i + 1;
        }
        return null;
    }


    /**
     * Routes one line by estado: "1" sends only its quantity through actualizar_cantidad, "2"
     * sends the full line through saveCompraCliente, and other values do nothing.
     */
    private void procesarRespuesta(JSONObject respuesta, Context context, Boolean impresion, ProductoFactura productoCompra, int i, int largo){
        try {
            String estado = respuesta.getString("estado");
            switch (estado) {
                case "1":
                    actualizar_cantidad(impresion,productoCompra,i,largo);

                    break;
                case "2":
                    saveCompraCliente (impresion,productoCompra,i, largo);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the line's raw-price amount to precios, then inserts the full line with descuento 0.00,
     * cantidad_original equal to cantidad and aplica_descuento 0.
     */
    private Void saveCompraCliente (Boolean impresion,ProductoFactura productoCompra, int i, int largo ){

         // preciosinganancia × cantidad, so 50 × 2 adds 100. A line that goes through
         // actualizar_cantidad adds the same amount.
         precios = precios + (Double.parseDouble(productoCompra.getPreciosinganancia()) * Double.parseDouble(productoCompra.getCantidad()));
         Map<String, String> params = new HashMap<String, String>();
            params.put("idcompra", String.valueOf(this.idCompra));
            params.put("productoid", productoCompra.getProductoid());
            params.put("cantidad", productoCompra.getCantidad());
            params.put("precio", productoCompra.getPrecio());
            params.put("preciosinganancia", productoCompra.getPreciosinganancia());
            params.put("descuento",  "0.00");
            params.put("cantidad_original", productoCompra.getCantidad());
            params.put("aplica_descuento", "0");
            params.put("renglon", productoCompra.getRenglon());
            // costo_producto and comentario come from the values copied onto the line when it was
            // added.
            params.put("costo_producto", productoCompra.getCosto());
            params.put("comentario",productoCompra.getComentario());

            JSONObject jsonObject1 = new JSONObject(params);
            Log.d(TAG, jsonObject1.toString());

            StringBuilder requestBody = new StringBuilder();
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                    requestBody.append('=');
                    requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                    requestBody.append('&');
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Encoding not supported: " + "utf-8", e);
            }
            int length = requestBody.length();
            requestBody.setLength(Math.max(length - 1, 0));
            String url_var = "https://ventas.example/app_gestion/agregar_producto_compra_vendedor.php?" + requestBody;
            Log.d(TAG, url_var);

            final int i1 = i;
            final Boolean salir = impresion;
            final int largo1 = largo;
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.GET, url_var,
                    null,
                    new Response.Listener<JSONObject>() {


                        @Override
                        public void onResponse(JSONObject response) {
                            // The answer goes to the five-argument procesarRespuesta, which counts
                            // lineasPendientes down.
                            procesarRespuesta(response,getApplicationContext(),salir,i1, largo1);
                        }
                    },
                    new Response.ErrorListener() {


                        @Override
                        public void onErrorResponse(VolleyError error) {
                            lb_error = true;
                            Log.d(TAG, "Producto compra - Error Volley: "+error.getMessage());

                            saveFinalizado("no",salir);
                        }
                    }
            )

            {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }


            }
            )
            ;

            myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,5,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return null;
    }

    /**
     * Shared response handler for inserting a line. It continues to saveCompra only when every new
     * line has answered and nothing has failed so far. Estado "2" shows the server message and
     * ends the save with "no".
     */
    private void procesarRespuesta(JSONObject respuesta, Context context, Boolean impresion, int i, int largo){
        try {
            String estado = respuesta.getString("estado");
            // mensaje is read before the switch, so an answer without it throws JSONException into
            // the catch and the chain stops there.
            String mensaje = respuesta.getString("mensaje");
            switch (estado) {
                case "1":
                    if (!lb_error) {
                        if (--lineasPendientes == 0) {
                            saveCompra(impresion);
                        }
                    }
                    break;
                case "2":
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no",impresion);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the line into precios as saveCompraCliente does, but sends only idcompra, productoid
     * and cantidad to agregar_cantidad_item.
     */
    private void actualizar_cantidad(Boolean impresion,ProductoFactura productoCompra, int i, int largo){


        precios = precios + (Double.parseDouble(productoCompra.getPreciosinganancia()) * Double.parseDouble(productoCompra.getCantidad()));

        Map<String, String> params = new HashMap<String, String>();
        params.put("idcompra", String.valueOf(this.idCompra));
        params.put("productoid", productoCompra.getProductoid());
        params.put("cantidad", productoCompra.getCantidad());

        JSONObject jsonObject1 = new JSONObject(params);
        Log.d(TAG, jsonObject1.toString());

        StringBuilder requestBody = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                requestBody.append('=');
                requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                requestBody.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        int length = requestBody.length();
        requestBody.setLength(Math.max(length - 1, 0));
        String url_var = "https://ventas.example/app_gestion/agregar_cantidad_item.php?" + requestBody;
        Log.d(TAG, url_var);

        final int i1 = i;
        final int largocant = largo ;
        final Boolean salir = impresion;

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.GET, url_var,
                null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaactualizar_cantidad(response, getApplicationContext(), salir, i1, largocant );
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        lb_error = true;
                        Log.d(TAG, "Actualizar cantidad - Error Volley: " + error.getMessage());

                        saveFinalizado("no",salir);
                    }
                }
        )

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        }
        )
        ;

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Same countdown as procesarRespuesta. The last pending line to answer "1" with no failure so
     * far calls saveCompra, and "2" shows the server message and ends with no.
     */
    private void procesarRespuestaactualizar_cantidad(JSONObject respuesta, Context context, Boolean impresion, int i, int largo){
        try {
            String estado = respuesta.getString("estado");
            String mensaje = respuesta.getString("mensaje");
            switch (estado) {
                case "1":
                    if (!lb_error) {
                        // Decrements only while no error is set, so after a failure the count
                        // stays above zero and saveCompra is not reached.
                        if (--lineasPendientes == 0) {
                            saveCompra(impresion);
                        }
                    }
                    break;
                case "2":
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no",impresion);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the purchase id and precios with two decimals to actualizar_total_alta; 130 is sent as
     * 130.00.
     */
    private Void saveCompra(boolean impresion) {


            Map<String, String> params = new HashMap<String, String>();
            params.put("id", String.valueOf(this.idCompra));
            params.put("total", String.format(Locale.ENGLISH, "%.2f",precios));

            JSONObject jsonObject1 = new JSONObject(params);
            Log.d(TAG, jsonObject1.toString());

            StringBuilder requestBody = new StringBuilder();
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                    requestBody.append('=');
                    requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                    requestBody.append('&');
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Encoding not supported: " + "utf-8", e);
            }
            int length = requestBody.length();
            requestBody.setLength(Math.max(length - 1, 0));
            String url_var = "https://ventas.example/app_gestion/actualizar_total_alta.php?" + requestBody;
            Log.d(TAG, url_var);

            final Boolean salir = impresion;
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.GET, url_var,
                    null,
                    new Response.Listener<JSONObject>() {


                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuestaCompra(response,getApplicationContext(),salir);
                        }
                    },
                    new Response.ErrorListener() {


                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Compra - Error Volley: "+error.getMessage());
                            lb_error = true;
                            saveFinalizado("no",impresion);
                        }
                    }
            )

            {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }


            }
            )
            ;

            myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,5,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return null;
    }

    /**
     * On success it branches on pagado: "si" enters the payment chain at cargarDatos_comprasMax,
     * and anything else goes to saveSaldo. Both branches meet again at savecomision, and the
     * suffix only tags the error toast.
     */
    private void procesarRespuestaCompra(JSONObject respuesta, Context context, boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            String mensaje = respuesta.getString("mensaje");
            mensaje = mensaje + " - Total Suma";
            switch (estado) {
                case "1":

                    if (!lb_error) {
                        if (pagado.equals("si")) {
                            cargarDatos_comprasMax(context, impresion);
                        } else {
                            saveSaldo(impresion);
                        }
                    }

                    break;
                case "2":
                    Log.d(TAG, "error total suma");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no",impresion);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads parameter 5 as idPago and then saves that same value back; the payment follows.
     */
    public void cargarDatos_comprasMax(Context context, Boolean impresion) {

            // The parameter number travels in the query string of a POST with no body and Volley's
            // default retry policy.
            String url_var = "https://ventas.example/app_gestion/obtener_un_parametro_mas.php?parametro=" + "5";
            Log.d(TAG, url_var);

            final Boolean salir = impresion;

            VolleySingleton.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url_var, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuestaGetCompra(response, context, salir);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            lb_error = true;
                            Log.d(TAG, "Error Volley ult nro compra: " + error.getMessage());
                            saveFinalizado("no",salir);
                        }
                    }
            ));

    }


    /**
     * Overload used by the save chain, separate from the two-argument one used while loading. It
     * keeps the last valor of the parametro array as idPago and then calls saveParametroMas even
     * when lb_error is set; an empty array leaves idPago unchanged.
     */
    private Void procesarRespuestaGetCompra(JSONObject response, Context context, Boolean impresion) {


        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":

                    JSONArray compra = response.getJSONArray("parametro");

                    for (int i = 0; i < compra.length(); i++) {
                        JSONObject compra1 = compra.getJSONObject(i);

                        // Each entry overwrites idPago while no error is set, so the last entry
                        // wins.
                        if (!lb_error) {
                            idPago = Long.parseLong(compra1.getString("valor"));
                        }
                    }


                    saveParametroMas(context,impresion);
                    break;
                case "2":
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no",impresion);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Sends parametro 5 and idPago through actualizar_parametro; its handler moves on to savePago
     * only while lb_error is clear.
     */
    private void saveParametroMas(Context context, boolean impresion) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("parametro", "5");
        params.put("valor", String.valueOf(this.idPago));

        JSONObject jsonObject1 = new JSONObject(params);
        Log.d(TAG, jsonObject1.toString());

        StringBuilder requestBody = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                requestBody.append('=');
                requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                requestBody.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        int length = requestBody.length();
        requestBody.setLength(Math.max(length - 1, 0));
        String url_var = "https://ventas.example/app_gestion/actualizar_parametro.php?" + requestBody;
        Log.d(TAG, url_var);

        final Boolean salir = impresion;

        VolleySingleton.getInstance(context).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.GET, url_var,
                null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaParametroMas(response, context, salir);
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "error nro compra - Error Volley: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no",salir);
                    }
                }
        )

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        }
        )
        ;

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


    private void procesarRespuestaParametroMas(JSONObject respuesta, Context context, boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            String mensaje = respuesta.getString("mensaje");
            switch (estado) {
                case "1":

                    if (!lb_error) {
                        savePago(impresion);
                    }
                    break;
                case "2":
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no",impresion);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the payment with id idPago for precios, with the customer as idproveedor; pagado,
     * tipo, comprobante, idvendedor, margen and saldo are fixed values.
     */
    private void savePago(boolean impresion) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(this.idPago));
        params.put("total", String.format(Locale.ENGLISH, "%.2f", precios));
        params.put("idproveedor", cod_cliente);
        params.put("pagado", "si");
        params.put("tipo", "1");
        params.put("comprobante", "3");
        params.put("idvendedor", "1");
        params.put("margen", "0");
        params.put("saldo", "0");

        JSONObject jsonObject1 = new JSONObject(params);
        Log.d(TAG, jsonObject1.toString());

        StringBuilder requestBody = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                requestBody.append('=');
                requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                requestBody.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        int length = requestBody.length();
        requestBody.setLength(Math.max(length - 1, 0));
        String url_var = "https://ventas.example/app_gestion/agregar_compras.php?" + requestBody;
        Log.d(TAG, url_var);

        final Boolean salir = impresion;
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,
                null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaPago(response, getApplicationContext(), salir);
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Pago - Error Volley: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no",salir);
                    }
                }
        )

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        }
        )
        ;

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    private void procesarRespuestaPago(JSONObject respuesta, Context context, boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            String mensaje = respuesta.getString("mensaje");
            switch (estado) {
                case "1":

                    if (!lb_error) {
                        savePagoFactura(impresion);
                    }
                    break;
                case "2":
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no",impresion);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Links the payment to this purchase, with id_factura as idCompra and id_pago as idPago;
     * success then reads the cash total.
     */
    private void savePagoFactura(boolean impresion) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("id_factura", String.valueOf(this.idCompra));
        params.put("id_pago", String.valueOf(this.idPago));

        JSONObject jsonObject1 = new JSONObject(params);
        Log.d(TAG, jsonObject1.toString());

        StringBuilder requestBody = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                requestBody.append('=');
                requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                requestBody.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        int length = requestBody.length();
        requestBody.setLength(Math.max(length - 1, 0));
        String url_var = "https://ventas.example/app_gestion/agregar_pagos.php?" + requestBody;
        Log.d(TAG, url_var);

        final Boolean salir = impresion;
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,
                null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaPagoFactura(response, getApplicationContext(), salir);
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Pago - Error Volley: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no",salir);
                    }
                }
        )

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        }
        )
        ;

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


    private void procesarRespuestaPagoFactura(JSONObject respuesta, Context context, boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            String mensaje = respuesta.getString("mensaje");
            switch (estado) {
                case "1":

                    if (!lb_error) {
                        cargar_total_caja(impresion);
                    }
                    break;
                case "2":
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no",impresion);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds precios to the cash total just read and records the entry. With total 1000 and precios
     * 130, total_dinero is sent as 1130.0.
     */
    private void saveCaja(boolean impresion) {

        // Comes from the list loaded at start; with an empty list nro_operacion keeps its previous
        // value.
        if (maxoperacion.size() > 0){
            nro_operacion = maxoperacion.get(0).getNro_operacion();
        }

        totalCaja = totalCaja + precios;

        Map<String, String> params = new HashMap<String, String>();
        params.put("tipo_operacion", "1");
        params.put("nombre", ls_cliente);
        // String.valueOf gives one or more decimals, such as 130.0, unlike the two-decimal format
        // the other steps send.
        params.put("importe", String.valueOf(precios));
        params.put("nro_operacion", nro_operacion);
        params.put("total_dinero", String.valueOf(totalCaja));

        JSONObject jsonObject1 = new JSONObject(params);
        Log.d(TAG, jsonObject1.toString());

        StringBuilder requestBody = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                requestBody.append('=');
                requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                requestBody.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        int length = requestBody.length();
        requestBody.setLength(Math.max(length - 1, 0));
        String url_var = "https://ventas.example/app_gestion/agregar_caja.php?" + requestBody;
        Log.d(TAG, url_var);

        final Boolean salir = impresion;

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,
                null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaCaja(response, getApplicationContext(), salir);
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Caja - Error Volley: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no", salir);
                    }
                }
        )

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        }
        )
        ;

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }



    /**
     * A successful cash entry continues to savecomision, joining the unpaid branch.
     */
    private void procesarRespuestaCaja(JSONObject respuesta, Context context, boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            String mensaje = respuesta.getString("mensaje");
            switch (estado) {
                case "1":

                    if (!lb_error) {
                        savecomision(impresion);
                    }
                    break;
                case "2":
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no",impresion);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unpaid branch: sends precios with two decimals as saldocuenta for the customer id to
     * suma_saldo; success continues to savecomision.
     */
    private Void saveSaldo(Boolean impresion) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("id", cod_cliente);
        params.put("saldocuenta", String.format(Locale.ENGLISH, "%.2f",precios));

        JSONObject jsonObject1 = new JSONObject(params);
        Log.d(TAG, jsonObject1.toString());

        StringBuilder requestBody = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                requestBody.append('=');
                requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                requestBody.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        int length = requestBody.length();
        requestBody.setLength(Math.max(length - 1, 0));
        String url_var = "https://ventas.example/app_gestion/suma_saldo.php?" + requestBody;
        Log.d(TAG, url_var);

        final Boolean salir = impresion;
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,
                null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaSaldo(response,getApplicationContext(),salir);
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Saldo - Error Volley: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no",salir);
                    }
                }
        )

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        }
        )
        ;

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,5,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return null;
    }

    private void procesarRespuestaSaldo(JSONObject respuesta, Context context, boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            String mensaje = respuesta.getString("mensaje");
            switch (estado) {
                case "1":

                    if (!lb_error) {
                       savecomision(impresion);
                    }
                    break;
                case "2":
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no",impresion);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends precios as venta with the fixed id 1; the paid and unpaid branches both end here.
     */
    private void savecomision(boolean impresion) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "1");
        params.put("venta", String.format(Locale.ENGLISH, "%.2f",precios));

        JSONObject jsonObject1 = new JSONObject(params);
        Log.d(TAG, jsonObject1.toString());

        StringBuilder requestBody = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                requestBody.append('=');
                requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                requestBody.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        int length = requestBody.length();
        requestBody.setLength(Math.max(length - 1, 0));
        String url_var = "https://ventas.example/app_gestion/agregar_comision_vendedor.php?" + requestBody;
        Log.d(TAG, url_var);

        final Boolean salir = impresion;

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.GET, url_var,
                null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaComision(response, getApplicationContext(), salir);
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Comision - Error Volley: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no",salir);
                    }
                }
        )

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        }
        )
        ;

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


    /**
     * Continues to saveStock on "1" without checking lb_error, unlike most handlers; "2" ends the
     * save with no.
     */
    private void procesarRespuestaComision(JSONObject respuesta, Context context, boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            String mensaje = respuesta.getString("mensaje");
            switch (estado) {
                case "1":
                        saveStock(impresion);
                    break;
                case "2":
                    saveFinalizado("no",impresion);
                    lb_error = true;
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one baja_stock request per new line with its product id and quantity, then calls
     * saveMovimientoStock at once without waiting. Those answers only take effect when they report
     * a failure.
     */
    private Void saveStock(Boolean impresion) {
        for (int i = 0; i < productosCompra.size(); i++) {
            if (productosCompra.get(i).getNuevo().equals("1")) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", productosCompra.get(i).getProductoid());
                params.put("cantidad", productosCompra.get(i).getCantidad());

                JSONObject jsonObject1 = new JSONObject(params);
                Log.d(TAG, jsonObject1.toString());

                StringBuilder requestBody = new StringBuilder();
                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                        requestBody.append('=');
                        requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                        requestBody.append('&');
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Encoding not supported: " + "utf-8", e);
                }
                int length = requestBody.length();
                requestBody.setLength(Math.max(length - 1, 0));
                String url_var = "https://ventas.example/app_gestion/baja_stock.php?" + requestBody;
                Log.d(TAG, url_var);

                final Boolean salir = impresion;

                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,
                        null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaStock(response,salir);
                            }
                        },
                        new Response.ErrorListener() {


                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Baja stock - Error Volley: " + error.getMessage());
                                lb_error = true;
                                saveFinalizado("no", salir);
                            }
                        }
                )

                {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }


                }
                )
                ;
                myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            }
        }
        // Checked right after queueing, when no baja_stock answer can have arrived yet, so it
        // reflects only earlier steps.
        if (!lb_error){
            saveMovimientoStock(impresion);
        }

        return null;
    }

    /**
     * estado "1" is ignored. "2" marks failure and ends with no, while the later steps may already
     * have been queued.
     */
    private void procesarRespuestaStock(JSONObject respuesta, Boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            switch (estado) {
                case "1":
                    break;
                case "2":
                    lb_error = true;
                    saveFinalizado("no", impresion);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Records one stock movement per new line with the quantity and the remaining stock, each also
     * written as boxes-units text.
     */
    private Void saveMovimientoStock(Boolean impresion) {
        int largo = productosCompra.size();
        Integer calculo = 0;

        for (int i = 0; i <= largo - 1; i++) {

            if (productosCompra.get(i).getNuevo().equals("1")) {
                Integer cantidad;
                Integer original;
                cantidad = Integer.parseInt(productosCompra.get(i).getCantidad());

                if (productosCompra.get(i).getUnidadporcaja() == null || productosCompra.get(i).getUnidadporcaja().equals("null")) {
                    original=1;
                }else{
                    original = Integer.parseInt(productosCompra.get(i).getUnidadporcaja());
                }

                Integer entero;
                Integer decimal;

                // Boxes-units of the quantity: with 12 per box, 12 gives 1-0, 5 gives 0-5 and 30
                // gives 2-6. calculo stays 0 throughout.
                if (original == cantidad){
                    entero = 1;
                    decimal = calculo;

                }else if(original > cantidad){
                    entero = calculo;
                    decimal = Integer.parseInt(String.valueOf(cantidad));

                } else {
                    entero = Integer.parseInt(String.valueOf((int) (cantidad / original)));
                    decimal = Integer.parseInt(String.valueOf((int) (cantidad - (entero * original))));

                }
                String cantidad_caja_unidad = entero + "-" + decimal;

                // Stock restante con signo; el desglose en cajas usa su valor absoluto
                Integer stock_restante = Integer.parseInt(productosCompra.get(i).getStock_actual()) - cantidad;
                // Example with 12 per box: stock 20 and quantity 30 give stock -10, which is
                // broken down from 10 as 0-10 and sent as -0-10.
                Integer entero_stock = stock_restante;
                if (stock_restante < 0) {
                     entero_stock = stock_restante*-1;
                     }
                Integer entero_caja_stock;
                Integer decimal_caja_stock;

                if (original == entero_stock){
                    entero_caja_stock = 1;
                    decimal_caja_stock = calculo;
                }else if(original > entero_stock){
                    entero_caja_stock = calculo;
                    decimal_caja_stock = Integer.parseInt(String.valueOf((int) (entero_stock)));
                } else {
                    entero_caja_stock = Integer.parseInt(String.valueOf((int)(entero_stock / original)));
                    decimal_caja_stock = Integer.parseInt(String.valueOf((int) (entero_stock - (entero_caja_stock * original))));
                }

                String stock_caja_unidad = entero_caja_stock + "-" + decimal_caja_stock;

                // The sign taken off for the breakdown is put back as a leading dash.
                if (stock_restante < 0) {
                    stock_caja_unidad = "-" + stock_caja_unidad;
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("productoid", productosCompra.get(i).getProductoid());
                params.put("compraid", String.valueOf(this.idCompra));
                params.put("tipo", "2");
                params.put("proveedor_cliente", ls_cliente);
                params.put("cantidad", productosCompra.get(i).getCantidad());
                params.put("stock", String.valueOf(stock_restante));
                params.put("cantidad_caja_unidad", cantidad_caja_unidad);
                params.put("stock_caja_unidad", stock_caja_unidad);

                JSONObject jsonObject1 = new JSONObject(params);
                Log.d(TAG, jsonObject1.toString());

                StringBuilder requestBody = new StringBuilder();
                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                        requestBody.append('=');
                        requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                        requestBody.append('&');
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Encoding not supported: " + "utf-8", e);
                }
                int length = requestBody.length();
                requestBody.setLength(Math.max(length - 1, 0));
                String url_var = "https://ventas.example/app_gestion/agregar_movimientos_stock.php?" + requestBody;

                final int i1 = i;
                final Boolean salir = impresion;
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,
                        null,
                        new Response.Listener<JSONObject>() {


                            @Override
                            public void onResponse(JSONObject response) {
                                // largo is the full list size, so only the answer for the last
                                // list entry, always a new line, continues the chain; answers for
                                // other lines only report failures.
                                procesarRespuestaMovimientoStock(response,getApplicationContext(),largo,i1,salir);
                            }
                        },
                        new Response.ErrorListener() {


                            // Passes a message instead of si or no and leaves lb_error unset;
                            // saveFinalizado treats any text other than si as a failure.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error Volley: " + error.getMessage());
                                saveFinalizado("Error al guardar el stock",salir);
                            }
                        }
                )

                {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }


                }
                )
                ;

                myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
        }

        return null;
    }


    /**
     * (i + 1) == largo holds only for the last index of productosCompra, so that answer alone
     * starts saveRestante, whatever order the other answers arrive in.
     */
    private void procesarRespuestaMovimientoStock(JSONObject respuesta, Context context,int largo, int i, Boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            String mensaje;
            switch (estado) {
                case "1":

                    if (!lb_error) {
                        if ((i + 1) == largo) {
                            saveRestante(impresion);
                        }
                    }
                    break;
                case "2":
                    // The server message itself goes to saveFinalizado, which treats it as a
                    // failure.
                    mensaje = respuesta.getString("mensaje");
                    lb_error = true;
                    saveFinalizado(mensaje,impresion);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Queues actualizar_caja_producto per new line and, without waiting for answers, goes on to
     * sacar_tildes if nothing has failed yet.
     */
    private Void saveRestante(Boolean impresion) {
        for (int i = 0; i < productosCompra.size(); i++) {
            if (productosCompra.get(i).getNuevo().equals("1")) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", productosCompra.get(i).getProductoid());

                JSONObject jsonObject1 = new JSONObject(params);
                Log.d(TAG, jsonObject1.toString());

                StringBuilder requestBody = new StringBuilder();
                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                        requestBody.append('=');
                        requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                        requestBody.append('&');
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Encoding not supported: " + "utf-8", e);
                }
                int length = requestBody.length();
                requestBody.setLength(Math.max(length - 1, 0));
                String url_var = "https://ventas.example/app_gestion/actualizar_caja_producto.php?" + requestBody;
                Log.d(TAG, url_var);

                final Boolean salir = impresion;

                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,
                        null,
                        new Response.Listener<JSONObject>() {


                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaRestante(response,salir);
                            }
                        },
                        new Response.ErrorListener() {


                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Restante - Error Volley: " + error.getMessage());
                                lb_error = true;
                                saveFinalizado("no", salir);
                            }
                        }
                )

                {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }


                }
                )
                ;
                myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            }
        }
            if (!lb_error){
                sacar_tildes(impresion);
            }
        return null;
    }

    /**
     * Only estado "2" has an effect: it marks failure and ends with no. Reading mensaje first
     * sends a reply without it into the catch.
     */
    private void procesarRespuestaRestante(JSONObject respuesta, Boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            String mensaje = respuesta.getString("mensaje");
            switch (estado) {
                case "1":
                    break;
                case "2":
                    lb_error = true;
                    saveFinalizado("no", impresion);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Third load step: fetches the catalogue. A network error only dismisses the dialog, and the
     * pickers stay without adapters.
     */
    public void cargarDatos_producto(Context context) {
                String url_var = "https://ventas.example/app_gestion/obtener_producto_vendedor.php";
                Log.d(TAG, url_var);

        VolleySingleton.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url_var, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                procesarRespuestaGetProducto(response, context);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
                progress1.dismiss();
            }
        }));
    }

    /**
     * The list is cleared before estado is checked, so a "2" answer leaves the catalogue empty. On
     * "1" each row is copied field by field from upper-case keys, and loadProductoItemsTask binds
     * the result.
     */
    private Void procesarRespuestaGetProducto(JSONObject response, Context context){

        try {
            String estado = response.getString("estado");
            itemsProductos.clear();
            switch (estado) {
                case "1":


                    JSONArray producto = response.getJSONArray("producto");

                    for (int i = 0; i < producto.length(); i++) {
                        JSONObject producto1 = producto.getJSONObject(i);

                        // getString throws on any missing key, which skips the rest of the rows
                        // and the binding through the catch.
                        Producto producto_item = new Producto("", "", "");
                        producto_item.setProductoid(producto1.getString("ID"));
                        producto_item.setDescripcion(producto1.getString("DESCRIPCION"));
                        producto_item.setCosto(producto1.getString("COSTO"));
                        producto_item.setPreciouno(producto1.getString("PRECIOUNO"));
                        producto_item.setPreciodos(producto1.getString("PRECIODOS"));
                        producto_item.setPreciotres(producto1.getString("PRECIOTRES"));
                        producto_item.setPreciocuatro(producto1.getString("PRECIOCUATRO"));
                        producto_item.setPorcentajeuno(producto1.getString("PORCENTAJEUNO"));
                        producto_item.setPorcentajedos(producto1.getString("PORCENTAJEDOS"));
                        producto_item.setPorcentajetres(producto1.getString("PORCENTAJETRES"));
                        producto_item.setPorcentajecuatro(producto1.getString("PORCENTAJECUATRO"));
                        producto_item.setStockactual(producto1.getString("STOCKACTUAL"));
                        producto_item.setStockmaximo(producto1.getString("STOCKMAXIMO"));
                        producto_item.setUnidadporcaja(producto1.getString("UNIDADPORCAJA"));
                        producto_item.setStockminimo(producto1.getString("STOCKMINIMO"));
                        producto_item.setProveedoruno(producto1.getString("PROVEEDORUNO"));
                        producto_item.setProveedordos(producto1.getString("PROVEEDORDOS"));
                        producto_item.setProveedortres(producto1.getString("PROVEEDORTRES"));
                        producto_item.setDepositouno(producto1.getString("DEPOSITOUNO"));
                        producto_item.setDepositodos(producto1.getString("DEPOSITODOS"));
                        producto_item.setDepositotres(producto1.getString("DEPOSITOTRES"));
                        producto_item.setCategoria(producto1.getString("CATEGORIA"));
                        producto_item.setCajas(producto1.getString("CAJAS"));
                        producto_item.setUnidades(producto1.getString("UNIDADES"));
                        producto_item.setFraccionamiento1(producto1.getString("FRACCIONAMIENTO1"));
                        producto_item.setFraccionamiento2(producto1.getString("FRACCIONAMIENTO2"));
                        producto_item.setFraccionamiento3(producto1.getString("FRACCIONAMIENTO3"));
                        producto_item.setFraccionamiento4(producto1.getString("FRACCIONAMIENTO4"));
                        producto_item.setFraccionamiento5(producto1.getString("FRACCIONAMIENTO5"));
                        producto_item.setOferta(producto1.getString("OFERTA"));
                        producto_item.setPrecio_oferta(producto1.getString("PRECIO_OFERTA"));
                        itemsProductos.add(producto_item);
                    }

                    new loadProductoItemsTask(getBaseContext()).execute();

                    break;
                case "2":
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    progress1.dismiss();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Fourth load step, started from the catalogue task's UI runnable: fetches the favourites for
     * cod_cliente.
     */
    public void cargarDatos_favoritos(Context context) {
        String url_var = "";

        url_var = "https://ventas.example/app_gestion/obtener_producto_favoritos.php?" + "cliente=" + cod_cliente;
        Log.d(TAG, url_var);

        VolleySingleton.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url_var, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                procesarRespuestaGetFavoritos(response, context);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
                progress1.dismiss();
            }
        }));
    }


    /**
     * Favourites use lower-case keys for the main fields and upper-case keys for the rest. On "1"
     * the list is rebuilt and bound by loadProductoFavoritoItemsTask; on "2" the dialog is
     * dismissed and the favourites picker stays unbound.
     */
    private Void procesarRespuestaGetFavoritos(JSONObject response, Context context) {

        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":


                    JSONArray producto = response.getJSONArray("producto");
                    itemsProductosFavoritos.clear();

                    for (int i = 0; i < producto.length(); i++) {
                        JSONObject producto1 = producto.getJSONObject(i);

                        Producto producto_item = new Producto("", "", "");
                        producto_item.setProductoid(producto1.getString("id"));
                        producto_item.setDescripcion(producto1.getString("descripcion"));
                        producto_item.setCosto(producto1.getString("costo"));
                        producto_item.setPreciouno(producto1.getString("preciouno"));
                        producto_item.setPreciodos(producto1.getString("preciodos"));
                        producto_item.setPreciotres(producto1.getString("preciotres"));
                        producto_item.setPreciocuatro(producto1.getString("preciocuatro"));
                        producto_item.setPorcentajeuno(producto1.getString("PORCENTAJEUNO"));
                        producto_item.setPorcentajedos(producto1.getString("PORCENTAJEDOS"));
                        producto_item.setPorcentajetres(producto1.getString("PORCENTAJETRES"));
                        producto_item.setStockactual(producto1.getString("stockactual"));
                        producto_item.setStockmaximo(producto1.getString("STOCKMAXIMO"));
                        producto_item.setUnidadporcaja(producto1.getString("unidadporcaja"));
                        producto_item.setStockminimo(producto1.getString("stockminimo"));
                        producto_item.setDepositouno(producto1.getString("DEPOSITOUNO"));
                        producto_item.setCajas(producto1.getString("CAJAS"));
                        producto_item.setUnidades(producto1.getString("UNIDADES"));
                        producto_item.setFraccionamiento1(producto1.getString("FRACCIONAMIENTO1"));
                        producto_item.setFraccionamiento2(producto1.getString("FRACCIONAMIENTO2"));
                        producto_item.setFraccionamiento3(producto1.getString("FRACCIONAMIENTO3"));
                        producto_item.setFraccionamiento4(producto1.getString("FRACCIONAMIENTO4"));
                        producto_item.setFraccionamiento5(producto1.getString("FRACCIONAMIENTO5"));
                        producto_item.setOferta(producto1.getString("oferta"));
                        producto_item.setPrecio_oferta(producto1.getString("precio_oferta"));
                         itemsProductosFavoritos.add(producto_item);
                    }


                     new loadProductoFavoritoItemsTask().execute(cod_cliente);
                    break;
                case "2":
                    progress1.dismiss();
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Checks each new line's product against the customer's favourites. It runs right after
     * savedetalle queues its requests, so answers from both can reach saveFinalizado("si"), and
     * finalizado lets only the first open the next screen.
     */
    private void verificar_favorito(Context context, Boolean impresion) {

        for (ProductoFactura productoCompra : productosCompra) {
            if (productoCompra.getNuevo().equals("1")) {
                Map<String, String> params = new HashMap<String, String>();
                // producto is captured by the listener so each answer knows its own product.
                String producto = productoCompra.getProductoid();
                params.put("idproducto", producto);
                params.put("idcliente", cod_cliente);

                JSONObject jsonObject1 = new JSONObject(params);
                Log.d(TAG, jsonObject1.toString());

                StringBuilder requestBody = new StringBuilder();
                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                        requestBody.append('=');
                        requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                        requestBody.append('&');
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Encoding not supported: " + "utf-8", e);
                }
                int length = requestBody.length();
                requestBody.setLength(Math.max(length - 1, 0));
                String url_var = "https://ventas.example/app_gestion/verificar_favorito.php?" + requestBody;
                Log.d(TAG, url_var);

                final Boolean salir = impresion;
                VolleySingleton.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url_var, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaVerFavorito(response, context, producto, salir);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Favoritos - Error Volley: " + error.getMessage());
                        saveFinalizado("no", salir);
                        lb_error = true;
                    }
                }));
            }
        }
    }


    /**
     * An entry whose cantidad is "0" leads to saveFavorito for this product; with no such entry
     * the save is reported done at once.
     */
    private Void procesarRespuestaVerFavorito(JSONObject response, Context context, String idproducto, Boolean impresion) {

        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    JSONArray producto = response.getJSONArray("producto");
                    boolean exists = false;
                    for (int i = 0; i < producto.length(); i++) {
                        JSONObject producto1 = producto.getJSONObject(i);

                        String existe = producto1.getString("cantidad");
                        if(existe.equals("0")) {
                           Log.d("true","favorito");
                            saveFavorito(idproducto,impresion);
                            exists = true;
                        }
                    }

                    if (!exists) {
                        Log.d("false","favorito");
                        saveFinalizado("si", impresion);
                    }

                    break;
                case "2":
                    saveFinalizado("no", impresion);
                    lb_error = true;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Sends the product and customer ids to agregar_producto_favorito; success with no error
     * reports the save done.
     */
    private Void saveFavorito(String producto, Boolean impresion) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("idproducto", producto);
        params.put("idcliente", cod_cliente);

        JSONObject jsonObject1 = new JSONObject(params);
        Log.d(TAG, jsonObject1.toString());

        StringBuilder requestBody = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                requestBody.append('=');
                requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                requestBody.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        int length = requestBody.length();
        requestBody.setLength(Math.max(length - 1, 0));
        String url_var = "https://ventas.example/app_gestion/agregar_producto_favorito.php?" + requestBody;
        Log.d(TAG, url_var);

        final Boolean salir = impresion;
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,
                null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaSaveFavoritos(response,getApplicationContext(),salir);
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Save Favoritos - Error Volley: " + error.getMessage());
                        saveFinalizado("no", salir);
                        lb_error = true;
                    }
                }
        )

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        }
        )
        ;

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,5,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return null;
    }

    private void procesarRespuestaSaveFavoritos(JSONObject respuesta, Context context, Boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            switch (estado) {
                case "1":

                    if (!lb_error) {
                        saveFinalizado("si", impresion);
                    }
                    break;
                case "2":
                    saveFinalizado("no", impresion);
                    lb_error = true;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the purchase id to sacar_tildes; success leads to guardar_tilde_naranja with tilde
     * "0".
     */
    private Void sacar_tildes(Boolean impresion)
    {

        String url_var = "https://ventas.example/app_gestion/sacar_tildes.php?" + "id=" + this.idCompra;
        Log.d(TAG, url_var);


        final Boolean salir = impresion;
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,
                null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaSaveTildes(response,salir);
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Save tildes - Error Volley: " + error.getMessage());
                        saveFinalizado("no", salir);
                        lb_error = true;
                    }
                }
        )

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        }
        )
        ;

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,5,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return null;
    }

    private void procesarRespuestaSaveTildes(JSONObject respuesta, Boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            switch (estado) {
                case "1":

                    if (!lb_error) {
                        guardar_tilde_naranja("0", impresion);
                    }
                    break;
                case "2":
                    saveFinalizado("no", impresion);
                    lb_error = true;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the given tilde and the purchase id to actualizar_tilde_naranja; success continues to
     * savedetalle.
     */
    private void guardar_tilde_naranja(String tilde, Boolean impresion) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("tilde", tilde);
        params.put("id", String.valueOf(this.idCompra));


        JSONObject jsonObject1 = new JSONObject(params);
        Log.d(TAG, jsonObject1.toString());

        StringBuilder requestBody = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                requestBody.append('=');
                requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                requestBody.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", e);
        }
        int length = requestBody.length();
        requestBody.setLength(Math.max(length - 1, 0));
        String url_var = "https://ventas.example/app_gestion/actualizar_tilde_naranja.php?" + requestBody;
        Log.d(TAG, url_var);

        final Boolean salir = impresion;
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,

                null,
                new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaTildenaranja(response, getApplicationContext(),salir);
                    }
                },
                new Response.ErrorListener() {


                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "bultos - Error Volley: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no", salir);
                    }
                }
        )

        {
            @Override
            public Map<String, String> getHeaders() {
                // ArrayMap gives the same header map as the HashMap used by the other requests.
                Map<String, String> headers = new ArrayMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        }
        )
        ;

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,5,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    private void procesarRespuestaTildenaranja(JSONObject respuesta, Context context, Boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            String mensaje = respuesta.getString("mensaje");
            switch (estado) {
                case "1":

                    if (!lb_error) {
                        savedetalle(impresion);
                    }

                    break;
                case "2":
                    saveFinalizado("no", impresion);
                    lb_error = true;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Queues one agregar_detalle_armado request per new line with customer, seller id_armador,
     * product, quantity and fixed sentido and stock_cero. If no failure is known yet, it then
     * calls verificar_favorito at once.
     */
    private void savedetalle(boolean impresion) {
        int largo = productosCompra.size();

        for (int i = 0; i <= largo - 1; i++) {
            if (productosCompra.get(i).getNuevo().equals("1")) {

                Map<String, String> params = new HashMap<String, String>();
                String cantidad = productosCompra.get(i).getCantidad();
                String id_producto = productosCompra.get(i).getProductoid();

                params.put("id_cliente", cod_cliente);
                params.put("id_empleado", id_armador);
                params.put("id_producto", id_producto);
                params.put("cantidad", cantidad);
                params.put("sentido", "0");
                params.put("stock_cero", "0");
                params.put("id_compra", String.valueOf(this.idCompra));

                JSONObject jsonObject1 = new JSONObject(params);
                Log.d(TAG, jsonObject1.toString());

                StringBuilder requestBody = new StringBuilder();
                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        requestBody.append(URLEncoder.encode(param.getKey(), "utf-8"));
                        requestBody.append('=');
                        requestBody.append(URLEncoder.encode(param.getValue(), "utf-8"));
                        requestBody.append('&');
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Encoding not supported: " + "utf-8", e);
                }
                int length = requestBody.length();
                requestBody.setLength(Math.max(length - 1, 0));
                String url_var = "https://ventas.example/app_gestion/agregar_detalle_armado.php?" + requestBody;
                Log.d(TAG, url_var);

                final Boolean salir = impresion;

                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest = new JsonObjectRequest(Request.Method.POST, url_var,
                        null,
                        new Response.Listener<JSONObject>() {


                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaDetalle(response, getApplicationContext(),salir);
                            }
                        },
                        new Response.ErrorListener() {


                            @Override
                            public void onErrorResponse(VolleyError error) {
                                lb_error = true;
                                Log.d(TAG, "Renglon - Error Volley: " + error.getMessage());
                                // Only this error listener also shows a toast before ending with
                                // no.
                                Toast.makeText(getApplicationContext(), "Error al guardar el detalle del armado", Toast.LENGTH_LONG).show();
                                saveFinalizado("no",salir);
                            }
                        }
                )

                {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }


                }
                )
                ;

                myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
        }

        if (!lb_error) {
            verificar_favorito(getApplicationContext(),impresion);
        }
    }


    /**
     * Each successful detail answer calls saveFinalizado("si"). The first to arrive opens the next
     * screen, and the later ones only dismiss the dialog again.
     */
    private void procesarRespuestaDetalle(JSONObject respuesta, Context context, boolean impresion){
        try {
            String estado = respuesta.getString("estado");
            String mensaje = respuesta.getString("mensaje");
            switch (estado) {
                case "1":
                    if (!lb_error) {
                        saveFinalizado("si", impresion);
                    }
                    break;
                case "2":
                    saveFinalizado("no", impresion);
                    lb_error = true;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * First load step: fetches the purchase header. A network error only dismisses the dialog.
     */
    private void cargarDatos_compra() {

        String url_var = "https://ventas.example/app_gestion/obtener_una_compra.php?" + "id=" + this.idCompra;

        Log.d(TAG, url_var);

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url_var, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                procesarRespuestaGetCompra(response, getApplicationContext());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
                progress1.dismiss();
            }
        }));
    }


    /**
     * Copies customer name, lista, pagado and saldo from the header, the last entry winning, then
     * loads the purchase lines. lista must be set here before the pickers bind, since their
     * listeners switch on it.
     */
    private void procesarRespuestaGetCompra(JSONObject response, Context context) {

        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":


                    JSONArray compra = response.getJSONArray("compra");

                    for (int i = 0; i < compra.length(); i++) {
                        JSONObject compra1 = compra.getJSONObject(i);
                        cliente.setText(compra1.getString("cliente"));
                        lista = compra1.getString("lista");
                        pagado = compra1.getString("pagado");
                        saldo = compra1.getString("saldo");
                    }
                    cargarDatos_productos_compras();
                    break;
                case "2":
                    progress1.dismiss();
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second load step: fetches the lines already on the purchase.
     */
    private void cargarDatos_productos_compras() {

        String url_var = "https://ventas.example/app_gestion/obtener_productos_por_compra_factura.php?" + "idcompra=" + this.idCompra;

        Log.d(TAG, url_var);

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url_var, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                procesarRespuestaGetProductosCompras(response, getApplicationContext());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
                progress1.dismiss();
            }
        }));
    }


    /**
     * Turns each existing line into a ProductoFactura marked nuevo "0" and priced with the margin
     * as new lines are. It leaves renglon at the last line's number, then loads the catalogue.
     */
    private void procesarRespuestaGetProductosCompras(JSONObject response, Context context) {

        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":


                    JSONArray productoscompras = response.getJSONArray("productocompra");

                    for (int i = 0; i < productoscompras.length(); i++) {
                        JSONObject productoscompras1 = productoscompras.getJSONObject(i);
                        ProductoCompra productocompra = new ProductoCompra("", "", "", "", "");
                        String descripcion = productoscompras1.getString("descripcion");
                        productocompra.setDescripcion(descripcion);
                        String cantidad = productoscompras1.getString("cantidad");
                        productocompra.setCantidad(cantidad);
                        String precio = productoscompras1.getString("precio");
                        productocompra.setPrecio(precio);
                        String oferta = productoscompras1.getString("oferta");
                        productocompra.setOferta(oferta);
                        String precio_oferta = productoscompras1.getString("precio_oferta");
                        productocompra.setPrecio_oferta(precio_oferta);
                        String preciosinganancia = productoscompras1.getString("preciosinganancia");
                        productocompra.setPreciosinganancia(preciosinganancia);
                        String productoid = productoscompras1.getString("productoid");
                        productocompra.setProductoid(productoid);
                        String stock_actual = productoscompras1.getString("stockactual");
                        productocompra.setStock_actual(stock_actual);
                        String comentario = productoscompras1.getString("comentario");
                        productocompra.setComentario(comentario);
                        String deposito = productoscompras1.getString("deposito");
                        productocompra.setDeposito(deposito);
                        String unidadporcaja = productoscompras1.getString("unidadporcaja");
                        productocompra.setUnidadporcaja(unidadporcaja);
                        String renglon_actual = productoscompras1.getString("renglon");
                        productocompra.setRenglon(renglon_actual);

                        // Margen 20 on a preciosinganancia of 100 stores precio 120.00.
                        if (!margen.getText().toString().equals("")) {


                            Double importe = (Double.valueOf(margen.getText().toString()) * Double.valueOf(preciosinganancia)/100) + Double.valueOf(preciosinganancia);
                            Log.i("importe", "Precio: " + importe.toString());

                            productosCompra.add(new ProductoFactura("0", productoid, descripcion, cantidad,
                                    String.format(Locale.ENGLISH, "%.2f",importe), preciosinganancia, "0"));

                        } else {

                            productosCompra.add(new ProductoFactura("0", productoid, descripcion, cantidad,
                                    preciosinganancia, preciosinganancia, "0"));
                        }

                        // get(i) and the last index refer to the same line because productosCompra
                        // is empty when this first load fills it.
                        productosCompra.get(i).setDeposito(deposito);
                        productosCompra.get(i).setNuevo("0");
                        productosCompra.get(i).setOferta(oferta);
                        productosCompra.get(i).setPrecio_oferta(precio_oferta);
                        productosCompra.get(productosCompra.size() - 1).setRenglon(renglon_actual);
                        productosCompra.get(productosCompra.size() - 1).setUnidadporcaja(String.valueOf(unidadporcaja));
                        productosCompra.get(productosCompra.size() - 1).setStock_actual(String.valueOf(stock_actual));
                        renglon = Integer.parseInt(renglon_actual);

                    }
                    cargarDatos_producto(getApplicationContext());
                    break;
                case "2":
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    // A purchase without lines still gets the catalogue, so items can be added.
                    cargarDatos_producto(getApplicationContext());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current cash total for saveCaja. Its error ends the save with a message text,
     * which saveFinalizado treats as a failure.
     */
    private void cargar_total_caja(Boolean impresion) {

        String url_var = "https://ventas.example/app_gestion/obtener_total_caja.php";
        Log.d(TAG, url_var);

        final Boolean salir = impresion;
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url_var, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                procesarRespuestaGetTotalCaja(response, getApplicationContext(), salir);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Total caja - Error Volley: " + error.getMessage());
                lb_error = true;
                saveFinalizado("Total caja - Error Volley",salir);

            }
        }));
    }


    /**
     * totalCaja is reset to 0 before the switch, so an empty caja array makes saveCaja add precios
     * to 0; otherwise the last entry's total wins.
     */
    private void procesarRespuestaGetTotalCaja(JSONObject response, Context context, Boolean impresion) {

        try {
            String estado = response.getString("estado");
            totalCaja = 0.0;
            switch (estado) {
                case "1":


                    JSONArray compra = response.getJSONArray("caja");

                    for (int i = 0; i < compra.length(); i++) {
                        JSONObject caja_item = compra.getJSONObject(i);
                        totalCaja = Double.parseDouble(caja_item.getString("total"));
                    }

                    if (!lb_error) {
                        saveCaja(impresion);
                    }
                    break;
                case "2":
                    Log.d(TAG, "Error total caja ");
                    lb_error = true;
                    saveFinalizado("Total caja - Error Volley", impresion);

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
