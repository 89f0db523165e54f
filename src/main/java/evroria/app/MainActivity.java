package evroria.app;

import android.app.Activity;
import android.os.Bundle;

/** The app's screen, which the widget and the lock-screen notification open when tapped. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tap test expects this layout's first child to be a TextView holding app_name.
        setContentView(R.layout.activity_main);
    }
}
