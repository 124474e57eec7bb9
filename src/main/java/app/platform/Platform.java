package app.platform;

import app.tls.BasicCertificateChainCleaner;
import app.tls.CertificateChainCleaner;
import app.tls.TrustRootIndex;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import okio.Buffer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Access to platform-specific features. Callers should be defensive when
 * invoking platform methods, since they may not be implemented on all
 * platforms.
 */
public class Platform {
    private static final Platform platform = findPlatform();
    private static final Logger logger = Logger.getLogger(OkHttpClient.class.getName());

    public static Platform getPlatform() {
        return platform;
    }

    private static Platform findPlatform() {
        Platform primary = PrimaryPlatform.createIfAvailable();
        if (primary != null) return primary;

        SecondaryPlatform secondary = SecondaryPlatform.createIfAvailable();
        if (secondary != null) return secondary;

        Platform tertiary = TertiaryPlatform.createIfAvailable();
        if (tertiary != null) return tertiary;

        // Fallback to plain old Java.
        return new Platform();
    }

    public X509TrustManager findTrustManager(SSLSocketFactory sslSocketFactory) {
        try {
            // Find sun.security.ssl.SSLContextImpl without crashing if it doesn't exist.
            Class<?> sslContextClass = Class.forName("sun.security.ssl.SSLContextImpl");

            // Find the trust manager field on the sun.security.ssl.SSLContextImpl instance.
            Object context = readField(sslSocketFactory, sslContextClass, "context");
            if (context == null) return null;
            return readField(context, X509TrustManager.class, "trustManager");
        } catch (ClassNotFoundException e) {
            return null; // Failed to find sun.security.ssl.SSLContextImpl.
        }
    }

    /**
     * Does nothing by default; subclasses may override.
     */
    public void configureTlsSocket(SSLSocket sslSocket) {
    }

    /**
     * Configure TLS extensions on {@code sslSocket}.
     */
    public void configureTlsSocketProtocols(SSLSocket sslSocket, String sni, List<Protocol> protocols) {
    }

    /**
     * Returns the negotiated protocol, or null if no protocol was negotiated.
     */
    public String getSelectedProtocol(SSLSocket socket) {
        return null;
    }

    public void connectSocket(Socket socket, InetSocketAddress address,
                              int connectTimeout) throws IOException {
        socket.connect(address, connectTimeout);
    }

    public void log(int level, String message, Throwable t) {
        Level logLevel = (level == 5) ? Level.WARNING : Level.INFO;
        logger.log(logLevel, message, t);
    }

    public Object createAllocationSite(String callStackTrace) {
        return logger.isLoggable(Level.FINE) ? new Throwable(callStackTrace) : null;
    }

    public void logAllocationWarning(String callStackTrace, Object allocationSite) {
        String logMessage = callStackTrace;

        if (allocationSite == null) {
            logMessage += " To see where this was allocated, set the OkHttpClient logger level to "
                    + "FINE: Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);";
        }

        log(5, logMessage, (Throwable) allocationSite);
    }

    public boolean isCleartextPermitted(String hostname) {
        return true;
    }

    public Platform() {
    }

    /**
     * Reads the field named {@code fieldName} from {@code context} or its superclasses and returns
     * it if it is an instance of {@code fieldType}. If no such field exists, the lookup is retried
     * on the object held in a field named "delegate".
     */
    static <T> T readField(Object context, Class<T> fieldType, String fieldName) {
        for (Class<?> c = context.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);

                Object value = field.get(context);
                if (value == null || !fieldType.isInstance(value)) return null;

                return fieldType.cast(value);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new AssertionError();
            }
        }

        // Didn't find the field we wanted. As a last gasp attempt, try to find the value on a delegate.
        if (!fieldName.equals("delegate")) {
            Object delegate = readField(context, Object.class, "delegate");
            if (delegate != null) return readField(delegate, fieldType, fieldName);
        }

        return null;
    }

    /**
     * Encode the protocols for use as an ALPN in an SSL/TLS handshake.  This format consists of a
     * length-prefixed byte string for each protocol.
     */
    static byte[] encodeProtocols(List<Protocol> protocols) {
        Buffer out = new Buffer();
        for (int i = 0, size = protocols.size(); i < size; i++) {
            Protocol protocol = protocols.get(i);
            if (protocol == Protocol.HTTP_1_0) continue; // No HTTP/1.0 in ALPN.
            out.writeByte(protocol.toString().length());
            out.writeUtf8(protocol.toString());
        }
        return out.readByteArray();
    }

    public static List<String> toProtocolStrings(List<Protocol> protocols) {
        List<String> result = new ArrayList<>(protocols.size());
        for (int i = 0, size = protocols.size(); i < size; i++) {
            Protocol protocol = protocols.get(i);
            if (protocol == Protocol.HTTP_1_0) continue; // No HTTP/1.0 in protocol strings.
            result.add(protocol.toString());
        }

        return result;
    }
    
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        return new BasicCertificateChainCleaner(TrustRootIndex.get(trustManager));
    }
}
