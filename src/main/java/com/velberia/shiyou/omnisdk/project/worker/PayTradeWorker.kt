/*
 * Background WorkManager job that runs workerNotifyDelivered on the IO dispatcher, passing its tag
 * and context.
 */
package com.velberia.shiyou.omnisdk.project.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.velberia.shiyou.omnisdk.project.workerNotifyDelivered
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PayTradeWorker(private val context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {
    private val tag: String = "PayTradeWorker# "

    /**
     * Success is returned whenever the call returns normally, so this work is never retried
     * because of the call's outcome.
     */
    override suspend fun doWork(): Result {
        withContext(Dispatchers.IO) {
            workerNotifyDelivered(tag, context)
        }

        return Result.success()
    }
}
