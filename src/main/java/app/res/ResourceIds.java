/*
 * Supplies Android resource identifiers as static int fields for other classes to read, in two
 * forms. The first group holds literal values in the 0x7F08 range, and each field is named by its
 * own value written in hexadecimal. The second group copies fields of the generated R class for
 * drawables, layouts and view IDs, under names the calling code uses. There are no methods and no
 * instance state, and the abstract modifier stops the class itself from being created with new.
 * The two groups are set independently: a literal changes only when someone edits it, while each
 * alias takes whatever number the build assigns to its R field.
 */
package app.res;

import com.zenrimex.cyvabex.R;

/**
 * Resource identifiers, each named after its hexadecimal value.
 */
public abstract class ResourceIds {

    /**
     * Android packs a resource ID as a package byte, a type byte and a 16-bit entry index, so
     * 0x7F0800C0 splits into 0x7F, 0x08 and entry 0x00C0. In decimal that is 0x7F000000
     * (2130706432) plus 0x080000 (524288) plus 192, which gives 2131230912. Each literal in this
     * group is a compile-time constant, so javac copies the number into every class that reads it.
     * An edit here reaches those callers only after they are recompiled.
     */
    public static final int ID_7F0800C0 = 2131230912;

    /**
     * The name and the value move together. One step in the hexadecimal name (C0 to C1) is one
     * step in the decimal value (2131230912 to 2131230913). A new or edited entry must keep both
     * in step, or the name no longer tells the reader which number it holds.
     */
    public static final int ID_7F0800C1 = 2131230913;

    public static final int ID_7F0800C4 = 2131230916;

    public static final int ID_7F0800C9 = 2131230921;

    public static final int ID_7F0800CC = 2131230924;

    public static final int ID_7F0800D0 = 2131230928;

    public static final int ID_7F0800D6 = 2131230934;

    public static final int ID_7F0800D7 = 2131230935;

    public static final int ID_7F0800DE = 2131230942;

    public static final int ID_7F0800E1 = 2131230945;

    public static final int ID_7F0800E2 = 2131230946;

    public static final int ID_7F0800E3 = 2131230947;

    public static final int ID_7F0800E4 = 2131230948;

    public static final int ID_7F0800E5 = 2131230949;

    public static final int ID_7F0800E6 = 2131230950;

    public static final int ID_7F0800E7 = 2131230951;

    public static final int ID_7F0800E8 = 2131230952;

    public static final int ID_7F0800E9 = 2131230953;

    public static final int ID_7F0800EA = 2131230954;

    /**
     * Entries need not be consecutive. After 0x0EA (234) the list jumps to 0x0F5 (245), and the
     * ten indices in between have no field in this class. The value is 2131230720 + 245 =
     * 2131230965.
     */
    public static final int ID_7F0800F5 = 2131230965;

    public static final int ID_7F0800F7 = 2131230967;

    public static final int ID_7F0800FE = 2131230974;

    public static final int ID_7F0800FF = 2131230975;

    public static final int ID_7F080100 = 2131230976;

    public static final int ID_7F080104 = 2131230980;

    /**
     * Entry 0x0111 (273) needs more than one byte, which shows that the entry part uses the whole
     * low 16 bits and not just the last byte. The value is 2131230720 + 273 = 2131230993. This is
     * the last field of the run that began at 0x0C0.
     */
    public static final int ID_7F080111 = 2131230993;

    /**
     * Declaration order is not numeric order. This run starts at entry 0x095 (149, value
     * 2131230869), which is below the 0x0C0 run declared before it. Find a field by its name, not
     * by scanning for the place where its value ought to fall.
     */
    public static final int ID_7F080095 = 2131230869;

    public static final int ID_7F080096 = 2131230870;

    public static final int ID_7F080097 = 2131230871;

    public static final int ID_7F080098 = 2131230872;

    public static final int ID_7F080099 = 2131230873;

    public static final int ID_7F08009A = 2131230874;

    public static final int ID_7F08009B = 2131230875;

    public static final int ID_7F08009C = 2131230876;

    public static final int ID_7F08009D = 2131230877;

    public static final int ID_7F08009E = 2131230878;

    public static final int ID_7F08009F = 2131230879;

    public static final int ID_7F0800A0 = 2131230880;

    public static final int ID_7F0800A1 = 2131230881;

    public static final int ID_7F0800A2 = 2131230882;

    public static final int ID_7F0800A3 = 2131230883;

    public static final int ID_7F0800A4 = 2131230884;

    public static final int ID_7F0800A5 = 2131230885;

    public static final int ID_7F0800A6 = 2131230886;

    public static final int ID_7F0800A7 = 2131230887;

    /**
     * The list skips from 0x0A7 (167) to 0x0B1 (177), so the value is 2131230720 + 177 =
     * 2131230897.
     */
    public static final int ID_7F0800B1 = 2131230897;

    public static final int ID_7F0800B2 = 2131230898;

    public static final int ID_7F0800B4 = 2131230900;

    public static final int ID_7F0800B9 = 2131230905;

    public static final int ID_7F0800BA = 2131230906;

    public static final int ID_7F0800BB = 2131230907;

    /**
     * Entry 0x0BE (190, value 2131230910) ends this run two below 0x0C0, where the first declared
     * run begins. Together the two runs cover 0x095 to 0x111, with gaps.
     */
    public static final int ID_7F0800BE = 2131230910;

    /**
     * This run goes from 0x1AD (429, value 2131231149) to 0x1E9. The entries just below it, up to
     * 0x1AC, are declared later, in the run that starts at 0x113.
     */
    public static final int ID_7F0801AD = 2131231149;

    public static final int ID_7F0801AF = 2131231151;

    public static final int ID_7F0801B2 = 2131231154;

    public static final int ID_7F0801B4 = 2131231156;

    public static final int ID_7F0801B7 = 2131231159;

    public static final int ID_7F0801E7 = 2131231207;

