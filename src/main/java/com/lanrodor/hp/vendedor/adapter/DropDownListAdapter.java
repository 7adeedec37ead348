/*
 * Backs a multi-select dropdown of Localidad rows, each with a checkbox. The checked state of each
 * position lives in the static array ArmarPedidos.checkSelected. Each tap toggles that array
 * through setText, rebuilds the summary in the TextView passed in, and reports the localidad's
 * name to the select or unselect callback. The summary reads the select_string resource, a single
 * name, or "first & N más". The summary is also stored in a static field that getSelected exposes.
 */
package com.lanrodor.hp.vendedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrodor.hp.vendedor.ArmarPedidos;
import com.lanrodor.hp.vendedor.R;
import com.lanrodor.hp.vendedor.entity.Localidad;

import java.util.ArrayList;

public class DropDownListAdapter extends BaseAdapter {

    /**
     * These three are static, so every instance of this adapter shares the same summary and count.
     */
    private static String firstSelected = "";
    private static String selected = "";
    public static boolean[] checkSelected;
    private static int selectedCount = 0;
    private seleccion_localidad listener;
    private unseleccion_localidad listener_unseleccion;

    /**
     * Returns the summary last stored by setText, or "" if none has been stored yet.
     */
    public static String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

   private ArrayList<Localidad> mListItems = new ArrayList<>();
    private TextView mSelectedItems;
    private LayoutInflater mInflater;
    private ViewHolder holder;

    private Context context;

    public DropDownListAdapter(Context context, ArrayList<Localidad>lista, TextView tv) {
        mListItems.addAll(lista);
        mInflater = LayoutInflater.from(context);
        mSelectedItems = tv;
        // The listeners stay null here; the set_*_Listener methods must be called before any
        // checkbox is tapped, or the click throws.
    }

    @Override
    public View getView(final int position, View vista, ViewGroup parent) {
        if (vista == null) {
            vista = mInflater.inflate(R.layout.drop_down_list_row, null);
            holder = new ViewHolder();
            holder.tv = (TextView) vista.findViewById(R.id.SelectOption);
           holder.chkbox = (CheckBox) vista.findViewById(R.id.checkbox);
            holder.codigo = (TextView) vista.findViewById(R.id.item);
            vista.setTag(holder);
        } else {
            holder = (ViewHolder) vista.getTag();
        }
        // position indexes both mListItems and ArmarPedidos.checkSelected, so that array must be
        // at least as long as the list.
        holder.tv.setText(mListItems.get(position).getNombre());
            holder.codigo.setText(String.valueOf(mListItems.get(position).getId()));
        // setText flips the flag first, so the check below sees the new state: newly checked calls
        // listener, unchecked calls listener_unseleccion.
        holder.chkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setText(position);
                if (ArmarPedidos.checkSelected[position]) {

                    listener.seleccionar_localidad(mListItems.get(position).getNombre());
                } else {
                    listener_unseleccion.unseleccionar_localidad(mListItems.get(position).getNombre());
                }
            }
        });

        // A recycled row would otherwise keep the checkbox state of the position it showed before,
        // so the box is set from the array on every bind.
        if (ArmarPedidos.checkSelected[position])
            holder.chkbox.setChecked(true);
        else
            holder.chkbox.setChecked(false);
        return vista;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    //Funcion para hacer set del texto con los seleccionados
    private void setText(int position) {

        // Toggles the tapped position in the shared array.
        if (!ArmarPedidos.checkSelected[position]) {
            ArmarPedidos.checkSelected[position] = true;
            selectedCount++;

        } else {
            ArmarPedidos.checkSelected[position] = false;
            selectedCount--;
        }
        // Counted again from the boxes, which a reload of the screen sets back to unchecked.
        selectedCount = 0;
        for (boolean marcado : ArmarPedidos.checkSelected) {
            if (marcado) selectedCount++;
        }

        // Builds the summary from the count: 0 shows the select_string resource, 1 shows that
        // localidad's name, and more shows the first checked name in list order plus how many
        // others.
        switch (selectedCount) {
            case 0:
                mSelectedItems.setText(R.string.select_string);
                break;
            case 1:
                for (int i = 0; i < ArmarPedidos.checkSelected.length; i++) {
                    if (ArmarPedidos.checkSelected[i] == true) {
                        firstSelected = String.valueOf(mListItems.get(i).getNombre());
                        break;
                    }
                }
                mSelectedItems.setText(firstSelected);
                setSelected(firstSelected);
                break;
            default:
                if (selectedCount > 1) {
                    for (int i = 0; i < ArmarPedidos.checkSelected.length; i++) {
                        if (ArmarPedidos.checkSelected[i] == true) {
                            firstSelected = String.valueOf(mListItems.get(i).getNombre());
                            break;
                        }
                    }
                    // With three boxes checked and "Centro" the first in list order, the summary
                    // reads "Centro & 2 más".
                    mSelectedItems.setText(firstSelected + " & " + (selectedCount - 1) + " más");
                    setSelected(firstSelected + " & " + (selectedCount - 1) + " más");
                }
                break;
        }
    }

    /**
     * Caches a row's views in its tag so a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView tv;
        TextView codigo;
        CheckBox chkbox;
    }

    /**
     * Called after a box becomes checked. The argument is the localidad's name, not its id.
     */
    public interface seleccion_localidad {
        void seleccionar_localidad(String code);
    }

    /**
     * Called after a box becomes unchecked, also with the localidad's name.
     */
    public interface unseleccion_localidad {
        void unseleccionar_localidad(String code);
    }

    public void set_seleccion_Listener(seleccion_localidad listener) {
        this.listener = listener;
    }

    public void set_unseleccion_Listener(unseleccion_localidad listener) {
        this.listener_unseleccion = listener;
    }
}
