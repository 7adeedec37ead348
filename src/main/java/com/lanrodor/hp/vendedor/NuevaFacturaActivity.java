/*
 * Runs a sales screen where a seller picks a client, adds products from the full catalogue or from
 * the client's favourites, and saves the sale, optionally as a PDF invoice. Start-up loads clients
 * and then products. Each list arrives in a Volley answer, and an AsyncTask then puts a prompt
 * entry at position 0 and binds a spinner and an autocomplete field to the list. Choosing a client
 * fills the margin and loads that client's favourites. Added lines collect in productosCompra,
 * which the cart adapter, the totals, the save chain and the PDF all read. Saving is a chain of
 * server calls, each started from the previous answer while lb_error stays false, and it ends in
 * saveFinalizado.
 */
package com.lanrodor.hp.vendedor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.lanrodor.hp.vendedor.adapter.AdaptadorProductoNuevaFactura;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionCliente;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionFraccion;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionProducto;
import com.lanrodor.hp.vendedor.cargadores.cargadorbegin;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Compra;
import com.lanrodor.hp.vendedor.entity.Fraccion;
import com.lanrodor.hp.vendedor.entity.Producto;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * New-invoice screen: creates the layout, binds the views, applies the chosen
 * background and starts loading the initial data.
 */
