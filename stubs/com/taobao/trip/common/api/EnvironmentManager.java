// Stand-in for the host app's environment switch: the environment named by the settings store's "env" key, RELEASE when unset.
package com.taobao.trip.common.api;

import com.taobao.trip.common.util.FSharedPreferences;

public class EnvironmentManager {

    public enum EnvConstant {
        DAILY, DAILY2, PRECAST, RELEASE
    }

    public static class Environment {
        public EnvConstant getEnvironmentName() {
            String env = FSharedPreferences.getSharedPreferences(FSharedPreferences.SETTINGS).getString("env", null);
            return env == null ? EnvConstant.RELEASE : EnvConstant.valueOf(env);
        }
    }

    private static final EnvironmentManager sInstance = new EnvironmentManager();
    private final Environment environment = new Environment();

    public static EnvironmentManager getInstance() {
        return sInstance;
    }

    public Environment getEnvironment() {
        return environment;
    }
}
