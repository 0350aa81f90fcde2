/*
 * Plain holder for an account id, an account session and a product pid, each exposed by a getter
 * and setter with no checks. Every field stays null until it is set, and the getter names carry
 * the snake_case field names, as in getAccount_id.
 */
package com.sydadex.smartapp.modelnew.param;

public class GetResourceParam {

    private String account_id;

    private String account_session;

    private String product_pid;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getAccount_session() {
        return account_session;
    }

    public void setAccount_session(String account_session) {
        this.account_session = account_session;
    }

    public String getProduct_pid() {
        return product_pid;
    }

    public void setProduct_pid(String product_pid) {
        this.product_pid = product_pid;
    }
}
