/*
 * Starts MainActivity against the lookup server from ServerTest and checks the opening screen and
 * the navigation drawer. The first test asserts the start destination and the search button, walks
 * the visible view tree to print its texts, and draws the decor view into a PNG with native
 * graphics. The second test fires each drawer menu item in turn and checks that the nav controller
 * lands on the destination with the same id.
 */
package net.calbevia.lml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.resources.ViewIds;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.calbevia.lml.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher opens on the search screen. Prints the texts on screen and saves a
 * screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ServerTest {
    @Test
    public void startsOnSearchScreen() throws Exception {
        MainActivity activity = startMain();

        assertEquals(ViewIds.searchFragment,
                Navigation.findNavController(activity, ViewIds.nav_host_fragment).getCurrentDestination().getId());
        View searchButton = activity.findViewById(ViewIds.searchButton);
        assertTrue(searchButton.isShown());

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("On screen: " + texts);
        // The bitmap takes the decor view's laid-out size. Drawing real pixels is why the class
        // runs in native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws and the test
        // fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void drawerOpensEveryScreen() {
        MainActivity activity = startMain();
        NavigationView drawer = activity.findViewById(ViewIds.nav_view);
        NavController navController = Navigation.findNavController(activity, ViewIds.nav_host_fragment);
        Menu menu = drawer.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            int destination = menu.getItem(i).getItemId();
            // Drawer item ids must equal destination ids. The call returns false when no handler
            // takes the item.
            assertTrue(menu.performIdentifierAction(destination, 0));
            idle();
            assertEquals(destination, navController.getCurrentDestination().getId());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Skips hidden views and their children, because isShown is false for any view under a
        // hidden parent.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
