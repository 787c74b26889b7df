/*
 * Carries a file update for data synchronisation (file name, signature, update timestamp and file
 * content) and writes them as a BODY XML fragment. All four values are strings set independently.
 * The class does not compute the signature or compare it with the content.
 */
package calnora.kotisuper.msg.body;

import calnora.kotisuper.msg.base.BODY;

public class SYNC_DATA_REQ extends BODY {
    private String FILENAME;//文件名称
    private String FILEMD5;//文件签名
    private String TIMESTAMP;//数据更新时间
    private String UPDATEFILE;//更新的文件内容
	
	public SYNC_DATA_REQ() {
		INSTP = "SYNCDATAREQ";
	}
	@Override
	public String toString() {
	     StringBuffer buf = new StringBuffer(); 
	     buf.append("<BODY>");
	     buf.append("<INSTP>" + INSTP + "</INSTP>");
	     // Output order differs from field order: TIMESTAMP follows INSTP, then come FILENAME,
	     // FILEMD5 and UPDATEFILE.
	     buf.append("<TIMESTAMP>" + TIMESTAMP + "</TIMESTAMP>");    
	     buf.append("<FILENAME>" + FILENAME + "</FILENAME>");
	     buf.append("<FILEMD5>" + FILEMD5 + "</FILEMD5>");
	     buf.append("<UPDATEFILE>" + UPDATEFILE + "</UPDATEFILE>");
	     buf.append("</BODY>");
    	return buf.toString();
	}
	public String getFILENAME() {
		return FILENAME;
	}
	public void setFILENAME(String fILENAME) {
		FILENAME = fILENAME;
	}
	public String getFILEMD5() {
		return FILEMD5;
	}
	public void setFILEMD5(String fILEMD5) {
		FILEMD5 = fILEMD5;
	}
	public String getTIMESTAMP() {
		return TIMESTAMP;
	}
	public void setTIMESTAMP(String tIMESTAMP) {
		TIMESTAMP = tIMESTAMP;
	}
	public void setUPDATEFILE(String uPDATEFILE) {
		UPDATEFILE = uPDATEFILE;
	}
	public String getUPDATEFILE() {
		return UPDATEFILE;
	}
	
}
