/*
 * Estimates a health score from eight static groups of indicator values kept in memory across
 * calls. Callers first set the age and load an earlier report with loadReport, which also sets how
 * many days have passed; update then changes the groups according to that gap. A small gap only
 * jitters the stored values, a larger one redraws the S inputs and pushes them through fixed
 * weight tables into the other groups, and an empty report or a gap of 60 days or more rebuilds
 * everything. Each update ends with a 0–100 score, and the getters return every group as a
 * comma-joined string that parseVector can read back.
 */
package com.tormedex.ezuotang.utils;

import android.text.TextUtils;

import com.tormedex.ezuotang.mode.ReportDataInfo;
import com.tormedex.framelibrary.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Holds one global estimator: every field and method is static, so all callers share the same
 * indicators, age and day gap.
 */
public class HealthIndexEstimator {
    /**
     * Used only by randomizeS, so it must be set before an update that redraws S.
     */
    private static int age = 20;
    /**
     * Days since the loaded report, fractional (36 hours gives 1.5). Zero selects full
     * initialisation in update, and addScaledNoise scales its drift by it.
     */
    private static double day = 0;

    /**
     * One shared generator supplies every random draw: layer jitter, noise and fresh S and Pu
     * values.
     */
    private static Random random = new Random();
    /**
     * Each group's length matches the row or column count of the weight tables that read or write
     * it: S 26, G 10, Mu 8, J 6, Me 12, P 9, N 5. Pu has 29 values and is only randomised,
     * jittered and serialised.
     */
    private static double[] indicatorS = new double[26];
    private static double[] indicatorG = new double[10];
    private static double[] indicatorMu = new double[8];
    private static double[] indicatorJ = new double[6];
    private static double[] indicatorMe = new double[12];
    private static double[] indicatorP = new double[9];
    private static double[] indicatorN = new double[5];
    private static double[] indicatorPu = new double[29];
    /**
     * Last score from computeHealthIndex, in the range 0 to 100; stays 0 until the first update.
     */
    private static int healthValue = 0;

