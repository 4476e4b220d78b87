/*
 * Hosts the camera scan screen that a caller starts with an IntentIntegrator. onCreate wraps the
 * layout's DecoratedBarcodeView in a CaptureManager, reads scan options from the launching intent
 * and starts decoding; the lifecycle callbacks pass pause, resume, destroy and saved state on to
 * that manager. The flash button's label is the only record of torch state: setOnOffFlash reads
 * the label to pick on or off, and the TorchListener callbacks rewrite it. When camera permission
 * is refused, the isCameraIgnore preference is set, and a later onResume shows a dialog that
 * either opens app settings or closes the screen.
 */
package com.vellelia.truelifelogin.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button

import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.UtilsSDK

class CaptureActivityPortrait : Activity(), DecoratedBarcodeView.TorchListener {

    /**
     * Created in onCreate, so it is null until then; every lifecycle forward uses a safe call.
     */
    private var captureManager: CaptureManager? = null

    companion object {
        private val TAG = CaptureActivityPortrait::class.java.simpleName

        /**
         * Intent extra whose value picks the status icon; TYPE_LOGIN and TYPE_GENERAL are handled,
         * and any other value or a missing extra leaves the icon as laid out.
         */
        const val TYPE_KEY = "KEY_TYPE"
        const val TYPE_LOGIN = "LOGIN"
        const val TYPE_GENERAL = "GENERAL"
    }

    private fun gotoSetting(context: Context) {
        // The app details settings page is opened for a package: URI, built from the package name
        // stored in PreferencesTrueID.
        val fromParts = Uri.fromParts("package", PreferencesTrueID(context).package_name, null)
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = fromParts
        // Request code 200 is not checked in this class; when the user comes back, onResume runs
        // again and repeats the permission check.
        startActivityForResult(intent, 200)
    }

    private fun hasFlash(): Boolean {
        return applicationContext.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    private fun openDialog() {
        val languageCode = PreferencesTrueID(this).language
        var dialogMsg = ""
        var positiveText = ""
        var negativeText = ""

        // Only the exact code "en" gives English texts; any other stored language falls to the
        // Thai strings.
        if (languageCode == "en") {
            dialogMsg = resources.getString(R.string.qr_dialog_message_en)
            positiveText = resources.getString(R.string.qr_dialog_positive_en)
            negativeText = resources.getString(R.string.qr_dialog_negative_en)
        } else {
            dialogMsg = resources.getString(R.string.qr_dialog_message_th)
            positiveText = resources.getString(R.string.qr_dialog_positive_th)
            negativeText = resources.getString(R.string.qr_dialog_negative_th)
        }

        val builder = AlertDialog.Builder(this)
        builder.setMessage(dialogMsg)
        builder.setPositiveButton(positiveText, DialogInterface.OnClickListener() { dialog, which ->
            gotoSetting(this)
        })

        builder.setNegativeButton(negativeText, DialogInterface.OnClickListener() { dialog, which ->
            finish()
        })
        // Not cancelable, so the user must choose settings or finish; back cannot leave the
        // scanner open without the camera.
        builder.setCancelable(false)
        builder.create().show()

    }

    private fun setTextIcon(type: String?) {
        // A null type does nothing, and unknown types hit the empty else branch.
        type?.let {
            when (it) {
                TYPE_LOGIN -> {
                    // The icon goes on the start side of the status text; the zeros leave the
                    // other three sides without a drawable.
                    findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).statusView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_scanlogin,
                        0,
                        0,
                        0
                    )
                }
                TYPE_GENERAL -> {
                    findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).statusView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_scantopay,
                        0,
                        0,
                        0
                    )
                }
                else -> {

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)
        // Together with the next flag, this lets the layout extend into the screen areas the
        // system normally keeps.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // The listener is set before the CaptureManager starts, so torch changes made by the view
        // also update the button label.
        findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).setTorchListener(this)
        captureManager = CaptureManager(this, findViewById<DecoratedBarcodeView>(R.id.barcodeScanner))
        captureManager?.let {
            // Reads the scan options packed into the launching intent, such as formats, prompt and
            // camera id, then decode begins looking for a barcode.
            it.initializeFromIntent(intent, savedInstanceState)
            it.decode()
        }
        findViewById<Button>(R.id.switchFlashlight).setOnClickListener {
            setOnOffFlash(it)
        }
        // A launch without extras gives null here, which setTextIcon ignores.
        val type = intent?.extras?.getString(TYPE_KEY)
        setTextIcon(type)
    }

    override fun onDestroy() {
        super.onDestroy()
        captureManager?.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The scanner view gets the key first; default Activity handling runs only when the view
        // does not consume it.
        return findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).onKeyDown(
            keyCode,
            event
        ) || super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        captureManager?.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // an interrupted request delivers empty arrays
        permissions?.takeIf { it.isNotEmpty() }?.let {
            // Rationale still offered means the user denied without blocking further asks, so the
            // screen just closes and nothing is stored.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                finish()
            } else if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                PreferencesTrueID(this).isCameraIgnore = true
                finish()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Flag set and permission still missing shows the dialog instead of the camera; otherwise
        // the flag is cleared, for example after permission was granted in settings, and scanning
        // resumes.
        if (PreferencesTrueID(this).isCameraIgnore && !UtilsSDK.isCameraPermission(this)) {
            openDialog()
        } else {
            PreferencesTrueID(this).isCameraIgnore = false
            captureManager?.onResume()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        captureManager?.onSaveInstanceState(outState)
    }

    /**
     * The label names the next action: with the torch off it offers to turn it on.
     */
    override fun onTorchOff() {
        findViewById<Button>(R.id.switchFlashlight).setText(R.string.text_on_flash)
    }

    override fun onTorchOn() {
        findViewById<Button>(R.id.switchFlashlight).setText(R.string.text_off_flash)
    }


    fun setOnOffFlash(view: View) {
        val buttonContent =
            findViewById<Button>(R.id.switchFlashlight).text
        // Example: the label reads text_on_flash, so setTorchOn runs, onTorchOn fires and the
        // label becomes text_off_flash; any other label text turns the torch off.
        if (buttonContent == getString(R.string.text_on_flash)) {
            findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).setTorchOn()
        } else {
            findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).setTorchOff()
        }
    }
}
