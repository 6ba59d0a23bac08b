// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch, not served): a keyword
// suggestion query: the keyword and the region ("全国" for the whole country, or a city name).
package com.tencent.lbssearch.object.param;

public final class SuggestionParam {
    private final String keyword;
    private final String region;

    public SuggestionParam(String keyword, String region) {
        this.keyword = keyword;
        this.region = region;
    }

    public String getKeyword() { return keyword; }
    public String getRegion() { return region; }
}
