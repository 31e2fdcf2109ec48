/*
 * Searches an integer range by halving it, for a predicate that is false toward begin and true
 * toward end.
 */
package com.epson.labeleditorcore.common.util

class BinarySearchUtil {

    companion object {
        /**
         * 二分探索法の処理を行う関数
         *
         * @param begin 初期のbeginインデックス
         * @param end   初期のendインデックス
         * @param isOk  インデックスが条件を満たすかを判定する関数
         * @return 条件を満たす最小のインデックス
         */
        @Suppress("unused")
        fun binarySearch(begin: Int, end: Int, isOk: (index: Int) -> Boolean): Int {
            var b = begin
            var e = end
            // isOk is never called on begin or end, and abs lets begin exceed end. E.g. 0 to 10
            // with isOk = i >= 7 probes 5, 7 and 6, then returns 7.
            while (Math.abs(e - b) > 1) {
                val center = (e + b) / 2
                if (isOk(center)) {
                    e = center
                } else {
                    b = center
                }
            }
            return e
        }
    }
}
