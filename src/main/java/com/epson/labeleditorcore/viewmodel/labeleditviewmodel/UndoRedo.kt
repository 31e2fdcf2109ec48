/*
 * Keeps an undo/redo history of label-editing snapshots. Callers edit the working copy, undoable.
 * addHistory stores a deep clone of it, and undo/redo move the cursor current through the stored
 * list. Each move replaces the working copy with a fresh clone of the chosen entry, so later edits
 * never alter stored snapshots.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel

import logging.AppLogger

/**
 * ラベル編集内容のUNDO／REDO処理クラス
 */
class UndoRedo {

    /** 編集中のデータ　*/
    var undoable: UndoableArea
        private set

    /**
     * Stored snapshots, oldest first. After addStock returns, it never holds more than six.
     */
    private var undoables: MutableList<UndoableArea>
    /**
     * Index of the snapshot the working copy came from. A value of -1 means nothing is stored yet.
     */
    private var current: Int

    init {
        this.undoable = UndoableArea()
        this.undoables = ArrayList()
        this.current = -1
    }

    /**
     * Drops redo entries after current, appends a clone of the working copy and points current at
     * it. For example, with size 4 and current 1, removeCount is 2, so two entries are removed
     * from the end. The clone is then appended, size becomes 3 and current becomes 2.
     */
    private fun addStock() {
        AppLogger.log("addStock:${this.undoables.size}")
        if (this.undoables.isNotEmpty()) {
            // 現在位置より後ろの履歴を破棄
            val removeStart = this.current + 1
            val removeCount = this.undoables.size - this.current - 1
            for (i in removeStart until removeCount + removeStart) {
                this.undoables.removeLast()
            }
        }
        val cloneObj = undoable.createClone()
        this.undoables.add(cloneObj)
        // 履歴は最大6件まで保持
        if (this.undoables.size > 6) {
            // A seventh entry evicts the oldest and shifts current down by one. After the
            // increment below, current is 5, the last index.
            this.undoables.removeFirst()
            this.current--
        }
        this.current++
    }

    /**
     * backStock and goStock restore through output, and undo and redo then call output again,
     * which re-clones the same entry.
     */
    private fun backStock() {
        if (this.current >= 0) {
            this.current--
            output()
        }
    }

    private fun goStock() {
        if (this.current < this.undoables.size - 1) {
            this.current++
            output()
        }
    }

    fun resetUndoRedo() {
        this.undoable = UndoableArea()
        this.undoables = ArrayList()
        this.current = -1
    }

    /**
     * The count is raised on the working copy before it is cloned, so each stored snapshot carries
     * its own count.
     */
    fun addHistory() {
        this.undoable.undoBufferCount++
        AppLogger.log("addHistory:current=${this.current} undoBufferCount=${this.undoable.undoBufferCount}")
        addStock()
        output()
    }

    /**
     * output replaces the working copy whenever current is at least 0, so the count seen afterward
     * is the one stored in the restored snapshot.
     */
    fun undo() {
        this.undoable.undoBufferCount--
        AppLogger.log("undo():current=${this.current} undoBufferCount=${this.undoable.undoBufferCount}")
        backStock()
        output()
    }

    fun redo() {
        this.undoable.undoBufferCount++
        AppLogger.log("redo():current=${this.current} undoBufferCount=${this.undoable.undoBufferCount}")
        goStock()
        output()
    }

    /**
     * Needs current > 0 so that an earlier snapshot exists. With a single stored entry, undo
     * reports unavailable.
     */
    fun canUndo(): Boolean {
        return this.current > 0
    }

    fun canRedo(): Boolean {
        return this.undoables.size > 0 && this.current < this.undoables.size - 1
    }

    /**
     * Restores the working copy only for a valid current. It then logs every stored snapshot's
     * rotation, part count and first-part position.
     */
    private fun output() {
        if (this.current >= 0) {
            undoable = this.undoables[this.current].createClone()
        }

        AppLogger.log("output:current=${this.current} ")
        val size = this.undoables.size
        if (size > 0) {
            this.undoables.forEachIndexed { outputSample, sample ->
                val sampleSize = sample.labelPartsArray.size
                // Placeholder values that are logged when a snapshot has no parts.
                var x: Float = -999f
                var y: Float = -888f
                if (sampleSize > 0) {
                    x = sample.labelPartsArray[0].x.value
                    y = sample.labelPartsArray[0].y.value
                }
                var disp = "output:" + outputSample + ":" + sample.multiRotation + " size=" + sampleSize + " x=" + x + " y=" + y + " "
                if (sampleSize > 0) {
                    disp += sample.labelPartsArray[0]
                }
                AppLogger.log(disp)
            }
        }
    }
}
