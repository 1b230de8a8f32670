/*
 * Robolectric tests of the ApplicationSdk module, called through ModuleHost as a page would call
 * it. Each call expects exactly one success line whose JSON reply has code 0 on success, or a
 * non-zero code and a msg text on failure. Every test builds a new ModuleHost, logs in when it
 * needs a session and expects container ids to start at 1. Signatures and certificates are checked
 * with the JDK and BouncyCastle.
 */
package com.dorrobex.apiCloudSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gd.zcpro.ModuleHost;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSdkTest {
	/**
	 * This is lenient org.json text: unquoted keys and single quotes are accepted when call parses
	 * it.
	 */
	private static final String LOGIN = "{userNmae:'zhangsan',passWord:'Zs@2026',addrIp:'127.0.0.1',"
			+ "addrLoginPort:'8443',addrPort:'8080',projectId:'gdzc-001',projectKey:'5f2b9c7e41d3'}";
	/**
	 * certOperateType 0 asks for a new container, and cardType '1' makes the certificates carry
	 * idCard in OU.
	 */
	private static final String APPLY = "{commonPin:'123456',certType:'1',name:'张三',idCard:'440106199001011234',"
			+ "otherCard:'H12345678',cardType:'1',appId:'zcpro',appName:'zcpro',contName:'zs',certOperateType:0}";
	/**
	 * These names select the local container for getCert, signature and changeUnicalPin; the last
	 * applyCert under them decides which container that is.
	 */
	private static final String NAMES = "appName:'zcpro',contName:'zs'";
	/**
	 * certOperateType 1 reissues into container 1 and sets the independent PIN 8888, which later
	 * signatures must also give.
	 */
	private static final String REISSUE = "{commonPin:'123456',unicalPin:'8888',name:'张三',idCard:'440106199001011234',"
			+ "cardType:'1'," + NAMES + ",certOperateType:1,containerId:'1'}";

	private ModuleHost host;

	@Before
	public void setUp() {
		host = new ModuleHost();
		host.start();
	}

	/** Calls the method as a page does; gives its one reply. */
	private JSONObject call(String method, String param) throws Exception {
		List<String> lines = host.step(new JSONObject().put("module", "ApplicationSdk").put("method", method)
				.put("param", new JSONObject(param)));
		// This matches ModuleHost's success line, so an error line or a second line fails the
		// assertions below.
		String prefix = "ApplicationSdk." + method + " success ";
		assertEquals(1, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith(prefix));
		return new JSONObject(lines.get(0).substring(prefix.length()));
	}

	private JSONObject applied(String apply) throws Exception {
		JSONObject reply = call("applyCert", apply);
		assertEquals(reply.toString(), 0, reply.getInt("code"));
		return new JSONObject(reply.getString("resultData"));
	}

	private X509Certificate cert(String base64) throws Exception {
		// Decodes Base64 DER with the JDK's own certificate factory, so the reply must be a
		// standard X.509 certificate.
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
	}

	private void assertFails(JSONObject reply, String msg) throws Exception {
		assertNotEquals(0, reply.getInt("code"));
		assertEquals(msg, reply.getString("msg"));
	}

	@Test
	public void login() throws Exception {
		assertEquals("{\"code\":0}", call("login", LOGIN).toString());
	}

	@Test
	public void callBeforeLoginAnswersNotLoggedIn() throws Exception {
		assertFails(call("getCertList", "{pageNo:1,pageSize:10}"), "not logged in");
	}

	/**
	 * Two new applications take ids 1 and 2, the reissue keeps id 1, and an unknown id fails
	 * without making one.
	 */
	@Test
	public void applyCertMakesNewContainersAndReissuesIntoOne() throws Exception {
		call("login", LOGIN);
		assertEquals("1", applied(APPLY).getString("ContainerId"));
		assertEquals("2", applied(APPLY).getString("ContainerId"));
		assertEquals("1", applied(REISSUE).getString("ContainerId"));
		assertFails(call("applyCert", REISSUE.replace("containerId:'1'", "containerId:'9'")), "no such container");
	}

	@Test
	public void getCertListGivesAPageWithIdsAsText() throws Exception {
		call("login", LOGIN);
		applied(APPLY);
		applied(APPLY);
		// With two containers, page 2 of size 1 skips one and returns container 2, while total
		// still counts both.
		JSONObject page = new JSONObject(call("getCertList", "{pageNo:2,pageSize:1}").getString("resultData"));
		assertEquals(2, page.getInt("total"));
		assertEquals(1, page.getJSONArray("summaryList").length());
		assertEquals("2", page.getJSONArray("summaryList").getJSONObject(0).get("container_uniq_id"));
	}

	@Test
	public void getCertListProGivesIdsAsTheSdkDoes() throws Exception {
		call("login", LOGIN);
		applied(APPLY);
		JSONObject page = new JSONObject(call("getCertListPro", "{pageNo:1,pageSize:10}").getString("resultData"));
		// Unlike getCertList, this id is the number 1, so the text "1" would not be equal.
		assertEquals(1, page.getJSONArray("summaryList").getJSONObject(0).get("container_uniq_id"));
	}

	@Test
	public void pageSizeZeroAnswersAnEmptyReply() throws Exception {
		call("login", LOGIN);
		// A page size of 0 gives no failure code here; the reply is an empty object.
		assertEquals("{}", call("getCertList", "{pageNo:1,pageSize:0}").toString());
	}

	/**
	 * syncCert also lists container 1 under zcpro/pad, so both name pairs return the same signing
	 * certificate, and an unknown container id fails.
	 */
	@Test
	public void syncCertKeepsTheContainerUnderLocalNames() throws Exception {
		call("login", LOGIN);
		applied(APPLY);
		assertEquals(0, call("syncCert", "{containerID:'1',appName:'zcpro',contName:'pad'}").getInt("code"));
		assertEquals(call("getCert", "{" + NAMES + ",certType:2}").getString("resultData"),
				call("getCert", "{appName:'zcpro',contName:'pad',certType:2}").getString("resultData"));
		assertFails(call("syncCert", "{containerID:'7',appName:'zcpro',contName:'pad'}"), "no such container");
	}

	@Test
	public void p1SignatureVerifiesWithTheCertThatComesWithIt() throws Exception {
		call("login", LOGIN);
		applied(APPLY);
		// signType false asks for a p1 signature: a bare SHA256withECDSA signature over the UTF-8
		// bytes of signData, verified below with the key of the certificate sent alongside it.
		JSONObject reply = call("signature", "{" + NAMES + ",signData:'合同 42',signType:false,commonPin:'123456'}");
		assertEquals(0, reply.getInt("code"));
		Signature verifier = Signature.getInstance("SHA256withECDSA");
		verifier.initVerify(cert(reply.getString("cert")));
		verifier.update("合同 42".getBytes(StandardCharsets.UTF_8));
		assertTrue(verifier.verify(Base64.getDecoder().decode(reply.getString("resultData"))));
	}

	@Test
	public void p7SignatureHoldsTheDataAndVerifies() throws Exception {
		call("login", LOGIN);
		applied(APPLY);
		// signType true gives CMS signed data that embeds both the content and the signer's
		// certificate, and the reply has no cert field.
		JSONObject reply = call("signature", "{" + NAMES + ",signData:'合同 42',signType:true,commonPin:'123456'}");
		assertFalse(reply.has("cert"));
		CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(reply.getString("resultData")));
		assertEquals("合同 42", new String((byte[]) signed.getSignedContent().getContent(), StandardCharsets.UTF_8));
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID())
				.iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
	}

	@Test
	public void wrongPinAnswersItsMessage() throws Exception {
		call("login", LOGIN);
		applied(APPLY);
		// APPLY set the common PIN to 123456, so any other PIN gives wrong PIN.
		assertFails(call("signature", "{" + NAMES + ",signData:'x',signType:false,commonPin:'000000'}"), "wrong PIN");
	}

	@Test
	public void getCertPutsTheCardOfItsTypeIntoOu() throws Exception {
		call("login", LOGIN);
		applied(APPLY);
		// certType 2 is the signing certificate and 1 the encryption one, each with its own key
		// pair.
		X509Certificate sign = cert(call("getCert", "{" + NAMES + ",certType:2}").getString("resultData"));
		X509Certificate encrypt = cert(call("getCert", "{" + NAMES + ",certType:1}").getString("resultData"));
		assertNotEquals(sign.getPublicKey(), encrypt.getPublicKey());
		assertTrue(sign.getSubjectX500Principal().getName(), sign.getSubjectX500Principal().getName()
				.contains("OU=440106199001011234"));
		// A second applyCert under the same names makes container 2 and moves the names to it;
		// with cardType '6', its OU holds otherCard.
		applied(APPLY.replace("cardType:'1'", "cardType:'6'"));
		sign = cert(call("getCert", "{" + NAMES + ",certType:2}").getString("resultData"));
		assertTrue(sign.getSubjectX500Principal().getName().contains("OU=H12345678"));
	}

	@Test
	public void changeUnicalPinReplacesTheIndependentPin() throws Exception {
		call("login", LOGIN);
		applied(APPLY);
		applied(REISSUE);
		// The first change replaces 8888 with 6666, so repeating it fails because the old PIN no
		// longer matches.
		String change = "{" + NAMES + ",oldUnicalPin:'8888',newUnicalPin:'6666',deviceName:'Pixel 8'}";
		assertEquals(0, call("changeUnicalPin", change).getInt("code"));
		assertFails(call("changeUnicalPin", change), "wrong independent PIN");
		String sign = "{" + NAMES + ",signData:'x',signType:false,commonPin:'123456',unicalPin:'%s'}";
		assertFails(call("signature", String.format(sign, "8888")), "wrong independent PIN");
		assertEquals(0, call("signature", String.format(sign, "6666")).getInt("code"));
	}

	@Test
	public void loginOutEndsTheSession() throws Exception {
		call("login", LOGIN);
		assertEquals("{\"code\":0}", call("loginOut", "{}").toString());
		assertFails(call("loginOut", "{}"), "not logged in");
	}

	/**
	 * Two methods are started directly on one module, without ModuleHost, before either reply is
	 * read; each context records only its own reply.
	 */
	@Test
	public void overlappingCallsEachAnswerTheirOwnPage() throws Exception {
		final List<String> replies = new ArrayList<String>();
		ApplicationSdk sdk = new ApplicationSdk(new UZWebView(Robolectric.buildActivity(Activity.class).setup().get()));
		for (final String method : new String[] { "getCertList", "syncCert" }) {
			// With pageSize 0, getCertList is expected to answer {} even without a login, while
			// syncCert has no session and must answer code 1.
			UZModuleContext page = new UZModuleContext(new JSONObject("{pageNo:1,pageSize:0,containerID:'1'}")) {
				@Override
				public void success(JSONObject ret, boolean delete) {
					replies.add(method + " " + ret);
				}
			};
			sdk.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(sdk, page);
		}
		// Pumps the paused main looper for up to 5 seconds until both replies arrive, since a
		// reply posted to it only runs when it is idled.
		for (long end = System.currentTimeMillis() + 5000; replies.size() < 2 && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// remove succeeds only on the exact text, leaving the syncCert reply as the only other
		// one.
		assertTrue(replies.toString(), replies.remove("getCertList {}"));
		assertEquals(1, replies.size());
		assertTrue(replies.get(0), replies.get(0).startsWith("syncCert {\"code\":1,"));
	}
}
