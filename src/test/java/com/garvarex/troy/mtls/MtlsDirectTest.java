package com.garvarex.troy.mtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.ArrayList;
import java.util.List;
import keystore.AndroidKeyStoreProvider;
import mtls.CsrSigner;
import mtls.MtlsEchoServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* Direct drive of both mTLS modules until the start's host is on main. */
@RunWith(RobolectricTestRunner.class)
public class MtlsDirectTest {
    final List<String> out = new ArrayList<>();
    final Promise p = new Promise() {
        public void resolve(Object value) { out.add("resolve " + value); }
        public void reject(String code, String message) { out.add("reject " + code + " " + message); }
        public void reject(String code, String message, Throwable t) { reject(code, message); }
        public void reject(Throwable t) { out.add("reject " + t.getMessage()); }
    };

    String last() {
        return out.get(out.size() - 1);
    }

    @Test
    public void certificateThenClient() throws Exception {
        AndroidKeyStoreProvider.install();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        MtlsCertificateManagerModule m = new MtlsCertificateManagerModule(context);
        m.initialize("jp", p);
        assertTrue(last().startsWith("reject CERT_MANAGER_INIT_ERROR"));
        m.initialize("us", p);
        m.certMustBeRenewed("driver", 30, p);
        assertEquals("resolve true", last());
        JavaOnlyMap subject = new JavaOnlyMap();
        subject.putString("commonName", "driver-1");
        subject.putString("organizationUnit", "fleet");
        m.generateCsr("nobody", subject, p);
        assertTrue(last().startsWith("reject CSR_GENERATION_ERROR"));
        m.generateCsr("driver", subject, p);
        m.addNewCert("driver", CsrSigner.sign(context, "us", last().substring(8)), p);
        m.certMustBeRenewed("driver", 30, p);
        m.certMustBeRenewed("driver", 365, p);
        assertEquals(List.of("resolve null", "resolve false", "resolve true"), out.subList(out.size() - 3, out.size()));

        List<String> seen = new ArrayList<>();
        try (MtlsEchoServer server = new MtlsEchoServer(context, "us", seen::add)) {
            MtlsClientModule c = new MtlsClientModule(context);
            c.postProtobuf(server.url() + "proto", "AQID", p);
            assertEquals("reject no http client found for host: 127.0.0.1", last());
            JavaOnlyMap host = new JavaOnlyMap();
            host.putString("name", "driver");
            host.putString("host", "127.0.0.1");
            c.addHost(host, p);
            c.postProtobuf(server.url() + "proto", "AQID", p);
            assertEquals("resolve {statusCode=200.0, data=AQID\n}", last());
            c.postProtobuf(server.url() + "status/500", "AQID", p);
            assertEquals("reject non-ok status code was received: 500 - status 500 from the mTLS stand-in", last());
            assertEquals(List.of("mtls /proto 3 driver-1", "mtls /status/500 3 driver-1"), seen);
        }
    }
}
