/*
 * Stands in for Android's search service (the system's list of searchable activities), which
 * Robolectric lacks: its SearchManager answers no SearchableInfo. This one answers as the service
 * does, from the activity's manifest meta-data "android.app.searchable" and the XML it names.
 * A test takes it with @Config(shadows = SearchService.class).
 */
package search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

@Implements(SearchManager.class)
public class SearchService extends ShadowSearchManager {

    @Implementation
    @Override
    protected SearchableInfo getSearchableInfo(ComponentName activity) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // Reads only this activity's own searchable meta-data; Android's search service can
            // also follow android.app.default_searchable to another activity.
            return SearchableInfo.getActivityMetaData(context,
                    context.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