    public static final int ID_7F0801E9 = 2131231209;

    /**
     * 0x24D is entry 589, so the value is 2131230720 + 589 = 2131231309. This run ends at 0x286,
     * and the run that carries on from 0x287 is declared further down.
     */
    public static final int ID_7F08024D = 2131231309;

    public static final int ID_7F08024E = 2131231310;

    public static final int ID_7F080252 = 2131231314;

    public static final int ID_7F080253 = 2131231315;

    public static final int ID_7F08025B = 2131231323;

    public static final int ID_7F08025D = 2131231325;

    public static final int ID_7F08025F = 2131231327;

    public static final int ID_7F080261 = 2131231329;

    public static final int ID_7F080262 = 2131231330;

    public static final int ID_7F080263 = 2131231331;

    public static final int ID_7F080268 = 2131231336;

    public static final int ID_7F080269 = 2131231337;

    public static final int ID_7F08026D = 2131231341;

    public static final int ID_7F08026F = 2131231343;

    public static final int ID_7F080281 = 2131231361;

    public static final int ID_7F080283 = 2131231363;

    public static final int ID_7F080284 = 2131231364;

    public static final int ID_7F080285 = 2131231365;

    public static final int ID_7F080286 = 2131231366;

    /**
     * This run starts at 0x113 (275, value 2131230995), two past the 0x111 that ended the first
     * run. It ends at 0x1AC, one below the 0x1AD run declared above.
     */
    public static final int ID_7F080113 = 2131230995;

    public static final int ID_7F080115 = 2131230997;

    public static final int ID_7F080116 = 2131230998;

    public static final int ID_7F080119 = 2131231001;

    public static final int ID_7F08012A = 2131231018;

    public static final int ID_7F08012B = 2131231019;

    public static final int ID_7F08012C = 2131231020;

    public static final int ID_7F080130 = 2131231024;

    public static final int ID_7F080131 = 2131231025;

    public static final int ID_7F080135 = 2131231029;

    public static final int ID_7F08013A = 2131231034;

    public static final int ID_7F08013C = 2131231036;

    /**
     * These are nine consecutive entries, 0x179 through 0x181 (377 to 385), so their values run
     * from 2131231097 through 2131231105 with no gaps.
     */
    public static final int ID_7F080179 = 2131231097;

    public static final int ID_7F08017A = 2131231098;

    public static final int ID_7F08017B = 2131231099;

    public static final int ID_7F08017C = 2131231100;

    public static final int ID_7F08017D = 2131231101;

    public static final int ID_7F08017E = 2131231102;

    public static final int ID_7F08017F = 2131231103;

    public static final int ID_7F080180 = 2131231104;

    public static final int ID_7F080181 = 2131231105;

    public static final int ID_7F08019A = 2131231130;

    public static final int ID_7F08019B = 2131231131;

    public static final int ID_7F08019D = 2131231133;

    public static final int ID_7F0801AB = 2131231147;

    public static final int ID_7F0801AC = 2131231148;

    /**
     * Entry 0x2F9 (761) gives 2131231481. This run reaches 0x349, and the next entry up, 0x34A,
     * opens a run declared later.
     */
    public static final int ID_7F0802F9 = 2131231481;

    public static final int ID_7F0802FB = 2131231483;

    public static final int ID_7F0802FF = 2131231487;

    public static final int ID_7F080313 = 2131231507;

    public static final int ID_7F080314 = 2131231508;

    public static final int ID_7F080316 = 2131231510;

    public static final int ID_7F080317 = 2131231511;

    public static final int ID_7F080319 = 2131231513;

    public static final int ID_7F08031B = 2131231515;

    public static final int ID_7F080328 = 2131231528;

    public static final int ID_7F08032C = 2131231532;

    public static final int ID_7F08032D = 2131231533;

    public static final int ID_7F08032E = 2131231534;

    public static final int ID_7F080331 = 2131231537;

    public static final int ID_7F080333 = 2131231539;

    public static final int ID_7F080334 = 2131231540;

    public static final int ID_7F080335 = 2131231541;

    public static final int ID_7F080336 = 2131231542;

    public static final int ID_7F08033A = 2131231546;

    public static final int ID_7F080342 = 2131231554;

    public static final int ID_7F080343 = 2131231555;

    public static final int ID_7F080344 = 2131231556;

    public static final int ID_7F080345 = 2131231557;

    public static final int ID_7F080346 = 2131231558;

    public static final int ID_7F080347 = 2131231559;

    public static final int ID_7F080349 = 2131231561;

    /**
     * This run picks up after 0x286 and steps by two through 0x29B: 0x287, 0x289 and so on. That
     * makes eleven fields, whose values rise 2131231367, 2131231369, up to 2131231387.
     */
    public static final int ID_7F080287 = 2131231367;

    public static final int ID_7F080289 = 2131231369;

    public static final int ID_7F08028B = 2131231371;

    public static final int ID_7F08028D = 2131231373;

    public static final int ID_7F08028F = 2131231375;

    public static final int ID_7F080291 = 2131231377;

    public static final int ID_7F080293 = 2131231379;

    public static final int ID_7F080295 = 2131231381;

    public static final int ID_7F080297 = 2131231383;

    public static final int ID_7F080299 = 2131231385;

    public static final int ID_7F08029B = 2131231387;

    public static final int ID_7F0802A0 = 2131231392;

    public static final int ID_7F0802A9 = 2131231401;

    public static final int ID_7F0802AA = 2131231402;

    public static final int ID_7F0802C5 = 2131231429;

    public static final int ID_7F0802C7 = 2131231431;

    public static final int ID_7F0802CF = 2131231439;

    public static final int ID_7F0802DA = 2131231450;

    public static final int ID_7F0802DC = 2131231452;

    public static final int ID_7F0802DF = 2131231455;

    public static final int ID_7F0802E4 = 2131231460;

