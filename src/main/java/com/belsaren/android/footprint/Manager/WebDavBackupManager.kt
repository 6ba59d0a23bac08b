package com.belsaren.android.footprint.Manager

import android.util.Log
import android.util.Xml
import com.belsaren.android.footprint.Manager.WebDavBackupManager.BackupFileInfo
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.net.URLDecoder
import java.util.Date

/**
 * Reads a WebDAV multistatus response into file entries. Collections and names ending in "/" are
 * dropped.
 */
internal fun parseBackupList(manager: WebDavBackupManager, xml: String): List<BackupFileInfo> {
    val files = mutableListOf<BackupFileInfo>()
    try {
        val factory = Xml.newPullParser()
        factory.setInput(StringReader(xml))
        var eventType = factory.eventType
        var currentFileName = ""
        var currentFileSize = 0L
        var isResponse = false
        var isCollection = false
        // Holds the most recent TEXT event, so each end tag reads the text that came just before
        // it.
        var text = ""

        while (eventType != XmlPullParser.END_DOCUMENT) {
            val tagName = factory.name
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when {
                        tagName.equals("response", ignoreCase = true) -> {
                            isResponse = true
                            // Reset for each response so values from the previous entry do not
                            // carry over.
                            isCollection = false
                            currentFileName = ""
                            currentFileSize = 0
                        }
                        tagName.equals("collection", ignoreCase = true) -> {
                            isCollection = true
                        }
                        tagName.equals("prop", ignoreCase = true) -> {
                            // 属性标签
                        }
                    }
                }
                XmlPullParser.TEXT -> text = factory.text
                XmlPullParser.END_TAG -> {
                    when {
                        tagName.equals("response", ignoreCase = true) -> {
                            if (!isCollection && currentFileName.isNotEmpty() && !currentFileName.endsWith("/")) {
                                // The modification time is not parsed, so every entry gets the
                                // current time.
                                files.add(BackupFileInfo(currentFileName, currentFileSize, Date()))
                            }
                            isResponse = false
                        }
                        tagName.equals("href", ignoreCase = true) && isResponse -> {
                            var name = text.trim()
                            // 取最后一段路径，目录保留末尾的 "/"
                            val slashIndex = name.trimEnd('/').lastIndexOf('/')
                            // Example: "/dav/backup/a%20b.zip" gives index 11 and the name
                            // "a%20b.zip". "/dav/dir/" gives "dir/".
                            if (slashIndex != -1) {
                                name = name.substring(slashIndex + 1)
                            }
                            try {
                                // URLDecoder also turns "+" into a space. On failure the encoded
                                // name is kept.
                                name = URLDecoder.decode(name, "UTF-8")
                            } catch (e: Exception) {
                                // 忽略解码错误
                            }
                            currentFileName = name
                        }
                        tagName.equals("displayname", ignoreCase = true) && isResponse -> {
                            val displayName = text.trim()
                            // The displayname is used only when href gave no name or the two
                            // already agree.
                            if (displayName.isNotEmpty() && (currentFileName.isEmpty() || currentFileName == displayName)) {
                                currentFileName = displayName
                            }
                        }
                        tagName.equals("getcontentlength", ignoreCase = true) && isResponse -> {
                            // A missing or non-numeric length becomes 0.
                            currentFileSize = text.trim().toLongOrNull() ?: 0L
                        }
                        tagName.equals("getlastmodified", ignoreCase = true) && isResponse -> {
                            // 忽略修改时间解析，使用当前时间
                        }
                    }
                }
            }
            eventType = factory.next()
        }
    } catch (e: Exception) {
        // Any parse error ends here. Entries collected before the error are still returned.
        Log.e("WebDavBackupManager", "XML Parse success", e)
    }
    return files
}
