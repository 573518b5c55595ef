/*
 * Wrapper that Gson fills from JSON, holding the signed-up account under user.
 */
package net.jalnedor.www.gameband.network.entity;

public class SignUp {
    public SignUpUser user;
}
