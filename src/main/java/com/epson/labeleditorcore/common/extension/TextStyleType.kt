/*
 * Names the text roles of the UI and resolves a style for each through three separate lookups.
 * color picks an entry from a_2 or r_2, isBold picks one of two g_2 values, and fontSize gives a
 * signed Float from -4 to 4. Each lookup is a when with an else branch and is worked out again on
 * every access, so a role left out of a branch quietly takes that branch's default.
 */
package com.epson.labeleditorcore.common.extension

import text.font.g_2
import app.surface.a_2
import app.graphics.r_2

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
     * Eight roles fall to the else value a_2.m: Default, DrawerApplicationTitle,
     * MenuImageMethodItemName, LabelSizeSettingName, DatePicker, PrintProgress,
     * PrintInformationText and Alert. PrintSettingBarClearText is the only role read from r_2
     * itself.
     */
    val color: r_2 get() = when (this) {
        TextField, LabelSaveTextField -> a_2.f
        NavigationBarTitle -> a_2.m
        ToolBar -> a_2.m
        HomeButton -> a_2.m
        DrawerApplicationDetail -> a_2.f
        LabelListModalCancel -> a_2.m
        LabelListLabelName -> a_2.f
        LabelListLabelSize -> a_2.f
        ToolListName -> a_2.m
        ModalTitle -> a_2.m
        ErrorText -> a_2.m
        MenuTabName -> a_2.m
        MenuRowItemName -> a_2.m
        MenuRowItemContents -> a_2.m
        MenuTextButton -> a_2.m
        MenuShapeFillRowItemName -> a_2.m
        LabelSizeSettingContents -> a_2.m
        FontSelectMenuText -> a_2.m
        InputText -> a_2.i
        LicenseAgreeButton -> a_2.m
        SendLogAgreeButton -> a_2.i
        SendLogDisagreeButton -> a_2.i
        PickerUnit -> a_2.i
        DrawerSupportTitle -> a_2.m
        PagesButton -> a_2.m
        ImportTableText -> a_2.m
        PrintSettingBarText -> a_2.k
        PrintSettingBarClearText -> r_2.h_3
        HalfModalActionButton -> a_2.j
        ScaleLine -> a_2.v
        ScaleModeButton -> a_2.l
        PopupToolBar -> a_2.m
        PopupTextContent -> a_2.m
        SelectDone -> a_2.d_4
        else -> a_2.m
    }

    /**
     * Returns a g_2, not a Boolean: the 22 listed roles get g_2.D and every other role gets g_2.A,
     * so ModalTitle yields g_2.D while NavigationBarTitle yields g_2.A. The trailing comma after
     * SelectDone is legal in a Kotlin when.
     */
    val isBold: g_2 get() {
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
            -> return g_2.D
            else -> return g_2.A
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
