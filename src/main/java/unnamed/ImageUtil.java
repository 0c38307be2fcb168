/*
 * Loads images and raw bytes bundled as classpath resources and fits images to the screen size.
 * Each resource is read whole, then a length-dependent number of bytes at each end is exchanged
 * before use. configure must run first: it stores the screen size, the reference size that
 * loadScaledImage compares against, and the per-axis factors used by scaleWidth and scaleHeight.
 * loadScaledImage decodes through loadImage and, when the sizes differ, resamples with one uniform
 * factor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageUtil {
    private static float scaleX;
    private static float scaleY;
    private static int screenWidth;
    private static int screenHeight;
    private static int designWidth;
    private static int designHeight;
    public static Class callerClass;

    /**
     * The designWidth and designHeight fields receive refWidth and refHeight. scaleX and scaleY,
     * however, divide the screen size by the designWidth and designHeight arguments, so the two
     * pairs can differ.
     */
    public static void configure(int screenWidth, int screenHeight, int designWidth, int designHeight, int refWidth,
            int refHeight) {
        ImageUtil.screenWidth = screenWidth;
        ImageUtil.screenHeight = screenHeight;
        ImageUtil.designWidth = refWidth;
        ImageUtil.designHeight = refHeight;
        scaleX = ImageUtil.screenWidth / (float) designWidth;
        scaleY = ImageUtil.screenHeight / (float) designHeight;
    }

    /**
     * Truncates toward zero: with scaleX 1.5, a logical width of 7 becomes 10.
     */
    public static int scaleWidth(int logicalWidth) {
        return (int) (scaleX * logicalWidth);
    }

    public static int scaleHeight(int logicalHeight) {
        return (int) (scaleY * logicalHeight);
    }

    public static Image loadScaledImage(String path) {
        Image origImage = null;
        try {
            origImage = loadImage(path);
            // Resampling happens only when the screen size differs from the stored reference size;
            // otherwise the decoded image is returned unchanged.
            if (screenWidth != designWidth || screenHeight != designHeight) {
                float sx = screenWidth / (float) designWidth;
                float sy = screenHeight / (float) designHeight;
                // After these two lines both factors hold the smaller value, so the aspect ratio
                // is kept. For example, a 240x320 screen against 176x220 gives 1.3636 and 1.4545,
                // and both become 1.3636.
                sx = sx < sy ? sx : sy;
                sy = sx < sy ? sx : sy;

                int imgWidth = origImage.getWidth();
                int imgHeight = origImage.getHeight();
                int[] origRaw = new int[imgWidth * imgHeight];
                int[] scaledRaw = new int[(int) (imgWidth * sx) * (int) (imgHeight * sy)];
                origImage.getRGB(origRaw, 0, imgWidth, 0, 0, imgWidth, imgHeight);
                scaledRaw = resample(origRaw, scaledRaw, imgWidth, (int) (imgWidth * sx));
                origImage = Image.createRGBImage(scaledRaw, (int) (imgWidth * sx), (int) (imgHeight * sy), true);
                System.gc();
            }
        } catch (Exception e) {
            // On failure, whatever origImage held is returned: the unscaled image or null.
            e.printStackTrace();
        }
        return origImage;
    }

    // Nearest-neighbour scaling; opaque white pixels become transparent.
    private static int[] resample(int[] original, int[] scaled, final int width, final int scaledWidth) {
        // Each target pixel takes the source pixel at x*(width-1)/(scaledWidth-1) with integer
        // division, so the first and last columns map onto each other. For example, a 10-wide
        // source scaled to 5 picks columns 0, 2, 4, 6 and 9.
        final int originalHeight = original.length / width;
        final int scaledHeight = scaled.length / scaledWidth;

        for (int x = 0; x < scaledWidth; x++) {
            for (int y = 0; y < scaledHeight; y++) {
                int pixel = original[(int) Math.floor(x * (width - 1) / (scaledWidth - 1))
                        + (int) Math.floor(y * (originalHeight - 1) / (scaledHeight - 1)) * width];
                // Opaque white becomes fully transparent white, which createRGBImage with alpha
                // enabled treats as see-through.
                if (pixel == 0xffffffff) {
                    scaled[x + y * scaledWidth] = 0x00FFFFFF;
                } else {
                    scaled[x + y * scaledWidth] = pixel;
                }
            }
        }

        return scaled;
    }

    public static Image loadImage(String path) {
        Image image = null;
        try {
            // callerClass is filled on first use and shared with loadBytes; resources are looked
            // up through the Class object of java.lang.Class.
            InputStream in = (callerClass != null ? callerClass : (callerClass = classForName("java.lang.Class"))).getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            // available() is taken as the whole file length, so the read depends on the stream
            // reporting its full size up front.
            int fileLength = dis.available();
            byte[] imageData = new byte[fileLength];
            dis.readFully(imageData, 0, fileLength);
            dis.close();

            // Resources are stored with bytes at both ends swapped; the count depends on the length
            int maxLength = 0;
            // For example, a 150-byte resource swaps 50 + 150 % 20 = 60 bytes at each end, so byte
            // 0 trades places with byte 149.
            if (fileLength < 100) {
                maxLength = 10 + fileLength % 10;
            } else if (fileLength < 200) {
                maxLength = 50 + fileLength % 20;
            } else if (fileLength < 300) {
                maxLength = 80 + fileLength % 20;
            } else {
                maxLength = 100 + fileLength % 50;
            }
            for (int i = 0; i < maxLength; i++) {
                byte b = imageData[i];
                imageData[i] = imageData[fileLength - i - 1];
                imageData[fileLength - i - 1] = b;
            }
            image = Image.createImage(imageData, 0, fileLength);
            System.gc();
        } catch (Exception e) {
            // Any failure, including a missing resource, is printed and null is returned.
            System.out.println("Image " + path + " ist nicht verschlüsselt!!");
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Same read and swap as loadImage, but the bytes are returned undecoded, and null is returned
     * on failure without a stack trace.
     */
    public static byte[] loadBytes(String file) {
        byte[] imageData = null;
        try {
            InputStream in = (callerClass != null ? callerClass : (callerClass = classForName("java.lang.Class")))
                    .getResourceAsStream(file);
            DataInputStream dis = new DataInputStream(in);
            int fileLength = dis.available();
            imageData = new byte[fileLength];
            dis.readFully(imageData, 0, fileLength);
            dis.close();

            // Resources are stored with bytes at both ends swapped; the count depends on the length
            int maxLength = 0;
            if (fileLength < 100) {
                maxLength = 10 + fileLength % 10;
            } else if (fileLength < 200) {
                maxLength = 50 + fileLength % 20;
            } else if (fileLength < 300) {
                maxLength = 80 + fileLength % 20;
            } else {
                maxLength = 100 + fileLength % 50;
            }
            for (int i = 0; i < maxLength; i++) {
                byte b = imageData[i];
                imageData[i] = imageData[fileLength - i - 1];
                imageData[fileLength - i - 1] = b;
            }
        } catch (Exception e) {
            System.out.println("Image " + file + " ist nicht verschlüsselt!!!");
        }
        return imageData;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no try
     * block.
     */
    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
