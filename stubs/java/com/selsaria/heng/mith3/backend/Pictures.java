/*
 * Placeholder pictures of the backend stand-in (BackendServer), drawn on demand and kept.
 * "<SN>-<k>" of a clothes item in the data file: k 2-6 the layers (transparent, 300x600, one shape
 * in the item's colour where that garment sits on the model; the model's layer 2 is its body and
 * layer 1 its hair, a background is filled whole), k 1 the catalog picture and k p the photo (the
 * garment on white / light grey), k c the colour swatch. Any other name: one circle in a colour
 * derived from the name.
 */
package com.selsaria.heng.mith3.backend;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class Pictures {
    static final int W = 300;
    static final int H = 600;

    private final Map<String, JSONObject> bySn;
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    Pictures(Map<String, JSONObject> bySn) {
        this.bySn = bySn;
    }

    byte[] png(String name) throws IOException {
        byte[] png = cache.get(name);
        if (png == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(draw(name), "png", out);
            png = out.toByteArray();
            cache.put(name, png);
        }
        return png;
    }

    private BufferedImage draw(String name) {
        int dash = name.lastIndexOf('-');
        JSONObject item = dash > 0 ? bySn.get(name.substring(0, dash)) : null;
        if (item == null) {
            Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
            BufferedImage img = new BufferedImage(400, 500, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = graphics(img, new Color(245, 240, 235));
            g.setColor(color);
            g.fill(new Ellipse2D.Double(80, 130, 240, 240));
            return img;
        }
        Color color = Color.decode(item.optString("Color", "#888888"));
        String sn = item.optString("SN");
        String k = name.substring(dash + 1);
        if (k.equals("c")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            graphics(img, color);
            return img;
        }
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
        char letter = sn.charAt(11);
        Graphics2D g = graphics(img, letter == 'M' ? null : k.equals("1") ? Color.WHITE : k.equals("p") ? new Color(235, 235, 235) : null);
        if (letter == 'Z') {
            g.setColor(color);
            g.fillRect(0, 0, W, H);
        } else if (letter == 'M') {
            g.setColor(k.equals("1") ? color.darker().darker().darker() : color);
            g.fill(k.equals("1") ? union(e(.40, .03, .60, .10), r(.40, .05, .44, .20), r(.56, .05, .60, .20))
                    : union(e(.42, .04, .58, .16), r(.47, .15, .53, .20), r(.36, .19, .64, .50),
                    r(.28, .20, .35, .50), r(.65, .20, .72, .50), r(.38, .50, .49, .93), r(.51, .50, .62, .93)));
        } else {
            g.setColor(color);
            g.fill(shape(letter, sn.charAt(13), k.length() == 1 && Character.isDigit(k.charAt(0)) && k.charAt(0) > '1' ? k.charAt(0) - '0' : 2));
        }
        return img;
    }

    /** The garment's place on the model; kind varies the cut as the rules' kinds mean it. */
    private static Shape shape(char letter, char variant, int kind) {
        switch (letter) {
            case 'T':
                return kind == 3 ? r(.38, .19, .62, .45) : kind == 4 ? r(.33, .19, .67, .42)
                        : kind == 5 ? r(.33, .19, .67, .56) : kind == 6 ? r(.34, .19, .66, .52) : r(.33, .19, .67, .46);
            case 'P':
                return union(r(.37, .46, .63, .52), r(.37, .46, .49, .92), r(.51, .46, .63, .92));
            case 'S':
                return kind == 4 ? trapezoid(.37, .63, .44, .31, .69, .62) : trapezoid(.37, .63, .46, .30, .70, .66);
            case 'D':
                return kind == 4 ? trapezoid(.38, .62, .19, .29, .71, .72)
                        : kind == 6 ? trapezoid(.36, .64, .19, .26, .74, .86) : trapezoid(.36, .64, .19, .28, .72, .72);
            case 'C':
                double bottom = variant == '2' ? .80 : .58;
                return union(r(.29, .18, .45, bottom), r(.55, .18, .71, bottom), r(.26, .19, .31, .50), r(.69, .19, .74, .50));
            case 'X':
                return union(e(.35, .91, .49, .96), e(.51, .91, .65, .96));
            case 'W':
                return r(.40, .16, .60, .22);
            case 'B':
                return r(.70, .42, .82, .54);
            default:
                return union(e(.42, .085, .49, .115), e(.51, .085, .58, .115), r(.49, .095, .51, .102));
        }
    }

    private static Graphics2D graphics(BufferedImage img, Color background) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        return g;
    }

    private static Shape r(double x0, double y0, double x1, double y1) {
        return new Rectangle2D.Double(x0 * W, y0 * H, (x1 - x0) * W, (y1 - y0) * H);
    }

    private static Shape e(double x0, double y0, double x1, double y1) {
        return new Ellipse2D.Double(x0 * W, y0 * H, (x1 - x0) * W, (y1 - y0) * H);
    }

    private static Shape trapezoid(double topLeft, double topRight, double top, double bottomLeft, double bottomRight, double bottom) {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(topLeft * W, top * H);
        p.lineTo(topRight * W, top * H);
        p.lineTo(bottomRight * W, bottom * H);
        p.lineTo(bottomLeft * W, bottom * H);
        p.closePath();
        return p;
    }

    private static Shape union(Shape... shapes) {
        Area area = new Area();
        for (Shape s : shapes) {
            area.add(new Area(s));
        }
        return area;
    }
}
