/*
 * Provides property delegates that read and write typed values in one SharedPreferences file,
 * opened on first use. Subclasses create PrefDelegate instances through booleanPref, intPref and
 * longPref, and each delegate keeps a key, a default and a ValueType. On every get or set, the
 * delegate switches on that ValueType to call the matching SharedPreferences getter or editor put.
 * Writes go through apply, so the new value is visible in memory at once while the disk write
 * happens in the background.
 */
package com.tp.inappbilling.prefs

import android.content.Context
import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * Base class for typed preference delegates backed by a [android.content.SharedPreferences].
 *
 * Extend this class and declare delegates using the provided builder functions.
 */
abstract class BasePreferences(
    context: Context,
    private val prefsName: String?
) {
    /**
     * When prefsName is null, the file name falls back to the runtime subclass's simple name, so
     * unnamed subclasses each get their own file. Lazy delays opening the file until a delegate is
     * first read or written.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(prefsName ?: this::class.java.simpleName, Context.MODE_PRIVATE)
    }

    fun booleanPref(key: String?, defaultValue: Boolean) =
        PrefDelegate(key, defaultValue, ValueType.Boolean)

    fun intPref(key: String?, defaultValue: Int) =
        PrefDelegate(key, defaultValue, ValueType.Int)

    fun longPref(key: String?, defaultValue: Long) =
        PrefDelegate(key, defaultValue, ValueType.Long)

    abstract class PrefKey<T>(private val keyName: String?) {
        val preferenceKey: String? get() = keyName
    }

    enum class ValueType {
        String,
        Int,
        Float,
        Boolean,
        Long,
        StringSet
    }

    /**
     * Declared inner so that getValue and setValue can reach the outer prefs. The ValueType passed
     * in must match T, because the unchecked casts below rely on it.
     */
    inner class PrefDelegate<T>(
        key: String?,
        private val defaultValue: T,
        private val valueType: ValueType
    ) : PrefKey<T>(key) {

        @Suppress("UNCHECKED_CAST")
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            val preferences = prefs
            // A null key falls back to the Kotlin property name, so `var count by intPref(null,
            // 0)` stores its value under "count".
            val key = preferenceKey ?: property.name

            // If a value of another type is already stored under the same key, the
            // SharedPreferences getter throws ClassCastException instead of returning the default.
            return when (valueType) {
                ValueType.String -> preferences.getString(key, defaultValue as String?) as T
                ValueType.Int -> preferences.getInt(key, defaultValue as Int) as T
                ValueType.Float -> preferences.getFloat(key, defaultValue as Float) as T
                ValueType.Boolean -> preferences.getBoolean(key, defaultValue as Boolean) as T
                ValueType.Long -> preferences.getLong(key, defaultValue as Long) as T
                ValueType.StringSet -> preferences.getStringSet(key, defaultValue as Set<String>) as T
            }
        }

        @Suppress("UNCHECKED_CAST")
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            val editor = prefs.edit()
            val key = preferenceKey ?: property.name

            when (valueType) {
                ValueType.String -> editor.putString(key, value as String?)
                ValueType.Int -> editor.putInt(key, value as Int)
                ValueType.Float -> editor.putFloat(key, value as Float)
                ValueType.Boolean -> editor.putBoolean(key, value as Boolean)
                ValueType.Long -> editor.putLong(key, value as Long)
                ValueType.StringSet -> editor.putStringSet(key, value as Set<String>)
            }

            // apply updates the in-memory map right away, so a getValue that follows sees the new
            // value before the disk write finishes.
            editor.apply()
        }
    }
}
