/*
 * Talks to the payment server over HttpURLConnection and logs every exchange. post serializes the
 * body with GsonUtil and signs that exact string in addCommonHeader. It logs the request with
 * token headers masked, then writes the body and reads the reply. It throws on a non-200 HTTP
 * status or a non-200 business code, and otherwise parses the reply into ApiResponse<T>. get
 * follows the same steps with an empty signed body and returns the raw text; gray is a POST built
 * on post. Header values come from GameConfigHelper, TokenHelper and VersionHelper at call time,
 * and each connection is disconnected in a finally block.
 */
package com.ralrano.rn.payment.network

import android.content.Context
import com.ralrano.rn.payment.api.AviaPaymentManager
import com.ralrano.rn.payment.helper.GameConfigHelper
import com.ralrano.rn.payment.helper.TokenHelper
import com.ralrano.rn.payment.helper.VersionHelper
import com.ralrano.rn.payment.network.rsp.GrayRsp
import com.ralrano.rn.payment.utils.GsonUtil
import com.ralrano.rn.payment.utils.IpUtil
import com.ralrano.rn.payment.utils.LogUtil
import com.ralrano.rn.payment.utils.ShaUtil
import com.ralrano.rn.payment.utils.VersionUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import reflect.GenericType

/**
 * HTTP服务封装
 */
object HttpService {

    private const val TAG = "网络"

    /**
     * Used only to pretty-print log output; the bytes sent and signed come from GsonUtil's output,
     * so formatting here cannot change the signature.
     */
    private val prettyGson: Gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * 添加通用头部
     */
    internal fun addCommonHeader(context: Context, requestBody: String, setHeader: (String, String) -> Unit) {
        // The millisecond timestamp is both signed and sent as security-data, so the same value
        // must feed both or the server-side hash will not match.
        val securityData = System.currentTimeMillis().toString()

        val ak = GameConfigHelper.ak
        val sk = GameConfigHelper.sk

        // 生成 security-token
        val signString = requestBody + sk + securityData
        // The signed string is body, then sk, then timestamp, with no separators; for body "{}",
        // sk "S" and timestamp "1700" it is "{}S1700", and the token becomes ak + ":" + the hash.
        val hash = ShaUtil.shaEncode(signString)
        val securityToken = ak + ":" + hash

        // Headers go through the setHeader callback, which post and get bind to
        // setRequestProperty, so a repeated key replaces the earlier value.
        setHeader("Content-Type", "application/json")
        setHeader("Accept", "application/json")
        setHeader("security-token", securityToken)
        setHeader("security-data", securityData)

        setHeader("biz-token", TokenHelper.getBizToken())
        setHeader("app-id", GameConfigHelper.gameConfig.appId)
        setHeader("currency", GameConfigHelper.gameConfig.currencyCode)
        setHeader("app-version", VersionUtil.getVersionName(context))
        setHeader("ip", IpUtil.getIpAddress(context))
        setHeader("app-hot-version", GameConfigHelper.gameConfig.hotVersion)
        setHeader("sdk-version", AviaPaymentManager.version)
        setHeader("sdk-hot-version", VersionHelper.rnLastVersion)
        setHeader("sdk-plugin-version", GameConfigHelper.pluginVersion)
        setHeader("lang", GameConfigHelper.gameConfig.lang)
    }

    /**
     * 解析统一响应
     */
    private fun <T> parseApiResponse(response: String, dataClass: Class<T>): ApiResponse<T> {
        // Builds the type ApiResponse parameterized by dataClass, so the data field is filled as
        // dataClass rather than as a generic map; a null parse result becomes an Exception.
        val type: Type = GenericType.of(ApiResponse::class.java, dataClass).type
        return GsonUtil.fromJson(response, type) ?: throw Exception("Failed to parse API response")
    }

