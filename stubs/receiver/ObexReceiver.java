/*
 * Stand-in for the receiving phone of "Копировать Bluetooth": on bluecove's
 * emulated stack it makes itself discoverable, offers an OBEX Object Push
 * service (UUID 0x1105) and saves each file it is sent, under the name from
 * the NAME header, into the folder given as its argument.
 */
package receiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class ObexReceiver extends ServerRequestHandler {
    /** OBEX Object Push; the short form 1105 would be read as another UUID. */
    public static final String URL =
        "btgoep://localhost:0000110500001000800000805F9B34FB;name=OBEX Object Push";

    private File folder;

    public ObexReceiver(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        SessionNotifier notifier = (SessionNotifier) MicroeditionConnector.open(URL);
        System.out.println("OBEX Object Push on " + LocalDevice.getLocalDevice().getFriendlyName()
                + ", saving into " + args[0]);
        while (true) {
            notifier.acceptAndOpen(new ObexReceiver(new File(args[0])));
        }
    }

    public int onPut(Operation operation) {
        try {
            String name = (String) operation.getReceivedHeaders().getHeader(HeaderSet.NAME);
            InputStream in = operation.openInputStream();
            OutputStream out = new FileOutputStream(new File(folder, new File(name).getName()));
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            System.out.println("received " + name);
            return ResponseCodes.OBEX_HTTP_OK;
        } catch (IOException e) {
            return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
        }
    }
}
