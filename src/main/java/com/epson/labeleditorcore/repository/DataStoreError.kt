/*
 * Lists the failure kinds that a DataStoreException carries as its errorType.
 */
package com.epson.labeleditorcore.repository

// ErrorTypeに応じて発生要因を追記する
enum class DataStoreError {
    LoadError,
    SaveError,
    InvalidSignature, // MEMO DO NOT DELETE
    NotImplementation,   // 未実装の機能にアクセスした場合
    InvalidValue,
    ReachedTheUpperLimit,
    UpperLimitOver,
}
