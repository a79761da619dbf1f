/*
 * Part of the local replacement of the card site's API (stubs/server/localapi), for tests and the
 * start. Placeholder media drawn in code: card, category, mantle and splash pictures as PNG (or
 * GIF where the catalogue names a .gif), one colour per picture key so different cards differ,
 * and a minimal MP4 container for the card whose catalogue entry names a video file.
 */
package localapi;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

final class Media {

    private Media() {}

    /**
     * A picture for a catalogue path such as /images/cards/50001_t.png. The colour comes from the
     * key (the file name without its _t/_l suffix, so a card's thumbnail and large picture match);
     * the size from the folder and suffix.
     */
    static byte[] picture(String path) throws IOException {
        String file = path.substring(path.lastIndexOf('/') + 1);
        String ext = file.contains(".") ? file.substring(file.lastIndexOf('.') + 1).toLowerCase() : "png";
        String key = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        int w, h;
        if (path.contains("/cards/")) {
            boolean thumb = key.endsWith("_t");
            if (key.endsWith("_t") || key.endsWith("_l")) key = key.substring(0, key.length() - 2);
            w = thumb ? 150 : 450;
            h = thumb ? 200 : 600;
        } else if (path.contains("/categories/")) {
            w = 96; h = 96;
        } else if (path.contains("/mantles/")) {
            w = 720; h = 240;
        } else if (path.contains("/splash/") || path.contains("background")) {
            w = 480; h = 800;
        } else {
            w = 200; h = 200;
        }
        BufferedImage img = draw(key, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, ext.equals("gif") ? "gif" : "png", out)) {
            throw new IOException("no image writer for " + ext);
        }
        return out.toByteArray();
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "image/png";
    }

    /** A solid background in the key's colour, a lighter card shape and a ring on it. */
    private static BufferedImage draw(String key, int w, int h) {
        int hash = key.hashCode() * 0x9E3779B1;
        float hue = ((hash >>> 8) & 0xFFFF) / 65536f;
        Color base = Color.getHSBColor(hue, 0.55f, 0.85f);
        Color light = Color.getHSBColor(hue, 0.20f, 0.98f);
        Color dark = Color.getHSBColor(hue, 0.70f, 0.55f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        int m = Math.max(4, Math.min(w, h) / 10);
        g.setColor(light);
        g.fillRoundRect(m, m, w - 2 * m, h - 2 * m, m, m);
        g.setColor(dark);
        g.setStroke(new BasicStroke(Math.max(2, Math.min(w, h) / 30f)));
        int r = Math.min(w, h) / 3;
        g.drawOval(w / 2 - r / 2, h / 2 - r / 2, r, r);
        g.dispose();
        return img;
    }

    /**
     * A minimal, valid MP4 file: an "ftyp" box and a "moov" box holding only a movie header of
     * one second. It carries no track, so a player opens it and has nothing to show.
     */
    static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ftyp: major brand isom, minor 0x200, compatible isom, iso2, mp41
        box(out, "ftyp", concat(ascii("isom"), int32(0x200), ascii("isom"), ascii("iso2"), ascii("mp41")));
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        write(mvhd, int32(0));            // version 0, flags 0
        write(mvhd, int32(0));            // creation time
        write(mvhd, int32(0));            // modification time
        write(mvhd, int32(1000));         // timescale
        write(mvhd, int32(1000));         // duration: 1 s
        write(mvhd, int32(0x00010000));   // rate 1.0
        write(mvhd, new byte[] {0x01, 0x00}); // volume 1.0
        write(mvhd, new byte[10]);        // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix) write(mvhd, int32(v));
        write(mvhd, new byte[24]);        // pre-defined
        write(mvhd, int32(1));            // next track id
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        box(moov, "mvhd", mvhd.toByteArray());
        box(out, "moov", moov.toByteArray());
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] body) {
        write(out, int32(8 + body.length));
        write(out, ascii(type));
        write(out, body);
    }

    private static byte[] int32(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] ascii(String s) { return s.getBytes(StandardCharsets.US_ASCII); }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) write(o, p);
        return o.toByteArray();
    }

    private static void write(ByteArrayOutputStream o, byte[] b) { o.write(b, 0, b.length); }
}
