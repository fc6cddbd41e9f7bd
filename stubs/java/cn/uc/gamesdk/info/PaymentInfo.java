/*
 * Stand-in for the UC game SDK (sign-in and billing service), which no registry serves: only what
 * com.privirix.sdk.uc.UCDelegate calls. Not the real SDK.
 */
package cn.uc.gamesdk.info;

public class PaymentInfo {
    private String roleId;
    private String roleName;
    private float amount;
    private String notifyUrl;
    private String transactionNumCP;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setTransactionNumCP(String transactionNumCP) {
        this.transactionNumCP = transactionNumCP;
    }

    public String getRoleName() {
        return roleName;
    }

    public float getAmount() {
        return amount;
    }

    public String getTransactionNumCP() {
        return transactionNumCP;
    }
}
