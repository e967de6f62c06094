package com.galbetix.photoanimation.photovideomaker.Utill;

/**
 * The result of a background task: holds the error it met, if any.
 */
public class TaskDto {
    /**
     * Null means the task finished without error. setError(null) clears it.
     */
    private Exception error;

    public void setError(Exception error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }
}
