package com.galsaza.model.rhapsody;

/**
 * The Napster (Rhapsody) account a speaker is signed in with, as the speaker's GetUserInfo
 * reports it (RhapsodyService); status is the reply's msg ("Auto_Define" when signed in, "not
 * login", "action timeout"). userId is the key the account is kept under (RhapsodyAccountStore).
 */
public class UserInfo {
    public String status;
    public String username;
    public String password;
    public String catalog;
    public String accessToken;
    public String refreshToken;
    public String expiresIn;
    public String guid;
    public boolean suspended;
    public String state;
    public String userId = "";
}
