/*
 * Static int tables of Android resource identifiers grouped by kind, plus styleable attribute
 * arrays and index constants that go with them. Every int here is a compile-time constant, which
 * javac copies into any class that reads it, so changing a value here needs those classes
 * recompiled. The int[] arrays are the exception: they are shared objects, and final only fixes
 * the reference, so any caller could overwrite their entries.
 */
package app.resources;

public final class ResourceIds {
    /**
     * Twelve consecutive values, one apart, from 2131165279 to 2131165290.
     */
    public static final class LayoutIds {
        public static final int layoutIdA = 2131165279;
        public static final int layoutIdB = 2131165280;
        public static final int layoutIdC = 2131165281;
        public static final int layoutIdD = 2131165282;
        public static final int layoutIdE = 2131165283;
        public static final int layoutIdF = 2131165284;
        public static final int layoutIdG = 2131165285;
        public static final int layoutIdH = 2131165286;
        public static final int layoutIdI = 2131165287;
        public static final int layoutIdJ = 2131165288;
        public static final int layoutIdK = 2131165289;
        public static final int layoutIdL = 2131165290;
    }

    /**
     * Ascending, with colorIdA and colorIdB one apart.
     */
    public static final class ColorIds {
        public static final int colorIdA = 2131034181;
        public static final int colorIdB = 2131034182;
        public static final int colorIdC = 2131034194;
        public static final int colorIdD = 2131034196;
    }

    /**
     * Ascending like the other tables, with gaps between many neighbours; the Upper names continue
     * the run after drawableIdZ.
     */
    public static final class DrawableIds {
        public static final int drawableIdA = 2131230767;
        public static final int drawableIdB = 2131230769;
        public static final int drawableIdC = 2131230770;
        public static final int drawableIdD = 2131230776;
        public static final int drawableIdE = 2131230777;
        public static final int drawableIdF = 2131230784;
        public static final int drawableIdG = 2131230786;
        public static final int drawableIdH = 2131230787;
        public static final int drawableIdI = 2131230796;
        public static final int drawableIdJ = 2131230812;
        public static final int drawableIdK = 2131230819;
        public static final int drawableIdL = 2131230827;
        public static final int drawableIdM = 2131230829;
        public static final int drawableIdN = 2131230837;
        public static final int drawableIdO = 2131230838;
        public static final int drawableIdP = 2131230843;
        public static final int drawableIdQ = 2131230844;
        public static final int drawableIdR = 2131230845;
        public static final int drawableIdS = 2131230858;
        public static final int drawableIdT = 2131230859;
        public static final int drawableIdU = 2131230860;
        public static final int drawableIdV = 2131230861;
        public static final int drawableIdW = 2131230862;
        public static final int drawableIdX = 2131230886;
        public static final int drawableIdY = 2131230887;
        public static final int drawableIdZ = 2131230888;
        public static final int drawableIdUpperA = 2131230922;
        public static final int drawableIdUpperB = 2131230940;
        public static final int drawableIdUpperC = 2131230941;
        public static final int drawableIdUpperD = 2131230942;
        public static final int drawableIdUpperE = 2131230944;
        public static final int drawableIdUpperF = 2131230945;
        public static final int drawableIdUpperG = 2131230951;
        public static final int drawableIdUpperH = 2131230952;
        public static final int drawableIdUpperI = 2131230957;
    }

    public static final class StringIds {
        public static final int stringIdA = 2131296260;
    }

    /**
     * Two consecutive runs: dimenIdA to dimenIdG, then dimenIdH to dimenIdV, starting 16 above
     * dimenIdG.
     */
    public static final class DimenIds {
        public static final int dimenIdA = 2131099731;
        public static final int dimenIdB = 2131099732;
        public static final int dimenIdC = 2131099733;
        public static final int dimenIdD = 2131099734;
        public static final int dimenIdE = 2131099735;
        public static final int dimenIdF = 2131099736;
        public static final int dimenIdG = 2131099737;
        public static final int dimenIdH = 2131099753;
        public static final int dimenIdI = 2131099754;
        public static final int dimenIdJ = 2131099755;
        public static final int dimenIdK = 2131099756;
        public static final int dimenIdL = 2131099757;
        public static final int dimenIdM = 2131099758;
        public static final int dimenIdN = 2131099759;
        public static final int dimenIdO = 2131099760;
        public static final int dimenIdP = 2131099761;
        public static final int dimenIdQ = 2131099762;
        public static final int dimenIdR = 2131099763;
        public static final int dimenIdS = 2131099764;
        public static final int dimenIdT = 2131099765;
        public static final int dimenIdU = 2131099766;
        public static final int dimenIdV = 2131099767;
    }

    /**
     * Values come in pairs one apart: A and B, C and D, E and F.
     */
    public static final class IntegerIds {
        public static final int integerIdA = 2131427363;
        public static final int integerIdB = 2131427364;
        public static final int integerIdC = 2131427371;
        public static final int integerIdD = 2131427372;
        public static final int integerIdE = 2131427376;
        public static final int integerIdF = 2131427377;
    }

    public static final class BoolIds {
        public static final int boolIdA = 2131689530;
    }

    /**
     * A and B are one apart, and F, G and H are consecutive.
     */
    public static final class MiscIds {
        public static final int miscIdA = 2131755282;
        public static final int miscIdB = 2131755283;
        public static final int miscIdC = 2131755285;
        public static final int miscIdD = 2131755288;
        public static final int miscIdE = 2131755290;
        public static final int miscIdF = 2131755399;
        public static final int miscIdG = 2131755400;
        public static final int miscIdH = 2131755401;
    }

