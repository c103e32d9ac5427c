// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): not served by any registry here;
// the data of one impression.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
