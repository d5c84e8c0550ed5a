/*
 * Runs a discovery loop that keeps a Transmitter database row up to date with whether a
 * transmitter answers on the network. Each pass sends a UDP datagram, a fixed prefix plus the
 * device MAC, to port 3700. It then listens on port 3701, saving the row as disconnected with a
 * timestamp after every 15 seconds of silence, and stores the sender's IP as connected once a
 * packet arrives. onPreExecute sets AppHelper.transmitterCheckStarted and makes sure the helper
 * and table exist. The only exit from the loop is a BindException, after which onPostExecute
 * clears the flag and calls DatabaseHelper.dropTransmitter.
 */
package net.pelsarix.lrs.Checkpoint.util;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.pelsarix.lrs.Checkpoint.AppController;
import net.pelsarix.lrs.Checkpoint.data.DatabaseHelper;
import net.pelsarix.lrs.Checkpoint.data.Transmitter;

public class TransmitterCheckAsyncTask extends AsyncTask<String, Integer, String> {

    /**
     * Discovery goes out on this port, and replies are expected on SERVERPORT + 1, so 3701.
     */
    private static final int SERVERPORT = 3700;

    /**
     * Setting that sends discovery to another address than the broadcast address, such as
     * 127.0.0.1 for a transmitter on this machine.
     */
    public static final String DISCOVERY_ADDRESS_PROPERTY = "checkpoint.transmitter.discoveryAddress";
    /**
     * Kept as fields so the catch and finally blocks can close whichever sockets the current pass
     * opened.
     */
    private DatagramSocket socket;
    private DatagramSocket socketRecieve;
    private AppController appController;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        appController = AppController.getInstance();
        // Set on the main thread before the loop starts and cleared only in onPostExecute.
        AppHelper.transmitterCheckStarted = true;