    /**
     * Several of these values reappear inside the Styleable arrays below, which lets an index
     * constant be checked against the attribute it picks out.
     */
    public static final class AttrIds {
        public static final int attrIdA = 2130903087;
        public static final int attrIdB = 2130903149;
        public static final int attrIdC = 2130903200;
        public static final int attrIdD = 2130903202;
        public static final int attrIdE = 2130903203;
        public static final int attrIdF = 2130903204;
        public static final int attrIdG = 2130903205;
        public static final int attrIdH = 2130903206;
        public static final int attrIdI = 2130903207;
        public static final int attrIdJ = 2130903209;
        public static final int attrIdK = 2130903210;
        public static final int attrIdL = 2130903211;
        public static final int attrIdM = 2130903232;
        public static final int attrIdN = 2130903237;
        public static final int attrIdO = 2130903238;
        public static final int attrIdP = 2130903239;
        public static final int attrIdQ = 2130903240;
        public static final int attrIdR = 2130903241;
        public static final int attrIdS = 2130903242;
        public static final int attrIdT = 2130903343;
        public static final int attrIdU = 2130903402;
    }

    /**
     * The index constants form runs that each restart at 0, and each run's length equals the
     * length of one or more arrays below; reading an array at an index past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final class Styleable {
        /**
         * styleableIndexA to styleableIndexE count 0 to 4, as many positions as styleableArrayA
         * has entries.
         */
        public static final int styleableIndexA = 0;
        public static final int styleableIndexB = 1;
        public static final int styleableIndexC = 2;
        public static final int styleableIndexD = 3;
        public static final int styleableIndexE = 4;
        /**
         * styleableIndexF to styleableIndexI count 0 to 3, and the styleableArrayZIndex names
         * carry on from 4 to 9, ten positions in all, the length of styleableArrayZ.
         */
        public static final int styleableIndexF = 0;
        public static final int styleableIndexG = 1;
        public static final int styleableIndexH = 2;
        public static final int styleableIndexI = 3;
        /**
         * Worked example: styleableArrayZ[styleableArrayZIndex6] is 2130903209, the value of
         * AttrIds.attrIdJ.
         */
        public static final int styleableArrayZIndex4 = 4;
        public static final int styleableArrayZIndex5 = 5;
        public static final int styleableArrayZIndex6 = 6;
        public static final int styleableArrayZIndex7 = 7;
        public static final int styleableArrayZIndex8 = 8;
        public static final int styleableArrayZIndex9 = 9;
        /**
         * Two positions, 0 and 1, the same count as the entries of styleableArrayG and of
         * styleableArrayX.
         */
        public static final int styleableIndexH2 = 0;
        public static final int styleableIndexI2 = 1;
        /**
         * styleableIndexJ to styleableIndexP run 0 to 6, seven positions, as many as
         * styleableArrayJ and styleableArrayR each hold.
         */
        public static final int styleableIndexJ = 0;
        public static final int styleableIndexK = 1;
        public static final int styleableIndexL = 2;
        public static final int styleableIndexM = 3;
        public static final int styleableIndexN = 4;
        public static final int styleableIndexO = 5;
        public static final int styleableIndexP = 6;
        /**
         * styleableIndexK2 to styleableIndexR run 0 to 7, and the styleableArrayKIndex names
         * continue from 8 to 11, twelve positions, the length of styleableArrayK;
         * styleableArrayK[styleableArrayKIndex11] is its last entry, 16844051.
         */
        public static final int styleableIndexK2 = 0;
        public static final int styleableIndexL2 = 1;
        public static final int styleableIndexM2 = 2;
        public static final int styleableIndexN2 = 3;
        public static final int styleableIndexO2 = 4;
        public static final int styleableIndexP2 = 5;
        public static final int styleableIndexQ = 6;
        public static final int styleableIndexR = 7;
        public static final int styleableArrayKIndex8 = 8;
        public static final int styleableArrayKIndex9 = 9;
        public static final int styleableArrayKIndex10 = 10;
        public static final int styleableArrayKIndex11 = 11;
        /**
         * Another run from 0 to 6, seven positions.
         */
        public static final int styleableIndexS = 0;
        public static final int styleableIndexT = 1;
        public static final int styleableIndexU = 2;
        public static final int styleableIndexV = 3;
        public static final int styleableIndexW = 4;
        public static final int styleableIndexX = 5;
        public static final int styleableIndexY = 6;
        /**
         * Another run of two positions, 0 and 1.
         */
        public static final int styleableIndexZ = 0;
        public static final int styleableIndexA2 = 1;

        /**
         * Every array here lists its entries in ascending order; in this one the entry at index 3
         * equals AttrIds.attrIdA.
         */
        public static final int[] styleableArrayA = {16843173, 16843551, 16844359, 2130903087, 2130903233};
        /**
         * Both entries are AttrIds values, attrIdM then attrIdT.
         */
        public static final int[] styleableArrayG = {2130903232, 2130903343};
        /**
         * Entries 1 to 6 are attrIdN to attrIdS, in order.
         */
        public static final int[] styleableArrayJ = {16842931, 2130903237, 2130903238, 2130903239, 2130903240, 2130903241, 2130903242};
        /**
         * Entries 0 to 5 are attrIdD to attrIdI, in order.
         */
        public static final int[] styleableArrayR = {2130903202, 2130903203, 2130903204, 2130903205, 2130903206, 2130903207, 2130903208};
        /**
         * Entries 5 to 9 are attrIdC, attrIdJ, attrIdK, attrIdL and attrIdU.
         */
        public static final int[] styleableArrayZ = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903200, 2130903209, 2130903210, 2130903211, 2130903402};
        public static final int[] styleableArrayK = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Its first entry equals the first entry of styleableArrayA.
         */
        public static final int[] styleableArrayX = {16843173, 16844052};
    }
}
