/*
 * Keeps loaded ad adapters in memory, grouped first by ad type and then by network unit id, with
 * each unit's list kept sorted so its head is the best-ranked adapter. Adapters enter through
 * pushCache and leave through pop, invalidate or the expiry sweep in refresh, and each insert or
 * removal is reported to an optional Listener. Queries such as has, get and count walk every unit
 * list of a type through a Filter built from a subscription flag, a platform mask and a grade
 * mask, where null or zero means no constraint. A shared instance comes from getInstance, and map
 * access goes through methods synchronized on the instance.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DGAdCacheDataBase {

    /**
     * Callbacks fire synchronously from inside the synchronized cache methods, so they run while
     * the instance lock is held.
     */
    public interface Listener {
        void onCacheDidInsert(DGAdCacheDataBase cache, DGAdAdapter adaptor);
        void onCacheDidRemove(DGAdCacheDataBase cache, DGAdAdapter adaptor);
    }

    /**
     * Predicate applied to every adapter of one ad type by the query helpers.
     */
    public interface Filter {
        boolean hit(DGAdAdapter adapter);
    }

    private static DGAdCacheDataBase mInstance = null;
    private Listener mListener = null;
    /**
     * Ad type to network unit id to adapters. Per-type maps are created lazily by dictForAdType,
     * even during reads.
     */
    private EnumMap<DGAdType, Map<String, ArrayList<DGAdAdapter>>> mDataBase;

    /**
     * Lazily creates the shared instance, locking on the class so concurrent first calls build
     * only one.
     */
    public static synchronized DGAdCacheDataBase getInstance() {
        if (mInstance == null) mInstance = new DGAdCacheDataBase();
        return mInstance;
    }


    // Highest discounted price first; on ties, non-subscription adapters come first.
    public static void sort(ArrayList<DGAdAdapter> cache){
        if(cache.size() < 2) return;
        Collections.sort(cache, new Comparator<DGAdAdapter>() {
            @Override
            public int compare(DGAdAdapter lop, DGAdAdapter hop) {

                // Ranking uses price times discount: price 2.0 with discount 0.5 gives 1.0 and
                // sorts ahead of price 1.5 with discount 0.6, which gives 0.9. Collections.sort is
                // stable, so fully equal adapters keep their insertion order.
                double l = lop.getPrice() * lop.getDiscount();
                double r = hop.getPrice() * hop.getDiscount();

                if (l > r) {
                    return -1;
                }
                else if (l < r) {
                    return 1;
                }
                else {
                    if (lop.isSubs() != hop.isSubs()) {
                        return lop.isSubs() ? 1 : -1;
                    }
                }
                return 0;
            }
        });
        return ;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * True when the given unit id has at least one adapter, since cacheForAd returns that list's
     * head.
     */
    public synchronized boolean has(DGAdType adType, final String sdkId) {
        return cacheForAd(adType, sdkId) != null;
    }

    public synchronized boolean has(DGAdType adType) {
        return _has(adType, 0, 0, null);
    }

    public synchronized boolean has(DGAdType adType, Boolean isSubs) {
        return _has(adType, 0, 0, isSubs);
    }

    /**
     * The value goes into the platform-mask slot of _has, not the grade slot.
     */
    public synchronized boolean hasPlatforms(DGAdType adType, long gamma) {
        return _has(adType, gamma, 0, null);
    }

    public synchronized boolean hasGrades(DGAdType adType, long gamma) {
        return _has(adType,0, gamma, null);
    }

    /**
     * Here the long is matched as a grade mask.
     */
    public synchronized boolean has(DGAdType adType, long gamma, Boolean isSubs) {
        return _has(adType, 0, gamma, isSubs);
    }

    /**
     * The first long is matched against the platform and the second against the grade, because
     * _has takes the platform mask before the grade mask.
     */
    public synchronized boolean has(DGAdType adType, long gamma, long alpha) {
        return _has(adType, gamma, alpha, null);
    }

    /**
     * platform.getValue() is used as the platform mask. The result is the first match in map
     * iteration order; each unit list is sorted, but the merged result is not re-sorted, so it is
     * not necessarily the best-ranked match across units.
     */
    public synchronized DGAdAdapter get(DGAdType adType, DGAdPlatform platform, long grade) {
        ArrayList<DGAdAdapter> adapters =  _get(adType, platform.getValue(), grade, null);
        if (adapters.isEmpty()) return null;
        return adapters.get(0);
    }

    /**
     * Returns a new list, so callers can sort or change it without touching the cached unit lists.
     */
    public synchronized ArrayList<DGAdAdapter> get(DGAdType adType) {
        return _get(adType, 0, 0, null);
    }

    public synchronized ArrayList<DGAdAdapter> get(DGAdType adType, Boolean isSubs) {
        return _get(adType, 0, 0, isSubs);
    }

    public synchronized ArrayList<DGAdAdapter> getPlatforms(DGAdType adType, long gamma) {
        return _get(adType, gamma, 0, null);
    }

    public synchronized ArrayList<DGAdAdapter> getGrades(DGAdType adType, long gamma) {
        return _get(adType, 0, gamma, null);
    }

    public synchronized ArrayList<DGAdAdapter> get(DGAdType adType, long gamma, Boolean isSubs) {
        return _get(adType, 0, gamma, isSubs);
    }

    public synchronized ArrayList<DGAdAdapter> get(DGAdType adType, long gamma, long alpha) {
        return _get(adType, gamma, alpha, null);
    }

    public synchronized int count(DGAdType adType) {
        return _count(adType, 0, 0, null);
    }

    /**
     * The long is matched as a grade mask.
     */
    public synchronized int count(DGAdType adType, long gamma) {
        return _count(adType, 0, gamma, null);
    }

    /**
     * Compares the raw price, not price times discount as sort does.
     */
    public synchronized int countHigher(DGAdType adType, final double price) {
        return _get(adType, new Filter() {
            @Override
            public boolean hit(DGAdAdapter adapter) {
                return adapter.getPrice() > price;
            }
        }).size();
    }

    /**
     * As with get(adType, gamma, alpha), gamma is the platform mask and alpha the grade mask.
     */
    public synchronized int count(DGAdType adType, long gamma, long alpha, Boolean isSubs) {
        return _count(adType, gamma, alpha, isSubs);
    }

    public synchronized void pushCache(DGAdAdapter adapter){

        // An adapter without a unit id cannot be keyed, so it is recorded as an exception,
        // invalidated and dropped rather than cached.
        if (adapter.getNetworkUnitId() == null) {
            DGAdSetting.recordException("networkUnitId is null");
            adapter.invalidate();
            return;
        }

        Map<String, ArrayList<DGAdAdapter>> adapters = dictForAdType(adapter.getAdType());
        if (adapters == null) return;

        ArrayList<DGAdAdapter> array = adapters.get(adapter.getNetworkUnitId());
        if (array == null) {
            array = new ArrayList<>();
            adapters.put(adapter.getNetworkUnitId(), array);
        }

        array.add(adapter);
        // Re-sorting after each add keeps the head of the list the best-ranked adapter, which pop
        // and cacheForAd rely on.
        DGAdCacheDataBase.sort(array);

        DGAdLog.d("AdTag %s 放入缓存 %s", adapter.getAdType(), adapter.getPlatformId());
        // The listener sees the adapter only after it is stored and the list is sorted.
        if (mListener != null) mListener.onCacheDidInsert(this, adapter);

    }

    /**
     * Sorting the merged copy gives the best adapter across all units of the type, unlike get with
     * a platform and grade.
     */
    public synchronized DGAdAdapter top(DGAdType adType) {
        ArrayList<DGAdAdapter> adapters = get(adType);
        if (adapters.isEmpty()) return null;
        DGAdCacheDataBase.sort(adapters);
        return adapters.get(0);
    }

    public synchronized boolean invalidate(DGAdAdapter adapter) {
        Map<String, ArrayList<DGAdAdapter>> adapters = dictForAdType(adapter.getAdType());
        if (adapters == null || adapters.isEmpty()) return false;

        // Matching is by reference, so only this exact adapter object is removed, and only its
        // first occurrence. When it is not found, nothing is invalidated and false is returned.
        ArrayList<DGAdAdapter> array = adapters.get(adapter.getNetworkUnitId());
        if (array == null) return false;

        for (int i = 0; i < array.size(); ++i) {
            if (array.get(i) == adapter) {
                array.remove(i);
                // The listener is told before the adapter itself is invalidated.
                if (mListener != null) mListener.onCacheDidRemove(this, adapter);
                adapter.invalidate();
                return true;
            }
        }

        return false;
    }

    public synchronized void invalidate(DGAdType adType, final String sdkId) {
        if (sdkId == null) return;
        Map<String, ArrayList<DGAdAdapter>> adapters = dictForAdType(adType);
        if (adapters == null || adapters.isEmpty()) return;

        ArrayList<DGAdAdapter> array = adapters.get(sdkId);
        if (array == null || array.isEmpty()) return;
        // The whole unit entry is dropped before the callbacks, so listeners already see the cache
        // without these adapters.
        adapters.remove(sdkId);

        for (DGAdAdapter adapter: array) {
            if (mListener != null) mListener.onCacheDidRemove(this, adapter);
            adapter.invalidate();
        }
    }

    /**
     * Removes and returns the head of the unit's sorted list, the best-ranked adapter. Unlike
     * invalidate, it does not invalidate the adapter; the caller takes it over.
     */
    public synchronized DGAdAdapter pop(DGAdType adType, final String sdkId) {
        if (sdkId == null) return null;
        Map<String, ArrayList<DGAdAdapter>> adapters = dictForAdType(adType);
        if (adapters == null || adapters.isEmpty()) return null;

        ArrayList<DGAdAdapter> array = adapters.get(sdkId);
        if (array == null || array.isEmpty()) return null;
        DGAdAdapter adapter = array.get(0);
        array.remove(0);

        DGAdLog.d("AdTag %s 取出 %s", adapter.getAdType(), adapter.getPlatformId());
        if (mListener != null) mListener.onCacheDidRemove(this, adapter);
        return adapter;
    }

    public synchronized void refresh(DGAdType adType) {
        Map<String, ArrayList<DGAdAdapter>> adapters = dictForAdType(adType);
        if (adapters == null || adapters.isEmpty()) return ;

        // Only expired adapters are removed; unit keys whose lists become empty stay in the map.
        Iterator<Map.Entry<String, ArrayList<DGAdAdapter>>> iterator = adapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<DGAdAdapter>> entry = iterator.next();
            Iterator<DGAdAdapter> sIterator = entry.getValue().iterator();
            while (sIterator.hasNext()) {
                DGAdAdapter adapter = sIterator.next();
                if (adapter.isExpired()) {
                    DGAdLog.d("DGAdCacheDataBase refresh isExpired: %s %s",adapter.getPlatformId(),adapter.getAdType());
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the loop.
                    sIterator.remove();
                    if (mListener != null) mListener.onCacheDidRemove(this, adapter);
                    adapter.invalidate();
                }
            }
        }
    }

    /**
     * Not synchronized itself, but the list comes from the synchronized get and is a copy, so
     * sorting it does not reorder the cache.
     */
    public String getDescription(DGAdType adType) {
        ArrayList<DGAdAdapter> adapters = get(adType);
        DGAdCacheDataBase.sort(adapters);
        List<String> description = new ArrayList<>();
        for (DGAdAdapter adapter: adapters) {
            // An adapter with platform id P and price 1.5 becomes "P$1.50", and the list prints as
            // "[P$1.50, ...]". The decimal separator follows the default locale.
            description.add(String.format("%s$%.2f", adapter.getPlatformId(), adapter.getPrice()));
        }
        return description.toString();
    }

    /**
     * Public, so instances apart from the shared getInstance one can be created, each with its own
     * map.
     */
    public DGAdCacheDataBase() {
        mDataBase = new EnumMap<>(DGAdType.class);
    }

    /**
     * Never returns null; a missing type gets a new empty HashMap, so even read paths can change
     * mDataBase.
     */
    private Map<String, ArrayList<DGAdAdapter>> dictForAdType(DGAdType adType) {

        Map<String, ArrayList<DGAdAdapter>> adapters = mDataBase.get(adType);
        if (adapters == null) {
            adapters = new HashMap<>();
            mDataBase.put(adType, adapters);
        }
        return adapters;
    }


    private DGAdAdapter cacheForAd(DGAdType adType, final String sdkId) {
        if (sdkId == null) {
            // A null unit id is logged as an error and treated as a miss.
            DGAdLog.e("DGAdCacheDataBase cacheForAd: sdkId is nil!");
            return null;
        }
        Map<String, ArrayList<DGAdAdapter>> adapters = dictForAdType(adType);
        if (adapters == null || adapters.isEmpty()) return null;

        ArrayList<DGAdAdapter> array = adapters.get(sdkId);
        if (array == null || array.isEmpty()) return null;

        return array.get(0);
    }

    private boolean _has(final DGAdType    adType,
                         final long        alpha,
                         final long        gamma,
                         final Boolean     isSubs) {
        // A null isSubs or a zero mask disables that test, so _has(type, 0, 0, null) is true when
        // the type holds any adapter.
        return _has(adType, new Filter() {
            @Override
            public boolean hit(DGAdAdapter adapter) {
                return (isSubs == null || adapter.isSubs() == isSubs) &&
                        (0 == gamma || adapter.getGrade().isHit(gamma)) &&
                        (0 == alpha || adapter.getPlatform().isPlatformHit(alpha));
            }
        });
    }

    private boolean _has(final DGAdType    adType,
                         Filter filter) {
        // Stops at the first adapter the filter accepts, without visiting the rest.
        Map<String, ArrayList<DGAdAdapter>> adapters = dictForAdType(adType);
        if (adapters == null || adapters.isEmpty()) return false;

        Iterator<Map.Entry<String, ArrayList<DGAdAdapter>>> iterator =  adapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<DGAdAdapter>> entry = iterator.next();
            for (DGAdAdapter adapter: entry.getValue()) {
                if (filter.hit(adapter)) {
                    return true;
                }
            }
        }

        return false;
    }

    private ArrayList<DGAdAdapter> _get(final DGAdType adType,
                                        final long  alpha,
                                        final long gamma,
                                        final Boolean isSubs) {
        return _get(adType, new Filter() {
            @Override
            public boolean hit(DGAdAdapter adapter) {
                // Same conditions as in _has: alpha goes to getPlatform().isPlatformHit and gamma
                // to getGrade().isHit.
                return (isSubs == null || adapter.isSubs() == isSubs) &&
                        (0 == gamma || adapter.getGrade().isHit(gamma)) &&
                        (0 == alpha || adapter.getPlatform().isPlatformHit(alpha));
            }
        });
    }

    /**
     * Matches are gathered unit by unit in HashMap iteration order, which has no relation to
     * price.
     */
    private ArrayList<DGAdAdapter> _get(final DGAdType adType, Filter filter) {
        ArrayList<DGAdAdapter> ret = new ArrayList<>();
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if (dict == null || dict.isEmpty()) return ret;

        Iterator<Map.Entry<String, ArrayList<DGAdAdapter>>> iterator =  dict.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<DGAdAdapter>> entry = iterator.next();
            for (DGAdAdapter adapter: entry.getValue()) {
                if (filter.hit(adapter)) {
                    ret.add(adapter);
                }
            }
        }

        return ret;
    }

    /**
     * Counts by building the full match list and taking its size.
     */
    private int _count(DGAdType  adType, long alpha, long gamma, Boolean isSubs) {
        return _get(adType, alpha, gamma, isSubs).size();
    }
}
