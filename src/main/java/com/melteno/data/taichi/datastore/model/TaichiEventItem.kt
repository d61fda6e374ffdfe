/*
 * Holds one tracked event: its country list, a base threshold, optional split settings and an
 * accumulated revenue. It carries that event between components as a Parcelable or a Bundle.
 * writeToParcel and Creator.createFromParcel must handle fields in the same order, and optional
 * doubles travel as a presence flag plus a value. toBundle and fromBundle map fields to string
 * keys. listToBundle and toListOfPairs encode and decode lists of (item, amount) pairs through
 * index-suffixed keys.
 */
package com.melteno.data.taichi.datastore.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.melteno.common.model.statistics.Country

/**
 * revenue is the only mutable field; SplitRevenueStrategy changes it in place to keep a leftover
 * below base, whereas updateRevenue builds copies instead.
 */
data class TaichiEventItem(
    val event_name: String,
    val country_code: List<Country>,
    val base: Double,
    val split_start: Double? = null,
    val split_divide: Double? = null,
    var revenue: Double = 0.0,
) : Parcelable {

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("event_name", event_name)
        // putParcelableArrayList takes an ArrayList, so the list is copied into one.
        bundle.putParcelableArrayList("country_code", ArrayList(country_code))
        bundle.putDouble("base", base)
        // A null split value writes no key, and fromBundle's containsKey check turns that absence
        // back into null.
        split_start?.let { bundle.putDouble("split_start", it) }
        split_divide?.let { bundle.putDouble("split_divide", it) }
        bundle.putDouble("revenue", revenue)
        return bundle
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(event_name)
        // The size goes first so createFromParcel knows how many Country entries to read.
        parcel.writeInt(country_code.size)
        country_code.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeDouble(base)
        // writeIf emits a 0 or 1 flag before the value; createFromParcel reads that flag in the
        // same position.
        parcel.writeIf(split_start)
        parcel.writeIf(split_divide)
        parcel.writeDouble(revenue)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Writes a presence flag followed by the value when it is not null
    private fun Parcel.writeIf(param: Double?) {
        if (param == null) {
            this.writeInt(0)
        } else {
            this.writeInt(1)
            this.writeDouble(param)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaichiEventItem> = Creator()

        @JvmStatic
        fun listToBundle(list: List<Pair<TaichiEventItem, Double>>): Bundle {
            val bundle = Bundle()
            list.forEachIndexed { index, pair ->
                bundle.putParcelable("event_item_$index", pair.first)
                // Two pairs give the keys event_item_0, revenue_0, event_item_1 and revenue_1.
                bundle.putDouble("revenue_$index", pair.second)
            }
            return bundle
        }

        @JvmStatic
        fun fromBundle(bundle: Bundle?): TaichiEventItem? {
            return bundle?.let {
                val eventName = it.getString("event_name") ?: ""
                val countryCode =
                    it.getParcelableArrayList<Country>("country_code") ?: emptyList()
                // getDouble returns 0.0 for an absent key, so missing base or revenue values read
                // as zero.
                val base = it.getDouble("base")
                val splitStart = if (it.containsKey("split_start")) it.getDouble("split_start") else null
                val splitDivide =
                    if (it.containsKey("split_divide")) it.getDouble("split_divide") else null
                val revenue = it.getDouble("revenue")

                TaichiEventItem(
                    event_name = eventName,
                    country_code = countryCode,
                    base = base,
                    split_start = splitStart,
                    split_divide = splitDivide,
                    revenue = revenue
                )
            }
        }

        // Pairs each "event_item_N" entry with its matching "revenue_N" entry
        @JvmStatic
        fun Bundle.toListOfPairs(): List<Pair<TaichiEventItem, Double>> {
            val listOfPairs = mutableListOf<Pair<TaichiEventItem, Double>>()
            // Keys are visited in keySet order rather than by index, so the result need not follow
            // the order used by listToBundle.
            for (key in keySet().filter { it.startsWith("event_item_") }) {
                // For "event_item_12", substringAfterLast("_") gives "12", so the amount is read
                // from "revenue_12".
                val indexKey = "revenue_${key.substringAfterLast("_").toInt()}"
                val eventItem: TaichiEventItem? = getParcelable(key)
                val revenue: Double = getDouble(indexKey)
                // Entries whose parcelable is missing or null are dropped rather than added.
                if (eventItem != null) {
                    listOfPairs.add(eventItem to revenue)
                }
            }
            return listOfPairs
        }
    }

    class Creator : Parcelable.Creator<TaichiEventItem> {
        override fun createFromParcel(parcel: Parcel): TaichiEventItem {
            val eventName = parcel.readString()!!
            val count = parcel.readInt()
            val countryCode = ArrayList<Country?>(count)
            for (i in 0 until count) {
                countryCode.add(parcel.readParcelable<Country>(TaichiEventItem::class.java.classLoader))
            }
            val base = parcel.readDouble()
            // Flag 0 means writeIf saw null; any other flag means a double follows.
            val splitStart = if (parcel.readInt() == 0) null else parcel.readDouble()
            val splitDivide = if (parcel.readInt() == 0) null else parcel.readDouble()
            val revenue = parcel.readDouble()
            @Suppress("UNCHECKED_CAST")
            return TaichiEventItem(eventName, countryCode as List<Country>, base, splitStart, splitDivide, revenue)
        }

        override fun newArray(size: Int): Array<TaichiEventItem?> {
            return arrayOfNulls(size)
        }
    }
}
