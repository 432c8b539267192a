/*
 * Runs a process-wide console, got through getMainConsole. startWithShell binds a server socket
 * and starts an accept thread, which starts one more thread per client; each client thread
 * registers its writer in mClients, reads lines, and for every non-blank line blocks while
 * executeOnMainThread runs the matching command on the main thread through a FutureTask. stop
 * closes the server socket and all client sockets, which ends the accept loop and every read loop.
 * writeMessage can be called from any thread and reaches the clients currently in mClients.
 */
package net.jalsavo.papyrus.console;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import net.jalsavo.papyrus.basekit.BaseKit;

/**
 * The developer console: a line shell on a TCP port of this machine's loopback. Each line is split
 * into arguments at white space; the first picks the shell's command of that name, which runs on
 * the main thread, and its answer is written back. Log messages go to every connected client.
 */
public class MainConsole {
    private static final String TAG = "MainConsole";

    public interface Shell {
        ArrayList<ShellCommand> getCommands();
    }

    private static MainConsole sMainConsole;

    private Shell mShell;
    private ServerSocket mServerSocket;
    /**
     * Socket to writer for each live client; concurrent so writeMessage can iterate from any
     * thread while client threads add and remove themselves.
     */
    private final ConcurrentHashMap<Socket, PrintWriter> mClients = new ConcurrentHashMap<Socket, PrintWriter>();

    public static synchronized MainConsole getMainConsole() {
        if (sMainConsole == null) {
            sMainConsole = new MainConsole();
        }
        return sMainConsole;
    }

    public synchronized void startWithShell(Shell shell, int port) {
        mShell = shell;
        try {
            // Binds to the loopback address only; a backlog of 0 makes Java use its default queue
            // length. On failure the console stays unstarted, though the shell is already stored.
            mServerSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            Log.w(TAG, "cannot listen on port " + port, e);
            return;
        }
        // Copied to a local so the accept thread keeps its own socket even after stop sets the
        // field to null.
        final ServerSocket serverSocket = mServerSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = serverSocket.accept();
                        // One thread per client, so a long read on one connection does not hold up
                        // accepting others.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serveClient(socket);
                            }
                        }, TAG).start();
                    }
                } catch (IOException e) {
                    // The server socket was closed by stop().
                }
            }
        }, TAG).start();
    }

    public synchronized void stop() {
        if (mServerSocket != null) {
            closeQuietly(mServerSocket);
            mServerSocket = null;
        }
        // Closing each client socket makes its blocked readLine throw, and that client's finally
        // block removes it as well.
        for (Socket socket : mClients.keySet()) {
            closeQuietly(socket);
        }
        mClients.clear();
    }

    /**
     * Writes the message as a line to every connected client.
     */
    public void writeMessage(String message) {
        for (PrintWriter writer : mClients.values()) {
            writer.println(message);
        }
    }

    private void serveClient(Socket socket) {
        try {
            // Autoflush sends each println from writeMessage at once; print does not flush, hence
            // the explicit flush after each answer.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Registered only after both streams are open, so writeMessage never sees a client
            // without a writer.
            mClients.put(socket, writer);
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first keeps split from yielding an empty first argument: "  help x "
                // becomes [help, x].
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                // This client thread waits here until the main thread has run the command.
                String answer = executeOnMainThread(new ArrayList<String>(Arrays.asList(line.split("\\s+"))));
                if (answer != null) {
                    // Adds a newline only when the answer lacks one, so "ok" is sent as "ok\n" and
                    // "ok\n" unchanged.
                    writer.print(answer.endsWith("\n") ? answer : answer + "\n");
                    writer.flush();
                }
            }
        } catch (IOException e) {
            // The client went away or the console was stopped.
        } finally {
            mClients.remove(socket);
            closeQuietly(socket);
        }
    }

    private String executeOnMainThread(final ArrayList<String> args) {
        FutureTask<String> task = new FutureTask<String>(() -> executeWithArgs(args));
        // task.get waits for the main thread; a command that throws comes back as
        // ExecutionException and is answered as an "Error: " line.
        BaseKit.performBlockOnMainThread(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            return "Error: " + e.getCause();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // Null means the client gets no answer for this line.
            return null;
        }
    }

    private String executeWithArgs(ArrayList<String> args) {
        StringBuilder names = new StringBuilder();
        for (ShellCommand command : mShell.getCommands()) {
            // The first command whose name equals the first argument wins. names collects only the
            // commands passed over, so it is complete only on the unknown path: commands help and
            // log with input "foo" give "Unknown command: foo\nCommands: help log\n".
            if (command.getCommand().equals(args.get(0))) {
                return command.executeWithArgs(args);
            }
            names.append(' ').append(command.getCommand());
        }
        return String.format("Unknown command: %s\nCommands:%s\n", args.get(0), names);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
