package fenrelia.smartlauncher.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Bitmap filled(int color) {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void clampsAndSearches() {
        assertEquals(10, tool.between(15, 0, 10));
        assertEquals(0, tool.between(-3, 0, 10));
        assertEquals(1, tool.getIndex(new int[]{3, 5, 5}, 5));
        assertEquals(-1, tool.getIndex(new int[]{3}, 5));
    }

    @Test
    public void copyFileReplacesTheTarget() throws Exception {
        File from = new File(app.getFilesDir(), "from");
        File to = new File(app.getFilesDir(), "to");
        Files.write(from.toPath(), "new".getBytes());
        Files.write(to.toPath(), "older and longer".getBytes());
        tool.copyFile(from, to);
        assertArrayEquals("new".getBytes(), Files.readAllBytes(to.toPath()));
    }

    @Test
    public void bitmapIsWrittenAndReadBack() {
        assertEquals(0, tool.writeBitmapToFile(app, "dir/red.jpg", filled(Color.RED)));
        Bitmap read = tool.readBitmapFromFile(app, "dir/red.jpg");
        assertEquals(8, read.getWidth());
        assertTrue(Color.red(read.getPixel(4, 4)) > 240);
        assertNull(tool.readBitmapFromFile(app, "dir/missing.jpg"));
    }

    @Test
    public void mergeBitmapsTilesInOrder() {
        Bitmap merged = tool.mergeBitmaps(app, new Bitmap[]{filled(Color.RED), null, filled(Color.BLUE)});
        assertEquals(144, merged.getWidth());
        assertEquals(Color.RED, merged.getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, merged.getPixel(100, 10));
        assertEquals(Color.BLUE, merged.getPixel(10, 100));
        assertEquals(Color.TRANSPARENT, merged.getPixel(100, 100));
    }

    @Test
    public void validatesEmail() {
        assertFalse(tool.isValidEmail(""));
        assertFalse(tool.isValidEmail("name@"));
        assertTrue(tool.isValidEmail("name@example.com"));
    }

    @Test
    public void dbFlagIsTakenAndReleased() {
        assertTrue(tool.dbGet(app));
        assertFalse(tool.dbGet(app));
        tool.dbRelease(app);
        assertTrue(tool.dbGet(app));
    }
}