    /**
     * 26 rows by 10 columns: row j weights S[j], column i feeds G[i] through computeLayer.
     */
    private static double[][] weightsSToG = new double[][]{
            {0.03287606, 0.051934167, 0.001391773, 0.0096418, 0.010685749, 0.011643115, 0.059090194, 0.02061213, 0.011219268, 0.011170327},
            {0.024046371, 0.078454175, 0.016845155, 0.00580069, 0.002262529, 0.017298913, 0.021997545, 0.010893633, 0.019540394, 0.026825246},
            {0.015170041, 0.109221589, 0.010509204, 3.96E-07, 0.019831816, 0.010900133, 0.011197525, 0.032740309, 0.017387295, 0.001249381},
            {0.036023243, 0.0172124, 0.014341714, 0.013854541, 0.001459443, 0.00725156, 0.052080114, 0.022896966, 0.025014907, 0.003793825},
            {0.384241128, 0.002359464, 0.02526331, 0.053654304, 0.012709246, 0.010900133, 2.19E-05, 0.013827421, 0.02056061, 0.014917734},
            {0.038835306, 0.090588442, 0.001953946, 0.016166338, 0.003413784, 8.50E-06, 1.16E-05, 0.033403387, 0.00212662, 0.017965924},
            {0.064724423, 0.012880293, 0.012879277, 0.009033641, 1.26E-06, 0.022294906, 0.04605811, 0.102954914, 0.025703359, 0.016406433},
            {0.009949036, 0.048276576, 0.001167689, 0.275245443, 0.027903361, 0.000393263, 0.046974667, 0.052767052, 3.32E-05, 9.60E-05},
            {0.115889006, 0.017571605, 0.031819904, 0.008329999, 0.010000215, 0.002694671, 0.005722204, 0.044147246, 0.026518364, 0.022540658},
            {0.030999884, 0.014254672, 0.007378625, 0.516703183, 0.012709246, 0.001550006, 0.000739747, 0.041878821, 0.008842007, 0.004850183},
            {0.032438204, 0.023127855, 0.028659054, 0.000649859, 0.007746803, 0.787534587, 0.008661869, 0.061475145, 0.000769576, 0.000133377},
            {0.030433688, 0.060987879, 0.030055544, 2.23E-05, 0.023695749, 0.012475653, 0.056233065, 0.09352911, 0.042171551, 0.001944433},
            {0.012512573, 0.043418129, 0.005520406, 0.002599435, 0.008767319, 0.000204201, 0.095453571, 0.058351699, 0.027346089, 7.05E-05},
            {1.47E-6, 0.054023865, 0.014492282, 0.008045234, 0.007101529, 0.003750631, 0.120255148, 0.000420656, 0.067287571, 0.014917734},
            {0.000146767, 0.037399426, 0.726595573, 0.003922429, 0.029296733, 0.014647447, 0.00972074, 0.001168488, 0.020047257, 0.010730882},
            {0.012422393, 0.003811742, 0.012316317, 0.011857718, 0.226609389, 0.021432516, 0.089509406, 0.035949133, 0.00311841, 0.074514571},
            {0.027013192, 0.022306813, 0.014341714, 0.000602613, 0.37224508, 0.011769327, 0.09258687, 0.003674557, 0.000228965, 0.040775907},
            {0.021964394, 0.003536619, 0.001042675, 0.014227459, 0.111613443, 0.006154181, 0.028464553, 0.100050832, 0.008308276, 0.006090623},
            {0.026880612, 0.004636906, 0.000597948, 0.001134009, 0.021445704, 0.016690647, 0.000546322, 0.003564875, 0.001272156, 0.027633712},
            {0.037260003, 0.000346428, 0.003737176, 0.012836716, 0.007101529, 0.003750631, 0.001664431, 0.03095112, 0.250783789, 0.012698831},
            {0.003620426, 0.032317377, 0.003931283, 0.001547636, 0.022669341, 0.000973718, 0.119666384, 0.084555745, 0.386679761, 0.001036639},
            {0.00058707, 0.022715479, 0.017919673, 0.008387546, 0.000271576, 0.004421152, 0.012208718, 0.02952463, 0.000378493, 0.593863497},
            {0.008255666, 0.029135429, 6.14E-05, 0.011789276, 0.028028628, 0.000428729, 0.002644199, 0.016402665, 0.00722926, 0.041485657},
            {4.17E-05, 0.079218956, 0.000567677, 0.008158545, 0.007615504, 0.020923247, 0.081072388, 0.000605744, 0.003663434, 0.027055011},
            {0.014481702, 0.010340505, 0.014872142, 0.004409749, 0.022220455, 0.007152564, 0.012021614, 0.074285514, 0.023444864, 0.019206241},
            {0.019185597, 0.129923209, 0.001738512, 0.001379155, 0.002594565, 0.002755566, 0.025397203, 0.029368208, 0.000324496, 0.008026606}
    };

    /**
     * 26 rows by 6 columns mapping S to J, laid out the same way as weightsSToG.
     */
    private static double[][] weightsSToJ = new double[][]{
            {0.003521621, 0.000476543, 0.05965957, 0.023589504, 0.025043649, 0.065483372},
            {0.202113256, 0.006892259, 0.035535611, 0.003696901, 0.024061642, 0.007610413},
            {0.019048972, 0.015057815, 0.086709867, 0.010592587, 7.52E-06, 0.028446031},
            {0.012231086, 0.002594511, 0.004294353, 0.019769754, 0.029705731, 0.059229324},
            {0.018555816, 0.000175039, 0.023207181, 0.006217761, 0.033606756, 0.000145904},
            {0.033151627, 0.017242298, 0.018658056, 0.032811598, 0.01752945, 0.021010142},
            {0.024196191, 0.302551025, 0.117632253, 0.000203077, 0.005656364, 0.037524487},
            {0.049123425, 0.469670878, 0.203071162, 0.012284894, 0.00279642, 0.023684044},
            {0.0016737, 0.015220601, 0.004870169, 0.009085908, 0.003830443, 0.041434468},
            {0.023917274, 0.00774065, 0.006675116, 0.018629014, 0.011268691, 0.002082281},
            {0.017469861, 0.002205925, 0.0322464, 0.003931567, 0.013353002, 0.000650262},
            {0.002672948, 0.015139098, 0.042242595, 0.000579245, 0.002321374, 0.002978919},
            {0.075700307, 0.00774065, 0.05965957, 0.011936404, 0.016608357, 0.006556863},
            {0.029493175, 0.01976023, 0.029262299, 0.000398031, 0.010372456, 0.045729323},
            {0.004669625, 0.020701063, 0.002829283, 0.00747413, 0.029034436, 0.037178641},
            {0.00960523, 0.013172648, 0.00130826, 0.023009456, 0.002172845, 0.039811514},
            {0.064519604, 0.011342946, 0.000452685, 0.00094358, 0.009589918, 0.027547792},
            {0.017708355, 0.000491093, 0.045631397, 0.002599484, 0.023819209, 0.057500094},
            {0.04020356, 1.09E-05, 0.023991594, 0.000349092, 0.013353002, 0.002465954},
            {0.089379535, 0.017679348, 0.05965957, 0.441414193, 0.007092704, 0.044588511},
            {0.05174827, 6.84E-05, 8.87E-06, 0.003141824, 0.254151092, 0.031703347},
            {0.0148434, 0.004824505, 0.000261471, 0.349561795, 0.01610738, 0.062764638},
            {0.047934999, 0.016639618, 0.001774707, 0.004338724, 0.21509895, 0.204974578},
            {0.079456582, 0.008515743, 0.063889461, 0.002347568, 0.213286072, 0.079184516},
            {0.00390503, 0.008454807, 0.038816674, 4.01E-05, 0.006323055, 0.046305132},
            {0.063156552, 0.015631395, 0.037651824, 0.011053797, 0.013809482, 0.023409449}
    };

