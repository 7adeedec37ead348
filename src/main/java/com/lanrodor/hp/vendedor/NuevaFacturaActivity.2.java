package com.lanrodor.hp.vendedor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import androidx.appcompat.app.AppCompatActivity;
import com.lanrodor.hp.vendedor.adapter.AdaptadorProductoNuevaFactura;
import com.lanrodor.hp.vendedor.adapter.spin.SpinAdapterOpcionFraccion;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Fraccion;
import com.lanrodor.hp.vendedor.entity.Producto;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen for building a new sale. Products are picked from two tabs, all products and the client's
 * favorites. Both tabs add lines to the shared productosCompra list, and the purchase tab shows
 * that list with its total. The tab buttons decide which of the three layouts is visible.
 */
public class NuevaFacturaActivity extends AppCompatActivity {
    private ImageView btn_add_cliente;
    private ImageView btn_flechita;
    private ImageView btn_search_cliente;
    private ImageView btn_search_producto;
    private AutoCompleteTextView clienteAutoCompleteTextView;
    private int renglon;
    private Spinner sp_cliente;
    private Spinner sp_producto;
    private Spinner sp_cantidad;
    private EditText text_cantidad;
    private NuevaFacturaActivity activity;
    private AdaptadorProductoNuevaFactura adaptadorProductoCompra;

    private ListView listaItems;
    private Button btn_productos;
    private Button btn_compra;
    private Button btn_historial_notificacion_favoritos;
    private LinearLayout lay_productos_todos;
    private LinearLayout lay_compra;
    private LinearLayout lay_productos_favoritos;

    private TextView total;

    private Button btn_add_producto;

    private TextView precio;
    private TextView precio_total;

    private CheckBox chk_pack;

    private TextView txt_stockactual;
    private String ls_check;
    private EditText margen;

    private Button btn_save;
    private Button btn_save_compra;
    private Button btn_save_favoritos;

    private ImageView btn_flechita_favorito;
    private ImageView btn_search_productofavorito;
    private Button btn_add_producto_favoritos;
    private AutoCompleteTextView productoFavoritoAutoCompleteTextView;
    private Spinner sp_producto_favoritos;
    private CheckBox chk_packfavorito;
    private TextView precio_favoritos;
    private TextView precio_total_favoritos;
    private TextView txt_stockactualfavorito;
    private EditText text_cantidad_favorito;
    private Spinner sp_cantidad_favorito;

    private LinearLayout separador_nueva;
    private LinearLayout separador_historial;
    private LinearLayout separador_historial_favoritos;
    private EditText comentario_producto, comentario_producto_favorito;
    private ArrayList<Cliente> itemsClientes = new ArrayList<>();
    private ArrayList<Producto> itemsProductos = new ArrayList<>();
    private ArrayList<Producto> itemsProductosFavoritos = new ArrayList<>();
    private ArrayList<ProductoCompra> productosCompra = new ArrayList<>();
    ArrayList<Fraccion> itemsFraccion = new ArrayList<>();
    ArrayList<Fraccion> itemsFraccionFavoritos = new ArrayList<>();
    private ArrayList<Producto> ProductosFavoritos = new ArrayList<Producto>();

    private NumberFormat objNF2;

    private AutoCompleteTextView productoAutoCompleteTextView;


    private String path;
    private File dir;

