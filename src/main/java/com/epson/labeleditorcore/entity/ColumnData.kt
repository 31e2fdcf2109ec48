/*
 * Holds tabular text as rows of cells, with a flag for a header row. One constructor parses
 * tab-separated lines, keeping at most the first 100. toJson joins each row back into a single
 * tab-separated string.
 */
package com.epson.labeleditorcore.entity

import kotlin.collections.slice as sublistByRange

class ColumnData {
    var rows: List<List<String>>
    var leadHeader: Boolean = false

    constructor(rows: List<List<String>>, leadHeader: Boolean) {
        this.rows = rows
        this.leadHeader = leadHeader
    }

    constructor(dataList: Array<String>, leadHead: Boolean) {
        var rt = mutableListOf<List<String>>()
        dataList.map {
            // A line with no tab becomes a one-cell row.
            val list = it.split("\t")
            rt.add(list)
        }

        this.leadHeader = leadHead
        //最大100行
        this.rows = rt.sublistByRange(0 until rt.size.coerceAtMost(100))
    }

    //各行をタブ区切りの文字列にする
    fun toJson() : List<String> {
        var rt = emptyList<String>().toMutableList()
        var rowCount = this.rows.count()
        if (rowCount > 0) {
            for (i in 0 until rowCount) {
                // A placeholder is added per row, so a row with no cells still yields an empty
                // string and the output stays aligned with rows.
                rt.addAll(listOf(""))
                var colCount = this.rows[i].count()
                if (colCount > 0) {
                    for (j in 0 until colCount) {
                        if (j == 0) {
                            rt[i] = this.rows[i][j]
                        } else {
                            rt[i] = rt[i] + "\t" + this.rows[i][j]
                        }
                    }
                }
            }
        }

        return rt
    }
}
