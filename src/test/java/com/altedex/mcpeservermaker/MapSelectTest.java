/*
 * Robolectric tests of MapSelect's pages. Submit a Map lists the world folders under
 * MINECRAFT_MAPS_FOLDER and needs a title before it compresses one; the Import and Select pages
 * hand back settings that carry the server id. Worlds are written to disk by write, and
 * removeWorlds deletes the whole folder after each test.
 */
package com.altedex.mcpeservermaker;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.altedex.mcpeservermaker.SupportTest.toast;
import static com.altedex.mcpeservermaker.SupportTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapSelectTest extends AppTest {

    /** The game's worlds folder, as MapSelect resolved it. */
    private static File worlds() {
        return new File(MapSelect.MINECRAFT_MAPS_FOLDER);
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void tapFirst(ListView list) {
        // Builds row 0's view from the adapter so performItemClick has a view to pass.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @After
    public void removeWorlds() {
        delete(worlds());
    }

    @Test
    public void submitListsWorldsAndNeedsATitle() throws Exception {
        // Only the folder that holds levelname.txt becomes a row; the empty folder and the loose
        // text file do not.
        write(new File(worlds(), "a1b2/levelname.txt"), "Castle World\n");
        new File(worlds(), "noname").mkdirs();
        write(new File(worlds(), "notes.txt"), "not a world");
        MapSelect page = open(signIn(newUser(true)), "Submit a Map");
        ListView list = (ListView) page.findViewById(R.id.listView2);
        assertEquals(1, list.getAdapter().getCount());
        // The row shows the file's first line without the trailing newline.
        assertEquals("Castle World", list.getAdapter().getItem(0));
        tapFirst(list);
        assertEquals("You forgot to enter a title for your map, this will be the world name for the person downloading it.", toast());
        type(page, R.id.editText2, "My Castle");
        // With a title typed, tapping the world starts compression.
        tapFirst(list);
        assertEquals("Compressing World...", toast());
    }

    @Test
    public void submitWithoutWorldsFinishes() throws Exception {
        // Deleting the folder leaves no worlds, so button5 closes the page.
        delete(worlds());
        MapSelect page = open(signIn(newUser(true)), "Submit a Map");
        page.findViewById(R.id.button5).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void importAndSelectPagesReturnTheSettings() throws Exception {
        String email = newUser(true);
        MainActivity main = signIn(email);
        Features features = open(main, "Import a Map");
        features.findViewById(R.id.importButton).performClick();
        // The import page is built from the intent Features started.
        MapSelect importPage = Robolectric.buildActivity(MapSelect.class, shadowOf(features).getNextStartedActivity()).setup().get();
        for (MapSelect page : new MapSelect[]{importPage, open(main, "Select a Map")}) {
            page.findViewById(R.id.returnButton).performClick();
            assertTrue(page.isFinishing());
            // Both pages finish with RESULT_OK and settings for the signed-in server.
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            SettingsPasser settings = (SettingsPasser) shadowOf(page).getResultIntent().getSerializableExtra("settings");
            assertEquals(backend.account(email).server.id, settings.serverId);
        }
    }
}
