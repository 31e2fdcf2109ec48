/*
 * Tags whether an instance was newly created, saved, from history, or other.
 */
package com.epson.labeleditorcore.entity

/**
 * インスタンス生成元
 */
enum class EntityFrom {
    `new`,
    save,
    history,
    other,
}
