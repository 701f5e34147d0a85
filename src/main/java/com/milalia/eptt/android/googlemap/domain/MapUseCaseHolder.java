/*
 * Wraps a MapUseCase and rejects null at construction through CommonUtils.checkNotNullParam.
 */
package com.milalia.eptt.android.googlemap.domain;

import app.util.CommonUtils;

/**
 * Holds the MapUseCase.
 */
public final class MapUseCaseHolder {
    public final MapUseCase mapUseCase;

    public MapUseCaseHolder(final MapUseCase mapUseCase) {
        CommonUtils.checkNotNullParam(mapUseCase, "mapUseCase");
        this.mapUseCase = mapUseCase;
    }
}
