package com.lanrodor.hp.vendedor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.toolbox.JsonObjectRequest;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfPCell;
import com.lanrodor.hp.vendedor.adapter.AdaptadorProductoNuevaFactura;
import com.lanrodor.hp.vendedor.cargadores.cargadorbegin;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Compra;
import com.lanrodor.hp.vendedor.entity.Fraccion;
import com.lanrodor.hp.vendedor.entity.Producto;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/*
 * New-invoice screen: creates the layout, binds the views, applies the chosen
 * background and starts loading the initial data.
 */
public class NuevaFacturaActivity extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    private static final String TAG = "NuevaFacturaActivity";

    private AutoCompleteTextView clienteAutoCompleteTextView;
    private ImageView btn_add_cliente;
    private Spinner sp_cliente, sp_producto, sp_cantidad, sp_producto_favoritos, sp_cantidad_favorito;
    private AutoCompleteTextView productoAutoCompleteTextView, productoFavoritoAutoCompleteTextView;
    private EditText margen, comentario_general, comentario_producto, comentario_producto_favorito;
    private JsonObjectRequest myRequest;
    private ListView listaItems;
    ListView list;

    private AdaptadorProductoNuevaFactura adaptadorProductoCompra;

    private Context context;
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
    private int renglon;
    private TextView precio, precio_total, total;
    private TextView precio_favoritos, precio_total_favoritos;
    private TextView txt_stockactual, txt_stockactualfavorito;

    String id_vendedor;
    private LinearLayout linearLayout;

    private File dir;
    private File file;
    private String path;

    private Image bgImage; // Imangen de fondo del PDF

    private PdfPCell cell;
    private Long idCompra;
    private String textAnswer;

    boolean lb_paso;

    private NumberFormat objNF2;
    ProgressDialog progress1;

    /**
     * These lists start empty rather than null, so code that reads them before any data arrives
     * sees zero items.
     */
    private ArrayList<Cliente> itemsClientes = new ArrayList<>();
    private ArrayList<Producto> itemsProductos = new ArrayList<>();
    private ArrayList<Producto> itemsProductosFavoritos = new ArrayList<>();
    private ArrayList<ProductoCompra> productosCompra = new ArrayList<>();

    /**
     * Each colour is rebuilt from the red, green and blue channels of the int. Color.rgb always
     * sets alpha to 255, so the resulting BaseColor is fully opaque.
     */
    int int_color = R.color.color1;
    int colorArr = Color.rgb(Color.red(int_color), Color.green(int_color), Color.blue(int_color));
    BaseColor myColor = new BaseColor(colorArr);
    int int_color1 = R.color.color2;
    int colorArr1 = Color.rgb(Color.red(int_color1), Color.green(int_color1), Color.blue(int_color1));
    BaseColor myColor1 = new BaseColor(colorArr1);

    private ArrayList<Compra> maxcompra = new ArrayList<>();
    Boolean lb_error = false;
    private String ls_cliente = "";
    private Double precios = 0.0;
    ArrayList<Fraccion> itemsFraccion = new ArrayList<>();
    ArrayList<Fraccion> itemsFraccionFavoritos = new ArrayList<>();
    private ArrayList<Producto> ProductosFavoritos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nueva_factura);

        // The dialog is created once here and kept in progress1 for the lifetime of the screen.
        progress1 = new ProgressDialog(getApplicationContext(), R.style.MyDialogTheme);

        activity = this;
        // Prices are shown with Spanish grouping and no decimals, so 12345.6 is displayed as
        // "12.346". Both fraction limits are 0, so every formatted value is rounded to a whole
        // number.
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
        // If no seller id has been saved yet, the string "0" is used in its place. Code that
        // depends on this value must treat "0" as a possible id.
        id_vendedor = prefsPantalla.getString("id_vendedor", "0");

        comentario_general = findViewById(R.id.comentario_general);

        comentario_producto = findViewById(R.id.comentario_producto);
        comentario_producto_favorito = findViewById(R.id.comentario_producto_favorito);

        linearLayout = findViewById(R.id.activityRoot);
        // An empty default matches none of the cases in the switch below, so the layout keeps the
        // background it was inflated with. Any other unknown value has the same effect.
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

        // Loading starts before the listeners are attached. Listeners that depend on the lists
        // must tolerate them still being empty while the loaders run.
        loadData();
        addListeners();
    }

    private void loadData() {

        // The check state is reset to "0" and the row counter to 0 every time loading starts. Any
        // row numbering therefore begins again from zero.
        ls_check = "0";
        renglon = 0;

        cargadorbegin cargador = new cargadorbegin();
        cargador.cargarBegin(getApplicationContext());

        // Client data is requested only after the initial loader has been started with the
        // application context.
        cargarDatos_cliente(getApplicationContext());
    }

}
