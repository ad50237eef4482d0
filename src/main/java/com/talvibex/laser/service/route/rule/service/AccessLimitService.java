/*
 * Throttles callers with a Guava token bucket set to the given permits per second; tryAcquire
 * takes one permit without waiting and returns false when none is free.
 */
package com.talvibex.laser.service.route.rule.service;

import com.google.common.util.concurrent.RateLimiter;

/**
 * 限流服务类，使用谷歌令牌桶方式
 */
public class AccessLimitService {

    RateLimiter rateLimiter;

    //构造器设置每秒发放的令牌数
    public AccessLimitService(double permitsPerSecond) {
        this.rateLimiter = RateLimiter.create(permitsPerSecond);
    }

    public boolean tryAcquire(){
        if (null == rateLimiter) return false;

        return rateLimiter.tryAcquire();
    }

}