    /**
     * 26 rows by 8 columns mapping S to Mu.
     */
    private static double[][] weightsSToMu = new double[][]{
            {0.00026514, 0.058227945, 0.001674901, 0.006883781, 0.005136279, 0.020614737, 0.028377272, 0.014927824},
            {0.046695129, 0.060292606, 0.000692179, 0.107488064, 0.16387669, 1.27E-05, 0.038300725, 0.001632424},
            {0.009678069, 0.000881258, 0.76118383, 0.513724814, 0.250255782, 0.071779989, 0.007164041, 0.025186969},
            {0.159150263, 0.024091792, 0.000112997, 0.026454245, 0.006716915, 0.012835771, 0.042447431, 0.020968576},
            {0.557991197, 0.001834635, 0.0268855, 0.03924406, 0.002030268, 0.003208943, 0.023463788, 0.017648043},
            {0.011783998, 0.004955907, 0.016956646, 0.005237279, 0.007804491, 0.02547556, 0.031961423, 0.015086209},
            {0.005825829, 0.319091607, 0.000124579, 1.08E-05, 0.197943374, 0.035386332, 0.000124273, 0.01453552},
            {0.010565206, 0.000932335, 0.001211966, 0.018189807, 0.170843219, 0.038816643, 0.019131099, 0.00342271},
            {0.004511522, 0.066921644, 0.094703255, 0.018987075, 0.039053169, 0.002894154, 0.00832597, 0.014848946},
            {0.002159901, 0.025833625, 0.002768714, 0.001106262, 0.000438177, 0.005334275, 0.006887196, 0.001792898},
            {0.038845882, 0.041783134, 0.00410187, 0.010324403, 0.001309623, 0.009390863, 0.007164041, 0.003273101},
            {0.012380563, 0.00048631, 0.002967943, 0.01828853, 0.013459887, 0.000268586, 0.035447042, 0.002319452},
            {0.002287868, 0.025291202, 0.009512177, 0.000617722, 0.002757207, 0.008383666, 0.029928046, 0.022493077},
            {2.95E-05, 0.030825321, 0.000451989, 0.013424369, 0.01412653, 0.00126931, 0.000811612, 0.01030083},
            {0.013538824, 0.013601046, 0.003801227, 0.020949117, 0.000997071, 0.00020309, 0.019245485, 0.001381684},
            {0.00106056, 0.014201021, 0.000107418, 0.042193737, 0.000499605, 0.013822786, 0.005897612, 0.005818847},
            {0.030167036, 0.041783134, 0.016203872, 0.002292545, 0.005604164, 0.04816473, 0.000478853, 0.004013517},
            {0.012005984, 0.024355809, 0.000778621, 3.01E-05, 0.000888187, 0.026047384, 0.02474573, 0.000282501},
            {0.009347219, 0.001066322, 0.01546819, 0.005237279, 0.021366841, 0.552856735, 0.019706439, 0.006634589},
            {0.035446935, 0.010795409, 0.002657977, 0.031553526, 0.008839702, 0.00898113, 0.064266857, 0.007559925},
            {0.008702782, 0.053615729, 0.000336237, 0.00472162, 0.063633395, 0.00463057, 0.04026455, 0.119613576},
            {0.002320435, 0.014608198, 0.020746573, 0.026692571, 0.007679621, 0.063625941, 0.01947528, 0.013464859},
            {0.007482954, 0.062181556, 0.002443282, 0.000751446, 0.001233719, 0.026975503, 0.155148316, 0.652969559},
            {0.001127881, 0.042479507, 0.000778621, 0.014284691, 0.002193278, 0.002079638, 0.342286694, 0.001555008},
            {0.013224891, 0.017732347, 0.013179996, 0.030014564, 0.010152724, 0.00932194, 0.009819125, 0.000015},
            {0.003404471, 0.042130601, 0.000149439, 0.041297612, 0.001160081, 0.007619033, 0.019131099, 0.018254313}
    };

