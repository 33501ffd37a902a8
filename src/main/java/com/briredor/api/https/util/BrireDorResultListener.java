package com.briredor.api.https.util;

import com.briredor.api.webmodels.BrireDorWebException;

/**
 * Receives either the parsed response or a BrireDorWebException for one request.
 */
public interface BrireDorResultListener<T> {

    void onResult(T dto);

    void onError(BrireDorWebException error);

}
