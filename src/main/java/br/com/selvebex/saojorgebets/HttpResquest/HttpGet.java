/*
 * Body lines are read as UTF-8, each followed by "\n", so a non-empty reply always ends in a
 * newline. An HTTP error status makes getInputStream throw IOException, so it is reported with the
 * same text as a network failure.
 */
package br.com.selvebex.saojorgebets.HttpResquest;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain GET started as soon as the object is built; onRequestOutput gets the body, or "Falha na
 * conexão", on the UI thread.
 */
public abstract class HttpGet {

    public HttpGet(final String requestURL) {
        // Nothing is passed to execute; the URL is captured from the constructor argument.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... parms) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    StringBuilder body = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        body.append(line).append("\n");
                    }
                    in.close();
                    conn.disconnect();
                    return body.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    return "Falha na conexão";
                }
            }

            @Override
            protected void onPostExecute(String data) {
                onRequestOutput(data);
            }
        }.execute();
    }

    /**
     * Receives the failure text through the same call, so implementations must test the content
     * rather than assume success.
     */
    public abstract void onRequestOutput(String requestOutput);
}
