/*
 * Shows the seller's clients in a list filtered by the text in a search box, and fetches them
 * again from a remote service with Volley whenever that text changes. onCreate reads the seller id
 * and a background name from the default shared preferences. loadData then starts the first
 * request, and addListeners wires later ones. Each reply is parsed into the shared clientes list,
 * which loadClienteItemsTask copies and hands to a new AdaptadorCliente on the UI thread. Other
 * methods write clients to an .xls workbook in the app's external files directory, or copy a
 * picked file there and walk its rows with one AsyncTask per row, each reloading the list when
 * done.
 */
package com.lanrodor.hp.vendedor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.adapter.AdaptadorCliente;
import com.lanrodor.hp.vendedor.entity.Cliente;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaClienteActivity extends AppCompatActivity {

    /**
     * Refilled by procesarRespuestaGetCliente on each status "1" reply; loadClienteItemsTask
     * copies it when constructed and checks its size on the UI thread to decide whether to show
     * the empty-list toast.
     */
    private ArrayList<Cliente> clientes = new ArrayList<>();
    /**
     * Static because the static Excel helpers log with it as well as the instance methods.
     */
    static String TAG = "ExelLog";
    /**
     * Replaced rather than updated: getClientes installs one over an empty list before each
     * request, and loadClienteItemsTask installs one holding the results.
     */
    private AdaptadorCliente adaptadorCliente;
    private EditText descripcion;
    private Button btn_clear_cliente;
    private ListView listaItems;
    /**
     * Read once in onCreate, defaulting to "0" when the preference is missing; sent as the
     * "vendedor" request parameter.
     */
    private String id_vendedor;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_clientes);
        descripcion = (EditText) findViewById(R.id.descripcion);
        btn_clear_cliente = (Button) findViewById(R.id.btn_clear_cliente);
        listaItems = (ListView) findViewById(R.id.listItems);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        id_vendedor = prefs.getString("id_vendedor", "0");
        linearLayout=findViewById(R.id.activityRoot);
        
        // Any value not listed, including the empty default when "fondo" is unset, keeps the
        // layout's own background.
        switch (prefs.getString("fondo","")){
            case "fondonegro":
                linearLayout.setBackgroundResource(R.drawable.fondonegro);
                break;
                case "fondoazul":
                    linearLayout.setBackgroundResource(R.drawable.azul);
                    break;
                case "fondoverde":
                    linearLayout.setBackgroundResource(R.drawable.fondo_verde);
                    break;
                case "fondoestrella":
                    linearLayout.setBackgroundResource(R.drawable.estrellas);
                    break;
                case "negroazul":
                    linearLayout.setBackgroundResource(R.drawable.negro_azul);
                    break;

                case "negrogris":
                    linearLayout.setBackgroundResource(R.drawable.negro_gris);
                    break;


                case "fondoladrillos":
                    linearLayout.setBackgroundResource(R.drawable.ladrillos);
                    break;


            case "hojasazul":
                    linearLayout.setBackgroundResource(R.drawable.hojas_azul);
                break;

            case "telarania":
                    linearLayout.setBackgroundResource(R.drawable.teralania);
                break;


            case "fondocristales":
                    linearLayout.setBackgroundResource(R.drawable.cristales);
                break;

            case "telanegra":
                    linearLayout.setBackgroundResource(R.drawable.tela_negra);
                break;

            case "ladrillosazul":
                    linearLayout.setBackgroundResource(R.drawable.ladrillo_azul);
                break;

            case "rayosrojo":
                    linearLayout.setBackgroundResource(R.drawable.rayos);
                break;

            case "fondorayado":
                    linearLayout.setBackgroundResource(R.drawable.fondo_rayado);
                break;

            case "vidrioazul":
                    linearLayout.setBackgroundResource(R.drawable.vidrio_azul);
                break;

            case "liquidorojo":
                    linearLayout.setBackgroundResource(R.drawable.liquido_rojo);
                break;
                case "liquidoazul":
                    linearLayout.setBackgroundResource(R.drawable.liquido_azul);
                    break;

            case "texturaazul":
                    linearLayout.setBackgroundResource(R.drawable.textura_azul);
                break;
        }
        // Runs after id_vendedor is read because the request sends it; listeners are attached
        // afterwards, so at startup this is the only fetch.
        loadData();
        addListeners();

    }

    private void loadData() {
        // At startup the box is empty, so the request filter becomes just "%".
        this.getClientes(descripcion.getText().toString());

    }

    /**
     * Empties the visible list at once by installing an adapter over an empty list, then queues
     * the request; the results arrive later through procesarRespuestaGetCliente. Every call sends
     * a new request, and replies are handled in the order they arrive.
     */
    public void getClientes(String buscar) {
        adaptadorCliente = new AdaptadorCliente(ListaClienteActivity.this, listaItems, new ArrayList<Cliente>());
        listaItems.setAdapter(adaptadorCliente);
        cargarDatos_clientes(buscar);

    }


    private void addListeners() {

        descripcion.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every character change, so typing "abc" sends three requests, with
                // filters "a%", "ab%" and "abc%".
                getClientes(descripcion.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_clear_cliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does not fetch by itself; setText goes through the TextWatcher above, which
                // reloads with the filter "%".
                descripcion.setText("");
            }
        });
    }

    /**
     * Builds an HSSF (.xls) workbook with one sheet named "Clientes": row 0 holds ten lime-filled
     * titles, and each client gets one row from row 1 on. Returns true only when the workbook was
     * written to fileName in the app's external files directory, and false when storage is not
     * mounted writable or the write throws.
     */
    private static boolean saveExcelFile(Context context, String fileName, ArrayList<Cliente> clienteList) {
        // check if available and not read only
        if ((!isExternalStorageAvailable() || isExternalStorageReadOnly())) {
            Log.e(TAG, "Storage not available or read only");
            return false;
        }

        // Creacion nueva instancia de Excel
        Workbook wb = new HSSFWorkbook();
        DataFormat format = wb.createDataFormat();
        //CellStyle para encabezados
        CellStyle agotado = wb.createCellStyle();
        agotado.setFillForegroundColor(HSSFColor.LIME.index);
        agotado.setFillPattern(CellStyle.SOLID_FOREGROUND);

        // One Cell variable is reused for every cell the method creates.
        Cell c = null;

        //Creando titulos
        Sheet sheet1 = null;
        sheet1 = wb.createSheet("Clientes");

        // Generando encabezado de la hoja excel
        Row row = sheet1.createRow(0);

        c = row.createCell(0);
        c.setCellValue("ID");
        c.setCellStyle(agotado);

        c = row.createCell(1);
        c.setCellValue("Nombre");
        c.setCellStyle(agotado);

        c = row.createCell(2);
        c.setCellValue("Localidad");
        c.setCellStyle(agotado);

        c = row.createCell(3);
        c.setCellValue("Direccion");
        c.setCellStyle(agotado);

        c = row.createCell(4);
        c.setCellValue("Cuit");
        c.setCellStyle(agotado);

        c = row.createCell(5);
        c.setCellValue("Telefono");
        c.setCellStyle(agotado);

        c = row.createCell(6);
        c.setCellValue("Celular");
        c.setCellStyle(agotado);

        c = row.createCell(7);
        c.setCellValue("Lista de precio");
        c.setCellStyle(agotado);

        c = row.createCell(8);
        c.setCellValue("Cuenta");
        c.setCellStyle(agotado);

        c = row.createCell(9);
        c.setCellValue("Cuenta Corriente");
        c.setCellStyle(agotado);


        // Two decimals with thousands grouping, so a numeric 1234.5 displays as 1,234.50.
        CellStyle csnum = wb.createCellStyle();
        csnum.setDataFormat(format.getFormat("#,##0.00"));
        CellStyle csnum0 = wb.createCellStyle();
        csnum0.setDataFormat(format.getFormat("#,##0"));

        // Generando lista de clientes
        int fila = 1;
        // fila starts at 1 because the header takes row 0, so the n-th client lands on row n.
        for (Cliente cliente : clienteList) {
            Row articulosRow = sheet1.createRow(fila);

            c = articulosRow.createCell(0);
            c.setCellValue(cliente.getId());

            c = articulosRow.createCell(1);
            c.setCellValue(cliente.getNombre());

            c = articulosRow.createCell(2);
            c.setCellValue(cliente.getLocalidad());

            // When a field equals the text "null", columns 3 to 6 get no cell at all, so the sheet
            // shows a blank there instead of the word.
            if (!cliente.getDireccion().equals("null")){
                c=articulosRow.createCell(3);
                c.setCellValue(cliente.getDireccion());
            }

            if (!cliente.getCuit().equals("null")){
                c=articulosRow.createCell(4);
                c.setCellValue(cliente.getCuit());
            }

            if (!cliente.getTelefono().equals("null")){
                c=articulosRow.createCell(5);
                c.setCellValue(cliente.getTelefono());
            }

            if (!cliente.getCelular().equals("null")){
                c=articulosRow.createCell(6);
                c.setCellValue(cliente.getCelular());
            }

            c = articulosRow.createCell(7);
            c.setCellValue(cliente.getListaprecio());

            c = articulosRow.createCell(8);
            // Only the exact string "1" counts as enabled; any other value, including an empty
            // string, labels the account as disabled.
            if (cliente.getHabilitado().equals("1")){
                c.setCellValue("Habilitada");
            } else {
                c.setCellValue("Deshabilitada");
            }

            // Enabled accounts get the balance with the two-decimal style; any other account gets
            // the text "0".
            c = articulosRow.createCell(9);
            if (cliente.getHabilitado().equals("1")){
                c.setCellValue(cliente.getSaldocuenta());
                c.setCellStyle(csnum);
            } else {
                c.setCellValue("0");
            }
            fila++;
        }

        // FileOutputStream replaces any existing file with the same name in that directory.
        File file = new File(context.getExternalFilesDir(null), fileName);
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(file);
            wb.write(os);
            Log.w("FileUtils", "Writing file" + file);
            // The finally block still runs after this return, so the stream is closed on success
            // as well.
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
        // Reached only when creating the stream or writing the workbook threw.
        return false;
    }

    private static String saveCliente(HSSFRow myRow) {
        return "";
    }


    /**
     * True only for MEDIA_MOUNTED_READ_ONLY; combined with isExternalStorageAvailable, writing
     * proceeds only when the state is exactly MEDIA_MOUNTED.
     */
    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    /**
     * Request code that onActivityResult matches before treating the returned Intent as a picked
     * file.
     */
    private static int SELECT_FILE = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code and a non-null data Intent are tested, so setFile runs whenever
        // the picker hands back data.
        if (requestCode == SELECT_FILE && data != null) {
            setFile(data);
        }
    }

    /**
     * Copies the picked content into the app's external files directory, under a name made of the
     * current time in milliseconds as decimal digits with no extension, then parses that copy.
     * Write errors are only printed; readExcelFile still runs, and if the copy is missing its own
     * catch prints the failure.
     */
    private void setFile(Intent data) {
        Uri uri = data.getData();

        byte[] fileUri = readUri(uri);
        Long fileName = new Date().getTime();
        try {

            FileOutputStream fos = new FileOutputStream(getExternalFilesDir(null) + "/" + fileName.toString());
            fos.write(fileUri);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        readExcelFile(this, fileName.toString());
    }

    /**
     * For content URIs, asks the resolver for DISPLAY_NAME from the first row; otherwise, or when
     * nothing is found, it falls back to the last path segment, so "/docs/clientes.xls" gives
     * "clientes.xls" and a path with no slash is returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Reads the whole stream into memory in 16 KB chunks and returns every byte read as one array.
     */
    private byte[] readUri(Uri selectedfile) {
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            byte[] buffer = new byte[16384];
            ous = new ByteArrayOutputStream();
            ios = getContentResolver().openInputStream(selectedfile);
            int read = 0;
            // read returns -1 at end of stream; only the count actually read is copied, so a short
            // final chunk adds no stale buffer bytes.
            while ((read = ios.read(buffer, 0, buffer.length)) != -1) {
                ous.write(buffer, 0, read);
            }
            ous.flush();

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ous.toByteArray();

    }

    /**
     * Opens the copied file as an old-format .xls workbook through POIFS, takes the first sheet,
     * skips its first row as a header and starts one saveClienteAsyncTask for each remaining row.
     * Any exception, such as a file that is not an OLE2 workbook, is printed, and the file is then
     * left in place because the delete comes last.
     */
    private void readExcelFile(Context context, String filename) {

        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            Log.e(TAG, "Storage not available or read only");
            return;
        }

        try {
            // Path of the copied file on external storage
            File file = new File(context.getExternalFilesDir(null), filename);
            FileInputStream myInput = new FileInputStream(file);
            // Create a POIFSFileSystem object
            POIFSFileSystem myFileSystem = new POIFSFileSystem(myInput);
            // Create a workbook using the File System
            HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);
            // Get the first sheet from workbook
            HSSFSheet mySheet = myWorkBook.getSheetAt(0);

            // Iterate through the rows, skipping the header row
            Iterator<Row> rowIter = mySheet.rowIterator();
            // Set to false after the first row so only that single row is skipped, whatever its
            // content.
            boolean firstRow = true;

            while (rowIter.hasNext()) {
                HSSFRow myRow = (HSSFRow) rowIter.next();
                if (firstRow) {
                    firstRow = false;
                    continue;
                }
                saveClienteAsyncTask task = new saveClienteAsyncTask(myRow);
                // AsyncTask.execute queues tasks on the default serial executor, so the rows are
                // handled one after another; each task shows its own progress dialog and reloads
                // the list when it finishes.
                task.execute();

            }
            // Runs once all tasks are queued, not after they finish; the rows are already in
            // memory, so the tasks do not need the file.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI from the first row of the cursor; returns
     * null when the resolver gives back no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }

    /**
     * Holds one sheet row. It shows a blocking progress dialog before starting, computes the
     * result in the background and posts saveFinalizado to the UI thread. The dialog is dismissed
     * in onPostExecute.
     */
    class saveClienteAsyncTask extends android.os.AsyncTask<String, Integer, String> {
        ProgressDialog progress;
        private final HSSFRow myRow;

        public saveClienteAsyncTask(HSSFRow myRow) {
            this.myRow = myRow;
        }

        protected void onPreExecute() {
            progress = ProgressDialog.show(ListaClienteActivity.this, "Aviso", "Guardando clientes. Por favor, espere..", true);
        }

        @Override
        protected String doInBackground(String... args) {
            final String resultado = saveCliente(myRow);
            // saveFinalizado touches views, so it is posted to the UI thread instead of being
            // called from the worker thread.
            ListaClienteActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveFinalizado(resultado);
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
            super.onProgressUpdate(values);
        }
    }

    /**
     * Ignores resultado and reloads the list with whatever is currently typed in the search box.
     */
    public void saveFinalizado(String resultado) {
        getClientes(descripcion.getText().toString());
    }

    /**
     * Starts MainActivity and finishes this screen instead of the default back behaviour.
     */
    public void onBackPressed() {
        Intent intent = new Intent().setClass(
                this, MainActivity.class);

        startActivity(intent);
        finish();

    }

    /**
     * Puts the parameters in the query string and POSTs with no body. The parsed JSON reply goes
     * to procesarRespuestaGetCliente, while errors are only logged and the list stays at the empty
     * adapter set by getClientes.
     */
    private void cargarDatos_clientes(String filtro) {

        String url = "https://ventas.example/app_gestion/obtener_cliente_filtro_vend.php";
        HashMap<String, String> params = new HashMap<String, String>();
        // Appends a trailing "%" wildcard, so "ju" becomes "ju%" and an empty box becomes "%"; the
        // same value is sent as both filtro1 and filtro2.
        String filtro1 = filtro + "%";

        params.put("vendedor", id_vendedor);
        params.put("filtro1", filtro1);
        params.put("filtro2", filtro1);

        // Built only for the debug log line below; the request itself uses the query string.
        JSONObject jobject = new JSONObject(params);
        Log.d(TAG, jobject.toString());

        StringBuilder stringBuilder = new StringBuilder();

        try {
            // Each key and value is URL-encoded as UTF-8 and followed by '&', in HashMap iteration
            // order, which is not fixed.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuilder.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                stringBuilder.append('=');
                stringBuilder.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                stringBuilder.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }
        int length = stringBuilder.length();
        // Drops the final '&', so "vendedor=7&filtro1=ju%25&filtro2=ju%25&" loses only its last
        // character; Math.max keeps an empty builder at length 0.
        stringBuilder.setLength(Math.max(length - 1, 0));
        String final_url = url + "?" + stringBuilder;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, final_url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The application context is passed only so the status "2" toast has a
                        // context to show with.
                        procesarRespuestaGetCliente(response, getApplicationContext());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        }
        );

        // Añadir petición a la cola
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
        return;
    }

    /**
     * Status "1" rebuilds clientes from the "clientes" array, reading id, nombre, saldocuenta,
     * listaprecio and localidad. Status "2" shows "mensaje" and redisplays clientes unchanged, and
     * any other status does nothing. A missing key throws a JSONException that is printed, which
     * can leave clientes partly filled.
     */
    private void procesarRespuestaGetCliente(JSONObject response, Context ctx) {

        try {
            String estado = response.getString("estado");

            switch (estado) {
                case "1":
                    JSONArray jsonArray = response.getJSONArray("clientes");
                    // Cleared first so the list holds only the clients of this reply.
                    clientes.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Cliente clienteAux = new Cliente();
                        clienteAux.setId(Long.parseLong(jsonObject.getString("id")));
                        clienteAux.setNombre(jsonObject.getString("nombre"));
                        clienteAux.setSaldocuenta(jsonObject.getString("saldocuenta"));
                        clienteAux.setListaprecio(jsonObject.getString("listaprecio"));
                        clienteAux.setLocalidad(jsonObject.getString("localidad"));
                        clientes.add(clienteAux);
                    }
                    loadClienteItemsTask loadItemTask = new loadClienteItemsTask();
                    loadItemTask.execute();
                    break;
                case "2":
                    String mensaje = response.getString("mensaje");
                    Toast.makeText(ctx, mensaje, Toast.LENGTH_LONG).show();
                    // Shows whatever the last status "1" reply left in clientes, or nothing if
                    // there was none.
                    loadItemTask = new loadClienteItemsTask();
                    loadItemTask.execute();
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class loadClienteItemsTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progress;
        // Taken on the main thread, where each answer refills clientes, so a later answer cannot
        // change the list while the background loop reads it.
        private final ArrayList<Cliente> copia = new ArrayList<>(clientes);

        protected void onPreExecute() {
            progress = ProgressDialog.show(ListaClienteActivity.this, "Buscando clientes", "Por favor, espere..", true);
        }

        @Override
        protected String doInBackground(String... args) {
            Double saldo = 0.0;
            final ArrayList<Cliente> resultadoAux = new ArrayList();
            // Every copied client is added to resultadoAux in order; a saldocuenta that
            // Double.valueOf cannot parse throws NumberFormatException on the worker thread.
            for (int i = 0; i < copia.size(); i++) {
                Cliente articulo = copia.get(i);
                saldo = saldo + Double.valueOf(articulo.getSaldocuenta());
                resultadoAux.add(articulo);
            }
            // The adapter is swapped on the UI thread because views may only be changed there.
            ListaClienteActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    adaptadorCliente = new AdaptadorCliente(ListaClienteActivity.this, listaItems, resultadoAux);
                    listaItems.setAdapter(adaptadorCliente);
                    // Checks clientes as it stands when this runnable runs on the UI thread, not
                    // the copy made at construction.
                    if (clientes.size() <= 0) {
                        Toast.makeText(ListaClienteActivity.this, "No hay informacion cargada", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs after doInBackground returns; the adapter runnable posted above may run before
            // or after this dismiss.
            progress.dismiss();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    // Handle the action bar button actions.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button goes through onBackPressed, so it also returns to
        // MainActivity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
