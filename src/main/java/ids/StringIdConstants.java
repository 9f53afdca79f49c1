package ids;

/**
 * Table of static final ints grouped by letter, with four or five names per letter. Each letter
 * has a plain name, a Lower name, a Lower0 name and a 0-suffixed name. A Lower1 name exists only
 * for A through J. All values are compile-time constants, so callers embed them and need
 * recompiling after any edit. Within each family, the values rise from A to Z.
 */
public abstract class StringIdConstants {
    public static final int stringIdA = 2132017568;
    public static final int stringIdLowerA = 2132017153;
    public static final int stringIdLowerA0 = 2132018014;
    public static final int stringIdLowerA1 = 2132018843;
    public static final int stringIdA0 = 2132018792;
    public static final int stringIdB = 2132017577;
    public static final int stringIdLowerB = 2132017161;
    public static final int stringIdLowerB0 = 2132018033;
    public static final int stringIdLowerB1 = 2132018844;
    public static final int stringIdB0 = 2132018797;
    public static final int stringIdC = 2132017611;
    public static final int stringIdLowerC = 2132017170;
    public static final int stringIdLowerC0 = 2132018039;
    public static final int stringIdLowerC1 = 2132018845;
    public static final int stringIdC0 = 2132018809;
    public static final int stringIdD = 2132017636;
    public static final int stringIdLowerD = 2132017196;
    public static final int stringIdLowerD0 = 2132018042;
    public static final int stringIdLowerD1 = 2132018846;
    public static final int stringIdD0 = 2132018810;
    public static final int stringIdE = 2132017637;
    public static final int stringIdLowerE = 2132017197;
    public static final int stringIdLowerE0 = 2132018062;
    public static final int stringIdLowerE1 = 2132018847;
    public static final int stringIdE0 = 2132018811;
    public static final int stringIdF = 2132017653;
    public static final int stringIdLowerF = 2132017198;
    public static final int stringIdLowerF0 = 2132018063;
    public static final int stringIdLowerF1 = 2132018848;
    public static final int stringIdF0 = 2132018812;
    public static final int stringIdG = 2132017656;
    public static final int stringIdLowerG = 2132017199;
    public static final int stringIdLowerG0 = 2132018067;
    public static final int stringIdLowerG1 = 2132018887;
    public static final int stringIdG0 = 2132018813;
    public static final int stringIdH = 2132017669;
    public static final int stringIdLowerH = 2132017200;
    public static final int stringIdLowerH0 = 2132018087;
    public static final int stringIdLowerH1 = 2132018962;
    public static final int stringIdH0 = 2132018814;
    public static final int stringIdI = 2132017715;
    public static final int stringIdLowerI = 2132017201;
    public static final int stringIdLowerI0 = 2132018097;
    public static final int stringIdLowerI1 = 2132019279;
    public static final int stringIdI0 = 2132018822;
    public static final int stringIdJ = 2132017716;
    public static final int stringIdLowerJ = 2132017202;
    public static final int stringIdLowerJ0 = 2132018105;
    public static final int stringIdLowerJ1 = 2132019443;
    public static final int stringIdJ0 = 2132018823;
    public static final int stringIdK = 2132017717;
    public static final int stringIdLowerK = 2132017203;
    /**
     * The Lower1 family ends at J. From K on, each letter has only four names.
     */
    public static final int stringIdLowerK0 = 2132018226;
    public static final int stringIdK0 = 2132018824;
    public static final int stringIdL = 2132017745;
    public static final int stringIdLowerL = 2132017212;
    public static final int stringIdLowerL0 = 2132018249;
    public static final int stringIdL0 = 2132018825;
    public static final int stringIdM = 2132017746;
    public static final int stringIdLowerM = 2132017278;
    public static final int stringIdLowerM0 = 2132018277;
    public static final int stringIdM0 = 2132018826;
    public static final int stringIdN = 2132017757;
    public static final int stringIdLowerN = 2132017315;
    public static final int stringIdLowerN0 = 2132018322;
    public static final int stringIdN0 = 2132018827;
    public static final int stringIdO = 2132017763;
    public static final int stringIdLowerO = 2132017334;
    public static final int stringIdLowerO0 = 2132018335;
    public static final int stringIdO0 = 2132018828;
    public static final int stringIdP = 2132017796;
    public static final int stringIdLowerP = 2132017335;
    public static final int stringIdLowerP0 = 2132018437;
    public static final int stringIdP0 = 2132018829;
    public static final int stringIdQ = 2132017816;
    public static final int stringIdLowerQ = 2132017347;
    public static final int stringIdLowerQ0 = 2132018442;
    public static final int stringIdQ0 = 2132018831;
    public static final int stringIdR = 2132017837;
    public static final int stringIdLowerR = 2132017353;
    public static final int stringIdLowerR0 = 2132018444;
    public static final int stringIdR0 = 2132018832;
    public static final int stringIdS = 2132017899;
    public static final int stringIdLowerS = 2132017432;
    public static final int stringIdLowerS0 = 2132018446;
    public static final int stringIdS0 = 2132018833;
    public static final int stringIdT = 2132017900;
    public static final int stringIdLowerT = 2132017444;
    public static final int stringIdLowerT0 = 2132018449;
    public static final int stringIdT0 = 2132018834;
    public static final int stringIdU = 2132017914;
    public static final int stringIdLowerU = 2132017450;
    public static final int stringIdLowerU0 = 2132018659;
    public static final int stringIdU0 = 2132018835;
    public static final int stringIdV = 2132017917;
    public static final int stringIdLowerV = 2132017452;
    public static final int stringIdLowerV0 = 2132018771;
    public static final int stringIdV0 = 2132018836;
    public static final int stringIdW = 2132017918;
    public static final int stringIdLowerW = 2132017454;
    public static final int stringIdLowerW0 = 2132018779;
    public static final int stringIdW0 = 2132018838;
    public static final int stringIdX = 2132017956;
    public static final int stringIdLowerX = 2132017456;
    public static final int stringIdLowerX0 = 2132018785;
    public static final int stringIdX0 = 2132018839;
    public static final int stringIdY = 2132017983;
    public static final int stringIdLowerY = 2132017524;
    public static final int stringIdLowerY0 = 2132018790;
    public static final int stringIdY0 = 2132018841;
    public static final int stringIdZ = 2132017991;
    public static final int stringIdLowerZ = 2132017538;
    public static final int stringIdLowerZ0 = 2132018791;
    public static final int stringIdZ0 = 2132018842;
}
