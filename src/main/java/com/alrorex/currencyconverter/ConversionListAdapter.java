/*
 * Binds each ConversionItem to a row with two flags from assets, two currency names, the rate, its
 * time and two amount fields. Typing in a row's first field reaches that row's MyTextWatcher,
 * which sets the second field to amount times RATE, saves rate, time and typed text under
 * "SAVED_CONVERSION:"+KEY, then regroups the typed digits. The remove button stores its row index
 * in selectedIndex and opens a Yes/No dialog with this adapter as listener. onActionCompleted then
 * drops that key and item.
 */
package com.alrorex.currencyconverter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorex.banglacalendar.R;
import com.alrorex.helper.CustomListener;
import com.alrorex.helper.Util;

import java.io.InputStream;
import java.util.ArrayList;

public class ConversionListAdapter extends ArrayAdapter<ConversionItem> implements CustomListener {
    /**
     * Activity used for asset flags, the consent dialog and stored key values.
     */
    private CurrencyConversionActivity parent;
    /**
     * Reassigned on every getView call, so it only holds the holder of the row bound last.
     */
    private ViewHolder viewHolder;
    private ArrayList<ConversionItem> listItems;
    private LayoutInflater inflater;
    private String TAG = "@ConversionListAdapter";
    /**
     * Row index of the last tapped remove button, read by onActionCompleted once the dialog is
     * answered; -1 before any tap.
     */
    private int selectedIndex=-1;

