// Runs Debian's prosody and the group component as the IM server of this machine (see the class comment).
package standin;

import com.lorvinia.db.DatabaseManager;
import com.lorvinia.service.ChatService;
import com.lorvinia.util.XmppConnectTool;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Starts Debian's prosody with stubs/prosody/prosody.cfg.lua (127.0.0.1, c2s on the stand-in's port
 * + 10000, which the app's xmpp.port setting is pointed at, component port + 11000; domain gsqzf, its data,
 * pid and log under target/prosody, cleared first), after registering every user of the stand-in's
 * users.tsv with the password that the app's ChatService logs in with (ChatService.password: the
 * app's login starts the chat service with the user name only), then joins the GroupComponent.
 * StartApp starts it with -Dstart.with=standin.Prosody; close() ends the app's chat connection and its
 * shared database (as the app's process ends) and stops both.
 */
public class Prosody implements Closeable {
    private static final File DATA = new File("target/prosody").getAbsoluteFile();
    /** Its ports follow the stand-in's, so that runs in other checkouts don't meet: c2s +10000, component +11000. */
    private static final int PORT = Integer.getInteger("stub.port", 18080) + 10000;
    private final Process process;
    private final GroupComponent groups;

    public Prosody(StandInServer server) throws Exception {
        File pid = new File(DATA, "prosody.pid");
        if (pid.isFile()) { // left by a run that was killed: that prosody holds the ports
            ProcessHandle old = ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pid.toPath())).trim())).orElse(null);
            if (old != null && old.info().commandLine().orElse("").contains("prosody")) {
                old.destroy();
                old.onExit().get(10, java.util.concurrent.TimeUnit.SECONDS);
            }
        }
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", PORT).close();
            } catch (java.net.ConnectException free) {
                break;
            }
            if (i == 50) {
                throw new IOException("another server holds 127.0.0.1:" + PORT);
            }
            Thread.sleep(100);
        }
        delete(DATA);
        DATA.mkdirs();
        for (Map<String, String> user : server.users()) {
            prosody(server, "prosodyctl", "register", user.get("user"), "gsqzf", ChatService.password).waitFor();
        }
        process = prosody(server, "prosody", "-F");
        for (int port : new int[] {PORT, PORT + 1000}) {
            for (int i = 0; ; i++) {
                try {
                    new Socket("127.0.0.1", port).close();
                    break;
                } catch (IOException e) {
                    if (i == 100 || !process.isAlive()) {
                        throw new IOException("prosody did not start, see " + DATA + "/prosody.log", e);
                    }
                    Thread.sleep(100);
                }
            }
        }
        groups = new GroupComponent(server, PORT + 1000);
        System.setProperty("xmpp.port", String.valueOf(PORT)); // the app's setting (XmppConnectTool)
    }

    private static Process prosody(StandInServer server, String... cmd) throws IOException {
        List<String> args = new ArrayList<String>(Arrays.asList(cmd));
        args.addAll(1, Arrays.asList("--config", new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath()));
        ProcessBuilder pb = new ProcessBuilder(args).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(DATA, "prosody.out")));
        pb.environment().put("PROSODY_DATA", DATA.getPath());
        pb.environment().put("PROSODY_STUBS", new File("stubs/prosody").getAbsolutePath());
        pb.environment().put("STUB_PORT", System.getProperty("stub.port", "18080"));
        pb.environment().put("XMPP_PORT", String.valueOf(PORT));
        pb.environment().put("XMPP_COMPONENT_PORT", String.valueOf(PORT + 1000));
        return pb.start();
    }

    private static void delete(File f) {
        File[] in = f.listFiles();
        for (int i = 0; in != null && i < in.length; i++) {
            delete(in[i]);
        }
        f.delete();
    }

    @Override
    public void close() throws IOException {
        RuntimeEnvironment.getApplication().getSharedPreferences("Area", Context.MODE_PRIVATE).edit().putString("AreaUserName", "").commit();
        XmppConnectTool.closeConnection();
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        groups.close();
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
