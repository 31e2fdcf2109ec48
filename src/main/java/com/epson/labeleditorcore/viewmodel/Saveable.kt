package com.epson.labeleditorcore.viewmodel

import java.io.Serializable

/**
 * 保存するデータの親クラスです。
 */
open class Saveable : Serializable
