/*
 * Turns JSON payloads into immutable role and payment records. RoleInfo and PayInfo read an event
 * type, then build RoleData or PayData from a nested "data" object, or from the top-level object
 * when that is absent. PayData builds its RoleData the same way from a nested "roleData" object or
 * the same JSON. Every field is read with a default, so missing keys never throw, and mapEventType
 * normalizes event names through a static lookup table.
 */
package com.game.xg.sanguo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统一数据实体类
 */
public class XGSDKData {

    /**
     * 事件类型映射表
     * key: 原事件类型, value: 映射后的事件类型
     */
    public static final Map<String, String> EVENT_TYPE_MAP = new HashMap<>();

    static {
        // Only one rename is registered; types not in the map pass through mapEventType unchanged.
        EVENT_TYPE_MAP.put("upGrade", "upgrade");
    }

    /**
     * 映射事件类型
     * @param originalType 原始事件类型
     * @return 映射后的事件类型
     */
    public static String mapEventType(String originalType) {
        // A null or empty type is treated as "enterGame", the same default RoleInfo uses when the
        // key is absent.
        if (originalType == null || originalType.isEmpty()) {
            return "enterGame";
        }
        // For example, "upGrade" becomes "upgrade", while "upgrade" or any unregistered name comes
        // back exactly as given.
        String mappedType = EVENT_TYPE_MAP.get(originalType);
        return mappedType != null ? mappedType : originalType;
    }

    /**
     * 角色相关数据
     */
    public static class RoleData {
        /**
         * All role values are kept as strings, numeric ones like level, power and timestamps
         * included, in the text form optString produces.
         */
        public final String serverId;
        public final String serverName;
        public final String roleId;
        public final String roleName;
        public final String roleLevel;
        public final String roleGender;
        public final String rolePower;
        public final String recharge;
        public final String coinNumber;
        public final String roleProfession;
        public final String roleProfessionId;
        public final String roleFriendlist;
        public final String roleCreatetime;
        public final String roleUpLeveltime;
        public final String vipLevel;
        public final String partyId;
        public final String partyName;
        public final String oldServerId;
        public final String oldServerName;
        public final String oldRoleName;
        public final String spid;
        public final String pfSub;
        public final String platId;

        /**
         * Absent keys get fixed defaults. Ids and names become empty text; power, recharge,
         * profession, both times and partyName become "-1"; coinNumber and vipLevel become "0".
         */
        public RoleData(JSONObject json) {
            this.serverId = json.optString("serverId", "");
            this.serverName = json.optString("serverName", "");
            this.roleId = json.optString("roleId", "");
            this.roleName = json.optString("roleName", "");
            this.roleLevel = json.optString("roleLevel", "");
            this.roleGender = json.optString("roleGender", "");
            this.rolePower = json.optString("rolePower", "-1");
            this.recharge = json.optString("recharge", "-1");
            this.coinNumber = json.optString("coinNumber", "0");
            this.roleProfession = json.optString("roleProfession", "-1");
            this.roleProfessionId = json.optString("roleProfessionId", "");
            this.roleFriendlist = json.optString("roleFriendlist", "");
            this.roleCreatetime = json.optString("roleCreatetime", "-1");
            this.roleUpLeveltime = json.optString("roleUpLeveltime", "-1");
            this.vipLevel = json.optString("vipLevel", "0");
            this.partyId = json.optString("partyId", "");
            this.partyName = json.optString("partyName", "-1");
            this.oldServerId = json.optString("oldServerId", "");
            this.oldServerName = json.optString("oldServerName", "");
            this.oldRoleName = json.optString("oldRoleName", "");
            this.spid = json.optString("spid", "");
            this.pfSub = json.optString("pfSub", "");
            this.platId = json.optString("platId", "");
        }

        /**
         * Lists every role field in declaration order for logging.
         */
        @Override
        public String toString() {
            return  "RoleData: " +
                    "serverId=" + serverId + ", " +
                    "serverName=" + serverName + ", " +
                    "roleId=" + roleId + ", " +
                    "roleName=" + roleName + ", " +
                    "roleLevel=" + roleLevel + ", " +
                    "roleGender=" + roleGender + ", " +
                    "rolePower=" + rolePower + ", " +
                    "recharge=" + recharge + ", " +
                    "coinNumber=" + coinNumber + ", " +
                    "roleProfession=" + roleProfession + ", " +
                    "roleProfessionId=" + roleProfessionId + ", " +
                    "roleFriendlist=" + roleFriendlist + ", " +
                    "roleCreatetime=" + roleCreatetime + ", " +
                    "roleUpLeveltime=" + roleUpLeveltime + ", " +
                    "vipLevel=" + vipLevel + ", " +
                    "partyId=" + partyId + ", " +
                    "partyName=" + partyName + ", " +
                    "oldServerId=" + oldServerId + ", " +
                    "oldServerName=" + oldServerName + ", " +
                    "oldRoleName=" + oldRoleName + ", " +
                    "spid=" + spid + ", " +
                    "pfSub=" + pfSub + ", " +
                    "platId=" + platId;
        }
    }

    /**
     * 角色信息封装类
     * 用于封装事件类型和角色数据
     */
    public static class RoleInfo {
        public final String type;
        public final RoleData roleData;

