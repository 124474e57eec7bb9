/*
 * Holds display fields of one stored certificate; CertificateManager.loadCertificateInfo fills it
 * through the setters, and its only read path is toString, which prints every field.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.certificate;

import java.util.Date;

public class CertificateInfo {
    private String version;
    private String serialNumber;
    /**
     * notBefore and notAfter are the certificate's validity bounds, printed in the default Date
     * format.
     */
    private Date notBefore;
    private Date notAfter;
    private String dn;
    private String issuerDN;

    private String sigAlgName;
    /**
     * Base64 of the DER certificate with newlines stripped, or an empty string when encoding
     * failed.
     */
    private String base64CertString;

    public void setBase64CertString(String base64CertString) {
        this.base64CertString = base64CertString;
    }

    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSubjectDn(String dn) {
        this.dn = dn;
    }

    public void setIssuerDn(String issuerDN) {
        this.issuerDN = issuerDN;
    }

    public void setSigAlgName(String sigAlgName) {
        this.sigAlgName = sigAlgName;
    }

    @Override
    public String toString() {
        // Includes the whole Base64 certificate, so the string grows with the certificate size.
        return "CertificateInfo{" +
                "version='" + version + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", notBefore=" + notBefore +
                ", notAfter=" + notAfter +
                ", dn='" + dn + '\'' +
                ", issuerDN='" + issuerDN + '\'' +
                ", sigAlgName='" + sigAlgName + '\'' +
                ", base64CertString='" + base64CertString + '\'' +
                '}';
    }
}
