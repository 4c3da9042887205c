package com.galnotra.sdk.log

import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** File helpers for the log upload: zipping the log folder and the archive's MD5. */
object XLogUtils {
    /** Zips every file under [srcPath] into [destPath]; returns the archive. */
    fun zipFolder(srcPath: String, destPath: String): File {
        val src = File(srcPath)
        val dest = File(destPath)
        dest.parentFile?.mkdirs()
        ZipOutputStream(dest.outputStream()).use { zip ->
            src.walkTopDown().filter { it.isFile }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.relativeTo(src).path))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return dest
    }

    fun getFileMD5Byte(file: File): ByteArray = MessageDigest.getInstance("MD5").digest(file.readBytes())
}