    public ConversionListAdapter(final CurrencyConversionActivity activity,
                                 LayoutInflater layoutInflater, ArrayList<ConversionItem> listData) {
        // The same list is passed up, so removing from listItems also changes what ArrayAdapter
        // counts.
        super(activity, R.layout.row_converter_item, listData);
        this.listItems = listData;
        this.parent = activity;
        this.inflater = layoutInflater;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup group) {
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            // Inflated without a parent, so the root's layout_ attributes are not applied; the
            // lint warning is suppressed above.
            rowView = inflater.inflate(R.layout.row_converter_item, null);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.flag1=(ImageView)rowView.findViewById(R.id.flag1);
            viewHolder.flag2=(ImageView)rowView.findViewById(R.id.flag2);
            viewHolder.btnRemove=(LinearLayout)rowView.findViewById(R.id.btnRemove);
            viewHolder.currencyName1=(TextView)rowView.findViewById(R.id.currencyName1);
            viewHolder.currencyName2=(TextView)rowView.findViewById(R.id.currencyName2);
            viewHolder.rateAt=(TextView)rowView.findViewById(R.id.rateAt);
            viewHolder.rateTime=(TextView)rowView.findViewById(R.id.rateTime);
            viewHolder.currencyValue1=(EditText)rowView.findViewById(R.id.currencyValue1);
            viewHolder.currencyValue2=(EditText)rowView.findViewById(R.id.currencyValue2);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // fill data
        if (listItems.size() > 0) {
            // Any failure while binding, such as a null currency, is swallowed and leaves the row
            // partly filled.
            try {
                final ConversionItem item = listItems.get(position);
                // Flags come from flags/<COUNTRY_CODE>.png; if the first file fails, the second is
                // not loaded either and recycled ImageViews keep their old images.
                try {
                    //set country flag
                    InputStream flagStream = parent.getAssets().open("flags/" + item.C1.COUNTRY_CODE + ".png");
                    Drawable d = Drawable.createFromStream(flagStream, null);
                    flagStream.close();
                    viewHolder.flag1.setImageDrawable(d);
                    //set country flag
                    InputStream flagStream2 = parent.getAssets().open("flags/" + item.C2.COUNTRY_CODE + ".png");
                    Drawable d2 = Drawable.createFromStream(flagStream2, null);
                    flagStream2.close();
                    viewHolder.flag2.setImageDrawable(d2);
                } catch (Exception e) {
                }
                Util.getInstance().printLog(TAG+"-getView()",(item.FROM_VALUE)+"");
                viewHolder.currencyName1.setText(item.C1.CURRENCY_CODE + " - " + item.C1.COUNTRY_NAME);
                viewHolder.currencyName2.setText(item.C2.CURRENCY_CODE + " - " + item.C2.COUNTRY_NAME);
                viewHolder.rateTime.setText(Util.getInstance().date2DateTime(item.TIME));
                String rateStr = "1 "+item.C1.CURRENCY_CODE + " = " + Util.getInstance()
                        .getFormattedCurrency(item.RATE+"","#,###,###.###")
                        + " " + item.C2.CURRENCY_CODE;
                viewHolder.rateAt.setText(rateStr);
                // drop the watcher of the row this view showed before
                if (viewHolder.textWatcher != null) {
                    viewHolder.currencyValue1.removeTextChangedListener(viewHolder.textWatcher);
                }
                // With no watcher attached, filling the fields here neither recalculates nor saves
                // anything.
                viewHolder.currencyValue1.setText(Util.getInstance().
                        getFormattedCurrency((item.FROM_VALUE)+"","#,###,###.###"));
                // Second amount is FROM_VALUE times RATE, e.g. 2 * 84.5 = 169.0, before
                // formatting.
                viewHolder.currencyValue2.setText(Util.getInstance().
                        getFormattedCurrency((item.FROM_VALUE*item.RATE)+"","#,###,###.###"));
                // The row index is stored as the view ids so the click handler can recover it
                // through v.getId().
                viewHolder.btnRemove.setId(position);
                rowView.setId(position);
                viewHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // KEY's "/" is shown as " to ", so "USD/BDT" asks to remove "USD to
                            // BDT conversion ?".
                            selectedIndex=v.getId();
                            Util.getInstance().showConsentDialog(parent,"Warning","Do you want to " +
                                    "remove "+listItems.get(selectedIndex).KEY.replace("/"," to ")
                                    +" conversion ?",
                                    new String[]{"No", "Yes"},
                                    ConversionListAdapter.this);
                        }catch (Exception e){

                        }
                    }
                });
                // A new watcher is attached after the fields are filled, so only later edits in
                // this row reach it.
                viewHolder.textWatcher =
                        new MyTextWatcher(viewHolder.currencyValue1,viewHolder.currencyValue2,position);
                viewHolder.currencyValue1.addTextChangedListener(viewHolder.textWatcher);
            } catch (Exception e) {
            }
        }
        return rowView;
    }

    @Override
    public void onActionCompleted(Object obj) {
        // obj is the chosen button label; "No" does nothing.
        if (obj.toString().equals("Yes")) {
            // Passes this item's key with a null value, then removes the item; invalidating
            // rebinds the rows, so each watcher gets its shifted position again.
            Util.getInstance().setKeyValue(parent,1,"SAVED_CONVERSION:"+
                    listItems.get(selectedIndex).KEY,null);
            listItems.remove(selectedIndex);
            notifyDataSetInvalidated();
        }
    }

    private class ViewHolder {
        LinearLayout btnRemove;
        ImageView flag1,flag2;
        TextView currencyName1,currencyName2,rateAt,rateTime;
        EditText currencyValue1,currencyValue2;
        MyTextWatcher textWatcher;
    }

    /**
     * Ties one row's first amount field to its list position, updating the second field and the
     * stored value.
     */
    class MyTextWatcher implements TextWatcher {
        private EditText editCurrency1,editCurrency2;
        private int position;
        public MyTextWatcher(EditText view,EditText view2, int position) {
            this.editCurrency1=view;
            this.editCurrency2=view2;
            this.position=position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // The item is looked up on every change, so the current RATE is used.
                ConversionItem item=listItems.get(position);
                double currency1Value=0;
                try {
                    // Commas are stripped before parsing, so "1,250.5" gives 1250.5; empty or
                    // unparseable text leaves 0.
                    currency1Value = Double.parseDouble(s.toString().replace(",",""));
                } catch (Exception e) {
                }
                editCurrency2.setText(Util.getInstance().
                        getFormattedCurrency(currency1Value*item.RATE+"","#,###,###.###"));
                Util.getInstance().printLog(TAG + "-onTextChanged()", item.KEY+"::"+s.toString());
                // Saved as "RATE;time in millis;typed text", keeping the commas the user sees.
                Util.getInstance().setKeyValue(parent,0,
                        "SAVED_CONVERSION:"+item.KEY, item.RATE+";"+item.TIME.getTimeInMillis()+";"+s.toString());
            }catch (Exception e){}
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Caret position taken before reformatting, used below to place it again.
            int position=editCurrency1.getSelectionStart();
            try {
                // When the character just before the caret is '.', the text is left as typed; a
                // caret at 0 throws and formatting goes ahead.
                if (s.toString().charAt(position - 1) == '.') {
                    return;
                }
            }catch (Exception e){}
            // Detached so the setText below does not fire this watcher again, which would recurse;
            // reattached at the end.
            editCurrency1.removeTextChangedListener(this);
            String fmtStr=Util.getInstance().getFormattedCurrency(s.toString(),"#,###,###.###");
            // A caret inside the text moves by the length change: raw "12345" with caret 3,
            // formatted one character longer, puts it at 4. A caret at the end goes to the new
            // end; a caret at 0 stays.
            if(position>0 && position<s.toString().length()) {
                position += (fmtStr.length() - s.toString().length());
            }else if(position>0){
                position = (fmtStr.length());
            }
            editCurrency1.setText(fmtStr);
            try {
                // A position beyond the new text makes setSelection throw, so the caret falls back
                // to the end.
                editCurrency1.setSelection(position);
            }catch (Exception e){
                editCurrency1.setSelection(fmtStr.length());
            }
            editCurrency1.addTextChangedListener(this);
        }

    }
}