    /**
     * 10 rows by 12 columns mapping G to Me, so G must be computed before Me.
     */
    private static double[][] weightsGToMe = new double[][]{
            {0.735743233, 1.25E-05, 0.452845258, 0.996337609, 0.047645631, 7.47E-09, 0.002096593, 0.004776307, 0.002043227, 4.41E-06, 0.001958641, 6.94E-09},
            {0.000245545, 5.59E-05, 0.001013861, 0.000263907, 0.000561567, 0.004401984, 0.000276765, 4.10E-07, 0.042779112, 0.891905051, 0.010171331, 0.000488216},
            {0.000441565, 7.46E-05, 0.004877013, 0.000657453, 1.40E-09, 5.39E-06, 0.000818751, 0.083104228, 0.001116167, 0.002953475, 0.00021654, 0.458984637},
            {0.161133957, 0.934919577, 8.82E-05, 0.000149178, 0.001235135, 0.031997421, 0.000778575, 0.007533545, 0.001628386, 0.055957474, 0.021577195, 0.006558577},
            {0.002914521, 0.000568447, 0.314400247, 0.000684353, 5.25E-07, 0.00181679, 0.995478023, 0.013284167, 0.0002994, 0.001143666, 0.297149362, 0.001010885},
            {0.000240945, 3.70E-12, 6.91E-05, 9.38E-05, 0.000222434, 0.002879618, 2.58E-05, 1.70E-06, 0.951241602, 0.033705263, 0.010805202, 0.000396921},
            {6.65E-06, 0.039201912, 0.21086914, 1.98E-06, 0.03191308, 9.85E-06, 0.000113363, 0.862929293, 4.32E-05, 0.0099049, 0.007409663, 0.49566333},
            {0.098802529, 6.47E-05, 0.005341501, 0.001776534, 0.918415774, 0.000259779, 0.00025053, 0.010608756, 0.000767901, 1.72E-08, 0.031942939, 0.007914746},
            {2.52E-09, 0.025102496, 0.01035227, 3.24E-05, 3.94E-06, 0.958537501, 2.93E-07, 0.004103812, 7.92E-05, 0.001025332, 0.01307136, 0.028732011},
            {0.000471054, 1.78E-12, 0.000143371, 2.81E-06, 1.92E-06, 9.17E-05, 0.000161325, 0.013657782, 1.87E-06, 0.003400414, 0.605697766, 0.00025067}
    };

    /**
     * 12 rows by 9 columns used by updateP, which weights 1 - Me rather than Me itself.
     */
    private static double[][] weightsMeToP = new double[][]{
            {0.0786, 0.0179, 0.1390, 0.0226, 0.0216, 0.2345, 0.0165, 0.0168, 0.1753},
            {0.0822, 0.0041, 0.1597, 0.4076, 0.1753, 0.0175, 0.0494, 0.0449, 0.0175},
            {0.0962, 0.1412, 0.0242, 0.0602, 0.0274, 0.0175, 0.0165, 0.2509, 0.0175},
            {0.0764, 0.0032, 0.1426, 0.0226, 0.0332, 0.1478, 0.0165, 0.0898, 0.3356},
            {0.0776, 0.1609, 0.0145, 0.0226, 0.0216, 0.0175, 0.2622, 0.0168, 0.0165},
            {0.0749, 0.1665, 0.0160, 0.0226, 0.0216, 0.0175, 0.2189, 0.0168, 0.2509},
            {0.0801, 0.0057, 0.1431, 0.0226, 0.0808, 0.0175, 0.0165, 0.2299, 0.0226},
            {0.0944, 0.0142, 0.1579, 0.3356, 0.1615, 0.1312, 0.0165, 0.0168, 0.0109},
            {0.0758, 0.1343, 0.0116, 0.0226, 0.0245, 0.0175, 0.0741, 0.2664, 0.0168},
            {0.0931, 0.0131, 0.1679, 0.0226, 0.0260, 0.0787, 0.2637, 0.0168, 0.0242},
            {0.0904, 0.1635, 0.0126, 0.0226, 0.0245, 0.2503, 0.0329, 0.0168, 0.0165},
            {0.0804, 0.1755, 0.0109, 0.0162, 0.3820, 0.0525, 0.0165, 0.0168, 0.0957}
    };