    public static final int ID_7F0802EA = 2131231466;

    public static final int ID_7F0802EC = 2131231468;

    public static final int ID_7F0802ED = 2131231469;

    public static final int ID_7F0802EF = 2131231471;

    public static final int ID_7F0802F4 = 2131231476;

    /**
     * 0x393 is entry 915, which gives 2131231635. The run from 0x34A to 0x392, which sits just
     * below it in number, is declared after this one.
     */
    public static final int ID_7F080393 = 2131231635;

    public static final int ID_7F08039A = 2131231642;

    public static final int ID_7F08039C = 2131231644;

    public static final int ID_7F08039D = 2131231645;

    public static final int ID_7F08039E = 2131231646;

    public static final int ID_7F0803AF = 2131231663;

    public static final int ID_7F0803BA = 2131231674;

    public static final int ID_7F0803BB = 2131231675;

    public static final int ID_7F0803BC = 2131231676;

    public static final int ID_7F0803BD = 2131231677;

    public static final int ID_7F0803BE = 2131231678;

    public static final int ID_7F0803D0 = 2131231696;

    public static final int ID_7F0803D3 = 2131231699;

    public static final int ID_7F0803D4 = 2131231700;

    public static final int ID_7F0803DB = 2131231707;

    public static final int ID_7F0803DC = 2131231708;

    public static final int ID_7F0803E0 = 2131231712;

    public static final int ID_7F0803E1 = 2131231713;

    public static final int ID_7F0803E2 = 2131231714;

    public static final int ID_7F0803E6 = 2131231718;

    public static final int ID_7F0803E7 = 2131231719;

    public static final int ID_7F0803E9 = 2131231721;

    public static final int ID_7F0803F0 = 2131231728;

    public static final int ID_7F0803F2 = 2131231730;

    public static final int ID_7F0803F8 = 2131231736;

    /**
     * Entry 0x429 (1065, value 2131231785) is the top of this run. The next field in the file
     * drops back to 0x34A.
     */
    public static final int ID_7F080429 = 2131231785;

    /**
     * This run starts at 0x34A (842, value 2131231562), directly after 0x349, which closed the run
     * declared at 0x2F9.
     */
    public static final int ID_7F08034A = 2131231562;

    public static final int ID_7F08034B = 2131231563;

    public static final int ID_7F08034C = 2131231564;

    public static final int ID_7F08034D = 2131231565;

    public static final int ID_7F08034E = 2131231566;

    public static final int ID_7F080350 = 2131231568;

    public static final int ID_7F08035F = 2131231583;

    public static final int ID_7F080360 = 2131231584;

    public static final int ID_7F080371 = 2131231601;

    public static final int ID_7F080372 = 2131231602;

    public static final int ID_7F080373 = 2131231603;

    public static final int ID_7F080374 = 2131231604;

    public static final int ID_7F080375 = 2131231605;

    public static final int ID_7F080376 = 2131231606;

    public static final int ID_7F080377 = 2131231607;

    public static final int ID_7F080378 = 2131231608;

    public static final int ID_7F080379 = 2131231609;

    public static final int ID_7F08037A = 2131231610;

    public static final int ID_7F08037C = 2131231612;

    public static final int ID_7F08037D = 2131231613;

    public static final int ID_7F08037E = 2131231614;

    public static final int ID_7F08037F = 2131231615;

    public static final int ID_7F080380 = 2131231616;

    public static final int ID_7F080386 = 2131231622;

    public static final int ID_7F080387 = 2131231623;

    public static final int ID_7F080392 = 2131231634;

    /**
     * These are twenty-six consecutive entries, 0x490 through 0x4A9 (1168 to 1193, values
     * 2131231888 to 2131231913). The sequence carries on without a gap at 0x4AA, in a run declared
     * further down.
     */
    public static final int ID_7F080490 = 2131231888;

    public static final int ID_7F080491 = 2131231889;

    public static final int ID_7F080492 = 2131231890;

    public static final int ID_7F080493 = 2131231891;

    public static final int ID_7F080494 = 2131231892;

    public static final int ID_7F080495 = 2131231893;

    public static final int ID_7F080496 = 2131231894;

    public static final int ID_7F080497 = 2131231895;

    public static final int ID_7F080498 = 2131231896;

    public static final int ID_7F080499 = 2131231897;

    public static final int ID_7F08049A = 2131231898;

    public static final int ID_7F08049B = 2131231899;

    public static final int ID_7F08049C = 2131231900;

    public static final int ID_7F08049D = 2131231901;

    public static final int ID_7F08049E = 2131231902;

    public static final int ID_7F08049F = 2131231903;

    public static final int ID_7F0804A0 = 2131231904;

    public static final int ID_7F0804A1 = 2131231905;

    public static final int ID_7F0804A2 = 2131231906;

    public static final int ID_7F0804A3 = 2131231907;

    public static final int ID_7F0804A4 = 2131231908;

    public static final int ID_7F0804A5 = 2131231909;

    public static final int ID_7F0804A6 = 2131231910;

    public static final int ID_7F0804A7 = 2131231911;

    public static final int ID_7F0804A8 = 2131231912;

    public static final int ID_7F0804A9 = 2131231913;

    /**
     * 0x43A is entry 1082, so the value is 2131231802. This run ends at 0x48F, just below the
     * 0x490 run declared above it.
     */
    public static final int ID_7F08043A = 2131231802;

    public static final int ID_7F08044D = 2131231821;

    public static final int ID_7F08044E = 2131231822;

    public static final int ID_7F08044F = 2131231823;

    public static final int ID_7F080451 = 2131231825;

    public static final int ID_7F080454 = 2131231828;

    public static final int ID_7F080455 = 2131231829;

    public static final int ID_7F080456 = 2131231830;

    public static final int ID_7F08045C = 2131231836;

    public static final int ID_7F08045E = 2131231838;

