package compose.utils

import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.res.ResourcesCompat

@Composable
@ReadOnlyComposable
public fun floatResources(@DimenRes id: Int): Float {
    // ReadOnlyComposable fits here because the function only reads LocalContext and resolves the
    // float dimension through ResourcesCompat.
    val context = LocalContext.current
    return ResourcesCompat.getFloat(context.resources, id)
}
