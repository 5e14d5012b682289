package at.tripwire.cardsetapp.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide's compiler generates GlideApp in this package from this module.
 */
@GlideModule
class CardGlideModule : AppGlideModule()
