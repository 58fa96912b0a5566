/*
 * Mutable role record for role.login and role.register messages. WhaleSDK sends each public field
 * by name, and sends roleCreateTime in whole seconds, so 90 500 ms becomes 90.
 */
package com.fenredor.data.client.whalesdk;

import java.util.Date;

public class RoleInfo {
    public String uid;
    public String balance;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String roleVipLevel;
    public Date roleCreateTime;
    public String roleFigure;
    public String zoneName;
    public String zoneId;
    public String roleType;
    public String serverName;
    public String serverId;
    public String gender;
    public String ageInGame;
    public String accountAgeInGame;
    public String ext;
    public String partyName;
}
