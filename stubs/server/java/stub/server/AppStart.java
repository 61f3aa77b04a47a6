/*
 * The start command's driver (README): starts LiveStubServer, then the launcher WebActivity in
 * Robolectric, which stands in for the Android device, and prints the page it loaded and
 * whether a user is logged in. Run by `mvn -q test -Dtest=AppStart`.
 */
package stub.server;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.ui.activity.WebActivity;
import com.example.administrator.mylivedemo.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        LiveStubServer.startOnce();
        WebActivity activity = Robolectric.setupActivity(WebActivity.class);
        WebView web = activity.findViewById(R.id.web);
        System.out.println("WebActivity loaded " + shadowOf(web).getLastLoadedUrl());
        System.out.println("logged in: " + Utils.isLogin());
    }
}
