/*
 * Supplies spinner rows from a list of Currency objects, showing each currency's flag next to
 * "code - country name". The flag is loaded from the assets folder by the lowercase country code.
 * BaseAdapter's drop-down view falls back to getView, so the closed spinner and its open list use
 * the same row.
 */
package com.alrorex.currencyconverter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrorex.banglacalendar.R;

import java.io.InputStream;
import java.util.ArrayList;

public class CurrencySpinnerAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflter;
    private ArrayList<Currency> adapterList;
    private String TAG="CurrencySpinnerAdapter";
    public CurrencySpinnerAdapter(Context applicationContext, ArrayList<Currency> objects){
        this.context = applicationContext;
        this.adapterList = objects;
        inflter = (LayoutInflater.from(applicationContext));
    }
    @Override
    public int getCount() {
        return adapterList.size();
    }

    @Override
    public Object getItem(int i) {
        return adapterList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is ignored.
        convertView = inflter.inflate(R.layout.row_spinner_item, null);
        try{
            // A missing or unreadable flag file leaves the image view unchanged and the row still
            // shows its text.
            InputStream ims = context.getAssets().open("flags/"+adapterList.get(position).COUNTRY_CODE+".png");
            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            ImageView icon = (ImageView) convertView.findViewById(R.id.imageView);
            icon.setImageDrawable(d);
        }catch (Exception ex){}
        TextView names = (TextView) convertView.findViewById(R.id.textView);
        names.setText(adapterList.get(position).CURRENCY_CODE+" - "+adapterList.get(position).COUNTRY_NAME);
        return convertView;
    }
}
