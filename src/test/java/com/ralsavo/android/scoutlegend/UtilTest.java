/*
 * Covers helpers outside the screens. DownloadImageTask is run against a local HTTP server, for
 * one found picture and one missing path. Every resource name that code builds with String.format
 * is checked to resolve. TrophyCharacterListAdapter's rows are checked for a hatched, a locked and
 * an open egg.
 */
package com.ralsavo.android.scoutlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.android.babyadopter.entities.TrophyCharacter;
import com.ralsavo.android.babyadopter.entities.TrophyCharacterContainerType;
import com.ralsavo.android.util.DownloadImageTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * The callback wraps the bitmap in a one-element array, so a null bitmap that was delivered
     * differs from no callback yet. The wait is up to 250 settles of about 100 ms each; if no
     * callback comes, the method gives null.
     */
    private static Bitmap[] download(String url) throws Exception {
        AtomicReference<Bitmap[]> result = new AtomicReference<>();
        new DownloadImageTask(bitmap -> result.set(new Bitmap[] {bitmap})).execute(url);
        for (int i = 0; i < 250 && result.get() == null; i++) TestSupport.settle();
        return result.get();
    }

    @Test
    public void downloadsAPictureAndGivesNullOnFailure() throws Exception {
        // The path is relative, so the tests must run from the module root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/coin.png"));
        // Port 0 lets the system pick a free port, which is read back when the base address is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/coin.png", exchange -> {
            // The length sent is the file's exact size, so the client reads the whole body.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Bitmap[] picture = download(base + "/coin.png");
            // The decoded coin is 48 pixels wide.
            assertEquals(48, picture[0].getWidth());
            // No context matches this path, so the server answers 404 and the task delivers a null
            // bitmap.
            assertNull(download(base + "/missing.png")[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void everyNameBuiltAtRunTimeNamesAResource() {
        Resources res = TestSupport.app().getResources();
        String pkg = TestSupport.app().getPackageName();
        // A lookup gives 0 when no resource has that name. The owned loop turns 0 to 7 into three
        // bits, since >> binds tighter than &. For example, owned 6 gives 0, 1 and 1, which makes
        // char_1_2_0_1_1.
        for (int scout = 1; scout <= 2; scout++) {
            assertTrue(res.getIdentifier(String.format("char_%d_0_0_0_0", scout), "layout", pkg) != 0);
            for (int option = 1; option <= 2; option++) {
                for (String piece : new String[] {"clothes", "shoes", "hats", "acc"})
                    assertTrue(res.getIdentifier(String.format("optn_%s_%d_%d", piece, scout, option), "drawable", pkg) != 0);
                for (int owned = 0; owned < 8; owned++)
                    assertTrue(res.getIdentifier(String.format("char_%d_%d_%d_%d_%d", scout, option, owned & 1, owned >> 1 & 1, owned >> 2), "layout", pkg) != 0);
            }
        }
        // Eggs 1 to 7 each need a drawable for every crack stage from 1 to 3.
        for (int egg = 1; egg <= 7; egg++)
            for (int cracks = 1; cracks <= 3; cracks++)
                assertTrue(res.getIdentifier(String.format("egg%d_%d", egg, cracks), "drawable", pkg) != 0);
    }

    @Test
    public void trophyRowsShowHatchedLockedAndOpenEggs() {
        TrophyCharacter[] characters = {
                new TrophyCharacter(2, "hatched", TrophyCharacterContainerType.EggGreenDots, 0, 100, 0, R.string.trophy2name, R.drawable.trophycharacter2_0, R.string.egg2, R.drawable.egg2_0),
                new TrophyCharacter(8, "locked", TrophyCharacterContainerType.EggGreenYellow, 500, 200, 0, R.string.trophy8name, R.drawable.trophycharacter8_0, R.string.egg5, R.drawable.egg5_0),
                new TrophyCharacter(4, "open", TrophyCharacterContainerType.EggFourBands, 0, 200, 0, R.string.trophy4name, R.drawable.trophycharacter4_0, R.string.egg3, R.drawable.egg3_0)};
        TrophyCharacterListAdapter adapter = new TrophyCharacterListAdapter(characters, 2 + 1, 300);
        FrameLayout parent = new FrameLayout(TestSupport.app());
        // Each row's expected name and description, in order. Only the locked egg has a
        // description, and it shows its XP requirement of 500.
        String[][] expected = {{"Mister Zachary", ""}, {"A green and yellow egg", "Locked\nXP: 500"}, {"An egg with four bands", ""}};
        for (int i = 0; i < characters.length; i++) {
            // A null convertView makes getView inflate a new row, and parent supplies its layout
            // parameters.
            View row = adapter.getView(i, null, parent);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.lblItemName)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.lblItemDescription)).getText().toString());
            assertTrue(((ImageView) row.findViewById(R.id.imgItem)).getDrawable() != null);
        }
        // The open egg's row shows no check mark.
        assertNull(((ImageView) adapter.getView(2, null, parent).findViewById(R.id.imgCheck)).getDrawable());
    }
}
