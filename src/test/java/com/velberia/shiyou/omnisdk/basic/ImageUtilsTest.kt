/*
 * Covers two null results of ImageUtils: toUri when writing the bitmap into MediaStore fails, and
 * the first value of screenshot's flow when the activity's views have not been laid out.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.graphics.Bitmap
import android.provider.MediaStore
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageUtilsTest {
    @Test
    fun savingToTheGalleryGivesNullWhenTheWriteFails() {
        val context = RuntimeEnvironment.getApplication()
        val resolver = shadowOf(context.contentResolver)
        resolver.setNextDatabaseIdForInserts(0)
        // The stream registered for the image URI that the insert is expected to produce throws on
        // every write, as a full disk would, so toUri must catch the IOException and return null.
        resolver.registerOutputStream(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(),
            object : OutputStream() {
                override fun write(b: Int) = throw IOException("disk full")
            }
        )
        // A 4 by 4 bitmap is enough, since none of it reaches storage.
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        assertNull(ImageUtils.toUri(context, bitmap, "shot"))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun screenshotBeforeLayoutGivesNull() = runBlocking {
        // create() alone runs no layout pass, so the views have no size to draw.
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // first() takes the first emitted value; a flow that emitted nothing would throw here
        // instead of giving null.
        assertNull(ImageUtils.screenshot(activity, Bitmap.Config.ARGB_8888).first())
    }
}
