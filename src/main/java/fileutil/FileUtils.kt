/*
 * Builds the per-SDK bundle paths under the app's internal files directory and provides the file
 * operations used on them: hashing, sizing, recursive deletion and relocation. Versioned bundle
 * and config files share one directory inside bundles/<sdkName>, while downloads use a separate
 * bundle_temp tree. moveOrCopy is the public way to relocate files; its private helpers try a
 * rename first, fall back to copy-then-delete, and report failures as false instead of throwing.
 */
package fileutil

import android.content.Context
import java.io.File

/**
 * 文件系统工具类，提供 Bundle 的目录结构管理
 */
object FileUtils {

    /**
     * 获取 Bundle 文件路径
     */
    fun getBundleFile(context: Context, sdkName: String, version: String): File {
        // For sdkName "pay" and version "1.2" this is filesDir/bundles/pay/pay_1.2; nothing is
        // created on disk here.
        val bundleDir = File(
            context.filesDir,
            "bundles/$sdkName/${sdkName}_$version",
        )
        return File(bundleDir, "$sdkName.android.bundle")
    }

    /**
     * 获取配置文件路径
     */
    fun getConfigFile(context: Context, sdkName: String, version: String): File {
        val bundleDir = File(
            context.filesDir,
            "bundles/$sdkName/${sdkName}_$version",
        )
        return File(bundleDir, "config.json")
    }

    /**
     * 获取指定 SDK 的包目录
     */
    fun getBundleDirectory(context: Context, sdkName: String): File {
        val sdkDir = File(context.filesDir, "bundles/$sdkName")
        if (!sdkDir.exists()) {
            sdkDir.mkdirs()
        }
        return sdkDir
    }

    /**
     * 获取临时下载目录
     */
    fun getTempDirectory(context: Context, sdkName: String): File {
        val tempDir = File(context.filesDir, "bundle_temp/$sdkName")
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        return tempDir
    }

    /**
     * 计算 MD5
     */
    fun md5(file: File): String {
        if (!file.exists() || !file.isFile) return ""
        val digest = java.security.MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var bytesRead: Int
            while (input.read(buffer).also { bytesRead = it } != -1) {
                digest.update(buffer, 0, bytesRead)
            }
        }
        // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * 删除文件或目录（递归）
     */
    fun deleteRecursively(file: File): Boolean {
        if (!file.exists()) return true
        // Children go first because File.delete fails on a non-empty directory; their own results
        // are ignored, so the final delete returns false if any child remained.
        if (file.isDirectory) {
            val files = file.listFiles()
            if (files != null) {
                for (child in files) {
                    deleteRecursively(child)
                }
            }
        }
        return file.delete()
    }

    /**
     * 确保目录存在（如果不存在则创建）
     */
    fun ensureDirectory(dir: File): Boolean {
        // Returns true whenever anything exists at the path, even a regular file.
        return if (!dir.exists()) {
            dir.mkdirs()
        } else {
            true
        }
    }

    /**
     * 获取文件大小（字节），文件不存在返回 0
     */
    fun getFileSize(file: File): Long {
        return if (!file.exists() || !file.isFile) 0 else file.length()
    }

    /**
     * 生成字符串的 MD5
     */
    fun md5Hex(input: String): String {
        return try {
            val md = java.security.MessageDigest.getInstance("MD5")
            val digest = md.digest(input.toByteArray(java.nio.charset.StandardCharsets.UTF_8))
            val sb = StringBuilder()
            for (b in digest) {
                // Masking with 0xFF makes a byte such as -1 print as ff instead of a sign-extended
                // value.
                sb.append(String.format("%02x", b.toInt() and 0xFF))
            }
            sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 移动或复制文件/目录到目标路径（自动创建上级目录）
     */
    fun moveOrCopy(source: File, target: File): Boolean {
        if (!source.exists()) return false
        return try {
            // 源是文件、目标不是目录且名称带扩展名时，视为文件路径
            if (source.isFile && !target.isDirectory && target.name.contains(".")) {
                // Example: source a.zip with target /x/b.zip lands exactly at /x/b.zip; target
                // /x/out has no dot, so it goes to the branch below and yields /x/out/a.zip.
                target.parentFile?.let { ensureDirectory(it) }
                moveFile(source, target)
            } else {
                // From here target is a directory: a source directory ends up at target/<source
                // name>, and a file keeps its name inside target.
                ensureDirectory(target)
                if (source.isDirectory) {
                    moveDirectory(source, target)
                } else {
                    moveFile(source, File(target, source.name))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun moveFile(source: File, target: File): Boolean {
        return try {
            // Rename is cheap but can fail, for instance across file systems, so copying and then
            // deleting the source follows.
            if (source.renameTo(target)) {
                return true
            }
            if (copyFile(source, target)) {
                // After a successful copy, the result only says whether the source could be
                // deleted.
                return source.delete()
            }
            false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun moveDirectory(source: File, target: File): Boolean {
        if (!source.isDirectory) return false
        // The source directory is nested under target by its own name, not merged into it.
        val targetDir = File(target, source.name)
        return try {
            if (source.renameTo(targetDir)) {
                return true
            }
            if (copyRecursively(source, targetDir)) {
                return deleteRecursively(source)
            }
            false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun copyFile(source: File, target: File): Boolean {
        return try {
            // use closes both streams even if copyTo throws; an existing target is overwritten.
            source.inputStream().use { input ->
                target.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun copyRecursively(source: File, target: File): Boolean {
        if (!source.isDirectory) return false
        if (!ensureDirectory(target)) return false

        // A directory that cannot be listed counts as empty, so this returns success.
        val children = source.listFiles() ?: return true
        for (child in children) {
            val dest = File(target, child.name)
            if (child.isDirectory) {
                // Stops at the first failed child and leaves whatever was already copied in place.
                if (!copyRecursively(child, dest)) return false
            } else {
                if (!copyFile(child, dest)) return false
            }
        }
        return true
    }
}
