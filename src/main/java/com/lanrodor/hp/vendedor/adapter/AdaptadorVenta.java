/*
 * Binds sales orders (Venta) to list rows showing client, locality, status marks, totals, package
 * count and assembler. Each row's selection is kept both on the Venta ("si"/"no") and in the
 * shared ArmarPedidos.itemSelected array, indexed by position. getView reads the "oficina"
 * preference on every bind to choose between showing a selection checkbox and an editable package
 * field. Tapping the name or locality opens EdicionCompraActivity for that order and closes the
 * current screen. The bulk select methods walk the shared array and then call
 * notifyDataSetChanged, so the visible checkboxes are redrawn from it.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.ArmarPedidos;
import com.lanrodor.hp.vendedor.EdicionCompraActivity;
import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Venta;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AdaptadorVenta extends ArrayAdapter<Venta> implements View.OnClickListener{
	private LayoutInflater layoutInflater;
	private Activity activity;
	private final ListView listaItems;
	private Context context;
	private NumberFormat objNF2;

	/**
	 * The activity is used to launch the edit screen and to reach the input method service;
	 * listaItems is where the click handler looks up the tapped order.
	 */
	public AdaptadorVenta(Context context,List<Venta> items, Activity activity, ListView listaItems) {
		super(context, 0, items);
		layoutInflater = LayoutInflater.from(context);
		this.activity = activity;
		this.listaItems = listaItems;
		checkBoxState = new boolean[items.size()];
		this.context=context;
	}
	
	boolean checkBoxState[];

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		objNF2 = NumberFormat.getInstance(new Locale ("es", "ES"));
        objNF2.setMinimumFractionDigits(0);
        objNF2.setMaximumFractionDigits(0);
        
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// When the preference is absent the value is "", which takes the non-office branch below.
		final String oficina = sharedPref.getString("oficina", "");
		
		// Views are inflated once and their children cached in a Holder stored in the tag.
		// Recycled rows reuse that Holder, so every field below must be set on each bind, or
		// values from another order would stay visible.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.items_ventas, parent, false);
			holder.setTxtNombre((TextView) convertView.findViewById(R.id.txtNombre));
			holder.setTxtLocalidad((TextView) convertView.findViewById(R.id.txtLocalidad));
			holder.setTxtTotal((TextView) convertView.findViewById(R.id.txtTotal));
			holder.setLinea((LinearLayout)convertView.findViewById(R.id.linea));
			holder.setId((TextView)convertView.findViewById(R.id.id));
			holder.setTxt_total_localidad((TextView)convertView.findViewById(R.id.txtTotal_localidad));
			holder.setBultos((TextView)convertView.findViewById(R.id.bultos));
			holder.setTilde_verde((TextView)convertView.findViewById(R.id.tilde_verde));
			holder.setTilde_naranja((TextView)convertView.findViewById(R.id.tilde_naranja));
			holder.setTilde_blanco((TextView)convertView.findViewById(R.id.tilde_blanco));
			holder.setTotal_amarillo((TextView)convertView.findViewById(R.id.total_amarillo));
			holder.setTotal_naranja((TextView)convertView.findViewById(R.id.total_naranja));
			holder.setTotal_verde((TextView)convertView.findViewById(R.id.total_verde));
			holder.setId_localidad((LinearLayout)convertView.findViewById(R.id.id_localidad));
			holder.setChkselect((CheckBox)convertView.findViewById(R.id.chkselect));
			holder.setOrden_pedido((TextView)convertView.findViewById(R.id.txtOrdenPedido));
			holder.setArmador((TextView)convertView.findViewById(R.id.txt_armador));
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Office mode ("1") shows the selection checkbox and hides the package count; any other
		// value does the reverse.
		if(oficina.equals("1")) {
			holder.chkselect.setVisibility(View.VISIBLE);
			holder.bultos.setVisibility(View.GONE);
		}else{
			holder.chkselect.setVisibility(View.GONE);
			holder.bultos.setVisibility(View.VISIBLE);
		}

		final Venta row = getItem(position);

		holder.getTxtNombre().setText(  row.getNombre());
		holder.getArmador().setText(row.getId_armador());
		
		holder.getTxtLocalidad().setText(row.getLocalidad());
		holder.getBultos().setTag(position);
		
		// A flag of "1" shows an "I" mark; any other value writes a blank, so a recycled row loses
		// the previous mark.
		if(  row.getTilde_verde().equals("1")){
			holder.getTilde_verde().setText("I");
		}else{
			holder.getTilde_verde().setText(" ");
		}
		if(  row.getTilde_naranja().equals("1")){
			holder.getTilde_naranja().setText("I");
		}else{
			holder.getTilde_naranja().setText(" ");
		}
		if(  row.getTilde_blanco().equals("1")){
			holder.getTilde_blanco().setText("I");
		}else{
			holder.getTilde_blanco().setText(" ");
		}

		
        holder.getTxt_total_localidad().setText(row.getTotal_pedidos());
        holder.getBultos().setText(row.getBultos());
        holder.getOrden_pedido().setText(row.getOrden_reparto());
        holder.getTotal_verde().setText(row.getTotal_verde());
        holder.getTotal_naranja().setText(row.getTotal_naranja());
        holder.bultos.setFocusable(true);
        
        
        // An empty locality hides the whole locality block.
        if(  row.getLocalidad().equals("")){
        	holder.id_localidad.setVisibility(View.GONE);
        }else{
        	holder.id_localidad.setVisibility(View.VISIBLE);
        }
		
		// The checkbox state is read from the shared array rather than from the Venta, so it holds
		// across view recycling; the array needs a slot for this position.
		if(ArmarPedidos.itemSelected[position]){
			holder.getChkselect().setChecked(true);
		}else{
			holder.getChkselect().setChecked(false);
		}

		EditText bultos_cuadro=(EditText)convertView.findViewById(R.id.bultos);

		holder.getChkselect().setOnClickListener(this);
		// When the field gains focus, it is cleared and the keyboard is shown so a new count can
		// be typed. When it loses focus, the keyboard is hidden and a non-empty entry is written
		// back to the captured Venta.
		holder.bultos.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	            public void onFocusChange(View view, boolean hasFocus) {
	                if (!hasFocus) {
	                	InputMethodManager imm = (InputMethodManager)activity. getSystemService(
	         	               Context.INPUT_METHOD_SERVICE);
	                	// view is the field that changed focus, so this lookup returns that same
	                	// view; the layout must declare it as an EditText.
	                	EditText txtBultos = (EditText) view.findViewById(R.id.bultos);
						 imm.hideSoftInputFromWindow(txtBultos.getWindowToken(), 0);
	                	 // Restore the previous value when the field was left empty
	                	 if (txtBultos.getText().toString().equals("")) {
	                		
	 	                    txtBultos.setText(row.getBultos());
	 	                }else{
	 	                	row.setBultos(txtBultos.getText().toString());
	 	                }
	                } else {
	                	InputMethodManager imm = (InputMethodManager)activity. getSystemService(
		         	               Context.INPUT_METHOD_SERVICE);
		                	EditText txtBultos = (EditText) view.findViewById(R.id.bultos);
							 imm.showSoftInput(txtBultos, InputMethodManager.SHOW_IMPLICIT);
	                	txtBultos.setText("");
	                }
	            }

	        });
		
		View.OnClickListener oyente = new View.OnClickListener() {

			public void onClick(View v) {
				// The order is fetched again from the ListView at click time, using the position
				// captured when the row was bound.
				Venta row = (Venta) listaItems.getItemAtPosition(position);

				Intent i = new Intent().setClass(activity,
						EdicionCompraActivity.class);

				i.putExtra("compraid", String.valueOf(row.getId()));
				i.putExtra("tipo", "pedido");
				i.putExtra("margen", row.getMargen());
				i.putExtra("cliente", row.getNombre());
				i.putExtra("clienteid", row.getIdcliente());
				i.putExtra("margen", row.getMargen());
				i.putExtra("fecha", row.getFecha());
				i.putExtra("localidad", row.getLocalidad_cliente());
				i.putExtra("orden_reparto",row.getOrden_reparto());
				i.putExtra("telefono", row.getTelefono());
				
				// The order's seller id is stored before launching. apply writes to disk in the
				// background, but the new value is visible in memory straight away.
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("vendedor_venta", row.getId_vendedor());
				editor.apply();
				
				activity.startActivity(i);
				// Finishing removes this list from the back stack.
				activity.finish();
			}
		};

		holder.getTxtNombre().setOnClickListener(oyente);
		holder.getTxtLocalidad().setOnClickListener(oyente);

		
		holder.chkselect.setTag(position);
		// This listener replaces the adapter-level one registered above and uses the captured
		// position instead of the tag. notifyDataSetChanged then rebinds the rows from the updated
		// array.
		holder.chkselect.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if (((CheckBox)v).isChecked()) {
		        	getItem(position).setSelect("si");
		            ArmarPedidos.itemSelected[position] = true;
		        } else {
		        	getItem(position).setSelect("no");
		            ArmarPedidos.itemSelected[position] = false;
		        }

		        notifyDataSetChanged();
		    }
		});
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
	    
	    CheckBox cb = (CheckBox) v;
	    int pos = (int)v.getTag();
	    
	    if (cb.isChecked()) {
	    	getItem(pos).setSelect("si");
            ArmarPedidos.itemSelected[pos] = true;
        } else {
        	getItem(pos).setSelect("no");
            ArmarPedidos.itemSelected[pos] = false;
        }

        notifyDataSetChanged();
	}
	
	/**
	 * The loop is bounded by the shared array's length, so getItem throws if the array holds more
	 * slots than the adapter has items.
	 */
	public void selectAll() {
		for(int i =0; i< ArmarPedidos.itemSelected.length;i++) {
			ArmarPedidos.itemSelected[i] = true;
			
			getItem(i).setSelect("si");

		}
		notifyDataSetChanged();
	}
	
	public void unselectAll() {
		for(int i =0; i< ArmarPedidos.itemSelected.length;i++) {
			ArmarPedidos.itemSelected[i] = false;
			getItem(i).setSelect("no");

		}
		notifyDataSetChanged();
	}
	
	/**
	 * Selects only orders whose getLocalidad_cliente equals the given string exactly, not the
	 * displayed locality; the other orders keep their current state.
	 */
	public void selectLocalidad(String localidad) {
		for(int i =0; i< ArmarPedidos.itemSelected.length;i++) {	
			if(getItem(i).getLocalidad_cliente().equals(localidad)) {
				ArmarPedidos.itemSelected[i] = true;
				getItem(i).setSelect("si");
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Clears selection for the same exact-match set of orders; orders in other localities are
	 * untouched.
	 */
	public void unselectLocalidad(String localidad) {
		for(int i =0; i< ArmarPedidos.itemSelected.length;i++) {
			if(getItem(i).getLocalidad_cliente().equals(localidad)) {
			ArmarPedidos.itemSelected[i] = false;
			getItem(i).setSelect("no");
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Changes only the checkbox of a row view that is already bound; view must carry a Holder in
	 * its tag. Neither the shared array nor the Venta is updated, so the next rebind restores the
	 * stored state.
	 */
	public void seleccionar(int position, View view, boolean rta) {
		Holder holder = (Holder)view.getTag();
		holder.getChkselect().setChecked(rta);
	}
}
