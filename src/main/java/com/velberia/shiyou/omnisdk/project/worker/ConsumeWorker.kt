/*
 * Background WorkManager job that calls OrderPayManager's payApi on the IO dispatcher and then
 * reports success.
 */
package com.velberia.shiyou.omnisdk.project.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.velberia.shiyou.omnisdk.project.manager.OrderPayManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConsumeWorker(private val context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {
    private val tag: String = "ConsumeWorker# "

    /**
     * Success is reported whenever payApi returns normally, so WorkManager never retries based on
     * its result; an exception escaping it ends the work as failed.
     */
    override suspend fun doWork(): Result {
        withContext(Dispatchers.IO) {
            OrderPayManager.getInstance().payApi(context)
        }

        return Result.success()
    }
}
