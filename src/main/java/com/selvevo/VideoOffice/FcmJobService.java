/*
 * Job service for Firebase JobDispatcher that only logs when a job starts. Returning false from
 * both callbacks tells the dispatcher that no work is still running and that a stopped job should
 * not be retried.
 */
package com.selvevo.VideoOffice;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Job service scheduled through Firebase JobDispatcher.
 */
public class FcmJobService extends JobService {

    private static final String TAG = "FcmJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
