package fr.sytavio.lifetrack.ui.components

import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.net.LifeTrackConnections
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** One client for all thumbnails, over the app-wide connection pool. */
private val thumbnailClient: OkHttpClient by lazy {
    OkHttpClient.Builder().connectionPool(LifeTrackConnections.pool).build()
}

/**
 * A food's picture from [imageUrl], clipped to [shape]. Until the picture has loaded, or when
 * there is none or it cannot be read, a glyph stands in: [glyphRes], else a plate.
 */
@Composable
fun FoodThumbnail(
    imageUrl: String?,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    shape: Shape = MaterialTheme.shapes.small,
    @DrawableRes glyphRes: Int? = null,
    contentDescription: String? = null,
) {
    val image by produceState<ImageBitmap?>(initialValue = null, imageUrl) {
        value = imageUrl?.let { loadThumbnail(it) }
    }
    Box(
        modifier = modifier
            .size(size)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceContainerHighest),
        contentAlignment = Alignment.Center,
    ) {
        val bitmap = image
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = contentDescription,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Icon(
                painter = painterResource(glyphRes ?: R.drawable.ic_restaurant),
                contentDescription = contentDescription,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(size / 2),
            )
        }
    }
}

/** Downloads and decodes the picture; null when the request fails or the bytes are no image. */
private suspend fun loadThumbnail(url: String): ImageBitmap? = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder().url(url).build()
        thumbnailClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@use null
            val bytes = response.body?.bytes() ?: return@use null
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        }
    } catch (e: IOException) {
        null
    } catch (e: IllegalArgumentException) {
        // Not an http(s) URL.
        null
    }
}
