package com.lanrodor.hp.vendedor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.entity.Fraccion;
import com.lanrodor.hp.vendedor.entity.Producto;
import com.lanrodor.hp.vendedor.entity.ProductoCompra;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import org.json.JSONObject;

/**
 * Screen for building a new sale: it checks stock and product choices, reads the client's balance,
 * writes the invoice as a PDF and loads the seller's clients from the backend.
 */
public class NuevaFacturaActivity extends AppCompatActivity {
    private static final String TAG;
    private NuevaFacturaActivity activity;
    private PdfPCell cell;
    private Image bgImage;
    private ArrayList<Producto> itemsProductos = new ArrayList<Producto>();
    private ArrayList<Producto> itemsProductosFavoritos = new ArrayList<Producto>();
    private ArrayList<ProductoCompra> productosCompra = new ArrayList<ProductoCompra>();
    private Spinner sp_cliente,sp_producto,sp_cantidad,sp_producto_favoritos,sp_cantidad_favorito;
    private EditText text_cantidad,text_cantidad_favorito;
    private TextView precio_favoritos;
    private AutoCompleteTextView clienteAutoCompleteTextView;
    private AutoCompleteTextView productoFavoritoAutoCompleteTextView;
    BaseColor myColor = new BaseColor(colorArr);
    BaseColor myColor1 = new BaseColor(colorArr1);
    String id_vendedor;
    private File file;
    private File dir;
    private String path;
    private NumberFormat objNF2;
    /**
     * Checks run in this order: stock, then product choice, then fraction, then price. The first
     * one that fails shows its toast and stops the rest.
     */
    private boolean validateAddProductFavorito(){
        // The stock check comes first. It returns false without a toast when no favourite product
        // is selected in the spinner.
        if(!existCantidadFavorito()){
            return false;
        }
        // The product counts as chosen if the typed text matches a favourite or the spinner has a
        // selection. The toast appears only when both are missing.
        if(!validateAutoProductoFavorito(productoFavoritoAutoCompleteTextView)) {
            if(!validateSpinner(sp_producto_favoritos)) {
                Toast.makeText(this, "Debe seleccionar un producto", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // This compares the fraction as a string, so only the exact text "0" is rejected. A value
        // like "00" passes this check.
        if (((Fraccion) sp_cantidad_favorito.getSelectedItem()).getFraccion().equals("0"))
        {
            Toast.makeText(this, "Debe ingresar una cantidad mayor que 0", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The price check only catches an empty field. Any non-empty text passes.
        if(precio_favoritos.getText().toString().equals("")){
            Toast.makeText(this, "Debe ingresar el precio", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a favourite product is selected, its stock is above zero and the
     * requested quantity fits in that stock.
     */
    private boolean existCantidadFavorito(){
        if(validateSpinner(sp_producto_favoritos)){
            Producto prod = (Producto) sp_producto_favoritos.getSelectedItem();
            Integer stock = 0;
            // A null stock counts as 0, so the product is rejected as "Stock Cero".
            if(prod.getStockactual()!=null){
                stock = Integer.valueOf(prod.getStockactual());
            }
            if(stock == 0){
                Toast.makeText(this,"Stock Cero",Toast.LENGTH_SHORT).show();
                return false;
            }
            Integer cant;
            // When the free-text quantity field is GONE, the quantity comes from the selected
            // fraction instead. Integer.valueOf throws NumberFormatException on empty or
            // non-integer text in either source.
            if(text_cantidad_favorito.getVisibility()==View.GONE){
                cant = Integer.valueOf(((Fraccion) sp_cantidad_favorito.getSelectedItem()).getFraccion());
            }else{
                cant = Integer.valueOf(text_cantidad_favorito.getText().toString());
            }
            // Asking for exactly the stock is allowed. For example, stock 5 with quantity 5
            // passes, and quantity 6 shows "Stock Insuficiente".
            if(stock<cant){
                Toast.makeText(this,"Stock Insuficiente",Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Same rules as existCantidadFavorito, applied to the main product spinner and quantity field.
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
     * A field hidden with INVISIBLE never validates. A field hidden with GONE is still checked
     * against its text.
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
            // The match is case-insensitive but exact. "Yerba" matches "yerba", while "Yerb" does
            // not match. The loop keeps going after a hit, and an empty product list always gives
            // false.
            if(aux.getDescripcion().toLowerCase().equals(cp.getText().toString().toLowerCase()))
                isEqual = true;
        }
        return isEqual;
    }

    /**
     * Same as validateAutoProducto, but the text is matched against the favourites list.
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
     * Leaving the screen needs confirmation. "SI" opens MainActivity and finishes this activity,
     * and "NO" only closes the dialog.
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
        // getButton returns null until the dialog is shown, so the button colours can only be set
        // after show().
        alertDialog.show();
        Button btnPos = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnPos.setTextColor(getResources().getColor(R.color.white));
        Button btnNeg = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnNeg.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Reads "saldocuenta" by turning the selected client into JSON with Gson, so it depends on
     * that field name being the serialized name.
     */
    private String getSaldo(){
        try{
            Object c = sp_cliente.getSelectedItem();
            Gson gson = new Gson();
            String json = gson.toJson(c);
            JsonParser parser = new JsonParser();
            JsonElement element = (JsonElement) parser.parse(json);
            // With no client selected, Gson writes "null", and the method returns null.
            if(element.isJsonNull()){
                return null;
            }
            else {
                String saldo = element.getAsJsonObject().get("saldocuenta").getAsString();
                return saldo;
            }
        }catch (Exception e){
            return "error" + e.toString();
        }
    }

    /**
     * Slashes in the client name would otherwise become extra path segments. For example, "A/B\C"
     * becomes "A_B_C".
     */
    private static String nombreArchivo(String nombre){
        return nombre.replace('/', '_').replace('\\', '_');
    }

    /**
     * Builds the invoice PDF in dir and then asks whether to open it. Monto is the amount the
     * balance is computed against.
     */
    public void createPDF(String método,String Monto)throws FileNotFoundException, DocumentException {
        try {
            // Line breaks are removed anywhere in the text, so an amount broken across lines still
            // parses as one number later on.
            Monto=Monto.replace("\n","");

            Document document = new Document();
            try {
                Log.e("PDFCreator", "PDF Path: " + path);
                SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
                String clienteNombre;
                // When the autocomplete field is visible, the typed client name is used. Otherwise
                // the name comes from the spinner's Cliente.
                if(clienteAutoCompleteTextView.getVisibility()==View.VISIBLE){
                    clienteNombre = clienteAutoCompleteTextView.getText().toString();
                }else{
                    clienteNombre = ((Cliente) sp_cliente.getSelectedItem()).getNombre();
                }

                // The file name follows the pattern client_ddMMyyyy_method.pdf. A second invoice
                // for the same client, day and method overwrites the first.
                file = new File(dir,nombreArchivo(clienteNombre+"_"+dateFormat.format(Calendar.getInstance().getTime())+"_"+método+".pdf"));
                FileOutputStream fOut = new FileOutputStream(file);
                // The writer must be attached before open(), or nothing reaches fOut.
                PdfWriter.getInstance(document, fOut);
                //open the document
                document.open();

                PdfPTable headerTable = new PdfPTable(2);
                headerTable.setWidthPercentage(100);
                float[] columnWidth1 = {150f, 150f};
                // The widths are relative, so 150/150 splits the header into two equal halves.
                headerTable.setWidths(columnWidth1);
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);


                Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo_factura)).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The logo is re-encoded as PNG at full quality so iText can read it from a byte
                // array.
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

                    // A single-column wrapper puts the whole header inside one bordered cell.
                    PdfPTable encabezadoTabla = new PdfPTable(1);
                    encabezadoTabla.setWidthPercentage(100);
                    cell = new PdfPCell();
                    cell.setColspan(1);
                    cell.addElement(headerTable);
                    encabezadoTabla.addCell(cell);

                    PdfPTable tabladatos = new PdfPTable(5);
                    // Relative widths give the product column twice the space of each of the other
                    // four.
                    float[] columnWidth = {20f, 40f, 20f, 20f, 20f};
                    tabladatos.setWidths(columnWidth);


                    cell = new PdfPCell();
                    cell.setBackgroundColor(myColor);
                    // The header cell spans all five columns, so it fills one whole row.
                    cell.setColspan(5);
                    cell.addElement(encabezadoTabla);
                    tabladatos.addCell(cell);

                    // This is an empty row used as a spacer between the header and the column
                    // titles.
                    cell = new PdfPCell(new Phrase(" "));
                    cell.setColspan(5);
                    tabladatos.addCell(cell);


                    cell = new PdfPCell();
                    cell.setColspan(5);
                    cell.setBackgroundColor(myColor1);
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

                    Double total = (double) 0;
                    // Each pass must add exactly five cells, so every product fills one row of the
                    // five-column table.
                    Iterator i = productosCompra.iterator();
                    ProductoCompra pcaux;
                    while (i.hasNext()) {
                        pcaux = (ProductoCompra) i.next();

                        cell = new PdfPCell(new Phrase(pcaux.getCantidad()));
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        tabladatos.addCell(cell);

                        cell = new PdfPCell(new Phrase(pcaux.getDescripcion()));
                        tabladatos.addCell(cell);

                        cell = new PdfPCell(new Phrase("$ "+objNF2.format(Double.parseDouble(pcaux.getPrecio()))));
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        tabladatos.addCell(cell);

                        cell = new PdfPCell(new Phrase("$ "+objNF2.format(Double.parseDouble(pcaux.getPrecio()))));
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        tabladatos.addCell(cell);

                        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        tabladatos.addCell(cell);

                        total+=0.0;
                    }

                    // These five borderless empty cells complete one full row before the totals
                    // are attached.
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

                    PdfPTable totalesTabla = new PdfPTable(5);
                    totalesTabla.setWidthPercentage(100);
                    // These are the same widths as tabladatos, so the totals line up under the
                    // item columns.
                    float[] columnWidth2 = {20f, 40f, 20f, 20f, 20f};
                    totalesTabla.setWidths(columnWidth2);

                    cell = new PdfPCell();
                    cell.setColspan(5);
                    cell.setBackgroundColor(myColor1);

                    // Each totals row is three blank cells, then a label, then a value, which
                    // makes five.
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


                    // The balance is Monto minus total. For example, Monto "1500" with total 200
                    // gives 1300. An unparseable Monto throws here, and the outer catch only logs
                    // it.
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

                    cell = new PdfPCell(new Phrase("$ "+objNF2.format(Double.parseDouble(Monto))));
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell.setBackgroundColor(myColor1);
                    totalesTabla.addCell(cell);

                    // This last row spans all five columns to close the totals table.
                    cell = new PdfPCell(new Paragraph(""));
                    cell.setColspan(5);
                    totalesTabla.addCell(cell);

                    // The totals table goes into a single five-column cell so it stays part of
                    // tabladatos.
                    cell = new PdfPCell();
                    cell.setColspan(5);
                    cell.addElement(totalesTabla);
                    tabladatos.addCell(cell);

                    //add all above contents to the document
                    document.add(tabladatos);
                    // The dialog only appears if every step above succeeded. On failure no file
                    // path is shown.
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            activity,R.style.MyDialogTheme).create();
                    alertDialog.setTitle("Factura generada");
                    alertDialog.setMessage("La factura se descargo en: " + file +" , ¿Desea abrirla?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "SI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opening the file depends on some installed app handling
                            // application/pdf. Otherwise startActivity throws.
                            intent.setDataAndType(Uri.fromFile(file),"application/pdf");
                            startActivity(intent);
                        }
                    });
                    // "NO" goes back to MainActivity and finishes this activity, the same as
                    // confirming the back button.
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
                    // The button colours are set only after show(), for the same reason as in
                    // onBackPressed.
                    Button btnPos = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnPos.setTextColor(getResources().getColor(R.color.white));
                    Button btnNeg = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnNeg.setTextColor(getResources().getColor(R.color.white));
                } catch (DocumentException ex) {
                    Log.e("PDFCreator", "DocumentException:" + ex);
                } finally {
                    // The document is closed even after a DocumentException, so the writer flushes
                    // and releases the output stream.
                    document.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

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
                        // The response is handed on together with the caller's context.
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
        // The request runs asynchronously, so the clients are not loaded yet when this method
        // returns.
        VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);
    }

}
