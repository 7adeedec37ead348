/*
 * Shows one row per daily sale, with the client name and a "net - profit" text, both rounded to
 * whole numbers in Spanish number format. It is a plain BaseAdapter over its own copy of the given
 * list, and each item's id is its position.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.VentaMesDia;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdaptadorVentaDia extends BaseAdapter {

	private Activity activity;
	private final ListView listaItems;
	private final AdaptadorVentaDia adaptador;
	private static final String TAG = "AdaptadorVentaDia";

	private ArrayList<VentaMesDia> arrayItems = new ArrayList<VentaMesDia>();

	public AdaptadorVentaDia(Activity activity, ListView listaItems,
			ArrayList<VentaMesDia> arrayItems) {

		this.activity = activity;
		this.listaItems = listaItems;
		// Copying the list means later changes to the caller's list are not seen until a new
		// adapter is built.
		this.arrayItems = new ArrayList<VentaMesDia>(arrayItems);
		adaptador = this;
	}

	@Override
	public int getCount() {
		return arrayItems.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final Fila fila;

		LayoutInflater inflater = activity.getLayoutInflater();

		VentaMesDia itemPosition = arrayItems.get(position);

		// With zero fraction digits, format rounds half-even to an integer and groups thousands
		// with dots.
		NumberFormat numberFormat = NumberFormat.getInstance(new Locale("es",
				"ES"));
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(0);

		// A Fila stored in the tag caches the two text views, so recycled rows skip findViewById.
		if (rowView == null) {

			// Si la instancia del row es nula entonces actualiza la vista
			// y guarda el estado de la vista en el tag del row
			rowView = inflater.inflate(R.layout.item_venta_dia, parent, false);

			// campos
			fila = new Fila();
			fila.txtCliente = (TextView) rowView
					.findViewById(R.id.txtCliente);

			fila.txtComision = (TextView) rowView
					.findViewById(R.id.txtComision);

			// Coloca la clase ViewHolder en el tag
			rowView.setTag(fila);
		} else {
			// Accede a los recursos guardados
			fila = (Fila) rowView.getTag();
		}

		fila.txtCliente.setText(itemPosition.getCliente());
		// Net is parsed as plain decimal text, so "15000.4" shows as "15.000". Profit arrives in
		// Spanish style, so its dots are stripped and the comma turned into a point first:
		// "12.345,6" becomes "12345.6", then "12.346". A value that fails to parse throws
		// NumberFormatException.
		fila.txtComision.setText(numberFormat.format(Double.parseDouble(itemPosition.getNeto())) +" - " + numberFormat.format(Double.parseDouble(itemPosition.getGanancia().replace(".", "").replace(",", "."))));

		return rowView;
	}

	/**
	 * Clase para contener el acceso de la vista de cada fila
	 */
	public static class Fila {
		public TextView txtCliente;
		public TextView txtComision;
	}
}
