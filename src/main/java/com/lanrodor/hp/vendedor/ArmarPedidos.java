/*
 * Loads a seller's sales from HTTP endpoints through the shared Volley queue and shows them in a
 * list. The rows the user marks become files for a messaging app: one PDF invoice per sale, an
 * Excel route sheet and an Excel order sheet. Loading is a chain of requests in which each handled
 * response starts the next one, running from the sales list through depots, clients, delivery
 * clients and localities. The button listeners are attached only when that chain reaches its end.
 * Each send issues one request per marked sale, and counters kept in fields fire the final export
 * once the number of replies equals the number of marked rows. State is shared through fields such
 * as the adapter's selection marks, the accumulated product rows and the URI list, and through
 * static arrays and lists, one of which the static order-sheet writer reads.
 */
package com.lanrodor.hp.vendedor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.lanrodor.hp.vendedor.adapter.AdaptadorVenta;
import com.lanrodor.hp.vendedor.adapter.DropDownListAdapter;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Deposito;
import com.lanrodor.hp.vendedor.entity.HojaPedido;
import com.lanrodor.hp.vendedor.entity.HojaRuta;
import com.lanrodor.hp.vendedor.entity.Localidad;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;
import com.lanrodor.hp.vendedor.entity.Venta;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both DropDownListAdapter callbacks so the locality popup built in initiatePopUp can
 * report each locality being checked or unchecked. Both handlers forward the name to the sale
 * adapter and then call seleccionados.
 */
public class ArmarPedidos extends AppCompatActivity implements DropDownListAdapter.seleccion_localidad, DropDownListAdapter.unseleccion_localidad {

