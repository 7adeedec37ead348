/*
 * Lists past orders, each with a date and a "$ "-prefixed total. Tapping a row's image opens
 * EdicionCompraActivity for that order and finishes the current activity. Rows are recycled
 * through the nested Holder kept in each view's tag.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.EdicionCompraActivity;
import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Venta;

import java.util.List;

public class AdaptadorVentaHistorial extends ArrayAdapter<Venta> implements
		View.OnClickListener {
	private LayoutInflater layoutInflater;
	private Activity activity;
	private final ListView listaItems;

	/**
	 * The argument order differs from AdaptadorVenta: here the list view comes before the
	 * activity.
	 */
	public AdaptadorVentaHistorial(Context context,
			List<Venta> items, ListView listaItems, Activity activity) {
		super(context, 0, items);
		layoutInflater = LayoutInflater.from(context);
		this.listaItems = listaItems;
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only the date, total and image views are looked up, so txtSelect stays null for this
		// layout.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.items_ventas_historial, parent, false);
			holder.setTxtFecha((TextView) convertView.findViewById(R.id.txtFecha));
			holder.setTxtTotal((TextView) convertView.findViewById(R.id.txtTotal));
			holder.imgLocal = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		Venta row = getItem(position);

		holder.getTxtFecha().setText(row.getFecha());
		holder.getTxtTotal().setText("$ "+row.getTotal());

		View.OnClickListener oyente = new View.OnClickListener() {

			public void onClick(View v) {
				// The order is looked up from the ListView at click time, using the position
				// captured when the row was bound.
				Venta row = (Venta) listaItems.getItemAtPosition(position);

				Intent i = new Intent().setClass(activity, EdicionCompraActivity.class);

				// Sends the order id as a string, plus margin, client, locality and date; no type,
				// client id or delivery order is passed from this screen.
				i.putExtra("compraid", String.valueOf(row.getId()));
				i.putExtra("margen", row.getMargen());
				i.putExtra("cliente", row.getNombre());
				
				i.putExtra("localidad", row.getLocalidad());
				i.putExtra("fecha", row.getFecha());

				activity.startActivity(i);
				activity.finish();
			}
		};

		 holder.imgLocal.setOnClickListener(oyente);

		return convertView;
	}

	@Override
	public void onClick(View v) {

		CheckBox cb = (CheckBox) v;
		int pos = (Integer) v.getTag();

		if (cb.isChecked()) {
			getItem(pos).setSelect("si");
		} else {
			getItem(pos).setSelect("no");
		}

	}

	/**
	 * Caches each row's views; getView here binds to this nested class, which has only date,
	 * total, image and select fields.
	 */
	static class Holder{


		public TextView txtSelect;
		public TextView txtFecha;
		public TextView txtTotal;
		public ImageView imgLocal;

		public TextView getTxtSelect() {
			return txtSelect;
		}

		public void setTxtSelect(TextView txtSelect) {
			this.txtSelect = txtSelect;
		}

		public TextView getTxtFecha() {
			return txtFecha;
		}

		public void setTxtFecha(TextView txtFecha) {
			this.txtFecha = txtFecha;
		}

		public TextView getTxtTotal() {
			return txtTotal;
		}

		public void setTxtTotal(TextView txtTotal) {
			this.txtTotal = txtTotal;
		}


	}
}
