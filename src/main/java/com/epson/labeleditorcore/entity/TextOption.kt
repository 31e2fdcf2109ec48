/*
 * Holds the text layout settings for a label object (font, alignment, direction and spacing),
 * built from a stored document property or from defaults, copied deeply, and clamped by
 * validation.
 */
package com.epson.labeleditorcore.entity

import com.epson.labeleditorcore.entity.json.DocumentV1

class TextOption: ValidationInterface {
    var fontInfo: FontInfo = FontInfo()
    var textAlign: TextAlign = TextAlign.center
    var vertical: Boolean = false
    var charSpacing: Float = 0.0f
    var lineSpacing: Float = 0.0f
    constructor(){}

    constructor(textOption: DocumentV1.Drawable.TextParts.TextProperty):this(){
        // A null fontStyle falls back to a default FontInfo, just as each null property below
        // falls back to its default.
        if(textOption.fontStyle==null){this.fontInfo=FontInfo()} else {textOption.fontStyle?.let{this.fontInfo=FontInfo(it)}}
        this.vertical = textOption.vertical ?: false
        this.textAlign = textOption.textAlign?:TextAlign.center
        this.charSpacing = textOption.charSpacing?:0.0f
        this.lineSpacing = textOption.lineSpacing?:0.0f
    }

    /**
     * fontInfo is copied through its own copy, so changing the copy's font leaves this instance
     * unchanged.
     */
    public fun copy():TextOption{
        val copy=TextOption()
        copy.fontInfo=this.fontInfo.copy()
        copy.vertical=this.vertical
        copy.textAlign=this.textAlign
        copy.charSpacing=this.charSpacing
        copy.lineSpacing=this.lineSpacing
        return copy
    }

    /**
     * Clamps both spacings to -50..50 and returns false if anything was clamped or fontInfo fails;
     * e.g. a charSpacing of 70 becomes 50 and the result is false. The clamping always runs,
     * whatever fontInfo returns.
     */
    override fun validation():Boolean{
        var ret=true
        if(this.charSpacing<-50){
            this.charSpacing=-50.0f
            ret=false
        }
        if(this.charSpacing>50){
            this.charSpacing=50.0f
            ret=false
        }
        if(this.lineSpacing<-50){
            this.lineSpacing=-50.0f
            ret=false
        }
        if(this.lineSpacing>50){
            this.lineSpacing=50.0f
            ret=false
        }
        return this.fontInfo.validation() && ret
    }
}
