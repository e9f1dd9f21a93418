/*
 * Drives the mTLS certificate manager and client modules through Host command strings and compares
 * the resolve and reject lines they print. enrol runs the call order the manager requires
 * (initialize, certMustBeRenewed, generateCsr, the host's !mtls-sign) and passes the signed chain
 * to addNewCert; both tests build on it. The first test also covers rejections for an unknown
 * region and for a CSR requested out of order, and it checks the subject of the CSR. The second
 * test posts to the host's local TLS server, both before and after the host is registered with the
 * client.
 */
package com.garvarex.troy.mtls;

import static org.junit.Assert.assertEquals;

import com.facebook.react.host.Host;
import java.io.StringReader;
import java.util.List;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MtlsHostTest {
    /**
     * Prefixes for calls to the certificate manager (M) and client (C) modules, as the host's
     * command syntax expects.
     */
    static final String M = "MtlsCertificateManagerReactModule.";
    static final String C = "MtlsClientReactModule.";

    /** initialize, certMustBeRenewed, generateCsr, !mtls-sign, addNewCert for owner (CN owner-1). */
    static List<String> enrol(Host host, String owner) {
        host.run();
        List<String> out = host.run(M + "initialize(\"us\")", M + "certMustBeRenewed(\"" + owner + "\", 30)",
                M + "generateCsr(\"" + owner + "\", {\"commonName\": \"" + owner + "-1\", \"organizationUnit\": \"fleet\"})",
                "!mtls-sign " + owner);
        // The fourth reply answers !mtls-sign as "mtls-chain <owner> <chain>"; for owner "driver"
        // the prefix "mtls-chain driver " is cut, and the chain text is passed unchanged as
        // addNewCert's second argument.
        String chain = out.get(3).substring(("mtls-chain " + owner + " ").length());
        // Enrolment fails the calling test unless addNewCert resolves with null.
        assertEquals(List.of("resolve " + M + "addNewCert null"), host.run(M + "addNewCert(\"" + owner + "\", " + chain + ")"));
        return out;
    }

    @Test
    public void certificateManagerEnrolsAnOwner() throws Exception {
        Host host = new Host().boot();
        host.run();
        // An unknown region makes initialize reject, and calling generateCsr before any
        // certMustBeRenewed is rejected as out of sequence.
        assertEquals(List.of("reject " + M + "initialize CERT_MANAGER_INIT_ERROR java.lang.Exception: invalid region jp detected while loading CA certificates",
                "reject " + M + "generateCsr CSR_GENERATION_ERROR out of sequence call to generateCsr. certMustBeRenewed must be called first"),
                host.run(M + "initialize(\"jp\")", M + "generateCsr(\"nobody\", {\"commonName\": \"n\", \"organizationUnit\": \"u\"})"));
        List<String> out = enrol(host, "driver");
        // With no certificate stored yet, certMustBeRenewed resolves true, which is what lets
        // generateCsr proceed.
        assertEquals(List.of("resolve " + M + "initialize null", "resolve " + M + "certMustBeRenewed true"), out.subList(0, 2));
        // Host.parse turns the resolved value into the PEM text of the CSR, which PEMParser then
        // reads.
        String csr = (String) Host.parse(out.get(2).substring(("resolve " + M + "generateCsr ").length()));
        PKCS10CertificationRequest request = (PKCS10CertificationRequest) new PEMParser(new StringReader(csr)).readObject();
        // The subject starts with the OU and CN passed to generateCsr, followed by fixed O, L, ST
        // and C fields that the module adds.
        assertEquals("OU=fleet,CN=driver-1,O=Example Fleet Co,L=San Francisco,ST=California,C=US", request.getSubject().toString());
        // The same fresh certificate answers false for a 30-day window and true for a 365-day one,
        // so the answer depends on the window passed in.
        assertEquals(List.of("resolve " + M + "certMustBeRenewed false", "resolve " + M + "certMustBeRenewed true"),
                host.run(M + "certMustBeRenewed(\"driver\", 30)", M + "certMustBeRenewed(\"driver\", 365)"));
    }

    @Test
    public void clientPostsOverMutualTls() {
        Host host = new Host().boot();
        enrol(host, "rider");
        // The path is appended straight onto the returned URL, so "echo" reaches the server as
        // /echo, as its log line shows.
        String url = host.run("!mtls-server").get(0).substring("mtls-server ".length());
        String post = C + "postProtobuf(\"" + url;
        assertEquals(List.of("reject " + C + "postProtobuf EUNSPECIFIED no http client found for host: 127.0.0.1",
                "resolve " + C + "addHost null", "mtls /echo 3 rider-1",
                "resolve " + C + "postProtobuf {\"statusCode\":200,\"data\":\"AQID\\n\"}", "mtls /status/503 3 rider-1",
                "reject " + C + "postProtobuf EUNSPECIFIED non-ok status code was received: 503 - status 503 from the mTLS stand-in"),
                host.run(post + "echo\", \"AQID\")", C + "addHost({\"name\": \"rider\", \"host\": \"127.0.0.1\"})",
                        post + "echo\", \"AQID\")", post + "status/503\", \"AQID\")"));
    }
}
