/*
 * Sends app logging through XLog into files, then bundles and uploads them. init must run first:
 * it sets the tag, lets every level through, adds the token-masking interceptor and writes
 * date-named files under the app's external files directory. The level methods each build a logger
 * tagged for that one call. zipLog packs the log folder into one archive, and uploadZipLog
 * sends that archive, so zipLog has to run before the upload.
 */
package com.galnotra.sdk.log

import android.content.Context
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.XLog
import com.elvishew.xlog.flattener.ClassicFlattener
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator
import java.io.File

object ParkLog {

    private const val PATH = "/park/log"
    private const val ZIP_PATH = "/park/park_log.zip"
    private const val TAG = "ParkLog"
    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000. The clean strategy drops log
     * files whose last change is older than this.
     */
    private const val MAX_CLEAN_TIME = 7 * 24 * 60 * 60 * 1000L

    fun init(context: Context) {
        val config = LogConfiguration.Builder()
            .logLevel(Int.MIN_VALUE)
            .tag("LILITH_OFFLOG_")
            .addInterceptor(LogIntercept())
            .build()
        // If getExternalFilesDir returns null, the template yields the path "null/park/log".
        val printer = FilePrinter.Builder("${context.getExternalFilesDir(null)?.absolutePath}$PATH")
            .fileNameGenerator(DateFileNameGenerator())
            .flattener(ClassicFlattener())
            .cleanStrategy(FileLastModifiedCleanStrategy(MAX_CLEAN_TIME))
            .build()
        XLog.init(config, printer)
    }

    fun v(tag: String?, msg: String?) {
        XLog.tag(tag).build().v(msg)
    }

    fun i(tag: String?, msg: String?) {
        XLog.tag(tag).build().i(msg)
    }

    fun d(tag: String?, msg: String?) {
        XLog.tag(tag).build().d(msg)
    }

    fun w(tag: String?, msg: String?) {
        XLog.tag(tag).build().w(msg)
    }

    fun e(tag: String?, msg: String?) {
        XLog.tag(tag).build().e(msg)
    }

    fun e(tag: String?, msg: String?, tr: Throwable?) {
        XLog.tag(tag).build().e(msg, tr)
    }

    /**
     * Does nothing. Callers get no buffered-write guarantee from it.
     */
    fun flush() {
        return
    }

    fun zipLog(context: Context): File? {
        d(TAG, "zipLog")
        val destPath = "${context.getExternalFilesDir(null)?.absolutePath}$ZIP_PATH"
        val destFile = File(destPath)
        // Deleting the earlier archive first means a failed zip leaves no old archive behind for
        // uploadZipLog to find.
        if (destFile.exists()) {
            destFile.delete()
        }
        return try {
            XLogUtils.zipFolder("${context.getExternalFilesDir(null)?.absolutePath}$PATH", destPath)
        } catch (ex: Exception) {
            e(TAG, "zip file exception", ex)
            null
        }
    }

    fun uploadZipLog(context: Context, uploadUrl: String?, callback: OnXLogUploadCallback) {
        d(TAG, "uploadZipLog, uploadUrl = $uploadUrl")
        // A missing or blank URL reports failure right away, before the archive is checked.
        if (uploadUrl.isNullOrBlank()) {
            callback.onFinish(false)
            return
        }
        val file = File("${context.getExternalFilesDir(null)?.absolutePath}$ZIP_PATH")
        if (!file.exists()) {
            e(TAG, "file non exist")
            callback.onFinish(false)
            return
        }
        // The file's MD5 bytes go along with the upload, and uploadFile reports the outcome
        // through the callback.
        UploadApi.uploadFile(uploadUrl, XLogUtils.getFileMD5Byte(file), file, callback)
    }
}