public class NuevaFacturaActivity extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    private static final String TAG = "NuevaFacturaActivity";

    private AutoCompleteTextView clienteAutoCompleteTextView;
    private ImageView btn_add_cliente;
    /**
     * sp_cliente, sp_producto and sp_producto_favoritos each hold a prompt entry at position 0: a
     * client with id 0, or a product with id "0" and description "Producto". The load tasks insert
     * it. validateSpinner, precio(), precio_favorito() and the selection listeners treat that
     * position or id as "nothing chosen", so any list bound to these spinners must keep that entry
     * first.
     */
    private Spinner sp_cliente, sp_producto, sp_cantidad, sp_producto_favoritos, sp_cantidad_favorito;
    /**
     * Each product search field takes turns with its spinner. The search buttons show one and hide
     * the other. Picking a suggestion moves the spinner to the product with the same description
     * and hides the field again. Quantity and client use the same pattern, so most methods first
     * check which of the two controls is visible before reading a value.
     */
    private AutoCompleteTextView productoAutoCompleteTextView, productoFavoritoAutoCompleteTextView;
    /**
     * margen holds the client's profit percentage as text. Selecting a client fills it from the
     * client's ganancia. An empty field means no margin. Any other content is read with
     * Double.valueOf by getTotalMargen and getTotalMargenFavorito, and saveCompra and saveGanancia
     * send it as typed.
     */
    private EditText margen, comentario_general, comentario_producto, comentario_producto_favorito;
    /**
     * The save steps share this field. Each step stores its newest request here before queueing
     * it, so after a loop it refers only to the last request built. The retry policy set after
     * queueing therefore goes to that request.
     */
    private JsonObjectRequest myRequest;
    private ListView listaItems;
    ListView list;

    /**
     * Rebuilt every time the cart tab opens. It receives productosCompra itself, the total view
     * and ProductosFavoritos, so it works on the same lists that saving and the PDF read, not on
     * copies made here.
     */
    private AdaptadorProductoNuevaFactura adaptadorProductoCompra;

    private Context context;
    /**
     * The activity itself. It is handed to AlertDialog builders and the product spinner adapters,
     * which are given an activity rather than the application context used elsewhere.
     */
    private NuevaFacturaActivity activity;

    private ImageView btn_search_cliente, btn_search_producto, btn_search_productofavorito, btn_flechita, btn_flechita_favorito;

    private CheckBox chk_pack, chk_packfavorito;
    private Button btn_add_producto, btn_add_producto_favoritos;
    private Button btn_productos, btn_compra, btn_save, btn_save_compra;
    private Button btn_historial_notificacion_favoritos, btn_save_favoritos;

    private LinearLayout lay_compra, lay_productos, lay_productos_todos, lay_productos_favoritos;
    private LinearLayout separador_nueva, separador_historial;
    private LinearLayout separador_historial_favoritos;

    private String ls_check;
    private EditText text_cantidad, text_cantidad_favorito;
    /**
     * Running line number. Each product added as a new line increments it and stores the result as
     * that line's renglon, so the first line gets "1". Merging a quantity into an existing line
     * does not change it, and no code in this class lowers it.
     */
    private int renglon;
    private TextView precio, precio_total, total;
    private TextView precio_favoritos, precio_total_favoritos;
    private TextView txt_stockactual, txt_stockactualfavorito;

    /**
     * Seller id read from the default preferences, or "0" when none is stored. It is sent with the
     * client list query, the purchase header and the commission.
     */
    String id_vendedor;
    private LinearLayout linearLayout;

    /**
     * Folder on external storage where createPDF writes invoices. addListeners creates it when it
     * is missing, and file keeps the last PDF written so the open dialog can share it.
     */
    private File dir;
    private File file;
    private String path;

    private Image bgImage; // Imangen de fondo del PDF

    /**
     * One cell field reused for every PDF cell. createPDF reassigns it before building each cell,
     * so only the object passed to addCell ends up in a table.
     */
    private PdfPCell cell;
    /**
     * Purchase number. The first save step reads it from server parameter 5. The line, header,
     * movement, notification and comment requests send it, and the PDF file name and invoice title
     * use it.
     */
    private Long idCompra;
    private String textAnswer;

    boolean lb_paso;

    /**
     * Formatter for the Spanish locale with no decimals, rounding half-even, so 12345.6 is shown
     * as "12.346". Prices are shown and stored as text in this format. That is why readers later
     * strip "." and turn "," into "." before parsing, which turns "12.346" back into 12346.
     */
    private NumberFormat objNF2;
    /**
     * Progress dialog closed by saveFinalizado. onCreate gives it a first dialog that is never
     * shown, and saveCompraCliente replaces it with the visible one.
     */
    ProgressDialog progress1;

    private ArrayList<Cliente> itemsClientes = new ArrayList<>();
    private ArrayList<Producto> itemsProductos = new ArrayList<>();
    private ArrayList<Producto> itemsProductosFavoritos = new ArrayList<>();
    /**
     * The cart. Every added product becomes a ProductoCompra here, with prices kept as formatted
     * text. The cart tab's adapter shows it, and saveCompraCliente, saveStock,
     * saveMovimientoStock, createPDF and printFacturaAsyncTask go through it in order.
     */
    private ArrayList<ProductoCompra> productosCompra = new ArrayList<>();

    /**
     * The PDF's colours; onCreate sets them from the colour resources.
     */
    int int_color = R.color.color1;
    /**
     * R.color.color1 is a resource id, not a colour value, so Color.red, green and blue split the
     * id number itself, and colorArr holds no colour from the resources.
     */
    int colorArr = Color.rgb(Color.red(int_color), Color.green(int_color), Color.blue(int_color));
    BaseColor myColor = new BaseColor(colorArr);
    int int_color1 = R.color.color2;
    int colorArr1 = Color.rgb(Color.red(int_color1), Color.green(int_color1), Color.blue(int_color1));
    BaseColor myColor1 = new BaseColor(colorArr1);

    /**
     * No method in this class adds to it. saveCompraCliente uses it only when it holds an entry,
     * and then the first entry's id replaces the idCompra read from the server parameter.
     */
    private ArrayList<Compra> maxcompra = new ArrayList<>();
    /**
     * Failure flag for one save. save and saveCompraCliente clear it, and any error answer or
     * Volley error sets it. Every response handler checks it before starting the next step, so
     * once it is set, later success answers stop the chain instead of moving on.
     */
    Boolean lb_error = false;
    // Answers still awaited from the requests of the current save step (lines, stock, movements).
    private int respuestasPendientes;
    /**
     * Id of the selected client as text. cargarDatos_favoritos sets it when a client is chosen and
     * saveCompra sets it again. saveSaldo, saveGanancia, saveFavorito and verificar_favorito send
     * it as the client id.
     */
    private String ls_cliente = "";
    /**
     * Sale total without margin: the sum of preciosinganancia times cantidad over every cart line.
     * saveCompraCliente rebuilds it from zero, and saveCompra sends it as total, saveSaldo as
     * saldocuenta and savecomision as venta.
     */
    private Double precios = 0.0;
    /**
     * Quantity choices behind sp_cantidad for the selected product, rebuilt on every product
     * choice and after every add. calcularTotal does nothing while it is empty, that is, before
     * any product has been picked or added.
     */
    ArrayList<Fraccion> itemsFraccion = new ArrayList<>();
    ArrayList<Fraccion> itemsFraccionFavoritos = new ArrayList<>();
    /**
     * Products to register as favourites of the current client. procesarRespuestaVerFavorito adds
     * them as bare Producto objects that carry only the id, and saveFavorito sends one request per
     * entry.
     */
    private ArrayList<Producto> ProductosFavoritos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nueva_factura);
        // ContextCompat.getColor turns the resource ids into ARGB colour values, and BaseColor
        // wraps them for iText. myColor fills the invoice header row, and myColor1 fills the
        // column titles and the totals block.
        myColor = new BaseColor(ContextCompat.getColor(this, R.color.color1));
        myColor1 = new BaseColor(ContextCompat.getColor(this, R.color.color2));

        // This first dialog uses the application context and is never shown here.
        // saveCompraCliente replaces it with one built on the activity. If a save fails before
        // that step, saveFinalizado dismisses this first dialog instead.
        progress1 = new ProgressDialog(getApplicationContext(), R.style.MyDialogTheme);

        activity = this;
        objNF2 = NumberFormat.getInstance(new Locale("es", "ES"));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);

        btn_productos = findViewById(R.id.btn_productos);
        btn_compra = findViewById(R.id.btn_compra);

        lay_productos_todos = findViewById(R.id.lay_productos_todos);
        lay_compra = findViewById(R.id.lay_compra);

        separador_nueva = findViewById(R.id.separador_nueva);
        separador_historial = findViewById(R.id.separador_historial);

        btn_historial_notificacion_favoritos = findViewById(R.id.btn_historial_notificacion_favoritos);
        lay_productos_favoritos = findViewById(R.id.lay_productos_favoritos);
        separador_historial_favoritos = findViewById(R.id.separador_historial_favoritos);


        btn_add_cliente = findViewById(R.id.btn_add_cliente);
        clienteAutoCompleteTextView = findViewById(R.id.clienteAutoCompleteTextView);
        sp_cliente = findViewById(R.id.sp_cliente);
        productoAutoCompleteTextView = findViewById(R.id.productoAutoCompleteTextView);
        btn_search_cliente = findViewById(R.id.btn_search_cliente);
        btn_search_producto = findViewById(R.id.btn_search_producto);
        btn_add_producto = findViewById(R.id.btn_add_producto);

        listaItems = findViewById(R.id.listItems);

        //Ventana nueva factura
        sp_producto = findViewById(R.id.sp_producto);
        margen = findViewById(R.id.margen);

        precio = findViewById(R.id.precio);
        precio_total = findViewById(R.id.precio_total);

        sp_cantidad = findViewById(R.id.sp_cantidad);
        sp_cantidad_favorito = findViewById(R.id.sp_cantidad_favorito);

        total = findViewById(R.id.total);
        btn_save = findViewById(R.id.btn_save);
        btn_save_compra = findViewById(R.id.btn_save_compra);

        txt_stockactual = findViewById(R.id.txt_stockactual);
        chk_pack = findViewById(R.id.chk_pack);

        txt_stockactualfavorito = findViewById(R.id.txt_stockactualfavorito);
        btn_search_productofavorito = findViewById(R.id.btn_search_productofavorito);
        chk_packfavorito = findViewById(R.id.chk_packfavorito);
        productoFavoritoAutoCompleteTextView = findViewById(R.id.productoFavoritoAutoCompleteTextView);
        sp_producto_favoritos = findViewById(R.id.sp_producto_favoritos);

        precio_favoritos = findViewById(R.id.precio_favoritos);
        precio_total_favoritos = findViewById(R.id.precio_total_favoritos);
        btn_add_producto_favoritos = findViewById(R.id.btn_add_producto_favoritos);
        btn_save_favoritos = findViewById(R.id.btn_save_favoritos);

        btn_flechita = findViewById(R.id.btn_tipo_cantidad);
        text_cantidad = findViewById(R.id.cantidadTextView);

        btn_flechita_favorito = findViewById(R.id.btn_tipo_cantidad_favorito);
        text_cantidad_favorito = findViewById(R.id.cantidadfavoritoTextView);

        SharedPreferences prefsPantalla = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When the preference is missing, the seller id becomes "0", and that value then goes out
        // in the client query, the purchase header and the commission request.
        id_vendedor = prefsPantalla.getString("id_vendedor", "0");

        comentario_general = findViewById(R.id.comentario_general);

        comentario_producto = findViewById(R.id.comentario_producto);
        comentario_producto_favorito = findViewById(R.id.comentario_producto_favorito);

        linearLayout = findViewById(R.id.activityRoot);
        // The fondo preference picks one of the backgrounds in the switch below. An empty or
        // unknown value matches no case and leaves the layout's own background.
        final String string = prefsPantalla.getString("fondo", "");

        // Muestra el teclado al abrir la pantalla
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ((EditText) findViewById(R.id.clienteAutoCompleteTextView)).requestFocus();

        // se asigna el fondo grabado desde preferencia del usuario
        switch (string) {
            case "hojasazul":
                linearLayout.setBackgroundResource(R.drawable.hojas_azul);
                break;
            case "rayosrojo":
                linearLayout.setBackgroundResource(R.drawable.rayos);
                break;
            case "fondoestrella":
                linearLayout.setBackgroundResource(R.drawable.estrellas);
                break;
            case "telarania":
                linearLayout.setBackgroundResource(R.drawable.teralania);
                break;
            case "ladrillosazul":
                linearLayout.setBackgroundResource(R.drawable.ladrillo_azul);
                break;
            case "telanegra":
                linearLayout.setBackgroundResource(R.drawable.tela_negra);
                break;
            case "negroazul":
                linearLayout.setBackgroundResource(R.drawable.negro_azul);
                break;
            case "negrogris":
                linearLayout.setBackgroundResource(R.drawable.negro_gris);
                break;
            case "fondocristales":
                linearLayout.setBackgroundResource(R.drawable.cristales);
                break;
            case "fondorayado":
                linearLayout.setBackgroundResource(R.drawable.fondo_rayado);
                break;
            case "fondoverde":
                linearLayout.setBackgroundResource(R.drawable.fondo_verde);
                break;
            case "fondoladrillos":
                linearLayout.setBackgroundResource(R.drawable.ladrillos);
                break;
            case "fondoazul":
                linearLayout.setBackgroundResource(R.drawable.azul);
                break;
            case "vidrioazul":
                linearLayout.setBackgroundResource(R.drawable.vidrio_azul);
                break;
            case "liquidoazul":
                linearLayout.setBackgroundResource(R.drawable.liquido_azul);
                break;
            case "liquidorojo":
                linearLayout.setBackgroundResource(R.drawable.liquido_rojo);
                break;
            case "texturaazul":
                linearLayout.setBackgroundResource(R.drawable.textura_azul);
                break;
            case "fondonegro":
                linearLayout.setBackgroundResource(R.drawable.fondonegro);
                break;
        }

        // loadData starts the chain of client and product requests, and addListeners wires the
        // views afterwards. Volley delivers its answers on the main thread only after onCreate
        // returns, so the listeners are in place before any list binds to a spinner.
        loadData();
        addListeners();
    }

    /**
     * Resets the line counter and the pack flag, runs cargadorbegin with the application context,
     * and requests the seller's clients. Products are requested later, by loadClienteItemsTask
     * once the client spinner is bound, so the two loads always run in that order.
     */
    private void loadData() {

        ls_check = "0";
        renglon = 0;

        // cargarDatos_cliente runs right after this call returns, whatever cargadorbegin did.
        cargadorbegin cargador = new cargadorbegin();
        cargador.cargarBegin(getApplicationContext());

        cargarDatos_cliente(getApplicationContext());
    }


    // Wires the click, selection and text listeners of the invoice screen.
    private void addListeners() {

        // Opens client creation with the screen extra set to "nuevafactura" and finishes this
        // screen. Any cart built so far lives only in this activity's fields, so it is gone once
        // the user leaves.
        btn_add_cliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClass(NuevaFacturaActivity.this, AltaClienteActivity.class);
                intent.putExtra("screen", "nuevafactura");
                startActivity(intent);
                finish();
            }
        });

        // Toggles between searching clients by name and choosing from the spinner. Opening the
        // search moves the spinner back to the prompt entry, focuses the field and asks for the
        // keyboard. Closing it clears the typed text and hides the keyboard, so no stale name is
        // left for createPDF or notificacion to read.
        btn_search_cliente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (clienteAutoCompleteTextView.getVisibility() == View.GONE) {
                    clienteAutoCompleteTextView.setVisibility(View.VISIBLE);
                    sp_cliente.setVisibility(View.GONE);
                    sp_cliente.setSelection(0);
                    final EditText text_busqueda = (EditText) findViewById(R.id.clienteAutoCompleteTextView);
                    text_busqueda.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(clienteAutoCompleteTextView,
                            InputMethodManager.SHOW_IMPLICIT);
                } else {
                    clienteAutoCompleteTextView.setVisibility(View.GONE);
                    sp_cliente.setVisibility(View.VISIBLE);
                    clienteAutoCompleteTextView.setText("");
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(clienteAutoCompleteTextView.getWindowToken(), 0);

                }

            }
        });

        // Switches quantity entry between the fraction spinner and free typing. calcularTotal,
        // validateAddProduct, existCantidad and the add button read whichever of the two is
        // visible, so the hidden one's value is ignored.
        btn_flechita.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (text_cantidad.getVisibility() == View.GONE) {
                    text_cantidad.setVisibility(View.VISIBLE);
                    sp_cantidad.setVisibility(View.GONE);
                    EditText text_busqueda = (EditText) findViewById(R.id.cantidadTextView);
                    text_busqueda.requestFocus();
                } else {
                    text_cantidad.setVisibility(View.GONE);
                    sp_cantidad.setVisibility(View.VISIBLE);
                }
            }
        });

        // The same quantity toggle for the favourites tab. Its readers are calcularTotalFavorito,
        // validateAddProductFavorito and existCantidadFavorito.
        btn_flechita_favorito.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (text_cantidad_favorito.getVisibility() == View.GONE) {
                    text_cantidad_favorito.setVisibility(View.VISIBLE);
                    sp_cantidad_favorito.setVisibility(View.GONE);
                    EditText text_busqueda = (EditText) findViewById(R.id.cantidadfavoritoTextView);
                    text_busqueda.requestFocus();
                } else {
                    text_cantidad_favorito.setVisibility(View.GONE);
                    sp_cantidad_favorito.setVisibility(View.VISIBLE);
                }
            }
        });

        // Opening product search moves sp_producto back to the prompt entry. Both directions reset
        // the shown price to "0" until a product is chosen again through the spinner's listener.
        btn_search_producto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (productoAutoCompleteTextView.getVisibility() == View.GONE) {
                    productoAutoCompleteTextView.setVisibility(View.VISIBLE);
                    sp_producto.setVisibility(View.GONE);
                    sp_producto.setSelection(0);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    EditText text_busqueda = (EditText) findViewById(R.id.productoAutoCompleteTextView);
                    text_busqueda.requestFocus();
                } else {
                    productoAutoCompleteTextView.setVisibility(View.GONE);
                    sp_producto.setVisibility(View.VISIBLE);
                    productoAutoCompleteTextView.setText("");
                }
                precio.setText("0");

            }
        });

        // Adds the chosen product to the cart. If a line with the same description is already
        // there, it offers to merge the quantity into that line instead of adding a new one.
        // Either way the form resets afterwards and product search reopens for the next item.
        btn_add_producto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateAddProduct()) {
                    // With the spinner on the prompt entry, the product is looked up by exact
                    // description among itemsProductos, and the last match wins. Otherwise the
                    // spinner's own item is used.
                    Producto pc = null;
                    if (((Producto) sp_producto.getSelectedItem())
                            .getProductoid()
                            .equals("0")) {
                        for (Producto produ : itemsProductos) {
                            if (produ.getDescripcion()
                                    .equals(productoAutoCompleteTextView.getText().toString())) {
                                pc = produ;
                            }
                        }
                    } else {
                        pc = (Producto) sp_producto.getSelectedItem();
                    }
                    String l_cantidad = "";
                    // The quantity is read from whichever control is visible: the fraction spinner
                    // when the typed field is GONE, the text otherwise. It stays text and is
                    // parsed only where it is needed.
                    if (text_cantidad.getVisibility() == View.GONE) {
                        l_cantidad = ((Fraccion) sp_cantidad.getSelectedItem()).getFraccion();
                    } else {
                        l_cantidad = text_cantidad.getText().toString();
                    }

                    String id = pc.getDescripcion();
                    // existe matches on description, not on product id, so two products that share
                    // a description count as the same cart line.
                    final ProductoCompra item_pc = existe(id);

                    if (item_pc != null) {
                        // AlertDialog.show() does not wait for an answer, so the form reset after
                        // this if/else runs at once, before the user presses SI or NO.
                        AlertDialog alertDialog = new AlertDialog
                                .Builder(activity, R.style.MyDialogTheme).create();
                        alertDialog.setTitle("Nueva Venta");
                        alertDialog.setMessage("El Producto ya fue cargado. Desea Continuar?");
                        final String finalL_cantidad = l_cantidad;
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "SI",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // SI adds the quantities as integers, so an existing "2"
                                        // plus a new "3" leaves the line at "5". The line keeps
                                        // its first price, pack flag and comment, and renglon is
                                        // not incremented. NO leaves the cart unchanged.
                                        Integer val1 = Integer.parseInt(item_pc.getCantidad());
                                        val1 = val1 + Integer.parseInt(finalL_cantidad);
                                        item_pc.setCantidad(String.valueOf(val1));
                                    }
                                });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertDialog.show();
                        // AlertDialog.getButton returns the buttons only once the dialog has been
                        // shown, so the white text colour is set after show().
                        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        nbutton.setTextColor(getResources().getColor(R.color.white));
                        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        pbutton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        // With a margin, the line's precio is the unit price with margin, and
                        // preciosinganancia keeps the base price. Saving, the cart total and the
                        // PDF work out amounts from preciosinganancia.
                        if (!margen.getText().toString().equals("")) {
                            //aplicar margen
                            String text_precio = getTotalMargen(true, "1");
                            String precio_sin_ganancia = precio.getText().toString();
                            productosCompra.add(new ProductoCompra(pc.getProductoid(),
                                    pc.getDescripcion(),
                                    l_cantidad,
                                    text_precio,
                                    precio_sin_ganancia));
                        } else {
                            //no aplicar margen
                            String precio_sin_ganancia = precio.getText().toString();
                            productosCompra.add(new ProductoCompra(pc.getProductoid(),
                                    pc.getDescripcion(),
                                    l_cantidad,
                                    precio.getText().toString(),
                                    precio_sin_ganancia));
                        }

                        // The new line is the last element, so its remaining fields are filled
                        // through size() - 1. The pack flag is stored as "1" or "0" and is later
                        // sent as aplica_descuento.
                        productosCompra.get(productosCompra.size() - 1).setCheck(chk_pack.isChecked() ? "1" : "0");
                        String comentario = comentario_producto.getText().toString();
                        productosCompra.get(productosCompra.size() - 1).setComentario(comentario);
                        comentario_producto.setText("");
                        ls_check = "0";
                        renglon++;
                        productosCompra.get(productosCompra.size() - 1).setRenglon(String.valueOf(renglon));
                        // The cost comes from the spinner's selected item, not from pc. The two
                        // differ only when pc was found by description while the spinner sat on
                        // the prompt entry.
                        productosCompra.get(productosCompra.size() - 1).setCosto_producto(String.valueOf(((Producto) sp_producto.getSelectedItem()).getCosto()));
                        productosCompra.get(productosCompra.size() - 1).setNuevo("1");
                        productosCompra.get(productosCompra.size() - 1).setUnidadporcaja(pc.getUnidadporcaja());
                        productosCompra.get(productosCompra.size() - 1).setStock_actual(pc.getStockactual());

                    }

                    // This reset runs after both branches, including the merge branch before its
                    // dialog is answered. It clears the pack box, price, total, product choice and
                    // stock label.
                    chk_pack.setChecked(false);
                    precio.setText("0");
                    precio_total.setText("$" + 0);
                    sp_producto.setSelection(0);
                    productoAutoCompleteTextView.setText("");
                    txt_stockactual.setText("");
                    itemsFraccion.clear();
                    // sp_cantidad is rebuilt with five entries, numbered "0" to "4", each given
                    // "0" as its fraction value and the added product's unidadporcaja. Picking the
                    // next product replaces them with that product's real fractions.
                    String unidadporcaja = pc.getUnidadporcaja();
                    itemsFraccion.add(0, new Fraccion("0", "0",unidadporcaja));
                    itemsFraccion.add(1, new Fraccion("1", "0",unidadporcaja));
                    itemsFraccion.add(2, new Fraccion("2", "0",unidadporcaja));
                    itemsFraccion.add(3, new Fraccion("3", "0",unidadporcaja));
                    itemsFraccion.add(4, new Fraccion("4", "0",unidadporcaja));

                    SpinAdapterOpcionFraccion adapterfraccion = new SpinAdapterOpcionFraccion(
                            getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            itemsFraccion);
                    adapterfraccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cantidad.setAdapter(adapterfraccion);
                    sp_cantidad.setSelection(0);

                    // Leaves product search open, focused and with the keyboard up, so the seller
                    // can type the next product straight away.
                    productoAutoCompleteTextView.setVisibility(View.VISIBLE);
                    sp_producto.setVisibility(View.GONE);
                    sp_producto.setSelection(0);
                    productoAutoCompleteTextView.setText("");
                    text_cantidad.setText("");
                    EditText text_busqueda = (EditText) findViewById(R.id.productoAutoCompleteTextView);
                    text_busqueda.requestFocus();
                    InputMethodManager mImputMethodManager = (InputMethodManager) getSystemService(NuevaFacturaActivity.this.INPUT_METHOD_SERVICE);
                    mImputMethodManager.showSoftInput(text_busqueda, InputMethodManager.SHOW_IMPLICIT);

                    // Sends the product id and ls_cliente to verificar_favorito. Returned rows
                    // whose cantidad is "0" add the product to ProductosFavoritos, which
                    // saveFavorito sends near the end of the save. The answer arrives
                    // asynchronously and does not touch the cart.
                    verificar_favorito(getApplicationContext(), pc.getProductoid());

                }


            }
        });

        // Three tabs share this pattern. The chosen tab's button grows to text size 25, its layout
        // becomes VISIBLE and its separator INVISIBLE. The other two buttons return to 15, their
        // layouts go GONE and their separators show.
        btn_productos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btn_productos.setTextSize(25);
                btn_compra.setTextSize(15);
                btn_historial_notificacion_favoritos.setTextSize(15);
                lay_productos_todos.setVisibility(View.VISIBLE);
                lay_compra.setVisibility(View.GONE);
                lay_productos_favoritos.setVisibility(View.GONE);
                separador_nueva.setVisibility(View.INVISIBLE);
                separador_historial.setVisibility(View.VISIBLE);
                separador_historial_favoritos.setVisibility(View.VISIBLE);

            }
        });

        // Every time the cart tab opens, the adapter is rebuilt over the live productosCompra list
        // and the total is worked out again from the lines, so merged quantities and new lines are
        // always reflected.
        btn_compra.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btn_productos.setTextSize(15);
                btn_compra.setTextSize(25);
                btn_historial_notificacion_favoritos.setTextSize(15);
                lay_productos_todos.setVisibility(View.GONE);
                lay_compra.setVisibility(View.VISIBLE);
                lay_productos_favoritos.setVisibility(View.GONE);
                separador_nueva.setVisibility(View.VISIBLE);
                separador_historial.setVisibility(View.INVISIBLE);
                separador_historial_favoritos.setVisibility(View.VISIBLE);

                adaptadorProductoCompra = new AdaptadorProductoNuevaFactura(NuevaFacturaActivity.this,
                        listaItems, productosCompra, NuevaFacturaActivity.this.total, ProductosFavoritos);
                listaItems.setAdapter(adaptadorProductoCompra);
                Double val1, val2, total = 0.0;
                for (ProductoCompra pc : productosCompra) {
                    val1 = Double.parseDouble(pc.getCantidad().replace(",", ".").trim());
                    val2 = Double.parseDouble((pc.getPreciosinganancia().replace(".", "")).replace(",", ".").trim());
                    total += val1 * val2;
                }
                String aux = "Total $" + objNF2.format(total);
                NuevaFacturaActivity.this.total.setText(aux);

            }
        });

        // The favourites tab follows the same visibility pattern as the other two tabs. Its
        // contents come from loadProductoFavoritoItemsTask.
        btn_historial_notificacion_favoritos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                btn_productos.setTextSize(15);
                btn_compra.setTextSize(15);
                btn_historial_notificacion_favoritos.setTextSize(25);
                lay_productos_todos.setVisibility(View.GONE);
                lay_compra.setVisibility(View.GONE);
                lay_productos_favoritos.setVisibility(View.VISIBLE);
                separador_nueva.setVisibility(View.VISIBLE);
                separador_historial.setVisibility(View.VISIBLE);
                separador_historial_favoritos.setVisibility(View.INVISIBLE);

            }
        });

        // Maps the picked name back to its spinner position by exact name match over
        // itemsClientes; the last match wins, and the position stays 0 when nothing matches.
        // Setting the spinner fires its listener, which fills margen and loads favourites.
        clienteAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int count = 0;
                int pos = 0;
                for (Cliente cliente: itemsClientes) {
                    if (cliente.getNombre().equals(clienteAutoCompleteTextView.getText().toString())) {
                        pos = count;
                    }
                    count++;
                }
                clienteAutoCompleteTextView.setVisibility(View.GONE);
                sp_cliente.setVisibility(View.VISIBLE);
                sp_cliente.setSelection(pos);
                clienteAutoCompleteTextView.setText("");
                // Focus moves to product search, so the seller can start adding lines right after
                // choosing a client.
                EditText text_busqueda = (EditText) findViewById(R.id.productoAutoCompleteTextView);
                text_busqueda.requestFocus();
                InputMethodManager mImputMethodManager =
                        (InputMethodManager) getSystemService(NuevaFacturaActivity.this.INPUT_METHOD_SERVICE);
                mImputMethodManager.showSoftInput(text_busqueda, InputMethodManager.SHOW_IMPLICIT);
                clienteAutoCompleteTextView.setText("");
            }
        });
        clienteAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // This block runs only when the spinner already shows a real product. Opening product
        // search moves the spinner back to the prompt entry, so usually only the position lookup
        // below runs, and the spinner's listener then sets price, fractions and stock.
        productoAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!((Producto) sp_producto.getSelectedItem())
                        .getProductoid()
                        .equals("0")) {
                    Producto prod=null;
                    for (Producto produ : itemsProductos) {
                        if (produ.getDescripcion()
                                .equals(productoAutoCompleteTextView.getText().toString())) {
                            prod=produ;
                        }

                    }
                    // Fractions larger than the current stock are left out. Example: stock 10 with
                    // fractions 1, 6, 12, 24 and 48 offers only 1 and 6. Each entry keeps its slot
                    // number "0" to "4" even when earlier slots are skipped.
                    itemsFraccion.clear();
                    Double stockActual = Double.parseDouble(prod.getStockactual());
                    String unidadporcaja= prod.getUnidadporcaja();

                    Double fraccion = Double.parseDouble(prod.getFraccionamiento1());
                    if(fraccion<=stockActual){
                        itemsFraccion.add(new Fraccion("0", prod.getFraccionamiento1(),unidadporcaja));

                    }

                    fraccion = Double.parseDouble(prod.getFraccionamiento2());
                    if(fraccion<=stockActual){
                        itemsFraccion.add(new Fraccion("1", prod.getFraccionamiento2(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(prod.getFraccionamiento3());
                    if(fraccion<=stockActual){
                        itemsFraccion.add(new Fraccion("2", prod.getFraccionamiento3(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(prod.getFraccionamiento4());
                    if(fraccion<=stockActual){
                        itemsFraccion.add(new Fraccion("3", prod.getFraccionamiento4(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(prod.getFraccionamiento5());
                    if(fraccion<=stockActual){
                        itemsFraccion.add(new Fraccion("4", prod.getFraccionamiento5(),unidadporcaja));
                    }

                    SpinAdapterOpcionFraccion adapterfraccion = new SpinAdapterOpcionFraccion(
                            getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            itemsFraccion);
                    adapterfraccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cantidad.setAdapter(adapterfraccion);

                    sp_cantidad.setSelection(0);


                    // precio() reads the spinner's current selection, which is still the product
                    // shown before this pick.
                    String text_precio = precio();
                    precio.setText(objNF2.format(Double.parseDouble(text_precio)));

                    setStockActual(prod);
                }


                // Finds the picked description's position in itemsProductos; the last match wins,
                // and the position stays 0 when nothing matches. Moving sp_producto there fires
                // its listener when the selection actually changes.
                int count = 0;
                int pos = 0;
                for (Producto prod : itemsProductos) {
                    if (prod.getDescripcion().equals(productoAutoCompleteTextView.getText().toString())) {
                        pos = count;
                    }
                    count++;
                }
                productoAutoCompleteTextView.setVisibility(View.GONE);
                sp_producto.setVisibility(View.VISIBLE);
                sp_producto.setSelection(pos);
                productoAutoCompleteTextView.setText("");
                // When quantity is typed rather than chosen, focus goes to the quantity field, so
                // it can be entered straight after the product.
                if (text_cantidad.getVisibility() == View.VISIBLE) {
                    EditText text_busqueda = (EditText) findViewById(R.id.cantidadTextView);
                    text_busqueda.requestFocus();
                }
            }
        });
        productoAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Invoices go to a fixed folder under external storage. mkdirs also creates any missing
        // parent folders.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/" + "facturas DisTri 2_0";
        dir = new File(path);
        if(!dir.exists())
        {
            dir.mkdirs();
        }
        // All three save buttons share one listener. Saving works the same from any tab, and
        // prints the invoice when its check box is ticked.
        View.OnClickListener onClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Every save button reads the box with id chk_impresion_favoritos, so that single
                // box decides whether a PDF is made, whatever tab the save starts from.
                save(((CheckBox) findViewById(R.id.chk_impresion_favoritos)).isChecked());
            }
        };
        btn_save.setOnClickListener(onClickListener);
        btn_save_compra.setOnClickListener(onClickListener);
        btn_save_favoritos.setOnClickListener(onClickListener);

        // Each keystroke in the typed quantity recalculates the main tab's price and total. An
        // empty or "0" quantity takes calcularTotal's reset branch.
        TextWatcher textWatcher= new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calcularTotal();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        text_cantidad.addTextChangedListener(textWatcher);

        // Ticking or clearing pack recalculates at once. calcularTotal and getTotalMargen then
        // apply or drop the 5% cut to precio.
        chk_pack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calcularTotal();
            }
        });
/*-------------------------------------------------------FAVORITOS------------------------------------------------------*/
        btn_search_productofavorito.setOnClickListener(new View.OnClickListener() {
            // The same search and spinner toggle as the main tab, for favourites. It also resets
            // precio_favoritos to "0".
            public void onClick(View v) {
                if (productoFavoritoAutoCompleteTextView.getVisibility() == View.GONE) {
                    productoFavoritoAutoCompleteTextView.setVisibility(View.VISIBLE);
                    sp_producto_favoritos.setVisibility(View.GONE);
                    sp_producto_favoritos.setSelection(0);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    EditText text_busqueda = (EditText) findViewById(R.id.productoFavoritoAutoCompleteTextView);
                    text_busqueda.requestFocus();
                } else {
                    productoFavoritoAutoCompleteTextView.setVisibility(View.GONE);
                    sp_producto_favoritos.setVisibility(View.VISIBLE);
                    productoFavoritoAutoCompleteTextView.setText("");
                }

                precio_favoritos.setText("0");

            }
        });

        // Mirrors btn_add_producto for favourites. Here the cart line's precio is stored with
        // grouping dots removed and the comma turned into a decimal point, while preciosinganancia
        // keeps the formatted text left in precio_favoritos.
        btn_add_producto_favoritos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (validateAddProductFavorito()) {
                    Producto pc = null;
                    if (((Producto) sp_producto_favoritos.getSelectedItem())
                            .getProductoid()
                            .equals("0")) {
                        for (Producto produ : itemsProductosFavoritos) {
                            if (produ.getDescripcion()
                                    .equals(productoFavoritoAutoCompleteTextView.getText().toString())) {
                                pc = produ;
                            }
                        }
                    } else {
                        pc = (Producto) sp_producto_favoritos.getSelectedItem();


                    }
                    String l_cantidad_favorito = "";
                    if (text_cantidad_favorito.getVisibility() == View.GONE) {
                        l_cantidad_favorito = ((Fraccion) sp_cantidad_favorito.getSelectedItem()).getFraccion();
                    } else {
                        l_cantidad_favorito = text_cantidad_favorito.getText().toString();
                    }

                    // Duplicates are found across the whole cart, so a favourite that matches a
                    // product added from the main tab is offered for merging too.
                    String id = pc.getDescripcion();
                    final ProductoCompra item_pc = existe(id);

                    if (item_pc != null) {
                        AlertDialog alertDialog = new AlertDialog
                                .Builder(activity, R.style.MyDialogTheme).create();
                        alertDialog.setTitle("Nueva Venta");
                        alertDialog.setMessage("El Producto ya fue cargado. Desea Continuar?");
                        final String finalL_cantidad_favorito = l_cantidad_favorito;
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "SI",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Integer val1 = Integer.parseInt(item_pc.getCantidad());
                                        val1 = val1 + Integer.parseInt(finalL_cantidad_favorito);
                                        item_pc.setCantidad(String.valueOf(val1));
                                    }
                                });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertDialog.show();
                        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        nbutton.setTextColor(getResources().getColor(R.color.white));
                        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        pbutton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        if (!margen.getText().toString().equals("")) {
                            //aplicar margen
                            String text_precio_favorito = getTotalMargenFavorito(true, "1");
                            text_precio_favorito=text_precio_favorito.replace(".", "");
                            text_precio_favorito=text_precio_favorito.replace(",", ".");

                            productosCompra.add(new ProductoCompra(pc.getProductoid(),
                                    pc.getDescripcion(),
                                    l_cantidad_favorito,
                                    text_precio_favorito,
                                    precio_favoritos.getText().toString()));
                        } else {
                            //no aplicar margen
                            String text_precio_favorito = getTotalMargenFavorito(false, "1");
                            text_precio_favorito=text_precio_favorito.replace(".", "");
                            text_precio_favorito=text_precio_favorito.replace(",", ".");
                            productosCompra.add(new ProductoCompra(pc.getProductoid(),
                                    pc.getDescripcion(),
                                    l_cantidad_favorito,
                                    text_precio_favorito,
                                    precio_favoritos.getText().toString()));
                        }
                        productosCompra.get(productosCompra.size() - 1).setCheck(chk_packfavorito.isChecked() ? "1" : "0");
                        ls_check = "0";
                        String comentario = comentario_producto_favorito.getText().toString();
                        productosCompra.get(productosCompra.size() - 1).setComentario(comentario);
                        comentario_producto_favorito.setText("");
                        renglon++;
                        productosCompra.get(productosCompra.size() - 1).setRenglon(String.valueOf(renglon));
                        // The cost comes from the favourites spinner's selected item, as in the
                        // main tab.
                        productosCompra.get(productosCompra.size() - 1).setCosto_producto(String.valueOf(((Producto) sp_producto_favoritos.getSelectedItem()).getCosto()));
                        productosCompra.get(productosCompra.size() - 1).setNuevo("1");
                        productosCompra.get(productosCompra.size() - 1).setUnidadporcaja(pc.getUnidadporcaja());
                        productosCompra.get(productosCompra.size() - 1).setStock_actual(pc.getStockactual());

                    }

                    chk_packfavorito.setChecked(false);
                    // precio_favoritos is cleared to an empty string rather than "0", so the next
                    // calcularTotalFavorito takes its reset branch and fills it again from
                    // precio_favorito().
                    precio_favoritos.setText("");
                    precio_total_favoritos.setText("$" + 0+".00");
                    sp_producto_favoritos.setSelection(0);
                    productoFavoritoAutoCompleteTextView.setText("");
                    txt_stockactualfavorito.setText("");
                    itemsFraccionFavoritos.clear();
                    String unidadporcaja = pc.getUnidadporcaja();
                    itemsFraccionFavoritos.add(0, new Fraccion("0", "0",unidadporcaja));
                    itemsFraccionFavoritos.add(1, new Fraccion("1", "0",unidadporcaja));
                    itemsFraccionFavoritos.add(2, new Fraccion("2", "0",unidadporcaja));
                    itemsFraccionFavoritos.add(3, new Fraccion("3", "0",unidadporcaja));
                    itemsFraccionFavoritos.add(4, new Fraccion("4", "0",unidadporcaja));

                    SpinAdapterOpcionFraccion adapterfraccion = new SpinAdapterOpcionFraccion(
                            getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            itemsFraccionFavoritos);
                    adapterfraccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cantidad_favorito.setAdapter(adapterfraccion);
                    sp_cantidad_favorito.setSelection(0);

                    productoFavoritoAutoCompleteTextView.setVisibility(View.VISIBLE);
                    sp_producto_favoritos.setVisibility(View.GONE);
                    sp_producto_favoritos.setSelection(0);
                    productoFavoritoAutoCompleteTextView.setText("");
                    text_cantidad_favorito.setText("");
                    EditText text_busqueda = (EditText) findViewById(R.id.productoFavoritoAutoCompleteTextView);
                    text_busqueda.requestFocus();
                    InputMethodManager mImputMethodManager = (InputMethodManager) getSystemService(NuevaFacturaActivity.this.INPUT_METHOD_SERVICE);
                    mImputMethodManager.showSoftInput(text_busqueda, InputMethodManager.SHOW_IMPLICIT);

                    verificar_favorito(getApplicationContext(), pc.getProductoid());

                }


            }
        });

        // A new quantity choice in the favourites tab recalculates its price and total, the same
        // way sp_cantidad does for the main tab.
        sp_cantidad_favorito.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calcularTotalFavorito();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });

        // Unlike the main spinner's listener, this one does nothing for the prompt entry, so the
        // price, fractions and stock label keep their last values when it is selected.
        sp_producto_favoritos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!((Producto) sp_producto_favoritos.getSelectedItem())
                        .getProductoid()
                        .equals("0")) {
                    Producto producto = (Producto)sp_producto_favoritos
                            .getItemAtPosition(position);
                    String text_precio = precio_favorito();
                    Double precioFavorito = Double.valueOf(text_precio);

                    // Shown with two decimals and a comma but no grouping: 1200 becomes "1200,00".
                    // calcularTotalFavorito, which runs at the end, usually rewrites it through
                    // getTotalMargenFavorito in the es-ES whole-number format.
                    precio_favoritos.setText(String.format(Locale.GERMANY, "%.2f", precioFavorito));
                    itemsFraccionFavoritos.clear();
                    Double stockActual = Double.parseDouble(producto.getStockactual());
                    String unidadporcaja= producto.getUnidadporcaja();

                    Double fraccion = Double.parseDouble(producto.getFraccionamiento1());
                    if(fraccion<=stockActual){
                        itemsFraccionFavoritos.add(new Fraccion("0", producto.getFraccionamiento1(),unidadporcaja));

                    }

                    fraccion = Double.parseDouble(producto.getFraccionamiento2());
                    if(fraccion<=stockActual){
                        itemsFraccionFavoritos.add(new Fraccion("1", producto.getFraccionamiento2(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(producto.getFraccionamiento3());
                    if(fraccion<=stockActual){
                        itemsFraccionFavoritos.add(new Fraccion("2", producto.getFraccionamiento3(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(producto.getFraccionamiento4());
                    if(fraccion<=stockActual){
                        itemsFraccionFavoritos.add(new Fraccion("3", producto.getFraccionamiento4(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(producto.getFraccionamiento5());
                    if(fraccion<=stockActual){
                        itemsFraccionFavoritos.add(new Fraccion("4", producto.getFraccionamiento5(),unidadporcaja));
                    }


                    SpinAdapterOpcionFraccion adapterfraccion = new SpinAdapterOpcionFraccion(
                            getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            itemsFraccionFavoritos);
                    adapterfraccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cantidad_favorito.setAdapter(adapterfraccion);
                    sp_cantidad_favorito.setSelection(0);

                    // The pack box is shown only when the product is not on offer (oferta "0").
                    // The same rule applies in the main tab.
                    if (((Producto) sp_producto_favoritos.getSelectedItem())
                            .getOferta()
                            .equals("0")) {
                        chk_packfavorito.setVisibility(View.VISIBLE);

                    } else {
                        chk_packfavorito.setVisibility(View.INVISIBLE);
                    }


                    if (text_cantidad_favorito.getVisibility() == View.VISIBLE) {
                        EditText text_busqueda = (EditText) findViewById(R.id.cantidadfavoritoTextView);
                        text_busqueda.requestFocus();
                    }
                    calcularTotalFavorito();

                    setStockActualFavorito(producto);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });

        // Unlike the favourites spinner's listener, this block lists all five fractions without
        // checking stock and shows the price text unformatted. Like the main search, it runs only
        // when the spinner already shows a real product.
        productoFavoritoAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!((Producto) sp_producto_favoritos.getSelectedItem())
                        .getProductoid()
                        .equals("0")) {
                    Producto producto = (Producto)sp_producto_favoritos
                            .getItemAtPosition(position);
                    String text_precio = precio_favorito();
                    precio_favoritos.setText(text_precio);

                    // These five entries stay in slot order "0" to "4" whatever the stock is, so a
                    // fraction larger than the stock can be chosen until the spinner's listener
                    // rebuilds the list.
                    itemsFraccionFavoritos.clear();
                    String unidadporcaja= producto.getUnidadporcaja();

                    itemsFraccionFavoritos.add(0, new Fraccion("0", producto.getFraccionamiento1(),unidadporcaja));
                    itemsFraccionFavoritos.add(1, new Fraccion("1", producto.getFraccionamiento2(),unidadporcaja));
                    itemsFraccionFavoritos.add(2, new Fraccion("2", producto.getFraccionamiento3(),unidadporcaja));
                    itemsFraccionFavoritos.add(3, new Fraccion("3", producto.getFraccionamiento4(),unidadporcaja));
                    itemsFraccionFavoritos.add(4, new Fraccion("4", producto.getFraccionamiento5(),unidadporcaja));



                    SpinAdapterOpcionFraccion adapterfraccion = new SpinAdapterOpcionFraccion(
                            getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            itemsFraccionFavoritos);
                    adapterfraccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cantidad_favorito.setAdapter(adapterfraccion);
                    sp_cantidad_favorito.setSelection(0);

                    calcularTotalFavorito();

                    setStockActualFavorito(producto);
                }

                // Same description lookup as the main tab, over itemsProductosFavoritos. Moving
                // the spinner fires its listener when the selection changes, and that listener
                // rebuilds the fractions with the stock filter.
                int count = 0;
                int pos = 0;
                for (Producto prod : itemsProductosFavoritos) {
                    if (prod.getDescripcion().equals(productoFavoritoAutoCompleteTextView.getText().toString())) {
                        pos = count;
                    }
                    count++;
                }
                productoFavoritoAutoCompleteTextView.setVisibility(View.GONE);
                sp_producto_favoritos.setVisibility(View.VISIBLE);
                sp_producto_favoritos.setSelection(pos);
                productoFavoritoAutoCompleteTextView.setText("");
                if (text_cantidad_favorito.getVisibility() == View.VISIBLE) {
                    EditText text_busqueda = (EditText) findViewById(R.id.cantidadfavoritoTextView);
                    text_busqueda.requestFocus();
                }
            }
        });

        // Typing a favourites quantity recalculates that tab on each keystroke.
        TextWatcher textWatcher2 = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calcularTotalFavorito();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        text_cantidad_favorito.addTextChangedListener(textWatcher2);

        chk_packfavorito.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calcularTotalFavorito();
            }
        });

        // Choosing a client fills margen with its ganancia, which fires the margen watcher and
        // recalculates both tabs, and then reloads that client's favourites. Selecting the prompt
        // entry goes through the same path and queries favourites for client id 0.
        sp_cliente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                margen.setText(((Cliente) sp_cliente.getSelectedItem()).getGanancia());
                cargarDatos_favoritos(getApplicationContext());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });


        // A new fraction choice recalculates the main price and total.
        sp_cantidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                calcularTotal();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });

        // The price is refreshed before the prompt entry check, so returning to the prompt entry
        // shows "0", which precio() returns for product id "0".
        sp_producto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Producto producto = (Producto)sp_producto
                        .getItemAtPosition(position);

                String text_precio = precio();
                precio.setText(objNF2.format(Double.parseDouble(text_precio)));

                // Everything below needs a real product. The prompt entry leaves the last
                // fractions, pack box and stock label as they were.
                if (!((Producto) sp_producto.getSelectedItem())
                        .getProductoid()
                        .equals("0")) {

                    // Same stock filter as the search pick: each of the five fractions is offered
                    // only when it does not exceed stockactual.
                    itemsFraccion.clear();
                    Double stockActual = Double.parseDouble(producto.getStockactual());
                    String unidadporcaja= producto.getUnidadporcaja();

                    Double fraccion = Double.parseDouble(producto.getFraccionamiento1());
                    if(fraccion<=stockActual){
                        itemsFraccion.add(new Fraccion("0", producto.getFraccionamiento1(),unidadporcaja));

                    }

                    fraccion = Double.parseDouble(producto.getFraccionamiento2());
                    if(fraccion<=stockActual){
                        itemsFraccion.add(new Fraccion("1", producto.getFraccionamiento2(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(producto.getFraccionamiento3());
                    if(fraccion<=stockActual){
                        itemsFraccion.add(new Fraccion("2", producto.getFraccionamiento3(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(producto.getFraccionamiento4());
                    if(fraccion<=stockActual){
                        itemsFraccion.add(new Fraccion("3", producto.getFraccionamiento4(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(producto.getFraccionamiento5());
                    if(fraccion<=stockActual){
                        itemsFraccion.add(new Fraccion("4", producto.getFraccionamiento5(),unidadporcaja));
                    }

                    SpinAdapterOpcionFraccion adapterfraccion = new SpinAdapterOpcionFraccion(
                            getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            itemsFraccion);
                    adapterfraccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cantidad.setAdapter(adapterfraccion);
                    sp_cantidad.setSelection(0);

                    // The pack box is offered only for products not on offer. It is hidden with
                    // INVISIBLE, so the layout keeps its space.
                    if (((Producto) sp_producto.getSelectedItem())
                            .getOferta()
                            .equals("0")) {
                        chk_pack.setVisibility(View.VISIBLE);

                    } else {
                        chk_pack.setVisibility(View.INVISIBLE);
                    }


                    if (text_cantidad.getVisibility() == View.VISIBLE) {
                        EditText text_busqueda = (EditText) findViewById(R.id.cantidadTextView);
                        text_busqueda.requestFocus();
                    }
                    // calcularTotal runs after sp_cantidad has been rebound, so it reads the first
                    // fraction of the new product rather than the previous one.
                    calcularTotal();

                    setStockActual(producto);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });

        // Each keystroke in margen recalculates both tabs, so clearing the field drops the margin
        // from the shown prices at once.
        margen.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calcularTotal();
                calcularTotalFavorito();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Linear search of the cart by exact, case-sensitive description. Returns the first matching
     * line, or null when none matches.
     */
    private ProductoCompra existe(String descripcion) {
        for (ProductoCompra item : productosCompra) {
            if (item.getDescripcion().equals(descripcion))
                return item;
        }
        return null;
    }


    /**
     * Refreshes precio and precio_total for the main tab. With a quantity other than "0" and a
     * price present, precio_total shows the unit price with or without margin. Otherwise it reads
     * "$ 0" and precio is reset from the list price, cut by 5% when pack is ticked. The quantity
     * is passed on but getTotalMargen does not read it.
     */
    private void calcularTotal() {

        // Nothing happens while itemsFraccion is empty, that is, before any product has been
        // picked or added.
        if (itemsFraccion.size() > 0) {

            final String cantidad;
            if (text_cantidad.getVisibility()==View.GONE)
                cantidad = ((Fraccion) sp_cantidad.getSelectedItem()).getFraccion();
            else
                cantidad = text_cantidad.getText().toString();

            if (!cantidad.equals("0") && !precio.getText().toString().equals("")){

                if (margen.getText().toString().equals("")) {
                    precio_total.setText("$" + getTotalMargen(false, cantidad));
                } else {
                    precio_total.setText("$" + getTotalMargen(true, cantidad));
                }

            } else {
                // This reset branch handles a "0" quantity or an empty price. It reloads the list
                // price, so the pack cut is never applied twice to an already cut value.
                precio_total.setText("$ 0");

                String ls_precio =  precio();

                if (chk_pack.isChecked()) {

                    ls_check ="1";

                    if (ls_precio != null){
                        // Example: list price 1000 with pack ticked shows 950.
                        Double lb_precio_pack = Double.valueOf(ls_precio) * 0.95;
                        precio.setText(objNF2.format(lb_precio_pack));
                    } else {
                        precio.setText("0");
                    }
                } else {

                    if (ls_precio != null){
                        Double lb_precio = Double.valueOf(ls_precio);
                        precio.setText(objNF2.format(lb_precio));
                    } else {
                        precio.setText("0");
                    }
                }
            }
        }
    }

    /**
     * Returns the unit price, formatted, and as a side effect rewrites precio with the base price
     * after any pack cut. The margin branches give the same figure by two routes. With pack: price
     * × 0.95 × (1 + m/100). Without: price + price × m/100. Example: 10000 with 20% and pack gives
     * 9500 × 1.2 = 11400, returned as "11.400".
     */
    private String getTotalMargen(boolean conMargen, String cantidad) {

        if (conMargen) {

            if (chk_pack.isChecked()) {

                ls_check ="1";
                Double precioOferta = Double.valueOf(precio());
                Double precioOfertaPack = precioOferta * 0.95;
                precio.setText(objNF2.format(precioOfertaPack));

                // Example: margen "20" gives 20 / 100 + 1 = 1.2.
                Double dMargen = (Double.valueOf(margen.getText().toString()) / 100) + 1;

                Double total = (precioOfertaPack * dMargen);
                return  objNF2.format(total);
            } else {
                String precioOferta = precio();
                Double precioOfertaDouble = Double.parseDouble(precioOferta);
                precio.setText(objNF2.format(precioOfertaDouble));

                Double dMargen = (Double.valueOf(precioOferta) * (Double.valueOf(margen.getText().toString()) / 100));

                Double total = Double.valueOf(precioOferta) + dMargen;
                return objNF2.format(total);

            }
        } else {
            // Without a margin, the returned total equals the base just written to precio, cut by
            // 5% when pack is ticked.
            if (chk_pack.isChecked()) {

                ls_check ="1";
                Double precioOferta = Double.valueOf(precio()) * 0.95;
                precio.setText(objNF2.format(Double.parseDouble(precioOferta.toString())));
                Double total = Double.valueOf(precioOferta.toString());

                return objNF2.format (total);
            } else {
                Double precio_original = (Double.valueOf(precio()));
                precio.setText(objNF2.format(precio_original));

                Double total = Double.valueOf(precio_original.toString());
                return objNF2.format(total);
            }
        }
    }

    /**
     * The favourites counterpart of getTotalMargen. It takes the price from precio_favorito() and
     * rewrites precio_favoritos with the same formulas and side effects, and it does not read
     * cantidad either.
     */
    private String getTotalMargenFavorito(boolean conMargen, String cantidad) {

        if (conMargen) {

            if (chk_packfavorito.isChecked()) {

                ls_check ="1";
                Double precioOferta = Double.valueOf(precio_favorito());
                Double precioOfertaPack = precioOferta * 0.95;
                precio_favoritos.setText(objNF2.format(precioOfertaPack));

                Double dMargen = (Double.valueOf(margen.getText().toString()) / 100) + 1;

                Double total = (precioOfertaPack * dMargen);
                return objNF2.format(total);
            } else {
                Double precioOferta = (Double.valueOf(precio_favorito()));
                precio_favoritos.setText(objNF2.format(precioOferta));

                Double dMargen = (precioOferta * (Double.valueOf(margen.getText().toString()) / 100));

                Double total = precioOferta + dMargen;
                return objNF2.format(total);
            }
        } else {
            if (chk_packfavorito.isChecked()) {

                ls_check ="1";
                Double precioOferta = Double.valueOf(precio_favorito()) * 0.95;
                precio_favoritos.setText(objNF2.format(precioOferta));

                Double total = Double.valueOf(precioOferta);
                return objNF2.format(total);
            } else {
                String precioOferta = precio_favorito();
                precio_favoritos.setText(objNF2.format(Double.valueOf(precioOferta)));
                Double total = Double.valueOf(precioOferta);
                return objNF2.format(total);
            }
        }
    }

    /**
     * The favourites version of calcularTotal.
     */
    private void calcularTotalFavorito() {

        // Runs only once favourites are loaded and the fraction list has entries. The inner check
        // repeats the same condition.
        if (itemsProductosFavoritos.size() > 0 && itemsFraccionFavoritos.size() > 0) {

            final String cantidad;
            if (text_cantidad_favorito.getVisibility()==View.GONE)
                cantidad = ((Fraccion) sp_cantidad_favorito.getSelectedItem()).getFraccion();
            else
                cantidad = text_cantidad_favorito.getText().toString();

            if (itemsProductosFavoritos.size() > 0 && itemsFraccionFavoritos.size() > 0) {

                if (!cantidad.equals("0") && !precio_favoritos.getText().toString().equals("")) {

                    if (margen.getText().toString().equals("")) {
                        precio_total_favoritos.setText("$" + getTotalMargenFavorito(false, cantidad));
                    } else {
                        precio_total_favoritos.setText("$" + getTotalMargenFavorito(true, cantidad));
                    }
                } else {

                    precio_total_favoritos.setText("$ 0");

                    String ls_precio =  precio_favorito();
                    if (chk_packfavorito.isChecked()){
                        if (ls_precio != null){
                            ls_check ="1";
                            Double lb_precio_pack = Double.valueOf(ls_precio) * 0.95;
                            precio_favoritos.setText(objNF2.format(lb_precio_pack));
                        } else {
                            precio_favoritos.setText("0");
                        }
                    } else {
                        if (ls_precio != null){
                            // Without pack the raw price text is shown unformatted, for example
                            // "1200", while the pack branch formats its result with objNF2.
                            precio_favoritos.setText(ls_precio);
                        } else {
                            precio_favoritos.setText("0");
                        }
                    }
                }
            }
        }
    }
    /**
     * The favourites version of precio(). It reads the favourites spinner's product and the
     * selected client's price list, with the same rules and the same "0" fallback.
     */
    private String precio_favorito() {


        String precio = null;
        String tipo = ((Cliente) sp_cliente.getSelectedItem()).getListaprecio();

        if (!tipo.equals("") && (!((Producto) sp_producto_favoritos.getSelectedItem()).getProductoid().equals("0")))
        {
            if (((Producto) sp_producto_favoritos.getSelectedItem()).getOferta().equals("1"))
                precio = ((Producto) sp_producto_favoritos.getSelectedItem()).getPrecio_oferta();
            else {
                switch (tipo) {
                    case "1":
                        precio = ((Producto) sp_producto_favoritos.getSelectedItem()).getPreciouno();
                        break;
                    case "2":
                        precio = ((Producto) sp_producto_favoritos.getSelectedItem()).getPreciodos();
                        break;
                    case "3":
                        precio = ((Producto) sp_producto_favoritos.getSelectedItem()).getPreciotres();
                        break;
                }
            }
        }

        if (precio == null)
            return "0";
        else
            return  precio;
    }

    /**
     * Picks the unit price for the selected product and client. A product on offer (oferta "1")
     * uses precio_oferta whatever the client's list. Otherwise listaprecio "1", "2" or "3" picks
     * preciouno, preciodos or preciotres. The result is "0" for product id "0", a client with an
     * empty list, or any other list value.
     */
    private String precio() {

        String precio = null;
        String tipo = ((Cliente) sp_cliente.getSelectedItem()).getListaprecio();

        if (!tipo.equals("") && (!((Producto) sp_producto.getSelectedItem()).getProductoid().equals("0")))
        {
            if (((Producto) sp_producto.getSelectedItem()).getOferta().equals("1"))
                precio = ((Producto) sp_producto.getSelectedItem()).getPrecio_oferta();
            else {
                switch (tipo) {
                    case "1":
                        precio = ((Producto) sp_producto.getSelectedItem()).getPreciouno();
                        break;
                    case "2":
                        precio = ((Producto) sp_producto.getSelectedItem()).getPreciodos();
                        break;
                    case "3":
                        precio = ((Producto) sp_producto.getSelectedItem()).getPreciotres();
                        break;
                }
            }
        }

        if (precio == null)
            return "0";
        else
            return  precio;
    }


    /**
     * Shows stock in three bands. At or above stockminimo, the hay_stock string appears. Above
     * zero but below the minimum, "QUEDAN n UNIDADES" appears in yellow. Zero or less shows
     * no_hay_stock in red. Example: minimum 10 and stock 4 show "QUEDAN 4 UNIDADES". A null stock
     * blanks the label for real products and leaves it as it was for the prompt entry.
     */
    private void setStockActual(Producto producto) {

        if (producto.getStockactual() == null){
            if (!producto.getProductoid().equals("0"))
                txt_stockactual.setText("");

            return;
        }

        // Both values are parsed with Double.valueOf, so a stock of "4.0" and a minimum of "4"
        // compare as equal.
        if (Double.valueOf(producto.getStockactual()) >= Double.valueOf(producto.getStockminimo())) {
            txt_stockactual.setText(getResources().getString(R.string.hay_stock));
            txt_stockactual.setTextColor(Color.parseColor("#00ff00"));
        } else {
            if (Double.valueOf(producto.getStockactual()) > 0) {
                txt_stockactual.setText("QUEDAN " + producto.getStockactual() + " UNIDADES");
                txt_stockactual.setTextColor(getResources().getColor(R.color.YELLOW));
            } else {
                txt_stockactual.setText(getResources().getString(R.string.no_hay_stock));
                txt_stockactual.setTextColor(getResources().getColor(R.color.RED));
            }
        }
    }

    /**
     * Same bands as setStockActual for the favourites label, but with fixed texts instead of
     * string resources.
     */
    private void setStockActualFavorito(Producto producto) {

        if (producto.getStockactual() == null){
            if (!producto.getProductoid().equals("0"))
                txt_stockactualfavorito.setText("");

            return;
        }
        if (Double.valueOf(producto.getStockactual()) >= Double.valueOf(producto.getStockminimo())) {
            txt_stockactualfavorito.setText("HAY STOCK");
            txt_stockactualfavorito.setTextColor(Color.parseColor("#00ff00"));
        } else {
            if (Double.valueOf(producto.getStockactual()) > 0) {
                txt_stockactualfavorito.setText("QUEDAN " + producto.getStockactual() + " UNIDADES");
                txt_stockactualfavorito.setTextColor(getResources().getColor(R.color.YELLOW));
            } else {
                txt_stockactualfavorito.setText("NO HAY STOCK");
                txt_stockactualfavorito.setTextColor(getResources().getColor(R.color.RED));
            }
        }
    }

    /**
     * Starts a save only once validateCompra passes. Clearing lb_error lets a new attempt run
     * after an earlier failure. Everything else happens in the response callbacks that follow
     * cargarDatos_comprasMax.
     */
    private void save( Boolean con_impresion){

        if (validateCompra()) {
            lb_error = false;
            cargarDatos_comprasMax(getApplicationContext(),con_impresion);

        }
    }

    /**
     * The action bar's home arrow goes through onBackPressed, so leaving that way also asks for
     * confirmation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:

                // app icon in action bar clicked; go home
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The single end point of the save chain. With "si" it dismisses the progress dialog, confirms
     * the save, and then either prints through printFacturaAsyncTask or returns to MainActivity.
     * Any other answer dismisses the dialog and shows mensajeerror, leaving the cart in place for
     * another attempt.
     */
    public void saveFinalizado(String respuesta, Boolean con_impresion, String mensajeerror){

        if (respuesta.equals("si")){
                progress1.dismiss();

                Toast.makeText(getApplicationContext(), "Compra guardada correctamente.", Toast.LENGTH_LONG).show();

                if (con_impresion) {

                    // Printing keeps this screen open, because createPDF still reads the cart and
                    // the client controls. The PDF's own dialog later goes back to MainActivity.
                    new printFacturaAsyncTask(String.valueOf(idCompra)).execute();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NuevaFacturaActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
        } else {
            progress1.dismiss();
            Toast.makeText(getApplicationContext(), mensajeerror, Toast.LENGTH_LONG).show();
        }
    }

    //**************************  guardar datos cliente ************************************/
    public void cargarDatos_comprasMax(final Context context, Boolean con_impresion) {

        // First save step: fetches server parameter 5, whose value becomes idCompra. A Volley
        // error ends the save through saveFinalizado. An estado "2" answer only shows the server's
        // message.
        String url ="https://api.example/app_gestion/obtener_un_parametro_mas.php?parametro=5";
        Log.d(TAG, url);
        JsonObjectRequest myObjeto = new JsonObjectRequest(Request.Method.POST, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        procesarRespuestaGetCompra(response, context,con_impresion);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley ult nro: " +error.getMessage());

                        saveFinalizado("no",con_impresion,"Error en parametro ult nro" + error.getMessage());
                    }
                }
        );

        VolleySingleton.getInstance(context).addToRequestQueue(myObjeto);
    }

    /**
     * On estado "1", each entry of parametro sets idCompra and starts saveParametroMas, so an
     * array with several entries starts several chains, and idCompra keeps the last value read.
     */
    private Void procesarRespuestaGetCompra(JSONObject response, Context context, Boolean con_impresion) {

        try {
            String estado = response.getString("estado");
            switch (estado) {
                case "1":
                    JSONArray valorJson = response.getJSONArray("parametro");
                    for (int i = 0; i < valorJson.length(); i++) {

                        idCompra = Long.parseLong(valorJson.getJSONObject(i).getString("valor"));
                        saveParametroMas(con_impresion);
                    }

                    break;
                case "2":
                    String mensaje = response.getString("mensaje");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends parameter 5 with the value just read to actualizar_parametro. The values travel
     * URL-encoded in the query string of a GET, and no body is sent. The retry policy gives a
     * 50-second timeout and up to 5 retries.
     */
    private void saveParametroMas(final boolean con_impresion) {

        Map<String, String> params = new HashMap<>();
        params.put("parametro", "5");
        params.put("valor", String.valueOf(idCompra));


        JSONObject jobject = new JSONObject(params);
        Log.d(TAG, jobject.toString() );

        String url;
        StringBuilder builder = new StringBuilder();
        try {
            // Each key and value is URL-encoded and joined with '&', and the trailing '&' is cut
            // afterwards. Example: parametro 5 and valor 120 give "parametro=5&valor=120". The
            // pair order follows HashMap iteration, which is not fixed.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                builder.append('=');
                builder.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                builder.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }
        // trim the last unwanted ampersand
        builder.setLength(Math.max(builder.length() - 1, 0));

        // The URL carries the whole request. The JSON headers declared below do not add a body,
        // because the request is built with a null JSON object.
        url ="https://api.example/app_gestion/actualizar_parametro.php?" + builder;

        Log.d(TAG, url );
        myRequest = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        procesarRespuestaParametroMas(response, getApplicationContext(), con_impresion);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "parámetro ult nro - Error Volley: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no",con_impresion,"Error al guardar parametro ult nro" + error.getMessage());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }

            @Override
            public  String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
        // The policy is set after the request is queued, on the same object.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,5,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    /**
     * estado "1" moves on to verificar_compra unless a failure was already flagged. "2" shows the
     * server message and ends the save. mensaje is read before the switch, so an answer without it
     * goes to the catch and nothing further runs.
     */
    private void procesarRespuestaParametroMas(JSONObject response, Context context, boolean con_impresion) {
        try
        {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");
            switch (estado) {
                case "1":
                    if (!lb_error)
                        verificar_compra(con_impresion);
                    break;
                case "2":
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error =true;
                    saveFinalizado("no",con_impresion,"Error en Parámetro nro");

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a purchase with the number just read. estado "1" means one exists, and the save
     * fails. "2" means none exists, and the save continues to saveCompraCliente. A Volley error
     * ends the save.
     */
    private void verificar_compra(final boolean con_impresion) {

        String url  ="https://api.example/app_gestion/obtener_una_compra.php?id="+ idCompra;
        Log.d(TAG, url);
        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        procesarRespuestaverificar_compra(response, getApplicationContext(),con_impresion);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error verificación compra: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no",con_impresion,"Error al guardar el ult nro" + error.getMessage());
                    }
                }
        );

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * The purchase array is read only to confirm that the answer has one. Any other estado value
     * neither continues nor ends the save.
     */
    private void procesarRespuestaverificar_compra(JSONObject response, Context context, boolean con_impresion) {
        try {
            String estado = response.getString("estado");
            if (estado.compareTo("1") == 0) {
                // a purchase with this number already exists
                response.getJSONArray("compra");
                Toast.makeText(context, "Error al guardar el ultimo nro, intente nuevamente.", Toast.LENGTH_LONG).show();
                lb_error = true;
                saveFinalizado("no",con_impresion,"Error al guardar el ult nro");

            } else if (estado.compareTo("2") == 0) {

                if (!lb_error)
                    saveCompraCliente(con_impresion);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A client must be chosen in the spinner (a position other than 0), and the cart must hold at
     * least one line. A name typed in the client search field is not consulted here.
     */
    private boolean validateCompra() {
            if (!validateSpinner(sp_cliente)) {
                Toast.makeText(this, "Debe seleccionar un cliente", Toast.LENGTH_SHORT).show();
                return false;
            }

        if (productosCompra.size() <= 0 ) {
            Toast.makeText(this, "Debe ingresar al menos un producto", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

     /**
      * Only INVISIBLE counts as hidden. A GONE spinner, as when its search field is open, is still
      * judged by its position, and position 0 is the prompt entry.
      */
     private boolean validateSpinner( Spinner sp) {

         if (sp.getVisibility()==View.INVISIBLE)
            return false;

         return sp.getSelectedItemPosition() != 0;
    }

    /**
     * Case-insensitive exact match of the typed name against the loaded client names. An empty
     * field or an INVISIBLE one fails.
     */
    private boolean validateAutoCliente (AutoCompleteTextView autoCompleteTextView) {

        if (autoCompleteTextView.getVisibility()==View.INVISIBLE)
            return false;

        if (autoCompleteTextView.getText().toString().equals(""))
            return false;

        boolean existe = false;

        for (Cliente item : itemsClientes) {
            if (item.getNombre().toLowerCase().equals(autoCompleteTextView.getText().toString().toLowerCase()))
                existe = true;
        }

        return existe;
    }

    /**
     * Checks run in order and stop at the first failure. The visible quantity control must not
     * hold "0" or be empty, existCantidad must pass, a product must be chosen by search or
     * spinner, and precio must not be empty. Every failure except a failed existCantidad call that
     * found no spinner selection shows a toast.
     */
    private boolean validateAddProduct() {
        if (sp_cantidad.getVisibility()==View.VISIBLE) {
            if (((Fraccion) sp_cantidad.getSelectedItem()).getFraccion().equals("0")) {
                Toast.makeText(this, "Debe ingresar una cantidad mayor que 0", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (text_cantidad.getVisibility()==View.VISIBLE) {
            if (text_cantidad.getText().toString().equals("0") || text_cantidad.getText().toString().equals("")) {
                Toast.makeText(this, "Debe ingresar una cantidad mayor que 0", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (!existCantidad())
            return false;

        // A product counts as chosen when the typed text matches a loaded description or, failing
        // that, the spinner is off the prompt entry.
        if (!validateAutoProducto(productoAutoCompleteTextView))
            if (!validateSpinner(sp_producto)) {
                Toast.makeText(this, "Debe seleccionar un producto", Toast.LENGTH_SHORT).show();
                return false;
            }

        if (precio.getText().toString().equals("")) {
            Toast.makeText(this, "Debe ingresar el precio", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (chk_pack.isChecked() && validateAutoProducto(productoAutoCompleteTextView)) {

            for (Producto item : itemsProductos)
                item.getDescripcion().toLowerCase().equals(productoAutoCompleteTextView.getText().toString().toLowerCase());
        }

        return true;
    }

    /**
     * The same checks as validateAddProduct, run in the same order against the favourites
     * controls, list and price.
     */
    private boolean validateAddProductFavorito(){
        if (sp_cantidad_favorito.getVisibility()==View.VISIBLE) {
            if (((Fraccion) sp_cantidad_favorito.getSelectedItem()).getFraccion().equals("0")) {
                Toast.makeText(this, "Debe ingresar una cantidad mayor que 0", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (text_cantidad_favorito.getVisibility()==View.VISIBLE) {
            if (text_cantidad_favorito.getText().toString().equals("0") || text_cantidad_favorito.getText().toString().equals("")) {
                Toast.makeText(this, "Debe ingresar una cantidad mayor que 0", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // The stock check returns false without a toast when no favourite product is selected in
        // the spinner.
        if(!existCantidadFavorito()){
            return false;
        }
        if(!validateAutoProductoFavorito(productoFavoritoAutoCompleteTextView)) {
            if(!validateSpinner(sp_producto_favoritos)) {
                Toast.makeText(this, "Debe seleccionar un producto", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if(precio_favoritos.getText().toString().equals("")){
            Toast.makeText(this, "Debe ingresar el precio", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Stock check for the favourites tab, with the same rules as existCantidad: a null or zero
     * stock is refused, and a quantity above stock is refused.
     */
    private boolean existCantidadFavorito(){
        if(validateSpinner(sp_producto_favoritos)){
            Producto prod = (Producto) sp_producto_favoritos.getSelectedItem();
            Integer stock = 0;
            if(prod.getStockactual()!=null){
                stock = Integer.valueOf(prod.getStockactual());
            }
            if(stock == 0){
                Toast.makeText(this,"Stock Cero",Toast.LENGTH_SHORT).show();
                return false;
            }
            Integer cant;
            if(text_cantidad_favorito.getVisibility()==View.GONE){
                cant = Integer.valueOf(((Fraccion) sp_cantidad_favorito.getSelectedItem()).getFraccion());
            }else{
                cant = Integer.valueOf(text_cantidad_favorito.getText().toString());
            }
            if(stock<cant){
                Toast.makeText(this,"Stock Insuficiente",Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Compares the requested quantity with the selected product's stockactual as integers. A null
     * stock counts as 0 and gets "Stock Cero". Stock 5 with quantity 8 gets "Stock Insuficiente",
     * and a quantity equal to the stock passes. Returns false with no toast when sp_producto is on
     * the prompt entry or INVISIBLE.
     */
    private boolean existCantidad(){
        if(validateSpinner(sp_producto)){
            Producto prod = (Producto) sp_producto.getSelectedItem();
            Integer stock = 0;
            if(prod.getStockactual()!=null){
                stock = Integer.valueOf(prod.getStockactual());
            }
            if(stock == 0){
                Toast.makeText(this,"Stock Cero",Toast.LENGTH_SHORT).show();
                return false;
            }
            Integer cant;
            if(text_cantidad.getVisibility()==View.GONE){
                cant = Integer.valueOf(((Fraccion) sp_cantidad.getSelectedItem()).getFraccion());
            }else{
                cant = Integer.valueOf(text_cantidad.getText().toString());
            }
            if(stock<cant){
                Toast.makeText(this,"Stock Insuficiente",Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Case-insensitive exact description match against itemsProductos. An INVISIBLE or empty field
     * fails, while a GONE one is still checked by its text.
     */
    private boolean validateAutoProducto(AutoCompleteTextView cp){
        if(cp.getVisibility()==View.INVISIBLE){
            return false;
        }
        if(cp.getText().toString().equals("")){
            return false;
        }
        boolean isEqual = false;
        Iterator<Producto> i = itemsProductos.iterator();
        Producto aux;
        while (i.hasNext()) {
            aux = i.next();
            if(aux.getDescripcion().toLowerCase().equals(cp.getText().toString().toLowerCase()))
                isEqual = true;
        }
        return isEqual;
    }

    /**
     * Same match as validateAutoProducto, against itemsProductosFavoritos.
     */
    private boolean validateAutoProductoFavorito(AutoCompleteTextView cp){
        if(cp.getVisibility()==View.INVISIBLE){
            return false;
        }
        if(cp.getText().toString().equals("")){
            return false;
        }
        boolean isEqual = false;
        Iterator<Producto> i = itemsProductosFavoritos.iterator();
        Producto aux;
        while (i.hasNext()) {
            aux = i.next();
            if(aux.getDescripcion().toLowerCase().equals(cp.getText().toString().toLowerCase()))
                isEqual = true;
        }
        return isEqual;
    }

    /**
     * Asks before leaving. SI starts MainActivity and finishes this screen, and the unsaved cart,
     * held only in this activity, is lost. NO just closes the dialog.
     */
    public void onBackPressed() {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity,R.style.MyDialogTheme).create();
        alertDialog.setTitle("Nueva venta");
        alertDialog.setMessage("¿Desea salir de la pantalla?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i;
                i = new Intent().setClass(NuevaFacturaActivity.this, MainActivity.class);
                NuevaFacturaActivity.this.startActivity(i);
                NuevaFacturaActivity.this.finish();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
        // Both buttons get white text only after show(), because getButton returns them only once
        // the dialog exists.
        Button btnPos = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnPos.setTextColor(getResources().getColor(R.color.white));
        Button btnNeg = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnNeg.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Reads the selected client's saldocuenta by serialising the Cliente with Gson and taking that
     * JSON field as text. Returns null when the selection serialises to JSON null, and a string
     * starting with "error" when any step throws.
     */
    private String getSaldo(){
        try{
            Object c = sp_cliente.getSelectedItem();
            Gson gson = new Gson();
            String json = gson.toJson(c);
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(json);
            if(element.isJsonNull()){
                return null;
            }
            else {
                return element.getAsJsonObject().get("saldocuenta").getAsString();
            }
        }catch (Exception e){
            return "error" + e.toString();
        }
    }

    /**
     * Replaces both path separators so a client name cannot point into subfolders: "A/B" becomes
     * "A_B".
     */
    private static String nombreArchivo(String nombre){
        return nombre.replace('/', '_').replace('\\', '_');
    }

    /**
     * Builds the invoice PDF for the current cart and client, then offers to open it. método
     * becomes part of the file name. Monto, once newlines are removed, is parsed as the amount in
     * the last Total row, and the Saldo row shows Monto minus the cart total. Any failure deletes
     * the file and shows an error toast.
     */
    public void createPDF(String método,String Monto)throws FileNotFoundException, DocumentException {
        Monto=Monto.replace("\n","");

        Document document = new Document();
        try {
            Log.e("PDFCreator", "PDF Path: " + path);
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
            String clienteNombre;
            // The client name comes from the search field when it is visible, otherwise from the
            // spinner.
            if(clienteAutoCompleteTextView.getVisibility()==View.VISIBLE){
                clienteNombre = clienteAutoCompleteTextView.getText().toString();
            }else{
                clienteNombre = ((Cliente) sp_cliente.getSelectedItem()).getNombre();
            }

            // The file name is the client name, the day's date as ddMMyyyy and método, joined with
            // underscores, with .pdf at the end. Saving twice on the same day for the same client
            // and number reuses the name and overwrites the file.
            file = new File(dir,nombreArchivo(clienteNombre+"_"+dateFormat.format(Calendar.getInstance().getTime())+"_"+método+".pdf"));
            FileOutputStream fOut = new FileOutputStream(file);
            PdfWriter.getInstance(document, fOut);
            //open the document
            document.open();

            // Header row: a borderless two-column table with the client on the left and today's
            // date right-aligned. It is nested in a one-column table, which then fills a coloured,
            // full-width first row of the main table.
            PdfPTable headerTable = new PdfPTable(2);
            headerTable.setWidthPercentage(100);
            float[] columnWidth1 = {150f, 150f};
            headerTable.setWidths(columnWidth1);
            cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);


            // The logo drawable's bitmap is compressed to PNG bytes, because iText's
            // Image.getInstance takes encoded image bytes.
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo_factura)).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bitmapData = stream.toByteArray();


            try {
                bgImage = Image.getInstance(bitmapData);
                bgImage.setAbsolutePosition(41,80);
                cell.addElement(bgImage);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.addElement(new Paragraph("Cliente: "+clienteNombre));
                headerTable.addCell(cell);

                SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd/MM/yyyy");
                cell = new PdfPCell(new Paragraph("Fecha: "+dateFormat1.format(Calendar.getInstance().getTime())));
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell.setBorder(Rectangle.NO_BORDER);

                headerTable.addCell(cell);

                PdfPTable encabezadoTabla = new PdfPTable(1);
                encabezadoTabla.setWidthPercentage(100);
                cell = new PdfPCell();
                cell.setColspan(1);
                cell.addElement(headerTable);
                encabezadoTabla.addCell(cell);

                // Main table: five columns with relative widths 20:40:20:20:20, so the product
                // column is twice as wide as each of the others.
                PdfPTable tabladatos = new PdfPTable(5);
                float[] columnWidth = {20f, 40f, 20f, 20f, 20f};
                tabladatos.setWidths(columnWidth);


                cell = new PdfPCell();
                cell.setBackgroundColor(myColor);
                cell.setColspan(5);
                cell.addElement(encabezadoTabla);
                tabladatos.addCell(cell);

                cell = new PdfPCell(new Phrase(" "));
                cell.setColspan(5);
                tabladatos.addCell(cell);


                cell = new PdfPCell();
                cell.setColspan(5);
                cell.setBackgroundColor(myColor1);
                // Column titles with the myColor1 background: quantity, product, base price, price
                // with margin, and line total.
                cell = new PdfPCell(new Phrase("Cantidad"));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(myColor1);
                tabladatos.addCell(cell);

                cell = new PdfPCell(new Phrase("Producto"));
                cell.setBackgroundColor(myColor1);
                tabladatos.addCell(cell);

                cell = new PdfPCell(new Phrase("Precio"));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(myColor1);
                tabladatos.addCell(cell);

                cell = new PdfPCell(new Phrase("+ Margen %"));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(myColor1);
                tabladatos.addCell(cell);



                cell = new PdfPCell(new Phrase("Total"));
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell.setBackgroundColor(myColor1);
                tabladatos.addCell(cell);
                cell = new PdfPCell();
                cell.setColspan(5);

                // The running total adds up base price times quantity, the same figure
                // saveCompraCliente sends as precios.
                Double total = 0.0;
                Iterator<ProductoCompra> i = productosCompra.iterator();
                ProductoCompra pcaux;
                while (i.hasNext()) {
                    pcaux = i.next();

                    // Each line shows quantity, description, base price, price with margin, and
                    // base × quantity. Prices are stored as es-ES text, so dots are stripped and
                    // the comma becomes a decimal point before parsing. Example: 3 × "12.000"
                    // prints a line total of "$ 36.000".
                    cell = new PdfPCell(new Phrase(pcaux.getCantidad()));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tabladatos.addCell(cell);

                    cell = new PdfPCell(new Phrase(pcaux.getDescripcion()));
                    tabladatos.addCell(cell);

                    Double precioLinea = Double.parseDouble(pcaux.getPreciosinganancia().replace(".","").replace(",","."));
                    cell = new PdfPCell(new Phrase("$ "+objNF2.format(precioLinea)));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tabladatos.addCell(cell);

                    cell = new PdfPCell(new Phrase("$ "+objNF2.format(Double.parseDouble(pcaux.getPrecio().replace(".","").replace(",",".")))));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tabladatos.addCell(cell);

                    Double totalLinea = precioLinea * Double.parseDouble(pcaux.getCantidad());
                    cell = new PdfPCell(new Phrase("$ "+objNF2.format(totalLinea)));
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    tabladatos.addCell(cell);

                    total+=totalLinea;
                }

                // Five empty borderless cells make up one whole row, separating the product lines
                // from the totals block.
                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                tabladatos.addCell(cell);
                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                tabladatos.addCell(cell);
                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                tabladatos.addCell(cell);
                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                tabladatos.addCell(cell);
                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                tabladatos.addCell(cell);

                // Totals block: three rows in a five-column table, each with three empty cells
                // before a label and an amount. The rows are Total (the cart sum), Saldo (Monto
                // minus that sum) and Total (Monto). Example: Monto 8600 and a sum of 3600 show
                // 3.600, 5.000 and 8.600.
                PdfPTable totalesTabla = new PdfPTable(5);
                totalesTabla.setWidthPercentage(100);
                float[] columnWidth2 = {20f, 40f, 20f, 20f, 20f};
                totalesTabla.setWidths(columnWidth2);

                cell = new PdfPCell();
                cell.setColspan(5);
                cell.setBackgroundColor(myColor1);

                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell(new Phrase("Total"));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                totalesTabla.addCell(cell);

                cell = new PdfPCell(new Phrase("$ "+objNF2.format(total)));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell();
                cell.setColspan(5);
                cell.setBackgroundColor(myColor1);

                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell(new Phrase("Saldo"));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                totalesTabla.addCell(cell);


                // Monto must parse as a double. Anything else throws, goes to the outer catch and
                // deletes the file.
                Double saldo_actual = Double.parseDouble(Monto)-total;

                cell = new PdfPCell(new Phrase("$ "+objNF2.format(saldo_actual)));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell();
                cell.setColspan(5);
                cell.setBackgroundColor(myColor1);

                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell(new Phrase(""));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell(new Phrase("Total"));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setBackgroundColor(myColor1);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                totalesTabla.addCell(cell);

                // This second Total row prints Monto itself.
                cell = new PdfPCell(new Phrase("$ "+objNF2.format(Double.parseDouble(Monto))));
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell.setBackgroundColor(myColor1);
                totalesTabla.addCell(cell);

                cell = new PdfPCell(new Paragraph(""));
                cell.setColspan(5);
                totalesTabla.addCell(cell);

                cell = new PdfPCell();
                cell.setColspan(5);
                cell.addElement(totalesTabla);
                tabladatos.addCell(cell);

                //add all above contents to the document
                document.add(tabladatos);
                // Offers to open the finished PDF. SI hands it to a viewer, and NO returns to
                // MainActivity. The dialog appears before the finally block closes the document,
                // which happens in the same call, so the file is complete before any button can be
                // pressed.
                AlertDialog alertDialog = new AlertDialog.Builder(
                        activity,R.style.MyDialogTheme).create();
                alertDialog.setTitle("Factura generada");
                alertDialog.setMessage("La factura se descargo en: " + file +" , ¿Desea abrirla?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // FileProvider.getUriForFile needs this authority to match a provider
                        // declared in the manifest whose paths cover dir. The read permission flag
                        // lets the viewing app open the content URI.
                        intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".my.package.name.provider", file),"application/pdf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent i = new Intent().setClass(
                                NuevaFacturaActivity.this,
                                MainActivity.class);
                        startActivity(i);
                        NuevaFacturaActivity.this.finish();
                    }
                });
                alertDialog.show();
                Button btnPos = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnPos.setTextColor(getResources().getColor(R.color.white));
                Button btnNeg = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnNeg.setTextColor(getResources().getColor(R.color.white));
            } catch (DocumentException ex) {
                Log.e("PDFCreator", "DocumentException:" + ex);
                file.delete();
                Toast.makeText(getApplicationContext(), "Error al generar la factura.", Toast.LENGTH_LONG).show();
            } finally {
                // finally closes the document, which finishes the PDF and closes the file, on
                // success and after a DocumentException alike.
                document.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The user is told, and no partial PDF is left behind.
            if (file != null) {
                file.delete();
            }
            Toast.makeText(getApplicationContext(), "Error al generar la factura.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the seller's clients. The answer goes to procesarRespuestaGetCliente. A network
     * error is only logged, which leaves the client spinner unbound, so products are never
     * requested either.
     */
    public void cargarDatos_cliente(final Context context){
        //recorrer todos los clientes del vendedor
        String url ="https://backend.example/app_gestion/obtener_clientes_vendedor.php"+"?idvendedor="+id_vendedor;
        Log.d(TAG,url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGetCliente(response,context);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG,"Clientes - Error Volley: " + error.getMessage());
                    }
                }

        );
        VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);
    }

    // JSON CLIENTES
    private Void procesarRespuestaGetCliente(JSONObject response, Context context) {
        // estado "1" replaces itemsClientes with the returned rows (id, NOMBRE, SALDOCUENTA,
        // GANANCIA, LISTAPRECIO) and starts loadClienteItemsTask. "2" shows the server message.
        // The saldocuenta loaded here is the balance that saveCompra and the PDF use later.
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":   //EXITO
                    itemsClientes.clear();
                    JSONArray json = response.getJSONArray("clientes");

                    for (int i = 0; i < json.length(); i++) {
                                JSONObject item = json.getJSONObject(i);
                                Cliente cliente = new Cliente();
                                cliente.setId(Long.parseLong(item.getString("id")));
                                cliente.setNombre(item.getString("NOMBRE"));
                                cliente.setSaldocuenta(item.getString("SALDOCUENTA"));
                                cliente.setGanancia(item.getString("GANANCIA"));
                                cliente.setListaprecio(item.getString("LISTAPRECIO"));
                        itemsClientes.add(cliente);
                    }
                    // The task inserts the prompt entry, binds the client controls and then asks
                    // for products.
                    new loadClienteItemsTask(getBaseContext()).execute();
                    break;

                case "2": //FRACASO
                    String mensaje = response.getString("mensaje");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return null;
    }

    // GUARDAR COMPRA
// Renglon
    private Void saveCompraCliente(Boolean impresion) {
        // From here the save shows a blocking progress dialog, which saveFinalizado closes on
        // success or failure. This is the step that sends the cart lines.
        lb_error=false;
        progress1 = ProgressDialog.show(this, "Guardando Factura",
                "Por favor, espere..", true);
        // precios is rebuilt from zero on every attempt, so a retried save does not add to the
        // previous total.
        precios=0.0;
        // When maxcompra holds an entry, its first id replaces the value read from the server
        // parameter.
        if (this.maxcompra.size() > 0 ) {
            idCompra = maxcompra.get(0).getId();
        }
        int a = 0;
        // One request is queued per product line. Because the requests run asynchronously, the
        // loop finishes before any response arrives; the last answer saves the purchase.
        respuestasPendientes = this.productosCompra.size();
        while (a <= this.productosCompra.size() - 1) {
            // Example: preciosinganancia "12.000", precio "14.400" and cantidad "3" are sent as
            // 12000.0 and 14400.0, and precios grows by 36000.
            Double preciosinganancia = Double.parseDouble(productosCompra.get(a).getPreciosinganancia().replace(".","").replace(",","."));
            Double precio = Double.parseDouble(productosCompra.get(a).getPrecio().replace(".","").replace(",","."));
            precios=precios + (preciosinganancia * Double.parseDouble(productosCompra.get(a).getCantidad()));
            final Map<String, String> params = new HashMap<>();
            params.put("idcompra", String.valueOf(idCompra));
            params.put("productoid", productosCompra.get(a).getProductoid());
            params.put("cantidad", productosCompra.get(a).getCantidad());
            params.put("precio", String.valueOf(precio));
            params.put("preciosinganancia", String.valueOf(preciosinganancia));
            // descuento is always "0.00", cantidad_original repeats cantidad, and aplica_descuento
            // is the pack flag stored when the line was added.
            params.put("descuento", "0.00");
            params.put("cantidad_original", productosCompra.get(a).getCantidad());
            params.put("aplica_descuento", productosCompra.get(a).getCheck());
            params.put("renglon", productosCompra.get(a).getRenglon());
            params.put("costo_producto", productosCompra.get(a).getCosto_producto());
            params.put("comentario", productosCompra.get(a).getComentario());

            JSONObject jsonObject = new JSONObject(params);
            Log.d(TAG, jsonObject.toString());
            StringBuilder bodyBuilder = new StringBuilder();

            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    bodyBuilder.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=').append(URLEncoder.encode(param.getValue(), "utf-8")).append('&');
                }
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
            }
            bodyBuilder.setLength(Math.max(bodyBuilder.length() - 1, 0));
            // Each line's values travel in the query string of a GET, and the JSON content type
            // declared below adds no body.
            String final_url = "https://distri.example/app_gestion/agregar_producto_compra_vendedor.php?" + bodyBuilder;

            Log.d(TAG, final_url);
            // request get
            myRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    final_url,
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuesta(response, impresion);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Producto compra - Error Volley: " + error.getMessage());
                            lb_error = true;
                            saveFinalizado("no",impresion,"Error en producto compra - v");
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();


                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            // add it to the RequestQueue
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
            myRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    5,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            a++;
        }
        return null;
    }

    /**
     * Handles the response for a single line. Estado "2" marks the save as failed and finishes it;
     * the last "1" to arrive, with no failure before it, saves the purchase.
     */
    private void procesarRespuesta(JSONObject response,Boolean impresion) {
        try {
            String estado = response.getString("estado");
            switch (estado) {
                case "1":   //EXITO
                    // Example: three lines set the counter to 3. Answers bring it to 2, 1 and 0,
                    // and only the third success calls saveCompra. After a failure the counter
                    // keeps falling, but lb_error blocks saveCompra.
                    if (--respuestasPendientes == 0 && !lb_error) {
                        saveCompra(impresion);
                    }
                    break;
                case "2": //FRACASO
                    lb_error = true;
                    saveFinalizado("no",impresion,"Error en producto");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // GUARDAR COMPRA
    private Void saveCompra(final boolean impresion) {
        // Sends the purchase header once every line is stored. The client's id and saldocuenta are
        // read by serialising the selected Cliente with Gson, so they match the fields loaded with
        // the client list.
        final Spinner cliente = sp_cliente;
        Object clienteSeleccionado = cliente.getSelectedItem();
        String json = new Gson().toJson(clienteSeleccionado);
        JsonElement element= new JsonParser().parse(json);
        if (element.isJsonNull()) {
        }else{
            // ls_cliente is refreshed here because saveSaldo, saveGanancia and saveFavorito send
            // it later in this chain.
            ls_cliente = element.getAsJsonObject().get("id").getAsString();
            String ls_saldocuenta = element.getAsJsonObject().get("saldocuenta").getAsString();

            final Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(idCompra));
            // total is precios, the sum without margin, and margen goes separately as typed. saldo
            // is the client's balance as loaded with the client list, before this sale.
            params.put("total", String.valueOf(precios));

            params.put("idproveedor", ls_cliente);
            params.put("pagado", "no");
            params.put("tipo", "1");
            params.put("comprobante", "2");
            params.put("idvendedor",id_vendedor);
            params.put("margen", margen.getText().toString());
            params.put("saldo", ls_saldocuenta);
            JSONObject jsonObject = new JSONObject(params);
            Log.d(TAG, jsonObject.toString());
            StringBuilder bodyBuilder = new StringBuilder();

            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    bodyBuilder.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=').append(URLEncoder.encode(param.getValue(), "utf-8")).append('&');
                }
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
            }
            bodyBuilder.setLength(Math.max(bodyBuilder.length() - 1, 0));

            String final_url = "https://distri.example/app_gestion/agregar_compras.php?" + bodyBuilder;

            Log.d(TAG, final_url);
            // request post
            myRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    final_url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuestaCompra(response, getApplicationContext(),impresion);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Compra - Error Volley: " + error.getMessage());
                            lb_error=true;
                            saveFinalizado("no",impresion,"error en Compra v");
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();

                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            // add it to the RequestQueue
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
            myRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    5,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        }
        return null;
    }

    /**
     * Success moves on to saveSaldo. The order of the whole chain is lines, header, balance,
     * stock, stock movements, commission, notification, margin, favourites and comment, each step
     * started from the previous one's success.
     */
    private void procesarRespuestaCompra(JSONObject response, Context context, boolean impresion) {
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");

            switch (estado) {
                case "1":   //EXITO
                if(lb_error==false){
                    saveSaldo(impresion);
                }
                    break;
                case "2": //FRACASO
                    lb_error=true;
                    saveFinalizado("no",impresion,"Error en Compra");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Lowers the stock once for each product line. As in saveCompraCliente, the last answer moves
     * on to the stock movements.
     */
    private Void saveStock(Boolean impresion){
        int a = 0;
        respuestasPendientes = this.productosCompra.size();
        while(a<= this.productosCompra.size()-1) {
            final Map<String, String> params = new HashMap<>();
            // baja_stock receives only the product id and the quantity for each line.
            params.put("id", productosCompra.get(a).getProductoid());
            params.put("cantidad", productosCompra.get(a).getCantidad());

            JSONObject jsonObject = new JSONObject(params);
            Log.d(TAG, jsonObject.toString());
            StringBuilder bodyBuilder = new StringBuilder();

            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    bodyBuilder.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=').append(URLEncoder.encode(param.getValue(), "utf-8")).append('&');
                }
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
            }
            bodyBuilder.setLength(Math.max(bodyBuilder.length() - 1, 0));
            String final_url = "https://distri.example/app_gestion/baja_stock.php?" + bodyBuilder;

            Log.d(TAG, final_url);
            // request post

            myRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    final_url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuestaStock(response, impresion);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Baja stock - Error Volley: " + error.getMessage());
                            lb_error=true;
                            saveFinalizado("no",impresion,"Error en Stock v");
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();

                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // add it to the RequestQueue
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
            myRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    5,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            a++;
        }
        return null;
    }
    /**
     * Counts down the answers for the stock stage. The last success with no flagged failure starts
     * saveMovimientoStock, which resets the counter for its own requests. estado "2" ends the
     * save.
     */
    private void procesarRespuestaStock(JSONObject response,boolean impresion){
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");

            switch (estado) {
                case "1":   //EXITO
                    if (--respuestasPendientes == 0 && !lb_error) {
                        saveMovimientoStock(impresion);
                    }
                    break;
                case "2": //FRACASO

                    lb_error=true;
                    saveFinalizado("no",impresion,"Error en Stock");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records one stock movement for each line whose descuenta_stock is "1"; lines with any other
     * value are skipped. The last movement answer, or no movement at all, starts the commission.
     */
    private Void saveMovimientoStock(final Boolean impresion) {
        int a=0;
        respuestasPendientes = 0;
        while(a<=this.productosCompra.size()-1) {
            if(productosCompra.get(a).getDescuenta_stock().equals("1")){
                Integer cantidad = Integer.parseInt(productosCompra.get(a).getCantidad());
                Integer stockactual;
                // A unidadporcaja that is null or the text "null" counts as one unit per box.
                if(productosCompra.get(a).getUnidadporcaja()==null || productosCompra.get(a).getUnidadporcaja().equals("null")){
                    stockactual=1;
                }
                else {
                    stockactual = Integer.parseInt(productosCompra.get(a).getUnidadporcaja());
                }
                Integer cantidad_caja = 0;
                Integer cantidad_unidad = 0;
                // Splits the quantity into boxes and loose units. A quantity equal to the box size
                // gives "1-0", a smaller one gives "0-n", and otherwise integer division and
                // remainder are used. Example: 12 per box and quantity 30 give "2-6".
                if(stockactual==cantidad){
                    cantidad_caja=1;
                } else if (stockactual > cantidad){
                    cantidad_unidad = Integer.parseInt(String.valueOf(cantidad));
                }else {
                    cantidad_caja = Integer.parseInt(String.valueOf(cantidad / stockactual));
                    cantidad_unidad = Integer.parseInt(String.valueOf(cantidad - (cantidad_caja * stockactual)));
                }
                String movimiento = cantidad_caja + "-" + cantidad_unidad;
                // The stock left after the sale is split the same way, starting from the
                // stock_actual stored when the line was added. Example: stock 50 minus 30 leaves
                // 20, which at 12 per box gives "1-8".
                Integer stock = Integer.parseInt(productosCompra.get(a).getStock_actual());
                Integer resta = Integer.valueOf(stock) - cantidad;
                Integer stock_caja = 0;
                Integer stock_unidad = 0;
                if(stockactual==resta){
                    stock_caja=1;
                }else if (stockactual > resta){
                    stock_unidad = Integer.parseInt(String.valueOf(resta));
                }else {
                    stock_caja = Integer.parseInt(String.valueOf(resta / stockactual));
                    stock_unidad = Integer.parseInt(String.valueOf(resta - (stock_caja * stockactual)));
                }
                String stock_caja_unidad = stock_caja + "-" + stock_unidad;

                final Map<String, String> params = new HashMap<>();
                params.put("productoid", productosCompra.get(a).getProductoid());
                params.put("compraid", String.valueOf(idCompra));
                params.put("tipo", "2");
                Object clienteSeleccionado = sp_cliente.getSelectedItem();
                Cliente cliente = (Cliente) clienteSeleccionado;
                params.put("proveedor_cliente", cliente.getNombre());
                params.put("cantidad", productosCompra.get(a).getCantidad());
                params.put("stock", String.valueOf(resta));
                params.put("cantidad_caja_unidad", movimiento);
                params.put("stock_caja_unidad", stock_caja_unidad);

                JSONObject jsonObject = new JSONObject(params);
                Log.d(TAG, jsonObject.toString());
                StringBuilder bodyBuilder = new StringBuilder();

                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        bodyBuilder.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=').append(URLEncoder.encode(param.getValue(), "utf-8")).append('&');
                    }
                } catch (UnsupportedEncodingException uee) {
                    throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
                }
                bodyBuilder.setLength(Math.max(bodyBuilder.length() - 1, 0));
                String final_url = "https://distri.example/app_gestion/agregar_movimientos_stock.php?" + bodyBuilder;

                // request post
                myRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        final_url,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaMovimientoStock(response, impresion);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error al guardar el stock: " + error.getMessage());
                                lb_error = true;
                                saveFinalizado("no",impresion,"Error al guardar el stock");
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }

                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                // add it to the RequestQueue
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
                myRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        5,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Volley delivers answers on the main thread after this method returns, so raising
                // the counter here, after queueing, cannot be overtaken by the decrements in
                // procesarRespuestaMovimientoStock.
                respuestasPendientes++;
            }
            a++;
        }
        if (respuestasPendientes == 0 && !lb_error) {
            savecomision(impresion);
        }
        return null;
    }

    /**
     * Counts down the movement answers, and the last success with no flagged failure starts the
     * commission. estado "2" ends the save with the server's own message rather than a fixed text.
     */
    private void procesarRespuestaMovimientoStock(JSONObject response,Boolean impresion) {
        try {
            String estado = response.getString("estado");
            switch (estado) {
                case "1":   //EXITO
                    if (--respuestasPendientes == 0 && !lb_error) {
                        savecomision(impresion);
                    }
                    break;
                case "2": //FRACASO
                    String mensaje = response.getString("mensaje");
                    lb_error=true;
                    saveFinalizado("no",impresion,mensaje);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends ls_cliente and precios to suma_saldo as saldocuenta, so the amount is this sale's
     * total without margin.
     */
    private Void saveSaldo(final Boolean impresion) {
        final Map<String, String> params = new HashMap<>();
        params.put("id", ls_cliente);
        params.put("saldocuenta", String.valueOf(precios));

        JSONObject jsonObject = new JSONObject(params);
        Log.d(TAG, jsonObject.toString());
        StringBuilder bodyBuilder = new StringBuilder();

        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=').append(URLEncoder.encode(param.getValue(), "utf-8")).append('&');
            }
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + "utf-8", uee);
        }
        bodyBuilder.setLength(Math.max(bodyBuilder.length() - 1, 0));

        String final_url = "https://distri.example/app_gestion/suma_saldo.php?" + bodyBuilder;

        Log.d(TAG, final_url);
        // request post

        myRequest = new JsonObjectRequest(
                Request.Method.POST,
                final_url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaSaldo(response, getApplicationContext(), impresion);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Saldo - Error Volley: " + error.getMessage());
                        lb_error=true;
                        saveFinalizado("no",impresion,"Error en Saldo v");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // add it to the RequestQueue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return null;
    }
    /**
     * Success starts the stock stage, and estado "2" ends the save. mensaje is read before the
     * switch, as in the other handlers.
     */
    private void procesarRespuestaSaldo(JSONObject response, Context context,boolean impresion) {
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");
            switch (estado) {
                case "1":   //EXITO
                    if(lb_error==false){
                        saveStock(impresion);
                    }
                    break;
                case "2": //FRACASO
                    lb_error=true;
                    saveFinalizado("no",impresion,"Error en Saldo");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the seller id and precios as venta to the commission endpoint, with the same
     * query-string encoding as the other steps.
     */
    private void savecomision(final boolean impresion) {

        String url;

        Map<String, String> params = new HashMap();
        params.put("id", id_vendedor);
        params.put("venta",String.valueOf(precios));

        JSONObject parameters = new JSONObject(params);
        Log.d(TAG, parameters.toString());
        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: "+"utf-8", e);
        }

        postData.setLength(Math.max(postData.length() - 1 , 0));
        url ="https://tienda.example/app_gestion/agregar_comision_vendedor.php?" + postData;


        Log.d(TAG,url);

        myRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaComision(response, getApplicationContext(),impresion);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Comisión - Error Volley: " + error.getMessage());
                lb_error = true;
                saveFinalizado("no",impresion,"Error en Comisión v");
            }
        }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");


                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8" ;
            }
        };

        // In this step the retry policy (50-second timeout, 5 retries) is set before the request
        // is queued.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);

    }


    /**
     * mensaje is read and discarded, so an answer without it ends in the catch. Success sends the
     * notification, and estado "2" ends the save.
     */
    private void procesarRespuestaComision(JSONObject response, Context context, final boolean impresion) {
        try {
            String estado = response.getString("estado");
            response.getString("mensaje");

            switch (estado) {

                case "1": if(!lb_error){
                    notificacion(impresion);
                }
                    break;
                case "2":

                    lb_error = true;
                    saveFinalizado("no",impresion,"Error en Comisión");
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Loads the selected client's favourite products. The client id comes from serialising the
     * selected item with Gson, and it also updates ls_cliente. A null selection sends nothing.
     * Errors are only logged, which leaves the previous favourites in place.
     */
    public void cargarDatos_favoritos(final Context context)
    {


        Object orig = sp_cliente.getSelectedItem();

        String itemSelected = new Gson().toJson(orig);


        JsonElement element = new JsonParser().parse(itemSelected);
        if (!element.isJsonNull()) {
            JsonObject object = element.getAsJsonObject();
            itemSelected = object.get("id").getAsString();

            ls_cliente = itemSelected;

            String url = "https://tienda.example/app_gestion/obtener_producto_favoritos.php?cliente=" + itemSelected;
            Log.d(TAG,url);
            VolleySingleton.getInstance(context).addToRequestQueue(
                    new JsonObjectRequest(
                            Request.Method.POST,
                            url,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    procesarRespuestaGetFavoritos(response, context);

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Fav - Error Volley: " + error.getMessage());
                        }
                    }
                    ));
        }

    }

    /**
     * Only estado "1" is handled. It rebuilds itemsProductosFavoritos from the returned rows,
     * whose keys mix lower and upper case, and loadProductoFavoritoItemsTask then inserts the
     * prompt entry and binds the tab. Any other estado leaves the old list.
     */
    private Void procesarRespuestaGetFavoritos(JSONObject response, Context context) {

        JSONArray json_array;

        try {
            JSONObject jsonobject;
            String estado = response.getString("estado");

            switch (estado){
                case "1":
                    json_array = response.getJSONArray("producto");

                    int count = 0;
                    itemsProductosFavoritos.clear();
                    while (count < json_array.length()){
                        jsonobject = json_array.getJSONObject(count);
                        Producto producto = new Producto("", "", "");
                        producto.setProductoid(jsonobject.getString("id"));
                        producto.setDescripcion(jsonobject.getString("descripcion"));
                        producto.setCosto(jsonobject.getString("costo"));
                        producto.setPreciouno(jsonobject.getString("preciouno"));
                        producto.setPreciodos(jsonobject.getString("preciodos"));
                        producto.setPreciotres(jsonobject.getString("preciotres"));
                        producto.setPorcentajeuno(jsonobject.getString("PORCENTAJEUNO"));
                        producto.setPorcentajedos(jsonobject.getString("PORCENTAJEDOS"));
                        producto.setPorcentajetres(jsonobject.getString("PORCENTAJETRES"));
                        producto.setStockactual(jsonobject.getString("stockactual"));
                        producto.setStockmaximo(jsonobject.getString("STOCKMAXIMO"));
                        producto.setUnidadporcaja(jsonobject.getString("unidadporcaja"));
                        producto.setStockminimo(jsonobject.getString("stockminimo"));
                        producto.setCajas(jsonobject.getString("CAJAS"));
                        producto.setUnidades(jsonobject.getString("UNIDADES"));
                        producto.setFraccionamiento1(jsonobject.getString("FRACCIONAMIENTO1"));
                        producto.setFraccionamiento2(jsonobject.getString("FRACCIONAMIENTO2"));
                        producto.setFraccionamiento3(jsonobject.getString("FRACCIONAMIENTO3"));
                        producto.setFraccionamiento4(jsonobject.getString("FRACCIONAMIENTO4"));
                        producto.setFraccionamiento5(jsonobject.getString("FRACCIONAMIENTO5"));
                        producto.setOferta(jsonobject.getString("oferta"));
                        producto.setPrecio_oferta(jsonobject.getString("precio_oferta"));
                        itemsProductosFavoritos.add(producto);
                        count++;

                    }
                    new loadProductoFavoritoItemsTask().execute(sp_cliente.getSelectedItem().toString());
                    break;
            }
        } catch (JSONException e) {

            e.printStackTrace();

        }

        return null;
    }

    /**
     * Requests every product on sale. loadClienteItemsTask calls this once the client spinner is
     * bound, so products always arrive after clients.
     */
    public void cargarDatos_producto(final Context context) {


        VolleySingleton.getInstance(context).addToRequestQueue(
                new JsonObjectRequest(
                        Request.Method.POST,
                        "https://tienda.example/app_gestion/obtener_producto_vendedor.php",
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                procesarRespuestaGetProducto(response, context);

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error Volley: " + error.getMessage());
                    }
                }
                ));
    }

    /**
     * itemsProductos is cleared before estado is checked, so an estado "2" answer leaves the list
     * empty besides showing the message. On success the rows, with upper-case keys, are rebuilt
     * and bound by loadProductoItemsTask.
     */
    private Void procesarRespuestaGetProducto(JSONObject response, Context context) {

        JSONArray json_array;

        try {
            JSONObject jsonobject;
            String estado = response.getString("estado");
            itemsProductos.clear();
            switch (estado){
                case "1":
                    json_array = response.getJSONArray("producto");

                    int count = 0;
                    while (count < json_array.length()){
                        jsonobject = json_array.getJSONObject(count);
                        Producto producto = new Producto("", "", "");
                        producto.setProductoid(jsonobject.getString("ID"));
                        producto.setDescripcion(jsonobject.getString("DESCRIPCION"));
                        producto.setCosto(jsonobject.getString("COSTO"));
                        producto.setPreciouno(jsonobject.getString("PRECIOUNO"));
                        producto.setPreciodos(jsonobject.getString("PRECIODOS"));
                        producto.setPreciotres(jsonobject.getString("PRECIOTRES"));
                        producto.setPorcentajeuno(jsonobject.getString("PORCENTAJEUNO"));
                        producto.setPorcentajedos(jsonobject.getString("PORCENTAJEDOS"));
                        producto.setPorcentajetres(jsonobject.getString("PORCENTAJETRES"));
                        producto.setStockactual(jsonobject.getString("STOCKACTUAL"));
                        producto.setStockmaximo(jsonobject.getString("STOCKMAXIMO"));
                        producto.setUnidadporcaja(jsonobject.getString("UNIDADPORCAJA"));
                        producto.setStockminimo(jsonobject.getString("STOCKMINIMO"));
                        producto.setCajas(jsonobject.getString("CAJAS"));
                        producto.setUnidades(jsonobject.getString("UNIDADES"));
                        producto.setFraccionamiento1(jsonobject.getString("FRACCIONAMIENTO1"));
                        producto.setFraccionamiento2(jsonobject.getString("FRACCIONAMIENTO2"));
                        producto.setFraccionamiento3(jsonobject.getString("FRACCIONAMIENTO3"));
                        producto.setFraccionamiento4(jsonobject.getString("FRACCIONAMIENTO4"));
                        producto.setFraccionamiento5(jsonobject.getString("FRACCIONAMIENTO5"));
                        producto.setOferta(jsonobject.getString("OFERTA"));
                        producto.setPrecio_oferta(jsonobject.getString("PRECIO_OFERTA"));
                        itemsProductos.add(producto);
                        count++;
                    }
                    new loadProductoItemsTask(getBaseContext()).execute();

                    break;
                case "2":
                    Toast.makeText(context, response.getString("mensaje"),Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();


        }

        return null;
    }

    /**
     * Queries verificar_favorito with the product id and ls_cliente. ls_cliente has to be set
     * already, which happens when favourites load for the chosen client. Errors are only logged
     * and do not affect the cart.
     */
    private void verificar_favorito(final Context context, final String id_producto) {

        String url;

        Map<String, String> params = new HashMap();
        params.put("idproducto", id_producto);
        params.put("idcliente",ls_cliente);

        JSONObject parameters = new JSONObject(params);
        Log.d(TAG, parameters.toString());
        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: "+"utf-8", e);
        }

        postData.setLength(Math.max(postData.length() - 1 , 0));
        url ="https://tienda.example/app_gestion/verificar_favorito.php?" + postData;

        Log.d(TAG,url);
        VolleySingleton.getInstance(context).addToRequestQueue(
                new JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaVerFavorito(response, context, id_producto);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Favoritos - Error Volley: " + error.getMessage());
                    }
                }
                ));



    }

    /**
     * For each returned row whose cantidad is "0", adds a bare Producto carrying only this id to
     * ProductosFavoritos and sets lb_paso. No check is made for an id that is already in the list.
     */
    private Void procesarRespuestaVerFavorito(JSONObject response, final Context context, final String id_producto) {

        JSONArray json_array;

        try {
            JSONObject jsonobject;
            String estado = response.getString("estado");

            switch (estado){
                case "1":
                    json_array = response.getJSONArray("producto");

                    int count = 0;
                    while(count < json_array.length()){
                        jsonobject = json_array.getJSONObject(count);
                        if(jsonobject.getString("cantidad").equals("0")){
                            lb_paso=true;
                            Producto producto = new Producto("", "", "");
                            producto.setProductoid(id_producto);
                            ProductosFavoritos.add(producto);
                        }
                        count++;
                    }
                    break;
                case "2":
                    Toast.makeText(context, "Error verificación",Toast.LENGTH_LONG).show();
                    Log.d(TAG, "error verificar");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();


        }


        return null;
    }

    /**
     * Queues one request per entry of ProductosFavoritos, then moves on to saveComentario without
     * waiting for those answers.
     */
    private Void saveFavorito(final Boolean impresion) {

        String url;
        int tamano = ProductosFavoritos.size();
        Log.d("tamanio", String.valueOf(tamano));
        int count=0;
        int indice=0;

        while(indice <= tamano-1){
            Map<String, String> params = new HashMap();
            Log.d("indice", String.valueOf(indice));
            params.put("idproducto", ProductosFavoritos.get(indice).getProductoid());
            params.put("idcliente", ls_cliente);

            JSONObject parameters = new JSONObject(params);
            Log.d(TAG, parameters.toString());
            StringBuilder postData = new StringBuilder();
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                    postData.append('&');
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Encoding not supported: "+"utf-8", e);
            }

            postData.setLength(Math.max(postData.length() - 1 , 0));
            url ="https://tienda.example/app_gestion/agregar_producto_favorito.php?" + postData;

            Log.d(TAG,url);
            myRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            procesarRespuestaSaveFavoritos(response,impresion);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Save Favoritos - Error Volley: " + error.getMessage());
                    lb_error = true;
                    saveFinalizado("no",impresion,"Error en Favoritos v");

                }
            }
            )
            {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");


                    return params;
                }
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8" ;
                }
            };

            myRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    5,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );

            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
           // count ends one below tamano, so ++count == tamano holds after any loop that ran.
           // Example: 3 favourites leave count at 2, and 3 == 3. With none, tamano == 0 holds.
           // Whether the next step runs therefore depends only on lb_error at this moment.
           count = indice++;
        }

        if(!lb_error && (++count ==tamano || tamano == 0))
        {
            Log.d(TAG,"favoritos correcto");
            saveComentario(impresion);


        }
        return null;
    }




    /**
     * A success answer needs no action, because saveComentario has already been started. estado
     * "2" flags a failure and ends the save.
     */
    private void procesarRespuestaSaveFavoritos(JSONObject response,Boolean impresion) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":

                   break;
                case "2":
                    lb_error = true;
                    Log.d(TAG, "Save Favoritos - Error ");
                    saveFinalizado("no",impresion,"Error en Favoritos");

                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Sends the typed margen as the ganancia of client ls_cliente through a GET query string. Its
     * success moves on to saveFavorito.
     */
    private void saveGanancia(final Boolean impresion) {

        final String ganancia = margen.getText().toString();
        String url;

        Map<String, String> params = new HashMap();

        params.put("ganancia", ganancia);
        params.put("id", ls_cliente);

        JSONObject parameters = new JSONObject(params);
        Log.d(TAG, parameters.toString());
        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: "+"utf-8", e);
        }

        postData.setLength(Math.max(postData.length() - 1 , 0));
        url ="https://tienda.example/app_gestion/actualizar_ganancia.php?" + postData;


        Log.d(TAG,url);

        myRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaGanancia(response, getApplicationContext(),impresion);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Ganancia - Error Volley: " + error.getMessage());
                lb_error = true;
                saveFinalizado("no",impresion,"Error en Ganancia v");

            }
        }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");


                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8" ;
            }
        };

        myRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);

    }

    /**
     * Success, with no failure flagged, continues to saveFavorito. estado "2" shows the server
     * message and ends the save.
     */
    private void procesarRespuestaGanancia(JSONObject response,Context context,Boolean impresion) {
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");

            switch (estado){
                case "1":if(!lb_error) {
                    Log.d(TAG, "Ganancia - Error Volley: "+"favorito");
                    saveFavorito(impresion);
                }
                    break;
                case "2":

                    Log.d(TAG,"Ganancia - Error Volley: "+mensaje);

                    Toast.makeText(context, mensaje,Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no",impresion,"Error en Ganancia");
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Sends a notification titled with the app name, with the text "Nro <idCompra> - <client>".
     * The client name comes from whichever client control is visible. Example: purchase 120 for
     * client "A" sends "Nro 120 - A".
     */
    public void notificacion(Boolean impresion) {
        //Nombre cliente
        String cliente = "";
        //OBTENGO EL CLIENTE QUE SE VA A CARGAR LA COMPRA
        if (clienteAutoCompleteTextView.getVisibility() == View.VISIBLE) {
            cliente = clienteAutoCompleteTextView.getText().toString();
        } else {
            Cliente cli = (Cliente) sp_cliente.getSelectedItem();
            cliente = cli.getNombre();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("titulo", this.getResources().getString(R.string.app_name));
        params.put("texto", "Nro " + idCompra + " - " + cliente);

        JSONObject parameters = new JSONObject(params);

        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }
        postData.setLength(Math.max(postData.length() - 1, 0));

        Log.d(TAG, parameters.toString());
        String url = "https://gestion.example/app_gestion/enviar_notificacion_admin.php?" + postData;
        Log.d(TAG, url);

        JsonObjectRequest myRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject respuesta) {
                        procesarRespuestaNotificacion(respuesta, getApplicationContext(), impresion);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "error notificacion");
                        lb_error = true;
                        saveFinalizado("no", impresion, "error notificacion v");
                    }
                });

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
    }

    /**
     * Success, with no failure flagged, moves on to saveGanancia. estado "2" ends the save.
     */
    private void procesarRespuestaNotificacion(JSONObject response, Context context, Boolean impresion) {
        try {
            String estado = response.getString("estado");
            switch (estado) {
                case "1":
                    if (lb_error == false) {
                        //aca llamar a ganancia
                        saveGanancia(impresion);
                    }
                    break;
                case "2":
                    lb_error = true;
                    saveFinalizado("no", impresion, "Error en Notificación");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores comentario_general against idCompra. An empty comment is sent as an empty value
     * rather than skipped.
     */
    private void saveComentario(Boolean impresion) {
        final String mensaje = comentario_general.getText().toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("mensaje", mensaje);
        params.put("id", String.valueOf(idCompra));

        JSONObject parameters = new JSONObject(params);

        Log.d(TAG, parameters.toString());
        //CODIFICO LOS PARAMETROS PARA LA URL
        StringBuilder postData = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }
        postData.setLength(Math.max(postData.length() - 1, 0));

        String url = "https://gestion.example/app_gestion/actualizar_mensaje.php?" + postData;

        Log.d(TAG, url);
        myRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaComentario(response, getApplicationContext(), impresion);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "comentario - Error Volley: " + error.getMessage());
                        lb_error = true;
                        saveFinalizado("no", impresion, "Error en comentario");
                    }
                }) {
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

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * The last step of the chain. A success with no failure flagged reports "si" to
     * saveFinalizado, which closes the progress dialog and prints or leaves the screen.
     */
    private void procesarRespuestaComentario(JSONObject response, Context context, Boolean impresion) {
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");
            switch (estado) {
                case "1":
                    if (lb_error == false) {
                        Log.d(TAG, "Correcto - comentario");
                        saveFinalizado("si", impresion, "");
                    }
                    break;
                case "2":
                    Log.d(TAG, "comentario - Error: " + mensaje);
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    lb_error = true;
                    saveFinalizado("no", impresion, "Error en comentario");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground inserts the "Producto" entry with id "0" at index 0, then posts the binding
     * to the UI thread. The spinner and the suggestions are built from the same list in the same
     * order, so index 0 is that entry in both.
     */
    class loadProductoFavoritoItemsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... args) {

            itemsProductosFavoritos.add(0, new Producto("0", "Producto", ""));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpinAdapterOpcionProducto adapter = new SpinAdapterOpcionProducto(activity, getApplicationContext(), R.layout.spinner_image, itemsProductosFavoritos);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_producto_favoritos.setAdapter(adapter);

                    sp_producto_favoritos.setSelection(0);

                    String[] items = new String[itemsProductosFavoritos.size()];
                    int i = 0;
                    for (Producto item : itemsProductosFavoritos) {
                        items[i] = item.getDescripcion();
                        i++;
                    }
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<>(NuevaFacturaActivity.this, android.R.layout.simple_list_item_1, items);
                    productoFavoritoAutoCompleteTextView.setAdapter(adapter1);
                    productoFavoritoAutoCompleteTextView.setThreshold(1);
                }
            });
            return "";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Same steps as the favourites task, for itemsProductos, sp_producto and the main product
     * search.
     */
    class loadProductoItemsTask extends AsyncTask<String, Integer, String> {

        private final Context context;

        public loadProductoItemsTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... args) {

            itemsProductos.add(0, new Producto("0", "Producto", ""));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpinAdapterOpcionProducto adapter = new SpinAdapterOpcionProducto(activity, context.getApplicationContext(), R.layout.spinner_image, itemsProductos);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_producto.setAdapter(adapter);

                    sp_producto.setSelection(0);

                    String[] items = new String[itemsProductos.size()];
                    int i = 0;
                    for (Producto item : itemsProductos) {
                        items[i] = item.getDescripcion();
                        i++;
                    }
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<>(NuevaFacturaActivity.this, android.R.layout.simple_list_item_1, items);
                    productoAutoCompleteTextView.setAdapter(adapter1);
                    productoAutoCompleteTextView.setThreshold(1);
                }
            });
            return "";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Inserts the "Ingrese un Cliente..." entry with id 0, binds sp_cliente and the client search,
     * and then requests products. That last call is what makes products load only after clients.
     */
    class loadClienteItemsTask extends AsyncTask<String, Integer, String> {

        private final Context context;

        public loadClienteItemsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {

            itemsClientes.add(0, new Cliente(0L, "Ingrese un Cliente...", "", "", "", "", "", "", "", ""));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpinAdapterOpcionCliente adapter = new SpinAdapterOpcionCliente(context.getApplicationContext(), android.R.layout.simple_spinner_item, itemsClientes);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cliente.setAdapter(adapter);

                    // Setting the selection to the prompt entry may fire the spinner's listener,
                    // which fills margen and requests favourites for client id 0.
                    sp_cliente.setSelection(0);

                    String[] items = new String[itemsClientes.size()];
                    int i = 0;
                    for (Cliente item : itemsClientes) {
                        items[i] = item.getNombre();
                        i++;
                    }
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<>(NuevaFacturaActivity.this, android.R.layout.simple_list_item_1, items);
                    clienteAutoCompleteTextView.setAdapter(adapter1);
                    clienteAutoCompleteTextView.setThreshold(1);
                    // Started from the UI runnable, so the product request goes out only once the
                    // client controls are in place.
                    cargarDatos_producto(getApplicationContext());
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

    /**
     * Shows a progress dialog, works out the amount for createPDF on the background thread, builds
     * the PDF through runOnUiThread, and dismisses the dialog in onPostExecute.
     */
    class printFacturaAsyncTask extends AsyncTask<String, Integer, String> {

        private final String nroFactura;
        ProgressDialog progress;

        private printFacturaAsyncTask(String nroFactura) {
            this.nroFactura = nroFactura;
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(NuevaFacturaActivity.this, "Aviso", "Generando la factura. Por favor, espere..", true);
        }

        @Override
        protected String doInBackground(String... args) {

            // The balance is fetched on the background thread. createPDF reads Monto as the balance
            // after this sale, so it gets the loaded balance plus the sale's total.
            Double totalVenta = 0.0;
            for (ProductoCompra pc : productosCompra) {
                totalVenta += Double.parseDouble(pc.getPreciosinganancia().replace(".","").replace(",",".")) * Double.parseDouble(pc.getCantidad());
            }
            // Example: saldocuenta 5000 and a sale of 3600 give "8600.0", which createPDF prints
            // as the last Total, with a Saldo of 5.000.
            String saldo = String.valueOf(Double.parseDouble(getSaldo()) + totalVenta);

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        createPDF(nroFactura, saldo);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            return saldo;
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
