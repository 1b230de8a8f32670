/*
 * Bridges JavaScript calls from a UZWebView page to native NativeMethods calls: each jsmethod_
 * entry reads its parameters from the UZModuleContext, packs them with the server settings stored
 * by login into a JSON request, and passes the bytes to one native call. Every entry except
 * loginOut runs its native call on a new thread. That thread builds a reply JSON holding code and
 * either resultData or an error msg from getErrorMsg, and posts it with its context to
 * MainHandler, which answers the page. loginOut runs on the calling thread and answers at once.
 * login has to come first, because it alone sets the address, port, project id and key that later
 * requests copy.
 */
package com.dorrobex.apiCloudSdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.sclTech.NativeMethods;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSdk extends UZModule {
	/**
	 * The what of every worker thread's reply message, handled in MainHandler.handleMessage.
	 */
	private static final int UPDATE = 1;
	/**
	 * Empty until jsmethod_login fills this and the next three fields; every other request copies
	 * their current values, so calls made before login send empty strings.
	 */
	private String addrIp = "";// 数据中台地址
	private String addrPort = "";// 数据中台端口
	private String projectId = "";// 数据中台id
	private String projectKey = "";// 数据中台密钥
	/**
	 * Sent as Platform in every request except loginOut's, and never reassigned in this class.
	 */
	private String platform = "onlySdk";
	/**
	 * Set by each getCertList or getCertListPro call and read when that call starts its worker
	 * thread.
	 */
	private int pageSize = 0;
	/**
	 * Written only by jsmethod_getCert; applyCert reads its own local String of the same name and
	 * leaves this field untouched.
	 */
	private int certType = 0;
	/**
	 * Holds "p7" or "p1", as chosen by the latest signature call.
	 */
	private String isP7 = "";

	/**
	 * Shared by all asynchronous calls: every jsmethod except loginOut stores its context here, and
	 * its worker thread takes it along in the message, so the handler answers that call's context.
	 */
	private static UZModuleContext kmoduleContext; // moduleContext 唯一
	/**
	 * Created with the no-argument Handler constructor, so replies are delivered on the looper of
	 * the thread that constructed this module.
	 */
	private MainHandler handler = new MainHandler(this);
	/**
	 * One native bridge shared by all worker threads, so native calls from overlapping requests
	 * can run on it at the same time.
	 */
	private NativeMethods api = new NativeMethods(); // 调用sdk的api

	public ApplicationSdk(UZWebView webView) {
		super(webView);
	}

	// 专门建立一个内部类，避免handler内存泄漏问题
	private static class MainHandler extends Handler {
		private WeakReference<ApplicationSdk> mTarget;

		private MainHandler(ApplicationSdk act) {
			mTarget = new WeakReference<ApplicationSdk>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only UPDATE is handled; a message with any other what is ignored.
			switch (msg.what) {
			case UPDATE:
				@SuppressWarnings("unchecked")
				Pair<UZModuleContext, JSONObject> reply = (Pair<UZModuleContext, JSONObject>) msg.obj;
				// Replies to the context of the call whose thread sent this message, then clears
				// the shared field, which that call's thread has already taken.
				reply.first.success(reply.second, true);
				kmoduleContext = null;
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Asks the native layer for the text of an error code: it fills the 1024-byte buffer and
	 * writes the byte count into the one-element array, and that many bytes are decoded as UTF-8,
	 * so a count of 12 decodes the first 12 bytes. Every caller passes a nonzero code here.
	 */
	private String getErrorMsg(int code) {
		String errorMsg = null;
		byte[] errorMsgBytes = new byte[1024];
		int[] errorMsgArry = new int[1];
		api.GL_GetErrorMsg(code, errorMsgBytes, errorMsgArry);
		try {
			errorMsg = new String(errorMsgBytes, 0, errorMsgArry[0], "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return errorMsg;
	}

	/**
	 * Stores the server settings in the fields for later calls, then starts the native login on a
	 * worker thread; the request is built on the calling thread, so the thread only needs the
	 * bytes.
	 */
	public void jsmethod_login(UZModuleContext moduleContext) {

		// Has to be set before loginThread runs, since that method takes the context from this
		// field.
		kmoduleContext = moduleContext;
		// The key read here is spelled userNmae, and the page has to send that spelling for a user
		// name to arrive.
		String userName = moduleContext.optString("userNmae");
		String passWord = moduleContext.optString("passWord");
		addrIp = moduleContext.optString("addrIp");
		// The login port is sent only with this request and is not kept, unlike addrPort.
		String addrLoginPort = moduleContext.optString("addrLoginPort");
		addrPort = moduleContext.optString("addrPort");
		projectId = moduleContext.optString("projectId");
		projectKey = moduleContext.optString("projectKey");

		try {
			JSONObject inSend = new JSONObject();
			inSend.put("UserName", userName);
			inSend.put("PassWord", passWord);
			inSend.put("ProjectId", projectId);
			inSend.put("ProjectKey", projectKey);
			inSend.put("AddrIp", addrIp);
			inSend.put("AddrLoginPort", addrLoginPort);
			inSend.put("AddrPort", addrPort);
			inSend.put("Platform", platform);
			// Encoded with the platform default charset; the native call receives the array and
			// its length.
			byte[] inSendBytes = inSend.toString().getBytes();
			loginThread(inSendBytes);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs GL_Loginsdk off the calling thread. Code 0 gives a reply with just code, and any other
	 * value adds msg from getErrorMsg. If anything throws, whatever fields were put so far are
	 * still sent, so the page still gets one reply.
	 */
	private void loginThread(final byte[] inSendBytes) {
		// Captured into a final local before the thread starts, so a later call that overwrites
		// kmoduleContext, or the handler clearing it, cannot redirect this reply.
		final UZModuleContext moduleContext = kmoduleContext;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts empty and gets code first, so a reply with no code means the native call
				// threw before returning.
				JSONObject resultMsg = new JSONObject();
				try {
					int code = api.GL_Loginsdk(inSendBytes, inSendBytes.length);
					resultMsg.put("code", code);
					if (code != 0) {
						String errorMsg = getErrorMsg(code);
						resultMsg.put("msg", errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The Pair carries this call's own context to MainHandler, which replies on it.
				Message message = new Message();
				message.what = UPDATE;
				message.obj = Pair.create(moduleContext, resultMsg);
				handler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Builds a request from the page's PIN, identity and container values plus the stored login
	 * settings, then runs it on applyCertThread.
	 */
	public void jsmethod_applyCert(UZModuleContext moduleContext) {
		kmoduleContext = moduleContext;
		String commonPin = moduleContext.optString("commonPin");
		String unicalPin = moduleContext.optString("unicalPin");

		// This local String shadows the int field certType, so applyCert never changes the value
		// getCert passes to the native layer.
		String certType = moduleContext.optString("certType");
		String name = moduleContext.optString("name");
		String idCard = moduleContext.optString("idCard");
		String otherCard = moduleContext.optString("otherCard");

		String appId = moduleContext.optString("appId");
		String appName = moduleContext.optString("appName");
		String contName = moduleContext.optString("contName");

		String cardType = moduleContext.optString("cardType");
		int certOperateType = moduleContext.optInt("certOperateType");

		String containerId = moduleContext.optString("containerId");
		try {
			JSONObject inSend = new JSONObject();

			inSend.put("Pin", commonPin);// 口令
			inSend.put("UnicalPin", unicalPin);// 独立口令
			inSend.put("CertType", certType);// 证书类型
			inSend.put("Cn", name);// 证书包含信息
			// A cardType of exactly "6" sends otherCard as Ou; any other value, including an empty
			// one, sends idCard.
			if (!cardType.equals("6")) {// 证件类型
				inSend.put("Ou", idCard);

			} else {
				inSend.put("Ou", otherCard);
			}
			// ContainerId is added only when certOperateType is 1; the number itself is still sent
			// as CertOperateType below.
			if (certOperateType == 1) {
				inSend.put("ContainerId", containerId);
			}
			inSend.put("AppId", appId);// 申请证书AppId
			inSend.put("AppName", appName);// 容器AppName
			inSend.put("ContName", contName);// 容器名称
			inSend.put("CType", "1");
			// certOperateType 0 maps to HasUnicalPin 0, and every other value, such as 1 or 2,
			// maps to 1.
			if (certOperateType == 0) {
				inSend.put("HasUnicalPin", 0); // 0表示没有独立口令
			} else {
				inSend.put("HasUnicalPin", 1); // 1表示有独立口令
			}

			Log.e("SDK", "projectId" + projectId);
			inSend.put("ProjectId", projectId);
			inSend.put("ProjectKey", projectKey);
			inSend.put("AddrIp", addrIp);
			inSend.put("AddrPort", addrPort);
			inSend.put("Platform", platform);
			inSend.put("CertOperateType", certOperateType);
			byte[] inSendBytes = inSend.toString().getBytes();
			applyCertThread(inSendBytes);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses a 128-byte output buffer; on code 0 the native call reports how many of those bytes
	 * hold the reply, and that many are decoded as UTF-8 into resultData.
	 */
	private void applyCertThread(final byte[] inSendBytes) {
		final UZModuleContext moduleContext = kmoduleContext;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject resultMsg = new JSONObject();
				try {
					byte[] outMsgBytes = new byte[1024 / 8];
					int[] outMsgArry = new int[1];
					int code = api.GL_ApplyCertsdk(inSendBytes,
							inSendBytes.length, outMsgBytes, outMsgArry);

					resultMsg.put("code", code);
					// Only code 0 reads the output buffer; any other code skips it and adds msg
					// instead.
					if (code == 0) {
						String outMsg = new String(outMsgBytes, 0,
								outMsgArry[0], "UTF-8");
						resultMsg.put("resultData", outMsg);
					} else {
						String errorMsg = getErrorMsg(code);
						resultMsg.put("msg", errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = UPDATE;
				message.obj = Pair.create(moduleContext, resultMsg);
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Requests one page of entries; pageNo is sent as a string, and pageSize is both sent and kept
	 * for sizing the reply buffer.
	 */
	public void jsmethod_getCertList(UZModuleContext moduleContext) {
		kmoduleContext = moduleContext;
		// pageSize is kept in a field because the worker thread sizes its buffer from it.
		int pageNo = moduleContext.optInt("pageNo");
		pageSize = moduleContext.optInt("pageSize");

		try {
			JSONObject inSend = new JSONObject();
			inSend.put("PageNo", String.valueOf(pageNo));
			inSend.put("PageSize", String.valueOf(pageSize));
			inSend.put("ProjectId", projectId);
			inSend.put("ProjectKey", projectKey);
			inSend.put("AddrIp", addrIp);
			inSend.put("AddrPort", addrPort);
			inSend.put("Platform", platform);
			byte[] inSendBytes = inSend.toString().getBytes();
			getCertListThread(inSendBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the list buffer at 1024 bytes per entry, from the pageSize of the call. For
	 * example, pageSize 10 gives 10240 bytes. Zero or negative sizes throw, and the worker thread
	 * then replies with an empty object.
	 */
	private int certListBufferSize(int pageSize) {
		// The upper bound keeps pageSize * 1024 within int range: 2097151 gives 2147482624 bytes,
		// while 2097152 would overflow and is refused.
		if (pageSize <= 0 || pageSize > Integer.MAX_VALUE / 1024) {
			throw new IllegalArgumentException("pageSize: " + pageSize);
		}
		return pageSize * 1024;
	}

	/**
	 * Same reply shape as the other workers, except that a successful list goes through
	 * changeStyle before it is stored as resultData.
	 */
	private void getCertListThread(final byte[] inSendBytes) {
		final UZModuleContext moduleContext = kmoduleContext;
		// Copied now, because a later list call can overwrite the field before this thread reads
		// it.
		final int pageSize = this.pageSize;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject resultMsg = new JSONObject();
				try {
					// The size comes from pageSize as it stood when the request was built.
					byte[] outMsgBytes = new byte[certListBufferSize(pageSize)];
					int[] outMsgArry = new int[1];
					int code = api.GL_GetCertListsdk(inSendBytes,
							inSendBytes.length, outMsgBytes, outMsgArry);
					resultMsg.put("code", code);
					if (code == 0) {
						String outMsg = new String(outMsgBytes, 0,
								outMsgArry[0], "UTF-8");
						String resultData = changeStyle(outMsg);
						resultMsg.put("resultData", resultData);
					} else {
						String errorMsg = getErrorMsg(code);
						resultMsg.put("msg", errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = UPDATE;
				message.obj = Pair.create(moduleContext, resultMsg);
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Parses the list reply and rewrites each summaryList entry's container_uniq_id through
	 * getString, which coerces a non-string value to text, so a value of 12 becomes "12". The
	 * result is the reserialized object.
	 */
	private String changeStyle(String outMsg) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(outMsg);
			// If summaryList is missing or not an array, the exception ends the rewrite and the
			// parsed object is returned unchanged.
			JSONArray arry = obj.getJSONArray("summaryList");
			String containerId;
			for (int i = 0; i < arry.length(); i++) {
				JSONObject arryEvery = arry.getJSONObject(i);
				// An entry without container_uniq_id stops the loop there, so later entries keep
				// their original values while the object is still returned.
				containerId = arryEvery.getString("container_uniq_id");
				arryEvery.put("container_uniq_id", containerId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		assert obj != null;
		return obj.toString();
	}

	/**
	 * Makes the same native list call as getCertList, but returns the reply without changeStyle.
	 */
	public void jsmethod_getCertListPro(UZModuleContext moduleContext) {
		kmoduleContext = moduleContext;
		int pageNo = moduleContext.optInt("pageNo");
		pageSize = moduleContext.optInt("pageSize");

		try {
			JSONObject inSend = new JSONObject();
			inSend.put("PageNo", String.valueOf(pageNo));
			inSend.put("PageSize", String.valueOf(pageSize));
			inSend.put("ProjectId", projectId);
			inSend.put("ProjectKey", projectKey);
			inSend.put("AddrIp", addrIp);
			inSend.put("AddrPort", addrPort);
			inSend.put("Platform", platform);
			byte[] inSendBytes = inSend.toString().getBytes();
			getCertListProThread(inSendBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like getCertListThread but stores the native text unchanged as resultData.
	 */
	private void getCertListProThread(final byte[] inSendBytes) {
		final UZModuleContext moduleContext = kmoduleContext;
		final int pageSize = this.pageSize;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject resultMsg = new JSONObject();
				try {
					byte[] outMsgBytes = new byte[certListBufferSize(pageSize)];
					int[] outMsgArry = new int[1];
					int code = api.GL_GetCertListsdk(inSendBytes,
							inSendBytes.length, outMsgBytes, outMsgArry);
					resultMsg.put("code", code);
					if (code == 0) {
						String outMsg = new String(outMsgBytes, 0,
								outMsgArry[0], "UTF-8");
						resultMsg.put("resultData", outMsg);
					} else {
						String errorMsg = getErrorMsg(code);
						resultMsg.put("msg", errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = UPDATE;
				message.obj = Pair.create(moduleContext, resultMsg);
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Sends the container id and names with the stored settings; the reply carries only code, plus
	 * msg on failure.
	 */
	public void jsmethod_syncCert(UZModuleContext moduleContext) {
		kmoduleContext = moduleContext;
		String containerID = moduleContext.optString("containerID");
		String appName = moduleContext.optString("appName");
		String contName = moduleContext.optString("contName");
		try {
			JSONObject inSend = new JSONObject();
			inSend.put("ContainerID", containerID);
			inSend.put("AppName", appName);
			inSend.put("ContName", contName);
			inSend.put("ProjectId", projectId);
			inSend.put("ProjectKey", projectKey);
			inSend.put("AddrIp", addrIp);
			inSend.put("AddrPort", addrPort);
			inSend.put("Platform", platform);
			byte[] inSendBytes = inSend.toString().getBytes();
			syncCertThread(inSendBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void syncCertThread(final byte[] inSendBytes) {
		final UZModuleContext moduleContext = kmoduleContext;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject resultMsg = new JSONObject();
				try {
					// No output buffer is passed, so a success reply holds code alone.
					int code = api.GL_SyncCertsdk(inSendBytes,
							inSendBytes.length);
					resultMsg.put("code", code);
					if (code != 0) {
						String errorMsg = getErrorMsg(code);
						resultMsg.put("msg", errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = UPDATE;
				message.obj = Pair.create(moduleContext, resultMsg);
				handler.sendMessage(message);
			}
		}).start();
	}

	public void jsmethod_signature(UZModuleContext moduleContext) {
		kmoduleContext = moduleContext;
		String appName = moduleContext.optString("appName");
		String contName = moduleContext.optString("contName");
		String signData = moduleContext.optString("signData");
		boolean signType = moduleContext.optBoolean("signType");
		String commonPin = moduleContext.optString("commonPin");
		String unicalPin = moduleContext.optString("unicalPin");

		// A true signType selects p7 and false selects p1. The worker thread takes this field's
		// value when it starts and reads it after signing.
		isP7 = "p7";
		if (!signType) {// 签名类型
			isP7 = "p1";
		}

		try {

			JSONObject inSend = new JSONObject();
			inSend.put("SignData", signData);
			inSend.put("SignType", isP7);

			inSend.put("HasUnicalPin", 1);// 独立口令标识
			inSend.put("UnicalPin", unicalPin);
			inSend.put("AppName", appName);
			inSend.put("ContName", contName);
			inSend.put("ProjectId", projectId);
			inSend.put("ProjectKey", projectKey);
			inSend.put("AddrIp", addrIp);
			inSend.put("AddrPort", addrPort);
			inSend.put("Platform", platform);
			byte[] inSendBytes = inSend.toString().getBytes();
			// Only commonPin travels outside the JSON, as its own byte array passed next to the
			// request.
			byte[] pin = commonPin.getBytes();
			signatureThread(inSendBytes, pin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signs with a 2048-byte output buffer. When the captured isP7 is "p1" and signing returned 0,
	 * it also fetches a certificate with the same request and type argument 2 into a 4096-byte
	 * buffer and stores it as cert.
	 */
	private void signatureThread(final byte[] inSendBytes, final byte[] pin) {
		final UZModuleContext moduleContext = kmoduleContext;
		final String isP7 = this.isP7;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject resultMsg = new JSONObject();
				try {
					byte[] outMsgBytes = new byte[1024 * 2];
					int[] outMsgArry = new int[1];
					int code = api.GL_SignDatasdk(inSendBytes,
							inSendBytes.length, pin, pin.length, outMsgBytes,
							outMsgArry);
					resultMsg.put("code", code);
					if (code == 0) {
						String outMsg = new String(outMsgBytes, 0,
								outMsgArry[0], "UTF-8");
						resultMsg.put("resultData", outMsg);
						if (isP7.equals("p1")) {
							byte[] outCertBytes = new byte[1024 * 4];
							int[] outCertArry = new int[1];
							int code1 = api.GL_GetCertsdk(inSendBytes,
									inSendBytes.length, outCertBytes,
									outCertArry, 2);
							// Overwrites the signing code with the certificate call's code, so for
							// p1 a code of 0 means both calls returned 0; if signing worked but
							// the fetch failed, the reply keeps resultData and adds that code and
							// its msg.
							resultMsg.put("code", code1);
							if (code1 == 0) {
								String certMsg = new String(outCertBytes, 0,
										outCertArry[0], "UTF-8");
								resultMsg.put("cert", certMsg);
							} else {
								String errorMsg = getErrorMsg(code1);
								resultMsg.put("msg", errorMsg);
							}
						}

					} else {
						String errorMsg = getErrorMsg(code);
						resultMsg.put("msg", errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = UPDATE;
				message.obj = Pair.create(moduleContext, resultMsg);
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Reads certType as an int, stores it in the field, and runs getCertThread, which passes it as
	 * the last native argument.
	 */
	public void jsmethod_getCert(UZModuleContext moduleContext) {
		kmoduleContext = moduleContext;
		String appName = moduleContext.optString("appName");
		String contName = moduleContext.optString("contName");
		certType = moduleContext.optInt("certType");

		try {
			JSONObject inSend = new JSONObject();
			inSend.put("AppName", appName);
			inSend.put("ContName", contName);
			inSend.put("ProjectId", projectId);
			inSend.put("ProjectKey", projectKey);
			inSend.put("AddrIp", addrIp);
			inSend.put("AddrPort", addrPort);
			inSend.put("Platform", platform);

			byte[] inSendBytes = inSend.toString().getBytes();
			getCertThread(inSendBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getCertThread(final byte[] inSendBytes) {
		final UZModuleContext moduleContext = kmoduleContext;
		final int certType = this.certType;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject resultMsg = new JSONObject();
				try {
					// The reply buffer holds 4096 bytes, and only the count the native call
					// reports in outMsgArry[0] is decoded.
					byte[] outMsgBytes = new byte[1024 * 4];
					int[] outMsgArry = new int[1];
					// certType is the one that this getCert call set.
					int code = api.GL_GetCertsdk(inSendBytes,
							inSendBytes.length, outMsgBytes, outMsgArry,
							certType);
					resultMsg.put("code", code);
					if (code == 0) {
						String outMsg = new String(outMsgBytes, 0,outMsgArry[0], "UTF-8");
						resultMsg.put("resultData", outMsg);
					} else {
						String errorMsg = getErrorMsg(code);
						resultMsg.put("msg", errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = UPDATE;
				message.obj = Pair.create(moduleContext, resultMsg);
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Sends the old and new PIN values with HasUnicalPin fixed at 1; the reply carries only code,
	 * plus msg on failure.
	 */
	public void jsmethod_changeUnicalPin(UZModuleContext moduleContext) {
		kmoduleContext = moduleContext;
		String oldUnicalPin = moduleContext.optString("oldUnicalPin");
		String newUnicalPin = moduleContext.optString("newUnicalPin");
		String appName = moduleContext.optString("appName");
		String contName = moduleContext.optString("contName");
		String deviceName = moduleContext.optString("deviceName");
		try {
			JSONObject inSend = new JSONObject();
			inSend.put("strOldPin", oldUnicalPin);
			inSend.put("strNewPin", newUnicalPin);
			inSend.put("HasUnicalPin", 1); // 1 表示有独立口令
			inSend.put("AppName", appName);
			inSend.put("ContName", contName);
			inSend.put("DeviceName", deviceName);
			inSend.put("ProjectId", projectId);
			inSend.put("ProjectKey", projectKey);
			inSend.put("AddrIp", addrIp);
			inSend.put("AddrPort", addrPort);
			inSend.put("Platform", platform);
			byte[] inSendBytes = inSend.toString().getBytes();
			changeUnicalPinThread(inSendBytes);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void changeUnicalPinThread(final byte[] inSendBytes) {
		final UZModuleContext moduleContext = kmoduleContext;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject resultMsg = new JSONObject();
				try {
					int code = api.GL_ChangeUnicalPin(inSendBytes,
							inSendBytes.length);
					resultMsg.put("code", code);
					if (code != 0) {
						String errorMsg = getErrorMsg(code);
						resultMsg.put("msg", errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = UPDATE;
				message.obj = Pair.create(moduleContext, resultMsg);
				handler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Unlike the other entries, logs out on the calling thread and answers moduleContext directly,
	 * leaving kmoduleContext and handler untouched.
	 */
	public void jsmethod_loginOut(UZModuleContext moduleContext) {
		JSONObject resultMsg = new JSONObject();
		try {
			// The native call gets a one-byte zeroed buffer and its length as its input.
			byte[] inBytes = new byte[1];
			int code = api.GL_Logoutsdk(inBytes, inBytes.length);
			resultMsg.put("code", code);
			if (code != 0) {
				String errorMsg = getErrorMsg(code);
				resultMsg.put("msg", errorMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached even after a JSONException is caught, so the reply can then lack code or msg.
		moduleContext.success(resultMsg, true);
	}

}