    /**
     * 9 rows by 5 columns mapping P to N; the negative weights mean N values can fall below zero.
     */
    private static double[][] weightsPToN = new double[][]{
            {-0.941176471, -1.066666667, -1.142857143, -1.777777778, -2.666666667},
            {-0.352941176, 0.266666667, 0.285714286, 1.111111111, 1.0},
            {0.588235294, 0.4, 0.285714286, 0.666666667, 0.666666667},
            {-0.352941176, 0.133333333, 0.142857143, 1.111111111, 0.333333333},
            {-0.235294118, -0.533333333, -0.428571429, -0.222222222, 0.666666667},
            {1.764705882, 0.4, 0.285714286, -0.666666667, -0.666666667},
            {-0.235294118, 1.333333333, 1.142857143, 0.666666667, 1.0},
            {0.352941176, -0.266666667, 0.142857143, 0.222222222, 0.666666667},
            {0.411764706, 0.333333333, 0.285714286, -0.111111111, -0.166666667}
    };

    /**
     * Weighted sum per output column: output[i] is the sum over rows j of weights[j][i] *
     * input[j], plus uniform jitter in [-0.05, 0.05). The input needs at least weights.length
     * entries. A new array is returned and the caller replaces its field with it.
     */
    private static double[] computeLayer(double[] input, double[][] weights) {
        double[] output = new double[weights[0].length];
        for (int i = 0; i < weights[0].length; i++) {
            double res = 0;
            for (int j = 0; j < weights.length; j++) {
                res += weights[j][i] * input[j];
            }
            // nextDouble is in [0, 1), so this adds jitter of at most 0.05 either way.
            output[i] = res + random.nextDouble() * 0.1 - 0.05;
        }

        return output;
    }

    /**
     * Recomputing G leaves Me stale until updateMe runs, so callers pair the two.
     */
    private static void updateG() {
        indicatorG = computeLayer(indicatorS, weightsSToG);
    }

    private static void updateMu() {
        indicatorMu = computeLayer(indicatorS, weightsSToMu);
    }

    private static void updateJ() {
        indicatorJ = computeLayer(indicatorS, weightsSToJ);
    }

    private static void updateMe() {
        indicatorMe = computeLayer(indicatorG, weightsGToMe);
    }

    /**
     * Unlike computeLayer, this writes into the existing P array. P[i] = 1 minus the weighted sum
     * of (1 - Me[j]), plus jitter in [-0.1, 0.1). For example, all Me at 1 gives P close to 1
     * before jitter.
     */
    private static void updateP() {
        for (int i = 0; i < weightsMeToP[0].length; i++) {
            double res = 0;
            for (int j = 0; j < weightsMeToP.length; j++) {
                res += weightsMeToP[j][i] * (1 - indicatorMe[j]);
            }

            indicatorP[i] = 1 - res + random.nextDouble() * 0.2 - 0.1;
        }
    }

    /**
     * Needs P to be current, so it runs after updateP.
     */
    private static void updateN() {
        indicatorN = computeLayer(indicatorP, weightsPToN);
    }

