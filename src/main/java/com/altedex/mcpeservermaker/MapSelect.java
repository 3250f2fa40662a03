/*
 * Shows one of three screens chosen by the "page" string extra. On the "submit" page it lists the
 * worlds in the external-storage worlds folder, each shown by the name read from its
 * levelname.txt. The settings object received under "settings" is held and handed back unchanged
 * as the activity result when the return button is pressed. Choosing a listed world first requires
 * a title in the text field, then resolves the shown name back to its folder through a
 * name-to-folder map built while loading. Pages that finish onCreate set a custom action bar view
 * and send a screen-view analytics hit.
 */
package com.altedex.mcpeservermaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altedex.mcpeservermaker.analytics.AnalyticsTrackers;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapSelect extends AppCompatActivity {
    private ListView listView;
    private EditText mapTitle;
    private SettingsPasser passer;
    /**
     * Placeholder array; the submit page replaces it before building the list adapter, so the
     * adapter only ever sees the names read from the worlds.
     */
    String[] wordlist = { "No Maps Found" };
    /**
     * Each world is a subfolder of this path, and the trailing slash lets a folder name be
     * appended directly, e.g. base + "abc" + "/levelname.txt".
     */
    public static final String MINECRAFT_MAPS_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/games/com.mojang/minecraftWorlds/";
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Stored as received and returned as-is by the return button; it is null when the caller
        // sent no "settings" extra.
        passer = (SettingsPasser) getIntent().getSerializableExtra("settings");
        String pageToLoad = getIntent().getStringExtra("page");
        // getStringExtra returns null when the extra is missing, so callers must always supply
        // "page" or this comparison throws.
        if (pageToLoad.equals("import")) {
            setContentView(R.layout.importmap);
        } else if (pageToLoad.equals("select")) {
            setContentView(R.layout.selectmap);
        } else if (pageToLoad.equals("submit")) {
            setContentView(R.layout.submitmap);

            // When the worlds folder is missing, only the finish button is wired and onCreate
            // returns early, which skips the return button, action bar and analytics setup below.
            if(!(new File(MINECRAFT_MAPS_FOLDER).exists())){
                Log.d("app", "Directory doesn't exist"  + MINECRAFT_MAPS_FOLDER);
                Button finishButton = (Button) findViewById(R.id.button5);
                finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MapSelect.this.finish();
                    }
                });
                return;
            }
            mapTitle = (EditText) findViewById(R.id.editText2);
            // Emulates a hint: the placeholder text is cleared on focus and put back on blur when
            // the field is empty, and the item click check treats both empty and placeholder text
            // as no title.
            mapTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b){
                        if(view instanceof EditText){
                            if( ((EditText) view).getText().toString().equals("Enter Map Title Here") ){
                                ((EditText) view).setText("");
                            }
                        }
                    } else {
                        if(view instanceof  EditText){
                            if( ((EditText) view).getText().toString().equals("") ){
                                ((EditText) view).setText("Enter Map Title Here");
                            }
                        }
                    }
                }
            });
            File folder = new File(MINECRAFT_MAPS_FOLDER);
            File[] listOfFiles = folder.listFiles();
            final Map<String, String> mapNames = new HashMap<String, String>();
            // listFiles returns null when the path is not a readable directory, so null and an
            // empty folder both take the same finish-and-return path.
            if(listOfFiles == null || listOfFiles.length <= 0){
                //No Maps
                System.out.println("No Maps");
                Button finishButton = (Button) findViewById(R.id.button5);
                finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MapSelect.this.finish();
                    }
                });
                return;
            }
            List<String> mapAllowed = new ArrayList<String>();
            // Only subfolders holding a levelname.txt count as worlds; plain files and folders
            // without it are ignored.
            for (int a = 0; a < listOfFiles.length; a++) {
                if (listOfFiles[a].isDirectory()) {
                    String fldrName = listOfFiles[a].getName();
                    File newFile = new File(MINECRAFT_MAPS_FOLDER + fldrName + "/levelname.txt");
                    if(newFile.exists()){
                        //load this map
                        mapAllowed.add(fldrName);
                    }
                }
            }
            if(mapAllowed.size() == 0){
                System.out.println("No Maps");
                Button finishButton = (Button) findViewById(R.id.button5);
                finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MapSelect.this.finish();
                    }
                });
                return;
            }
            // One slot per qualifying folder; if reading a name throws, that slot stays null. Two
            // worlds with the same display name share one map key, so the later folder wins and
            // both entries open it.
            wordlist = new String[mapAllowed.size()];
            for(int i = 0; i < wordlist.length; i++){
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            new FileInputStream(new File(MINECRAFT_MAPS_FOLDER+mapAllowed.get(i)+"/levelname.txt"))));
                    // Only the first line of levelname.txt is used as the display name.
                    String mapName = br.readLine();
                    br.close();
                    wordlist[i] = mapName;
                    mapNames.put(mapName, mapAllowed.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, wordlist);
            listView = (ListView) findViewById(R.id.listView2);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // The row view is a TextView because the adapter uses simple_list_item_1, so
                    // its text is the display name used as the map key.
                    final String item = ((TextView)view).getText().toString();
                    if(mapTitle.getText().toString().length() == 0 || mapTitle.getText().toString().equalsIgnoreCase("Enter Map Title Here")){
                        Toast.makeText(MapSelect.this, "You forgot to enter a title for your map, this will be the world name for the person downloading it.",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    System.out.println(mapTitle.getText().toString());
                    System.out.println("Da Map Name = " + item);
                    // If the name is not in the map, get returns null and the path ends in "null",
                    // which the existence check below rejects.
                    String dafolder = MINECRAFT_MAPS_FOLDER+mapNames.get(item);
                    System.out.println("Da new name = " + dafolder);
                    // Stops silently when the folder was removed after the list was built.
                    if(!new File(dafolder).exists()){
                        return;
                    }
                    try {
                        Toast.makeText(MapSelect.this, "Compressing World...", Toast.LENGTH_SHORT).show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }
        // The null check is needed because findViewById returns null when the current layout has
        // no view with this id.
        Button returnButton = (Button) findViewById(R.id.returnButton);
        if(returnButton != null) {
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the unchanged settings back to the caller with RESULT_OK before
                    // closing.
                    Intent data = new Intent(MapSelect.this, MainActivity.class);
                    data.putExtra("settings", passer);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        // Analytics errors are caught and printed so they cannot stop the screen from loading.
        try {
            Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
            t.setScreenName(this.getClass().getSimpleName());
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
