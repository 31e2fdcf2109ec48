/*
 * Maps long keys to values in parallel arrays kept in ascending key order over the first size
 * slots. indexOfKey binary-searches the keys; put returns a new map, dropping null-valued entries.
 */
package app.map

class SortedLongArrayMap(
    val size: Int,
    val keys: LongArray,
    val values: Array<Any?>
) {

    fun indexOfKey(key: Long): Int {
        var index: Int

        when (size - 1) {
            -1 -> index = -1
            0 -> {
                index = if (keys[0] == key) {
                    0
                } else if (keys[0] > key) {
                    -1
                } else {
                    -2
                }
            }
            else -> {
                var lowerBound: Int = 0
                var upperBound: Int = size - 1
                index = -1

                while (lowerBound <= upperBound) {
                    // For keys [10, 20, 30] and key 25: mid 1 holds 20, so lowerBound becomes 2;
                    // mid 2 holds 30, so upperBound becomes 1; the result is -(2 + 1) = -3.
                    val currentIndex = (lowerBound + upperBound) shr 1
                    val comparisonValue = this.keys[currentIndex] - key

                    if (comparisonValue < 0) {
                        lowerBound = currentIndex+1
                    } else {
                        if (comparisonValue <= 0) {
                            index = currentIndex
                            break
                        }
                        upperBound = currentIndex-1

                    }
                }
                if (index < 0) index = -(lowerBound + 1)
            }
        }
        return index
    }

    fun put(key: Long, value: Any?): SortedLongArrayMap {
        var numOfRealKeyValue: Int = 0
        // Counts non-null values over the whole values array; the new map holds those plus the new
        // pair, unless the pair replaces an entry with the same key.
        values.forEach { if (it != null) numOfRealKeyValue++ }
        val existingIndex = indexOfKey(key)
        val newSize = numOfRealKeyValue + if (existingIndex >= 0 && values[existingIndex] != null) 0 else 1
        val newKeys = LongArray(newSize)
        val newValues = arrayOfNulls<Any?>(newSize)

        // A size of one means the new pair is the only entry.
        if (newSize <= 1) {
            newKeys[0] = key
            newValues[0] = value
        } else {
            var index = 0
            var newIndex = 0
            var lastIndex: Int = size

            while(newIndex<newSize && index<lastIndex) {
                val currentKey = this@SortedLongArrayMap.keys[index]
                val currentValue = values[index]

                if (currentKey == key) {
                    index++
                    continue
                }

                // The first larger key marks the insertion slot and is left for the later loop to
                // copy. For [10, 30] and put(20), 10 is copied, 20 takes slot 1, 30 follows.
                if (currentKey > key) {
                    newKeys[newIndex] = key
                    newValues[newIndex] = value
                    newIndex++
                    break
                }

                if (currentValue != null) {
                    newKeys[newIndex] = currentKey
                    newValues[newIndex] = currentValue
                    newIndex++
                }

                index++
            }

            // Reaching the end without a larger key appends the pair last, e.g. put(40) on [10,
            // 30] gives [10, 30, 40].
            if (index == lastIndex) {
                newKeys[newSize - 1] = key
                newValues[newSize - 1] = value

            } else {
                while (newIndex < newSize) {
                    val currentKey: Long = keys[index]
                    val currentValue: Any? = values[index]

                    if(currentValue!=null) {
                        newKeys[newIndex] = currentKey
                        newValues[newIndex] = currentValue
                        newIndex++
                    }
                    index++
                }
            }
        }

        return SortedLongArrayMap(newSize, newKeys, newValues)
    }
}
