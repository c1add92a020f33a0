/*
 * Lists bonded Bluetooth devices, plus any reported by ACTION_FOUND broadcasts, and connects to
 * the tapped one over an RFCOMM socket on a background thread; on success it prints the intent's
 * text, unless told not to, and closes the screen. The socket and its output stream are static, so
 * printCupom and printJogos, called later with any Context, reuse the last connection until
 * disconnect or a write failure nulls it. Both print methods turn markup or a games list into ESC
 * command bytes plus text, write them, feed two lines and flush. In debug mode they skip the
 * stream and only build outputDebug, which is logged. Font size and logo flag live in a private
 * SharedPreferences file.
 */
package br.com.selvebex.saojorgebets.Impressora;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvebex.saojorgebets.Classes.Helper;
import br.com.selvebex.saojorgebets.Classes.JogoCompleto;
import br.com.selvebex.saojorgebets.ListaJogos;
import br.com.selvebex.saojorgebets.MainActivity;
import br.com.selvebex.saojorgebets.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ImpressaoActivity extends AppCompatActivity {
    /**
     * Backing list for the adapter, filled by initDevicesList and the discovery receiver; the
     * adapter reads it by index, and the list view is refreshed by setting a new adapter.
     */
    private ArrayList<DispBluetooth> dispositivos;
    private ListView disp;
    private TextView status;
    private ListaDispositivos ld;
    /**
     * Fetched from mbtSocket at the start of each print; the helper methods write to it directly,
     * so they assume printCupom or printJogos has set it first.
     */
    private static OutputStream outputStream;
    /**
     * Null means no usable connection; connect failures, write failures, disconnect and flushData
     * all close the socket and set it back to null.
     */
    private static BluetoothSocket mbtSocket = null;
    private static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Reset at the start of each print and filled by printCustom, printNewLine and printPhoto,
     * then logged when the print ends.
     */
    public static String outputDebug = "";
    /**
     * When true, a successful connection just closes the screen with the socket left open, without
     * printing the "texto" extra.
     */
    public static boolean imprimir_jogos = false;
    // Well known SPP UUID
    private static final UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    byte FONT_TYPE;

    public ImpressaoActivity() {

    }

    /**
     * Reads the extras, wires the list and its click handler, loads bonded devices, then registers
     * for discovery broadcasts; if loading fails or throws, the screen finishes before the
     * receiver is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impressao);
        setTitle("Impressão");
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Helper.setAppBarColor(getSupportActionBar(), getWindow());
        }

        outputDebug = "";
        Intent i = getIntent();
        // A missing extra reads as false, so by default the text is printed on connect.
        imprimir_jogos = i.getBooleanExtra("imprimir_jogos", false);
        String texto = i.getStringExtra("texto");
        status = (TextView) findViewById(R.id.status);
        disp = (ListView) findViewById(R.id.lista);
        dispositivos = new ArrayList<DispBluetooth>();
        ld = new ListaDispositivos();
        disp.setAdapter(ld);
        disp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The adapter is set in initDevicesList, which finishes the screen when there is
                // none, so a tap with no adapter just does nothing.
                if (mBluetoothAdapter == null) {
                } else {
                    status.setText("Conectando...");
                    // connect() blocks, so it runs on its own thread and every view update is
                    // posted back with runOnUiThread.
                    Thread connectThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The device is looked up by the tapped position when the thread
                                // runs, using the address captured in the list entry.
                                BluetoothDevice dispositivo = mBluetoothAdapter
                                        .getRemoteDevice(ld.getItem(position).address);
                                // An insecure RFCOMM socket to the serial-port service UUID, which
                                // printers of this kind expose.
                                mbtSocket = dispositivo
                                        .createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                                mbtSocket.connect();
                            } catch (IOException e) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        status.setText("Desconectado");
                                        Toast.makeText(getApplicationContext(),
                                                "Não é possível estabilizar a conexão",
                                                Toast.LENGTH_SHORT).show();
                                        Helper.alert(ImpressaoActivity.this, "Erro interno", e.toString());
                                    }
                                });
                                e.printStackTrace();
                                try {
                                    if (mbtSocket != null)
                                        mbtSocket.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                // Setting the socket to null here is what the finally block checks
                                // to report failure.
                                mbtSocket = null;
                            } finally {
                                // Runs after success and after an IOException alike; a non-null
                                // socket is the only sign the connect worked.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (mbtSocket != null) {
                                            status.setText("Conectado");
                                            status.setTextColor(Color.parseColor("#388E3C"));
                                            // printCupom runs on the UI thread here, with this
                                            // activity as its Context, before the screen closes.
                                            if(!imprimir_jogos)
                                                printCupom(ImpressaoActivity.this, texto, false);
                                            // Closing the screen leaves the static socket open, so
                                            // later print calls from other screens reuse it.
                                            finish();
                                        } else {
                                            status.setText("Desconectado");
                                            status.setTextColor(Color.BLACK);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    connectThread.start();
                }
            }
        });
        // A nonzero result means no Bluetooth adapter; any exception while loading also closes the
        // screen.
        try {
            if (initDevicesList() != 0) {
                finish();
                return;
            }
        } catch (Exception e) {
            finish();
            return;
        }
        IntentFilter btIntentFilter = new IntentFilter(
                BluetoothDevice.ACTION_FOUND);
        registerReceiver(mBTReceiver, btIntentFilter);
    }

    /**
     * Clears any open connection and the list via flushData, then fills the list from the bonded
     * set; pressing refresh therefore drops the current printer connection. Returns -1 only when
     * there is no adapter; with Bluetooth off it shows an alert and returns 0 with an empty list.
     */
    private int initDevicesList() {
        flushData();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(),
                    "Bluetooth não suportado!!", Toast.LENGTH_LONG).show();
            return -1;
        } else {
            if (mBluetoothAdapter.isEnabled()) {
                Toast.makeText(getApplicationContext(),
                        "Procurando os dispositivos...", Toast.LENGTH_LONG)
                        .show();

                // para listar os dispositivos ja conectados
                try {
                    // Pauses the calling thread one second before reading the bonded set.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Set<BluetoothDevice> btDeviceList = mBluetoothAdapter
                        .getBondedDevices();

                try {
                    dispositivos.clear();
                    // The Set is copied into a list for index access; entries appear in the set's
                    // iteration order.
                    ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(btDeviceList);
                    for (int i = 0; i < devices.size(); i++) {
                        DispBluetooth disp = new DispBluetooth(devices.get(i));
                        dispositivos.add(disp);
                    }
                    // A new adapter is bound so the list view shows the refilled list; any
                    // exception above is swallowed, which can leave the list partly filled.
                    ld = new ListaDispositivos();
                    disp.setAdapter(ld);
                } catch (Exception e) {

                }
            } else
                Helper.alert(this, "Erro", "Seu Bluetooth está desligado");
        }
        return 0;
    }

    /**
     * finalize() declares Throwable, which is why a second catch for Throwable is needed after the
     * Exception one.
     */
    private void flushData() {
        try {
            if (mbtSocket != null) {
                mbtSocket.close();
                mbtSocket = null;
            }
            if (dispositivos != null)
                dispositivos.clear();
            finalize();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the socket's own connected state, and false when no socket exists.
     */
    public static boolean isConected() {
        if (mbtSocket != null)
            return mbtSocket.isConnected();
        return false;
    }

    /**
     * The socket is nulled even when close() throws, so a later print asks for a new connection.
     */
    public static void disconnect() {
        try {
            if (mbtSocket != null)
                mbtSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mbtSocket = null;
    }

    /**
     * Prints tagged text on the connected printer, or, with debug true, builds only outputDebug
     * with no socket needed. A probe write first checks the stream; a failed probe or any later
     * IOException closes and clears the socket, so the user must reconnect.
     */
    public static void printCupom(Context c, String texto, boolean debug) {
        outputDebug = "";
        if (mbtSocket == null && !debug) {
            Toast.makeText(c, "Você deve primeiro conectar a impressora", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Waits one second on the calling thread before each print.
                Thread.sleep(1000);

                // The stream is not fetched in debug mode, so no write below goes to it then.
                if(!debug) outputStream = mbtSocket.getOutputStream();
                    // In debug mode the probe writes nothing and succeeds, so the print path is
                    // still walked.
                    if(!testConexao(debug)) {
                        Toast.makeText(c, "Impressora desconectada, tente novamente.", Toast.LENGTH_LONG).show();
                        try {
                            mbtSocket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        mbtSocket = null;
                    } else {
                        // The stored byte becomes the middle byte of every size command below,
                        // after 27 (ESC).
                        byte font_size = getFONT_SIZE(c);

                        ///ADD LOGO
                        if((texto.startsWith("<logo>")) && getPRINT_LOGO(c)) {
                            // The logo prints only when the text starts with <logo> and the
                            // preference allows it; a non-empty local image path in the config
                            // replaces the bundled drawable.
                            Bitmap bmp = BitmapFactory.decodeResource(c.getResources(), R.drawable.bola60);
                            if(!MainActivity.config.img_logo_local.isEmpty())
                                bmp = Helper.loadBitmapPrinter(c, MainActivity.config.img_logo_local);

                            printPhoto(bmp, debug, c);
                        }

                        // Tags become command bytes: for example "<center><size2>Hi</br>" becomes
                        // the center command, then {27, font_size, 32}, then "Hi\n". size2 maps to
                        // 32 and size3 to 16, the same as printCustom's cases 2 and 3. <logo> is
                        // removed wherever it sits, and escaped "\n" and "\/" sequences become a
                        // real newline and a slash.
                        String s = texto.replace("<logo>", "")
                                .replace("<left>", new String(PrinterCommands.ESC_ALIGN_LEFT))
                                .replace("<center>", new String(PrinterCommands.ESC_ALIGN_CENTER))
                                .replace("<right>", new String(PrinterCommands.ESC_ALIGN_RIGHT))
                                .replace("<size0>", new String(new byte[]{27, font_size, 0}))
                                .replace("<size1>", new String(new byte[]{27, font_size, 8}))
                                .replace("<size2>", new String(new byte[]{27, font_size, 32}))
                                .replace("<size3>", new String(new byte[]{27, font_size, 16}))
                                .replace("</br>","\n").replace("<\\/br>", "\n")
                                .replace("\\n","\n").replace("\\/","/");
                        // This write is never added to outputDebug, so the receipt body itself
                        // does not show up in the log.
                        if(!debug) outputStream.write(s.getBytes());

                        //feed paper
                        printNewLine(debug);
                        // Two line feeds push the last printed line past the tear bar before the
                        // flush.
                        printNewLine(debug);
                        if(!debug) outputStream.flush();

                        Log.i("#DEBUG PRINT", "->\n" + outputDebug);
                    }
            } catch (IOException e) {
                // On a write failure the socket is closed and cleared, so isConected reports false
                // and the next print shows the connect message.
                e.printStackTrace();
                Toast.makeText(c, "Impressora desconectada, tente novamente.", Toast.LENGTH_LONG).show();
                try {
                    mbtSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mbtSocket = null;
            } catch (InterruptedException e) {
                Toast.makeText(c, "Impressora desconectada, tente novamente.", Toast.LENGTH_LONG).show();
                try {
                    mbtSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mbtSocket = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints a games sheet: title, current time and odds header, then the games grouped by
     * competition, each with a competition banner, name, end date and the three odds. Connection
     * checks and failure handling work as in printCupom.
     */
    public static void printJogos(Context c, String titulo, List<JogoCompleto> jogos, boolean debug) {
        outputDebug = "";
        if (mbtSocket == null && !debug) {
            Toast.makeText(c, "Você deve primeiro conectar a impressora", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Thread.sleep(1000);

                if(!debug)
                    outputStream = mbtSocket.getOutputStream();

                if(!testConexao(debug)) {
                    Toast.makeText(c, "Impressora desconectada, tente novamente.", Toast.LENGTH_LONG).show();
                    try {
                        mbtSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    mbtSocket = null;
                } else {
                    final SimpleDateFormat dateFormatBRL = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
                    // Groups by competition keeping first-seen order: games in competitions A, B,
                    // A come out as A(1), A(3), B(2). Each competition's games are added once,
                    // when it is first met, since comps records those already done.
                    ArrayList<JogoCompleto> jogosTmp = new ArrayList<>();
                    ArrayList<String> comps = new ArrayList<>();
                    for(JogoCompleto jogo : jogos) {
                        boolean contem = false;
                        for(String comp : comps)
                            if(comp.equals(jogo.competicao))
                                contem = true;

                        if(!contem) {
                            for(JogoCompleto j : jogos)
                                if(jogo.competicao.equals(j.competicao))
                                    jogosTmp.add(j);

                            comps.add(jogo.competicao);
                        }
                    }

                    // Only the local parameter is replaced; the caller's list keeps its order.
                    jogos = jogosTmp;

                    byte font_size = getFONT_SIZE(c);

                    // Title at size 2, header lines at size 1, all centered; game rows below use
                    // size 0.
                    printCustom(titulo, 2, 1, debug, font_size);
                    printCustom(dateFormatBRL.format(new Date()), 1, 1, debug, font_size);
                    printCustom("Casa / Empate / Fora", 1, 1, debug, font_size);
                    printCustom("###############", 1, 1, debug, font_size);
                    // A starting value that no real competition is expected to equal, so the first
                    // game gets a banner.
                    String comp = "askdjfhaksjdfaljsdfajgaksdf";
                    for(int i = 0; i < jogos.size(); i++) {
                        // Because the list is grouped, each competition's banner prints once,
                        // before its first game.
                        if(!comp.equals(jogos.get(i).competicao)) {
                            printCustom("-----------------", 0, 1, debug, font_size);
                            printCustom(jogos.get(i).competicao.toUpperCase(), 0, 1, debug, font_size);
                            printCustom("-----------------", 0, 1, debug, font_size);

                            comp = jogos.get(i).competicao;
                        }
                        printCustom(jogos.get(i).jogo.nome.toUpperCase(), 0, 0, debug, font_size);
                        Date d = new Date();
                        try {
                            // Falls back to the current time, set just above, when the server date
                            // cannot be parsed.
                            d = MainActivity.dateFormatServer.parse(jogos.get(i).jogo.data_final);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        printCustom(dateFormatBRL.format(d), 0, 0, debug, font_size);
                        // The odds as the games list shows them.
                        printCustom(ListaJogos.textoOdd(jogos.get(i).jogo.casa) + " / " + ListaJogos.textoOdd(jogos.get(i).jogo.empate) + " / "
                                + ListaJogos.textoOdd(jogos.get(i).jogo.fora), 0, 1, debug, font_size);
                        // The configured divider goes between games but not after the last one.
                        if(i < jogos.size() - 1)
                            printCustom(MainActivity.config.cupom_divisor, 0, 0, debug, font_size);
                    }
                    printCustom("###############", 1, 1, debug, font_size);
                    //feed paper
                    printNewLine(debug);
                    printNewLine(debug);
                    if(!debug) outputStream.flush();

                    Log.i("#DEBUG PRINT", "->\n" + outputDebug);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(c, "Impressora desconectada, tente novamente.", Toast.LENGTH_LONG).show();
                try {
                    mbtSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mbtSocket = null;
            } catch (InterruptedException e) {
                Toast.makeText(c, "Impressora desconectada, tente novamente.", Toast.LENGTH_LONG).show();
                try {
                    mbtSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mbtSocket = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces plain text for an image or preview: tags are stripped instead of translated and a
     * newline is put first, so "<center>Hi</br>" becomes "\nHi\n". It touches neither the socket
     * nor outputDebug.
     */
    public static String printCupomIMG(String texto) {
        String output = "";

        output += "\n";

        output += texto;

        output = output.replace("<logo>", "")
                .replace("<left>","")
                .replace("<center>","")
                .replace("<right>","")
                .replace("<size0>","")
                .replace("<size1>","")
                .replace("<size2>","")
                .replace("<size3>","")
                .replace("</br>","\n").replace("<\\/br>", "\n")
                .replace("\\n","\n").replace("\\/","/");

        return output;
    }

    /**
     * The int is cast to byte, so a stored 300 is sent as 44; 33 is used when nothing has been
     * saved.
     */
    public static byte getFONT_SIZE(Context context) {
        SharedPreferences settings;

        settings = context.getSharedPreferences("SIZE_FONT", Context.MODE_PRIVATE);
        return (byte) settings.getInt("SIZE", 33);
    }

    /**
     * commit() writes synchronously, so the next getFONT_SIZE sees the new value.
     */
    public static void setFONT_SIZE(Context context, int s) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("SIZE_FONT", Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putInt("SIZE", s);
        editor.commit();
    }

    /**
     * Shares the font-size preference file under its own key; the logo prints by default.
     */
    public static boolean getPRINT_LOGO(Context context) {
        SharedPreferences settings;

        settings = context.getSharedPreferences("SIZE_FONT", Context.MODE_PRIVATE);
        return settings.getBoolean("LOGO", true);
    }

    public static void setPRINT_LOGO(Context context, boolean logo) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("SIZE_FONT", Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putBoolean("LOGO", logo);
        editor.commit();
    }

    /**
     * Writes a harmless left-align command as a probe; only an IOException marks the link as lost.
     * In debug mode it writes nothing and returns true.
     */
    private static boolean testConexao(boolean debug){
        try {
            if(!debug) outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes one line: a size command picked from size 0 to 3 (third byte 0, 8, 32 or 16), an
     * align command for 0 to 2, the text and a line feed. Other size or align values send no
     * command, so the printer keeps its previous setting. Write errors are only logged, so the
     * print goes on.
     */
    private static void printCustom(String msg, int size, int align, boolean debug, byte charSize) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B, charSize, 0};
        byte[] bb = new byte[]{0x1B, charSize, 0x08};
        byte[] bb2 = new byte[]{0x1B, charSize, 0x20};
        byte[] bb3 = new byte[]{0x1B, charSize, 0x10};
        try {
            if(!debug) {
                switch (size) {
                    case 0:
                        outputStream.write(cc);
                        break;
                    case 1:
                        outputStream.write(bb);
                        break;
                    case 2:
                        outputStream.write(bb2);
                        break;
                    case 3:
                        outputStream.write(bb3);
                        break;
                }

                switch (align) {
                    case 0:
                        //left align
                        outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                        break;
                    case 1:
                        //center align
                        outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                        break;
                    case 2:
                        //right align
                        outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                        break;
                }
                outputStream.write(msg.getBytes());
                outputStream.write(0x0A);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        outputDebug += msg;
        outputDebug += new String( new byte[]{0x0A} );
    }

    /**
     * Sends the bitmap as printer bytes from Utils.decodeBitmap, centered after a print-mode
     * reset. A null bitmap or an error is only logged, and the placeholder name is added to
     * outputDebug in every case.
     */
    private static void printPhoto(Bitmap bmp, boolean debug, Context context) {
        try {
            if(!debug) {
                if (bmp != null) {
                    byte[] command = Utils.decodeBitmap(bmp);
                    /*  Normal - 0 */
                    outputStream.write(new byte[]{0x1B, 0x21, 0});
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    outputStream.write(command);
                    outputStream.write(0x0A);
                } else {
                    Log.e("Print Photo error", "the file isn't exists");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
        outputDebug += "IMAGEM.PNG";
    }


    /**
     * Centers, then prints Utils.UNICODE_TEXT through printText; both parts are also added to
     * outputDebug.
     */
    private static void printUnicode(boolean debug) {
        try {
            if(!debug) outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputDebug += new String(PrinterCommands.ESC_ALIGN_CENTER);
        printText(Utils.UNICODE_TEXT, debug);
    }

    /**
     * Sends one paper feed and records the same bytes in outputDebug.
     */
    private static void printNewLine(boolean debug) {
        try {
            if(!debug) outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputDebug += new String(PrinterCommands.FEED_LINE);
    }

    /**
     * Unlike the other helpers this takes no debug flag and always writes, so it needs
     * outputStream already set.
     */
    private static void resetPrint() {
        try {
            outputStream.write(PrinterCommands.ESC_FONT_COLOR_DEFAULT);
            outputStream.write(PrinterCommands.FS_FONT_ALIGN);
            outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            outputStream.write(PrinterCommands.ESC_CANCEL_BOLD);
            outputStream.write(0x0A);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the string's bytes as they are, with no line feed added.
     */
    private static void printText(String msg, boolean debug) {
        try {
            // Print normal text
            if(!debug) outputStream.write(msg.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputDebug += msg;
    }

    /**
     * This overload adds a line feed after the bytes, through printNewLine.
     */
    private static void printText(byte[] msg, boolean debug) {
        try {
            // Print normal text
            if(!debug) outputStream.write(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputDebug += msg;
        printNewLine(debug);
    }

    /**
     * Pads with spaces to a 31-character line: "Total" and "10,00" give 10 characters, so 21
     * spaces go between. Strings of 31 or more together are joined with no padding.
     */
    private static String leftRightAlign(String str1, String str2) {
        String ans = str1 +str2;
        if(ans.length() <31) {
            int n = (31 - (str1.length() + str2.length()));
            ans = str1 + new String(new char[n]).replace("\0", " ") + str2;
        }
        return ans;
    }

    /**
     * Calendar months start at 0, hence the +1; fields are not zero-padded, so five past nine
     * reads "9:5".
     */
    private static String[] getDateTime() {
        Calendar c = Calendar.getInstance();

        String[] dateTime = new String[2];
        dateTime[0] = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
        dateTime[1] = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
        return dateTime;
    }

    /**
     * Unregistering can throw when onCreate finished before registering the receiver, so the
     * exception is caught.
     */
    @Override
    protected void onDestroy() {
        // The receiver is registered in onCreate and removed here, so found devices keep showing
        // up while the screen is stopped and back.
        super.onDestroy();
        try {
            this.unregisterReceiver(mBTReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds each device reported during discovery unless its address is already listed, then binds
     * a new adapter so the list shows it.
     */
    private final BroadcastReceiver mBTReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Recebendo o objeto do dispositivo que e repassados no Intent
                // via putExtra
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                try {
                    // Name and address are read once here; a device without a known name shows a
                    // null name.
                    DispBluetooth disp = new DispBluetooth(device);
                    boolean repetido = false;
                    for (int i = 0; i < dispositivos.size()
                            && !repetido; i++) {
                        if (dispositivos.get(i).address
                                .equals(disp.address))
                            repetido = true;
                    }
                    if (!repetido) {
                        dispositivos.add(disp);
                        ld = new ListaDispositivos();
                        ImpressaoActivity.this.disp.setAdapter(ld);
                    }
                    Log.i("#DEBUG", "NOVO DISPOSITIVO => " + disp.toString());
                } catch (Exception ex) {
                    // The exception is otherwise dropped, so a bad broadcast just adds nothing.
                    ex.fillInStackTrace();
                }
            }
        }
    };

    /**
     * Holds the name and address read when the entry was made, plus the device itself.
     */
    private class DispBluetooth {
        String nome;
        String address;
        BluetoothDevice bt;

        public DispBluetooth(BluetoothDevice bt) {
            nome = bt.getName();
            address = bt.getAddress();
            this.bt = bt;
        }

    }

    /**
     * Reads the shared dispositivos list directly, so getCount and getView follow its current
     * contents; item ids are not used and all read 0.
     */
    private class ListaDispositivos extends BaseAdapter {
        @Override
        public int getCount() {
            // retorna o tamanho da minha lista
            return dispositivos.size();
        }

        @Override
        public DispBluetooth getItem(int position) {
            // retorna o elemento daquela posicao
            return dispositivos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when given and fills the name and address rows; the signal row is
         * left blank.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // cria ou obtem uma View, usada para mostrar o item
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.list_bluetooth, parent, false);
            }
            DispBluetooth disp = dispositivos.get(position);
            TextView nome = (TextView) convertView.findViewById(R.id.nome);
            nome.setText(disp.nome);
            TextView address = (TextView) convertView
                    .findViewById(R.id.address);
            address.setText(disp.address);
            TextView sinal = (TextView) convertView.findViewById(R.id.sinal);
            sinal.setText("");
            return convertView;
        }
    }

    // Items de menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update, menu);
        // Returning true shows the inflated menu, which holds the refresh action.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_update) {
            // Refresh closes any open connection and reloads bonded devices; the result is
            // ignored, so a missing adapter does not close the screen here.
            initDevicesList();
            return true;
        }

        if (id == android.R.id.home) {
            // The home arrow closes the screen, then falls through to the default handling.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
