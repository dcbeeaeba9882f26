/*
 * Converts an amount between two currencies chosen in spinners, showing the result, the rate and
 * the rate's time. Changing either spinner or the amount calls updateForCurrentSelection, which
 * uses a locally cached rate for the pair or fetches one with loadInfoFromRemote; the reply
 * returns on the UI thread through onDataReceived. currentConversionItem holds the rate for the
 * shown pair and is what Save stores. Saved pairs are kept as "SAVED_CONVERSION:" keys, listed by
 * initSavedConversion, and refreshed in batches by handleRefresh. initSpinners must run before
 * initSavedConversion, because saved keys are matched against the currency list it loads.
 */
package com.alrorex.currencyconverter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.banglacalendar.R;
import com.alrorex.helper.AdManager;
import com.alrorex.helper.Config;
import com.alrorex.helper.Util;
import com.alrorex.sqlitehandler.KeyValueDB;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class CurrencyConversionActivity extends Activity implements AdapterView.OnItemSelectedListener{
    private Spinner spin1, spin2;
    private EditText editCurrency1, editCurrency2;
    private TextView rateAt, rateTime;
    /**
     * URL template whose "_CURRENCY_" marker is replaced by one or more comma-joined pair keys
     * written as C1_C2.
     */
    private final String API = Config.RATES_URL;
    /**
     * Currencies read from the bundled CSV; both spinners use this same list, and saved pairs look
     * up their Currency objects in it.
     */
    private ArrayList<Currency> adapterList;
    /**
     * Rate for the pair the spinners last showed; it stays null until a rate is cached or fetched,
     * and Save does nothing while it is null.
     */
    private ConversionItem currentConversionItem = null;
    private String TAG="CurrencyConversionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_conversion);
        // Initiate views
        rateAt = (TextView) findViewById(R.id.rateAt);
        // The views must be bound before initControllers and initSpinners, because their listeners
        // and selection callbacks write to these fields.
        rateTime = (TextView) findViewById(R.id.rateTime);
        editCurrency1 = (EditText) findViewById(R.id.editCurrency1);
        editCurrency2 = (EditText) findViewById(R.id.editCurrency2);
        // Initiate control
        initControllers();
        //Initiate data
        initSpinners();
        initSavedConversion();
        if(!Util.getInstance().isConnectingToInternet(this)) Toast.makeText(this, "Internet connection is needed to get conversion rate.", Toast.LENGTH_LONG).show();
        AdManager.getInstance().loadAndShowBannerAd(this, Config.SHOW_AD,TAG+":onCreate()");
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The system UI is hidden again on every resume, and also below whenever the window
        // regains focus.
        Util.getInstance().hideSystemUI(this);
        AdManager.getInstance().loadAndShowBannerAd(this, Config.SHOW_AD, TAG+":onResume()");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Util.getInstance().printLog(TAG, "Window focus: "+hasFocus);
        if (hasFocus) {
            Util.getInstance().hideSystemUI(this);
        }
    }

    private void initControllers(){
        // Region Actions
        editCurrency1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateForCurrentSelection();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caret position before reformatting; it is needed to put the caret back at the
                // same digit after commas are added or removed.
                int selection = editCurrency1.getSelectionStart();
                try{
                    // A '.' just before the caret means a decimal point was just typed, so
                    // formatting is skipped to keep it. At caret 0, charAt(-1) throws, the
                    // exception is ignored and formatting goes ahead.
                    if(s.toString().charAt(selection-1) == '.') return;
                }catch (Exception ex){}
                // The listener is detached so that the setText below does not call this method
                // again and loop.
                editCurrency1.removeTextChangedListener(this);
                String newString = Util.getInstance().getFormattedCurrency(s.toString(), "#,###,###.###");
                // A caret inside the text moves by the change in length. Example: "123" with "4"
                // typed at the front gives "4123" with the caret at 1; the formatted "4,123" is
                // one character longer, so the caret moves to 2, after "4,". A caret at the end
                // goes to the new end.
                if(selection>0 && selection<s.toString().length()){
                    selection += (newString.length()-s.toString().length());
                }else if(selection>0){
                    selection = newString.length();
                }
                editCurrency1.setText(newString);
                try{
                    editCurrency1.setSelection(selection);
                }catch (Exception ex){editCurrency1.setSelection(newString.length());}
                editCurrency1.addTextChangedListener(this);
            }
        });
        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the pair the spinners show is saved, not one shown before.
                if(currentConversionItem != null && currentConversionItem.KEY.equals(selectedPairKey())) {
                    // Stored value is "rate;millis;amount", with the amount stripped of grouping
                    // commas; initSavedConversion and onDataReceived read these three fields back
                    // by position.
                    Util.getInstance().setKeyValue(CurrencyConversionActivity.this, 0, "SAVED_CONVERSION:" + currentConversionItem.KEY, currentConversionItem.RATE + ";" + currentConversionItem.TIME.getTimeInMillis() + ";"+editCurrency1.getText().toString().trim().replace(",", ""));
                    initSavedConversion();
                }
            }
        });
        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleRefresh();
            }
        });
        // End Region Actions
    }
    private void initSavedConversion(){
        try {
            KeyValueDB keyValueDB = new KeyValueDB(this);
            // Column 0 is read as the key name and column 1 as the value.
            Cursor cursor = keyValueDB.execute("SELECT * FROM " + "key_value_pairs" + " WHERE " + "keyname" + " LIKE 'SAVED_CONVERSION:%'");
            ArrayList<ConversionItem> conversionItems = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        ConversionItem conversionItem = new ConversionItem();
                        String key = cursor.getString(0);
                        // The key after the prefix has the form "C1/C2".
                        conversionItem.KEY = key.substring("SAVED_CONVERSION:".length());
                        String value = cursor.getString(1);
                        String[] tmp = value.split(";");
                        conversionItem.RATE = Double.parseDouble(tmp[0]);
                        conversionItem.TIME = Calendar.getInstance();
                        conversionItem.TIME.setTimeInMillis(Long.parseLong(tmp[1]));
                        try {
                            conversionItem.FROM_VALUE = Double.parseDouble(tmp[2]);
                        }catch (Exception ex1){ex1.printStackTrace();}
                        Util.getInstance().printLog(TAG + "-initSavedConversion()", conversionItem.KEY + "::" + conversionItem.FROM_VALUE);
                        String[] arrTmp = conversionItem.KEY.split("/");
                        // Because of the else-if, a key whose two codes are the same fills only
                        // C1.
                        for(int i = 0; i < adapterList.size(); i++) {
                            if(adapterList.get(i).CURRENCY_CODE.equals(arrTmp[0])) {
                                conversionItem.C1 = adapterList.get(i);
                            }else if(adapterList.get(i).CURRENCY_CODE.equals(arrTmp[1])) {
                                conversionItem.C2 = adapterList.get(i);
                            }
                        }
                        conversionItems.add(conversionItem);
                    }catch (Exception ex){}
                }
            }
            cursor.close();
            keyValueDB.close();
            ListView list = (ListView) findViewById(R.id.list);
            ConversionListAdapter adapter = new ConversionListAdapter(this, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), conversionItems);
            list.setAdapter(adapter);
        }catch (Exception ex){}
    }
    private void initSpinners() {
        adapterList = new ArrayList<>();
        try {
            String data = Util.getInstance().readFromfile("cccc.csv", this);
            // Each line is "code,country name,country code"; lines with fewer than three fields
            // throw and are skipped.
            String[] tmp = data.split("\n");
            for (int i = 0; i < tmp.length; i++) {
                try {
                    String[] row = tmp[i].split(",");
                    Currency currency = new Currency();
                    currency.CURRENCY_CODE = row[0];
                    currency.COUNTRY_NAME = row[1];
                    // The country code is lowercased because the spinner adapter builds the flag
                    // asset path from it.
                    currency.COUNTRY_CODE = row[2].toLowerCase();
                    adapterList.add(currency);
                } catch (Exception ex) {
                }
            }
        }catch (Exception ex){}
        // Initiate Spinners
        spin1 = (Spinner) findViewById(R.id.simpleSpinner1);
        spin1.setOnItemSelectedListener(this);
        CurrencySpinnerAdapter customAdapter = new CurrencySpinnerAdapter(getApplicationContext(), adapterList);
        spin1.setAdapter(customAdapter);

        spin2 = (Spinner) findViewById(R.id.simpleSpinner2);
        spin2.setOnItemSelectedListener(this);
        CurrencySpinnerAdapter customAdapter2 = new CurrencySpinnerAdapter(getApplicationContext(), adapterList);
        spin2.setAdapter(customAdapter2);
        // The second spinner starts at index 13 while the first stays at index 0.
        spin2.setSelection(13);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        updateForCurrentSelection();
    }

    private void handleRefresh(){
        String allKeys = "";
        try{
            // When currentConversionItem is null this throws and allKeys stays empty, so only
            // saved pairs are refreshed.
            allKeys += "," + currentConversionItem.KEY.replace("/", "_");
        }catch (Exception ex){}
        // Any result shorter than 5 characters is dropped.
        if(allKeys.length()<5) allKeys = "";
        //Add saved item
        try {
            KeyValueDB keyValueDB = new KeyValueDB(this);
            Cursor cursor = keyValueDB.execute("SELECT * FROM " + "key_value_pairs" + " WHERE " + "keyname" + " LIKE 'SAVED_CONVERSION:%'");
            if(cursor.getCount()>0){
                while ( cursor.moveToNext() ) {
                    try {
                        String key = cursor.getString(0);
                        ConversionItem conversionItem = new ConversionItem();
                        conversionItem.KEY = key.substring("SAVED_CONVERSION:".length());
                        allKeys += "," + conversionItem.KEY.replace("/", "_");
                    } catch (Exception ex) {}
                }
            }
            cursor.close();
            keyValueDB.close();
        }catch (Exception ex){}
        try{
            // This removes the leading comma; when no key was gathered it throws, the exception is
            // caught and no request is sent.
            allKeys = allKeys.substring(1);
            String[] arrTmp = allKeys.split(",");
            // The keys are not deduplicated, so a pair that is both current and saved is requested
            // twice.
            if(arrTmp.length>1) {
                // Request the pairs two at a time
                for (int i = 0; i + 1 < arrTmp.length; i += 2){
                    String url = API.replace("_CURRENCY_", arrTmp[i] + "," + arrTmp[i + 1]).replace(" ", "%20");
                    loadInfoFromRemote(url, "REFRESH");
                }
                if (arrTmp.length % 2 == 1) {
                    String url = API.replace("_CURRENCY_", arrTmp[arrTmp.length - 1]).replace(" ", "%20");
                    loadInfoFromRemote(url, "REFRESH");
                }
            }else{
                String url = API.replace("_CURRENCY_", allKeys).replace(" ","%20");
                loadInfoFromRemote(url, "REFRESH");
            }
        }catch (Exception ex){}
    }

    private void updateForCurrentSelection(){
        Currency c1 = (Currency) spin1.getSelectedItem();
        Currency c2 = (Currency) spin2.getSelectedItem();
        // Pairs with different codes need a rate, while a pair with the same code twice copies the
        // amount unchanged.
        if(!c1.CURRENCY_CODE.equals(c2.CURRENCY_CODE)) {
            try {
                // The cached value is "rate;millis" as written by getConversionItem, and is used
                // whatever its age; each later fetch of the pair overwrites it.
                String existingValue = Util.getInstance().getValueByKey(this, "CONVERSION_RATE:"+c1.CURRENCY_CODE+"/"+c2.CURRENCY_CODE);
                if (existingValue != null) {
                    // If the amount is empty or unparsable, updateConversion throws before
                    // returning, so currentConversionItem keeps its old value and the labels stay
                    // unchanged.
                    currentConversionItem = updateConversion(c1, c2, existingValue);
                } else {
                    String url = API.replace("_CURRENCY_", c1.CURRENCY_CODE + "_" + c2.CURRENCY_CODE);
                    loadInfoFromRemote(url, "CURRENT");
                }
            }catch (Exception e){}
        }else{
            String conversionRate = "1 "+c1.CURRENCY_CODE+" = 1"+c2.CURRENCY_CODE;
            String conversionDate = Util.getInstance().date2DateTime(Calendar.getInstance());
            rateAt.setText(conversionRate);
            rateTime.setText(conversionDate);
            editCurrency2.setText(editCurrency1.getText().toString());
        }
    }

    /** "C1/C2" of the currencies the spinners show. */
    private String selectedPairKey(){
        return ((Currency) spin1.getSelectedItem()).CURRENCY_CODE + "/" + ((Currency) spin2.getSelectedItem()).CURRENCY_CODE;
    }

    private ConversionItem updateConversion(Currency c1, Currency c2, String value){
        ConversionItem item = new ConversionItem();
        item.C1 = c1;
        item.C2 = c2;
        item.KEY = c1.CURRENCY_CODE + "/" + c2.CURRENCY_CODE;
        String[] tmp = value.split(";");
        item.RATE = Double.parseDouble(tmp[0]);
        item.TIME = Calendar.getInstance();
        item.TIME.setTimeInMillis(Long.parseLong(tmp[1]));
        // Example: rate 110.5 and input "1,000" give 1000 × 110.5 = 110500, which is shown as
        // "110,500".
        Double currentValue = Double.parseDouble(editCurrency1.getText().toString().trim().replace(",","")) * item.RATE;
        editCurrency2.setText(Util.getInstance().getFormattedCurrency("" + currentValue, "#,###,###.###"));
        String conversionRate = "1 " + c1.CURRENCY_CODE + " = " + Util.getInstance().getFormattedCurrency("" + item.RATE, "#,###,###.###") + " " + c2.CURRENCY_CODE;
        String conversionDate = Util.getInstance().date2DateTime(item.TIME);
        rateAt.setText(conversionRate);
        rateTime.setText(conversionDate);
        return item;
    }
    private ConversionItem getConversionItem(String itemString){
        // An element such as {"USD_BDT":110.5} loses its quotes and braces to become
        // USD_BDT:110.5, then splits into key USD/BDT and rate 110.5.
        String[] temp = itemString.replace("\"","").replace("{","").replace("}","").split(":");
        ConversionItem rateItem = new ConversionItem();
        rateItem.RATE = Double.parseDouble(temp[1]);
        rateItem.KEY = temp[0].replace("_","/");
        // The time is the moment of parsing on this device, not a time taken from the response.
        rateItem.TIME = Calendar.getInstance();
        // Each parsed rate is written to the local rate cache as a side effect, even when the
        // caller later discards the item.
        Util.getInstance().setKeyValue(this, 0, "CONVERSION_RATE:"+rateItem.KEY, rateItem.RATE+";"+rateItem.TIME.getTimeInMillis());
        return rateItem;
    }
    private void loadInfoFromRemote(String url,String returnType) {
        // The value of the apiKey query parameter is masked before logging.
        Util.getInstance().printLog(TAG + "-loadInfoFromRemote()", url.replaceAll("apiKey=[^&]*", "apiKey=****"));
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... urls) {
                try {
                    URL url1 = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                    InputStream stream = urlConnection.getInputStream();
                    // The body is decoded as ISO-8859-1 and its lines are joined with "\n"; any
                    // failure returns null, which onDataReceived's catch blocks absorb.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    stream.close();
                    return sb.toString();
                } catch (Exception e) {
                }
                return null;
            }

            protected void onPostExecute(String json) {
                // Runs on the UI thread; when several requests are running, their replies can
                // arrive in any order.
                onDataReceived(json,returnType);
            }
        }.execute((Void) null);
    }

    private void updateCurrent(){
        // An empty amount throws NumberFormatException here, and the caller's catch absorbs it
        // after currentConversionItem has already been replaced.
        Double currentValue = Double.parseDouble(editCurrency1.getText().toString().trim().replace(",",""));
        Currency c1 = (Currency) spin1.getSelectedItem();
        Currency c2 = (Currency) spin2.getSelectedItem();
        editCurrency2.setText(Util.getInstance().getFormattedCurrency(""+currentValue * currentConversionItem.RATE,"#,###,###.###"));
        rateAt.setText("1 " + c1.CURRENCY_CODE + " = " + Util.getInstance().getFormattedCurrency("" + currentConversionItem.RATE, "#,###,###.###") + " " + c2.CURRENCY_CODE);
        rateTime.setText(Util.getInstance().date2DateTime(currentConversionItem.TIME));
    }
    private void onDataReceived(String data,String returnType) {
        try {
            if(returnType.equals("CURRENT")) {
                ConversionItem fetchedItem = getConversionItem(data);
                // The spinners may have moved on while this pair was fetched.
                if(fetchedItem.KEY.equals(selectedPairKey())) {
                    currentConversionItem = fetchedItem;
                    updateCurrent();
                }
            }else{
                try {
                    // A one-pair request is answered with a single object: read it as an array of one.
                    JSONArray array = new JSONArray(data.trim().startsWith("{") ? "[" + data + "]" : data);
                    for(int i = 0; i < array.length(); i++) {
                        try {
                            // Each element's string form must hold exactly one "key":rate entry
                            // for getConversionItem to parse it.
                            ConversionItem refreshedItem = getConversionItem(array.getString(i));
                            // The shown rate is replaced only for the current pair and only when
                            // the new time is later.
                            if(currentConversionItem != null && refreshedItem.KEY.equals(currentConversionItem.KEY) && refreshedItem.TIME.after(currentConversionItem.TIME)){
                                currentConversionItem = refreshedItem;
                                updateCurrent();
                            }
                            String existingItem = Util.getInstance().getValueByKey(this, "SAVED_CONVERSION:" + refreshedItem.KEY);
                            long existingTime = refreshedItem.TIME.getTimeInMillis();
                            if(existingItem!= null){
                                try {
                                    String[] tmp = existingItem.split(";");
                                    existingTime = Long.parseLong(tmp[1]);
                                    String previousValue = tmp[2];
                                    // A saved entry is rewritten with the new rate and time but
                                    // keeps its saved amount; an entry without an amount field
                                    // throws and is left unchanged.
                                    if (existingTime < refreshedItem.TIME.getTimeInMillis()) {
                                        Util.getInstance().setKeyValue(this, 0, "SAVED_CONVERSION:" + refreshedItem.KEY, refreshedItem.RATE + ";" + refreshedItem.TIME.getTimeInMillis()+";"+previousValue);
                                    }
                                }catch (Exception ex1){}
                            }
                            //For reversed pairs
                            String tmpKey = refreshedItem.KEY;
                            String[] arr = tmpKey.split("/");
                            tmpKey = arr[1] + "/" + arr[0];
                            String existingItem1 = Util.getInstance().getValueByKey(this, "SAVED_CONVERSION:" + tmpKey);
                            existingTime = refreshedItem.TIME.getTimeInMillis();
                            if(existingItem1!= null){
                                try {
                                    String[] tmp = existingItem1.split(";");
                                    existingTime = Long.parseLong(tmp[1]);
                                    String previousValue = tmp[2];
                                    if (existingTime < refreshedItem.TIME.getTimeInMillis()) {
                                        // The reverse pair stores the reciprocal, so USD/BDT at
                                        // 110 makes BDT/USD about 0.00909.
                                        Util.getInstance().setKeyValue(this, 0, "SAVED_CONVERSION:" + tmpKey, (1/refreshedItem.RATE) + ";" + refreshedItem.TIME.getTimeInMillis()+";"+previousValue);
                                    }
                                }catch (Exception ex1){}
                            }
                        }catch (Exception ex1){ex1.printStackTrace();}
                    }
                    // The saved list is rebuilt once for each reply, after all of its elements are
                    // handled.
                    initSavedConversion();
                }catch (Exception ex2){ex2.printStackTrace();}
            }
        }catch (Exception e){e.printStackTrace();}
    }
}
