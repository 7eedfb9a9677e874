/*
 * Plain holder for the fields of one X.509 certificate: PEM text, version, validity window,
 * signature, subject, issuer and serial. Its toString prints every field except pem and subject_cn
 * on one bracketed line.
 */
package com.garvira.comm.entry;

public class SPX509Info {
	public String pem = "";
	public int version = 0;
	public long notBefore = 0L;
	public long notAfter = 0L;
	public String signature = "";
	public String subject = "";
	public String subject_cn = "";
	public String issuer = "";
	public String sn = "";
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SPX509Info[version=").append(this.version);
		sb.append(", signagure=").append(this.signature);
		sb.append(", notBefore=").append(this.notBefore);
		sb.append(", notAfter=").append(this.notAfter);
		sb.append(", sn=").append(this.sn);
		sb.append(", subject=").append(this.subject);
		sb.append(", issuer=").append(this.issuer).append("]");
		return sb.toString();
	}
}
