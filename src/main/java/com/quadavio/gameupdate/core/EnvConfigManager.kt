package com.quadavio.gameupdate.core

import com.quadavio.gameupdate.repo.SPManager
import com.quadavio.gameupdate.utils.LogHelper

/**
 * The update server's environment: dev, staging, stable or prod (an unknown name gets the prod
 * host). It is kept through SPManager, so a set env holds for later starts too.
 */
object EnvConfigManager {
    private const val DEV = "dev"
    private const val STAGING = "staging"
    private const val STABLE = "stable"

    private const val devRemoteUrl = "https://game-update-dev.studio.example"
    private const val stagingRemoteUrl = "https://game-update-staging.studio.example"
    private const val stableRemoteUrl = "https://game-update-stable.studio.example"
    private const val remoteUrl = "https://game-update.studio.example"

    private var remote = remoteUrl

    var env: String
        get() = SPManager.getEnv()
        set(value) = SPManager.setEnv(value)

    /**
     * Fixes the server of this start from the stored env.
     */
    fun init() {
        remote = when (env) {
            DEV -> devRemoteUrl
            STAGING -> stagingRemoteUrl
            STABLE -> stableRemoteUrl
            else -> remoteUrl
        }
        LogHelper.i("env: $env, remote: $remote")
    }

    /**
     * The host, without a trailing slash; request paths follow it.
     */
    fun getRemoteUrl(): String = remote
}
