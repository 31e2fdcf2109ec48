package com.epson.labeleditorcore.entity.json

// MEMO DO NOT OPEN, DO NOT MODIFY
class DocumentV2 : DocumentBase() {
}
