/*
 * Carries the result of a user check: the channel and game user IDs and names, a token, an
 * extension, a timestamp, a new-account mark and a success flag. The no-argument constructor
 * leaves suc false, while the full constructor and buildFromJSON both set it true. buildFromJSON
 * fills the fields from a JSON object, and toString writes most of them back out as JSON text.
 */
package com.u8.sdk.verify;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	// 渠道用户ID
	private String sdkUserID;
	// 渠道用户名称
	private String sdkUsername;
	// 游戏用户ID
	private long userID;
	// 游戏用户名称
	private String username;
	//token
	private String token;
	// 扩展字段
	private String extension;
	// 时间戳
	private String timestamp;
	// 新旧标识
	private boolean newAccount;
	// 是否成功
	private boolean suc;

	public UserInfo() {
		suc = false;
	}

	public UserInfo(long userID, String sdkUserID, String username, String sdkUsername,
			String token, String extension, String timestamp) {
		super();
		this.userID = userID;
		this.sdkUserID = sdkUserID;
		this.username = username;
		this.sdkUsername = sdkUsername;
		this.token = token;
		this.extension = extension;
		this.timestamp = timestamp;
		this.suc = true;
	}
	
	/**
	 * suc is set before any key is read. If userID, sdkUserID or token is missing, the
	 * JSONException propagates with suc already true and the fields before it already replaced.
	 * The other keys fall back to an empty string.
	 */
	public void buildFromJSON(JSONObject json) throws JSONException{
		suc = true;
		// userID is read as a string and parsed, so "1024" becomes 1024L. A non-numeric value
		// throws NumberFormatException, which is not a JSONException.
		userID = Long.parseLong(json.getString("userID"));
		sdkUserID = json.getString("sdkUserID");
		username = json.optString("username", "");
		// Reads the key sdkUserName with a capital N, while toString writes the key sdkUsername.
		sdkUsername = json.optString("sdkUserName", "");
		token = json.getString("token");
		extension = json.optString("extension", "");
		timestamp = json.optString("timestamp", "");
		
		// Only the integer 1 marks a new account. A missing key defaults to 0 and gives false, and
		// a value of 2 also gives false.
		newAccount = json.optInt( "newAccount", 0 ) == 1;
	}

	public String getExtension() {
		return extension;
	}

	public String getSdkUserID() {
		return sdkUserID;
	}
	
	public String getSdkUsername() {
		return sdkUsername;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public String getToken() {
		return token;
	}
	
	public long getUserID() {
		return userID;
	}
	
	public String getUsername() {
		return username;
	}

	public boolean isNewAccount() {
		return newAccount;
	}

	public boolean isSuc() {
		return suc;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	

	public void setNewAccount(boolean newAccount) {
		this.newAccount = newAccount;
	}
	
	public void setSdkUserID(String sdkUserID) {
		this.sdkUserID = sdkUserID;
	}

	public void setSdkUsername(String sdkUsername) {
		this.sdkUsername = sdkUsername;
	}
	
	

	public void setSuc(boolean suc) {
		this.suc = suc;
	}
	
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		// Writes suc and the seven data fields but not newAccount. If a put fails, the stack trace
		// is printed and whatever JSON was built so far is still returned.
		JSONObject json = new JSONObject();
		try{
			json.put("suc", suc);
			json.put("userID", userID);
			json.put("sdkUserID", sdkUserID);
			json.put("username", username);
			json.put("sdkUsername", sdkUsername);
			json.put("token", token);
			json.put("extension", extension);
			json.put("timestamp", timestamp);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return json.toString();
	}

}
