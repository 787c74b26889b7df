/*
 * Holds a callback interface that receives a verification result as two integer codes.
 */
package calnora.kotisuper.ysy;

public class VerifySmsCodeUtil {
	
	public static interface OnVerifyListener{
		
		/**
		 * 验证结果通知
		 * 
		 */
		void onVerify(int status, int detail);
	}
	
}
