// Stand-in for QuickBlox's QBUser: a user of the in-memory server.
package com.quickblox.users.model;

public class QBUser {

    private Integer id;
    /**
     * Fixed by the constructor here; QuickBlox's QBUser has setters for these.
     */
    private final String login;
    private final String password;
    private String email;

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
