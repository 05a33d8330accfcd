/*
 * Carries a list of keyword strings beside the BaseEntity fields; the list is null until
 * setKeywordList is called.
 */
package cn.selretra.soundshowbar.entity;

import java.util.List;

public class KeywordsEntity extends BaseEntity {

    private List<String> keywordList;

    public final List<String> getKeywordList() {
        return keywordList;
    }

    public final void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }
}
