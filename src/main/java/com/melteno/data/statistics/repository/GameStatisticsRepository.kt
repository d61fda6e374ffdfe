package com.melteno.data.statistics.repository

import android.app.Application

import com.melteno.common.model.statistics.AverageDayRank
import com.melteno.common.model.toprevenue.RevenueData
import com.melteno.common.model.toprevenue.TopRevenue

import kotlinx.coroutines.flow.Flow

/**
 * 在线版本金额累计仓库接口
 */
interface GameStatisticsRepository {
    /**
     * 获取游戏收入数据
     */
    fun getRevenueData(): Flow<RevenueData>

    /**
     * 更新游戏收入数据
     * @param newRevenue 新增收入金额
     * @param loginDay 当前登录天数
     */
    suspend fun updateRevenue(newRevenue: Double, loginDay: Int)

    /**
     * 获取胜利次数
     * @return 胜利次数Flow
     */
    fun getVictoryCount(): Flow<Int>
    
    /**
     * 获取玩家等级
     * @return 玩家等级Flow
     */
    fun getPlayerLevel(): Flow<Int>
    
    /**
     * 设置玩家等级
     */
    suspend fun setPlayerLevel(level: Int)
    
    // 打开App的次数
    suspend fun increaseAppOpenCount()
    /**
     * Emits the open count recorded through increaseAppOpenCount, which callers must invoke once
     * per launch.
     */
    fun getAppOpenCount(): Flow<Int>

    // 游戏时长排名
    fun getAverageDayRankList(): Flow<List<AverageDayRank>>

    /**
     * Takes the application so the check can inspect its process state; emits whether it is
     * currently in the foreground.
     */
    fun isAppOnForeground(application: Application): Flow<Boolean>

    /**
     * Looks up top revenue for the given package name, so results depend on which package is
     * passed.
     */
    fun getTopRevenue(packageName: String): Flow<TopRevenue>
    
    /**
     * 增加胜利次数
     */
    fun incrementVictoryCount()
    
    /**
     * 设置胜利次数
     * @param count 要设置的胜利次数
     * @see incrementVictoryCount
     */
    fun setVictoryCount(count: Int)
}
