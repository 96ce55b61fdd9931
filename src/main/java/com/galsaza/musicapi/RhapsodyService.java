/*
 * Sends Rhapsody account requests (user info, login and logout) to a device through the
 * DeviceController that ControllerRegistry returns for a uuid, and parses the JSON reply. Each
 * public method first looks up the controller and, if there is none, reports "dlna service is
 * null" to the callback without sending anything. Otherwise it passes an anonymous DlnaCallback
 * that takes the "Result" entry of the reply map, parses it and hands the object to the caller's
 * callback. The parse helpers put a default in place of each missing key and return null when the
 * text is not valid JSON, so onResult can receive null.
 */
package com.galsaza.musicapi;

import android.util.Log;

import com.galsaza.model.rhapsody.LoginResult;
import com.galsaza.model.rhapsody.RhapsodyLoginResult;
import com.galsaza.model.rhapsody.UserInfo;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.custom.ihome.cloud.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RhapsodyService {
	/**
	 * Built eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final RhapsodyService INSTANCE = new RhapsodyService();

	private RhapsodyService() {

	}

	public static RhapsodyService getInstance() {
		return INSTANCE;
	}

	public void fetchUserInfo(String uuid, final String jsonMsg,
			final UserInfoCallback callback) {

		DeviceController controller = ControllerRegistry.getInstance()
				.getController(uuid);
		// The error goes to the callback, or nowhere if the callback is null.
		if (controller == null) {
			if (callback != null) {
				callback.onError(new Exception("dlna service is null"));
			}
			return;
		}
		controller.getUserInfo(jsonMsg, new DlnaCallback() {
			@Override
			public void onSuccess(Map data) {
				// With a null callback the reply is not parsed at all.
				if (callback != null) {
					String s = data.get("Result").toString();
					Log.i("RHAPSODY", "getUserInfo");
					UserInfo info = parseUserInfo(s);
					callback.onResult(info);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onError(new Exception("Get User Info Failed."));
				}
			}
		});
	}

	/**
	 * Missing keys become empty strings, except catalog, access_token and expires_in, which become
	 * null, and isSuspended, which becomes false.
	 */
	private UserInfo parseUserInfo(String content) {
		UserInfo entity = new UserInfo();
		try {
			JSONObject obj = new JSONObject(content);
			if (obj.has("msg")) {
				String value = obj.getString("msg");
				entity.status = value;
			} else {
				// Marks a reply that has no msg key; parsing then carries on.
				entity.status = "Auto_Define";
			}

			// A status of "not login" or "action timeout" returns at once, so {"msg":"not login"}
			// gives an entity in which this method has set only status.
			if (entity.status != null
					&& (entity.status.equals("not login") || entity.status
							.equals("action timeout"))) {
				return entity;
			}

			if (obj.has("username")) {
				entity.username = obj.getString("username");
			} else {
				entity.username = "";
			}

			if (obj.has("passwd")) {
				entity.password = obj.getString("passwd");
			} else {
				entity.password = "";
			}

			if (obj.has("catalog")) {
				entity.catalog = obj.getString("catalog");
			} else {
				entity.catalog = null;
			}

			if (obj.has("access_token")) {
				entity.accessToken = obj.getString("access_token");
			} else {
				entity.accessToken = null;
			}

			if (obj.has("refresh_token")) {
				entity.refreshToken = obj.getString("refresh_token");
			} else {
				entity.refreshToken = "";
			}

			if (obj.has("expires_in")) {
				entity.expiresIn = obj.getString("expires_in");
			} else {
				entity.expiresIn = null;
			}

			if (obj.has("guid")) {
				entity.guid = obj.getString("guid");
			} else {
				entity.guid = "";
			}

			if (obj.has("isSuspended")) {
				entity.suspended = obj.getBoolean("isSuspended");
			} else {
				entity.suspended = false;
			}

			if (obj.has("state")) {
				entity.state = obj.getString("state");
			} else {
				entity.state = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed text or another JSONException makes the whole result null, even if some
			// fields were already filled.
			entity = null;
		}
		return entity;
	}

	public void login(String uuid, String username, String password,
			String catalog, String guid, final LoginCallback callback) {
		DeviceController controller = ControllerRegistry.getInstance()
				.getController(uuid);
		if (controller == null) {
			if (callback != null) {
				callback.onError(new Exception("dlna service is null"));
			}
			return;
		}
		controller.login(username, password, catalog, guid,
				new DlnaCallback() {
					@Override
					public void onSuccess(Map data) {
						if (callback != null) {
							String s = data.get("Result").toString();
							Log.i("RHAPSODY", "getUserLogin");
							LoginResult info = parseLogin(s);
							callback.onResult(info);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						if (callback != null) {
							callback.onError(new Exception("User Login Failed."));
						}
					}
				});
	}

	private LoginResult parseLogin(String content) {
		// Created as RhapsodyLoginResult so the casts below succeed, while callers see it as a
		// LoginResult.
		LoginResult entity = new RhapsodyLoginResult();
		try {
			JSONObject obj = new JSONObject(content);
			if (obj.has("code")) {
				entity.code = obj.getString("code");
			} else {
				entity.code = "";
			}

			if (obj.has("message")) {
				entity.message = obj.getString("message");
			} else {
				entity.message = "";
			}

			// When both code and message are non-empty the entity is returned with only those two
			// fields set. For example, {"code":"401","message":"bad"} stops here, while a reply
			// with only a code goes on to read the token fields.
			if (!StringUtils.isEmpty(entity.code)
					&& !StringUtils.isEmpty(entity.message)) {
				return entity;
			}

			// From here on, every missing key becomes an empty string.
			if (obj.has("access_token")) {
				((RhapsodyLoginResult) entity).accessToken = obj.getString("access_token");
			} else {
				((RhapsodyLoginResult) entity).accessToken = "";
			}

			if (obj.has("refresh_token")) {
				((RhapsodyLoginResult) entity).refreshToken = obj.getString("refresh_token");
			} else {
				((RhapsodyLoginResult) entity).refreshToken = "";
			}

			if (obj.has("expires_in")) {
				((RhapsodyLoginResult) entity).expiresIn = obj.getString("expires_in");
			} else {
				((RhapsodyLoginResult) entity).expiresIn = "";
			}

			if (obj.has("token_type")) {
				((RhapsodyLoginResult) entity).tokenType = obj.getString("token_type");
			} else {
				((RhapsodyLoginResult) entity).tokenType = "";
			}

			if (obj.has("username")) {
				((RhapsodyLoginResult) entity).username = obj.getString("username");
			} else {
				((RhapsodyLoginResult) entity).username = "";
			}

			if (obj.has("first_name")) {
				((RhapsodyLoginResult) entity).firstName = obj.getString("first_name");
			} else {
				((RhapsodyLoginResult) entity).firstName = "";
			}

			if (obj.has("last_name")) {
				((RhapsodyLoginResult) entity).lastName = obj.getString("last_name");
			} else {
				((RhapsodyLoginResult) entity).lastName = "";
			}

			if (obj.has("guid")) {
				((RhapsodyLoginResult) entity).guid = obj.getString("guid");
			} else {
				((RhapsodyLoginResult) entity).guid = "";
			}

			if (obj.has("catalog")) {
				((RhapsodyLoginResult) entity).catalog = obj.getString("catalog");
			} else {
				((RhapsodyLoginResult) entity).catalog = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}

	public void logout(String uuid, String accessToken,
			final LoginCallback callback) {
		DeviceController controller = ControllerRegistry.getInstance()
				.getController(uuid);
		if (controller == null) {
			if (callback != null) {
				callback.onError(new Exception("dlna service is null"));
			}
			return;
		}
		controller.logout(accessToken, new DlnaCallback() {
			@Override
			public void onSuccess(Map data) {
				// Unlike the other success handlers, this one parses the reply before checking
				// whether there is a callback.
				String s = data.get("Result").toString();
				LoginResult info = parseLogout(s);
				if (callback != null) {
					callback.onResult(info);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onError(new Exception("User Login Failed."));
				}
			}
		});
	}

	private LoginResult parseLogout(String content) {
		// Only logoutMessage is filled, from the msg key.
		LoginResult entity = new RhapsodyLoginResult();
		try {
			JSONObject obj = new JSONObject(content);
			if (obj.has("msg")) {
				entity.logoutMessage = obj.getString("msg");
			} else {
				entity.logoutMessage = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}

	/**
	 * Used by both login and logout; onResult may receive null when the reply is not valid JSON.
	 */
	public interface LoginCallback {
		void onResult(LoginResult info);

		void onError(Throwable error);
	}

	/**
	 * onResult may receive null on unparsable JSON, or a UserInfo with only status set for "not
	 * login" or "action timeout".
	 */
	public interface UserInfoCallback {
		void onResult(UserInfo info);

		void onError(Throwable error);
	}
}