    // 各指标组加权平均后求和，再经 sigmoid 映射到 0-100
    private static void computeHealthIndex() {
        double sum = 0;
        double partial = 0;
        for (int i = 0; i < indicatorS.length; i++)
            partial += 0.3 * indicatorS[i];
        sum += partial / indicatorS.length;

        partial = 0;
        for (int i = 0; i < indicatorG.length; i++)
            partial += 0.2 * indicatorG[i];
        sum += partial / indicatorG.length;

        partial = 0;
        for (int i = 0; i < indicatorJ.length; i++)
            partial += 0.1 * indicatorJ[i];
        sum += partial / indicatorJ.length;

        partial = 0;
        for (int i = 0; i < indicatorMu.length; i++)
            partial += 0.1 * indicatorMu[i];
        sum += partial / indicatorMu.length;

        partial = 0;
        for (int i = 0; i < indicatorMe.length; i++)
            partial += 0.2 * indicatorMe[i];
        sum += partial / indicatorMe.length;

        partial = 0;
        for (int i = 0; i < indicatorN.length; i++)
            partial += 0.1 * indicatorN[i];
        sum += partial / indicatorN.length;

        // Multiplying by 10, subtracting 60 and dividing by 10 reduces to sum - 6, so a weighted
        // sum of 6 is the sigmoid midpoint.
        double transformedSum = sum * 10;

        transformedSum -= 60;
        transformedSum /= 10;

        // Logistic curve scaled to 100 and truncated by the int cast. A sum of 6 gives 100/(1+1) =
        // 50; a sum of 8 gives 100/(1+e^-2) ≈ 88.08, stored as 88.
        healthValue = (int) (100 / (1 + Math.pow(Math.E, -transformedSum)));
    }

    /**
     * day 表示距离上次测量的时间
     */
    public static void update(){

        Logger.e("liusheng","age:"+age+"   day:"+day);
        // Exactly 0 comes from the initial field value or from loadReport when no report is
        // usable, so this branch rebuilds every group.
        if (day == 0) {
            initializeAll();
        } else if (day < 1) { //一天之内
            addNoise(indicatorS);
            addNoise(indicatorJ);
            addNoise(indicatorMu);
        } else if (day < 7) { //一周之内
            addNoise(indicatorG);
            addNoise(indicatorMe);
            addNoise(indicatorPu);
            addScaledNoise(indicatorS, 7);
            addScaledNoise(indicatorJ, 7);
            addScaledNoise(indicatorMu, 7);
        } else if (day < 30) { //一个月之内
            addNoise(indicatorP);
            addNoise(indicatorN);
            addScaledNoise(indicatorG, 30);
            addScaledNoise(indicatorMe, 30);
            addScaledNoise(indicatorPu, 30);
            randomizeS();
            updateJ();
            updateMu();
        } else if (day < 60) { //两个月之内
            addScaledNoise(indicatorP, 60);
            addScaledNoise(indicatorN, 60);
            randomizeS();
            updateJ();
            updateMu();
            updateG();
            updateMe();
            randomizePu();
        } else { //两个月之后
            initializeAll();
        }
        // Always recomputes the score from whatever state the branch left.
        computeHealthIndex();
    }


    /**
     * Order matters: S first, then G before Me because Me reads G, then P from Me and N from P. J
     * and Mu only need S.
     */
    private static void initializeAll() {
        randomizeS();
        updateG();
        updateMu();
        updateJ();
        updateMe();
        updateP();
        updateN();
        randomizePu();

        computeHealthIndex();
    }


    private static void randomizePu() {
        for (int i = 0; i < indicatorPu.length; i++) {
            // Each Pu value is uniform in [0, 10).
            indicatorPu[i] = random.nextDouble() * 10;
        }
    }

    /**
     * expValue is a logistic in age, centred on 25 and always between 0 and 1. For age 25 it is
     * 0.5; for the default age 20 it is about 0.378.
     */
    private static void randomizeS() {
        double expValue = 1 / (Math.exp(-(age - 25) / 10.0) + 1);

        for (int i = 0; i < indicatorS.length; i++) {
            // With r in [0, 1), S = (2e + 4)r + 6 - 2e, which lies in [6 - 2e, 10). Age 25 gives
            // [5, 10); higher ages push the lower bound toward 4 and widen the range.
            indicatorS[i] = (2 * expValue + 4) * random.nextDouble() + 6 - 2 * expValue;
        }
    }

    /**
     * Writes each group to the log through formatVector and discards the returned strings.
     */
    private static void logIndicators() {
        formatVector(indicatorS, "S");
        formatVector(indicatorG, "G");
        formatVector(indicatorMu, "MU");
        formatVector(indicatorJ, "J");
        formatVector(indicatorMe, "ME");
        formatVector(indicatorP, "P");
        formatVector(indicatorN, "P");
    }

    /**
     * Joins the values with commas and logs them under the tag. The output uses Double's default
     * text form, which parseVector reads back with Double.parseDouble.
     */
    private static String formatVector(double[] vector, String tag) {
        StringBuilder stringBuilder = new StringBuilder();
        int i;
        for (i = 0; i < vector.length; i++) {
            stringBuilder.append(vector[i]).append(",");
        }

        // Removes the trailing comma; every group array here is non-empty, so there is always one
        // to remove.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        Logger.e("liusheng", tag + ":  " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    public static String getIndicatorS() {
        return formatVector(indicatorS, "S");
    }

