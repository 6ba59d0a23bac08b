/*
 * Resolves one step record's coordinates to place names and saves them as a CityDataRealmModel
 * row, updating the row if one already exists for that record's dataTime. Local GeoJSON boundaries
 * held on the shared cityStatsStore value are tried first. A city match there also fills province
 * and district from their own lazily loaded feature sets. If the local lookup finds no city,
 * reverseGeo from mapRepository is used instead. If that also fails, only the parsed-time
 * watermark in AppPrefs is advanced, and the method returns false. Otherwise the row is written,
 * and true is returned. Any exception is logged and yields false.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.CityDataRealmModel
import com.belsaren.android.footprint.prefs.AppPrefs
import io.realm.kotlin.ext.query
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * CityDataManager 内部数据解析扩展
 */
suspend fun CityDataManager.parseSinglePoint(
    stepData: com.belsaren.android.footprint.model.StepDataRealmModel,
    dayTrackPointCount: Int
): Boolean {
    // These start empty, so any field the chosen path does not set is stored as an empty string;
    // on the local path, street always stays empty.
    var nation = ""
    var province = ""
    var city = ""
    var district = ""
    var street = ""
    try {
        // 1. 使用 LocalGeoManager 加载边界并判断落点
        // 这里优先使用离线地图完成，失败了再 走腾讯 逆地理编码
        val localValue = cityStatsStore.value
        
        val longitude = stepData.longitude
        val latitude = stepData.latitude
        ///////LocalGeoManager 优先使用离线地图的数据，城市边界按需加载
        if (localValue.cachedFeatures == null) {
            println("LocalGeoManager 开始")
            localValue.cachedFeatures = localValue.loadFeatures("geo_city.geojson")
            println("LocalGeoManager 结束")
        }
        city = localValue.findFeatureNameAt(localValue.cachedFeatures, longitude, latitude)
        // A null or empty name counts as no local match and triggers remote geocoding.
        if (city.isNullOrEmpty()) {
            // 2. 如果本地匹配失败，回退到腾讯反Geo
            val tencentManager = mapRepository.value
            val addressInfo = tencentManager.reverseGeo(latitude,longitude)

            if (addressInfo == null) {
                println("CityDataManager: 坐标 (${stepData.latitude}, ${stepData.longitude}) 无法解析城市")
                
                // 虽然失败了，但也要更新时间水位线
                if (stepData.dataTime > AppPrefs.getSharedInstance().lastCityDataParsedTime) {
                    AppPrefs.getSharedInstance().lastCityDataParsedTime = stepData.dataTime
                }
                return false
            }
            nation = addressInfo.nation
            city = addressInfo.city
            province = addressInfo.province
            district = addressInfo.district
            street = addressInfo.street

            println("CityDataManager: 腾讯地图反GEO成功: $nation $province $city $district")
        }else{
            try {
                if (localValue.secondaryFeatures == null) {
                    localValue.secondaryFeatures = localValue.loadFeatures("geo_province.geojson")
                }
                province = localValue.findFeatureNameAt(localValue.secondaryFeatures, longitude, latitude)
            }catch (e: Exception){}
            try {
                if (localValue.tertiaryFeatures == null) {
                    localValue.tertiaryFeatures = localValue.loadFeatures("geo_district.geojson")
                }
                district = localValue.findFeatureNameAt(localValue.tertiaryFeatures, longitude, latitude)
            }catch (e: Exception){}
            nation = "中国"
        }



        val instant = Instant.fromEpochSeconds(stepData.dataTime)
        val d = instant.toLocalDateTime(TimeZone.currentSystemDefault())
        
        // 更新已解析时间的水位标记
        AppPrefs.getSharedInstance().lastCityDataParsedTime = stepData.dataTime

        val histRepo = getRepository().realm
        histRepo.apply {
            // dataTime is the lookup key, so a point whose dataTime is already stored updates that
            // row instead of adding a duplicate.
            val existingCityData = query<CityDataRealmModel>(
                "dataTime == $0 ",
                stepData.dataTime
            ).first().find()

            if (existingCityData != null) {
                writeBlocking {
                    // findLatest turns the queried object into its live version inside the write
                    // transaction. If it returns null, nothing is updated.
                    findLatest(existingCityData)?.apply {
                        year = d.year
                        month = d.monthNumber
                        day = d.dayOfMonth
                        this.nation = nation
                        this.city = city
                        this.province = province
                        this.district = district
                        // The parts are joined with no separator, so empty parts simply drop out
                        // of the address.
                        address = province + city +district
                        cityLatitude = stepData.latitude
                        cityLongitude = stepData.longitude
                        // sportCount takes the caller's dayTrackPointCount as given.
                        sportCount = dayTrackPointCount
                        this.street = street
                    }
                }
            } else {
                val cityData = CityDataRealmModel().apply {
                    dataTime = stepData.dataTime
                    year = d.year
                    month = d.monthNumber
                    day = d.dayOfMonth
                    this.nation = nation
                    this.city = city
                    this.province = province
                    this.district = district
                    this.street = street
                    address = province + city +district
                    cityLatitude = stepData.latitude
                    cityLongitude = stepData.longitude
                    sportCount = dayTrackPointCount
                }

                writeBlocking {
                    copyToRealm(cityData)
                }
            }
        }
        return true
    } catch (e: Exception) {
        println("CityDataManager: 解析轨迹点失败: ${e.message}")
        return false
    }
}
