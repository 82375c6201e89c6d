/*
 * Checks that the R ids compiled into the tests resolve, in the application context, to the
 * expected string value and resource entry names.
 */
package service.m8

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ResourcesTest {
    @Test
    fun committedResourceIdsResolveToTheAppsResources() {
        val resources = ApplicationProvider.getApplicationContext<android.content.Context>().resources
        // In the test build's resources, project_id must read local-project.
        assertEquals("local-project", resources.getString(R.string.project_id))
        assertEquals("filepaths", resources.getResourceEntryName(R.xml.filepaths))
        assertEquals("ic_launcher", resources.getResourceEntryName(R.mipmap.ic_launcher))
    }
}