    public static final int ID_7F080461 = 2131231841;

    public static final int ID_7F080463 = 2131231843;

    public static final int ID_7F080464 = 2131231844;

    public static final int ID_7F080478 = 2131231864;

    public static final int ID_7F080484 = 2131231876;

    public static final int ID_7F080485 = 2131231877;

    public static final int ID_7F080486 = 2131231878;

    public static final int ID_7F080487 = 2131231879;

    public static final int ID_7F080488 = 2131231880;

    public static final int ID_7F080489 = 2131231881;

    public static final int ID_7F08048A = 2131231882;

    public static final int ID_7F08048B = 2131231883;

    public static final int ID_7F08048C = 2131231884;

    public static final int ID_7F08048D = 2131231885;

    public static final int ID_7F08048E = 2131231886;

    public static final int ID_7F08048F = 2131231887;

    /**
     * 0x5D0 is entry 1488, which gives 2131232208. The nine fields from here to 0x5D8 are
     * consecutive.
     */
    public static final int ID_7F0805D0 = 2131232208;

    public static final int ID_7F0805D1 = 2131232209;

    public static final int ID_7F0805D2 = 2131232210;

    public static final int ID_7F0805D3 = 2131232211;

    public static final int ID_7F0805D4 = 2131232212;

    public static final int ID_7F0805D5 = 2131232213;

    public static final int ID_7F0805D6 = 2131232214;

    public static final int ID_7F0805D7 = 2131232215;

    public static final int ID_7F0805D8 = 2131232216;

    public static final int ID_7F0805DC = 2131232220;

    public static final int ID_7F0805EE = 2131232238;

    public static final int ID_7F0805F1 = 2131232241;

    public static final int ID_7F0805F3 = 2131232243;

    public static final int ID_7F0805F4 = 2131232244;

    public static final int ID_7F0805F5 = 2131232245;

    public static final int ID_7F0805F9 = 2131232249;

    public static final int ID_7F0805FF = 2131232255;

    public static final int ID_7F080601 = 2131232257;

    public static final int ID_7F08060A = 2131232266;

    public static final int ID_7F08060B = 2131232267;

    public static final int ID_7F080611 = 2131232273;

    public static final int ID_7F080617 = 2131232279;

    public static final int ID_7F08061E = 2131232286;

    public static final int ID_7F080624 = 2131232292;

    public static final int ID_7F080627 = 2131232295;

    public static final int ID_7F080628 = 2131232296;

    /**
     * This run continues from 0x4A9 at 0x4AA (1194, value 2131231914) and goes up to 0x5CF, one
     * below the 0x5D0 run declared before it.
     */
    public static final int ID_7F0804AA = 2131231914;

    public static final int ID_7F0804AB = 2131231915;

    public static final int ID_7F0804AC = 2131231916;

    public static final int ID_7F0804AD = 2131231917;

    public static final int ID_7F0804AE = 2131231918;

    public static final int ID_7F0804AF = 2131231919;

    public static final int ID_7F0804B0 = 2131231920;

    public static final int ID_7F0804B1 = 2131231921;

    public static final int ID_7F0804B2 = 2131231922;

    public static final int ID_7F0804C8 = 2131231944;

    public static final int ID_7F0804CB = 2131231947;

    public static final int ID_7F0804CE = 2131231950;

    public static final int ID_7F0804DA = 2131231962;

    public static final int ID_7F0804EA = 2131231978;

    public static final int ID_7F0804ED = 2131231981;

    public static final int ID_7F0804FD = 2131231997;

    public static final int ID_7F080599 = 2131232153;

    public static final int ID_7F0805A7 = 2131232167;

    public static final int ID_7F0805A8 = 2131232168;

    public static final int ID_7F0805AD = 2131232173;

    public static final int ID_7F0805B1 = 2131232177;

    public static final int ID_7F0805B7 = 2131232183;

    public static final int ID_7F0805C4 = 2131232196;

    public static final int ID_7F0805C5 = 2131232197;

    public static final int ID_7F0805C8 = 2131232200;

    /**
     * 0x5CF is entry 1487, value 2131232207. It is the last entry below the 0x5D0 run.
     */
    public static final int ID_7F0805CF = 2131232207;

    /**
     * 0x69F is entry 1695, so the value is 2131232415. This run ends at 0x701, and entries from
     * 0x702 onward are declared later.
     */
    public static final int ID_7F08069F = 2131232415;

    public static final int ID_7F0806A2 = 2131232418;

    public static final int ID_7F0806DC = 2131232476;

    public static final int ID_7F0806DE = 2131232478;

    public static final int ID_7F0806E3 = 2131232483;

    public static final int ID_7F0806E4 = 2131232484;

    public static final int ID_7F0806E5 = 2131232485;

    public static final int ID_7F0806E6 = 2131232486;

    public static final int ID_7F0806EA = 2131232490;

    public static final int ID_7F0806EB = 2131232491;

    public static final int ID_7F0806EC = 2131232492;

    public static final int ID_7F0806ED = 2131232493;

    public static final int ID_7F0806EE = 2131232494;

    public static final int ID_7F0806EF = 2131232495;

    public static final int ID_7F0806F1 = 2131232497;

    public static final int ID_7F0806F2 = 2131232498;

    public static final int ID_7F0806F4 = 2131232500;

    public static final int ID_7F0806F6 = 2131232502;

    public static final int ID_7F0806F8 = 2131232504;

    public static final int ID_7F0806F9 = 2131232505;

    public static final int ID_7F0806FA = 2131232506;

    public static final int ID_7F0806FB = 2131232507;

    public static final int ID_7F0806FD = 2131232509;

    public static final int ID_7F0806FE = 2131232510;

    public static final int ID_7F080700 = 2131232512;

    public static final int ID_7F080701 = 2131232513;

    /**
     * 0x62A (1578) gives 2131232298. This run climbs to 0x69E, one below where the run declared
     * above starts.
     */
    public static final int ID_7F08062A = 2131232298;

