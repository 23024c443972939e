// Part of the backend stand-in: the bytes of the files it hands out (made up from the file name), the multipart
// parsing of Qiniu form uploads, and the hashes both need.
package com.dorvalix.stubs.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class BackendFiles {
    private static final Map<String, byte[]> CACHE = new HashMap<>();

    private BackendFiles() {
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".flv")) return "video/x-flv";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** The bytes of a generated file, or null when the name has no known kind. */
    static synchronized byte[] make(String name) throws IOException {
        byte[] b = CACHE.get(name);
        if (b != null) return b;
        String t = type(name);
        if (t.startsWith("image/")) b = image(name);
        else if (t.startsWith("video/")) b = media(name, "\0\0\0\u0018ftypisom\0\0\u0002\0isomiso2", 192 * 1024);
        else if (t.startsWith("audio/")) b = media(name, "ID3\u0003\0\0\0\0\0\0", 96 * 1024);
        else if (t.endsWith("pdf")) b = pdf(name);
        else if (t.endsWith("archive")) b = apk(name);
        else return null;
        CACHE.put(name, b);
        return b;
    }

    private static byte[] image(String name) throws IOException {
        int w = 400, h = 300;
        if (name.startsWith("cover") || name.startsWith("intro") || name.startsWith("replay")) { w = 640; h = 360; }
        else if (name.startsWith("head") || name.startsWith("cate") || name.startsWith("qr")) { w = 200; h = 200; }
        else if (name.startsWith("ad")) { w = 750; h = 300; }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.darker());
        for (int x = -h; x < w; x += 40) g.fillPolygon(new int[]{x, x + 20, x + 20 + h, x + h}, new int[]{0, 0, h, h}, 4);
        g.setColor(Color.WHITE);
        g.fillOval(w / 2 - h / 6, h / 3, h / 3, h / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] media(String name, String head, int size) {
        byte[] b = new byte[size];
        byte[] h = head.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(h, 0, b, 0, h.length);
        for (int i = h.length; i < size; i++) b[i] = (byte) (i * 31 + name.length());
        return b;
    }

    private static byte[] pdf(String name) {
        String text = "(Handout " + name.replaceAll("[()\\\\]", "") + ") Tj";
        String stream = "BT /F1 18 Tf 60 760 Td " + text + " ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            at[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) sb.append(String.format("%010d 00000 n \n", a));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(("<!-- update package " + name + " -->").getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.write(media(name, "dex\n035\0", 4096));
        }
        return out.toByteArray();
    }

    /** The parts of a multipart/form-data body, by field name. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return parts;
        String boundary = "--" + contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int pos = s.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (s.startsWith("--", start)) break;
            int next = s.indexOf("\r\n" + boundary, start);
            if (next < 0) break;
            String part = s.substring(start + 2, next);
            int sep = part.indexOf("\r\n\r\n");
            if (sep >= 0) {
                String head = part.substring(0, sep);
                int ni = head.indexOf("name=\"");
                if (ni >= 0) {
                    String field = head.substring(ni + 6, head.indexOf('"', ni + 6));
                    parts.put(field, part.substring(sep + 4).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            pos = next + 2;
        }
        return parts;
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Uppercase hex of SHA-1 over the strings sorted and joined, as the app's Tools signs. */
    static String sign(String... parts) {
        String[] p = parts.clone();
        Arrays.sort(p);
        StringBuilder sb = new StringBuilder();
        for (byte b : sha1(String.join("", p).getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** Qiniu's etag of a file smaller than one block: url-safe base64 of 0x16 and its SHA-1. */
    static String etag(byte[] data) {
        byte[] h = new byte[21];
        h[0] = 0x16;
        System.arraycopy(sha1(data), 0, h, 1, 20);
        return Base64.getUrlEncoder().encodeToString(h);
    }
}
