package com.veldavex.mkctv.model.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

@Deprecated
public class TvGuideWorker extends Worker {

    public TvGuideWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Always reports success and does no other work, so any schedule of this worker completes
        // immediately.
        return ListenableWorker.Result.success();
    }
}
