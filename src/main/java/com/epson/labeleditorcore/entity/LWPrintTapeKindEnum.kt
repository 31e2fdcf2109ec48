/*
 * Tape-kind codes map to named cases here, and a few of those cases map on to the editor's
 * TapeKind. fromInt turns a raw integer into a case, and kind() then narrows the case to a
 * TapeKind when one exists. Every rawValue is distinct, so a lookup can match at most one case.
 * The two directions are not symmetric: many codes decode to a case that kind() cannot place, and
 * then it returns null.
 */
package com.epson.labeleditorcore.entity

enum class LWPrintTapeKindEnum(val rawValue: Int) {
    Normal(0),                    // 等幅テープ
    Transfer(0x01),               // 特殊テープ（転写テープ用）

    Cable(0x10),                  // ケーブルテープ
    Index(0x11),                  // 見出しテープ

    Braille(0x40),                // 等幅テープ 点字

    Olefin(0x50),                 // 等幅テープ オレフィン
    ThermalPaper(0x51),           // 等幅テープ 感熱紙
    Tube(0x52),                   // 熱収縮チューブ
    PET(0x53),                    // 等幅テープ 透明PET
    DieCut1(0x54),                // 抜き文字
    DieCut2(0x55),                // 抜き文字（白テープ上）
    DieCut3(0x56),                // 抜き文字（黄テープ上）
    DieCut4(0x57),                // 抜き文字（青テープ上）
    DieCut5(0x58),                // 抜き文字（黒テープ上）
    WideReserved1(0x59),          // 将来の広幅テープ用（予約
    WideReserved2(0x5a),          // 将来の広幅テープ用（予約
    WideReserved3(0x5b),          // 将来の広幅テープ用（予約
    WideReserved4(0x5c),          // 将来の広幅テープ用（予約
    WideReserved5(0x5d),          // 将来の広幅テープ用（予約
    WideReserved6(0x5e),          // 将来の広幅テープ用（予約
    WideReserved7(0x5f),          // 将来の広幅テープ用（予約

    DieCutCircle(0x60),           // 丸抜きテープ
    DieCutEllipse(0x61),          // 楕円カットテープ
    DieCutRoundedCorners(0x62),   // 角丸カットテープ
    DieCutReserved1(0x63),        // 将来の特殊カットテープ用（予約
    DieCutReserved2(0x64),        // 将来の特殊カットテープ用（予約
    DieCutReserved3(0x65),        // 将来の特殊カットテープ用（予約
    DieCutReserved4(0x66),        // 将来の特殊カットテープ用（予約
    DieCutReserved5(0x67),        // 将来の特殊カットテープ用（予約
    DieCutReserved6(0x68),        // 将来の特殊カットテープ用（予約
    DieCutReserved7(0x69),        // 将来の特殊カットテープ用（予約
    DieCutReserved8(0x6a),        // 将来の特殊カットテープ用（予約
    DieCutReserved9(0x6b),        // 将来の特殊カットテープ用（予約
    DieCutReserved10(0x6c),       // 将来の特殊カットテープ用（予約
    DieCutReserved11(0x6d),       // 将来の特殊カットテープ用（予約
    DieCutReserved12(0x6e),       // 将来の特殊カットテープ用（予約
    DieCutReserved13(0x6f),       // 将来の特殊カットテープ用（予約

    HST(0x70),                    // チューブＳＰリニューアル
    HST3(0x71),                   // チューブＳＰ3mm   
    HST5(0x72),                   // チューブＳＰ5mm   
    HST6(0x73),                   // チューブＳＰ6mm   
    HST10_11(0x74),               // チューブＳＰ10/11mm
    HST14(0x75),                  // チューブＳＰ14mm  
    HST21(0x76),                  // チューブＳＰ21mm  

    Vinyl(0x80),                  // 等幅テープ ビニル
    Cleaning(0x90),               // 等幅テープ クリーニング
    EquipmentManagement(0x91),    // 等幅テープ 備品管理
    Ribbon(0x92),                 // 等幅テープ リボン
    Magnet(0x93),                 // マグネットテープ
    LuminousLight(0x94),          // 蓄光テープ
    HighQualityPaper(0x95),       // 等幅テープ 高品位紙
    Iron(0x96),                   // アイロンシート
    BigrollDieCut(0x97),          // ビッグロール異型テープ

    BrPET(0xc9),                    // PET for BrotherPrinter
    BrVinyl(0xca),              // ビニル Normal
    BrHST(0xcb),                // チューブ for BrotherPrinter
    BrSelfLam(0xcc),

    BrDieCutSelfLam1(0xd2),       // ブラザー  ビニル 抜き
    BrDieCutSelfLam2(0xd3),       // ブラザー  ポリエステル 抜き
    BrDieCutSelfLam3(0xd4),       // ブラザー  ラミネートナイロン 抜き
    BrDieCutSelfLam4(0xd5),       // ブラザー  フレックス 抜き
    BrDieCutHST1(0xd6),             // ブラザー DieCut HST 白透
    BrDieCutHST2(0xd7),             // ブラザー DieCut HST キラキラ黒

    Unknown(-1);

    companion object {
        /**
         * The search scans values() in declaration order and returns the first case whose rawValue
         * equals index. A code with no match falls back to Normal rather than Unknown, so
         * fromInt(0x42) yields Normal. Only an explicit -1 yields Unknown.
         */
        fun fromInt(index: Int): LWPrintTapeKindEnum {
            values().forEach {
                if (it.rawValue == index) return it
            }
            return Normal
        }
    }

    /**
     * Only Normal, Cable and the seven HST cases have a TapeKind. For example, Cable (0x10) gives
     * TapeKind.cable and HST14 (0x75) gives tubeDia14.
     */
    fun kind(): TapeKind? {
        return when (this) {
            Normal -> {
                TapeKind.tape
            }
            Cable -> {
                TapeKind.cable
            }
            HST -> {
                TapeKind.tube
            }
            HST3 -> {
                TapeKind.tubeDia3
            }
            HST5 -> {
                TapeKind.tubeDia5
            }
            HST6 -> {
                TapeKind.tubeDia6
            }
            HST10_11 -> {
                TapeKind.tubeDia10_11
            }
            HST14 -> {
                TapeKind.tubeDia14
            }
            HST21 -> {
                TapeKind.tubeDia21
            }
            else -> {
                null
            }
        }
    }

}
