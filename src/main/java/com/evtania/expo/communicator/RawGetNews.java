/*
 * Holds news records and converts each into a News object; unlike the other converters here, it
 * sets the id through setId and calls no activate.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.News;
import com.evtania.expo.system.SystemUtils;

import java.util.List;

public class RawGetNews extends RawApiAnswer
{
    public int RECORDCOUNT;
    public List<NewsItem> RECORDITEMS;

    public static class NewsItem
    {
        public long id;                          //integer(11)
        public int isorgnews;
        public long exposition_id;               // id выставки
        public String lang;                      //	varchar(7)
        public String title;                     //varchar(255)
        public String publish_up;                //	datetime
        public String image;                     //	varchar(255)
        public String fulltext;                  //	longtext

        public News toNews() {
            News news = new News();
            news.setId(id);
            news.setExpositionId(exposition_id);
            news.setFulltext(fulltext);
            news.setImage(image);
            news.setLang(lang);
            // publish_up is parsed from text with SystemUtils.StringToDateLong; lang is kept as
            // the raw code string.
            news.setPublishUp(SystemUtils.StringToDateLong(publish_up));
            news.setTitle(title);
            // isorgnews is passed as the integer received, not turned into a boolean.
            news.setIsOrgNews(isorgnews);
            return news;
        }
    }
}
