/*
 * Sends a multipart/form-data POST and passes the reply text to the abstract onRequestOutput. The
 * constructor opens the connection and sets every header up front, because headers cannot change
 * once the body stream is opened; addField and addFile only queue parts in a list. On a background
 * thread, send waits the configured delay, opens the body stream and writes the queued parts in
 * the order they were added. sendData then closes the body and reads the reply. The string handed
 * to onRequestOutput is either the reply body or a short error text kept in response.
 */
package br.com.selvebex.saojorgebets.HttpResquest;

import android.os.AsyncTask;

import br.com.selvebex.saojorgebets.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

public abstract class HttpPost {

    /**
     * Tags that tell send whether a queued part is a text field or a file.
     */
    private static final int FORM = 1;
    private static final int FILE = 2;

    /**
     * Every part starts with "--" plus this boundary, and the body ends with "--" + boundary +
     * "--". This matches the Content-Type header set in the constructors.
     */
    final private String boundary = "*****";
    final private String crlf = "\r\n";
    final private String twoHyphens = "--";

    private HttpURLConnection httpConn;
    private DataOutputStream request;
    final private ArrayList<FormField> fields;
    /**
     * Starts as "" and ends up holding either the reply body, with "\n" after each line, or one of
     * the error texts "Erro <status>", "Erro request" and "Falha na conexão".
     */
    private String response;

    /**
     * One queued part. value is a String for FORM and a File for FILE, and the private writers
     * cast it to match.
     */
    private class FormField {
        final int tipo;
        final String key;
        final Object value;

        public FormField(int tipo, String key, Object value) {
            this.tipo = tipo;
            this.key = key;
            this.value = value;
        }
    }

    public HttpPost(String requestURL) {
        fields = new ArrayList<>();
        response = "";
        try {
            URL url = new URL(requestURL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);

            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Cache-Control", "no-cache");
            httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Same setup as the one-argument constructor, plus one extra header whose name and value the
     * caller gives.
     */
    public HttpPost(String requestURL, String X_API_KEY, String X_API_KEY_VALUE) {
        fields = new ArrayList<>();
        response = "";
        try {
            URL url = new URL(requestURL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);

            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty(X_API_KEY, X_API_KEY_VALUE);
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Cache-Control", "no-cache");
            httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Nothing is written until send runs, and parts go out in the order of these calls.
     */
    public void addField(String name, String value) {

        fields.add(new FormField(FORM, name, value));
    }

    public void addFile(String fieldName, File uploadFile) {
        fields.add(new FormField(FILE, fieldName, uploadFile));

    }

    private void addFormField(FormField ff) throws IOException {
        String name = ff.key;
        String value = (String) ff.value;
        // A part with a null name or value is skipped without writing anything.
        if (name != null && value != null) {
            try {
                this.request.writeBytes(this.twoHyphens + this.boundary + this.crlf);
                // Header lines go through writeBytes, which writes one byte per character. The
                // value below is encoded as UTF-8, so text outside ASCII keeps its full bytes.
                this.request.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + this.crlf);
                this.request.writeBytes("Content-Type:text/plain" + "; charset=" + "utf-8" + this.crlf);
                this.request.writeBytes(this.crlf);

                Charset charset = Charset.forName("UTF-8");
                this.request.write(value.getBytes(charset));
                this.request.write(this.crlf.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    /**
     * Writes a file part with no Content-Type line; the field name and the file's own name go in
     * Content-Disposition.
     */
    private void addFilePart(FormField ff) throws IOException {
        String fieldName = ff.key;
        File uploadFile = (File) ff.value;

        String fileName = uploadFile.getName();
        try {
            this.request.writeBytes(this.twoHyphens + this.boundary + this.crlf);
            this.request.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + fileName + "\"" + this.crlf);

            this.request.writeBytes(this.crlf);

            FileInputStream inputStream = new FileInputStream(uploadFile);

            // Reads in chunks sized by available(), capped at 1 MiB. For a 2.5 MiB file the chunks
            // are 1 MiB, 1 MiB and 0.5 MiB; then available() is 0, the read asks for zero bytes
            // and returns 0, and the loop ends.
            int maxBufferSize = 1024 * 1024;

            int bytesAvailable = inputStream.available();
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];


            int bytesRead = inputStream.read(buffer, 0, bufferSize);
            int bytesUploaded = 0;

            while (bytesRead > 0) {
                this.request.write(buffer, 0, bufferSize);
                bytesAvailable = inputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = inputStream.read(buffer, 0, bufferSize);
                bytesUploaded += bytesRead;
            }
            inputStream.close();

            // Ends the part with CRLF before the next boundary.
            this.request.writeBytes(this.crlf);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void send() {
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... parms) {

                try {
                    // The delay from MainActivity.config runs on the background thread, before the
                    // body stream is opened.
                    Thread.sleep(MainActivity.config.delay);
                    // Opening the output stream starts the request, so the headers set in the
                    // constructor are already fixed from here on.
                    HttpPost.this.request = new DataOutputStream(HttpPost.this.httpConn.getOutputStream());
                    for (int i = 0; i < fields.size(); i++) {
                        if (fields.get(i).tipo == FORM) {
                            addFormField(fields.get(i));
                        } else if (fields.get(i).tipo == FILE) {
                            addFilePart(fields.get(i));
                        }
                    }

                    HttpPost.this.sendData();
                } catch (IOException e) {
                    // Reached by failures while opening the body stream or writing parts. sendData
                    // catches its own errors, so its texts are not overwritten here.
                    response = "Falha na conexão";
                    HttpPost.this.httpConn.disconnect();
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    // An interrupted wait sends nothing and returns response unchanged, which is
                    // "" unless an earlier send set it.
                    e.printStackTrace();
                }

                return HttpPost.this.response;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            //this method will be running on UI thread

            @Override
            protected void onPostExecute(String data) {
                onRequestOutput(data);
            }

        }.execute();

    }

    /**
     * Closes the multipart body, then reads the reply. Only status 200 and 201 count as success,
     * and their body is read line by line. Any other status stores "Erro " plus the code, and an
     * I/O error with no text yet stores "Erro request".
     */
    private void sendData() {
        try {
            HttpPost.this.request.writeBytes(crlf);
            HttpPost.this.request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

            HttpPost.this.request.flush();
            // The body is complete once the closing boundary is flushed and the stream closed.
            // getResponseCode then blocks until the server's status arrives.
            HttpPost.this.request.close();

            int status = httpConn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                InputStream responseStream = new BufferedInputStream(httpConn.getInputStream());

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((line = responseStreamReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                responseStreamReader.close();

                String contentFromServer = stringBuilder.toString();

                HttpPost.this.response = contentFromServer;

                httpConn.disconnect();
            } else {
                this.response = "Erro " + status;
                // This exception is caught just below, which keeps the "Erro " + status text.
                throw new IOException("Server returned non-OK status: " + status);
            }
        } catch (IOException e) {
            // The check keeps the "Erro <status>" text from the branch above; only other I/O
            // failures fall back to "Erro request".
            if (this.response.isEmpty()) this.response = "Erro request";
            httpConn.disconnect();
            e.printStackTrace();
        }
    }

    /**
     * Receives the reply body or error text after the background work ends; it is called from
     * onPostExecute.
     */
    public abstract void onRequestOutput(String requestOutput);

}
