/*
 * Starts the app under Robolectric and prints the title and, for each visible card, the selected
 * object's name, size and unit, then renders the whole window into a PNG. Native graphics mode
 * lets the drawing produce real pixels rather than empty ones.
 */
package com.cs.android.scale;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher would, prints the title and the cards, and
 * writes target/screen.png. Kept out of the test run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Screens.startMain().get();
        RecyclerView cards = Screens.cards(activity);

        System.out.println(activity.getTitle());
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            Spinner spinner = card.findViewById(R.id.card_view_spinner);
            // The spinner's selected view is the row shown in the closed spinner, which holds the
            // object's name.
            TextView name = spinner.getSelectedView().findViewById(R.id.dropdown_item_name);
            System.out.println("card " + i + ": " + name.getText() + ", "
                    + ((TextView) card.findViewById(R.id.card_view_size)).getText() + " "
                    + ((TextView) card.findViewById(R.id.card_view_unit)).getText());
        }

        View root = activity.getWindow().getDecorView();
        // Sized to the decor view after the start has laid it out, so the picture covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; try-with-resources closes the file even
        // if compress fails, and PNG is lossless, so the quality argument has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }
}