    // Wires the click, selection and text listeners of the invoice screen.
    private void addListeners() {

        btn_add_cliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClass(NuevaFacturaActivity.this, AltaClienteActivity.class);
                intent.putExtra("screen", "nuevafactura");
                startActivity(intent);
                finish();
            }
        });

        btn_search_cliente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The search button toggles between free-text search and the spinner. Opening
                // search resets the spinner to its first entry. Closing it clears the typed text.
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

        btn_flechita.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The arrow toggles between typing a quantity and choosing one from the spinner.
                // When adding a line, the visible control decides which value is used.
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
                // The price is reset whenever the search mode changes, so no price from the
                // previous product remains.
                precio.setText("0");

            }
        });

        btn_add_producto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateAddProduct()) {
                    Producto pc = null;
                    // Product id "0" marks the placeholder spinner entry. In that case the product
                    // is looked up by matching the autocomplete text against each description. If
                    // several descriptions match, the last one wins.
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
                    if (text_cantidad.getVisibility() == View.GONE) {
                        l_cantidad = ((Fraccion) sp_cantidad.getSelectedItem()).getFraccion();
                    } else {
                        l_cantidad = text_cantidad.getText().toString();
                    }

                    // Existing purchase lines are matched by description, not by product id.
                    String id = pc.getDescripcion();
                    final ProductoCompra item_pc = existe(id);

                    // A product that is already in the sale is never added twice. The user is
                    // asked instead, and "SI" adds the new quantity to the existing line.
                    if (item_pc != null) {
                        AlertDialog alertDialog = new AlertDialog
                                .Builder(activity, R.style.MyDialogTheme).create();
                        alertDialog.setTitle("Nueva Venta");
                        alertDialog.setMessage("El Producto ya fue cargado. Desea Continuar?");
                        final String finalL_cantidad = l_cantidad;
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "SI",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both quantities are parsed as integers, so this merge
                                        // only works for whole quantities. For example, an
                                        // existing "3" plus a new "2" gives "5".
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
                        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        nbutton.setTextColor(getResources().getColor(R.color.white));
                        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        pbutton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        // An empty margin field means the unit price is stored as shown. Otherwise
                        // the margin price is stored, and the plain price is kept as the price
                        // without profit.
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

                        // The setters below all target the last element of the list, which is the
                        // line just added. They must run right after the add and before anything
                        // else appends to productosCompra.
                        productosCompra.get(productosCompra.size() - 1).setCheck(ls_check);
                        String comentario = comentario_producto.getText().toString();
                        productosCompra.get(productosCompra.size() - 1).setComentario(comentario);
                        comentario_producto.setText("");
                        // The pack flag only applies to the line just added, so it is reset to "0"
                        // here.
                        ls_check = "0";
                        // renglon numbers only the new lines, in order 1, 2, 3 and so on. A merged
                        // duplicate does not advance it.
                        renglon++;
                        productosCompra.get(productosCompra.size() - 1).setRenglon(String.valueOf(renglon));
                        // Cost comes from the product spinner's current selection, not from pc.
                        productosCompra.get(productosCompra.size() - 1).setCosto_producto(String.valueOf(((Producto) sp_producto.getSelectedItem()).getCosto()));
                        productosCompra.get(productosCompra.size() - 1).setNuevo("1");
                        productosCompra.get(productosCompra.size() - 1).setUnidadporcaja(pc.getUnidadporcaja());
                        productosCompra.get(productosCompra.size() - 1).setStock_actual(pc.getStockactual());

                    }

                    // After each add the entry row is reset. The price goes back to 0, the product
                    // selection is cleared and the quantity options are emptied.
                    chk_pack.setChecked(false);
                    precio.setText("0");
                    precio_total.setText("$" + 0);
                    sp_producto.setSelection(0);
                    productoAutoCompleteTextView.setText("");
                    txt_stockactual.setText("");
                    itemsFraccion.clear();
                    String unidadporcaja = pc.getUnidadporcaja();
                    // Five placeholder quantity options, all "0", keep the quantity spinner
                    // populated until the next product is chosen.
                    itemsFraccion.add(0, new Fraccion("0", "0",unidadporcaja));
                    itemsFraccion.add(1, new Fraccion("1", "0",unidadporcaja));
                    itemsFraccion.add(2, new Fraccion("2", "0",unidadporcaja));
                    itemsFraccion.add(3, new Fraccion("3", "0",unidadporcaja));
                    itemsFraccion.add(4, new Fraccion("4", "0",unidadporcaja));

                    SpinAdapterOpcionFraccion adapterfraccion = new SpinAdapterOpcionFraccion(
                            getApplicationContext().getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            itemsFraccion);
                    adapterfraccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cantidad.setAdapter(adapterfraccion);
                    sp_cantidad.setSelection(0);

                    // Search mode is reopened so the next product can be typed right away, with
                    // the keyboard shown.
                    productoAutoCompleteTextView.setVisibility(View.VISIBLE);
                    sp_producto.setVisibility(View.GONE);
                    sp_producto.setSelection(0);
                    productoAutoCompleteTextView.setText("");
                    text_cantidad.setText("");
                    EditText text_busqueda = (EditText) findViewById(R.id.productoAutoCompleteTextView);
                    text_busqueda.requestFocus();
                    InputMethodManager mImputMethodManager = (InputMethodManager) getSystemService(NuevaFacturaActivity.this.INPUT_METHOD_SERVICE);
                    mImputMethodManager.showSoftInput(text_busqueda, InputMethodManager.SHOW_IMPLICIT);

                    // Each added product is checked against the client's favorites.
                    verificar_favorito(getApplicationContext(), pc.getProductoid());

                }


            }
        });

        btn_productos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The active tab is shown by a larger text size (25 against 15) and by hiding the
                // separator under it.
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

                // The adapter is rebuilt each time this tab opens, so the list shows the current
                // productosCompra lines.
                adaptadorProductoCompra = new AdaptadorProductoNuevaFactura(NuevaFacturaActivity.this,
                        listaItems, productosCompra, NuevaFacturaActivity.this.total, ProductosFavoritos);
                listaItems.setAdapter(adaptadorProductoCompra);
                Double val1, val2, total = 0.0;
                for (ProductoCompra pc : productosCompra) {
                    // The quantity may use a decimal comma. For example, "2,5" becomes 2.5.
                    val1 = Double.parseDouble(pc.getCantidad().replace(",", ".").trim());
                    // The price text uses "." for thousands and "," for decimals. For example,
                    // "1.234,50" becomes "1234.50", which is 1234.5. The total is summed from the
                    // price without profit.
                    val2 = Double.parseDouble((pc.getPreciosinganancia().replace(".", "")).replace(",", ".").trim());
                    total += val1 * val2;
                }
                String aux = "Total $" + objNF2.format(total);
                NuevaFacturaActivity.this.total.setText(aux);

            }
        });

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

        clienteAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The client's spinner position is found by name. If nothing matches, the first
                // entry (position 0) is selected.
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
                // Once a client is picked, focus moves to the product search so entry can
                // continue.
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
                    itemsFraccion.clear();
                    // Quantity options are offered only when they are not larger than the current
                    // stock. For example, with stock 10 a fraction of 12 is left out.
                    Double myDouble = Double.parseDouble(prod.getStockactual());
                    String unidadporcaja= prod.getUnidadporcaja();

                    Double fraccion = Double.parseDouble(prod.getFraccionamiento1());
                    if(fraccion<=myDouble){
                        itemsFraccion.add(0, new Fraccion("0", prod.getFraccionamiento1(),unidadporcaja));

                    }

                    fraccion = Double.parseDouble(prod.getFraccionamiento2());
                    if(fraccion<=myDouble){
                        itemsFraccion.add(1, new Fraccion("1", prod.getFraccionamiento2(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(prod.getFraccionamiento3());
                    if(fraccion<=myDouble){
                        itemsFraccion.add(2, new Fraccion("2", prod.getFraccionamiento3(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(prod.getFraccionamiento4());
                    if(fraccion<=myDouble){
                        itemsFraccion.add(3, new Fraccion("3", prod.getFraccionamiento4(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(prod.getFraccionamiento5());
                    if(fraccion<=myDouble){
                        itemsFraccion.add(4, new Fraccion("4", prod.getFraccionamiento5(),unidadporcaja));
                    }

                    SpinAdapterOpcionFraccion adapterfraccion = new SpinAdapterOpcionFraccion(
                            getApplicationContext().getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            itemsFraccion);
                    adapterfraccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cantidad.setAdapter(adapterfraccion);

                    sp_cantidad.setSelection(0);


                    // The price text is parsed and formatted again with objNF2 before it is
                    // displayed.
                    String text_precio = precio();
                    precio.setText(objNF2.format(Double.parseDouble(text_precio)));

                    setStockActual(prod);
                }


                // The spinner is moved to the matched product. The last description that matches
                // wins, and no match selects position 0.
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
        // Invoices are stored in a fixed folder on external storage. mkdirs also creates any
        // parent folders that are missing.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/" + "facturas DisTri 2_0";
        dir = new File(path);
        if(!dir.exists())
        {
            dir.mkdirs();
        }
        // All three save buttons share one listener. Saving works the same from any tab.
        View.OnClickListener onClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                save(false);
            }
        };
        btn_save.setOnClickListener(onClickListener);
        btn_save_compra.setOnClickListener(onClickListener);
        btn_save_favoritos.setOnClickListener(onClickListener);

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

        // Toggling the pack option changes the line total, so the total is recalculated.
        chk_pack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calcularTotal();
            }
        });
/*-------------------------------------------------------FAVORITOS------------------------------------------------------*/
        btn_search_productofavorito.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Favorites search toggle. It mirrors the all-products search but uses the
                // favorites widgets.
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

        btn_add_producto_favoritos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Favorites add. It follows the same rules as the all-products add, including the
                // duplicate prompt and the renglon numbering. The price path is different.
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
                            // The margin price is turned into plain decimal text. For example,
                            // "1.234,50" becomes "1234.50".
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
                        productosCompra.get(productosCompra.size() - 1).setCheck(ls_check);
                        ls_check = "0";
                        String comentario = comentario_producto_favorito.getText().toString();
                        productosCompra.get(productosCompra.size() - 1).setComentario(comentario);
                        comentario_producto_favorito.setText("");
                        renglon++;
                        productosCompra.get(productosCompra.size() - 1).setRenglon(String.valueOf(renglon));
                        productosCompra.get(productosCompra.size() - 1).setCosto_producto(String.valueOf(((Producto) sp_producto_favoritos.getSelectedItem()).getCosto()));
                        productosCompra.get(productosCompra.size() - 1).setNuevo("1");
                        productosCompra.get(productosCompra.size() - 1).setUnidadporcaja(pc.getUnidadporcaja());
                        productosCompra.get(productosCompra.size() - 1).setStock_actual(pc.getStockactual());

                    }

                    chk_packfavorito.setChecked(false);
                    // The favorites reset leaves the price empty and shows the total as "$0.00".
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
                            getApplicationContext().getApplicationContext(),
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

        sp_cantidad_favorito.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Producto currentCity = (Producto)sp_producto_favoritos
                        .getItemAtPosition(position);
                calcularTotalFavorito();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });

        sp_producto_favoritos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!((Producto) sp_producto_favoritos.getSelectedItem())
                        .getProductoid()
                        .equals("0")) {
                    Producto currentCity = (Producto)sp_producto_favoritos
                            .getItemAtPosition(position);
                    String text_precio = precio_favorito();
                    Double myDouble = Double.valueOf(text_precio);

                    // Locale.GERMANY formats with a decimal comma. For example, 12.5 is shown as
                    // "12,50". This matches the "." and "," parsing used elsewhere.
                    precio_favoritos.setText(String.format(Locale.GERMANY, "%.2f", myDouble));
                    itemsFraccionFavoritos.clear();
                    Double myDouble2 = Double.parseDouble(currentCity.getStockactual());
                    String unidadporcaja= currentCity.getUnidadporcaja();

                    // Only quantity options that fit within the current stock are listed, checked
                    // in fraction order 1 to 5.
                    Double fraccion = Double.parseDouble(currentCity.getFraccionamiento1());
                    if(fraccion<=myDouble2){
                        itemsFraccionFavoritos.add(0, new Fraccion("0", currentCity.getFraccionamiento1(),unidadporcaja));

                    }

                    fraccion = Double.parseDouble(currentCity.getFraccionamiento2());
                    if(fraccion<=myDouble2){
                        itemsFraccionFavoritos.add(1, new Fraccion("1", currentCity.getFraccionamiento2(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(currentCity.getFraccionamiento3());
                    if(fraccion<=myDouble2){
                        itemsFraccionFavoritos.add(2, new Fraccion("2", currentCity.getFraccionamiento3(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(currentCity.getFraccionamiento4());
                    if(fraccion<=myDouble2){
                        itemsFraccionFavoritos.add(3, new Fraccion("3", currentCity.getFraccionamiento4(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(currentCity.getFraccionamiento5());
                    if(fraccion<=myDouble2){
                        itemsFraccionFavoritos.add(4, new Fraccion("4", currentCity.getFraccionamiento5(),unidadporcaja));
                    }


                    SpinAdapterOpcionFraccion adapterfraccion = new SpinAdapterOpcionFraccion(
                            getApplicationContext().getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            itemsFraccionFavoritos);
                    adapterfraccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cantidad_favorito.setAdapter(adapterfraccion);
                    sp_cantidad_favorito.setSelection(0);

                    // Oferta "0" shows the pack option. Any other value hides it but keeps its
                    // space in the layout.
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

                    setStockActualFavorito(currentCity);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });

        productoFavoritoAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!((Producto) sp_producto_favoritos.getSelectedItem())
                        .getProductoid()
                        .equals("0")) {
                    Producto currentCity = (Producto)sp_producto_favoritos
                            .getItemAtPosition(position);
                    String text_precio = precio_favorito();
                    precio_favoritos.setText(text_precio);

                    itemsFraccionFavoritos.clear();
                    String unidadporcaja= currentCity.getUnidadporcaja();

                    // Picking from the favorites autocomplete lists all five fractions, without
                    // any stock check.
                    itemsFraccionFavoritos.add(0, new Fraccion("0", currentCity.getFraccionamiento1(),unidadporcaja));
                    itemsFraccionFavoritos.add(1, new Fraccion("1", currentCity.getFraccionamiento2(),unidadporcaja));
                    itemsFraccionFavoritos.add(2, new Fraccion("2", currentCity.getFraccionamiento3(),unidadporcaja));
                    itemsFraccionFavoritos.add(3, new Fraccion("3", currentCity.getFraccionamiento4(),unidadporcaja));
                    itemsFraccionFavoritos.add(4, new Fraccion("4", currentCity.getFraccionamiento5(),unidadporcaja));



                    SpinAdapterOpcionFraccion adapterfraccion = new SpinAdapterOpcionFraccion(
                            getApplicationContext().getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            itemsFraccionFavoritos);
                    adapterfraccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cantidad_favorito.setAdapter(adapterfraccion);
                    sp_cantidad_favorito.setSelection(0);

                    calcularTotalFavorito();

                    setStockActualFavorito(currentCity);
                }

                // The favorites spinner is moved to the matched product by description. No match
                // selects position 0.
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

        chk_packfavorito.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calcularTotalFavorito();
            }
        });

        sp_cliente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a client copies its ganancia into the margin field. That change fires
                // the margin watcher, which recalculates both totals. The client's favorites are
                // then reloaded.
                margen.setText(((Cliente) sp_cliente.getSelectedItem()).getGanancia());
                Cliente currentCity = (Cliente)sp_cliente
                        .getItemAtPosition(position);
                cargarDatos_favoritos(getApplicationContext());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });


        sp_cantidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Producto currentCity = (Producto)sp_producto
                        .getItemAtPosition(position);

                calcularTotal();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });

        sp_producto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Producto currentCity = (Producto)sp_producto
                        .getItemAtPosition(position);

                String text_precio = precio();
                precio.setText(objNF2.format(Double.parseDouble(text_precio)));

                // Quantity options, the pack option and stock are refreshed only for a real
                // product, not for the placeholder "0".
                if (!((Producto) sp_producto.getSelectedItem())
                        .getProductoid()
                        .equals("0")) {

                    itemsFraccion.clear();
                    Double myDouble = Double.parseDouble(currentCity.getStockactual());
                    String unidadporcaja= currentCity.getUnidadporcaja();

                    Double fraccion = Double.parseDouble(currentCity.getFraccionamiento1());
                    if(fraccion<=myDouble){
                        itemsFraccion.add(0, new Fraccion("0", currentCity.getFraccionamiento1(),unidadporcaja));

                    }

                    fraccion = Double.parseDouble(currentCity.getFraccionamiento2());
                    if(fraccion<=myDouble){
                        itemsFraccion.add(1, new Fraccion("1", currentCity.getFraccionamiento2(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(currentCity.getFraccionamiento3());
                    if(fraccion<=myDouble){
                        itemsFraccion.add(2, new Fraccion("2", currentCity.getFraccionamiento3(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(currentCity.getFraccionamiento4());
                    if(fraccion<=myDouble){
                        itemsFraccion.add(3, new Fraccion("3", currentCity.getFraccionamiento4(),unidadporcaja));
                    }
                    fraccion = Double.parseDouble(currentCity.getFraccionamiento5());
                    if(fraccion<=myDouble){
                        itemsFraccion.add(4, new Fraccion("4", currentCity.getFraccionamiento5(),unidadporcaja));
                    }

                    SpinAdapterOpcionFraccion adapterfraccion = new SpinAdapterOpcionFraccion(
                            getApplicationContext().getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            itemsFraccion);
                    adapterfraccion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_cantidad.setAdapter(adapterfraccion);
                    sp_cantidad.setSelection(0);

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
                    calcularTotal();

                    setStockActual(currentCity);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, just another required interface callback
            }
        });

        // The margin applies to both tabs, so each change in it recalculates both totals.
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
}
