package com.pelviza.db;

/**
 * One saved login account, a row of the accountNumber table.
 */
public class AccountNumberData {

    /**
     * 私有的Id,用于删除和更新
     */
    private int _id;
    private String nickName;
    /**
     * The column and the member keep the spelling "passwrod" of the table schema.
     */
    private String passwrod;

    public int get_id() {
        return _id;
    }

    /**
     * Must be the row's _id for an update or delete to reach that row. A new object keeps 0 until
     * it is set.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPasswrod() {
        return passwrod;
    }

    public void setPasswrod(String passwrod) {
        this.passwrod = passwrod;
    }
}
