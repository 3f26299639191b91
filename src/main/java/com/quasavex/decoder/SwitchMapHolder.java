/*
 * Builds static lookup tables that turn an enum constant's ordinal into a small case number, for
 * the focus, DPM type, data parsing type and decoder security level enums. Each table is an int
 * array sized to its enum's value count and indexed by ordinal(). Listed constants get 1, 2, 3 and
 * so on in listing order, and every unlisted slot keeps the default 0. All tables are filled once,
 * during class initialization.
 */
package com.quasavex.decoder;

import com.quasavex.camera.Focus;

class SwitchMapHolder {
    /**
     * This field initializer runs before the static block below, so the block can fill the focus
     * table directly; the other three tables are created inside the block just before they are
     * filled.
     */
    static final int[] $SwitchMap$com$quasavex$camera$Focus = new int[Focus.values().length];
    /**
     * Declared final without an initializer, so the static block must assign it exactly once
     * before class initialization completes; the same holds for the two fields below.
     */
    static final int[] $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DPMType;
    static final int[] $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DataParsingType;
    static final int[] $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DecoderSecurityLevel;

    static {
        // Each assignment has its own try, so a NoSuchFieldError raised while resolving one
        // constant leaves only that slot at 0 and the remaining entries still get filled.
        try {
            // Example: if Focus_Auto has ordinal 0, slot 0 becomes 1, and Focus_Fix and Focus_Far
            // get 2 and 3 at their own ordinals.
            $SwitchMap$com$quasavex$camera$Focus[Focus.Focus_Auto.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$camera$Focus[Focus.Focus_Fix.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$camera$Focus[Focus.Focus_Far.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized by values().length, so every ordinal of CD_DPMType is a valid index and none of
        // the writes below can go out of bounds.
        $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DPMType = new int[CortexDecoderLibrary.CD_DPMType.values().length];
        try {
            // Case numbers follow the order listed here, not ordinal order: CD_DPM_Disabled gets 1
            // wherever it sits in the enum.
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DPMType[CortexDecoderLibrary.CD_DPMType.CD_DPM_Disabled.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DPMType[CortexDecoderLibrary.CD_DPMType.CD_DPM_DarkOnLight.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DPMType[CortexDecoderLibrary.CD_DPMType.CD_DPM_LightOnDark.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DPMType[CortexDecoderLibrary.CD_DPMType.CD_DPM_LaserChemEtch.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Seven parsing types are numbered 1 to 7 here; any other constant of CD_DataParsingType
        // keeps 0.
        $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DataParsingType = new int[CortexDecoderLibrary.CD_DataParsingType.values().length];
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DataParsingType[CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_Disabled.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DataParsingType[CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_DLParsing.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DataParsingType[CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_JSONDLParsing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DataParsingType[CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_StrMatchReplace.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DataParsingType[CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_GS1Parsing.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DataParsingType[CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_UDIParsing.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DataParsingType[CortexDecoderLibrary.CD_DataParsingType.CD_DataParsing_ISOParsing.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Security levels get consecutive numbers 1 to 7 although the constant names skip values,
        // so CD_DecoderSecurityLevel11 gets 5 and CD_DecoderSecurityLevel21 gets 7.
        $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DecoderSecurityLevel = new int[CortexDecoderLibrary.CD_DecoderSecurityLevel.values().length];
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DecoderSecurityLevel[CortexDecoderLibrary.CD_DecoderSecurityLevel.CD_DecoderSecurityLevel0.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DecoderSecurityLevel[CortexDecoderLibrary.CD_DecoderSecurityLevel.CD_DecoderSecurityLevel1.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DecoderSecurityLevel[CortexDecoderLibrary.CD_DecoderSecurityLevel.CD_DecoderSecurityLevel2.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DecoderSecurityLevel[CortexDecoderLibrary.CD_DecoderSecurityLevel.CD_DecoderSecurityLevel3.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DecoderSecurityLevel[CortexDecoderLibrary.CD_DecoderSecurityLevel.CD_DecoderSecurityLevel11.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DecoderSecurityLevel[CortexDecoderLibrary.CD_DecoderSecurityLevel.CD_DecoderSecurityLevel12.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$quasavex$decoder$CortexDecoderLibrary$CD_DecoderSecurityLevel[CortexDecoderLibrary.CD_DecoderSecurityLevel.CD_DecoderSecurityLevel21.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
