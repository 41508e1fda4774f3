/*
 * Process-wide singleton serving filtered call records as LiveData. setFilter posts to
 * filterLiveData, and switchMap then calls onFilterChanged, which reloads and returns the same
 * records LiveData for every filter. Loads run on the app executor and post CallHistory results
 * into records. While registered, database changes trigger a reload, and the row limit starts at
 * 100 and grows through loadMore(true).
 */
package com.belrorix.voxox.ui.voicemail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.belrorix.voxox.internal.CallHistory;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.CallRecord;

import java.util.ArrayList;
import java.util.List;

public enum VoicemailRepository implements DatabaseManager.DatasetListener {
    INSTANCE;

    /**
     * Pairs a filter kind with optional query text; the default filter has a null query.
     */
    static final class Filter {
        private final String query;
        private final CallFilter.Kind kind;

        Filter(CallFilter.Kind kind, String query) {
            this.query = query;
            this.kind = kind;
        }
    }

    /**
     * Page size shared by all filters and kept across filter changes.
     */
    private int limit = 100;
    private final MutableLiveData<Filter> filterLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<CallRecord>> records = new MutableLiveData<>();
    /**
     * switchMap calls onFilterChanged only while results has an active observer.
     */
    private final LiveData<List<CallRecord>> results = Transformations.switchMap(filterLiveData, this::onFilterChanged);

    VoicemailRepository() {
        filterLiveData.postValue(new Filter(CallFilter.Kind.ALL, null));
    }

    private LiveData onFilterChanged(Filter filter) {
        // This is the main filtering point: fresh results will be retrieved
        reload();
        return records;
    }

    /**
     * Runs on an executor thread, which is why results are posted rather than set.
     */
    private void fetchPage(final Filter filter, final int limit) {
        queryPage(filter, limit);
    }

    private void queryPage(Filter filter, int limit) {
        records.postValue(CallHistory.INSTANCE.loadCalls(filter.kind, filter.query, limit));
    }

    @Override
    public void onDatasetChanged() {
        reload();
    }

    LiveData<List<CallRecord>> getResults() {
        return results;
    }

    CallFilter.Kind getFilterKind() {
        // Until the posted initial filter lands, the kind is that filter's: ALL.
        Filter filter = filterLiveData.getValue();
        return filter == null ? CallFilter.Kind.ALL : filter.kind;
    }

    public void reload() {
        loadMore(false);
    }

    // When asked for the next page, the limit grows by 100 only if more calls exist than are loaded
    public synchronized void loadMore(boolean next) {
        // Worked example with 250 calls: limit 100 grows to 200, then 300. The next request loads
        // nothing, since 250 is not above 300. Nothing loads before the first filter posted in the
        // constructor arrives.
        Filter filter = filterLiveData.getValue();
        if (filter != null) {
            boolean load = true;
            if (next) {
                int callCount = CallHistory.INSTANCE.getCallCount();
                if (callCount > limit) {
                    limit += 100;
                } else {
                    load = false;
                }
            }

            if (load) {
                // The lambda captures this local copy, so the query uses the limit at scheduling
                // time.
                final int limit = this.limit;
                VoxoxApp.getInstance().getExecutor().execute(() -> fetchPage(filter, limit));
            }
        }
    }

    public void register() {
        DatabaseManager.INSTANCE.addListener(this);
    }

    public void clear() {
        // Posts an empty list; the next reload replaces it.
        records.postValue(new ArrayList<>(0));
    }

    public void setFilter(Filter filter) {
        filterLiveData.postValue(filter);
    }

    public void unregister() {
        DatabaseManager.INSTANCE.removeListener(this);
    }
}
