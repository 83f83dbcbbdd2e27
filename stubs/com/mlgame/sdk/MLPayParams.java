// Stand-in for the MLGame channel SDK's pay parameters; toString shows what a payment carries.
package com.mlgame.sdk;

public class MLPayParams {
    private String productId, productName, productDesc, currency, serverId, serverName, roleId, roleName, vip, extension;
    private int price, ratio, buyNum, coinNum, roleLevel;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public void setPrice(int price) { this.price = price; }
    public void setRatio(int ratio) { this.ratio = ratio; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
    public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public void setVip(String vip) { this.vip = vip; }
    public void setExtension(String extension) { this.extension = extension; }

    @Override
    public String toString() {
        return "MLPayParams{productId=" + productId + ", productName=" + productName + ", productDesc=" + productDesc
                + ", price=" + price + ", ratio=" + ratio + ", currency=" + currency + ", buyNum=" + buyNum
                + ", coinNum=" + coinNum + ", serverId=" + serverId + ", serverName=" + serverName
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", vip=" + vip + ", extension=" + extension + "}";
    }
}
