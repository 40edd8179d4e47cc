/*
 * Opens a read-only view of a task's recipients. The extra is parsed with Gson into a list and
 * handed to a new fragment, which replaces whatever is in the container.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.objects.local.RecipientObject;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Lists a task's recipients, passed as a JSON array in the "recipients" extra, in a read-only
 * TaskRecipientsFragment.
 */
public class TaskRecipientsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_task_recipients);
        setToolbar();

        // Gson returns null for a null string, so a missing extra reaches the fragment as a null
        // list, while "[]" gives an empty one.
        String recipientsJson = getIntent().getStringExtra("recipients");
        // The TypeToken subclass keeps the List<RecipientObject> element type, which a plain
        // List.class would lose to erasure, leaving Gson to build maps instead of RecipientObject
        // items.
        List<RecipientObject> recipients = new Gson().fromJson(recipientsJson,
                new TypeToken<List<RecipientObject>>() {}.getType());

        // Both must be set before the fragment creates its view.
        TaskRecipientsFragment fragment = new TaskRecipientsFragment();
        fragment.setRecipients(recipients);
        fragment.setEditable(false);
        // Uses the platform FragmentManager, so TaskRecipientsFragment has to be a platform
        // Fragment for this to compile.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void setToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
