/*
 * Maps a step index to a fixed Chinese-language instruction text. One table covers warm-up before
 * exercise and the other covers stretching after it. Both getters are stateless and pick their
 * text with a switch, so callers can step indices upward to walk a routine in order.
 */
package com.eldevik.process7newsport.page00newplansport;

public class WarnStretchUtil {

    /**
     * Opens by announcing that exercise has ended, which fits it as stretch step 0; the three
     * literals are joined at compile time.
     */
    private static final String stretchStr1 = "运动结束，进入拉伸阶段。" +
            "小腿拉伸，左腿伸直，右腿盘起，坐下，左手向前接触脚尖，保持20秒" +
            "，不要担心手无法接触脚尖，尽量向前保持腿部伸直绷紧";
    /**
     * Repeats the calf stretch on the other side, so it must stay directly after stretchStr1.
     */
    private static final String stretchStr2 = "换腿，右腿伸直，左腿盘起坐下，右手向前接触脚尖，保持20秒";
    private static final String stretchStr3 = "大腿拉伸，左腿向后抬起，左手向后握住左脚，向身体内侧拉紧，保持大腿垂直。保持20秒";
    private static final String stretchStr4 = "换腿，重复此动作保持20秒，注意保持上身挺直";
    private static final String stretchStr5 = "肩部拉伸，双脚与肩同宽，十指交叉，保持手心向上，双臂举过头顶，肩部发力，双臂伸直，保持20秒";
    private static final String stretchStr6 = "背部拉伸，双脚与肩同宽，保持双臂自然下垂，双手在身前握紧，十指交叉手心向内，背部发力，手臂向前伸直，上身略微前倾，保持40秒";
    private static final String stretchStr7 = "臂部拉伸，双脚与肩同宽，左手向上举过头顶，小臂向后弯曲，右手搭在左臂肘部，向后发力，左壁绷紧，保持20秒";
    /**
     * Switches arms for stretchStr7 and closes the eight-step stretch sequence at index 7.
     */
    private static final String stretchStr8 = "换手，重复此动作，保持20秒";

    private static final String warmUpStr1 = "运动前，先热身吧，肩部运动，双脚与肩同宽，保持双臂自然下垂，肩部向后绕转，向后8次再向前8次";
    private static final String warmUpStr2 = "";
    private static final String warmUpStr3 = "臂部运动，双脚与肩同宽，手臂张开，在胸前交叉，双手触肩，张开，左右手交替在上，8次";
    private static final String warmUpStr4 = "膝部运动，单脚抬起，双手抱膝，左右腿交替，8次";
    private static final String warmUpStr5 = "腰部运动，双脚与肩同宽，保持双臂在体侧自然下垂，腰部带动身体向两侧转动，保持双臂放松，20次";

    public static String getWarmInstruction(int warmOrder) {
        String warmInstruction;
        switch (warmOrder) {
            // Putting default on case 0 sends any unlisted index, such as -1 or 9, to the first
            // text, and also keeps the local assigned on every path.
            default:
            case 0:
                warmInstruction = warmUpStr1;
                break;
            case 1:
                warmInstruction = warmUpStr2;
                break;
            case 2:
                warmInstruction = warmUpStr3;
                break;
            case 3:
                warmInstruction = warmUpStr4;
                break;
            case 4:
                warmInstruction = warmUpStr5;
                break;
        }

        return warmInstruction;
    }

    public static String getStretchInstruction(int stretchOrder) {
        String stretchInstruction;
        switch (stretchOrder) {
            // The same fallback applies here: getStretchInstruction(8) returns stretchStr1 rather
            // than failing.
            default:
            case 0:
                stretchInstruction = stretchStr1;
                break;
            case 1:
                stretchInstruction = stretchStr2;
                break;
            case 2:
                stretchInstruction = stretchStr3;
                break;
            case 3:
                stretchInstruction = stretchStr4;
                break;
            case 4:
                stretchInstruction = stretchStr5;
                break;
            case 5:
                stretchInstruction = stretchStr6;
                break;
            case 6:
                stretchInstruction = stretchStr7;
                break;
            case 7:
                stretchInstruction = stretchStr8;
                break;
        }

        return stretchInstruction;
    }

}
