/*
 * Hosts the app in a single activity: creation turns on edge-to-edge drawing, installs the Compose
 * presentation root with a fresh ComposeContext and asks for the notification permission. The
 * other lifecycle callbacks each write a line to logger before handing off to the superclass.
 */
package service.m8

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.app.ActivityCompat

import skip.ui.ComposeContext

open class MainActivity: androidx.appcompat.app.AppCompatActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            PresentationRootView(ComposeContext())
        }
        // Runs on each creation, after the content is set; request code 1 is the value
        // onRequestPermissionsResult later logs.
        ActivityCompat.requestPermissions(this, listOf(android.Manifest.permission.POST_NOTIFICATIONS).toTypedArray(), 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: kotlin.Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code is logged; the grant results are not examined here.
        logger.info("onRequestPermissionsResult: $requestCode")
    }

    override fun onStart() {
        logger.info("onStart")
        super.onStart()
    }

    override fun onRestart() {
        logger.info("onRestart")
        super.onRestart()
    }

    override fun onResume() {
        logger.info("onResume")
        super.onResume()
    }

    override fun onPause() {
        logger.info("onPause")
        super.onPause()
    }

    override fun onStop() {
        logger.info("onStop")
        super.onStop()
    }

    override fun onDestroy() {
        logger.info("onDestroy")
        super.onDestroy()
    }

    companion object {
    }
}