    /**
     * POST请求
     */
    private fun <Req, T> post(context: Context, path: String, body: Req, dataClass: Class<T>): ApiResponse<T> {
        // The base URL and path are joined by plain concatenation, so any slash between them must
        // come from one of the two strings.
        val baseUrl = GameConfigHelper.gameConfig.paymentMode.serverUrl
        val url = URL(baseUrl + path)
        val connection = url.openConnection() as HttpURLConnection

        try {
            val jsonBody = GsonUtil.toJson(body)
            val formattedBody = prettyGson.toJson(JsonParser.parseString(jsonBody))

            connection.requestMethod = "POST"
            // Signs jsonBody, the same string written to the stream below, not the pretty-printed
            // copy.
            addCommonHeader(context, jsonBody, connection::setRequestProperty)  // 直接传递原始字符串
            connection.doOutput = true
            connection.doInput = true

            val requestLog = buildString {
                appendLine("\n=== 请求详情 ===")
                appendLine("URL: $url")
                appendLine("Method: ${connection.requestMethod}")
                appendLine("Headers:")
                // Headers are read back before connecting; biz-token and security-token are
                // masked, and for any other key only the first value is logged.
                connection.requestProperties.forEach { (key, values) ->
                    if (values.isEmpty()) {
                        appendLine("  $key: ")
                    } else if (key == "biz-token" || key == "security-token") {
                        // 敏感头部不输出到日志
                        appendLine("  $key: ***")
                    } else {
                        appendLine("  $key: ${values[0]}")
                    }
                }
                appendLine("RequestBody:")
                appendLine(formattedBody)
            }
            LogUtil.i(TAG, requestLog)

            // Opening the output stream connects, so every header must already be set at this
            // point.
            OutputStreamWriter(connection.outputStream).use { writer ->
                writer.write(jsonBody)  // 使用原始JSON字符串
                writer.flush()
            }

            // Blocks until the status line arrives.
            val responseCode = connection.responseCode
            val responseLog = buildString {
                appendLine("\n=== 响应详情 ===")
                appendLine("URL: $url")
                appendLine("Status Code: $responseCode")
                appendLine("Headers:")
                // The null key holds the HTTP status line and is skipped.
                connection.headerFields.forEach { (key, values) ->
                    if (key != null) {
                        if (values.isEmpty()) {
                            appendLine("  $key: ")
                        } else {
                            appendLine("  $key: ${values[0]}")
                        }
                    }
                }
            }

            // Any status other than 200, including other 2xx codes, takes this error path; a
            // missing error stream yields a placeholder message instead.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // 处理错误响应
                val errorMessage = connection.errorStream?.let { errorStream ->
                    BufferedReader(InputStreamReader(errorStream)).use { reader ->
                        val builder = StringBuilder()
                        // readLine drops line terminators, so a multi-line body is joined into one
                        // line.
                        while (true) {
                            val line = reader.readLine() ?: break
                            builder.append(line)
                        }
                        builder.toString()
                    }
                } ?: "HTTP Error: $responseCode (no error body)"

                // The error body is pretty-printed if it parses as JSON and logged raw otherwise.
                val formattedError = try {
                    val errorJson = GsonUtil.fromJson(errorMessage, Any::class.java)
                    prettyGson.toJson(errorJson)
                } catch (e: Exception) {
                    errorMessage
                }
                val errorLog = responseLog + "Error Response:"+"\n" + formattedError + "\n"
                LogUtil.e(TAG, errorLog)

                // Caught by the catch below, logged with its class name and rethrown.
                throw Exception("HTTP错误: $responseCode, 错误信息: $errorMessage")
            }

            val rawResponse = BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
                val builder = StringBuilder()
                while (true) {
                    val line = reader.readLine() ?: break
                    builder.append(line)
                }
                builder.toString()
            }

            val formattedResponse = try {
                prettyGson.toJson(JsonParser.parseString(rawResponse))
            } catch (e: Exception) {
                rawResponse
            }

            val finalResponseLog = responseLog + "ResponseBody:" + "\n" + formattedResponse + "\n"
            LogUtil.i(TAG, finalResponseLog)

