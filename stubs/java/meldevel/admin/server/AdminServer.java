// Part of the stand-in for the Meldevel admin server (which cannot be had): the HTTP end point the client posts packets to.
package meldevel.admin.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Takes a Java-serialized Packet POSTed to any path, creates the bean its class name names, calls the
 * bean's {@code <function>(Packet)} and sends back the response packet. The session key travels in the
 * cookie MELDEVEL_SESSION. Requests are handled one at a time.
 */
public class AdminServer {
    public static final String SESSION_COOKIE = "MELDEVEL_SESSION";
    private final HttpServer mserver;
    private final Store mstore;

    private AdminServer(HttpServer server, Store store) {
        mserver = server;
        mstore = store;
    }

    /** Starts a server on 127.0.0.1 with a fresh store from the seed; port 0 takes a free port. */
    public static AdminServer start(int iPort) throws IOException {
        Store store = Store.load();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
        AdminServer admin = new AdminServer(server, store);
        server.createContext("/", admin::handle);
        server.start();
        return admin;
    }

    public int getPort() {
        return mserver.getAddress().getPort();
    }

    public void stop() {
        mserver.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Packet request;
            try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
                request = (Packet) in.readObject();
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            String strKey = getCookie(exchange);
            Packet response;
            Session session;
            synchronized (mstore) {
                mstore.dropExpiredSessions();
                session = mstore.getSession(strKey);
                Bean bean = null;
                try {
                    boolean bLogin = PermissionBean.class.getName().equals(request.getClassName())
                            && "login".equals(request.getFunctionName());
                    if (session == null && !bLogin) {
                        throw new AppException("MELDEVEL-00025");
                    }
                    Class cls = Class.forName(request.getClassName(), false, AdminServer.class.getClassLoader());
                    if (!Bean.class.isAssignableFrom(cls)) {
                        throw new ClassNotFoundException(request.getClassName() + " is not a bean");
                    }
                    Method method = cls.getMethod(request.getFunctionName(), Packet.class);
                    bean = (Bean) cls.getDeclaredConstructor().newInstance();
                    bean.init(mstore, session, exchange.getRemoteAddress().getAddress().getHostAddress());
                    Object obj = method.invoke(bean, request);
                    if (obj instanceof Packet) {
                        response = (Packet) obj;
                    } else {
                        response = new Packet();
                        response.setReturn(obj);
                    }
                } catch (Throwable e) {
                    Throwable ex = e instanceof InvocationTargetException ? e.getCause() : e;
                    if (!(ex instanceof AppException)) {
                        System.err.println("AdminServer: " + request.getClassName() + "." + request.getFunctionName()
                                + ": " + ex);
                        ex = new AppException("MELDEVEL-00001", ex.getMessage() == null ? ex.toString() : ex.getMessage());
                    }
                    response = new Packet();
                    response.setReturn(ex);
                }
                if (bean != null) {
                    session = bean.getSession();
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(response);
            }
            if (session != null && !session.getKey().equals(strKey)) {
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session.getKey() + "; Path=/; HttpOnly");
            }
            exchange.getResponseHeaders().add("Content-Type", "application/x-java-serialized-object");
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                bytes.writeTo(out);
            }
        } finally {
            exchange.close();
        }
    }

    /** The MELDEVEL_SESSION cookie's value, or null. */
    private static String getCookie(HttpExchange exchange) {
        String strCookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (strCookie != null) {
            for (String str : strCookie.split(";")) {
                str = str.trim();
                if (str.startsWith(SESSION_COOKIE + "=")) {
                    return str.substring(SESSION_COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int iPort = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        AdminServer server = start(iPort);
        System.out.println("Meldevel admin server stand-in listening on http://127.0.0.1:" + server.getPort());
    }
}
