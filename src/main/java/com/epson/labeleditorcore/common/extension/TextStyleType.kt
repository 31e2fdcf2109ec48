/*
 * Names the text roles of the UI and resolves a style for each through three separate lookups.
 * color picks an entry from AppColors, isBold picks one of two FontWeight values, and fontSize gives a
 * signed Float from -4 to 4. Each lookup is a when with an else branch and is worked out again on
 * every access, so a role left out of a branch quietly takes that branch's default.
 */
package com.epson.labeleditorcore.common.extension

import app.surface.AppColors
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * A new role compiles without changes anywhere else in this enum, because every lookup below has
 * an else, so check each branch list to give it values other than the defaults.
 */
enum class TextStyleType {
    Default,
    NavigationBarTitle,
    ToolBar,
    HomeButton,
    DrawerApplicationTitle,
    DrawerApplicationDetail,
    DrawerSupportTitle,
    LabelListModalCancel,
    LabelListLabelName,
    LabelListLabelSize,
    ToolListName,
    ModalTitle,
    ModalConfirm,
    ErrorText,
    MenuTabName,
    MenuRowItemName,
    MenuRowItemContents,
    MenuTextButton,
    MenuShapeFillRowItemName,
    MenuImageMethodItemName,
    LabelSizeSettingName,
    LabelSizeSettingContents,
    ScaleLine,
    ScaleModeButton,
    TextField,
    LabelSaveTextField,
    DatePicker,
    LicenseAgreeButton,
    SendLogAgreeButton,
    SendLogDisagreeButton,
    PrintProgress,
    SelectDone,
    PickerUnit,
    PagesButton,
    ImportTableText,
    HalfModalActionButton,
    PopupTextContent,
    PopupToolBar,
    PrintSettingBarText,
    PrintSettingBarClearText,
    PrintInformationText,
    InputText,
    FontSelectMenuText,
    Alert;

    /**
     * Eight roles fall to the else value AppColors.text: Default, DrawerApplicationTitle,
     * MenuImageMethodItemName, LabelSizeSettingName, DatePicker, PrintProgress,
     * PrintInformationText and Alert. PrintSettingBarClearText is the only role given the dim
     * text colour.
     */
    val color: Color get() = when (this) {
        TextField, LabelSaveTextField -> AppColors.inputText
        NavigationBarTitle -> AppColors.text
        ToolBar -> AppColors.text
        HomeButton -> AppColors.text
        DrawerApplicationDetail -> AppColors.inputText
        LabelListModalCancel -> AppColors.text
        LabelListLabelName -> AppColors.inputText
        LabelListLabelSize -> AppColors.inputText
        ToolListName -> AppColors.text
        ModalTitle -> AppColors.text
        ErrorText -> AppColors.text
        MenuTabName -> AppColors.text
        MenuRowItemName -> AppColors.text
        MenuRowItemContents -> AppColors.text
        MenuTextButton -> AppColors.text
        MenuShapeFillRowItemName -> AppColors.text
        LabelSizeSettingContents -> AppColors.text
        FontSelectMenuText -> AppColors.text
        InputText -> AppColors.secondaryText
        LicenseAgreeButton -> AppColors.text
        SendLogAgreeButton -> AppColors.secondaryText
        SendLogDisagreeButton -> AppColors.secondaryText
        PickerUnit -> AppColors.secondaryText
        DrawerSupportTitle -> AppColors.text
        PagesButton -> AppColors.text
        ImportTableText -> AppColors.text
        PrintSettingBarText -> AppColors.barText
        PrintSettingBarClearText -> AppColors.dimText
        HalfModalActionButton -> AppColors.actionText
        ScaleLine -> AppColors.rulerText
        ScaleModeButton -> AppColors.text
        PopupToolBar -> AppColors.text
        PopupTextContent -> AppColors.text
        SelectDone -> AppColors.actionText
        else -> AppColors.text
    }

    /**
     * Returns a FontWeight, not a Boolean: the 22 listed roles get Bold and every other role gets Normal,
     * so ModalTitle yields Bold while NavigationBarTitle yields Normal. The trailing comma after
     * SelectDone is legal in a Kotlin when.
     */
    val isBold: FontWeight get() {
        when(this) {
            InputText,
            PagesButton,
            MenuTextButton,
            MenuTabName,
            MenuRowItemName,
            MenuRowItemContents,
            LabelSizeSettingContents,
            LicenseAgreeButton,
            SendLogAgreeButton,
            SendLogDisagreeButton,
            PickerUnit,
            PrintProgress,
            ErrorText,
            LabelSaveTextField,
            Alert,
            PopupToolBar,
            TextField,
            HalfModalActionButton,
            DatePicker,
            DrawerSupportTitle,
            ModalTitle,
            SelectDone ,
            -> return FontWeight.Bold
            else -> return FontWeight.Normal
        }
    }

    /**
     * Values run from -4.0, for ToolBar and several menu roles, up to 4.0 for NavigationBarTitle;
     * roles not listed, such as Default, TextField, ModalTitle and DatePicker, get 0.0f.
     */
    val fontSize: Float get() = when (this) {
        NavigationBarTitle -> 4.0f
        ToolBar -> -4.0f
        HomeButton -> 2.0f
        DrawerApplicationTitle -> 1.0f
        DrawerApplicationDetail -> -3.0f
        LabelListLabelName -> -1.0f
        LabelListLabelSize -> -1.0f
        LabelListModalCancel -> 1.0f
        ToolListName -> -4.0f
        ErrorText -> 2.0f
        MenuTabName -> -4.0f
        MenuRowItemName -> -4.0f
        MenuTextButton -> -4.0f
        MenuShapeFillRowItemName -> -3.0f
        MenuImageMethodItemName -> -1.0f
        FontSelectMenuText -> -1.0f
        MenuRowItemContents -> -1.0f
        InputText -> -2.0f
        LabelSizeSettingContents -> -4.0f
        LabelSizeSettingName -> -2.0f
        LabelSaveTextField -> 2.0f
        LicenseAgreeButton -> 1.0f
        SendLogAgreeButton -> 1.0f
        SendLogDisagreeButton -> 1.0f
        PickerUnit -> -4.0f
        PrintInformationText -> -1.0f
        PrintProgress -> 2.0f
        PagesButton -> -4.0f
        ScaleModeButton -> -4.0f
        ScaleLine -> -4.0f
        PopupToolBar -> 1.0f
        Alert -> 2.0f
        else -> 0.0f
    }
}