    public static final int ID_7F08062C = 2131232300;

    public static final int ID_7F08062D = 2131232301;

    public static final int ID_7F08062E = 2131232302;

    public static final int ID_7F08062F = 2131232303;

    public static final int ID_7F080630 = 2131232304;

    public static final int ID_7F080631 = 2131232305;

    public static final int ID_7F080632 = 2131232306;

    public static final int ID_7F080633 = 2131232307;

    public static final int ID_7F080634 = 2131232308;

    public static final int ID_7F08063C = 2131232316;

    public static final int ID_7F08063D = 2131232317;

    public static final int ID_7F080640 = 2131232320;

    public static final int ID_7F08064C = 2131232332;

    public static final int ID_7F080658 = 2131232344;

    public static final int ID_7F080659 = 2131232345;

    public static final int ID_7F08065A = 2131232346;

    public static final int ID_7F080661 = 2131232353;

    public static final int ID_7F080662 = 2131232354;

    public static final int ID_7F080663 = 2131232355;

    public static final int ID_7F080664 = 2131232356;

    public static final int ID_7F080665 = 2131232357;

    public static final int ID_7F080666 = 2131232358;

    public static final int ID_7F080671 = 2131232369;

    public static final int ID_7F080683 = 2131232387;

    public static final int ID_7F08069E = 2131232414;

    /**
     * 0x81D is entry 2077, which gives 2131232797. This run reaches 0x8E5, and the range from
     * 0x702 to 0x7EE below it is declared next.
     */
    public static final int ID_7F08081D = 2131232797;

    public static final int ID_7F08081E = 2131232798;

    public static final int ID_7F080821 = 2131232801;

    public static final int ID_7F080823 = 2131232803;

    public static final int ID_7F080824 = 2131232804;

    public static final int ID_7F080825 = 2131232805;

    public static final int ID_7F08082A = 2131232810;

    public static final int ID_7F08082B = 2131232811;

    public static final int ID_7F08082C = 2131232812;

    public static final int ID_7F08082D = 2131232813;

    public static final int ID_7F08082E = 2131232814;

    public static final int ID_7F08082F = 2131232815;

    public static final int ID_7F080830 = 2131232816;

    public static final int ID_7F080831 = 2131232817;

    public static final int ID_7F080832 = 2131232818;

    public static final int ID_7F080833 = 2131232819;

    public static final int ID_7F080834 = 2131232820;

    public static final int ID_7F080835 = 2131232821;

    public static final int ID_7F080836 = 2131232822;

    public static final int ID_7F080837 = 2131232823;

    public static final int ID_7F080838 = 2131232824;

    public static final int ID_7F0808C1 = 2131232961;

    public static final int ID_7F0808C2 = 2131232962;

    public static final int ID_7F0808D8 = 2131232984;

    public static final int ID_7F0808E3 = 2131232995;

    public static final int ID_7F0808E5 = 2131232997;

    /**
     * This run starts at 0x702 (1794, value 2131232514), straight after 0x701 from the 0x69F run.
     */
    public static final int ID_7F080702 = 2131232514;

    public static final int ID_7F080704 = 2131232516;

    public static final int ID_7F080705 = 2131232517;

    public static final int ID_7F080709 = 2131232521;

    public static final int ID_7F08070A = 2131232522;

    public static final int ID_7F08070B = 2131232523;

    public static final int ID_7F08070E = 2131232526;

    public static final int ID_7F080713 = 2131232531;

    public static final int ID_7F080714 = 2131232532;

    public static final int ID_7F08071B = 2131232539;

    public static final int ID_7F08071F = 2131232543;

    public static final int ID_7F080720 = 2131232544;

    public static final int ID_7F080723 = 2131232547;

    public static final int ID_7F080725 = 2131232549;

    public static final int ID_7F080728 = 2131232552;

    public static final int ID_7F080729 = 2131232553;

    public static final int ID_7F08078F = 2131232655;

    public static final int ID_7F0807E3 = 2131232739;

    public static final int ID_7F0807E4 = 2131232740;

    public static final int ID_7F0807E5 = 2131232741;

    public static final int ID_7F0807E9 = 2131232745;

    public static final int ID_7F0807EA = 2131232746;

    public static final int ID_7F0807EB = 2131232747;

    public static final int ID_7F0807EC = 2131232748;

    public static final int ID_7F0807ED = 2131232749;

    public static final int ID_7F0807EE = 2131232750;

    /**
     * This is the final run, starting at 0x8EA (2282, value 2131233002).
     */
    public static final int ID_7F0808EA = 2131233002;

    public static final int ID_7F0808EB = 2131233003;

    public static final int ID_7F0808F3 = 2131233011;

    /**
     * This is the highest value here: entry 0x915 is 2325, so 2131230720 + 2325 = 2131233045.
     * Because the package byte is 0x7F, the top bit of the int is clear. That keeps every literal
     * in this class positive and well under Integer.MAX_VALUE (2147483647).
     */
    public static final int ID_7F080915 = 2131233045;

