/*
 * Exposes methods to JavaScript in the WebView, letting page scripts read string resources, go
 * back or close, get the app language, and open the store, dialer, map, messaging and contacts
 * apps. JavaScript calls arrive on a background thread, so backPress and getCurLanguage post their
 * work to the handler's thread; the other methods act directly.
 */
package app.webbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.scanlog.PrefsUtil;

public class WebAppBridge {

    public Activity   activity    = null; // Main Activity
    public Context    context   = null; // Env
    public WebView    webView     = null; // WebView
    public Handler    handler     = null; // Browser App Thread

    public WebAppBridge(Activity activity, Context context, Handler handler, WebView webView ){
        this.activity   = activity;
        this.context  = context;
        this.handler    = handler;
        this.webView    = webView;
    }

    @JavascriptInterface
    public String getString(String name){
        String output= "";

        try{
            // The name is looked up as a string resource of this package; an unknown name yields
            // id 0, getString then throws, and the caught exception leaves the empty string as the
            // result.
            output = activity.getResources().getString(activity.getResources().getIdentifier(name,"string", activity.getPackageName()));
        }catch(Exception ee){
            Log.e("CertiJavascriptMethod",ee.toString());
        }

        return output;
    }

    @JavascriptInterface
    public void backPress(){
        Log.e("CertiJavascriptMethod","backPress");
        handler.post(new Runnable() {

            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    @JavascriptInterface
    public void closeWebView() {
        // The context passed in must be an Activity, otherwise this cast throws.
        Activity activity = (Activity) context;
        activity.finish();
    }

    @JavascriptInterface
    public void getCurLanguage() {
        // The language is not returned; it is delivered by calling the page's setCurLanguage
        // function with the value in single quotes.
        handler.post(new Runnable() {

            @Override
            public void run() {
                String curLanguage = PrefsUtil.getLanguage( context );

                webView.loadUrl("javascript:setCurLanguage('"+curLanguage+"')");
            }
        });
    }

    @JavascriptInterface
    public void goMarket(){

        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse("market://details?id="+context.getPackageName()));
        activity.startActivity(marketLaunch);
    }

    @JavascriptInterface
    public void onCallNumber(final String selectPhone) {
        try {
            // selectPhone is parsed as given, so it must already be a URI such as tel:;
            // ACTION_DIAL opens the dialer without placing the call.
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(selectPhone));
            webView.getContext().startActivity(i);
        } catch( Exception e ) {
            Log.e("ERROR", e.getMessage() );
        }
    }


    @JavascriptInterface
    public void openAppMap (){

        String mylat = "38.899533";

        String mylong = "-77.036476";

        Uri uri = Uri.parse("geo:"+mylat+","+mylong);

        Intent it = new Intent(Intent.ACTION_VIEW,uri);

        activity.startActivity(it);
    }

    @JavascriptInterface
    public void openAppMessage (){

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);

        sendIntent.putExtra("sms_body", "");
        // Setting the messaging MIME type with an empty sms_body opens a blank message.
        sendIntent.setType( "vnd.android-dir/mms-sms");

        activity.startActivity(sendIntent);

    }
    @JavascriptInterface
    public void openAppContact(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        activity.startActivity(intent);

    }
}
