/*
 * Wraps a native motion-analysis library behind static methods. BLE notification bytes are
 * reordered into a frame and pushed through the native translate. The getters then read the
 * results the native side holds for the last exercise: count, feedback code, fall and rise times
 * with reference ranges, peak values, duration, a reliability flag and three curves with their
 * lengths. All state lives in the native code, so callers hold the lock from getAlgLock around
 * feeding and reading, as setAlgorithm does when it changes the selected action.
 */
package com.eldevik.algorithm;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

public class Algorithm {
		private static final int currentapiVersion = Build.VERSION.SDK_INT;  
		/**
		 * Evaluates to 1 on API level 19 or lower and 0 above, fixed at class load; it is handed
		 * unchanged to the three native curve getters.
		 */
		private static final int isRelease = currentapiVersion <=19 ? 1 :0;
	
	    /**
	     * Monitor shared with the BLE service so that feeding a frame and reading its results
	     * cannot interleave with an action change.
	     */
	    private static Object algLock = new Object();  

		static {
			// Runs once when the class is first used; every native method below depends on it, and
			// a failure to load surfaces as an error during class initialisation.
			System.loadLibrary("WeCoachJni");
		}
		
		/**
		 * Recreates the monitor lazily if the field is null, so callers always receive a non-null
		 * object to synchronise on.
		 */
		public static Object getAlgLock() {
			if (algLock==null){
				algLock = new Object();
			}
			return algLock;
		}
		/**
		 * 设置算法所用的动作
		 *  @param actionId 选中的动作
		 */
		public static void setAlgorithm(int actionId){
			synchronized (getAlgLock()) {
				setAlg(actionId);
			}
		}
		/**
		 * 把从硬件读取到的原始数据重新排列后交给算法处理
		 * 
		 */
		public static void  translate(BluetoothGattCharacteristic characteristic){
			// Swaps the two 6-byte halves of the first 12 unsigned bytes: byte 0 lands in slot 6
			// and byte 6 in slot 0. The value needs at least 12 bytes, because getIntValue returns
			// null past the end and unboxing that null throws; slots 12 to 19 stay zero.
			int[] mUncCharacteristic = new int[20];
			
			for (int i=0; i<6; i++){
				mUncCharacteristic[i+6] = characteristic.getIntValue(characteristic.FORMAT_UINT8, i);
			}
			for (int i=6; i<12; i++){
				mUncCharacteristic[i-6] = characteristic.getIntValue(characteristic.FORMAT_UINT8, i);
			}
			// Shifts the 12 reordered values two places right, leaving indexes 0 and 1 at zero, so
			// raw byte 6 ends at index 2 and raw byte 0 at index 8.
			int[] RX_frame = new int[14];
			for (int i=0;i<12;i++){
				RX_frame[i+2] = mUncCharacteristic[i];
			}
			// Resolves to the native int[] overload; its int result is discarded here.
			translate(RX_frame);
		}
		
		public static native int translate(int[] RX_frame);
		
		public static native void setAlg(int actionId);
		
				/**
		 * 获取运动次数
		 */
		public static  int getExerTimes(){
			return getCexerTimes();
		}
		public static native int getCexerTimes();
		/*
		 * 获取动作提醒信息
		 */
		public static  int getSuggestOutput(){
			// Reads the feedback code and clears it on the native side at once, so each call
			// consumes the value.
			int sout = getCsuggestOutput();
			clearCsuggestOutput();
			return sout;
		}
		public static native int getCsuggestOutput();
		
		public static native void clearCsuggestOutput();
		
		/**
		 * 下落时间
		 */
		public static  float getExerFallTime(){
			return getCExerFallTime();
		}
		public static native float getCExerFallTime();
		
		/**
		 * 下落时间标准值区间
		 */
		public static  float getExerFallTimeRefMax(){
			return getCExerFallTimeRefMax();
		}
		public static native float getCExerFallTimeRefMax();
		
		public static  float getExerFallTimeRefMin(){
			return getCExerFallTimeRefMin();
		}
		public static native float getCExerFallTimeRefMin();
		
		/**
		 * 上升时间
		 */
		public static  float getExerRaiseTime(){
			return getCExerRaiseTime();
		}
		public static native float getCExerRaiseTime();
		
		/**
		 * 上升时间标准值区间
		 */
		public static  float getExerRaiseTimeRefMax(){
			return getCExerRaiseTimeRefMax();
		}
		public static native float getCExerRaiseTimeRefMax();
		
		public static  float getExerRaiseTimeRefMin(){
			return getCExerRaiseTimeRefMin();
		}
		public static native float getCExerRaiseTimeRefMin();
		
		/**
		 * 返回本次动作最大降落速度
		 */
		public static  float getPeakV(){
			return getCPeakV();
		}
		public static native float getCPeakV();
		
		/**
		 * 返回本次动作下落中最大减速度
		 */
		public static  float getPeakA(){
			return getCPeakA();
		}
		public static native float getCPeakA();
		
		/**
		 * 返回本次最大减速度标准值区间
		 */
		public static  float getPeakARefMax(){
			return getCPeakARefMax();
		}
		public static native float getCPeakARefMax();
		
		public static  float getPeakARefMin(){
			return getCPeakARefMin();
		}
		public static native float getCPeakARefMin();
		
		/**
		 * 动作总时间
		 */
		public static  float getExerDurationBuf(){
			return getCExerDurationBuf();
		}
		public static native float getCExerDurationBuf();
		
		public static  int getHighEndDataRealiable(){
			return getCHighEndDataRealiable();
		}
		public static native int getCHighEndDataRealiable();
		/**
		 * 返回上一次运动的P曲线
		 */
		public static  float[] getCurveP(){
			return getCCurveP(isRelease);
		}
		public static native float[] getCCurveP(int isRelease);
		
		/**
		 * 返回上一次运动的PPerfect曲线
		 */
		public static  float[] getCurvePPerfect(){
			return getCCurvePPerfect(isRelease);
		}
		public static native float[] getCCurvePPerfect(int isRelease);
		
		/**
		 * 返回上一次运动的AH曲线
		 */
		public static  float[] getCurveAH(){
			return getCCurveAH(isRelease);
		}
		public static native float[] getCCurveAH(int isRelease);
		/*
		 * 返回上一次运动的各曲线长度
		 */
		public static int getCurvePLength(){
			return getCCurvePLength();
		}
		public static native int getCCurvePLength();
		
		public static int getCurvePPerfectLength(){
			return getCCurvePPerfectLength();
		}
		public static native int getCCurvePPerfectLength();
		
		public static int getCurveAHLength(){
			return getCCurveAHLength();
		}
		public static native int getCCurveAHLength();

}
