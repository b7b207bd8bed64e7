package ir.zendatia.papillon.papillonchef;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_Msgs extends Activity {
    boolean fromMenu;

    ArrayList messages;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_ancmt);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        try {
            fromMenu = getIntent().getExtras().getBoolean("fromMenu");
        } catch (Exception e) {
            fromMenu = false;
        }
        if (!fromMenu) {
            if (Build.VERSION.SDK_INT < 11)
                new SavedMessagesLoadTask(Ac_Msgs.this).execute();
            else
                new SavedMessagesLoadTask(Ac_Msgs.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (!ConnectivityChecker.isConnected(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "شما به اینترنت متصل نیستید ، نمایش پیام های ذخیره شده", Toast.LENGTH_LONG).show();
                if (Build.VERSION.SDK_INT < 11)
                    new SavedMessagesLoadTask(Ac_Msgs.this).execute();
                else
                    new SavedMessagesLoadTask(Ac_Msgs.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (Build.VERSION.SDK_INT < 11)
                    new MessagesDownloadTask(Ac_Msgs.this).execute();
                else
                    new MessagesDownloadTask(Ac_Msgs.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        Typeface gty = AppUtils.getFontTypeFace(getApplicationContext());
        TextView acbar_txt = (TextView) findViewById(R.id.tv_title);
        acbar_txt.setTypeface(gty);
        if (Ac_Splash.needsTextConversion(getApplicationContext()))
            acbar_txt.setText(TextConverter.convert(acbar_txt.getText().toString()));
        findViewById(R.id.rel_acbar_back).setOnClickListener(new MessagesBackListener(this));
    }
    public void handleAction(HashMap map)
    {
        try {
            int todo = Integer.parseInt((String) map.get("todo"));
            String ex1 = (String) map.get("ex1"), ex2 = (String) map.get("ex2"), tst = (String) map.get("tst");
            Class clas;
            boolean Ok;
            switch (todo) {
                case 1: // go to a new activity $ex1 , there params ex2

                    String mainStr =  getPackageName() + "." + ex1;
                    Ok = true;
                    clas = null;
                    if (mainStr != null)
                        try {
                            clas = Class.forName(mainStr);
                        } catch (ClassNotFoundException e) {
                            Ok = false;
                            AppConfig.log("er", e.toString());
                        }
                    if (Ok) {
                        Intent newActivity = new Intent(this, clas);
                        if (!ex2.equals(""))
                            try {
                                // params come as "type,key,value" triplets
                                String[] params = ex2.split(",");
                                if (params.length % 3 == 0) {
                                    for (int i = 0; i < params.length; i += 3) {
                                        String type = params[i];
                                        String key = params[i + 1];
                                        String value = params[i + 2];
                                        if (type.equals("int") || type.equals("Int"))
                                            newActivity.putExtra(key, Integer.parseInt(value));
                                        else if (type.equals("string") || type.equals("String"))
                                            newActivity.putExtra(key, value);
                                        else if (type.equals("boolean") || type.equals("Boolean"))
                                            newActivity.putExtra(key, Boolean.parseBoolean(value));
                                        else {
                                            Ok = false;
                                            break;
                                        }
                                    }
                                } else {
                                    AppConfig.log("parse error", "");
                                    Ok = false;
                                }
                            } catch (Exception e) {
                                Ok = false;
                            }
                        if (Ok)
                            startActivity(newActivity);
                    }
                    break;
                case 2: //   open bazaar link, ex1 => Id_String
                    try {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        goToMarket.setData(Uri.parse("bazaar://details?id=" + ex1));
                        startActivity(goToMarket);
                    } catch (Exception e) {
                        String linkText = ex2;
                        Intent browserIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(linkText)
                        );
                        startActivity(browserIntent);
                    }
                    break;
                case 3:
                    AppConfig.rateApp(Ac_Msgs.this);
                    break;
                case 4: // open the URL in ex1
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(ex1));
                    startActivity(browserIntent);
                    break;
            }
            if (!tst.equals("") && !tst.equals("0"))
                Toast.makeText(getApplicationContext(), tst, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
