// Stand-in for BadgeView (q.rorbin.badgeview, a badge library no registry here serves): what a
// badge offers.
package q.rorbin.badgeview;

import android.view.View;

/**
 * BadgeView's Badge also has setBadgeText, setBadgeGravity and hide.
 */
public interface Badge {
    Badge bindTarget(View target);

    Badge setBadgeNumber(int number);

    int getBadgeNumber();

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);
}
