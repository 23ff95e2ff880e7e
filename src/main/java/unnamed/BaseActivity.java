package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity base of the app's screens. The manifest gives it an AppCompat (MaterialComponents)
 * theme, which androidx.appcompat.app.AlertDialog and the Material views need.
 */
public class BaseActivity extends AppCompatActivity {
}
