package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;

/**
 * Answer to a real-name certification query.
 */
public interface QueryCertificationCallback {
    void onQueryCertification(CertificationRect rect);
}