    // Symbolic names that the code reads, each an alias of its R entry.
    public static final int a2 = R.drawable.a2;
    /**
     * Each alias takes its value from an R.drawable field. If that R field is itself a constant,
     * javac folds the number in at compile time; otherwise it is read when this class initialises.
     * Either way, the value is the one the build gave the resource, not a number fixed in this
     * file. avatar_background_1 to _5 form a set of five.
     */
    public static final int avatar_background_1 = R.drawable.avatar_background_1;
    public static final int avatar_background_2 = R.drawable.avatar_background_2;
    public static final int avatar_background_3 = R.drawable.avatar_background_3;
    public static final int avatar_background_4 = R.drawable.avatar_background_4;
    public static final int avatar_background_5 = R.drawable.avatar_background_5;
    public static final int avatar_default = R.drawable.avatar_default;
    /**
     * The avatar_icon fields are declared in text order: 1, 10, 11, 12, 13, 14, then 2 through 9.
     * So the fourteen icons list 10 to 14 before 2. The number in each name, not its position,
     * says which icon it is.
     */
    public static final int avatar_icon_1 = R.drawable.avatar_icon_1;
    public static final int avatar_icon_10 = R.drawable.avatar_icon_10;
    public static final int avatar_icon_11 = R.drawable.avatar_icon_11;
    public static final int avatar_icon_12 = R.drawable.avatar_icon_12;
    public static final int avatar_icon_13 = R.drawable.avatar_icon_13;
    public static final int avatar_icon_14 = R.drawable.avatar_icon_14;
    public static final int avatar_icon_2 = R.drawable.avatar_icon_2;
    public static final int avatar_icon_3 = R.drawable.avatar_icon_3;
    public static final int avatar_icon_4 = R.drawable.avatar_icon_4;
    public static final int avatar_icon_5 = R.drawable.avatar_icon_5;
    public static final int avatar_icon_6 = R.drawable.avatar_icon_6;
    public static final int avatar_icon_7 = R.drawable.avatar_icon_7;
    public static final int avatar_icon_8 = R.drawable.avatar_icon_8;
    public static final int avatar_icon_9 = R.drawable.avatar_icon_9;
    /**
     * The reserved_user names carry the same 1000 and 1001 suffixes as ic_avatar_1000 and
     * ic_avatar_1001 further down. Each name still aliases a different R.drawable field.
     */
    public static final int avatar_reserved_user_1000 = R.drawable.avatar_reserved_user_1000;
    public static final int avatar_reserved_user_1001 = R.drawable.avatar_reserved_user_1001;
    /**
     * Here the alias name differs from the resource name: backgroundRes stands for background_res.
     * Renaming the resource means editing only the right-hand side. Renaming the field means
     * updating every reader of ResourceIds.backgroundRes.
     */
    public static final int backgroundRes = R.drawable.background_res;
    public static final int bg_doodle_button_container_alt = R.drawable.bg_doodle_button_container_alt;
    public static final int bg_doodle_sticker_sheet = R.drawable.bg_doodle_sticker_sheet;
    public static final int bg_doodle_sticker_sheet_alt = R.drawable.bg_doodle_sticker_sheet_alt;
    public static final int bg_edit_text_focused = R.drawable.bg_edit_text_focused;
    public static final int bg_edit_text_normal = R.drawable.bg_edit_text_normal;
    public static final int bg_live_location_focus = R.drawable.bg_live_location_focus;
    public static final int bg_overlay_content = R.drawable.bg_overlay_content;
    public static final int bg_theme_selected = R.drawable.bg_theme_selected;
    public static final int bgEmojiDelete = R.drawable.bg_emoji_delete;
    /**
     * colorIconBlue and colorIconRed are one of several blue and red pairs in this block. The
     * others are column_body, column_cap_top, column_cap_bottom and santa. Each pair has exactly
     * one blue field and one red field.
     */
    public static final int colorIconBlue = R.drawable.color_icon_blue;
    public static final int colorIconRed = R.drawable.color_icon_red;
    public static final int colorPalette = R.drawable.color_palette;
    public static final int colorPaletteMode1 = R.drawable.color_palette_mode1;
    public static final int colorPaletteMode2 = R.drawable.color_palette_mode2;
    public static final int colorPickerPointer = R.drawable.color_picker_pointer;
    public static final int colorPickerPointerBackground = R.drawable.color_picker_pointer_background;
    public static final int column_body_blue = R.drawable.column_body_blue;
    public static final int column_body_red = R.drawable.column_body_red;
    public static final int column_cap_bottom_blue = R.drawable.column_cap_bottom_blue;
    public static final int column_cap_bottom_red = R.drawable.column_cap_bottom_red;
    public static final int column_cap_top_blue = R.drawable.column_cap_top_blue;
    public static final int column_cap_top_red = R.drawable.column_cap_top_red;
    /**
     * The four confHintIcon variants, error, info, success and warning, are each a separate
     * drawable alias.
     */
    public static final int confHintIconError = R.drawable.conf_hint_icon_error;
    public static final int confHintIconInfo = R.drawable.conf_hint_icon_info;
    public static final int confHintIconSuccess = R.drawable.conf_hint_icon_success;
    public static final int confHintIconWarning = R.drawable.conf_hint_icon_warning;
    public static final int createCallIcon = R.drawable.create_call_icon;
    /**
     * Not every alias is a drawable. This field and the next three come from R.layout, so they
     * name layout files, not images. The field name alone does not show the type, so check the R
     * class on the right before passing one to an API that expects a particular kind.
     */
    public static final int customGeneralPreference = R.layout.custom_general_preference;
    public static final int customGeneralPreferenceCategory = R.layout.custom_general_preference_category;
    public static final int customGeneralRadioButtonPreference = R.layout.custom_general_radio_button_preference;
    public static final int customPreference = R.layout.custom_preference;
    /**
     * Upper-case names such as DEFAULT_BACKGROUND and GLIDE_LAB are still plain drawable aliases.
     * The case of a name does not mark a different kind of resource.
     */
    public static final int DEFAULT_BACKGROUND = R.drawable.default_background;
    public static final int DEFAULT_OVERLAY = R.drawable.default_overlay;
    public static final int DEFAULT_PRIMARY = R.drawable.default_primary;
    public static final int defaultItemIcon = R.drawable.default_item_icon;
    public static final int doodle_icon_first = R.drawable.doodle_icon_first;
    public static final int doodle_icon_second = R.drawable.doodle_icon_second;
    public static final int emojiGroupIcon = R.drawable.emoji_group_icon;
    /**
     * emojiIndicatorIcon runs from 0 to 7, eight fields numbered from zero. stickerIndicatorIcon0
     * to 7, further down, has the same shape. By contrast, sticker_group and avatar_icon are
     * numbered from one.
     */
    public static final int emojiIndicatorIcon0 = R.drawable.emoji_indicator_icon0;
    public static final int emojiIndicatorIcon1 = R.drawable.emoji_indicator_icon1;
    public static final int emojiIndicatorIcon2 = R.drawable.emoji_indicator_icon2;
    public static final int emojiIndicatorIcon3 = R.drawable.emoji_indicator_icon3;
    public static final int emojiIndicatorIcon4 = R.drawable.emoji_indicator_icon4;
    public static final int emojiIndicatorIcon5 = R.drawable.emoji_indicator_icon5;
    public static final int emojiIndicatorIcon6 = R.drawable.emoji_indicator_icon6;
    public static final int emojiIndicatorIcon7 = R.drawable.emoji_indicator_icon7;
    public static final int emptyStateImage = R.drawable.empty_state_image;
    public static final int eraser_width_dot = R.drawable.eraser_width_dot;
    public static final int eraser_width_dot_selected = R.drawable.eraser_width_dot_selected;
    public static final int floatWindowBackgroundAudio = R.drawable.float_window_background_audio;
    public static final int floatWindowBackgroundVideo = R.drawable.float_window_background_video;
    public static final int game_addone = R.drawable.game_addone;
    public static final int game_color_words2 = R.drawable.game_color_words2;
    public static final int game_default = R.drawable.game_default;
    public static final int game_hexagon = R.drawable.game_hexagon;
    public static final int game_ludo = R.drawable.game_ludo;
    public static final int game_star_shooter = R.drawable.game_star_shooter;
    public static final int gifLoadFailed = R.drawable.gif_load_failed;
    public static final int giphyLogo = R.drawable.giphy_logo;
    public static final int GLIDE_LAB = R.drawable.glide_lab;
    public static final int ground_close_shot = R.drawable.ground_close_shot;
    public static final int ground_long_shot = R.drawable.ground_long_shot;
    public static final int ic_add_friend = R.drawable.ic_add_friend;
    public static final int ic_avatar_1000 = R.drawable.ic_avatar_1000;
    public static final int ic_avatar_1001 = R.drawable.ic_avatar_1001;
    public static final int ic_close = R.drawable.ic_close;
    public static final int ic_condition_check = R.drawable.ic_condition_check;
    public static final int ic_condition_disabled = R.drawable.ic_condition_disabled;
    public static final int ic_conf_audio = R.drawable.ic_conf_audio;
    public static final int ic_conf_avatar = R.drawable.ic_conf_avatar;
    public static final int ic_conf_close = R.drawable.ic_conf_close;
    public static final int ic_conf_video = R.drawable.ic_conf_video;
    public static final int ic_create_family = R.drawable.ic_create_family;
    public static final int ic_doodle_brush = R.drawable.ic_doodle_brush;
    public static final int ic_doodle_color_indicator = R.drawable.ic_doodle_color_indicator;
    public static final int ic_doodle_eraser = R.drawable.ic_doodle_eraser;
    public static final int ic_doodle_redo = R.drawable.ic_doodle_redo;
    public static final int ic_doodle_shape = R.drawable.ic_doodle_shape;
    public static final int ic_doodle_sticker = R.drawable.ic_doodle_sticker;
    public static final int ic_doodle_text = R.drawable.ic_doodle_text;
    public static final int ic_doodle_undo = R.drawable.ic_doodle_undo;
    public static final int ic_dot = R.drawable.ic_dot;
    public static final int ic_end = R.drawable.ic_end;
    public static final int ic_eraser_action = R.drawable.ic_eraser_action;
    public static final int ic_eraser_action_dark = R.drawable.ic_eraser_action_dark;
    public static final int ic_find_contacts = R.drawable.ic_find_contacts;
    public static final int ic_google = R.drawable.ic_google;
    public static final int ic_home_new_call = R.drawable.ic_home_new_call;
    public static final int ic_home_new_chat = R.drawable.ic_home_new_chat;
    public static final int ic_huawei = R.drawable.ic_huawei;
    public static final int ic_info = R.drawable.ic_info;
    public static final int ic_more = R.drawable.ic_more;
    public static final int ic_mute = R.drawable.ic_mute;
    public static final int ic_network_error = R.drawable.ic_network_error;
    public static final int ic_new_friends = R.drawable.ic_new_friends;
    public static final int ic_phone = R.drawable.ic_phone;
    public static final int ic_qrcode_fill = R.drawable.ic_qrcode_fill;
    public static final int ic_role_kid = R.drawable.ic_role_kid;
    public static final int ic_role_parent = R.drawable.ic_role_parent;
    public static final int ic_scan = R.drawable.ic_scan;
    public static final int ic_toast_host = R.drawable.ic_toast_host;
    public static final int ic_toast_negative = R.drawable.ic_toast_negative;
    public static final int ic_toast_positive = R.drawable.ic_toast_positive;
    public static final int ic_verify_email = R.drawable.ic_verify_email;
    public static final int ic_verify_phone_end = R.drawable.ic_verify_phone_end;
    public static final int iconAudioCall = R.drawable.icon_audio_call;
    public static final int iconFailed = R.drawable.icon_failed;
    public static final int iconRes = R.drawable.icon_res;
    public static final int iconVideoCall = R.drawable.icon_video_call;
    public static final int iconWarning = R.drawable.icon_warning;
    public static final int inviteButtonBackground = R.drawable.invite_button_background;
    public static final int live_location_avatar_large = R.drawable.live_location_avatar_large;
    public static final int live_location_avatar_small = R.drawable.live_location_avatar_small;
    public static final int nameCardBgAbcd = R.drawable.name_card_bg_abcd;
    public static final int nameCardBgEfgh = R.drawable.name_card_bg_efgh;
    public static final int nameCardBgIjkl = R.drawable.name_card_bg_ijkl;
    public static final int nameCardBgMnop = R.drawable.name_card_bg_mnop;
    public static final int nameCardBgQrstu = R.drawable.name_card_bg_qrstu;
    public static final int nameCardBgVwxyz = R.drawable.name_card_bg_vwxyz;
    public static final int notice_ic_ok = R.drawable.notice_ic_ok;
    public static final int notification_small_icon = R.drawable.notification_small_icon;
    /**
     * The paint_width fields are declared l, m, s, xl, xs, which is text order, not size order.
     * Their order here carries no meaning about size.
     */
    public static final int paint_width_l = R.drawable.paint_width_l;
    public static final int paint_width_m = R.drawable.paint_width_m;
    public static final int paint_width_s = R.drawable.paint_width_s;
    public static final int paint_width_xl = R.drawable.paint_width_xl;
    public static final int paint_width_xs = R.drawable.paint_width_xs;
    /**
     * These are two more R.layout aliases. Like customGeneralPreference and its neighbours, they
     * identify layout files rather than images.
     */
    public static final int preferenceWidgetIcon = R.layout.preference_widget_icon;
    public static final int preferenceWidgetRadioButton = R.layout.preference_widget_radio_button;
    /**
     * primaryContainer is a view ID from R.id. Android gives each resource type its own type byte,
     * so its value cannot share the type part of the drawable IDs, even though it sits in the same
     * list.
     */
    public static final int primaryContainer = R.id.primaryContainer;
    public static final int propeller_1 = R.drawable.propeller_1;
    public static final int propeller_2 = R.drawable.propeller_2;
    public static final int propeller_3 = R.drawable.propeller_3;
    public static final int propeller_4 = R.drawable.propeller_4;
    public static final int propeller_5 = R.drawable.propeller_5;
    public static final int propeller_6 = R.drawable.propeller_6;
    public static final int qr_code_logo = R.drawable.qr_code_logo;
    public static final int santa_blue = R.drawable.santa_blue;
    public static final int santa_red = R.drawable.santa_red;
    public static final int scheduledItemBgBottom = R.drawable.scheduled_item_bg_bottom;
    public static final int scheduledItemBgMiddle = R.drawable.scheduled_item_bg_middle;
    public static final int scheduledItemBgSingle = R.drawable.scheduled_item_bg_single;
    public static final int scheduledItemBgTop = R.drawable.scheduled_item_bg_top;
    /**
     * secondaryContainer and slidingPaneLayout below are also R.id view IDs. They identify views,
     * for lookups such as findViewById, rather than drawables or layouts.
     */
    public static final int secondaryContainer = R.id.secondaryContainer;
    public static final int selectable_foreground = R.drawable.selectable_foreground;
    public static final int slideBackground = R.drawable.slide_background;
    public static final int slideBackgroundAlt = R.drawable.slide_background_alt;
    public static final int slidingPaneLayout = R.id.slidingPaneLayout;
    /**
     * sticker_group_1 to _6 are six drawables numbered from one, unlike the indicator icons, which
     * start at zero.
     */
    public static final int sticker_group_1 = R.drawable.sticker_group_1;
    public static final int sticker_group_2 = R.drawable.sticker_group_2;
    public static final int sticker_group_3 = R.drawable.sticker_group_3;
    public static final int sticker_group_4 = R.drawable.sticker_group_4;
    public static final int sticker_group_5 = R.drawable.sticker_group_5;
    public static final int sticker_group_6 = R.drawable.sticker_group_6;
    public static final int stickerArmMan = R.drawable.sticker_arm_man;
    public static final int stickerBlackMan = R.drawable.sticker_black_man;
    public static final int stickerCat = R.drawable.sticker_cat;
    public static final int stickerCry = R.drawable.sticker_cry;
    public static final int stickerDog = R.drawable.sticker_dog;
    /**
     * stickerFallback is declared among the named stickers in alphabetical order. Its place in the
     * list has no effect on its value.
     */
    public static final int stickerFallback = R.drawable.sticker_fallback;
    public static final int stickerGrassOnHead = R.drawable.sticker_grass_on_head;
    public static final int stickerGreenMan = R.drawable.sticker_green_man;
    public static final int stickerHeartEyes = R.drawable.sticker_heart_eyes;
    public static final int stickerIndicatorIcon0 = R.drawable.sticker_indicator_icon0;
    public static final int stickerIndicatorIcon1 = R.drawable.sticker_indicator_icon1;
    public static final int stickerIndicatorIcon2 = R.drawable.sticker_indicator_icon2;
    public static final int stickerIndicatorIcon3 = R.drawable.sticker_indicator_icon3;
    public static final int stickerIndicatorIcon4 = R.drawable.sticker_indicator_icon4;
    public static final int stickerIndicatorIcon5 = R.drawable.sticker_indicator_icon5;
    public static final int stickerIndicatorIcon6 = R.drawable.sticker_indicator_icon6;
    public static final int stickerIndicatorIcon7 = R.drawable.sticker_indicator_icon7;
    public static final int stickerPig = R.drawable.sticker_pig;
    public static final int stickerPurpleMan = R.drawable.sticker_purple_man;
    public static final int stickerRabbit = R.drawable.sticker_rabbit;
    public static final int stickerRedLips = R.drawable.sticker_red_lips;
    public static final int stickerSunGlass = R.drawable.sticker_sun_glass;
    public static final int stickerSuperMan = R.drawable.sticker_super_man;
    public static final int stickerTongue = R.drawable.sticker_tongue;
    public static final int videoPauseIcon = R.drawable.video_pause_icon;
    public static final int viewBackground = R.drawable.view_background;
    /**
     * watermark is the last alias. No array, count or switch in this class ties the fields
     * together, so adding an alias is just one new declaration and nothing else in this class
     * needs to change.
     */
    public static final int watermark = R.drawable.watermark;
}