    public static String getIndicatorG() {
        return formatVector(indicatorG, "G");
    }


    public static String getIndicatorMu() {
        return formatVector(indicatorMu, "MU");
    }


    public static String getIndicatorJ() {
        return formatVector(indicatorJ, "J");
    }

    public static String getIndicatorMe() {
        return formatVector(indicatorMe, "ME");
    }

    public static String getIndicatorP() {
        return formatVector(indicatorP, "P");
    }

    public static String getIndicatorN() {
        return formatVector(indicatorN, "N");
    }

    /**
     * Returns the last computed score as text, with no recomputation.
     */
    public static String getHealthValue() {
        Logger.e("liusheng:", healthValue + "健康值");
        return healthValue + "";
    }

    public static String getIndicatorPu() {
        return formatVector(indicatorPu, "PU");
    }

    /**
     * Uses the same pattern as setDaysSince, so a time returned here can later be passed back as a
     * report start time.
     */
    public static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = format.format(new Date(System.currentTimeMillis()));
        Logger.e("liusheng", time);
        return time;
    }

    /**
     * Turns a stored start time into a fractional day gap. The divisor is one day in milliseconds,
     * so 36 hours elapsed gives 1.5.
     */
    public static void setDaysSince(String startTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long time = 0;
        try {
            time = format.parse(startTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long elapsedMillis = System.currentTimeMillis() - time;
        day = elapsedMillis * 1.00 / ((long) 24 * 60 * 60 * 1000);
    }

    /**
     * Adds independent uniform jitter in [-0.05, 0.05) to each entry, in place.
     */
    private static void addNoise(double[] arr) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] = arr[i] + random.nextDouble() * 0.1 - 0.05;
        }
    }

    /**
     * Jitters each entry, then adds a random drift bounded by the entry's distance to the nearer
     * end of the 0–10 range. Because update always passes a typicalTime larger than day, the drift
     * is smaller than that distance.
     */
    private static void addScaledNoise(double[] arr, int typicalTime) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] = arr[i] + random.nextDouble() * 0.1 - 0.05;

            double center = 5;
            double range = 5;
            double scale = arr[i];

            // Above the midpoint, distance to 10 is used. For example, a value of 8 gives scale 2,
            // while a value of 3 keeps scale 3.
            if (scale > 5)
                scale = (center + range) - scale;

            scale *= random.nextDouble() * 2 - 1;
            scale *= day * 1.0;
            // Worked case: value 8, random factor 0.5, day 3, typicalTime 7 gives 2 × 0.5 × 3 / 7
            // ≈ 0.43 added.
            arr[i] += scale / typicalTime;
        }

    }

    public static void setAge(int age) {
        HealthIndexEstimator.age = age;
    }

    /**
     * Restores the saved state of a previous report. A null report, or one with no S text, sets
     * day to 0 so the next update rebuilds everything instead of drifting from stale values.
     */
    public static void loadReport(ReportDataInfo.ReportData data) {
        if (data == null || TextUtils.isEmpty(data.getB_S())) {
            day = 0;
            return;
        }
        // 填充数据
        setDaysSince(data.getB_starttime());
        parseVector(data.getB_P(), indicatorP);
        parseVector(data.getB_N(), indicatorN);
        parseVector(data.getB_G(), indicatorG);
        parseVector(data.getB_Me(), indicatorMe);
        parseVector(data.getB_Pu(), indicatorPu);
        parseVector(data.getB_S(), indicatorS);
        parseVector(data.getB_J(), indicatorJ);
        parseVector(data.getB_Mu(), indicatorMu);
    }

    /**
     * Copies values into the caller's array in place. If the count differs from the array length,
     * the array is left unchanged and a log line is written. A value that is not a number makes
     * Double.parseDouble throw NumberFormatException, leaving any earlier entries already
     * overwritten.
     */
    private static void parseVector(String dataStr, double[] target) {
        String[] strings = dataStr.split(",");
        if (strings.length != target.length) {
            Logger.e("算法无法正常进行：长度不匹配");
            return;
        }
        for (int i = 0; i < strings.length; i++) {
            target[i] = Double.parseDouble(strings[i]);
        }
    }
}
