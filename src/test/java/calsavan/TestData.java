package calsavan;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test data made in code.
 */
public class TestData
{
    /** Numbers as single octets, strings in ISO-8859-1 and byte arrays, one after another. */
    public static byte[] bytes(Object... parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof Number)
                out.write(((Number) p).intValue());
            else if (p instanceof String)
                out.writeBytes(((String) p).getBytes(StandardCharsets.ISO_8859_1));
            else
                out.writeBytes((byte[]) p);
        }
        return out.toByteArray();
    }

    /** n letters, a to z over and over. */
    public static String text(int n)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append((char) ('a' + i % 26));
        return sb.toString();
    }

    /** White, with one black pixel at the top left. */
    public static BufferedImage image(int w, int h)
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, (x == 0 && y == 0) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
        return img;
    }
}