            // 尝试解析为非零错误响应
            val preCheckErrorResponse =  GsonUtil.fromJson(rawResponse, ApiResponse::class.java)
            // A first untyped parse reads only code, message and traceId; a business code other
            // than 200 raises ApiException even when the HTTP status was 200, and a null parse
            // skips this check.
            preCheckErrorResponse?.apply {
                if (code != 200) {
                   throw ApiException(code, message, traceId)
                }
            }
            // Reached only when both the HTTP status and the business code are 200.
            return parseApiResponse(rawResponse, dataClass)
        } catch (e: Exception) {
            // Every exception, ApiException included, is rethrown unchanged, so callers can still
            // tell business errors apart.
            LogUtil.e(TAG, "异常类型为, ${e::class.java.name}, 向外抛出")
            throw e;
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Returns the raw body text with no ApiResponse parsing and no business-code check.
     */
    fun get(context: Context, wholeUrl: String): String {
        val url = URL(wholeUrl)
        val connection = url.openConnection() as HttpURLConnection

        try {
            connection.requestMethod = "GET"
            // With an empty body, the signed string reduces to sk followed by the timestamp.
            addCommonHeader(context, "", connection::setRequestProperty)
            connection.doInput = true
            // No body is written, so the connection is opened when responseCode is read below.
            connection.doOutput = false

            val requestLog = buildString {
                appendLine("\n=== GET请求详情 ===")
                appendLine("URL: $url")
                appendLine("Method: ${connection.requestMethod}")
                appendLine("Headers:")
                connection.requestProperties.forEach { (key, values) ->
                    if (values.isEmpty()) {
                        appendLine("  $key: ")
                    } else if (key == "biz-token" || key == "security-token") {
                        // 敏感头部不输出到日志
                        appendLine("  $key: ***")
                    } else {
                        appendLine("  $key: ${values[0]}")
                    }
                }
            }
            LogUtil.i(TAG, requestLog)

            val responseCode = connection.responseCode
            val responseLog = buildString {
                appendLine("\n=== GET响应详情 ===")
                appendLine("URL: $url")
                appendLine("Status Code: $responseCode")
                appendLine("Headers:")
                connection.headerFields.forEach { (key, values) ->
                    if (key != null) {
                        if (values.isEmpty()) {
                            appendLine("  $key: ")
                        } else {
                            appendLine("  $key: ${values[0]}")
                        }
                    }
                }
            }

            // As in post, any status other than 200 is an error, and the body is logged before the
            // throw.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                val errorMessage = connection.errorStream?.let { errorStream ->
                    BufferedReader(InputStreamReader(errorStream)).use { reader ->
                        val builder = StringBuilder()
                        while (true) {
                            val line = reader.readLine() ?: break
                            builder.append(line)
                        }
                        builder.toString()
                    }
                } ?: "HTTP Error: $responseCode (no error body)"

                val formattedError = try {
                    val errorJson = GsonUtil.fromJson(errorMessage, Any::class.java)
                    prettyGson.toJson(errorJson)
                } catch (e: Exception) {
                    errorMessage
                }

                val errorLog = responseLog + "Error Response:"+"\n" + formattedError + "\n"
                LogUtil.e(TAG, errorLog)

                throw Exception("HTTP错误: $responseCode, 错误信息: $errorMessage")
            }

            // Lines are concatenated without separators, the same as in post.
            val response = BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
                val builder = StringBuilder()
                while (true) {
                    val line = reader.readLine() ?: break
                    builder.append(line)
                }
                builder.toString()
            }

            val formattedResponse = try {
                prettyGson.toJson(JsonParser.parseString(response))
            } catch (e: Exception) {
                response
            }

            val finalResponseLog = responseLog + "ResponseBody:" + "\n" + formattedResponse + "\n"
            LogUtil.i(TAG, finalResponseLog)

            return response
        } catch (e: Exception) {
            LogUtil.e(TAG, "GET请求异常类型为: ${e::class.java.name}, 向外抛出")
            // Wraps every failure in a plain Exception carrying the URL and keeps the original as
            // its cause; a null message appears as the text "null".
            throw Exception(e.message + " url: $wholeUrl", e)
        } finally {
            connection.disconnect()
        }
    }

    fun gray(context:Context): ApiResponse<GrayRsp> {
        // Posts a bare Any() instance as the body, so the signature covers whatever GsonUtil
        // serializes for an empty object.
        return post(context, "/pc/payment/sdkVersion/gray", Any(),GrayRsp::class.java)
    }
}
