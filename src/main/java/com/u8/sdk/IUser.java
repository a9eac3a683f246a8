package com.u8.sdk;

/**
 * The user plugin of a channel: sign-in, sign-out, role data and the channel's own user
 * services. isSupportMethod tells which of them the channel handles.
 */
public interface IUser {

    boolean isSupportMethod(String methodName);

    void login();

    void loginCustom(String customData);

    void switchLogin();

    boolean showAccountCenter();

    void logout();

    void submitExtraData(UserExtraData extraData);

    void exit();

    void postGiftCode(String code);

    void realNameRegister();

    void queryAntiAddiction();
}
