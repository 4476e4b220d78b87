/*
 * Stores and reads small app files: an encrypted token file, encrypted install-time marker files
 * for each package, and plain JSON files in the app's files directory. Every path starts from
 * pathRoot, which picks a folder name by the environment stored in PreferencesTrueID, so the same
 * calls use a different folder for each environment. Token and marker contents go through encrypt
 * before writing and decrypt when read, both using a key built in getSecreteKey from string
 * resources and stored as Base64 text. Marker files sit in a shared folder, and getFilesDirectory
 * removes any whose package UtilsSDK.launchApplication rejects.
 */
package com.vellelia.truelifelogin.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.util.Base64
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.constants.SDKEnvironment
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import java.security.MessageDigest
import org.json.JSONObject

@Suppress("SpellCheckingInspection")
class FileSDK {

    companion object {

        private val TAG = FileSDK::class.java.simpleName

        @JvmStatic fun pathData(context: Context): String {
            // Appends "package" straight onto the root folder name with no separator; if the
            // environment matches none, the result is just "package".
            return pathRoot(context) + "package"
        }

        @JvmStatic fun getFileToken(context: Context): File {
            val strPath = pathRoot(context)
            // Creates the environment folder inside the app's private files directory, then
            // returns the hidden ".token" file, which is not itself created here.
            val directory = File(context.filesDir, strPath).apply { mkdirs() }
            return File(directory, ".token")
        }

        /**
         * Puts five PreferencesTrueID fields into JSON, encrypts it and overwrites files; any
         * failure is only logged, so the caller gets no signal.
         */
        fun writeFileToken(context: Context, files: File) {
            try {
                val prefs = PreferencesTrueID(context)
                val jObj = JSONObject()
                jObj.put("package_name", prefs.package_name)
                jObj.put("client_id", prefs.client_id)
                jObj.put("expires_in", prefs.token_expires_second)
                jObj.put("root_access_token", prefs.access_token_root)
                jObj.put("root_refresh_token", prefs.refresh_token_root)

                val msg = encrypt(context, jObj.toString())
                files.writeText(msg)
            } catch (e: Exception) {
                Logcat.e(TAG, "writeFileToken Exception : $e")
            }
        }

        /** Reads and decrypts [files]; if decryption fails, the raw file content is returned. */
        @JvmStatic fun readFile(context: Context, files: File): String {
            // Stays empty until the read succeeds, so a missing or unreadable file gives "", while
            // a decryption failure gives the undecrypted text.
            var content = ""
            try {
                content = files.bufferedReader().use { it.readText() }
                return decrypt(context, content)
            } catch (e: FileNotFoundException) {
                Logcat.e(TAG, "readFile FileNotFoundException : $e")
            } catch (e: IOException) {
                Logcat.e(TAG, "readFile IOException : $e")
            } catch (e: Exception) {
                Logcat.e(TAG, "readFile Exception : $e")
            }

            return content
        }

        /**
         * Resolves the package's marker file in the shared package folder; getDirectory creates
         * that folder as a side effect.
         */
        @JvmStatic fun getFilePath(context: Context, packageName: String): File {
            val strPath = pathData(context)
            val directory = getDirectory(strPath)
            return File(directory, packageName)
        }

        @JvmStatic fun writeFile(context: Context, files: File) {
            try {
                // The marker content is the app's first install time in whole seconds, e.g.
                // 1700000000123 ms becomes "1700000000"; if the lookup fails, an empty string is
                // still encrypted and written.
                val msg = currentTimeInstall(context)
                val encode = encrypt(context, msg)
                files.writeText(encode)
                Logcat.i(TAG, "writeFile \"" + files.name + "\" is created")
            } catch (e: Exception) {
                Logcat.e(TAG, "writeFile Exception : $e")
            }
        }

        /**
         * Treats each file name in the shared package folder as a package name and keeps it only
         * when UtilsSDK.launchApplication returns true, otherwise deletes the file, so calling
         * this also prunes the folder. Returns an empty list if the folder cannot be listed; if
         * something throws, any names collected so far are still returned.
         */
        @JvmStatic fun getFilesDirectory(context: Context): ArrayList<String> {
            val strPath = pathData(context)
            val arr = ArrayList<String>()
            try {
                val fileList = getDirectory(strPath).listFiles()
                if (fileList != null) {
                    for (file in fileList) {
                        val packageName = file.name
                        if (UtilsSDK.launchApplication(context, packageName)) {
                            arr.add(packageName)
                        } else {
                            // getFilePath rebuilds the same path as file, creating the folder
                            // again if needed, before the delete.
                            deleteFile(getFilePath(context, packageName))
                        }
                    }
                    Logcat.i(TAG, "getFilesDirectory Size : " + arr.size)
                }
                return arr
            } catch (e: Exception) {
                e.printStackTrace()
                return arr
            }
        }

        @JvmStatic fun deleteFile(files: File) {
            // The result of delete is ignored, so the log line below is written even when nothing
            // was removed.
            files.delete()
            Logcat.i(TAG, "deleteFile \"" + files.name + "\" is deleted")
        }

        /**
         * A null json is skipped without any log; otherwise the named file in the app's files
         * directory is overwritten with the string's bytes.
         */
        @JvmStatic fun createJsonFile(context: Context, fileName: String, json: String?) {
            if (json != null) {
                try {
                    FileOutputStream(File(getJsonPath(context, fileName))).apply {
                        write(json.toByteArray())
                        close()
                    }
                    Logcat.d(TAG, "Created " + fileName + " File Success")
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic fun deleteJsonFile(context: Context, fileName: String) {
            // Builds the same path as getJsonPath; the delete result is ignored and success is
            // logged either way.
            File(context.filesDir.absolutePath + "/" + fileName).delete()
            Logcat.d(TAG, "Deleted " + fileName + " File Success")
        }

        @Throws(IOException::class)
        @JvmStatic fun readJsonAssets(context: Context, fileName: String): String {
            // Unlike readJsonFile, read errors reach the caller as IOException.
            return context.assets.open(fileName).bufferedReader().use { it.readText() }
        }

        @JvmStatic fun readJsonFile(context: Context, fileName: String): String {
            var data = ""
            try {
                val fis = FileInputStream(File(getJsonPath(context, fileName)))
                // use closes the reader, and the stream beneath it, even when reading fails.
                data = fis.bufferedReader().use { it.readText() }
            } catch (e: FileNotFoundException) {
                Logcat.e(TAG, "readJsonFile FileNotFoundException : $e")
            } catch (e: IOException) {
                Logcat.e(TAG, "readJsonFile IOException : $e")
            } catch (e: Exception) {
                Logcat.e(TAG, "readJsonFile Exception : $e")
            }
            return data
        }

        @JvmStatic fun isPresentJsonFile(context: Context, fileName: String?): Boolean {
            // A null fileName becomes the literal name "null" through string concatenation.
            return File(getJsonPath(context, fileName)).exists()
        }

        private fun getJsonPath(context: Context, fileName: String?): String {
            return context.filesDir.absolutePath + "/" + fileName
        }

        /**
         * Hashes the resource secret with the digest algorithm named in resources and keeps 24
         * bytes as key material for the cipher algorithm named there; Arrays.copyOf truncates a
         * longer digest and zero-pads a shorter one.
         */
        private fun getSecreteKey(context: Context): SecretKey {
            val secreteKey = context.getString(R.string.file_key_secret)
            val algMd = context.getString(R.string.file_key_alg_md)
            val algSecret = context.getString(R.string.file_key_alg_secret)
            var arrB = secreteKey.toByteArray()
            val md = MessageDigest.getInstance(algMd)
            arrB = Arrays.copyOf(md.digest(arrB), 24)
            return SecretKeySpec(arrB, algSecret)
        }

        /**
         * Encrypts the string's bytes with the transformation from resources and returns Base64
         * text; Base64.DEFAULT adds line breaks, which decoding in decrypt accepts.
         */
        private fun encrypt(context: Context, msg: String): String {
            val transformation = context.getString(R.string.file_key_transformation)
            val c = Cipher.getInstance(transformation)
            c.init(Cipher.ENCRYPT_MODE, getSecreteKey(context))
            val encrypted = c.doFinal(msg.toByteArray())
            val encodedBytes = Base64.encode(encrypted, Base64.DEFAULT)
            return String(encodedBytes)
        }

        /**
         * Reverses encrypt: it Base64-decodes, then decrypts with the same transformation and key;
         * malformed input or a key mismatch throws, and readFile catches that.
         */
        private fun decrypt(context: Context, codes: String): String {
            val transformation = context.getString(R.string.file_key_transformation)
            val encryptedBytes = Base64.decode(codes.toByteArray(), Base64.DEFAULT)
            val c = Cipher.getInstance(transformation)
            c.init(Cipher.DECRYPT_MODE, getSecreteKey(context))
            val decrypted = c.doFinal(encryptedBytes)
            return String(decrypted)
        }


        /**
         * An environment that matches none of ALPHA, STAGING or PRODUCTION gives "", which puts
         * files directly under the parent directory.
         */
        private fun pathRoot(context: Context): String {
            val environment = PreferencesTrueID(context).environment
            var strPath = ""

            if (environment == SDKEnvironment.ALPHA.value) {
                    strPath = context.getString(R.string.path_alpha)
            } else if (environment == SDKEnvironment.STAGING.value) {
                    strPath = context.getString(R.string.path_staging)
            } else if (environment == SDKEnvironment.PRODUCTION.value) {
                    strPath = context.getString(R.string.path_production)
            }
            return strPath
        }

        /**
         * From KitKat on, the folder sits under the public Documents directory, and before that
         * under the external storage root; mkdirs is only attempted and its result ignored, so the
         * returned File may not exist.
         */
        private fun getDirectory(path: String): File {
            var file: File
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                file = File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS), path)
                if (!file.exists())
                    file.mkdirs()
            } else {
                file = File(Environment.getExternalStorageDirectory(), path)
                if (!file.exists())
                    file.mkdirs()
            }
            return file
        }

        /**
         * Reads firstInstallTime for the calling app's own package; a null context, or a
         * NameNotFoundException, gives "".
         */
        private fun currentTimeInstall(context: Context?): String {
            val timeInstallFile: String
            try {
                val packageManager = context?.packageManager
                val packageInfo = context?.let { packageManager?.getPackageInfo(it.packageName, 0) }
                val installTime = packageInfo?.firstInstallTime
                timeInstallFile = installTime?.div(1000)?.toString() ?: ""

            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return ""
            }
            return timeInstallFile
        }

    }
}
