package com.galsaza.model.rhapsody;

/** A successful Napster (Rhapsody) login: the tokens and the member's profile. */
public class RhapsodyLoginResult extends LoginResult {
    public String accessToken;
    public String refreshToken;
    public String expiresIn;
    public String tokenType;
    public String username;
    public String firstName;
    public String lastName;
    public String guid;
    public String catalog;
}
