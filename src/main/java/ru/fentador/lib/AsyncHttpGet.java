/*
 * Fetches one URL with an HTTP GET on a background thread and passes the outcome to a
 * RequestListener on the UI thread. doInBackground builds an Apache HttpClient with a 5 s connect
 * timeout and a 10 s read timeout. It reads the whole body through inputStreamToString and returns
 * null if anything throws. onPostExecute then calls onFail for null and onSuccess otherwise. The
 * URL comes from the constructor, so any params passed to execute are ignored.
 */
package ru.fentador.lib;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import ru.fentador.interfaces.RequestListener;

public class AsyncHttpGet extends AsyncTask<String, Integer, String> {

    public String url;
    public RequestListener requestListener;

    public AsyncHttpGet(String url, RequestListener requestListener){
        this.url = url;
        this.requestListener = requestListener;
    }
    @Override
    protected String doInBackground(String... params) {

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        // The User-Agent header is copied from the platform's "http.agent" system property.
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
        HttpGet httpget = new HttpGet(this.url);

        String responseString = null;
        try {
            HttpResponse response = httpclient.execute(httpget);
            // The status code is never checked, so the body of an error response also counts as a
            // result. An empty body gives "" rather than null, so it still reaches onSuccess.
            responseString = this.inputStreamToString(response.getEntity().getContent()).toString();
        } catch (Exception ex) {
        }
        return responseString;
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Null only comes from the swallowed exception above, such as a timeout, a failed connect
        // or an IO error.
        if (result == null)
            requestListener.onFail("Error connect internet");
        else
            requestListener.onSuccess(result);
    }
    /**
     * Line breaks are dropped because readLine strips them, so "a\nb" becomes "ab". Uses the
     * platform default charset. An IOException, such as a body cut short, is passed on.
     */
    private StringBuilder inputStreamToString(InputStream is) throws IOException {
        String rLine;
        StringBuilder answer = new StringBuilder();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            while ((rLine = rd.readLine()) != null) {
                answer.append(rLine);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return answer;
    }

    /**
     * Encodes the string to UTF-8 bytes and decodes them back. If the charset is rejected, the
     * input is returned unchanged. A null str throws NullPointerException at getBytes.
     */
    public String encodeUTF(String str) {
        String result = str;
        try {
            byte ptext[] = str.getBytes("UTF-8");
            String value = new String(ptext, "UTF-8");
            result = value;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
