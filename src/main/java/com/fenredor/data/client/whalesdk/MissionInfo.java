/*
 * Immutable mission record; WhaleSDK copies its four public fields, ints included, into
 * mission.begin, mission.success and mission.fail messages by name.
 */
package com.fenredor.data.client.whalesdk;

public class MissionInfo {
    public final String missionId;
    public final String missionName;
    public final int missionType;
    public final int missionCount;

    public MissionInfo(String missionId, String missionName, int missionType, int missionCount) {
        this.missionId = missionId;
        this.missionName = missionName;
        this.missionType = missionType;
        this.missionCount = missionCount;
    }
}
