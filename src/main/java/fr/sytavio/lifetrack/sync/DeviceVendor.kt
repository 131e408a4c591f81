package fr.sytavio.lifetrack.sync

import android.os.Build

/**
 * The OEM families this app adapts to. Several brands map to the same family. An unknown maker
 * maps to [OTHER].
 *
 * Detection by `Build.MANUFACTURER`, which needs no permission.
 */
enum class DeviceVendor {
    XIAOMI,
    SAMSUNG,
    HUAWEI,
    OPPO,
    VIVO,
    ONEPLUS,
    OTHER,
    ;

    companion object {
        fun current(): DeviceVendor = of(Build.MANUFACTURER)

        fun of(manufacturer: String?): DeviceVendor =
            when (manufacturer?.lowercase()?.trim()) {
                "xiaomi", "redmi", "poco" -> XIAOMI
                "samsung" -> SAMSUNG
                "huawei", "honor" -> HUAWEI
                "oppo", "realme" -> OPPO
                "vivo" -> VIVO
                "oneplus" -> ONEPLUS
                else -> OTHER
            }
    }
}
