/*
 * Receives the result of a Play review-info request. Each completion raises a launch counter in
 * Main's preferences, and once the counter reaches minLaunches and the request succeeded, the
 * ReviewInfo goes to Main's reviewManager.
 */
package unnamed;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import dev.prilavo.openvpn3.Main;

/**
 * Counts the app's starts and, from the minLaunches-th start on, launches the Play review flow
 * whenever the review request succeeded (Play itself limits how often it is shown).
 */
public class ReviewFlowListener implements OnCompleteListener<ReviewInfo> {
    public Main main;
    public int minLaunches;

    public ReviewFlowListener(Main main, int minLaunches) {
        this.main = main;
        this.minLaunches = minLaunches;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        SharedPreferences prefs = this.main.prefs;
        // The counter grows on every completion, failed or not; with minLaunches 3 the flow is
        // first tried on the third.
        int launches = prefs.getInt("review_launches", 0) + 1;
        prefs.edit().putInt("review_launches", launches).apply();
        if (task.isSuccessful() && launches >= this.minLaunches) {
            this.main.reviewManager.launchReviewFlow(this.main, task.getResult());
        }
    }
}
