/*
 * Copies string pairs into the given ContentValues, changing and returning that same instance.
 */
package storage

import android.content.ContentValues

object ContentValuesMapper {
    fun fill(values: ContentValues, map: Map<String, String>): ContentValues {
        map.forEach { (key, value) -> values.put(key, value) }
        return values
    }
}
