/* Stand-in for the forum library, which can't be had here: who logs in to the forum. */
package sh.lilith.lilithforum;

public class ForumLoginParam {
    final String appId;
    final String zoneId;
    final String userId;
    final String token;
    final long roleId;
    final String extParams;
    final boolean isGuest;

    public ForumLoginParam(String appId, String zoneId, String userId, String token, long roleId,
                           String extParams, boolean isGuest) {
        this.appId = appId;
        this.zoneId = zoneId;
        this.userId = userId;
        this.token = token;
        this.roleId = roleId;
        this.extParams = extParams;
        this.isGuest = isGuest;
    }
}
