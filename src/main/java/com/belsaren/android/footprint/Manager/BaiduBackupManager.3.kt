package com.belsaren.android.footprint.Manager

import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * 百度网盘备份文件管理器：负责将备份文件上传到百度网盘
 * 上传路径固定为：/apps/一生足迹/Android备份/
 *
 * 上传流程：
 *  1. 先预创建（precreate）拿到 uploadid，再上传内容，最后 create 提交；
 *  2. precreate 时携带 block_list，若返回 return_type == 2 则秒传完成，无需上传内容；
 *  3. 本实现使用整文件 md5 作为唯一 block，内容阶段只上传一次（partseq=0）。
 */
class BaiduBackupManager {

    private val client = OkHttpClient()

    /**
     * 上传备份文件到百度网盘。
     * @return Result.success(文件名) 或 Result.failure(异常)
     */
    suspend fun uploadBackup(localFile: File, customFileName: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Checked first so a missing file costs no token lookup or network call.
            if (!localFile.exists()) {
                return@withContext Result.failure(Exception("本地备份文件不存在"))
            }

            val tokenResult = getValidAccessToken()
            if (tokenResult.isFailure) {
                return@withContext Result.failure(
                    tokenResult.exceptionOrNull() ?: Exception("授权已失效，请重新登录")
                )
            }
            val accessToken = tokenResult.getOrThrow()

            val remotePath = "/apps/一生足迹/Android备份/$customFileName"
            // Size and md5 are read once before any request, so the file must stay unchanged until
            // create returns, because both are declared to the server up front.
            val fileSize = localFile.length()
            val fileMd5 = fileMd5(localFile)

            // 第一步：预创建（携带整文件 md5，尝试秒传）
            val precreateUrl = "https://pan.baidu.com/rest/2.0/xpan/file" +
                    "?method=precreate&access_token=$accessToken"

            // A JSON array holding only the whole-file md5. The same string is sent again to
            // create, matching the single part uploaded as partseq=0.
            val blockList = JSONArray().apply { put(fileMd5) }.toString()

            val precreateBody = FormBody.Builder()
                .add("path", remotePath)
                .add("size", fileSize.toString())
                .add("isdir", "0")
                .add("autoinit", "1")
                .add("rtype", "3")
                .add("block_list", blockList)
                .build()

            val precreateRequest = Request.Builder()
                .url(precreateUrl)
                .post(precreateBody)
                .build()

            val precreateResp = client.newCall(precreateRequest).execute()
            val precreateJson = precreateResp.body?.string().orEmpty()

            if (!precreateResp.isSuccessful || precreateJson.isBlank()) {
                return@withContext Result.failure(Exception("预创建失败: HTTP ${precreateResp.code} $precreateJson"))
            }

            val precreateResult = JSONObject(precreateJson)
            // A response without errno counts as success here.
            val errno = precreateResult.optInt("errno", 0)
            if (errno != 0) {
                return@withContext Result.failure(Exception("预创建错误 [errno=$errno]: $precreateJson"))
            }

            // return_type == 2 表示文件已存在，秒传完成，无需上传内容
            val returnType = precreateResult.optInt("return_type", 1)
            val uploadId = precreateResult.optString("uploadid", "")
            // Checked before the uploadid test, since a rapid-upload answer ends the process
            // without a content upload and so needs no uploadid.
            if (returnType == 2) {
                Log.d("BaiduBackupManager", "Baidu rapid upload complete: $customFileName")
                return@withContext Result.success(customFileName)
            }

            if (uploadId.isBlank()) {
                return@withContext Result.failure(Exception("未能获取百度网盘 uploadid"))
            }

            // 第二步：上传文件内容（tmpfile 通道）
            val uploadContentUrl = "https://d.pcs.baidu.com/rest/2.0/pcs/superfile2" +
                    "?method=upload&type=tmpfile&path=$remotePath" +
                    "&uploadid=$uploadId&partseq=0&access_token=$accessToken"

            // partseq=0 carries the whole file in one request, with no splitting however large the
            // file is.
            val mediaType = "application/octet-stream".toMediaType()
            val fileRequestBody = localFile.asRequestBody(mediaType)

            val uploadContentBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", customFileName, fileRequestBody)
                .build()

            val uploadContentRequest = Request.Builder()
                .url(uploadContentUrl)
                .post(uploadContentBody)
                .build()

            val uploadContentResp = client.newCall(uploadContentRequest).execute()
            val uploadContentJson = uploadContentResp.body?.string().orEmpty()

            // Only the HTTP status and a non-blank body are checked, and errno in this response is
            // not read.
            if (!uploadContentResp.isSuccessful || uploadContentJson.isBlank()) {
                return@withContext Result.failure(Exception("分片上传失败: HTTP ${uploadContentResp.code} $uploadContentJson"))
            }

            // 第三步：提交（create 完成合并分块）
            val createUrl = "https://pan.baidu.com/rest/2.0/xpan/file" +
                    "?method=create&access_token=$accessToken"

            // path, size, uploadid, rtype and block_list must match what precreate and the content
            // upload used.
            val createBody = FormBody.Builder()
                .add("path", remotePath)
                .add("size", fileSize.toString())
                .add("isdir", "0")
                .add("uploadid", uploadId)
                .add("rtype", "3")
                .add("block_list", blockList)
                .build()

            val createRequest = Request.Builder()
                .url(createUrl)
                .post(createBody)
                .build()

            val createResp = client.newCall(createRequest).execute()
            val createJson = createResp.body?.string().orEmpty()

            if (!createResp.isSuccessful || createJson.isBlank()) {
                return@withContext Result.failure(Exception("提交文件失败: $createJson"))
            }

            // As in precreate, a missing errno is taken as success.
            val createErrno = JSONObject(createJson).optInt("errno", 0)
            if (createErrno == 0) {
                Log.d("BaiduBackupManager", "Baidu backup uploaded successfully: $customFileName")
                Result.success(customFileName)
            } else {
                Result.failure(Exception("创建文件失败 [errno=$createErrno]: $createJson"))
            }
        } catch (e: Exception) {
            Log.e("BaiduBackupManager", "uploadBackup failed", e)
            Result.failure(e)
        }
    }

}
