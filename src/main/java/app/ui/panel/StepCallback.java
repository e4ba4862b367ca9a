package app.ui.panel;

/**
 * StepCallback
 * ------------
 * Provides callbacks for navigating through sequential steps.
 */
public interface StepCallback {

    /**
     * Called when the user moves to the next step.
     */
    void onNext();

    /**
     * Called when the user returns to the previous step.
     */
    void onPrevious();

    /**
     * Called when the user chooses to exit or finish.
     */
    void onFinish();

    /**
     * Called when the user skips the current step.
     */
    void onSkip();

    /** The avoidance settings row was tapped. */
    void onAvoidanceClick();
}
