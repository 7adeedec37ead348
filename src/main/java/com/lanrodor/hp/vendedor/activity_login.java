/*
 * Logs a vendor in. Two empty-field checks come first, then the user and password are sent as a
 * form-encoded POST body. On estado "1", the id of the first "vendedor" row is stored under
 * "id_vendedor" in the default preferences, the key other screens read, and then MainActivity
 * opens and this screen closes. On "2" the server's message is shown. Network errors are only
 * logged, and the user stays on this screen.
 */
package com.lanrodor.hp.vendedor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrodor.hp.vendedor.includes.VolleySingleton;
import com.lanrodor.hp.vendedor.includes.constantes;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Vendor login. MainActivity opens it while no vendor id is stored; a right user and password
 * store id_vendedor and open MainActivity again.
 */
public class activity_login extends AppCompatActivity {

    private static final String TAG = activity_login.class.getSimpleName();

    /**
     * Input fields read again on each press of the button.
     */
    private EditText usuario, clave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usuario = findViewById(R.id.usuario);
        clave = findViewById(R.id.clave);

        Button btn_guardar = findViewById(R.id.btn_guardar);
        btn_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is checked before the password, so at most one toast appears per press.
                if (usuario.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Debe completar el usuario", Toast.LENGTH_LONG).show();
                } else if (clave.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Debe completar la contraseña", Toast.LENGTH_LONG).show();
                } else {
                    login();
                }
            }
        });
    }

    private void login() {
        // HashMap order is unspecified, so the two pairs can appear in either order in the body;
        // form fields are read by name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("usuario", usuario.getText().toString());
        params.put("contrasenia", clave.getText().toString());

        StringBuilder stringBuilder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // URLEncoder percent-encodes '&', '=' and other reserved characters, and turns
                // spaces into '+'. Example: user "ana", password "a&b" become
                // "usuario=ana&contrasenia=a%26b", so the '&' cannot split the body.
                stringBuilder.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                stringBuilder.append('=');
                stringBuilder.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                stringBuilder.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch does not run in practice; it
            // exists because encode(String, String) declares the checked exception.
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }
        // Drops the trailing '&' added after the last pair; Math.max keeps the length at 0 when
        // nothing was appended.
        stringBuilder.setLength(Math.max(stringBuilder.length() - 1, 0));

        // The user and password travel in the body of the POST, not in the address.
        final String cuerpo = stringBuilder.toString();
        // The null JSON argument leaves the request without a body of its own; the overrides below
        // supply the form body and its content type instead.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                constantes.LOGIN_VENDEDOR, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            switch (response.getString("estado")) {
                                case "1":
                                    // Only the first "vendedor" row is used; an empty array throws
                                    // JSONException, which is printed, and nothing is stored.
                                    String id = response.getJSONArray("vendedor").getJSONObject(0).getString("id");
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                    editor.putString("id_vendedor", id);
                                    // apply() writes to disk in the background but updates the
                                    // in-memory preferences at once, so MainActivity sees the id
                                    // immediately.
                                    editor.apply();
                                    startActivity(new Intent().setClass(activity_login.this, MainActivity.class));
                                    finish();
                                    break;
                                case "2":
                                    Toast.makeText(getApplicationContext(), response.getString("mensaje"), Toast.LENGTH_LONG).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error Volley: " + error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Must match the encoding produced in getBody, so that the server parses fields
                // rather than expecting JSON.
                return "application/x-www-form-urlencoded; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // Bytes of the string built above, in UTF-8 as the content type declares.
                return cuerpo.getBytes(StandardCharsets.UTF_8);
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
