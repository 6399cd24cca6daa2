/*
 * Moshi finds these annotated methods and uses them for Color values such as Survey.color.
 */
package com.talsano.surveys.infrastructure.serialization;

import android.graphics.Color;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

/**
 * Color as "#RRGGBB"; "#AARRGGBB" is read too.
 */
public class MoshiColorAdapter {

    @ToJson
    String toJson(Color color) {
        // Alpha is masked off, so 0x80FF0000 writes "#FF0000", which reads back as an opaque
        // colour.
        return String.format("#%06X", 0xFFFFFF & color.toArgb());
    }

    @FromJson
    Color fromJson(String color) {
        return Color.valueOf(Color.parseColor(color));
    }
}