        try {
            if (AppHelper.getDatabaseHelper() == null) {

                AppHelper.createHelperManager(AppController.getInstance().getApplicationContext());
            }

            //Create Transmitter Table if not already exists.
            TableUtils.createTableIfNotExists(AppHelper.getDatabaseHelper().getConnectionSource(), Transmitter.class);
        } catch (SQLException e) {
            Log.e("Checkpoint", "Error while creating a Transmitter in database", e);
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        while (true) {
            try {

                if (AppHelper.getDatabaseHelper() == null) {

                    AppHelper.createHelperManager(AppController.getInstance().getApplicationContext());
                }

                //1. GET address of the broadcast message
                InetAddress broadcastAddress = InetAddress.getByName(System.getProperty(DISCOVERY_ADDRESS_PROPERTY, "255.255.255.255"));

                // Binds port 3700; if it is already taken, the BindException handler below ends
                // the whole task.
                socket = new DatagramSocket(SERVERPORT);
                //0. allow the port to be reused
                socket.setReuseAddress(true);


                //1.Formulate discovery datagram.
                String name = "_lrsn-iqueue.tcp" + appController.getMacAddress();
                // The payload is the prefix followed directly by the MAC, with no separator,
                // encoded with the charset named by AppHelper.UTF_EIGHT_STRING.
                byte[] data = name.getBytes(Charset.forName(AppHelper.UTF_EIGHT_STRING));
                DatagramPacket dpMessage = new DatagramPacket(data, data.length, broadcastAddress,
                        SERVERPORT);

                //2. Send the packet to iQueue.
                socket.connect(broadcastAddress, SERVERPORT);
                socket.send(dpMessage);
                // The send socket is closed before the receive socket is opened, so each pass
                // holds only one bound discovery port at a time.
                socket.close();

                //3.Receiving Transmitter IP address

                socketRecieve = new DatagramSocket(SERVERPORT + 1);
                byte[] msg = new byte[512];
                DatagramPacket recvPacket = new DatagramPacket(msg, msg.length);
                // With 15000 ms, a silent network triggers a disconnected update every 15 seconds
                // until a packet arrives.
                socketRecieve.setSoTimeout(15000);

                // Starts true so receive runs at least once; a successful receive sets it false
                // and the next iteration breaks out, while a timeout leaves it true and the loop
                // listens again.
                boolean isException = true;

                // Keep listening until a transmitter answers; each timeout marks it as disconnected.
                while (true) {

                    try {
                        if (!isException) {

                            break;
                        }

                        socketRecieve.receive(recvPacket);
                        isException = false;

                    } catch (SocketTimeoutException e) {
                        try {
                            Transmitter transmitter = AppHelper.getTransmitterCode();
                            Dao<Transmitter, Integer> dao = AppHelper.getDatabaseHelper().getTransmitterDao();

                            SimpleDateFormat sdfDateTime = new SimpleDateFormat(AppHelper.LAST_CONNECTED_DATE_FORMAT, Locale.US);
                            String nowAsString = sdfDateTime.format(new Date(System.currentTimeMillis()));

                            // With no stored transmitter, a new one is created so the disconnected
                            // state is still saved.
                            if (transmitter == null) {
                                transmitter = new Transmitter();
                            }

                            transmitter.setLastConnected(nowAsString);
                            transmitter.setConnected(false);
                            dao.createOrUpdate(transmitter);
                        } catch (SQLException sqle) {
                            Log.e("Checkpoint", "Error updating transmitter in database.", sqle);
                        }
                    }
                }

                Transmitter transmitter = AppHelper.getTransmitterCode();
                byte[] bytes = null;

                if (recvPacket != null) {
                    bytes = recvPacket.getData();
                    Log.d("Checkpoint", "Address:" + recvPacket.getAddress().getHostAddress());

                    InputStreamReader isr = new InputStreamReader(
                            new ByteArrayInputStream(bytes), Charset.forName(AppHelper.UTF_EIGHT_STRING));

                    StringBuilder buffer = new StringBuilder();
                    int ch;
                    while ((ch = isr.read()) != -1) {
                        buffer.append((char) ch);
                    }

                    Log.d("Checkpoint", "Data:" + buffer.toString());

                    socketRecieve.close();

                    //4. Connect back to the transmitter that answered

                    String firstString = recvPacket.getAddress().getHostAddress();
                    InetAddress iaRSP = InetAddress.getByName(firstString);

                    // Connecting a DatagramSocket sends no data; it only fixes the peer address,
                    // so isConnected below is true once connect succeeds.
                    DatagramSocket socketRSP = new DatagramSocket();
                    socketRSP.connect(iaRSP, SERVERPORT);

                    //If the packet has a sender address, then connected = true else connected = false
                    if (recvPacket.getAddress() != null) {
                        try {
                            Dao<Transmitter, Integer> dao = AppHelper.getDatabaseHelper().getTransmitterDao();

                            if (transmitter == null) {
                                transmitter = new Transmitter();
                            }
                            transmitter.setConnected(true);
                            // A null lastConnected marks the transmitter as currently reachable; a
                            // timestamp is stored only on the disconnected paths.
                            transmitter.setLastConnected(null);
                            transmitter.setIp(recvPacket.getAddress().getHostAddress());
                            transmitter.setSystemID("5");

                            dao.createOrUpdate(transmitter);
                        } catch (SQLException sqle) {
                            Log.e("Checkpoint", "Error while creating a Transmitter in database", sqle);
                        }

                    } else {
                        try {
                            Dao<Transmitter, Integer> dao = AppHelper.getDatabaseHelper().getTransmitterDao();

                            SimpleDateFormat sdfDateTime = new SimpleDateFormat(AppHelper.LAST_CONNECTED_DATE_FORMAT, Locale.US);
                            String nowAsString = sdfDateTime.format(new Date(System.currentTimeMillis()));

                            if (transmitter == null) {
                                transmitter = new Transmitter();
                            }

                            transmitter.setLastConnected(nowAsString);
                            transmitter.setConnected(false);

                            dao.createOrUpdate(transmitter);
                        } catch (SQLException sqle) {
                            Log.e("Checkpoint", "Error updating transmitter in database.", sqle);
                        }
                    }

                    if (socketRSP.isConnected()) {
                        Log.d("Checkpoint", "Connected");
                        socketRSP.close();
                    }
                }

            } catch (SocketTimeoutException ste) {
                Transmitter transmitter= AppHelper.getTransmitterCode();
                if (transmitter != null) {
                    try {
                        Dao<Transmitter, Integer> dao = AppHelper.getDatabaseHelper().getTransmitterDao();
                        transmitter.setConnected(false);

                        SimpleDateFormat sdfDateTime = new SimpleDateFormat(AppHelper.LAST_CONNECTED_DATE_FORMAT, Locale.US);
                        String nowAsString = sdfDateTime.format(new Date(System.currentTimeMillis()));
                        transmitter.setLastConnected(nowAsString);
                        dao.createOrUpdate(transmitter);
                    } catch (SQLException sqle) {
                        Log.e("Checkpoint", "Error updating transmitter in database.", sqle);
                    }
                }
            } catch (BindException b) {
                Log.e("Checkpoint", "Error while binding to port.", b);
                break;
            } catch (IOException ioe) {
                Log.e("Checkpoint", "Error while connecting to Transmitter.", ioe);
                if (socketRecieve != null) {
                    if (socket != null) {
                        socketRecieve.close();
                        socket.close();
                    }
                }
            } finally {
                // Both sockets are closed here only when both fields are set, freeing ports 3700
                // and 3701 before the next pass binds them again.
                if (socketRecieve != null) {
                    if (socket != null) {
                        socketRecieve.close();
                        socket.close();
                    }
                }
            }
        }
        // Reached only after the BindException break.
        return "";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        AppHelper.transmitterCheckStarted = false;

        // Runs only after the loop has ended, on the main thread.
        DatabaseHelper.dropTransmitter(AppHelper.getDatabaseHelper().getConnectionSource());

    }
}
