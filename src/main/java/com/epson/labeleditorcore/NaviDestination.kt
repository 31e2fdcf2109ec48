/*
 * Lists the app's navigation destinations, and each one returns its own label from display(); the
 * labels mix Japanese and English text.
 */
package com.epson.labeleditorcore

internal enum class NaviDestination {
    SPLASH {
        override fun display(): String = ""
    },

    HOME {
        override fun display(): String = "ホーム画面"
    },

    LABEL_SETTING {
        override fun display(): String = "ラベル設定"
    },

    LABEL_EDIT {
        override fun display(): String = "ラベル編集"
    },

    PRINT_SETTING {
        override fun display(): String = "印刷設定"
    },

    PRINTER_SELECT {
        override fun display(): String = "プリンター選択"
    },

    LANGUAGE {
        override fun display(): String = "Language"
    },

    LICENSE {
        override fun display(): String = "LICENSE"
    },

    PRIVACY_STATEMENT {
        override fun display(): String = "Privacy Statement"
    }
    ;

    /**
     * Abstract, so every constant must override it, and a new destination without a label fails to
     * compile.
     */
    abstract fun display(): String
}