        /**
         * type defaults to "enterGame" and is stored as read, without passing through
         * mapEventType.
         */
        public RoleInfo(JSONObject roleJson) {
            this.type = roleJson.optString("type", "enterGame");
            JSONObject data = roleJson.optJSONObject("data");
            // Accepts both {"type":…,"data":{…}} and a flat object with role keys beside type. If
            // data exists but isn't an object, optJSONObject returns null and the flat form is
            // used.
            JSONObject dataObj = (data != null) ? data : roleJson;
            this.roleData = new RoleData(dataObj);
        }
    }

    /**
     * 支付相关数据
     */
    public static class PayData {
        public final String productId;      // 商品ID
        public final String productName;    // 商品名称
        public final String productDesc;    // 商品描述
        public final int amount;            // 支付金额
        public final int count;             // 数量
        public final String positionId;     // 位置ID
        public final String positionName;   // 位置名称
        public final String payType;        // 支付方式
        public final String currency;       // 货币类型
        public final int currencyCount;     // 货币数量
        public final String orderId;        // 订单ID
        public final String account;        // 账户
        public final String payTime;        // 支付时间
        public final int ratio;             // 比例
        public final String extrasParams;   // 额外参数
        public final String callbackUrl;    // 回调地址
        public final RoleData roleData;     // 角色数据

        public PayData(JSONObject json) {
            this.productId = json.optString("productId", "");
            this.productName = json.optString("productName", "");
            this.productDesc = json.optString("productDesc", "");
            this.positionId = json.optString("positionId", "");
            this.positionName = json.optString("positionName", "");
            this.payType = json.optString("payType", "");
            // Currency defaults to "CNY" when the key is absent.
            this.currency = json.optString("currency", "CNY");
            this.orderId = json.optString("orderId", "");
            this.account = json.optString("account", "");
            this.payTime = json.optString("payTime", "");
            this.extrasParams = json.optString("extrasParams", "");
            this.callbackUrl = json.optString("callbackUrl", "");

            // Numbers are read through optString, so both JSON numbers and numeric strings work. A
            // value like "6.00", or one beyond int range, fails parseInt and keeps the default
            // assigned just before each try.
            String amountStr = json.optString("amount", "0");
            String countStr = json.optString("count", "1");
            String currencyCountStr = json.optString("currencyCount", "0");
            String ratioStr = json.optString("ratio", "1");

            // Each parse sits in its own try, so one malformed field doesn't reset the others.
            int tempAmount = 0;
            try {
                tempAmount = Integer.parseInt(amountStr.trim());
            } catch (Exception e) {}

            int tempCount = 1;
            try {
                tempCount = Integer.parseInt(countStr.trim());
            } catch (Exception e) {}

            int tempCurrencyCount = 0;
            try {
                tempCurrencyCount = Integer.parseInt(currencyCountStr.trim());
            } catch (Exception e) {}

            int tempRatio = 1;
            try {
                tempRatio = Integer.parseInt(ratioStr.trim());
            } catch (Exception e) {}

            // Clamping after parsing keeps count and ratio at least 1 and currencyCount and amount
            // at least 0. For example, amount " 600 ", count "0", ratio "x" and currencyCount "-3"
            // yield 600, 1, 1 and 0.
            this.count = (tempCount <= 0) ? 1 : tempCount;
            this.ratio = (tempRatio <= 0) ? 1 : tempRatio;
            this.currencyCount = (tempCurrencyCount < 0) ? 0 : tempCurrencyCount;
            this.amount = (tempAmount < 0) ? 0 : tempAmount;

            // Role fields may be nested under "roleData" or mixed into the payment object itself;
            // in the flat case RoleData reads its keys from this same JSON.
            JSONObject role = json.optJSONObject("roleData");
            JSONObject roleObj = (role != null) ? role : json;
            this.roleData = new RoleData(roleObj);
        }

        @Override
        public String toString() {
            // amount, count, currencyCount and ratio are not included in this string.
            return  "PayData: " +
                    "productId=" + productId + ", " +
                    "productName=" + productName + ", " +
                    "productDesc=" + productDesc + ", " +
                    "positionId=" + positionId + ", " +
                    "positionName=" + positionName + ", " +
                    "payType=" + payType + ", " +
                    "currency=" + currency + ", " +
                    "orderId=" + orderId + ", " +
                    "account=" + account + ", " +
                    "payTime=" + payTime + ", " +
                    "extrasParams=" + extrasParams + ", " +
                    "callbackUrl=" + callbackUrl + ", " +
                    "roleData=" + roleData.toString();

        }
    }

    /**
     * 支付信息封装类
     * 用于封装事件类型和支付数据
     */
    public static class PayInfo {
        public final String type;
        public final PayData payData;

        public PayInfo(JSONObject payJson) {
            // type defaults to "pay". As in RoleInfo, the payload may be nested under "data" or
            // flat, and PayData then applies its own rule for roleData, so one flat object can
            // supply type, payment and role fields together.
            this.type = payJson.optString("type", "pay");
            JSONObject data = payJson.optJSONObject("data");
            JSONObject dataObj = (data != null) ? data : payJson;
            this.payData = new PayData(dataObj);
        }
    }
}
