package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.view.ExpandListView;

import java.util.List;

/**
 * The tax residences on PersonalTaxActi: one row per country (or city) with its taxpayer number.
 * The last row offers "add", every row but the first "delete"; each edit is reported to the
 * OnItemChangeListener so the page can recheck its submit button.
 */
public class TaxCityAdapter extends BaseListAdapter<TaxCityAdapter.CityItem, TaxCityAdapter.CityViewHolder> {

    private final ExpandListView listView;
    private final boolean withCountry;
    private OnItemChangeListener itemChangeListener;

    /**
     * An empty list gets one empty row, so there is always a row to fill in. withCountry: the
     * place field asks for a country (region) rather than a city.
     */
    public TaxCityAdapter(List<CityItem> items, Context context, ExpandListView listView, boolean withCountry) {
        super(context, items);
        this.listView = listView;
        this.withCountry = withCountry;
        if (this.items.isEmpty()) {
            this.items.add(new CityItem());
        }
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.itemChangeListener = listener;
    }

    final void notifyItemChange() {
        if (itemChangeListener != null) {
            itemChangeListener.onItemChange();
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(inflater.inflate(R.layout.item_tax_city, parent, false));
    }

    @Override
    public void bindViewHolder(CityViewHolder holder, int position, CityItem item) {
        // The watchers write into the holder's current item, so it is switched before the texts.
        holder.item = null;
        holder.cityEdit.setHint(withCountry ? R.string.tax_city_country_hint : R.string.tax_city_city_hint);
        holder.cityEdit.setText(item.city);
        holder.numberEdit.setText(item.number);
        holder.item = item;
        holder.addView.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
        holder.deleteView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        holder.deleteView.setTag(item);
    }

    private void addRow() {
        add(new CityItem());
        // The new row's place field takes the focus, ready for typing.
        View row = listView.getChildAt(listView.getHeaderCount() + getCount() - 1);
        if (row != null) {
            row.findViewById(R.id.et_tax_city).requestFocus();
        }
        notifyItemChange();
    }

    private void removeRow(CityItem item) {
        items.remove(item);
        notifyDataSetChanged();
        notifyItemChange();
    }

    class CityViewHolder extends BaseViewHolder implements View.OnClickListener {
        EditText cityEdit;
        EditText numberEdit;
        TextView addView;
        TextView deleteView;
        CityItem item;

        CityViewHolder(View itemView) {
            super(itemView);
            cityEdit = (EditText) itemView.findViewById(R.id.et_tax_city);
            numberEdit = (EditText) itemView.findViewById(R.id.et_tax_number);
            addView = (TextView) itemView.findViewById(R.id.tv_add_city);
            deleteView = (TextView) itemView.findViewById(R.id.tv_delete_city);
            addView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
            cityEdit.addTextChangedListener(new FieldWatcher(true));
            numberEdit.addTextChangedListener(new FieldWatcher(false));
        }

        @Override
        public void onClick(View v) {
            if (v == addView) {
                addRow();
            } else if (v == deleteView) {
                removeRow((CityItem) v.getTag());
            }
        }

        final class FieldWatcher implements TextWatcher {
            private final boolean cityField;

            FieldWatcher(boolean cityField) {
                this.cityField = cityField;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (item == null) {
                    return;
                }
                if (cityField) {
                    item.city = s.toString().trim();
                } else {
                    item.number = s.toString().trim();
                }
                notifyItemChange();
            }
        }
    }

    public interface OnItemChangeListener {
        void onItemChange();
    }

    /**
     * One tax residence: its place and taxpayer number.
     */
    public static class CityItem {
        String city = "";
        String number = "";

        public boolean isEmpty() {
            return TextUtils.isEmpty(city) && TextUtils.isEmpty(number);
        }

        /**
         * "place,number;" so several items can be joined with no separator of their own.
         */
        @Override
        public String toString() {
            return city + "," + number + ";";
        }
    }
}
