package si.garleno;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Inflates every layout that the code names and checks that each view id its code looks up is
 * there, of the type the code casts it to (layout_views.txt lists them).
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutHasTheViewsItsCodeLooksUp() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> missing = new ArrayList<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("layout_views.txt"), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("#") || line.isEmpty()) continue;
            String[] parts = line.split(" ");
            int layout = R.layout.class.getField(parts[0]).getInt(null);
            View root;
            try {
                root = inflater.inflate(layout, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                missing.add(parts[0] + ": does not inflate: " + e);
                continue;
            }
            for (int i = 1; i < parts.length; i++) {
                String[] idType = parts[i].split("=");
                String type = idType[1].startsWith("~") ? "si.garleno." + idType[1].substring(1)
                        : idType[1].contains(".") ? idType[1] : "android.widget." + idType[1];
                View view = root.findViewById(R.id.class.getField(idType[0]).getInt(null));
                if (view == null || !Class.forName(type).isInstance(view)) {
                    missing.add(parts[0] + ": " + idType[0] + " " + (view == null ? "missing" : view.getClass().getName() + " is no " + type));
                }
            }
        }
        assertTrue(String.join("\n", missing), missing.isEmpty());
    }
}
