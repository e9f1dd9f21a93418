/* Stand-in for the app's backend that signs client certificate requests (the app's servers are
 * not here): checks a PEM CSR's own signature, then issues a certificate for its subject and key,
 * valid for LEAF_DAYS, signed with the region's CA key (class-path resource
 * mtls/<region>_mtls_root_ca.key, kept beside this file; the CA certificate is the app's asset
 * <region>_mtls_root_ca.pem). Returns the PEM chain: the new certificate, then the CA's. */
package mtls;

import android.content.Context;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public final class CsrSigner {
    public static final long LEAF_DAYS = 90;

    private CsrSigner() {
    }

    public static String sign(Context context, String region, String csrPem) throws Exception {
        Object parsed = new PEMParser(new StringReader(csrPem)).readObject();
        if (!(parsed instanceof PKCS10CertificationRequest)) {
            throw new IllegalArgumentException("not a PEM certificate request");
        }
        PKCS10CertificationRequest csr = (PKCS10CertificationRequest) parsed;
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
            throw new GeneralSecurityException("the request's signature does not verify");
        }
        X509Certificate ca = caCertificate(context, region);
        PublicKey key = new JcaPEMKeyConverter().getPublicKey(csr.getSubjectPublicKeyInfo());
        return pem(issue(context, region, csr.getSubject(), key, LEAF_DAYS, false)) + pem(ca);
    }

    /** A certificate signed by the region's CA: for a client (clientAuth), or for a server on
     * 127.0.0.1 (serverAuth, and that address as its subject alternative name). */
    static X509Certificate issue(Context context, String region, X500Name subject, PublicKey key,
            long days, boolean server) throws Exception {
        X509Certificate ca = caCertificate(context, region);
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(ca,
                new BigInteger(64, new SecureRandom()), new Date(now - 60_000L),
                new Date(now + days * 86_400_000L), subject, key);
        builder.addExtension(Extension.extendedKeyUsage, false,
                new ExtendedKeyUsage(server ? KeyPurposeId.id_kp_serverAuth : KeyPurposeId.id_kp_clientAuth));
        if (server) {
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(caKey(region))));
    }

    static X509Certificate caCertificate(Context context, String region) throws Exception {
        try (InputStream in = context.getAssets().open(region + "_mtls_root_ca.pem")) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    private static PrivateKey caKey(String region) throws Exception {
        InputStream in = CsrSigner.class.getResourceAsStream("/mtls/" + region + "_mtls_root_ca.key");
        if (in == null) {
            throw new IllegalArgumentException("no CA key for region " + region);
        }
        try (PEMParser parser = new PEMParser(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
            return new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) parser.readObject());
        }
    }

    static String pem(Object object) throws Exception {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(object);
        }
        return out.toString();
    }
}
