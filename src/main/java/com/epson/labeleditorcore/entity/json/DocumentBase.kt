package com.epson.labeleditorcore.entity.json

// MEMO DO NOT OPEN, DO NOT MODIFY
open class DocumentBase
