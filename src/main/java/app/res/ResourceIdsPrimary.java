package app.res;

/**
 * Every field here is a compile-time constant, so javac copies its number into each class that
 * reads it. After changing a value, recompile every reader, or the old number stays in force
 * there. The class is abstract, so it is never instantiated directly, and it holds only static
 * ids.
 */
public abstract class ResourceIdsPrimary
{
	/**
	 * Each name is its own value in hex, and the two must change together. Worked example:
	 * 0x7F000000 is 2130706432 and 0x040000 is 262144, so 0x7F040000 is their sum, 2130968576.
	 * Every id in this class shares the top half 0x7F04, so each value is 2130968576 plus its low
	 * 16 bits.
	 */
	public static final int ID_7F040000 = 2130968576;
	/**
	 * The low halves skip numbers, here from 0x0000 straight to 0x0006. A number missing from the
	 * list has no constant in this class. Entries stay in ascending order, so a new id belongs at
	 * its sorted position.
	 */
	public static final int ID_7F040006 = 2130968582;
	public static final int ID_7F040008 = 2130968584;
	public static final int ID_7F04000A = 2130968586;
	public static final int ID_7F04000B = 2130968587;
	public static final int ID_7F04000C = 2130968588;
	public static final int ID_7F04000F = 2130968591;
	public static final int ID_7F040010 = 2130968592;
	public static final int ID_7F040016 = 2130968598;
	public static final int ID_7F040017 = 2130968599;
	public static final int ID_7F040018 = 2130968600;
	public static final int ID_7F04001B = 2130968603;
	public static final int ID_7F04001C = 2130968604;
	public static final int ID_7F04001D = 2130968605;
	public static final int ID_7F04001E = 2130968606;
	public static final int ID_7F040020 = 2130968608;
	public static final int ID_7F040021 = 2130968609;
	public static final int ID_7F040022 = 2130968610;
	public static final int ID_7F04002B = 2130968619;
	public static final int ID_7F040031 = 2130968625;
	public static final int ID_7F040032 = 2130968626;
	public static final int ID_7F040033 = 2130968627;
	public static final int ID_7F040034 = 2130968628;
	public static final int ID_7F040035 = 2130968629;
	public static final int ID_7F040036 = 2130968630;
	public static final int ID_7F040037 = 2130968631;
	public static final int ID_7F040039 = 2130968633;
	public static final int ID_7F04003A = 2130968634;
	public static final int ID_7F04003C = 2130968636;
	public static final int ID_7F04003E = 2130968638;
	public static final int ID_7F040041 = 2130968641;
	public static final int ID_7F040042 = 2130968642;
	public static final int ID_7F040046 = 2130968646;
	public static final int ID_7F04004F = 2130968655;
	public static final int ID_7F040050 = 2130968656;
	public static final int ID_7F040054 = 2130968660;
	public static final int ID_7F040055 = 2130968661;
	public static final int ID_7F040056 = 2130968662;
	public static final int ID_7F040057 = 2130968663;
	public static final int ID_7F04005A = 2130968666;
	public static final int ID_7F04005B = 2130968667;
	public static final int ID_7F04005F = 2130968671;
	public static final int ID_7F040060 = 2130968672;
	public static final int ID_7F040068 = 2130968680;
	public static final int ID_7F040073 = 2130968691;
	public static final int ID_7F040075 = 2130968693;
	public static final int ID_7F040077 = 2130968695;
	public static final int ID_7F04007B = 2130968699;
	public static final int ID_7F04007C = 2130968700;
	public static final int ID_7F040081 = 2130968705;
	public static final int ID_7F040083 = 2130968707;
	public static final int ID_7F040084 = 2130968708;
	public static final int ID_7F040085 = 2130968709;
	public static final int ID_7F040086 = 2130968710;
	public static final int ID_7F040087 = 2130968711;
	public static final int ID_7F040089 = 2130968713;
	public static final int ID_7F04008A = 2130968714;
	public static final int ID_7F04008D = 2130968717;
	public static final int ID_7F040090 = 2130968720;
	/**
	 * Worked example for the low half: 0x00A4 is 164, and 2130968576 + 164 gives 2130968740.
	 */
	public static final int ID_7F0400A4 = 2130968740;
	public static final int ID_7F0400A5 = 2130968741;
	public static final int ID_7F0400A6 = 2130968742;
	public static final int ID_7F0400A8 = 2130968744;
	public static final int ID_7F0400A9 = 2130968745;
	public static final int ID_7F0400AA = 2130968746;
	public static final int ID_7F0400AB = 2130968747;
	public static final int ID_7F0400AC = 2130968748;
	public static final int ID_7F0400AF = 2130968751;
	public static final int ID_7F0400B0 = 2130968752;
	public static final int ID_7F0400B1 = 2130968753;
	public static final int ID_7F0400B2 = 2130968754;
	public static final int ID_7F0400B3 = 2130968755;
	public static final int ID_7F0400B4 = 2130968756;
	public static final int ID_7F0400B5 = 2130968757;
	public static final int ID_7F0400B6 = 2130968758;
	public static final int ID_7F0400B9 = 2130968761;
	public static final int ID_7F0400BA = 2130968762;
	public static final int ID_7F0400C2 = 2130968770;
	public static final int ID_7F0400C5 = 2130968773;
	public static final int ID_7F0400C6 = 2130968774;
	public static final int ID_7F0400C7 = 2130968775;
	public static final int ID_7F0400CD = 2130968781;
	public static final int ID_7F0400CE = 2130968782;
	public static final int ID_7F0400DB = 2130968795;
	public static final int ID_7F0400EC = 2130968812;
	/**
	 * The low half jumps from 0x00EC to 0x0163. Since 0x0163 is 355, the value is 2130968576 + 355
	 * = 2130968931.
	 */
	public static final int ID_7F040163 = 2130968931;
	public static final int ID_7F040164 = 2130968932;
	public static final int ID_7F040198 = 2130968984;
	public static final int ID_7F040199 = 2130968985;
	public static final int ID_7F04019A = 2130968986;
	public static final int ID_7F04019B = 2130968987;
	public static final int ID_7F04019C = 2130968988;
	public static final int ID_7F04019D = 2130968989;
	public static final int ID_7F04019E = 2130968990;
	public static final int ID_7F04019F = 2130968991;
	public static final int ID_7F0401A0 = 2130968992;
	public static final int ID_7F0401A1 = 2130968993;
	public static final int ID_7F0401A2 = 2130968994;
	public static final int ID_7F0401A5 = 2130968997;
	public static final int ID_7F0401A6 = 2130968998;
	public static final int ID_7F0401A7 = 2130968999;
	public static final int ID_7F0401A9 = 2130969001;
	public static final int ID_7F0401AA = 2130969002;
	public static final int ID_7F0401AB = 2130969003;
	public static final int ID_7F0401AC = 2130969004;
	public static final int ID_7F0401AD = 2130969005;
	public static final int ID_7F0401AE = 2130969006;
	public static final int ID_7F0401AF = 2130969007;
	/**
	 * Another gap: 0x029E is 670, so the value is 2130968576 + 670 = 2130969246.
	 */
	public static final int ID_7F04029E = 2130969246;
	public static final int ID_7F04029F = 2130969247;
	public static final int ID_7F0403E1 = 2130969569;
	public static final int ID_7F0403E8 = 2130969576;
	public static final int ID_7F0403EE = 2130969582;
	public static final int ID_7F0403F1 = 2130969585;
	public static final int ID_7F0403F2 = 2130969586;
	public static final int ID_7F0403F3 = 2130969587;
	public static final int ID_7F0403F4 = 2130969588;
	public static final int ID_7F0403F5 = 2130969589;
	public static final int ID_7F0403F6 = 2130969590;
	public static final int ID_7F0403F7 = 2130969591;
	public static final int ID_7F0403F8 = 2130969592;
	public static final int ID_7F0403F9 = 2130969593;
	public static final int ID_7F040404 = 2130969604;
	public static final int ID_7F040405 = 2130969605;
	public static final int ID_7F040406 = 2130969606;
	public static final int ID_7F040407 = 2130969607;
	public static final int ID_7F040408 = 2130969608;
	public static final int ID_7F040409 = 2130969609;
	public static final int ID_7F04040A = 2130969610;
	public static final int ID_7F04040B = 2130969611;
	public static final int ID_7F04040C = 2130969612;
	public static final int ID_7F04040D = 2130969613;
	public static final int ID_7F04040E = 2130969614;
	public static final int ID_7F040410 = 2130969616;
	public static final int ID_7F040411 = 2130969617;
	public static final int ID_7F040413 = 2130969619;
	public static final int ID_7F040417 = 2130969623;
	public static final int ID_7F040418 = 2130969624;
	public static final int ID_7F040419 = 2130969625;
	public static final int ID_7F04041A = 2130969626;
	public static final int ID_7F04041B = 2130969627;
	public static final int ID_7F04041C = 2130969628;
	public static final int ID_7F04041D = 2130969629;
	public static final int ID_7F04041E = 2130969630;
	public static final int ID_7F04041F = 2130969631;
	public static final int ID_7F040420 = 2130969632;
	public static final int ID_7F040421 = 2130969633;
	public static final int ID_7F040422 = 2130969634;
	public static final int ID_7F040424 = 2130969636;
	public static final int ID_7F040427 = 2130969639;
	public static final int ID_7F040428 = 2130969640;
	public static final int ID_7F04042A = 2130969642;
	public static final int ID_7F040434 = 2130969652;
	public static final int ID_7F040438 = 2130969656;
	public static final int ID_7F040439 = 2130969657;
	public static final int ID_7F04043A = 2130969658;
	public static final int ID_7F04043B = 2130969659;
	public static final int ID_7F04044B = 2130969675;
	public static final int ID_7F04044D = 2130969677;
	public static final int ID_7F04044E = 2130969678;
	public static final int ID_7F040455 = 2130969685;
	public static final int ID_7F040457 = 2130969687;
	public static final int ID_7F04045F = 2130969695;
	public static final int ID_7F040461 = 2130969697;
	public static final int ID_7F040466 = 2130969702;
	public static final int ID_7F04046A = 2130969706;
	public static final int ID_7F04046B = 2130969707;
	public static final int ID_7F04046C = 2130969708;
	public static final int ID_7F04046F = 2130969711;
	public static final int ID_7F040475 = 2130969717;
	public static final int ID_7F040476 = 2130969718;
	public static final int ID_7F040477 = 2130969719;
	public static final int ID_7F040478 = 2130969720;
	public static final int ID_7F04047E = 2130969726;
	/**
	 * Since 0x05D0 is 1488, the value is 2130968576 + 1488 = 2130970064.
	 */
	public static final int ID_7F0405D0 = 2130970064;
	public static final int ID_7F0405D6 = 2130970070;
	public static final int ID_7F040683 = 2130970243;
	public static final int ID_7F040684 = 2130970244;
	public static final int ID_7F0406BC = 2130970300;
	public static final int ID_7F0406BD = 2130970301;
	public static final int ID_7F0406BE = 2130970302;
	public static final int ID_7F040726 = 2130970406;
	public static final int ID_7F040729 = 2130970409;
	public static final int ID_7F04072A = 2130970410;
	public static final int ID_7F04072B = 2130970411;
	public static final int ID_7F04072C = 2130970412;
	public static final int ID_7F04072D = 2130970413;
	public static final int ID_7F04083F = 2130970687;
	public static final int ID_7F040843 = 2130970691;
	public static final int ID_7F040844 = 2130970692;
	public static final int ID_7F040846 = 2130970694;
	public static final int ID_7F040847 = 2130970695;
	public static final int ID_7F04084A = 2130970698;
	/**
	 * This is the largest id in the class. 0x08D6 is 2262, so the value is 2130968576 + 2262 =
	 * 2130970838. The top byte 0x7F keeps every id below 2^31, so all values are positive ints,
	 * and signed comparison orders them the same way as their hex names.
	 */
	public static final int ID_7F0408D6 = 2130970838;
}