    private static final String TAG = ArmarPedidos.class.getSimpleName();
    private Context context;
    /**
     * Set only in directorio(): path is the invoices folder under the app's external files
     * directory and dir wraps it. createPDF places each PDF inside dir, so directorio has to run
     * before any invoice is written.
     */
    private String path;
    private File dir;
    /**
     * The PDF written last by createPDF. procesarRespuestaGetVenta reads this field straight after
     * createPDF returns to build the share URI. Volley delivers responses one at a time on the
     * main thread, so no other createPDF call can run in between.
     */
    private File file;
    /**
     * Route-sheet spreadsheet about to be shared. It is rebuilt from the same name that
     * savePrintHojaRutaExcelFile just wrote, so both must agree on folder and file name.
     */
    private File file_excel;
    /**
     * Sales shown in the list. procesarRespuestaGetCompra clears and refills it on each handled
     * load, and getVentas hands it to a new AdaptadorVenta. The static per-row arrays below are
     * built index by index from it.
     */
    private ArrayList<Venta> ventaList = new ArrayList<>();
    private ListView listaItemsVenta;
    private AdaptadorVenta dataAdapterVenta = null;
    private Button btn_guardar;
    private ImageView btn_ordenar;
    private ImageView btn_filtrar;
    /**
     * Query toggles flipped by the filter and order buttons. cargarDatos_ventas maps each of the
     * four combinations to one endpoint and one tipo value.
     */
    private Boolean filtro = false;
    private Boolean orden = false;
    private TextView total_verde;
    private TextView total_naranja;
    private TextView total_amarillo;
    private TextView total_falta;
    private Button btn_wa_factura;
    private Button btn_hoja_pedido;
    /**
     * Product rows fetched for the sales being sent. factura_wa clears it at the start of each
     * send, and each product reply appends rows tagged with their sale id. During a multi-sale
     * send it therefore holds the products of every sale answered so far.
     */
    private ArrayList<ProductoCompra> compraItems = new ArrayList<>();
    /**
     * Products of the one sale whose PDF is being written, picked out of compraItems by sale id
     * just before createPDF.
     */
    private ArrayList<ProductoCompra> Items_factura = new ArrayList<>();
    /**
     * Order-sheet rows merged across all marked sales. printHojaPedido clears it,
     * procesarRespuestaHojaPedido fills it, and BuscaHojaPedido adds up stock when a product
     * repeats for the same client.
     */
    private ArrayList<HojaPedido> totalProductoHoja;
    /**
     * size_hojas is how many route-sheet replies to wait for, and hoja counts the replies
     * received; when the two match, the route sheet is written. Both are reset in
     * printHojaRutawa_simple.
     */
    private int size_hojas = 0;
    /**
     * The same pair of counters for the order sheet. size_totales_hoja is the number of marked
     * sales and totales_hoja the number of answered requests; printHojaPedido resets both.
     */
    private int size_totales_hoja = 0;
    private int hoja = 0;
    private int totales_hoja = 0;
    /**
     * Set to 1 by the product handlers and passed into createPDF, which works out the page count
     * from the number of rows on its own.
     */
    private int total_paginas;
    private String fondo;
    /**
     * Content URIs collected for a share. In a multi-sale send each finished PDF is added until
     * the expected count is reached. The order-sheet task clears the list and adds only its
     * spreadsheet.
     */
    private ArrayList<Uri> files = new ArrayList<>();
    /**
     * Number of PDFs finished in the current multi-sale send. factura_wa resets it to 0, and it is
     * compared with the expected count after each createPDF.
     */
    private int li_cantidad = 0;
    /**
     * Distinct localities of the marked sales, rebuilt by localidades_seleccionadas. It is static
     * so the static savePrintHojaPedidoExcelFile can print it in its second row.
     */
    static ArrayList<Localidad> seleccionadasList = new ArrayList<>();
    private TextView tv;
    private ArrayList<Localidad> itemsLocalidades;
    /**
     * One flag per entry of itemsLocalidades, at the same index. cargar_localidades sizes it after
     * each locality load, and the tv click handler reads it to select or unselect localities in
     * the sale adapter.
     */
    public static boolean[] checkSelected;
    /**
     * Toggled by each click on the locality text view. It chooses between rebuilding the text from
     * checkSelected and taking it from DropDownListAdapter.getSelected().
     */
    private boolean expanded;
    private PopupWindow pw;
    private Button createButton;
    /**
     * Previous balance parsed from the saldo reply for the sale being sent. It replaces the saldo
     * carried in the varargs before the PDF is built.
     */
    Double saldo_compra;
    private ArrayList<HojaRuta> hojaRuta = new ArrayList<>();
    /**
     * Bultos text of each sale by list index, copied from ventaList in getVentas.
     */
    public static String[] bultos;
    /**
     * Clients fetched for the order sheet, with a final 'Sin Cliente' entry when the request
     * returns data. The order-sheet writer looks rows up here by client name.
     */
    private ArrayList<Cliente> clientes_reparto = new ArrayList<>();
    private ArrayList<Cliente> clientes = new ArrayList<>();
    private ArrayList<Deposito> depositos = new ArrayList<>();
    /**
     * Index-parallel to ventaList. totalSelected holds each sale's total as a double and
     * itemSelected a mark that starts false. seleccionados adds up the totals whose mark is true.
     */
    public static double[] totalSelected;
    public static boolean[] itemSelected;
    /**
     * Holds the last request built by saveBultos, saveBultosCero or savePalitoVerde. Each of these
     * assigns a new request here and queues it at once.
     */
    private JsonObjectRequest myRequest;
    /**
     * Value of the 'oficina' preference, empty when unset. '0' selects the saving mode. Any other
     * value, including empty, selects the sending mode with the share buttons and the locality
     * bar.
     */
    private String oficina;
    /**
     * Activity reference passed to the Cabecera page event in createPDF.
     */
    private ArmarPedidos armarPedidos;
    RelativeLayout relativeLayout1;
    private SharedPreferences.Editor editor;
    /**
     * Spanish-locale number format with no decimals, used for percentages and prices in the PDF.
     * With the default HALF_EVEN rounding, 12345.6 is shown as '12.346'.
     */
    private NumberFormat objNF2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos);
        // Application context used by the first request of the load chain and by later handlers
        // for toasts.
        context = getApplicationContext();
        armarPedidos = this;
        objNF2 = NumberFormat.getInstance(new Locale("es", "ES"));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);
        btn_guardar = findViewById(R.id.btn_guardar);
        btn_ordenar = findViewById(R.id.ordenar);
        btn_filtrar = findViewById(R.id.filtrar);
        total_verde = findViewById(R.id.total_verde);
        total_naranja = findViewById(R.id.total_naranja);
        // total_falta is bound to the txt_pedidos view. After each load that returns rows it shows
        // the total_falta of the last row.
        total_falta = findViewById(R.id.txt_pedidos);
        total_amarillo = findViewById(R.id.total_amarillo);
        btn_wa_factura = findViewById(R.id.btn_wa_factura);
        btn_hoja_pedido = findViewById(R.id.btn_hoja_pedido);
        listaItemsVenta = findViewById(R.id.ventas);
        totalProductoHoja = new ArrayList<>();
        tv = findViewById(R.id.SelectBox);
        itemsLocalidades = new ArrayList<>();
        createButton = findViewById(R.id.create);
        relativeLayout1 = findViewById(R.id.relativeLayout1);

        // Both preferences default to an empty string. For the background that matches no case,
        // and for oficina it counts as not '0'.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        oficina = settings.getString("oficina", "");
        fondo = settings.getString("fondo", "");
        // An unknown or empty value leaves the layout's own background in place.
        switch (fondo) {
            case "fondoestrella":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.estrellas);
                break;
            case "fondoverde":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.fondo_verde);
                break;
            case "fondoazul":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.azul);
                break;
            case "fondorayado":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.fondo_rayado);
                break;
            case "fondoladrillos":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.ladrillos);
                break;
            case "ladrillosazul":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.ladrillo_azul);
                break;
            case "telanegra":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.tela_negra);
                break;
            case "telarania":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.teralania);
                break;
            case "liquidorojo":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.liquido_rojo);
                break;
            case "liquidoazul":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.liquido_azul);
                break;
            case "negrogris":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.negro_gris);
                break;
            case "vidrioazul":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.vidrio_azul);
                break;
            case "negroazul":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.negro_azul);
                break;
            case "rayosrojo":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.rayos);
                break;
            case "hojasazul":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.hojas_azul);
                break;
            case "fondocristales":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.cristales);
                break;
            case "texturaazul":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.textura_azul);
                break;
            case "fondonegro":
                findViewById(R.id.linearLayoutid).setBackgroundResource(R.drawable.fondonegro);
                break;
        }

        editor = settings.edit();
        // '0' hides the share buttons and the locality bar and labels the main button as a save.
        // Other values show them, and the same button reloads the list instead (see addListeners).
        if (oficina.equals("0")) {
            btn_wa_factura.setVisibility(View.GONE);
            btn_hoja_pedido.setVisibility(View.GONE);
            btn_guardar.setText("Guardar");
            relativeLayout1.setVisibility(View.GONE);
        } else {
            btn_wa_factura.setVisibility(View.VISIBLE);
            btn_guardar.setText("Actualizar");
            btn_hoja_pedido.setVisibility(View.VISIBLE);
            relativeLayout1.setVisibility(View.VISIBLE);
        }
        // The popup is built from itemsLocalidades as it stands at click time. Before the locality
        // request has answered, that list is empty.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopUp(itemsLocalidades, tv);
            }
        });
        // Starts the load chain. The other buttons get their listeners only when the chain ends in
        // cargar_localidades.
        cargarDatos_ventas(context);
    }

    /**
     * Called at the end of each load chain. setOnClickListener replaces the earlier listener on
     * each view, so repeated reloads do not stack handlers. The listeners read dataAdapterVenta
     * and checkSelected, which the chain has rebuilt by then.
     */
    private void addListeners() {
        btn_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the adapter again makes the list re-read its rows before they are walked
                // below.
                dataAdapterVenta.notifyDataSetChanged();
                listaItemsVenta.setAdapter(dataAdapterVenta);
                // Rows are read through the adapter, so the bultos posted are whatever each Venta
                // holds at click time.
                for (int i = 0; i < listaItemsVenta.getCount(); i++) {
                    Venta venta = (Venta) listaItemsVenta.getAdapter().getItem(i);

                    String id_venta = String.valueOf(venta.getId());
                    String checkBultos = venta.getBultos();

                    // With oficina "0", every row posts its bultos. In other modes the button
                    // reloads the list once.
                    if (oficina.equals("0")) {
                        // Each row is posted separately. A handled reply leads to a second update
                        // and then a full reload, so N rows end in N reloads.
                        saveBultos(checkBultos, id_venta);
                    }
                }
                if (!oficina.equals("0")) {
                    cargarDatos_ventas(context);
                }
            }
        });

        btn_wa_factura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true asks for the route sheet to be produced as well, once the invoices
                // have been handed off.
                factura_wa(true);
            }
        });

        btn_hoja_pedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // directorio requests storage permissions and creates the invoices folder before
                // the order-sheet requests go out.
                directorio();
                printHojaPedido();
            }
        });

        btn_filtrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the filter and its icon, then reloads. The new value is read when
                // cargarDatos_ventas builds its URL.
                if (!filtro) {
                    filtro = true;
                    btn_filtrar.setForeground(getResources().getDrawable(R.drawable.ic_search_yellow_48dp));
                    btn_filtrar.setBackground(getResources().getDrawable(R.drawable.ic_search_yellow_48dp));
                } else {
                    filtro = false;
                    btn_filtrar.setForeground(getResources().getDrawable(R.drawable.ic_search_white_48dp));
                    btn_filtrar.setBackground(getResources().getDrawable(R.drawable.ic_search_white_48dp));
                }
                cargarDatos_ventas(context);
            }
        });

        btn_ordenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the ordering. With orden true, the load uses the delivery-order endpoint
                // instead.
                if (!orden) {
                    orden = true;
                    btn_ordenar.setBackground(getResources().getDrawable(R.drawable.ic_arrow_downward_yellow_48dp));
                } else {
                    orden = false;
                    btn_ordenar.setBackground(getResources().getDrawable(R.drawable.ic_arrow_upward_white_48dp));
                }
                cargarDatos_ventas(context);
            }
        });

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a collapsed click, each locality is pushed into the sale adapter as selected
                // or not, following checkSelected at the same index. The text is replaced only
                // when at least one locality is checked, and it ends with a trailing ', ', for
                // example 'Centro, Norte, '.
                if (!expanded) {
                    String selectedText = "";
                    int seleccionado = 0;
                    for (int i = 0; i < itemsLocalidades.size(); i++) {
                        if (checkSelected[i]) {
                            selectedText += itemsLocalidades.get(i).getNombre();
                            selectedText += ", ";
                            seleccionado = 1;
                            dataAdapterVenta.selectLocalidad(itemsLocalidades.get(i).getNombre());
                        } else {
                            dataAdapterVenta.unselectLocalidad(itemsLocalidades.get(i).getNombre());
                        }
                    }
                    if (seleccionado == 1) {
                        tv.setText(selectedText);
                    }
                    expanded = true;
                } else {
                    // On an expanded click the text comes from the dropdown adapter instead, and
                    // no selection is pushed.
                    tv.setText(DropDownListAdapter.getSelected());
                    expanded = false;
                }
                // The popup is rebuilt and shown on every click of the text view, in both states.
                initiatePopUp(itemsLocalidades, tv);
            }
        });
    }

    /**
     * First link of the load chain. The Context argument is used for the request queue and passed
     * on to the handler.
     */
    public void cargarDatos_ventas(Context context) {
        String URL_ventas;
        // orden picks the endpoint and filtro the tipo value. For example, orden false and filtro
        // true give the sales-by-seller endpoint with tipo=2.
        if (!orden) {
            if (!filtro) {
                URL_ventas = "https://ventas.example/app_gestion/obtener_ventas_por_vendedor.php?tipo=1";
            } else {
                URL_ventas = "https://ventas.example/app_gestion/obtener_ventas_por_vendedor.php?tipo=2";
            }
        } else {
            if (!filtro) {
                URL_ventas = "https://ventas.example/app_gestion/obtener_ventas_por_vendedor_reparto.php?tipo=1";
            } else {
                URL_ventas = "https://ventas.example/app_gestion/obtener_ventas_por_vendedor_reparto.php?tipo=2";
            }
        }
        Log.d(TAG, URL_ventas);

        // Creando la petición
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (
                        Request.Method.POST,
                        URL_ventas,
                        null,
                        //******** SUCCESS LISTENER
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaGetCompra(response, context);
                            }
                        },
                        //******** ERROR LISTENER
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network error only a log line is written, so the list and
                                // the listeners stay as they were.
                                Log.d(TAG, "Ventas - Error Volley: " + error.getMessage());
                            }
                        }
                );
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjReq);
    }

    /**
     * Rebuilds ventaList from the 'compra' array and fills the header totals. estado '1' loads
     * rows, and '2' empties the list and shows the server message; both go on to getVentas. Any
     * other estado leaves everything unchanged and the chain stops.
     */
    private Void procesarRespuestaGetCompra(JSONObject response, Context context) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1": //***************************** Consultando la tabla Compra y SI HAY DATOS
                    JSONArray compras = response.getJSONArray("compra");
                    // The list is cleared here rather than before the request, so a failed request
                    // keeps the old rows.
                    ventaList.clear();
                    // Names of localities already seen in this response, used to add each
                    // locality's totals once.
                    ArrayList<Localidad> localidad_group_verde = new ArrayList<>();
                    // Keeps the total_falta of the last row. With an empty array the header label
                    // becomes empty.
                    String total_ventas_falta = "";
                    boolean existe = false;
                    String nombre_loc_ver = "";
                    int total_verde = 0;
                    int total_naranja = 0;
                    int total_especial = 0;

                    for (int u = 0; u < compras.length(); u++) {
                        JSONObject next = compras.getJSONObject(u);
                        Venta venta = new Venta();
                        // The id must be numeric. A NumberFormatException is not caught by the
                        // JSONException handler below.
                        venta.setId(Long.parseLong(next.getString("id")));
                        venta.setFecha(next.getString("fecha"));
                        venta.setTotal(next.getString("total"));
                        venta.setNombre(next.getString("cliente"));
                        nombre_loc_ver = next.getString("localidad");
                        String verde = next.getString("total_verde");
                        venta.setTotal_verde(verde);
                        String naranja = next.getString("total_naranja");
                        venta.setTotal_naranja(naranja);
                        String pedidos = next.getString("total_pedidos");
                        venta.setTotal_pedidos(pedidos);

                        venta.setLocalidad_cliente(nombre_loc_ver);

                        // Linear scan of the names seen so far. existe stays true after a match
                        // until the else branch below resets it.
                        for (int n = 0; n < localidad_group_verde.size(); n++) {
                            if (localidad_group_verde.get(n).getNombre().equals(nombre_loc_ver)) {
                                existe = true;
                            }
                        }

                        // On the first row of a locality the name is kept and its verde, naranja
                        // and pedidos values are added. Later rows of the same locality get an
                        // empty localidad and add nothing. For rows A(3,1,2), A(3,1,2) and
                        // B(5,0,1) the labels read 8, 1 and 3, and the second A row has an empty
                        // localidad.
                        if (!existe) {
                            Localidad localidad = new Localidad();
                            localidad.setNombre(nombre_loc_ver);
                            localidad_group_verde.add(localidad);
                            // los totales se suman una sola vez por localidad
                            total_verde += Integer.parseInt(verde);
                            total_naranja += Integer.parseInt(naranja);
                            total_especial += Integer.parseInt(pedidos);
                        } else {
                            nombre_loc_ver = "";
                            existe = false;
                        }

                        // localidad is blank for repeated rows, while localidad_cliente keeps the
                        // real name. The grouping code later in this class reads
                        // localidad_cliente.
                        venta.setLocalidad(nombre_loc_ver);
                        venta.setOrden_reparto(next.getString("orden_reparto"));
                        venta.setIdcliente(next.getString("idcliente"));
                        venta.setSaldo(next.getString("saldocliente"));
                        venta.setTelefono(next.getString("telefono"));
                        venta.setTilde_verde(next.getString("tilde_verde"));
                        venta.setTilde_naranja(next.getString("tilde_naranja"));
                        venta.setTilde_blanco(next.getString("tilde_blanco"));
                        venta.setBultos(next.getString("bultos"));
                        venta.setMargen(next.getString("margen"));
                        venta.setId_armador(next.getString("id_armador"));
                        venta.setId_vendedor(next.getString("idvendedor"));
                        total_ventas_falta = next.getString("total_falta");
                        venta.setTotal_falta(total_ventas_falta);
                        venta.setArmadores(next.getString("armadores"));
                        venta.setDireccion(next.getString("direccion"));
                        venta.setMensaje(next.getString("mensaje"));
                        ventaList.add(venta);
                    }
                    // These labels change only for estado '1'; estado '2' leaves the old totals
                    // showing.
                    total_falta.setText(total_ventas_falta);
                    this.total_verde.setText(String.valueOf(total_verde));
                    this.total_naranja.setText(String.valueOf(total_naranja));
                    this.total_amarillo.setText(String.valueOf(total_especial));
                    getVentas();
                    break;


                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    ventaList.clear();
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    getVentas();
                    break;

            }
        } catch (JSONException e) {
            // A malformed response stops the chain here. getVentas and the later loads do not run,
            // and the listeners are not attached again.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds the static per-row arrays to match ventaList and installs a fresh adapter, then
     * continues the chain with the depot load.
     */
    private void getVentas() {
        bultos = new String[ventaList.size()];
        itemSelected = new boolean[ventaList.size()];
        totalSelected = new double[ventaList.size()];
        for (int u = 0; u < ventaList.size(); u++) {
            bultos[u] = ventaList.get(u).getBultos();
            itemSelected[u] = false;
            // Each total must parse as a double; for example '1520.50' becomes 1520.5.
            totalSelected[u] = Double.parseDouble(ventaList.get(u).getTotal());
        }
        // A new adapter over the same list is created on every reload. It also receives this
        // activity and the ListView.
        dataAdapterVenta = new AdaptadorVenta(ArmarPedidos.this, ventaList, this, listaItemsVenta);
        listaItemsVenta.setAdapter(dataAdapterVenta);
        cargar_depositos();
    }

    /**
     * Second link of the chain. Both handled estado values go on to cargar_clientes, while a
     * network error ends the chain.
     */
    private void cargar_depositos() {
        String URL = "https://ventas.example/app_gestion/obtener_deposito.php";
        Log.d(TAG, URL);
        // Creando la petición
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (
                        Request.Method.POST,
                        URL,
                        null,
                        //******** SUCCESS LISTENER
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaGetDeposito(response, getApplicationContext());
                            }
                        },
                        //******** ERROR LISTENER
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error Volley Hoja: " + error.getMessage());
                            }
                        }
                );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Adds each depot with a quantity of 0, then a trailing 'Sin Depósito' entry with id 0, before
     * moving on to the client load.
     */
    private void procesarRespuestaGetDeposito(JSONObject response, Context context) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1": //***************************** SI HAY DATOS
                    JSONArray compras = response.getJSONArray("deposito");
                    for (int u = 0; u < compras.length(); u++) {
                        JSONObject jsonObject = compras.getJSONObject(u);
                        Deposito deposito = new Deposito();
                        deposito.setId(Long.parseLong(jsonObject.getString("ID")));
                        deposito.setNombre(jsonObject.getString("NOMBRE"));
                        deposito.setCantidad(0);
                        depositos.add(deposito);
                    }
                    Deposito deposito = new Deposito();
                    deposito.setId(0L);
                    deposito.setNombre("Sin Depósito");
                    deposito.setCantidad(0);
                    depositos.add(deposito);
                    cargar_clientes();
                    break;

                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    cargar_clientes();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Third link of the chain, followed by the delivery-client load.
     */
    private void cargar_clientes() {
        String URL = "https://ventas.example/app_gestion/obtener_cliente.php";
        Log.d(TAG, URL);
        // Creando la petición
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (
                        Request.Method.POST,
                        URL,
                        null,
                        //******** SUCCESS LISTENER
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaGetCliente(response, getApplicationContext());
                            }
                        },
                        //******** ERROR LISTENER
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error Volley Hoja: " + error.getMessage());
                            }
                        }
                );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Clears clientes and adds each client with a zero quantity, plus a final 'Sin Cliente' entry
     * with id '0', then loads delivery clients. With estado '2' the list stays empty.
     */
    private void procesarRespuestaGetCliente(JSONObject response, Context context) {
        try {
            String estado = response.getString("estado");
            clientes.clear();

            switch (estado) {
                case "1": //***************************** SI HAY DATOS
                    JSONArray compras = response.getJSONArray("cliente");
                    for (int u = 0; u < compras.length(); u++) {
                        JSONObject jsonObject = compras.getJSONObject(u);
                        Cliente cliente = new Cliente();
                        cliente.setId_cliente(jsonObject.getString("id"));
                        cliente.setNombre(jsonObject.getString("NOMBRE"));
                        cliente.setCantidad(0);
                        clientes.add(cliente);
                    }
                    Cliente cliente = new Cliente();
                    cliente.setId_cliente("0");
                    cliente.setNombre("Sin Cliente");
                    cliente.setCantidad(0);
                    clientes.add(cliente);
                    cargar_clientes_reparto();
                    break;

                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    cargar_clientes_reparto();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fourth link, fetching the clients that the order sheet groups its rows by.
     */
    private void cargar_clientes_reparto() {
        String URL = "https://ventas.example/app_gestion/obtener_cliente_orden_reparto.php";
        Log.d(TAG, URL);
        // Creando la petición
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (
                        Request.Method.POST,
                        URL,
                        null,
                        //******** SUCCESS LISTENER
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaGetClienteReparto(response, getApplicationContext());
                            }
                        },
                        //******** ERROR LISTENER
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error Volley Hoja: " + error.getMessage());
                            }
                        }
                );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Same shape as procesarRespuestaGetCliente but fills clientes_reparto. Rows with an empty
     * client name are counted under the trailing 'Sin Cliente' entry in the order sheet. With
     * estado '2' the list stays empty and that entry does not exist.
     */
    private void procesarRespuestaGetClienteReparto(JSONObject response, Context context) {
        try {
            String estado = response.getString("estado");
            clientes_reparto.clear();

            switch (estado) {
                case "1": //***************************** SI HAY DATOS
                    JSONArray compras = response.getJSONArray("cliente");
                    for (int u = 0; u < compras.length(); u++) {
                        JSONObject jsonObject = compras.getJSONObject(u);
                        Cliente cliente = new Cliente();
                        cliente.setId_cliente(jsonObject.getString("id"));
                        cliente.setNombre(jsonObject.getString("NOMBRE"));
                        cliente.setCantidad(0);
                        clientes_reparto.add(cliente);
                    }
                    Cliente cliente = new Cliente();
                    cliente.setId_cliente("0");
                    cliente.setNombre("Sin Cliente");
                    cliente.setCantidad(0);
                    clientes_reparto.add(cliente);
                    cargarDatos_localidad();
                    break;

                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    cargarDatos_localidad();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fifth link, loading the localities offered in the popup.
     */
    public void cargarDatos_localidad() {
        String URL_localidad = "https://ventas.example/app_gestion/obtener_localidad_pedidos.php";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (
                        Request.Method.POST,
                        URL_localidad,
                        null,
                        //******** SUCCESS LISTENER
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaGetLocalidad(response, getApplicationContext());

                            }
                        },
                        //******** ERROR LISTENER
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error Volley: " + error.getMessage());
                            }
                        }
                );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Replaces itemsLocalidades on estado '1'. Both handled estado values end in
     * cargar_localidades, which closes the chain.
     */
    private Void procesarRespuestaGetLocalidad(JSONObject response, Context context) {
        try {
            // Obtener atributo "estado"
            String estado = response.getString("estado");

            switch (estado) {
                case "1": //***************************** Consultando la tabla Localidades y SI HAY DATOS
                    JSONArray clientes = response.getJSONArray("localidad");
                    itemsLocalidades.clear();
                    for (int i = 0; i < clientes.length(); i++) {
                        JSONObject next = clientes.getJSONObject(i);
                        Localidad localidad = new Localidad();
                        localidad.setId(Long.parseLong(next.getString("ID")));
                        localidad.setNombre(next.getString("NOMBRE"));
                        itemsLocalidades.add(localidad);
                    }
                    cargar_localidades();
                    break;

                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    cargar_localidades();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Last link. It sizes checkSelected to the locality count so the text view handler can index
     * it in step with itemsLocalidades, then attaches the listeners.
     */
    private void cargar_localidades() {
        checkSelected = new boolean[itemsLocalidades.size()];

        for (int i = 0; i < checkSelected.length; i++) {
            checkSelected[i] = false;
        }
        addListeners();
    }

    /**
     * Starts sending the marked sales. With exactly one marked, it takes the single path, which
     * aims the share at the client's chat. With none or several, it starts one product request per
     * marked sale and passes on how many PDFs to wait for. The ruta flag is carried through so the
     * route sheet can follow.
     */
    private void factura_wa(final Boolean ruta) {
        Venta venta;
        String id_cliente = "", cliente = "", fecha = "", margen = "", saldo = "", telefono = "",
                localidad = "", orden = "", bultos = "", mensaje = "", direccion = "",compra_wa = "";
        int total_ventas = 0;
        // Cleared once per send. Product handlers append to it, and the PDF step filters it by
        // sale id.
        compraItems.clear();

        for (int i = 0; i < listaItemsVenta.getCount(); i++) {
            venta = (Venta) listaItemsVenta.getAdapter().getItem(i);
            // The loop keeps overwriting these locals, so with exactly one marked row they hold
            // that row's values.
            if (venta.getSelect() != null && venta.getSelect().equals("si")) {
                total_ventas++;
                telefono = venta.getTelefono();
                cliente = venta.getNombre();
                compra_wa = venta.getId().toString();
                fecha = venta.getFecha();
                margen = venta.getMargen();
                saldo = venta.getSaldo();
                localidad = venta.getLocalidad_cliente();
                orden = venta.getOrden_reparto();
                bultos = venta.getBultos();
                mensaje = venta.getMensaje();
                direccion = venta.getDireccion();
                id_cliente = venta.getIdcliente();
            }
        }

        if (total_ventas == 1) {
            // A null saldo is replaced by '0.00', though the saldo the PDF prints comes from the
            // balance request.
            if (saldo == null) {
                saldo = "0.00";
            }
            // Strips '+', spaces and '-' from the phone; for example '+12 34-56' becomes '123456'.
            telefono = telefono.replace("+", "").replace(" ", "").replace("-", "");
            // Downstream code reads these varargs by index, so their order must be kept: 0 sale
            // id, 1 client, 2 date, 3 margin, 4 saldo, 5 phone, 6 locality, 7 delivery order, 8
            // bultos, 9 message, 10 address.
            cargar_detalle_wa_simple(id_cliente, ruta, compra_wa, cliente, fecha, margen, saldo, telefono, localidad, orden, bultos, mensaje, direccion
            );
        } else {
            // With no marked rows both loops find nothing, so no request is made and nothing is
            // shared.
            int seleccionadas = 0;
            for (int i = 0; i < listaItemsVenta.getCount(); i++) {
                venta = (Venta) listaItemsVenta.getAdapter().getItem(i);
                if (venta.getSelect() != null && venta.getSelect().equals("si")) {
                    seleccionadas++;
                }
            }
            // Reset before the requests go out, so the first finished PDF counts as one of
            // seleccionadas.
            li_cantidad = 0;
            files.clear();
            for (int i = 0; i < listaItemsVenta.getCount(); i++) {
                venta = (Venta) listaItemsVenta.getAdapter().getItem(i);
                if (venta.getSelect() != null && venta.getSelect().equals("si")) {
                    file = new File(dir, venta.getNombre() + "_" + venta.getId() + ".pdf");
                    Log.d("archivos", venta.getNombre());
                    compra_wa = String.valueOf(venta.getId());
                    id_cliente = venta.getIdcliente();
                    String saldo_venta = venta.getSaldo() != null ? venta.getSaldo() : "0.00";
                    // Uses the same index order as the single path, with the saldo fallback and
                    // the phone clean-up done inline. Every request carries the same expected
                    // count.
                    cargar_detalle_wa(id_cliente, seleccionadas, ruta, venta.getId().toString(), venta.getNombre(), venta.getFecha(),
                            venta.getMargen(), saldo_venta, venta.getTelefono().replace("+", "").replace(" ", "").replace("-", ""),
                            venta.getLocalidad_cliente(), venta.getOrden_reparto(), venta.getBultos(),
                            venta.getMensaje(),venta.getDireccion());
                }
            }
        }
    }

    /**
     * Fetches the products of the sale in strings[0] and hands the whole varargs on, unchanged, to
     * the single-send handler.
     */
    private void cargar_detalle_wa_simple(final String id_cliente, final boolean ruta, final String... strings) {
        String compra_wa = strings[0];
        String URL = "https://ventas.example/app_gestion/obtener_productos_compra.php?idcompra=" + compra_wa;
        Log.d(TAG + "simple", URL);
        // Creando la petición
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (
                        Request.Method.POST,
                        URL,
                        null,
                        //******** SUCCESS LISTENER
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaGetDetalle_wa_simple(response, context, id_cliente, ruta, strings);
                            }
                        },
                        //******** ERROR LISTENER
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error Volley Compra: " + error.getMessage());
                            }
                        }
                );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Builds ProductoCompra rows for one sale and sums their cost. It then asks for the client's
     * previous balance with mode '1' (single send) and an expected count of 0. On estado '2' the
     * message is shown and the send stops here.
     */
    private void procesarRespuestaGetDetalle_wa_simple(JSONObject response, Context context, final String id_cliente, final boolean ruta, String... strings) {
        try {
            String estado = response.getString("estado");
            String compra_wa;
            compra_wa = strings[0];
            switch (estado) {
                case "1": //***************************** Consultando la tabla Compra y SI HAY DATOS
                    JSONArray productos_compra = response.getJSONArray("productocompra");
                    total_paginas = 1;
                    Double subtotal = Double.valueOf(0);
                    for (int i = 0; i < productos_compra.length(); i++) {
                        JSONObject next = productos_compra.getJSONObject(i);
                        ProductoCompra productoCompra = new ProductoCompra("", "", "", "", "");
                        productoCompra.setCompraid(compra_wa);
                        productoCompra.setDescripcion(next.getString("descripcion"));
                        String cantidad_producto = next.getString("cantidad");
                        productoCompra.setCantidad(cantidad_producto);
                        productoCompra.setPrecio(next.getString("precio"));
                        String precios = next.getString("preciosinganancia");
                        productoCompra.setPreciosinganancia(precios);
                        productoCompra.setProductoid(next.getString("productoid"));
                        productoCompra.setUnidadporcaja(next.getString("unidadporcaja"));
                        // subtotal adds cantidad × preciosinganancia for each row; for example 3 ×
                        // 150 + 2 × 40 = 530. Both fields must be numeric, or parseDouble throws.
                        Double valor = Double.parseDouble(cantidad_producto) * Double.parseDouble(precios);
                        subtotal += valor;
                        productoCompra.setComentario(next.getString("comentario"));
                        // compraItems is cleared at each send; within one batch only rows whose
                        // compraid matches are picked later.
                        compraItems.add(productoCompra);
                    }
                    cargarSaldo_anterior(context, "1", 0, ruta, id_cliente, subtotal, strings);

                    break;

                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-send variant. cant is the number of marked sales and travels with each request, so the
     * last PDF can trigger the share.
     */
    private void cargar_detalle_wa(final String id_cliente, final int cant, final boolean ruta, final String... strings) {
        String wa = strings[0];
        String URL = "https://ventas.example/app_gestion/obtener_productos_compra.php?idcompra=" + wa;
        Log.d(TAG + "wa", URL);
        // Creando la petición
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (
                        Request.Method.POST,
                        URL,
                        null,
                        //******** SUCCESS LISTENER
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaGetDetallewa(response, getApplicationContext(), id_cliente, cant, ruta, strings);
                            }
                        },
                        //******** ERROR LISTENER
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error Volley Compra: " + error.getMessage());
                            }
                        }
                );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);

    }

    /**
     * Builds rows the same way as the single handler, but passes on mode '0' and the expected
     * count. Replies for different sales can arrive in any order; their rows pile up in
     * compraItems and are separated later by compraid.
     */
    private void procesarRespuestaGetDetallewa(JSONObject response, Context context, final String id_cliente, final int cantidad_total, final boolean ruta, String... strings) {
        try {
            String estado = response.getString("estado");
            String compra_wa;
            compra_wa = strings[0];
            switch (estado) {
                case "1": //***************************** Consultando la tabla Compra y SI HAY DATOS
                    JSONArray productos_compra = response.getJSONArray("productocompra");
                    int i;
                    Double subtotal = Double.valueOf(0);
                    total_paginas = 1;
                    for (i = 0; i < productos_compra.length(); i++) {
                        JSONObject next = productos_compra.getJSONObject(i);
                        ProductoCompra productoCompra = new ProductoCompra("", "", "", "", "");
                        productoCompra.setCompraid(compra_wa);
                        productoCompra.setDescripcion(next.getString("descripcion"));
                        String cantidad_producto = next.getString("cantidad");
                        productoCompra.setCantidad(cantidad_producto);
                        productoCompra.setPrecio(next.getString("precio"));
                        String precios = next.getString("preciosinganancia");
                        productoCompra.setPreciosinganancia(precios);
                        productoCompra.setProductoid(next.getString("productoid"));
                        productoCompra.setUnidadporcaja(next.getString("unidadporcaja"));
                        Double valor = Double.parseDouble(cantidad_producto) * Double.parseDouble(precios);
                        subtotal += valor;
                        productoCompra.setComentario(next.getString("comentario"));
                        compraItems.add(productoCompra);
                    }

                    cargarSaldo_anterior(context, "0", cantidad_total, ruta, id_cliente, subtotal, strings);

                    break;

                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the previous balance for sale strings[0] and client id_cliente. It then passes the
     * mode, count, route flag and subtotal through to procesarRespuestaGetVenta. The parameters go
     * in the query string of a POST with no body.
     */
    public void cargarSaldo_anterior(Context context, final String wa, final int cant, final boolean ruta, final String id_cliente, final Double subtotal, final String... strings) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", strings[0]);
        hashMap.put("cliente", id_cliente);

        JSONObject jsonObject = new JSONObject(hashMap);
        Log.d(TAG, jsonObject.toString());

        StringBuilder postData = new StringBuilder();
        try {
            // Each key and value is URL-encoded and joined with '&'. HashMap iteration order is
            // not fixed, so the result may be 'id=12&cliente=7' or 'cliente=7&id=12'.
            for (Map.Entry<String, String> param : hashMap.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }

        // Drops the trailing '&' left by the loop; an empty builder gives an empty string.
        String parametros = postData.length() != 0 ? postData.toString().substring(0, postData.length() - 1) : "";
        String URL_compra = "https://ventas.example/app_gestion/obtener_saldo_anterior.php?" + parametros;
        Log.d(TAG, URL_compra);
        // Creando la petición
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (
                        Request.Method.POST,
                        URL_compra,
                        null,
                        //******** SUCCESS LISTENER
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaGetVenta(response, context, wa, cant, ruta, subtotal, strings);
                            }
                        },
                        //******** ERROR LISTENER
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error Volley: " + error.getMessage());
                            }
                        }
                );

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjReq);
    }

    /**
     * Final step for one sale. It reads the balance, writes that sale's PDF, and either collects
     * the PDF for a multi-share or shares it at once. On estado '2' the server message is shown
     * and no PDF is made.
     */
    private Void procesarRespuestaGetVenta(JSONObject response, Context context, final String wa, final int cant, final boolean ruta, final Double subtotal, String... strings) {
        try {
            // Obtener atributo "estado"
            String estado = response.getString("estado");

            switch (estado) {
                case "1": //***************************** Consultando la tabla Compra y SI HAY DATOS
                    JSONArray compras = response.getJSONArray("compra");
                    // The balance comes from the first element of 'compra'. An empty array raises
                    // JSONException, and the PDF is skipped.
                    saldo_compra = Double.parseDouble(compras.getJSONObject(0).getString("saldo"));

                    // Makes sure dir exists before createPDF opens a stream inside it.
                    directorio();

                    String idcompra;
                    String cliente;
                    String fecha;
                    String margen;
                    String saldo;
                    String telefono;
                    String localidad;
                    String orden;
                    String bultos;
                    String mensaje;
                    String domicilio;
                    // Reads the varargs in the index order fixed in factura_wa, so a change to
                    // that order must be made in both places.
                    idcompra = strings[0];
                    cliente = strings[1];
                    fecha = strings[2];
                    margen = strings[3];
                    // strings[4] is not read. The saldo printed is the one just fetched, for
                    // example '1500.0' after String.valueOf of 1500.
                    saldo = String.valueOf(saldo_compra);
                    telefono = strings[5];
                    localidad = strings[6];
                    orden = strings[7];
                    bultos = strings[8];
                    mensaje = strings[9];
                    // The address and phone are merged into one header string, passed to createPDF
                    // as its last argument.
                    domicilio = "  Domicilio: " + strings[10] + "   Teléfono: " + telefono;

                    Items_factura.clear();

                    // Filters the shared compraItems down to this sale, since during a multi-send
                    // it can hold rows of several sales.
                    for (ProductoCompra productoCompra : compraItems) {
                        if (productoCompra.getCompraid().equals(idcompra)) {
                            Items_factura.add(productoCompra);
                        }
                    }
                    try {
                        createPDF(
                                idcompra,
                                cliente,
                                margen,
                                Items_factura,
                                saldo,
                                total_paginas,
                                String.valueOf(subtotal),
                                localidad,
                                fecha,
                                orden,
                                bultos,
                                mensaje,
                                domicilio
                        );
                        // Mode '0' collects URIs, and the share fires when li_cantidad reaches
                        // cant. For example, with three sales marked, the third finished PDF sends
                        // all three in one ACTION_SEND_MULTIPLE. If any sale's chain stops early,
                        // the count is not reached and nothing is shared.
                        if (wa.equals("0")) {// si wa = 0 quiere decir que es multiples archivos
                            // The FileProvider authority is the package name plus this suffix. It
                            // must match the provider declared for the app, or getUriForFile
                            // throws IllegalArgumentException.
                            files.add(FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".my.package.name.provider", file));
                            li_cantidad++;
                            if (li_cantidad == cant) {
                                Intent share = new Intent();
                                // Restricting the intent to this package makes startActivity throw
                                // ActivityNotFoundException when that app is not installed; the
                                // catch below turns that into a toast.
                                share.setPackage("com.whatsapp.w4b");
                                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                                ArrayList<Uri> files_num = files;
                                share.putExtra(Intent.EXTRA_STREAM, files_num);
                                // Lets the receiving app read the content URIs without storage
                                // access of its own.
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                share.setType("application/pdf");
                                try {
                                    startActivity(share);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "Whatsapp no se encuentra instalado.", Toast.LENGTH_LONG).show();
                                }
                                // Only the sale that completes the count starts the route sheet.
                                // Its phone slot is emptied first, so the jid of the spreadsheet
                                // share carries no number.
                                if (ruta) {
                                    strings[5] = "";
                                    printHojaRutawa_simple(strings);
                                }
                            }

                        } else {
                            try {
                                // Single mode sends the PDF through ACTION_SEND with a jid extra
                                // built from the cleaned phone, aiming the share at that client's
                                // chat.
                                Intent sendIntent = new Intent("android.intent.action.MAIN");
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), getApplication().getPackageName() + ".my.package.name.provider", file));
                                Log.d("pasos", file.getPath());
                                sendIntent.putExtra("jid", telefono + "@s.whatsapp.net"); //phone number without "+" prefix
                                sendIntent.setPackage("com.whatsapp.w4b");
                                startActivity(sendIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "Whatsapp no se encuentra instalado.", Toast.LENGTH_LONG).show();
                            }
                            // As in the multi path, the phone slot is cleared before the route
                            // sheet is requested.
                            if (ruta) {
                                strings[5] = "";
                                printHojaRutawa_simple(strings);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // Reached only for the checked exceptions createPDF declares, since
                        // createPDF's own catch returns false for anything thrown inside its body.
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                    break;

                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts the route sheet. It counts the marked sales first, then sends one route request per
     * marked sale. The count has to be final before the requests go out, because each reply
     * compares the running count against it.
     */
    private void printHojaRutawa_simple(final String... strings) {
        size_hojas = 0;
        hoja = 0;
        hojaRuta.clear();
        for (int i = 0; i < listaItemsVenta.getCount(); i++) {
            View view = listaItemsVenta.getAdapter().getView(i, null, listaItemsVenta);
            TextView e = ((TextView) view.findViewById(R.id.txtNombre));
            e.getText();
            Venta venta = (Venta) listaItemsVenta.getAdapter().getItem(i);

            if (venta.getSelect() != null && venta.getSelect().equals("si")) {
                size_hojas++;
            }
        }

        for (int i = 0; i < listaItemsVenta.getCount(); i++) {
            View view = listaItemsVenta.getAdapter().getView(i, null, listaItemsVenta);
            TextView e = ((TextView) view.findViewById(R.id.txtNombre));
            e.getText();
            Venta venta = (Venta) listaItemsVenta.getAdapter().getItem(i);
            if (venta.getSelect() != null && venta.getSelect().equals("si")) {
                String id_compra = String.valueOf(venta.getId());
                cargar_hoja_ruta_wa_simple(id_compra, strings);
            }
        }

        // With nothing marked, no request is made and only this message appears.
        if (size_hojas == 0) {
            Toast.makeText(this, "No se seleccionaron facturas a incluir", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Requests the route rows of one sale and passes the sender's varargs along unchanged, so the
     * share can read slot 5.
     */
    private void cargar_hoja_ruta_wa_simple(final String idcompra, final String... strings) {
        String URL = "https://ventas.example/app_gestion/obtener_hoja_ruta.php?idcompra=" + idcompra;
        Log.d(TAG, URL);
        // Creando la petición
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (
                        Request.Method.POST,
                        URL,
                        null,
                        //******** SUCCESS LISTENER
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaGetHoja_wa_simple(response, getApplicationContext(), strings);
                            }
                        },
                        //******** ERROR LISTENER
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error Volley Hoja: " + error.getMessage());
                            }
                        }
                );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);

    }

    /**
     * Adds this sale's route rows to hojaRuta and increments hoja. When hoja equals size_hojas,
     * the spreadsheet task starts. estado '2' does not increment the counter, so one such reply
     * keeps the task from starting in that send.
     */
    private void procesarRespuestaGetHoja_wa_simple(JSONObject response, Context context, final String... listaCompras) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1": //***************************** Consultando la tabla Compra y SI HAY DATOS
                    JSONArray compras_hoja = response.getJSONArray("compra");
                    HojaRuta hoja_ruta;
                    int i;
                    hoja++;
                    for (i = 0; i < compras_hoja.length(); i++) {
                        JSONObject next = compras_hoja.getJSONObject(i);
                        hoja_ruta = new HojaRuta();
                        hoja_ruta.setLocalidad(next.getString("localidad"));
                        hoja_ruta.setCliente(next.getString("nombre"));
                        hoja_ruta.setTotal(next.getString("total"));
                        hoja_ruta.setSaldo(next.getString("saldo"));
                        hoja_ruta.setOrden_reparto(next.getString("orden_reparto"));
                        hoja_ruta.setBultos(next.getString("bultos"));
                        hojaRuta.add(hoja_ruta);
                    }
                    if (hoja == size_hojas) {
                        new loadHojaRutawaTask().execute(listaCompras);
                        Toast.makeText(this, "Hoja de ruta descargada", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the dropdown adapter when a locality is checked. The sale adapter updates that
     * locality, and seleccionados recomputes the selected total.
     */
    @Override
    public void seleccionar_localidad(String localidad) {
        dataAdapterVenta.selectLocalidad(localidad);
        seleccionados();
    }

    /**
     * Unchecked counterpart of seleccionar_localidad.
     */
    @Override
    public void unseleccionar_localidad(String localidad) {
        dataAdapterVenta.unselectLocalidad(localidad);
        seleccionados();
    }

    /**
     * doInBackground posts all of its work back to the main thread with runOnUiThread, so the
     * spreadsheet is written and the share started on the UI thread. The background thread only
     * returns an empty string.
     */
    class loadHojaRutawaTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... stringArrays) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The file name is the day and month followed by each distinct locality, for
                    // example 'DD-MM Centro Norte'. The check is a substring test on the growing
                    // name, so a locality whose name already appears in it is not appended again.
                    String fileName = new SimpleDateFormat("dd-MM").format(Calendar.getInstance().getTime());
                    for (HojaRuta hojaRuta1 : hojaRuta) {
                        String nombre_loc_hoja = hojaRuta1.getLocalidad();
                        if (!fileName.contains(nombre_loc_hoja)) {
                            fileName = fileName + " " + nombre_loc_hoja;
                        }
                    }
                    // When writing fails the writer returns false and nothing is shared.
                    boolean excel = savePrintHojaRutaExcelFile(getBaseContext(), fileName + ".xls", hojaRuta);
                    // Slot 5 of the sender's varargs is the phone, which the caller set to an
                    // empty string.
                    String cliente = stringArrays[5];
                    if (excel) {
                        file_excel = new File((getExternalFilesDir(null)) + "/" + fileName + ".xls");
                        try {
                            Intent sendIntent = new Intent("android.intent.action.MAIN");
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), getApplication().getPackageName() + ".my.package.name.provider", file_excel));
                            Log.d("pasos", file_excel.getPath());
                            sendIntent.putExtra("jid", cliente + "@s.whatsapp.net"); //phone number without "+" prefix
                            sendIntent.setPackage("com.whatsapp.w4b");
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "Whatsapp no se encuentra instalado.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Writes one sheet named 'Total' with a date line, then locality headings, each followed by
     * one row per route entry. Each row shows bultos, client, current total, previous balance,
     * their sum and an empty bordered box. Returns true once the workbook is written to the app's
     * external files folder under fileName, and false on any write error.
     */
    private static boolean savePrintHojaRutaExcelFile(Context context, String fileName, ArrayList<HojaRuta> lista_hoja) {

        NumberFormat objNF2 = NumberFormat.getInstance(new Locale("es", "ES"));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);

        // Sorts the caller's list in place with HojaRuta's natural order. Rows are grouped by
        // comparing each locality with the previous one, so a locality forms a single block only
        // if its rows end up next to each other.
        Collections.sort(lista_hoja);

        Workbook wb = new HSSFWorkbook();
        Cell c;
        wb.createCellStyle();
        Sheet sheet1 = wb.createSheet("Total");
        Row row;
        int t = 0;

        // Widths are in 1/256ths of a character. Wide columns 2, 4, 7, 10 and 12 carry the client
        // and the amounts, and the narrow ones between them act as spacers.
        sheet1.setColumnWidth(0, 1200);
        sheet1.setColumnWidth(1, 500);
        sheet1.setColumnWidth(2, 6700);
        sheet1.setColumnWidth(3, 650);
        sheet1.setColumnWidth(4, 3300);
        sheet1.setColumnWidth(5, 650);
        sheet1.setColumnWidth(6, 650);
        sheet1.setColumnWidth(7, 3300);
        sheet1.setColumnWidth(8, 650);
        sheet1.setColumnWidth(9, 650);
        sheet1.setColumnWidth(10, 3300);
        sheet1.setColumnWidth(11, 650);
        sheet1.setColumnWidth(12, 3300);

        Font font = sheet1.getWorkbook().createFont();
        font.setFontName("Arial");
        font.setFontHeightInPoints((short) 15);

        Font font_bold = sheet1.getWorkbook().createFont();
        font_bold.setFontName("Arial");
        font_bold.setFontHeightInPoints((short) 15);
        font_bold.setBoldweight(Font.BOLDWEIGHT_BOLD);

        Font font2 = sheet1.getWorkbook().createFont();
        font2.setFontName("Arial");
        font2.setFontHeightInPoints((short) 10);

        CellStyle style_bultos = sheet1.getWorkbook().createCellStyle();
        style_bultos.setFont(font);
        style_bultos.setAlignment(CellStyle.ALIGN_LEFT);

        CellStyle style_numero = sheet1.getWorkbook().createCellStyle();
        style_numero.setFont(font);
        style_numero.setAlignment(CellStyle.ALIGN_RIGHT);

        CellStyle style_fecha = sheet1.getWorkbook().createCellStyle();
        style_fecha.setFont(font2);
        style_fecha.setAlignment(CellStyle.ALIGN_LEFT);

        CellStyle style_cliente = sheet1.getWorkbook().createCellStyle();
        style_cliente.setFont(font_bold);
        style_cliente.setAlignment(CellStyle.ALIGN_LEFT);

        CellStyle style_linea_string = sheet1.getWorkbook().createCellStyle();
        style_linea_string.setBorderRight(CellStyle.BORDER_THIN);
        style_linea_string.setRightBorderColor(IndexedColors.BLACK.getIndex());
        style_linea_string.setBorderLeft(CellStyle.BORDER_THIN);
        style_linea_string.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        style_linea_string.setBorderTop(CellStyle.BORDER_THIN);
        style_linea_string.setTopBorderColor(IndexedColors.BLACK.getIndex());
        style_linea_string.setBorderBottom(CellStyle.BORDER_THIN);
        style_linea_string.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        style_linea_string.setAlignment(CellStyle.ALIGN_RIGHT);
        style_linea_string.setFont(font);

        CellStyle style_linea_numero = sheet1.getWorkbook().createCellStyle();
        style_linea_numero.setBorderRight(CellStyle.BORDER_THIN);
        style_linea_numero.setRightBorderColor(IndexedColors.BLACK.getIndex());
        style_linea_numero.setBorderLeft(CellStyle.BORDER_THIN);
        style_linea_numero.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        style_linea_numero.setBorderTop(CellStyle.BORDER_THIN);
        style_linea_numero.setTopBorderColor(IndexedColors.BLACK.getIndex());
        style_linea_numero.setBorderBottom(CellStyle.BORDER_THIN);
        style_linea_numero.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        style_linea_numero.setAlignment(CellStyle.ALIGN_RIGHT);
        style_linea_numero.setFont(font_bold);

        // Row 0 holds the date in column 2; t then points at the next free row.
        row = sheet1.createRow(t);
        row.setHeightInPoints(15);
        t++;
        c = row.createCell(2);
        String pattern = "dd/MM/yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String date = simpleDateFormat.format(Calendar.getInstance().getTime());
        c.setCellValue("Fecha: " + date);
        c.setCellStyle(style_fecha);

        Double total_Cliente = 0.0;
        String localidad_anterior = "";

        for (HojaRuta hojaRuta : lista_hoja) {
            // First entry: writes the locality heading with the column labels at row t, then the
            // first data row right under it. Only this first heading carries the labels.
            if (localidad_anterior.equals("")) { // para mostrar primera vez
                localidad_anterior = hojaRuta.getLocalidad();
                row = sheet1.createRow(t);
                row.setHeightInPoints(15);
                c = row.createCell(0);
                c.setCellValue("");
                c = row.createCell(1);
                c.setCellValue("");
                c = row.createCell(2);
                c.setCellValue(localidad_anterior);
                c.setCellStyle(style_cliente);
                c = row.createCell(3);
                c.setCellValue("");
                c = row.createCell(4);
                c.setCellValue("Actual");
                c.setCellStyle(style_bultos);
                c = row.createCell(5);
                c.setCellValue("");
                c = row.createCell(6);
                c.setCellValue("");
                c = row.createCell(7);
                c.setCellValue("Saldo");
                c.setCellStyle(style_bultos);
                c = row.createCell(8);
                c.setCellValue("");
                c = row.createCell(9);
                c.setCellValue("");
                c = row.createCell(10);
                c.setCellValue("Total");
                c.setCellStyle(style_bultos);
                c = row.createCell(11);
                c.setCellValue("");
                c = row.createCell(12);
                c.setCellValue("Entrega");
                c.setCellStyle(style_bultos);

                t++;

                row = sheet1.createRow(t);
                c = row.createCell(0);

                c.setCellValue(hojaRuta.getBultos());
                c.setCellStyle(style_numero);
                c = row.createCell(1);
                c.setCellValue("");
                c = row.createCell(2);
                c.setCellValue(hojaRuta.getCliente());
                c.setCellStyle(style_bultos);

                c = row.createCell(3);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);
                c = row.createCell(4);
                // Amounts are formatted with no decimals in the Spanish locale. Total '12000' and
                // saldo '10500.5' print '12.000' and '10.500', with a sum of '22.500', because
                // halves round to even. Both values must parse as numbers.
                c.setCellValue(objNF2.format(Double.valueOf(hojaRuta.getTotal())));
                c.setCellStyle(style_linea_string);
                c = row.createCell(5);
                c.setCellValue("");
                c = row.createCell(6);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);
                c = row.createCell(7);
                c.setCellValue(objNF2.format(Double.valueOf(hojaRuta.getSaldo())));
                c.setCellStyle(style_linea_string);
                c = row.createCell(8);
                c.setCellValue("");
                c = row.createCell(9);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);
                c = row.createCell(10);
                Double total = Double.parseDouble(hojaRuta.getTotal()) + Double.parseDouble(hojaRuta.getSaldo());
                c.setCellValue(objNF2.format(total));
                total_Cliente = Double.parseDouble(hojaRuta.getTotal()) + total_Cliente;
                c.setCellStyle(style_linea_string);
                c = row.createCell(11);
                c.setCellValue("");
                c = row.createCell(12);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);

            } else if (localidad_anterior.equals(hojaRuta.getLocalidad())) {
                t++;
                row = sheet1.createRow(t);
                c = row.createCell(0);
                c.setCellValue(hojaRuta.getBultos());
                c.setCellStyle(style_numero);
                c = row.createCell(1);
                c.setCellValue("");
                c = row.createCell(2);
                c.setCellValue(hojaRuta.getCliente());
                c.setCellStyle(style_bultos);

                c = row.createCell(3);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);
                c = row.createCell(4);
                c.setCellValue(objNF2.format(Double.valueOf(hojaRuta.getTotal())));
                c.setCellStyle(style_linea_string);
                c = row.createCell(5);
                c.setCellValue("");
                c = row.createCell(6);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);
                c = row.createCell(7);
                c.setCellValue(objNF2.format(Double.valueOf(hojaRuta.getSaldo())));
                c.setCellStyle(style_linea_string);
                c = row.createCell(8);
                c.setCellValue("");
                c = row.createCell(9);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);
                c = row.createCell(10);
                Double total = Double.parseDouble(hojaRuta.getTotal()) + Double.parseDouble(hojaRuta.getSaldo());
                c.setCellValue(objNF2.format(total));
                total_Cliente = Double.parseDouble(hojaRuta.getTotal()) + total_Cliente;
                c.setCellStyle(style_linea_string);
                c = row.createCell(11);
                c.setCellValue("");
                c = row.createCell(12);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);

            } else {
                // For a new locality, its heading (without column labels) goes on the row right
                // after the last data row and its first data row goes below that, so t advances by
                // 2.
                localidad_anterior = hojaRuta.getLocalidad();
                row = sheet1.createRow(t + 1);
                c = row.createCell(0);
                c.setCellValue("");
                c = row.createCell(1);
                c.setCellValue("");
                c = row.createCell(2);
                c.setCellValue(localidad_anterior);
                c.setCellStyle(style_cliente);
                t += 2;

                row = sheet1.createRow(t);
                c = row.createCell(0);
                c.setCellValue(hojaRuta.getBultos());
                c.setCellStyle(style_numero);
                c = row.createCell(1);
                c.setCellValue("");
                c = row.createCell(2);
                c.setCellValue(hojaRuta.getCliente());
                c.setCellStyle(style_bultos);

                c = row.createCell(3);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);
                c = row.createCell(4);
                c.setCellValue(objNF2.format(Double.valueOf(hojaRuta.getTotal())));
                c.setCellStyle(style_linea_string);
                c = row.createCell(5);
                c.setCellValue("");
                c = row.createCell(6);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);
                c = row.createCell(7);
                c.setCellValue(objNF2.format(Double.valueOf(hojaRuta.getSaldo())));
                c.setCellStyle(style_linea_string);
                c = row.createCell(8);
                c.setCellValue("");
                c = row.createCell(9);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);
                c = row.createCell(10);
                Double total = Double.parseDouble(hojaRuta.getTotal()) + Double.parseDouble(hojaRuta.getSaldo());
                c.setCellValue(objNF2.format(total));
                total_Cliente = Double.parseDouble(hojaRuta.getTotal()) + total_Cliente;
                c.setCellStyle(style_linea_string);
                c = row.createCell(11);
                c.setCellValue("");
                c = row.createCell(12);
                c.setCellValue("");
                c.setCellStyle(style_linea_string);
            }
        }

        // Print setup: fixed paper size, margins in inches, and the sheet scaled to fit the page.
        sheet1.getPrintSetup().setPaperSize((short) 9);
        sheet1.setMargin(Sheet.LeftMargin, 0.1);
        sheet1.setMargin(Sheet.RightMargin, 0.3);
        sheet1.setMargin(Sheet.TopMargin, 0.1);
        sheet1.setMargin(Sheet.BottomMargin, 0.1);
        sheet1.setFitToPage(true);

        // Create a path where we will place our List of objects on external storage
        File file = new File(context.getExternalFilesDir(null), fileName);
        FileOutputStream os = null;

        try {
            // true is returned only after wb.write completes; any exception falls through to
            // false.
            os = new FileOutputStream(file);
            wb.write(os);
            Log.w("FileUtils", "Writing file" + file);

            return true;
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing " + file, e);
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            // The stream is closed whatever happens. A failure to close is only logged and does
            // not change the result.
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
                Log.w("FileUtils", "Failed to save file", ex);
            }
        }
        return false;
    }

    /**
     * Writes one A4 invoice PDF for a sale into dir, with a product table padded with empty rows
     * to whole pages, and registers two page events. Returns true when the document closes
     * normally and false if anything throws inside the try.
     */
    public boolean createPDF(String compra, String nombre_cliente, String margen, ArrayList<ProductoCompra> compraItems, String cuenta_corriente, int total_paginas, String subtotal, String localidad, String fecha, String orden, String bultos, String mensaje, String direccion) throws FileNotFoundException, DocumentException {
        // Line breaks are removed from the balance text before it reaches the totals event.
        cuenta_corriente = cuenta_corriente.replace("\n", "");
        // A client with no ganancia has an empty margen, which counts as 0.
        if (margen.isEmpty()) margen = "0";
        // The large bottom margin limits how much of each page the table body can use.
        Document document = new Document(PageSize.A4, 5, 1, 61, 501);// Left, Right, top, bottom

        try {

            document.left(1);
            document.top(8);

            new SimpleDateFormat("ddMMyyyy");
            Log.e("PDFCreator", "PDF Path: " + path);

            // The name is the delivery order, locality, client and sale id joined by '_', for
            // example '12_Centro_Cliente_345.pdf'.
            String file_name = orden + "_" + localidad + "_" + nombre_cliente + "_" + compra;

            // Assigns the shared file field, which the caller reads right after this method
            // returns.
            file = new File(dir, file_name + ".pdf");


            // FileOutputStream throws here if dir was never created; the catch below turns that
            // into a false result.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // The header event receives the client, locality, date and address. In iText a second
            // setPageEvent call wraps both handlers in a forwarder, so this event and the totals
            // event below both stay active.
            writer.setPageEvent(new Cabecera(armarPedidos, nombre_cliente, localidad, fecha,direccion));

            double calculo_paginas;
            int calculo_paginas_post_coma;

            // The page count is size/17 rounded up, except that exact multiples and 35 use plain
            // division: 17 gives 1, 18 gives 2, 35 gives 2 and 0 gives 0. The division is on ints
            // before widening to double.
            if (compraItems.size() % 17 == 0 || compraItems.size() == 35) {
                calculo_paginas = compraItems.size() / 17;
            } else {
                calculo_paginas = (compraItems.size() / 17) + 1;
            }

            // Formats the count with no decimals for the totals event; for example 2.0 becomes
            // '2'.
            String Strint = String.format(Locale.GERMANY, "%.0f", calculo_paginas);

            writer.setPageEvent(new Subtotal(subtotal, cuenta_corriente, Strint, bultos, mensaje, orden));
            document.open();


            // Helvetica with the Cp1252 encoding, which covers the accented Spanish letters in
            // names and products.
            BaseFont helvetica = BaseFont.createFont("Helvetica", "Cp1252", true);
            com.itextpdf.text.Font font = new com.itextpdf.text.Font(helvetica, 11);
            // Twelve columns. The header row uses spans of 1+1+1+3+3+3, and each product row has
            // twelve single cells, so every row fills the table exactly.
            PdfPTable table = new PdfPTable(12);
            table.setWidthPercentage(81);

            // Relative widths that add up to 84; the description column gets 33 of them.
            float[] columnWidths = new float[]{5f, 33f, 9, 1f, 10, 1, 1f, 10, 1f, 1f, 11, 1f};

            table.setWidths(columnWidths);
            PdfPCell cellCantidad = new PdfPCell();
            cellCantidad.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCantidad.setBorderWidth(2.0f);
            cellCantidad.setPaddingBottom(5);
            Phrase cant = new Phrase("Cant", font);
            cellCantidad.setPhrase(cant);
            table.addCell(cellCantidad);

            PdfPCell cellProducto = new PdfPCell();
            cellProducto.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellProducto.setBorderWidth(2.0f);
            Phrase producto = new Phrase("Producto", font);
            cellProducto.setPhrase(producto);
            table.addCell(cellProducto);

            PdfPCell cellCajas = new PdfPCell();
            cellCajas.setBorderWidth(2.0f);
            cellCajas.setHorizontalAlignment(Element.ALIGN_CENTER);
            Phrase cajas = new Phrase("CxB", font);
            cellCajas.setPhrase(cajas);
            table.addCell(cellCajas);


            PdfPCell cellSubtotal = new PdfPCell();
            cellSubtotal.setColspan(3);
            cellSubtotal.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellSubtotal.setBorderWidth(2.0f);
            Phrase subtotal_phrase = new Phrase("Precio", font);
            cellSubtotal.setPhrase(subtotal_phrase);
            table.addCell(cellSubtotal);


            PdfPCell cellMargen = new PdfPCell();
            cellMargen.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellMargen.setBorderWidth(2.0f);
            cellMargen.setColspan(3);
            // Shows the margin as a whole percent in the header, for example "+30 %". An empty
            // margen prints "+0 %"; one that is not numeric throws here.
            Phrase margen_phrase = new Phrase("+" + objNF2.format(Double.parseDouble(margen)) + " %", font);
            cellMargen.setPhrase(margen_phrase);
            table.addCell(cellMargen);

            PdfPCell celltotal = new PdfPCell();
            celltotal.setHorizontalAlignment(Element.ALIGN_CENTER);
            celltotal.setBorderWidth(2.0f);
            celltotal.setColspan(3);
            Phrase total = new Phrase("Total", font);
            celltotal.setPhrase(total);
            table.addCell(celltotal);

            // A spacer row of borderless 5-point cells, spanning the same 1+1+1+3+3+3 pattern,
            // separates the header from the products.
            PdfPCell cellCantidad2 = new PdfPCell(new Phrase(" ", font));
            cellCantidad2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCantidad2.setBorder(Rectangle.NO_BORDER);
            cellCantidad2.setFixedHeight(5);
            table.addCell(cellCantidad2);

            PdfPCell cellcomp = new PdfPCell(new Phrase("", font));
            cellcomp.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellcomp.setBorder(Rectangle.NO_BORDER);
            cellcomp.setFixedHeight(5);
            table.addCell(cellcomp);

            PdfPCell cellnro = new PdfPCell(new Phrase("", font));
            cellnro.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellnro.setBorder(Rectangle.NO_BORDER);
            cellnro.setFixedHeight(5);
            table.addCell(cellnro);


            PdfPCell cellFecha = new PdfPCell(new Phrase("", font));
            cellFecha.setColspan(3);
            cellFecha.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellFecha.setBorder(Rectangle.NO_BORDER);
            cellFecha.setFixedHeight(5);
            table.addCell(cellFecha);

            PdfPCell cellCliente = new PdfPCell(new Phrase("", font));
            cellCliente.setColspan(3);
            cellCliente.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCliente.setBorder(Rectangle.NO_BORDER);
            cellCliente.setFixedHeight(5);
            table.addCell(cellCliente);

            PdfPCell cellsujunto = new PdfPCell(new Phrase("", font));
            cellsujunto.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellsujunto.setColspan(3);
            cellsujunto.setFixedHeight(5);
            cellsujunto.setBorder(Rectangle.NO_BORDER);
            table.addCell(cellsujunto);


            int index_factura = 0;

            for (ProductoCompra item : compraItems) {

                // Each product row holds the quantity, the description with any comment and the
                // units per box. Three '$ ' and amount groups follow: base price, price with
                // margin, and quantity × base price.
                PdfPCell cellDescripcion = new PdfPCell(new Phrase(item.getCantidad(), font));
                cellDescripcion.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDescripcion.setBorder(Rectangle.LEFT);
                table.addCell(cellDescripcion);
                String comentario = item.getComentario();
                if (comentario == null || comentario.equals("") || comentario.equals("null")) {
                    comentario = "";
                }else{
                    comentario = "[" + comentario + "]";
                }
                cellDescripcion = new PdfPCell(new Phrase(item.getDescripcion() + comentario, font));

                cellDescripcion.setBorder(Rectangle.LEFT);
                table.addCell(cellDescripcion);
                // Units per box are shown as '[C x 12]' for a value of '12'.
                cellDescripcion = new PdfPCell(new Phrase("[C x "+ item.getUnidadporcaja() + "]", font));
                cellDescripcion.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDescripcion.setBorder(Rectangle.LEFT);
                table.addCell(cellDescripcion);

                cellDescripcion = new PdfPCell(new Phrase("$ ", font));
                cellDescripcion.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDescripcion.setBorder(Rectangle.LEFT);
                table.addCell(cellDescripcion);
                // The base price must parse as a number; a bad value throws, and the whole method
                // returns false.
                cellDescripcion = new PdfPCell(new Phrase(objNF2.format(Double.valueOf(item.getPreciosinganancia())), font));
                cellDescripcion.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cellDescripcion.setBorder(Rectangle.NO_BORDER);
                table.addCell(cellDescripcion);
                cellDescripcion = new PdfPCell(new Phrase("", font));
                cellDescripcion.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDescripcion.setBorder(Rectangle.NO_BORDER);
                table.addCell(cellDescripcion);
                cellDescripcion = new PdfPCell(new Phrase("$ ", font));
                cellDescripcion.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDescripcion.setBorder(Rectangle.LEFT);
                table.addCell(cellDescripcion);
                // Margin price = base × (1 + margen/100), so a base of 200 with margen '30' prints
                // '260'.
                Double a = (Double.parseDouble(margen) / 100) + 1;
                Double b = Double.valueOf(item.getPreciosinganancia()) * a;
                cellDescripcion = new PdfPCell(new Phrase(objNF2.format(b), font));
                cellDescripcion.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cellDescripcion.setBorder(Rectangle.NO_BORDER);
                table.addCell(cellDescripcion);
                cellDescripcion = new PdfPCell(new Phrase("", font));
                cellDescripcion.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDescripcion.setBorder(Rectangle.NO_BORDER);
                table.addCell(cellDescripcion);
                cellDescripcion = new PdfPCell(new Phrase("$ ", font));
                cellDescripcion.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDescripcion.setBorder(Rectangle.LEFT);
                table.addCell(cellDescripcion);
                // The line total uses the base price, not the margin price, so 3 × 200 prints
                // '600'.
                Double c = Double.parseDouble(item.getCantidad()) * Double.parseDouble(item.getPreciosinganancia());
                cellDescripcion = new PdfPCell(new Phrase(objNF2.format(c) , font));
                cellDescripcion.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cellDescripcion.setBorder(Rectangle.NO_BORDER);
                table.addCell(cellDescripcion);

                cellDescripcion = new PdfPCell(new Phrase("", font));
                cellDescripcion.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDescripcion.setBorder(Rectangle.RIGHT);
                table.addCell(cellDescripcion);
            }

            // The same page count as above, computed as an int.
            if (compraItems.size() % 17 == 0 || compraItems.size() == 35) {
                calculo_paginas_post_coma = compraItems.size() / 17;
            } else {
                calculo_paginas_post_coma = (compraItems.size() / 17) + 1;
            }

            // Padding target: 35 rows pad up to index 34, up to 17 rows pad to index 16, and other
            // sizes pad to pages × 17. The loop below adds rows from size to that index inclusive.
            // So 5 rows get 12 blanks (17 in all), 20 get 15 (35), 34 get 1 (35), 17 and 35 get
            // none, and 0 gets 17.
            if (compraItems.size() == 35) {
                index_factura = 34;
            } else if (compraItems.size() <= 17) {
                index_factura = 16;
            } else {
                index_factura = calculo_paginas_post_coma * 17;
            }
            for (int fila = compraItems.size(); fila <= index_factura; fila++) {

                // Agregar filas vacías hasta completar la página
                PdfPCell celladdMas = new PdfPCell(new Phrase(" ", font));
                // Blank rows use the same border pattern as product rows, cell by cell, so the
                // column lines continue through the padding.
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.LEFT);
                table.addCell(celladdMas);

                celladdMas = new PdfPCell(new Phrase("", font));
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.LEFT);
                table.addCell(celladdMas);

                celladdMas = new PdfPCell(new Phrase("", font));
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.LEFT);
                table.addCell(celladdMas);

                celladdMas = new PdfPCell(new Phrase("", font));
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.LEFT);
                table.addCell(celladdMas);

                celladdMas = new PdfPCell(new Phrase("", font));
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.NO_BORDER);
                table.addCell(celladdMas);

                celladdMas = new PdfPCell(new Phrase("", font));
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.NO_BORDER);
                table.addCell(celladdMas);

                celladdMas = new PdfPCell(new Phrase("", font));
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.LEFT);
                table.addCell(celladdMas);

                celladdMas = new PdfPCell(new Phrase("", font));
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.NO_BORDER);
                table.addCell(celladdMas);

                celladdMas = new PdfPCell(new Phrase("", font));
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.NO_BORDER);
                table.addCell(celladdMas);

                celladdMas = new PdfPCell(new Phrase("", font));
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.LEFT);
                table.addCell(celladdMas);

                celladdMas = new PdfPCell(new Phrase("", font));
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.NO_BORDER);
                table.addCell(celladdMas);

                celladdMas = new PdfPCell(new Phrase("", font));
                celladdMas.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celladdMas.setBorder(Rectangle.RIGHT);
                table.addCell(celladdMas);
            }

            // The table is added once at the end, and iText splits it across pages itself.
            document.add(table);
            Log.d("hola", "termino");
            document.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * After the default back handling, opens MainActivity explicitly and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent().setClass(this, MainActivity.class));
        finish();
    }

    /**
     * Posts a sale's bultos, with id and bultos in the query string. On a handled reply,
     * procesarRespuestaBultos picks the follow-up update.
     */
    private void saveBultos(final String bultos, final String id) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", id);
        hashMap.put("bultos", bultos);

        JSONObject jsonObject = new JSONObject(hashMap);
        Log.d(TAG, jsonObject.toString());

        StringBuilder postData = new StringBuilder();
        try {
            // Same encoding as in cargarSaldo_anterior; for example id 345 and bultos '2' give
            // 'id=345&bultos=2' in either order.
            for (Map.Entry<String, String> param : hashMap.entrySet()) {
                postData.append(URLEncoder.encode(param.getKey(), "utf-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(param.getValue(), "utf-8"));
                postData.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }
        String parametros = postData.length() != 0 ? postData.toString().substring(0, postData.length() - 1) : "";
        String URL_guardar_bultos = "https://ventas.example/app_gestion/actualizar_bultos.php?" + parametros;
        Log.d(TAG, URL_guardar_bultos);

        myRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL_guardar_bultos,
                null,
                //******** SUCCESS LISTENER
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaBultos(response, getApplicationContext(), bultos, id);
                    }
                },
                //******** ERROR LISTENER
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "bultos - Error Volley: " + error.getMessage());
                    }
                }
        ){

            // The headers and body type declare JSON, while the body is null and the data travels
            // in the URL.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new ArrayMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Volley retry policy: a 50 s first timeout, up to 5 retries, and the default backoff
        // multiplier of 1, so each retry doubles the timeout: 50, 100, 200 s and so on.
        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);

    }

    /**
     * 'mensaje' is read before the switch, so a reply without it raises JSONException and neither
     * follow-up runs.
     */
    private void procesarRespuestaBultos(JSONObject response, Context context, String bultos, String id) {
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");

            switch (estado) {
                case "1": //***************************** bultos actualizados
                    // Exact string compare: '0' goes to the zero-bultos update, and anything else,
                    // such as '3' or '', goes to the other update.
                    if (bultos.equals("0")) {
                        saveBultosCero(id);
                    } else {
                     savePalitoVerde(id);
                    }
                    break;

                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero-bultos update for one sale, with the same headers and retry policy as saveBultos; its
     * reply handler reloads the list.
     */
    private void saveBultosCero(final String id) {


        String URL_guardar_bultos = "https://ventas.example/app_gestion/actualizar_bultos_cero.php?id=" + id;
        Log.d(TAG, URL_guardar_bultos);

        myRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL_guardar_bultos,
                null,
                //******** SUCCESS LISTENER
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaBultosCero(response, getApplicationContext());
                    }
                },
                //******** ERROR LISTENER
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "bultos - Error Volley: " + error.getMessage());
                    }
                }
        ){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new ArrayMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);

    }

    /**
     * Handles the reply to the zero-bultos update; estado '2' shows the server message.
     */
    private void procesarRespuestaBultosCero(JSONObject response, Context context) {
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");

            switch (estado) {
                case "1": //***************************** actualizado
                    break;

                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    break;

            }

            // Reached for any estado once both fields parse, so each parsed reply triggers a full
            // reload; a JSON error skips it.
            cargarDatos_ventas(context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of saveBultosCero for sales whose bultos are not '0'.
     */
    private void savePalitoVerde(final String id) {


        String URL_guardar_palito_verde = "https://ventas.example/app_gestion/actualizar_palito_verde.php?id=" + id;
        Log.d(TAG, URL_guardar_palito_verde);

        myRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL_guardar_palito_verde,
                null,
                //******** SUCCESS LISTENER
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        procesarRespuestaPalitoVerde(response, getApplicationContext());
                    }
                },
                //******** ERROR LISTENER
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "bultos - Error Volley: " + error.getMessage());
                    }
                }
        ){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new ArrayMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        myRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(myRequest);

    }

    /**
     * Handles the reply the same way as procesarRespuestaBultosCero, including the reload.
     */
    private void procesarRespuestaPalitoVerde(JSONObject response, Context context) {
        try {
            String estado = response.getString("estado");
            String mensaje = response.getString("mensaje");

            switch (estado) {
                case "1": //***************************** actualizado
                    break;

                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                    break;

            }

            cargarDatos_ventas(context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the order sheet. It records the selected localities for the heading, resets the
     * counters and merged rows, and counts the marked sales. It then requests each sale's order
     * rows; the last reply starts the spreadsheet task.
     */
    private void printHojaPedido() {
        // Must run first, because the static writer reads seleccionadasList when it prints the
        // locality line.
        localidades_seleccionadas();
        size_totales_hoja = 0;
        totales_hoja = 0;
        totalProductoHoja.clear();
        for (int i = 0; i < listaItemsVenta.getCount(); i++) {
            View view = listaItemsVenta.getAdapter().getView(i, null, listaItemsVenta);
            TextView e = ((TextView) view.findViewById(R.id.txtNombre));
            e.getText();
            Venta venta = (Venta) listaItemsVenta.getAdapter().getItem(i);
            if (venta.getSelect() != null && venta.getSelect().equals("si")) {
                size_totales_hoja++;
            }
        }

        for (int i = 0; i < listaItemsVenta.getCount(); i++) {
            View view = listaItemsVenta.getAdapter().getView(i, null, listaItemsVenta);
            TextView e = ((TextView) view.findViewById(R.id.txtNombre));
            e.getText();
            Venta venta = (Venta) listaItemsVenta.getAdapter().getItem(i);
            if (venta.getSelect() != null && venta.getSelect().equals("si")) {
                String id_compra = String.valueOf(venta.getId());
                hoja_pedido(id_compra);
            }
        }

        // With nothing marked, no request is made and only this message appears.
        if (size_totales_hoja == 0) {
            Toast.makeText(this, "No se seleccionaron facturas a incluir", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Collects the distinct client localities of the marked sales in list order; for example,
     * marked rows in Centro, Norte and Centro give [Centro, Norte].
     */
    private void localidades_seleccionadas() {

        seleccionadasList.clear();
        for (int i = 0; i < listaItemsVenta.getCount(); i++) {
            Venta venta = (Venta) listaItemsVenta.getAdapter().getItem(i);

            Boolean cargado = false;

            if (venta.getSelect() != null && venta.getSelect().equals("si")) {
                String local = venta.getLocalidad_cliente();
                for (int t = 0; t < seleccionadasList.size(); t++) {

                    if (seleccionadasList.get(t).getNombre().equals(local)) {
                        cargado = true;
                    }
                }
                if (!cargado) {
                    Localidad localidad = new Localidad();
                    localidad.setNombre(local);
                    seleccionadasList.add(localidad);
                }
            }
        }
    }

    /**
     * Requests the order rows of one sale; the handler merges them into totalProductoHoja.
     */
    private void hoja_pedido(final String idcompra) {
        String URL = "https://ventas.example/app_gestion/obtener_hoja_pedido.php?idcompra=" + idcompra;
        Log.d(TAG, URL);
        // Creando la petición
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (
                        Request.Method.POST,
                        URL,
                        null,
                        //******** SUCCESS LISTENER
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                procesarRespuestaHojaPedido(response, getApplicationContext());
                            }
                        },
                        //******** ERROR LISTENER
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "Error Volley Total: " + error.getMessage());
                            }
                        }
                );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Counts the reply and adds each row unless BuscaHojaPedido merged it into an existing one.
     * The spreadsheet task starts once every marked sale has answered. estado '2' is not counted,
     * so such a reply keeps the task from starting.
     */
    private Void procesarRespuestaHojaPedido(JSONObject response, Context context) {
        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1": //***************************** Consultando la tabla Compra y SI HAY DATOS
                    JSONArray compras_hoja = response.getJSONArray("compra");
                    HojaPedido hoja_asociados;
                    int i = 0;
                    totales_hoja++;
                    for (i = 0; i < compras_hoja.length(); i++) {
                        JSONObject next = compras_hoja.getJSONObject(i);
                        hoja_asociados = new HojaPedido();
                        hoja_asociados.setProducto(next.getString("descripcion"));
                        hoja_asociados.setCantidad(next.getString("cantidad"));
                        hoja_asociados.setStock(next.getString("stock"));
                        hoja_asociados.setUnidadporcaja(next.getString("unidadporcaja"));
                        hoja_asociados.setCliente(next.getString("nombre_cliente"));
                        hoja_asociados.setDeposito(next.getString("deposito"));
                        hoja_asociados.setOrden(next.getString("orden_reparto"));
                        hoja_asociados.setComentario(next.getString("comentario"));
                        hoja_asociados.setNombre_localidad(next.getString("nombre_localidad"));
                        // Rows are merged by product and client, adding up their stock. 'Arroz'
                        // with stock '4' for the same client in two sales becomes one row with
                        // '8'; the same product for another client stays separate.
                        if (!BuscaHojaPedido(hoja_asociados.getProducto(), hoja_asociados.getStock(), hoja_asociados.getCliente())) {
                            totalProductoHoja.add(hoja_asociados);
                        }
                    }

                    // Replies arrive in any order, and only their count matters here, since the
                    // writer sorts all rows.
                    if (totales_hoja == size_totales_hoja) {
                        String ent = "";
                        new loadHojaPedidoTask().execute(ent);
                        Toast.makeText(this, "Hoja de pedido descargada", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "2": // *************************** NO HAY RESULTADOS PARA LA CONSULTA
                    Toast.makeText(context, response.getString("mensaje"), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like loadHojaRutawaTask, it runs its body on the UI thread. It writes the order sheet with
     * three column pairs and shares it as a one-item multiple send.
     */
    class loadHojaPedidoTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... stringArrays) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // 3 selects the six-column layout in the writer.
                    boolean excel = savePrintHojaPedidoExcelFile(getBaseContext(), "Hoja_pedido.xls", totalProductoHoja,clientes_reparto,3);
                    if (excel) {
                        File file_excel = new File(getExternalFilesDir(null) + "/Hoja_pedido.xls");
                        // files is cleared first, so only this sheet is shared.
                        files.clear();
                        files.add(FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".my.package.name.provider", file_excel));
                        Intent share = new Intent();
                        share.setPackage("com.whatsapp.w4b");
                        share.setAction(Intent.ACTION_SEND_MULTIPLE);
                        ArrayList<Uri> files_num = files;
                        share.putExtra(Intent.EXTRA_STREAM, files_num);
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.setType("application/pdf");
                        try {
                            startActivity(share);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "Whatsapp no se encuentra instalado.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Lays out the merged order rows on one sheet: a date line, a locality line, then for each
     * client a merged heading followed by its products. The products are spread over three or four
     * stock/product column pairs, filling each pair top to bottom before the next. A client block
     * is pushed down with blank rows when it would cross a row threshold. Returns true once
     * written under the app's external files folder, and false on any write error.
     */
    private static boolean savePrintHojaPedidoExcelFile(Context context, String fileName, ArrayList<HojaPedido> lista_hoja,ArrayList<Cliente> clientes_reparto,Integer columnas) {
        int cantidad = 0;

        // Sorts in place with HojaPedido's natural order. Client blocks are found by comparing
        // each row's client with the previous one, so a client's rows must be adjacent after
        // sorting to form one block.
        Collections.sort(lista_hoja);

        Workbook wb = new HSSFWorkbook();
        Cell c;
        wb.createDataFormat();
        Sheet sheet;

        // columnas 3 gives three pairs in columns 0-5, and any other value gives four pairs in
        // columns 0-7. Widths are in 1/256ths of a character.
        if (columnas == 3) {
            sheet = wb.createSheet("Hoja de Pedido");
            sheet.setColumnWidth(0, 2000);
            sheet.setColumnWidth(1, 6600);
            sheet.setColumnWidth(2, 2000);
            sheet.setColumnWidth(3, 6600);
            sheet.setColumnWidth(4, 2000);
            sheet.setColumnWidth(5, 6600);
        }else {
            sheet = wb.createSheet("Hoja de Pedido");
            sheet.setColumnWidth(0, 1700);
            sheet.setColumnWidth(1, 5000);
            sheet.setColumnWidth(2, 1700);
            sheet.setColumnWidth(3, 5000);
            sheet.setColumnWidth(4, 1700);
            sheet.setColumnWidth(5, 5000);
            sheet.setColumnWidth(6, 1700);
            sheet.setColumnWidth(7, 5000);
        }
        Font font = sheet.getWorkbook().createFont();
        font.setFontName("Arial");
        font.setFontHeightInPoints((short) 12);

        Font font_bold = sheet.getWorkbook().createFont();
        font_bold.setFontName("Arial");
        font_bold.setBold(true);
        font_bold.setFontHeightInPoints((short) 12);

        Font font2 = sheet.getWorkbook().createFont();
        font2.setFontName("Arial");
        font2.setFontHeightInPoints((short) 12);

        CellStyle style_numero = sheet.getWorkbook().createCellStyle();
        style_numero.setFont(font);
        style_numero.setWrapText(true);
        style_numero.setAlignment(CellStyle.ALIGN_CENTER);

        CellStyle style_cliente = sheet.getWorkbook().createCellStyle();
        style_cliente.setFont(font_bold);
        style_cliente.setWrapText(true);
        style_cliente.setAlignment(CellStyle.ALIGN_LEFT);

        CellStyle style_fecha = sheet.getWorkbook().createCellStyle();
        style_fecha.setFont(font2);
        style_fecha.setWrapText(true);
        style_fecha.setAlignment(CellStyle.ALIGN_LEFT);

        CellStyle style_columna_excel_linea_stock = sheet.getWorkbook().createCellStyle();
        style_columna_excel_linea_stock.setFont(font2);
        style_columna_excel_linea_stock.setAlignment(CellStyle.ALIGN_LEFT);
        style_columna_excel_linea_stock.setBorderLeft(CellStyle.BORDER_THIN);
        style_columna_excel_linea_stock.setWrapText(true);
        style_columna_excel_linea_stock.setLeftBorderColor(IndexedColors.BLACK.getIndex());

        CellStyle style_columna_excel_linea_bot = sheet.getWorkbook().createCellStyle();
        style_columna_excel_linea_bot.setFont(font2);
        style_columna_excel_linea_bot.setAlignment(CellStyle.ALIGN_LEFT);
        style_columna_excel_linea_bot.setBorderBottom(CellStyle.BORDER_THIN);
        style_columna_excel_linea_bot.setWrapText(true);
        style_columna_excel_linea_bot.setBottomBorderColor(IndexedColors.BLACK.getIndex());

        CellStyle style_columna_excel_linea_stock_bot = sheet.getWorkbook().createCellStyle();
        style_columna_excel_linea_stock_bot.setFont(font2);
        style_columna_excel_linea_stock_bot.setAlignment(CellStyle.ALIGN_LEFT);
        style_columna_excel_linea_stock_bot.setBorderBottom(CellStyle.BORDER_THIN);
        style_columna_excel_linea_stock_bot.setBorderLeft(CellStyle.BORDER_THIN);
        style_columna_excel_linea_stock_bot.setWrapText(true);
        style_columna_excel_linea_stock_bot.setBottomBorderColor(IndexedColors.BLACK.getIndex());

        int rowCont = 0;
        int columnCont = 0;
        Row row = sheet.createRow(rowCont);

        row.setHeightInPoints(15);

        c = row.createCell(columnCont);
        String pattern = "dd/MM/yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String date = simpleDateFormat.format(Calendar.getInstance().getTime());
        c.setCellValue("Fecha: " + date);
        c.setCellStyle(style_fecha);
        columnCont++;

        rowCont++;
        row = sheet.createRow(rowCont);
        row.setHeightInPoints(15);

        columnCont = 0;
        c = row.createCell(columnCont);
        String selectedText = "";
        // Joins the non-empty locality names with ', ', for example 'Centro, Norte'. An empty
        // list, or one with only blank names, prints 'Todas las localidades'.
        for (Localidad localidad : seleccionadasList) {
            if (!selectedText.equals("") && !localidad.getNombre().equals("")) {
                selectedText += ", " + localidad.getNombre();
            } else {
                if (!localidad.getNombre().equals("")) {
                    selectedText = localidad.getNombre();
                }
            }
        }
        if (selectedText.equals("")) {
            selectedText = "Todas las localidades";
        }
        c.setCellValue(selectedText);
        c.setCellStyle(style_numero);
        columnCont++;

        // The date spans columns 0-1 of row 0, and the locality line spans every column of row 1.
        sheet.addMergedRegion(new CellRangeAddress(rowCont - 1, rowCont - 1, 0, 1));

        if (columnas == 3) {
            sheet.addMergedRegion(new CellRangeAddress(rowCont, rowCont, 0, 5));
        } else {
            sheet.addMergedRegion(new CellRangeAddress(rowCont, rowCont, 0, 7));
        }

        rowCont++;
        row = sheet.createRow(rowCont);
        row.setHeightInPoints(15);

        row.createCell(1);
        int filas_por_columna;
        // filas_por_columna, resto and resto_4 are computed here from the total row count, and are
        // replaced for each client before they are used.
        int conteo = lista_hoja.size();
        int anterior = 0;
        int row_no_cliente = 1; // página actual
        if(columnas == 3) {
            filas_por_columna = (conteo / 3) + 1;
        }else{
            filas_por_columna = (conteo /4) + 1;
        }

        Log.d("total productos",String.valueOf(conteo));

        int resto = conteo - (filas_por_columna * 2);
        int resto_4 = conteo - (filas_por_columna * 3);

        // Calls reiniciar on every delivery client, then agregar once per row on the client
        // matching the row's name, with empty names going to 'Sin Cliente'. getCantidad is read
        // back below as that client's row count. If a name is not in clientes_reparto,
        // buscar_cliente returns -1 and the get call throws.
        for (Cliente cliente: clientes_reparto){
            cliente.reiniciar();
        }

        for (HojaPedido hojaPedido : lista_hoja) {
            if (hojaPedido.getCliente().equals("")){
                clientes_reparto.get(buscar_cliente("Sin Cliente",clientes_reparto)).agregar();
            }else {
                clientes_reparto.get(buscar_cliente(hojaPedido.getCliente(), clientes_reparto)).agregar();
            }
        }

        String cliente_anterior = "";
        String stock = "";

        // co is the row offset inside the current column pair and co_fi is the pair number,
        // starting at 1. row_number, row_aux and row_max track the last row written, the current
        // client's heading row and the furthest row down used so far.
        int co_fi = 1;//contar columnas
        int co = 0;// contar productos
        int row_number = 2;
        int row_aux = 2;
        int row_max = 2;
        int co_pa = filas_por_columna;
        int number_cliente = 0;

        for (HojaPedido hojaPedido : lista_hoja) {

            // First row overall: writes the heading at row 2, then works out the client's pair
            // geometry, then writes the product itself.
            if (cliente_anterior.equals("")) {
                number_cliente++;
                rowCont = row_number;
                cliente_anterior = hojaPedido.getCliente();
                if(cliente_anterior.equals("")) { // sin cliente se usa el total de "Sin Cliente"
                    anterior = buscar_cliente("Sin Cliente", clientes_reparto);
                }else{
                    anterior = buscar_cliente(cliente_anterior, clientes_reparto);
                }

                row = sheet.createRow((short) rowCont);
                row.setHeightInPoints(15);
                Log.d("row",String.valueOf(rowCont));
                c = row.createCell(co_fi - 1);
                c.setCellValue(String.valueOf(number_cliente) + " - " + cliente_anterior + "  (" + hojaPedido.getOrden() + ")     (" + hojaPedido.getNombre_localidad() + ")");
                c.setCellStyle(style_cliente);

                row.createCell(1).setCellValue("");
                row.createCell(2).setCellValue("");
                row.createCell(3).setCellValue("");
                row.createCell(4).setCellValue("");
                row.createCell(5).setCellValue("");
                if (columnas == 4) {
                    row.createCell(6).setCellValue("");
                    row.createCell(7).setCellValue("");
                }
                if (columnas== 3){
                    sheet.addMergedRegion(new CellRangeAddress(rowCont, rowCont, 0, 5));
                }else {
                    sheet.addMergedRegion(new CellRangeAddress(rowCont, rowCont, 0, 7));
                }

                // co_pa, the rows per pair, is the client's count divided by the number of pairs,
                // rounded up. resto and resto_4 are what is left for the last pair. For 7 products
                // and three pairs, co_pa is 3 and resto is 1, so the pairs hold 3, 3 and 1.
                cantidad = clientes_reparto.get(anterior).getCantidad();

                if (columnas== 3) {
                    co_pa = cantidad / 3;
                    conteo = cantidad % 3;
                } else {
                    co_pa = cantidad / 4;
                    conteo = cantidad % 4;
                }
                if (conteo > 0) {
                    co_pa++;
                }
                resto = cantidad - (co_pa * 2);
                resto_4 = cantidad - (co_pa * 3);

                // The offset moves down within a pair until co reaches co_pa, then the next pair
                // starts at offset 1; the last pair is bounded by resto or resto_4. With 7
                // products, rows fall at offsets 1-3 in pairs 1 and 2 and at offset 1 in pair 3.
                if (columnas== 3) {
                    if (co < co_pa && co_fi < 3) {
                        co++;
                    } else if (co == co_pa && co_fi < 3) {
                        co = 1;
                        co_fi++;
                    } else if (co < resto && co_fi == 3) {
                        co++;
                    } else if (co == resto && co_fi == 3) {
                        co = 1;
                        co_fi = 1;
                    }
                } else {
                    if (co < co_pa && co_fi < 4) {
                        co++;
                    } else if (co == co_pa && co_fi < 4) {
                        co = 1;
                        co_fi++;
                    } else if (co < resto_4 && co_fi == 4) {
                        co++;
                    } else if (co == resto_4 && co_fi == 4) {
                        co = 1;
                        co_fi = 1;
                    }
                }

                String desc_cliente = "";
                if (hojaPedido.getComentario().equals("") || hojaPedido.getComentario().equals("null") || hojaPedido.getComentario() == null) {
                    desc_cliente = "";
                }else{
                    desc_cliente = "[" + hojaPedido.getComentario() + "]";
                }

                // Pair 1 creates the row. Pairs 2 to 4 fetch the row that pair 1 created at the
                // same offset, which exists because pair 1 holds at least as many rows as any
                // later pair.
                switch (co_fi) {
                    case 1:
                        rowCont = row_number + co;

                        row = sheet.createRow((short) rowCont);
                        row.setHeightInPoints(15);
                        Log.d("row",String.valueOf(rowCont));
                        c = row.createCell(0);
                        stock = hojaPedido.getStock();
                        c.setCellValue(stock);
                        c.setCellStyle(style_columna_excel_linea_stock);
                        c = row.createCell(1);
                        c.setCellValue(hojaPedido.getProducto()+desc_cliente);
                        c.setCellStyle(style_fecha);
                        break;
                    case 2:
                        rowCont = row_number + co;
                        row = sheet.getRow(rowCont);
                        c = row.createCell(2);
                        stock = hojaPedido.getStock();
                        c.setCellValue(stock);
                        c.setCellStyle(style_columna_excel_linea_stock);
                        c = row.createCell(3);
                        c.setCellValue(hojaPedido.getProducto()+desc_cliente);
                        c.setCellStyle(style_fecha);
                        break;
                    case 3:
                        rowCont = row_number + co;
                        row = sheet.getRow(rowCont);
                        c = row.createCell(4);
                        stock = hojaPedido.getStock();
                        c.setCellValue(stock);
                        c.setCellStyle(style_columna_excel_linea_stock);
                        c = row.createCell(5);
                        c.setCellValue(hojaPedido.getProducto()+desc_cliente);
                        c.setCellStyle(style_fecha);
                        break;
                    case 4:
                        rowCont = row_number + co;
                        row = sheet.getRow(rowCont);
                        c = row.createCell(6);
                        stock = hojaPedido.getStock();
                        c.setCellValue(stock);
                        c.setCellStyle(style_columna_excel_linea_stock);
                        c = row.createCell(7);
                        c.setCellValue(hojaPedido.getProducto()+desc_cliente);
                        c.setCellStyle(style_fecha);
                        break;
                }
                // Records the heading as row_aux and the written row as row_number, raising
                // row_max when this row is further down.
                if (rowCont > row_max) {
                    row_aux = row_number;
                    row_number = rowCont;
                    row_max = row_number;
                }else{
                    row_aux = row_number;
                    row_number = rowCont;
                }
            } else if (cliente_anterior.equals(hojaPedido.getCliente())) { // si el cliente es el mismo que antes ponemos en el mismo pedido
                // The same advance rule, applied to the next product of the current client.
                if (columnas==3) {
                    if (co < co_pa && co_fi < 3) {
                        co++;
                    } else if (co == co_pa && co_fi < 3) {
                        co_fi++;
                        co = 1;
                    } else if (co < resto && co_fi == 3) {
                        co++;
                    } else if (co == resto && co_fi == 3) {
                        co = 1;
                        co_fi = 1;
                    }
                } else {
                    if (co < co_pa && co_fi < 4) {
                        co++;
                    } else if (co == co_pa && co_fi < 4) {
                        co_fi++;
                        co = 1;
                    } else if (co < resto_4 && co_fi == 4) {
                        co++;
                    } else if (co == resto_4 && co_fi == 4) {
                        co = 1;
                        co_fi = 1;
                    }
                }

                String desc_cliente = "";
                if (hojaPedido.getComentario().equals("") || hojaPedido.getComentario().equals("null") || hojaPedido.getComentario() == null) {
                    desc_cliente = "";
                }else{
                    desc_cliente = "[" + hojaPedido.getComentario() + "]";
                }

                switch (co_fi) {
                    case 1:
                        // Offsets are counted from the client's heading row, so each pair starts
                        // right under the heading.
                        rowCont = row_aux + co;
                        row = sheet.createRow((short) rowCont);
                        row.setHeightInPoints(15);
                        Log.d("row",String.valueOf(rowCont));

                        c = row.createCell(0);
                        stock = hojaPedido.getStock();
                        c.setCellValue(stock);
                        c.setCellStyle(style_columna_excel_linea_stock);
                        c = row.createCell(1);
                        c.setCellValue(hojaPedido.getProducto()+desc_cliente);
                        c.setCellStyle(style_fecha);
                        break;
                    case 2:
                        rowCont = row_aux + co;
                        row = sheet.getRow(rowCont);
                        c = row.createCell(2);
                        stock = hojaPedido.getStock();
                        c.setCellValue(stock);
                        c.setCellStyle(style_columna_excel_linea_stock);
                        c = row.createCell(3);
                        c.setCellValue(hojaPedido.getProducto()+desc_cliente);
                        c.setCellStyle(style_fecha);
                        break;
                    case 3:
                        rowCont = row_aux + co;
                        row = sheet.getRow(rowCont);
                        c = row.createCell(4);
                        stock = hojaPedido.getStock();
                        c.setCellValue(stock);
                        c.setCellStyle(style_columna_excel_linea_stock);
                        c = row.createCell(5);
                        c.setCellValue(hojaPedido.getProducto()+desc_cliente);
                        c.setCellStyle(style_fecha);
                        break;
                    case 4:
                        rowCont = row_aux + co;
                        row = sheet.getRow(rowCont);
                        c = row.createCell(6);
                        stock = hojaPedido.getStock();
                        c.setCellValue(stock);
                        c.setCellStyle(style_columna_excel_linea_stock);
                        c = row.createCell(7);
                        c.setCellValue(hojaPedido.getProducto()+desc_cliente);
                        c.setCellStyle(style_fecha);
                        break;
                }

                row_number = rowCont;
                if (rowCont > row_max) {
                    row_max = rowCont;
                }
            } else { // si el cliente es nuevo en la lista se cierra el bloque del anterior
                int h;

                // The next heading goes just below the furthest row the previous client used.
                int ll = row_max + 1;

                // Pair geometry for the new client, from its count under its own name or under
                // 'Sin Cliente'.
                anterior = clientes_reparto.get(buscar_cliente(hojaPedido.getCliente().equals("") ? "Sin Cliente" : hojaPedido.getCliente(), clientes_reparto)).getCantidad();

                if (columnas == 3) {
                    co_pa = anterior / 3;
                    conteo = anterior % 3;
                    if (conteo > 0) {
                        co_pa++;
                    }
                    resto = anterior - (co_pa * 2);

                } else {
                    co_pa = anterior / 4;
                    conteo = anterior % 4;
                    if (conteo > 0) {
                        co_pa++;
                    }
                    resto_4 = anterior - (co_pa * 3);
                }

                //pongo opciones de estilo
                sheet.getRow(row_max).getCell(0).setCellStyle(style_columna_excel_linea_bot);
                sheet.getRow(row_max).getCell(1).setCellStyle(style_columna_excel_linea_bot);
                // getLastCellNum is one past the last cell index, so values above 2, 4 and 6 show
                // whether pairs 2, 3 and 4 have cells on that row. Absent cells are created so the
                // bottom border spans the full width of the previous block.
                if (sheet.getRow(row_max).getLastCellNum() > 2) {
                    sheet.getRow(row_max).getCell(2).setCellStyle(style_columna_excel_linea_stock_bot);
                    sheet.getRow(row_max).getCell(3).setCellStyle(style_columna_excel_linea_bot);
                    if (sheet.getRow(row_max).getLastCellNum() > 4) {
                        sheet.getRow(row_max).getCell(4).setCellStyle(style_columna_excel_linea_stock_bot);
                        sheet.getRow(row_max).getCell(5).setCellStyle(style_columna_excel_linea_bot);
                        if (sheet.getRow(row_max).getLastCellNum() > 6) {
                            if (columnas == 4) {
                                sheet.getRow(row_max).getCell(6).setCellStyle(style_columna_excel_linea_stock_bot);
                                sheet.getRow(row_max).getCell(7).setCellStyle(style_columna_excel_linea_bot);
                            }
                        } else {
                            if (columnas == 4) {
                                sheet.getRow(row_max).createCell(6).setCellStyle(style_columna_excel_linea_bot);
                                sheet.getRow(row_max).createCell(7).setCellStyle(style_columna_excel_linea_bot);
                            }
                        }
                    } else {
                        sheet.getRow(row_max).createCell(4).setCellStyle(style_columna_excel_linea_bot);
                        sheet.getRow(row_max).createCell(5).setCellStyle(style_columna_excel_linea_bot);
                        if (columnas == 4) {
                            sheet.getRow(row_max).createCell(6).setCellStyle(style_columna_excel_linea_bot);
                            sheet.getRow(row_max).createCell(7).setCellStyle(style_columna_excel_linea_bot);
                        }
                    }
                } else {
                    sheet.getRow(row_max).createCell(2).setCellStyle(style_columna_excel_linea_bot);
                    sheet.getRow(row_max).createCell(3).setCellStyle(style_columna_excel_linea_bot);
                    sheet.getRow(row_max).createCell(4).setCellStyle(style_columna_excel_linea_bot);
                    sheet.getRow(row_max).createCell(5).setCellStyle(style_columna_excel_linea_bot);
                    if (columnas == 4) {
                        sheet.getRow(row_max).createCell(6).setCellStyle(style_columna_excel_linea_bot);
                        sheet.getRow(row_max).createCell(7).setCellStyle(style_columna_excel_linea_bot);
                    }
                }

                // si el bloque del cliente no entra en la página se completa con filas vacías
                if ((ll + co_pa + 1) >= ((row_no_cliente - 1) * 58 + 26)) {
                    // row_no_cliente starts at 1, so the test is against 26, then 84, 142 and so
                    // on. When ll + co_pa + 1 reaches the threshold, blank rows are written from
                    // ll to row_no_cliente × 58, and the heading goes on that row. For ll 20 and
                    // co_pa 6, 27 ≥ 26, so rows 20 to 58 are blanked and the heading lands on row
                    // 58.
                    h = row_no_cliente * 58;
                    for (; ll <= h; ll++) {
                        row = sheet.createRow((short) ll);
                        row.setHeightInPoints(15);

                        c = row.createCell(0);
                        c.setCellValue(" ");
                        c.setCellStyle(style_cliente);
                        c = row.createCell(1);
                        c.setCellValue("");
                        c.setCellStyle(style_cliente);
                        c = row.createCell(2);
                        c.setCellValue("");
                        c.setCellStyle(style_cliente);
                        c = row.createCell(3);
                        c.setCellValue("");
                        c.setCellStyle(style_cliente);
                        c = row.createCell(4);
                        c.setCellValue("");
                        c.setCellStyle(style_cliente);
                        c = row.createCell(5);
                        c.setCellValue("");
                        c.setCellStyle(style_cliente);
                        if (columnas == 4) {
                            c = row.createCell(6);
                            c.setCellValue("");
                            c.setCellStyle(style_cliente);
                            c = row.createCell(7);
                            c.setCellValue("");
                            c.setCellStyle(style_cliente);
                        }
                    }
                    ll = h;
                    row_no_cliente++;
                }

                cliente_anterior = hojaPedido.getCliente();

                // The heading row is created at ll and merged across every column. number_cliente
                // numbers the clients from 1 in sheet order.
                row = sheet.createRow((short) ll);
                row.setHeightInPoints(15);
                Log.d("row",String.valueOf(ll));
                c = row.createCell(0);
                number_cliente++;
                c.setCellValue(String.valueOf(number_cliente) + " - " + cliente_anterior + "  (" + hojaPedido.getOrden() + ")     (" + hojaPedido.getNombre_localidad() + ")");
                c.setCellStyle(style_cliente);

                row.createCell(1).setCellValue("");
                row.createCell(2).setCellValue("");
                row.createCell(3).setCellValue("");
                row.createCell(4).setCellValue("");
                row.createCell(5).setCellValue("");
                if (columnas == 4) {
                    row.createCell(6).setCellValue("");
                    row.createCell(7).setCellValue("");
                }
                if (columnas==3) {
                    sheet.addMergedRegion(new CellRangeAddress(ll, ll, 0, 5));
                } else {
                    sheet.addMergedRegion(new CellRangeAddress(ll, ll, 0, 7));
                }

                // row_aux marks this heading. The client's first product goes on the next row in
                // pair 1, and co and co_fi restart at 1.
                row_aux = ll;
                ll = ll + 1;
                co = 1;
                co_fi = 1;

                row = sheet.createRow((short) ll);
                row.setHeightInPoints(15);
                Log.d("row",String.valueOf(ll));
                c = row.createCell(0);
                // Stock must be an integer string. It is shown as boxes-units using unidadporcaja,
                // which defaults to 1 when it is null or 'null'.
                int texto = Integer.parseInt(hojaPedido.getStock());

                int pqt = 1;
                if (hojaPedido.getUnidadporcaja() != null && !hojaPedido.getUnidadporcaja().equals("null")) {
                    pqt = Integer.parseInt(hojaPedido.getUnidadporcaja());
                }

                int cajas;
                int sueltos;
                // With 12 per box, stock 12 gives '1-0', 5 gives '0-5' and 26 gives '2-2'. A stock
                // of 0 or less is shown as it came.
                if (pqt == texto) {
                    cajas = 1;
                    sueltos = 0;
                } else if (pqt > texto) {
                    cajas = 0;
                    sueltos = Integer.parseInt(String.valueOf(texto));
                } else {
                    cajas = Integer.parseInt(String.valueOf(texto / pqt));
                    sueltos = Integer.parseInt(String.valueOf(texto - (pqt * cajas)));
                }
                if (texto > 0) {
                    stock = String.valueOf(cajas) + "-" + String.valueOf(sueltos);
                } else {
                    stock = hojaPedido.getStock();
                }
                c.setCellValue(stock);
                c.setCellStyle(style_columna_excel_linea_stock);

                c = row.createCell(1);
                String desc_cliente = "";
                if (hojaPedido.getComentario().equals("") || hojaPedido.getComentario().equals("null") || hojaPedido.getComentario() == null) {
                    desc_cliente = "";
                }else{
                    desc_cliente = "[" + hojaPedido.getComentario() + "]";
                }
                c.setCellValue(hojaPedido.getProducto()+desc_cliente);
                c.setCellStyle(style_fecha);

                // row_number and row_max move to this first product's row.
                row_number = ll;
                if (ll > row_max) {
                    row_max = ll;
                }
            }
        }

        Log.d("row_final",String.valueOf(row_number));
        Log.d("row_max",String.valueOf(row_max));

        //pongo opciones de estilo
        sheet.getRow(row_max).getCell(0).setCellStyle(style_columna_excel_linea_bot);
        // Closes the last client's block the same way each earlier block was closed when the next
        // client began.
        sheet.getRow(row_max).getCell(1).setCellStyle(style_columna_excel_linea_bot);
        if (sheet.getRow(row_max).getLastCellNum() > 2) {
            sheet.getRow(row_max).getCell(2).setCellStyle(style_columna_excel_linea_stock_bot);
            sheet.getRow(row_max).getCell(3).setCellStyle(style_columna_excel_linea_bot);
            if (sheet.getRow(row_max).getLastCellNum() > 4) {
                sheet.getRow(row_max).getCell(4).setCellStyle(style_columna_excel_linea_stock_bot);
                sheet.getRow(row_max).getCell(5).setCellStyle(style_columna_excel_linea_bot);
                if (sheet.getRow(row_max).getLastCellNum() > 6) {
                    if (columnas == 4) {
                        sheet.getRow(row_max).getCell(6).setCellStyle(style_columna_excel_linea_stock_bot);
                        sheet.getRow(row_max).getCell(7).setCellStyle(style_columna_excel_linea_bot);
                    }
                } else {
                    if (columnas == 4) {
                        sheet.getRow(row_max).createCell(6).setCellStyle(style_columna_excel_linea_bot);
                        sheet.getRow(row_max).createCell(7).setCellStyle(style_columna_excel_linea_bot);
                    }
                }
            } else {
                sheet.getRow(row_max).createCell(4).setCellStyle(style_columna_excel_linea_bot);
                sheet.getRow(row_max).createCell(5).setCellStyle(style_columna_excel_linea_bot);
                if (columnas == 4) {
                    sheet.getRow(row_max).createCell(6).setCellStyle(style_columna_excel_linea_bot);
                    sheet.getRow(row_max).createCell(7).setCellStyle(style_columna_excel_linea_bot);
                }
            }
        } else {
            sheet.getRow(row_max).createCell(2).setCellStyle(style_columna_excel_linea_bot);
            sheet.getRow(row_max).createCell(3).setCellStyle(style_columna_excel_linea_bot);
            sheet.getRow(row_max).createCell(4).setCellStyle(style_columna_excel_linea_bot);
            sheet.getRow(row_max).createCell(5).setCellStyle(style_columna_excel_linea_bot);
            if (columnas == 4) {
                sheet.getRow(row_max).createCell(6).setCellStyle(style_columna_excel_linea_bot);
                sheet.getRow(row_max).createCell(7).setCellStyle(style_columna_excel_linea_bot);
            }
        }

        // Print setup as in the route sheet: fixed paper size, margins in inches, and the sheet
        // scaled to fit the page.
        sheet.getPrintSetup().setPaperSize((short) 10);
        sheet.setMargin(Sheet.LeftMargin, 0.1);
        sheet.setMargin(Sheet.RightMargin, 0.0);
        sheet.setMargin(Sheet.TopMargin, 0.1);
        sheet.setMargin(Sheet.BottomMargin, 0.0);
        sheet.setFitToPage(true);

        // Create a path where we will place our List of objects on external storage
        File file = new File(context.getExternalFilesDir(null), fileName);
        FileOutputStream os = null;

        // Same write and close handling as savePrintHojaRutaExcelFile: true once written, false on
        // any exception, and the stream closed in finally.
        try {
            os = new FileOutputStream(file);
            wb.write(os);

            Log.w("FileUtils", "Writing file" + file);

            return true;
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing " + file, e);
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
                Log.w("FileUtils", "Failed to save file", ex);
            }
        }

        return false;
    }

    /**
     * Returns the index of the first client whose name equals nombre_cliente exactly, with case
     * counted, or -1 when none does.
     */
    private static Integer buscar_cliente(String nombre_cliente, ArrayList<Cliente> clientes) {
        for (int i = 0; i < clientes.size(); i++) {
            if (clientes.get(i).getNombre().equals(nombre_cliente)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * If totalProductoHoja already has a row with the same product and client, adds cantidad to
     * its stock and returns true, so the caller drops the new row; otherwise returns false. Both
     * values must be integer strings; for example '4' and '3' make '7'.
     */
    public boolean BuscaHojaPedido(String nombre, String cantidad, String cliente) {
        Integer cont = 0;

        for (HojaPedido hojaPedido : totalProductoHoja) {
            if (hojaPedido.getProducto().equals(nombre) && hojaPedido.getCliente().equals(cliente)) {

                cont = Integer.valueOf(0);
                cont = Integer.valueOf(hojaPedido.getStock()) + Integer.valueOf(cantidad);
                hojaPedido.setStock(String.valueOf(cont));
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for storage permissions if needed, then sets path and dir to the invoices folder under
     * the app's external files directory, creating the folder when it does not exist. The
     * permission request is asynchronous, so folder creation does not wait for the user's answer.
     */
    private void directorio() {
        checkFilePermissions();
        path = context.getExternalFilesDir(null) + "/facturas Ventas 2_0";
        dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
     * granted; otherwise both permissions are requested together.
     */
    private void checkFilePermissions() {
        int permissionCheck =
                ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") +
                        ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");

        if (permissionCheck != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1001);
        }
    }

    /**
     * Creates a new focusable, full-width popup on each call, anchored below relativeLayout1, and
     * fills its list with a new DropDownListAdapter over the given localities. This activity is
     * registered for both callbacks, so checks reach the sale adapter.
     */
    private void initiatePopUp(ArrayList<Localidad> dropdownValues, TextView tv) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        LinearLayout viewGroup = (LinearLayout) inflater.inflate(R.layout.pop_up_window, (ViewGroup) findViewById(R.id.PopUpView));
        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout1);

        //Creating the PopupWindow
        pw = new PopupWindow(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty BitmapDrawable background is set alongside setOutsideTouchable, and the
        // interceptor below also dismisses the popup on ACTION_OUTSIDE.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);

        pw.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });
        pw.setContentView(viewGroup);
        pw.showAsDropDown(relativeLayout);
        ListView listView = (ListView) viewGroup.findViewById(R.id.dropDownList);
        DropDownListAdapter adapter = new DropDownListAdapter(ArmarPedidos.this, dropdownValues, tv);
        listView.setAdapter(adapter);

        adapter.set_seleccion_Listener(this);
        adapter.set_unseleccion_Listener(this);

    }

    /**
     * Adds the totals of the rows whose itemSelected flag is true. Both arrays come from getVentas
     * with one slot per sale; for example, totals 100 and 250.5 with only the second flagged give
     * 250.5.
     */
    public void seleccionados() {
        Double suma = Double.valueOf(0);
        for (int i = 0; i < itemSelected.length; i++) {
            if (itemSelected[i]) {
                suma = suma + totalSelected[i];
            }
        }
    }

}
