/*
 * Small working replacement of the vendor's native certificate SDK and of the data-platform server
 * behind it, which cannot be had here. It keeps the server's containers and the local ones in this
 * instance, and makes real EC P-256 keys, self-signed certificates and signatures with BouncyCastle.
 * There is no account list: the sign-in service is not rebuilt, any complete login opens a session.
 */
package com.sclTech;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class NativeMethods {
	private static final int NOT_LOGGED_IN = 1;
	private static final int MISSING_FIELD = 2;
	private static final int BAD_REQUEST = 3;
	private static final int NO_CONTAINER = 4;
	private static final int WRONG_PIN = 5;
	private static final int WRONG_UNICAL_PIN = 6;
	private static final int BAD_OPERATE_TYPE = 7;
	private static final int BAD_SIGN_TYPE = 8;
	private static final int BAD_CERT_TYPE = 9;
	private static final int BAD_PAGE = 10;
	private static final int BUFFER_TOO_SMALL = 11;
	private static final int CRYPTO_FAILED = 12;
	private static final String[] MESSAGES = { null, "not logged in", "a required field is empty",
			"the request is not valid JSON", "no such container", "wrong PIN", "wrong independent PIN",
			"unknown certificate operate type", "unknown sign type", "unknown certificate type",
			"page number and page size must be at least 1", "the output buffer is too small",
			"the key or certificate operation failed" };

	private static final Provider BC = new BouncyCastleProvider();

	/** A failed call: its code, returned to the caller. */
	private static class Failure extends Exception {
		final int code;

		Failure(int code) {
			this.code = code;
		}
	}

	private static class Container {
		long id;
		String appName, contName, cn, pin, unicalPin;
		KeyPair signKeys, encKeys;
		X509CertificateHolder signCert, encCert;
	}

	private boolean loggedIn;
	private long lastId;
	private final Map<Long, Container> server = new LinkedHashMap<Long, Container>();
	private final Map<String, Container> local = new HashMap<String, Container>();

	public synchronized int GL_GetErrorMsg(int code, byte[] msg, int[] msgLen) {
		String text = code > 0 && code < MESSAGES.length ? MESSAGES[code] : "unknown error code " + code;
		try {
			write(text, msg, msgLen);
			return 0;
		} catch (Failure f) {
			return f.code;
		}
	}

	public synchronized int GL_Loginsdk(byte[] in, int inLen) {
		try {
			JSONObject req = read(in, inLen);
			required(req, "UserName", "PassWord", "ProjectId", "ProjectKey", "AddrIp", "AddrPort");
			loggedIn = true;
			return 0;
		} catch (Failure f) {
			return f.code;
		}
	}

	public synchronized int GL_Logoutsdk(byte[] in, int inLen) {
		if (!loggedIn) {
			return NOT_LOGGED_IN;
		}
		loggedIn = false;
		return 0;
	}

	public synchronized int GL_ApplyCertsdk(byte[] in, int inLen, byte[] out, int[] outLen) {
		try {
			JSONObject req = session(in, inLen);
			required(req, "Pin", "AppName", "ContName", "Cn");
			boolean hasUnicalPin = req.optInt("HasUnicalPin") == 1;
			if (hasUnicalPin) {
				required(req, "UnicalPin");
			}
			Container c;
			int operateType = req.optInt("CertOperateType", -1);
			if (operateType == 0) {
				c = new Container();
				c.id = lastId + 1;
			} else if (operateType == 1) {
				c = serverContainer(req.optString("ContainerId"));
			} else {
				throw new Failure(BAD_OPERATE_TYPE);
			}
			String ou = req.optString("Ou");
			KeyPair signKeys = newKeys(), encKeys = newKeys();
			X509CertificateHolder signCert = certify(signKeys, req.optString("Cn"), ou, KeyUsage.digitalSignature);
			X509CertificateHolder encCert = certify(encKeys, req.optString("Cn"), ou,
					KeyUsage.keyEncipherment | KeyUsage.keyAgreement);
			write(new JSONObject().put("ContainerId", String.valueOf(c.id)).toString(), out, outLen);
			if (operateType == 0) {
				lastId = c.id;
			}
			c.appName = req.optString("AppName");
			c.contName = req.optString("ContName");
			c.cn = req.optString("Cn");
			c.pin = req.optString("Pin");
			c.unicalPin = hasUnicalPin ? req.optString("UnicalPin") : null;
			c.signKeys = signKeys;
			c.encKeys = encKeys;
			c.signCert = signCert;
			c.encCert = encCert;
			server.put(c.id, c);
			local.put(localName(req), c);
			return 0;
		} catch (Failure f) {
			return f.code;
		} catch (Exception e) {
			return CRYPTO_FAILED;
		}
	}

	public synchronized int GL_GetCertListsdk(byte[] in, int inLen, byte[] out, int[] outLen) {
		try {
			JSONObject req = session(in, inLen);
			int pageNo = req.optInt("PageNo"), pageSize = req.optInt("PageSize");
			if (pageNo < 1 || pageSize < 1) {
				throw new Failure(BAD_PAGE);
			}
			List<Container> all = new ArrayList<Container>(server.values());
			JSONArray summaryList = new JSONArray();
			for (long i = (long) (pageNo - 1) * pageSize; i < all.size() && summaryList.length() < pageSize; i++) {
				Container c = all.get((int) i);
				summaryList.put(new JSONObject().put("container_uniq_id", c.id).put("app_name", c.appName)
						.put("cont_name", c.contName).put("cn", c.cn));
			}
			write(new JSONObject().put("total", all.size()).put("summaryList", summaryList).toString(), out, outLen);
			return 0;
		} catch (Failure f) {
			return f.code;
		} catch (Exception e) {
			return BAD_REQUEST;
		}
	}

	public synchronized int GL_SyncCertsdk(byte[] in, int inLen) {
		try {
			JSONObject req = session(in, inLen);
			required(req, "AppName", "ContName");
			local.put(localName(req), serverContainer(req.optString("ContainerID")));
			return 0;
		} catch (Failure f) {
			return f.code;
		}
	}

	public synchronized int GL_SignDatasdk(byte[] in, int inLen, byte[] pin, int pinLen, byte[] out,
			int[] outLen) {
		try {
			JSONObject req = session(in, inLen);
			Container c = localContainer(req);
			if (!c.pin.equals(new String(pin, 0, pinLen, StandardCharsets.UTF_8))) {
				throw new Failure(WRONG_PIN);
			}
			if (c.unicalPin != null && !c.unicalPin.equals(req.optString("UnicalPin"))) {
				throw new Failure(WRONG_UNICAL_PIN);
			}
			byte[] data = req.optString("SignData").getBytes(StandardCharsets.UTF_8);
			String signType = req.optString("SignType");
			byte[] signed;
			if (signType.equals("p1")) {
				Signature signature = Signature.getInstance("SHA256withECDSA", BC);
				signature.initSign(c.signKeys.getPrivate());
				signature.update(data);
				signed = signature.sign();
			} else if (signType.equals("p7")) {
				CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
				generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
						new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
						.build(signer(c.signKeys), c.signCert));
				generator.addCertificate(c.signCert);
				signed = generator.generate(new CMSProcessableByteArray(data), true).getEncoded();
			} else {
				throw new Failure(BAD_SIGN_TYPE);
			}
			write(Base64.getEncoder().encodeToString(signed), out, outLen);
			return 0;
		} catch (Failure f) {
			return f.code;
		} catch (Exception e) {
			return CRYPTO_FAILED;
		}
	}

	public synchronized int GL_GetCertsdk(byte[] in, int inLen, byte[] out, int[] outLen, int certType) {
		try {
			Container c = localContainer(session(in, inLen));
			X509CertificateHolder cert;
			if (certType == 2) {
				cert = c.signCert;
			} else if (certType == 1) {
				cert = c.encCert;
			} else {
				throw new Failure(BAD_CERT_TYPE);
			}
			write(Base64.getEncoder().encodeToString(cert.getEncoded()), out, outLen);
			return 0;
		} catch (Failure f) {
			return f.code;
		} catch (Exception e) {
			return CRYPTO_FAILED;
		}
	}

	public synchronized int GL_ChangeUnicalPin(byte[] in, int inLen) {
		try {
			JSONObject req = session(in, inLen);
			Container c = localContainer(req);
			if (c.unicalPin == null || !c.unicalPin.equals(req.optString("strOldPin"))) {
				throw new Failure(WRONG_UNICAL_PIN);
			}
			required(req, "strNewPin");
			c.unicalPin = req.optString("strNewPin");
			return 0;
		} catch (Failure f) {
			return f.code;
		}
	}

	private JSONObject read(byte[] in, int inLen) throws Failure {
		try {
			return new JSONObject(new String(in, 0, inLen, StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new Failure(BAD_REQUEST);
		}
	}

	private JSONObject session(byte[] in, int inLen) throws Failure {
		if (!loggedIn) {
			throw new Failure(NOT_LOGGED_IN);
		}
		return read(in, inLen);
	}

	private static void required(JSONObject req, String... names) throws Failure {
		for (String name : names) {
			if (req.optString(name).isEmpty()) {
				throw new Failure(MISSING_FIELD);
			}
		}
	}

	private static void write(String text, byte[] out, int[] outLen) throws Failure {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > out.length) {
			throw new Failure(BUFFER_TOO_SMALL);
		}
		System.arraycopy(bytes, 0, out, 0, bytes.length);
		outLen[0] = bytes.length;
	}

	private static String localName(JSONObject req) {
		return req.optString("AppName") + "/" + req.optString("ContName");
	}

	private Container localContainer(JSONObject req) throws Failure {
		Container c = local.get(localName(req));
		if (c == null) {
			throw new Failure(NO_CONTAINER);
		}
		return c;
	}

	private Container serverContainer(String id) throws Failure {
		try {
			Container c = server.get(Long.parseLong(id));
			if (c != null) {
				return c;
			}
		} catch (NumberFormatException e) {
			// not an id: no such container
		}
		throw new Failure(NO_CONTAINER);
	}

	private static KeyPair newKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		return generator.generateKeyPair();
	}

	private static ContentSigner signer(KeyPair keys) throws Exception {
		return new JcaContentSignerBuilder("SHA256withECDSA").setProvider(BC).build(keys.getPrivate());
	}

	private static X509CertificateHolder certify(KeyPair keys, String cn, String ou, int usage) throws Exception {
		X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, cn).addRDN(BCStyle.OU, ou)
				.build();
		long now = System.currentTimeMillis();
		return new JcaX509v3CertificateBuilder(subject, new BigInteger(64, new SecureRandom()), new Date(now),
				new Date(now + 365L * 24 * 60 * 60 * 1000), subject, keys.getPublic())
				.addExtension(Extension.keyUsage, true, new KeyUsage(usage)).build(signer(keys));
	}
}
