/*
 * Decodes raw sample frames into signed 24-bit values and applies a fixed-coefficient IIR filter
 * to a sample list. It also turns peak positions or counts into per-minute rates and declares
 * native analysis routines. The static initializer loads the native library before any method of
 * the class can run and then sets ready, which decodeSamples reads.
 */
package com.tormedex.ezuotang.utils;

import com.tormedex.framelibrary.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RealDataUtils {

    public static boolean ready;

    static {
        // If the library cannot be loaded, the error escapes class initialization, so ready is
        // never set and the class cannot be used.
        System.loadLibrary("native-lib");
        ready = true;
    }


    public static native int QRSdetection(ArrayList<Double> datas,int[] RR);

    public static native double getHeartRespiration(float[] resId,int gid,int[] rrInterval,int cnt,int resType);

    public static native double getHeartHRV(int[] rrInterval,int rrInterval2);

    public static native float delMuscleStrength(float[] audio,int sel);

    public static native float delMuscleFatigue(float[] audio,int audio_length,int sel);

    public static native void delBrainData(float[] origin,int sel,float[]output);

    private void clearBuffer(float[] buffer) {
    }

    // 每3个字节组成一个采样值，第10个字节不参与
    public static ArrayList<Double> decodeSamples(byte[] data){
        ArrayList<Double> decodeData = new ArrayList<>();
        int[] three_byte = new int[3];
        int cnt = 0;

        // Byte 0 is skipped by starting at 1, and byte 10 by the check below. The other bytes are
        // grouped in threes, and leftover bytes that do not fill a triple are dropped, so a
        // 20-byte frame has 18 usable bytes and gives 6 samples.
        for(int i=1;i<data.length;i++) {
            if(i==10){
                continue;
            }

            three_byte[cnt] = data[i]&0xff;
            cnt++;


            if(cnt == 3){
                double value = decodeTriplet(three_byte);
                // data[10] is read once a triple completes, so a frame of 4 to 10 bytes throws
                // ArrayIndexOutOfBoundsException. When byte 0 or byte 10 equals 0xBB, each sample
                // of the frame is added as 0 while ready is set.
                if((data[0]&0xff)==0xbb || (data[10]&0xff)==0xbb) {
                    if (ready)
                        value = 0;
                    decodeData.add(value);
                }else{
                    decodeData.add(value);
                }
                cnt = 0;
            }
        }


        return decodeData;
    }

    // 24位补码转换为有符号数
    public static double decodeTriplet(int[] three_byte){
        double value;

        // Big-endian 24-bit value; anything above 8388607 is read as two's complement, so
        // {0xFF,0xFF,0xFF} is 16777215 and becomes -1.
        value = three_byte[0] * 256 * 256 + three_byte[1] * 256 + three_byte[2];

        if (value > 8388607) {
            value = -1 * (16777216 - value);
        }

        return value;
    }

    // IIR滤波，只计算前6个输出
    public static List<Double> applyFilter(List<Double> datas){
        Logger.e("RealData","size:"+datas.size());
        // The coefficients follow y[n] = sum of b[k]x[n-k] minus sum of a[k]y[n-k], with a[0] = 1;
        // the sixth coefficient of each array is 0.
        float[] a={1.0f, -2.692611f, 2.8673992f, -1.4034847f, 0.2644548f,0.0f};
        float[] b={0.5142468f, -2.0569873f, 3.0854812f, -2.0569873f, 0.5142468f,0.0f};
        float[] y = new float[datas.size()];

        Float[] x = new Float[datas.size()];

        for(int i=0;i<x.length;i++){
            x[i] = datas.get(i).floatValue();
        }

        // Needs at least 6 samples, or ArrayIndexOutOfBoundsException is thrown. Each of y[0] to
        // y[5] uses only the inputs and outputs that exist before it. The returned list has the
        // input's size, and entries from index 6 on stay 0.
        y[0] = x[0]*b[0];
        y[1] = x[1]*b[0] + x[0]*b[1] - y[0]*a[1];
        y[2] = x[2]*b[0] + x[1]*b[1] + x[0]*b[2] - y[1]*a[1] - y[0]*a[2];
        y[3] = x[3]*b[0] + x[2]*b[1] + x[1]*b[2] + x[0]*b[3] - y[2]*a[1] - y[1]*a[2] - y[0]*a[3];
        y[4] = x[4]*b[0] + x[3]*b[1] + x[2]*b[2] + x[1]*b[3] + x[0]*b[4] - y[3]*a[1] - y[2]*a[2] - y[1]*a[3] - y[0]*a[4];
        y[5] = x[5]*b[0] + x[4]*b[1] + x[3]*b[2] + x[2]*b[3] + x[1]*b[4] + x[0]*b[5] - y[4]*a[1] - y[3]*a[2] - y[2]*a[3] - y[1]*a[4] - y[0]*a[5];

        List<Double> outputs = new ArrayList<>();
        for(int i=0;i<y.length;i++){
            outputs.add((double)y[i]);
        }

        return outputs;
    }

    public static int heartRateFromPeaks(int[] peaks,int count) {
        // Needs count >= 2. Peak gap × 0.004 is the interval in seconds: gap 200 gives 0.8 s, so 75.
        return (int) Math.round(60 / (((peaks[count - 1] - peaks[count - 2])) * 0.004));
    }

    public static int rateFromCount(int count) {
        // Scales a count over 10 to a per-60 rate: 3 gives 18, and 7 gives 42.
        return (int) Math.round((count / 10.0) * 60);
    }

}
