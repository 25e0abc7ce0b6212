/*
 * Stand-in for the app's backend (server side): reads the file out of a multipart/form-data
 * upload sent to the stand-in server.
 */
package server;

import java.nio.charset.StandardCharsets;

final class Multipart {

    private Multipart() {
    }

    /**
     * The bytes of the part named {@code field}, else of the first part that carries a file name;
     * null when the body holds neither or is not multipart.
     */
    static byte[] file(String contentType, byte[] body, String field) {
        String boundary = boundary(contentType);
        if (boundary == null) return null;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] firstFile = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
            if (next < 0) break;
            byte[] data = new byte[next - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = param(headers, "name");
            if (field.equals(name)) return data;
            if (firstFile == null && param(headers, "filename") != null) firstFile = data;
            pos = next + 2;
        }
        return firstFile;
    }

    private static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) return null;
        String b = param(contentType, "boundary");
        return b == null || b.isEmpty() ? null : b;
    }

    /** Value of key=value or key="value" in a header line (case-insensitive key). */
    private static String param(String header, String key) {
        for (String piece : header.split("[;\r\n]")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
