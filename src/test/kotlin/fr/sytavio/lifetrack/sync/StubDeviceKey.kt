/*
 * Registers an account on the stub and goes through its HTTP API as the app would. A JSON login
 * returns an access token, which is sent as a Bearer header to create a device key, and the key
 * string is returned. Each request is a blocking OkHttp call.
 */
package fr.sytavio.lifetrack.sync

import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** An account on the stub and a device key for it, obtained the way a user does (log in, create a key). */
fun LifeTrackStubServer.newDeviceKey(email: String = "sync@example.org", password: String = "secret-pass"): String {
    addAccount(email, password)
    val http = OkHttpClient()
    fun post(path: String, body: String, bearer: String? = null): Map<String, String> {
        val request = Request.Builder().url(url + path).post(body.toRequestBody("application/json".toMediaType()))
        bearer?.let { request.header("Authorization", "Bearer $it") }
        val text = http.newCall(request.build()).execute().use { it.body!!.string() }
        // Each top-level value is turned to text with its quotes trimmed, so a nested object would
        // come back as raw JSON; only access_token and key are read.
        return Json.parseToJsonElement(text).jsonObject.mapValues { it.value.toString().trim('"') }
    }
    val token = post("/api/auth/login", """{"email":"$email","password":"$password"}""").getValue("access_token")
    return post("/api/auth/device-keys", """{"name":"Téléphone"}""", token).getValue("key")
}
