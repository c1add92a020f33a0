/*
 * Downloads the resource at one URL into a local file on a background thread and reports the
 * outcome through three abstract hooks. execute takes the URL first and the target file path
 * second. antes runs before the work, update receives whole percentages while bytes arrive, and
 * depois gets true only when the connection, the copy and the closing all finish without an
 * exception. When the constructor gets a parameter map, the request becomes a POST whose body is
 * handled by Helper.postDataString; otherwise the connection keeps its default method.
 */
package br.com.selvebex.saojorgebets.HttpResquest;

import android.os.AsyncTask;

import br.com.selvebex.saojorgebets.Classes.Helper;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public abstract class HttpDownload extends AsyncTask<String, Integer, Boolean> {

    /**
     * Null selects a plain request; non-null turns the download into a POST carrying these values.
     */
    private final HashMap parameters;

    public HttpDownload(HashMap parameters) {
        this.parameters = parameters;
    }
    public HttpDownload() {

        parameters = null;
    }

    public abstract void antes();
    public abstract void depois(boolean sucess);
    public abstract void update(int porcentagem);

    @Override
    protected void onPreExecute() {
        antes();
    }

    @Override
    protected void onPostExecute(Boolean sucess) {
        depois(sucess);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is used, because doInBackground publishes one percentage at a time.
        update(values[0]);
    }


    @Override
    protected Boolean doInBackground(String... params) {
        boolean sucess = true;

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            // Gives up after 10 s without data on a read or after 15 s trying to connect; either
            // way an IOException ends the task with a false result.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);

            if (parameters != null) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                Helper.postDataString(parameters, urlConnection);
            }

            urlConnection.connect();

            // Stays -1 when the server sends no length, and is 0 for an empty body; no percentage
            // is reported then.
            float tam = urlConnection.getContentLength();


            // Both streams are closed on every path, an error in the loop included.
            try (InputStream input = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                 OutputStream output = new FileOutputStream(params[1])) {

                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    // For a 2048-byte body read in 1024-byte chunks, the first read gives (100 *
                    // 1024) / 2048 = 50 and the second gives 100. total is a long, so 100 * total
                    // stays exact for large files.
                    if (tam > 0) publishProgress((int) ((100 * total) / tam));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (IOException e) {
                // Read, write and close errors stop here, so the outer handlers only see failures
                // from opening the URL, sending the parameters or connecting.
                sucess = false;
                e.printStackTrace();
            }


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sucess = false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            sucess = false;
        } catch (IOException e) {
            sucess = false;
        } finally {
            // Runs on success and on failure alike, after the streams are closed, so the
            // connection is always released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }


        return sucess;
    }
}
