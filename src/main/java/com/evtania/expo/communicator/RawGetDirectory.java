/*
 * Carries the host's directory answer as a count and a flat list of items. Each item points to its
 * parent through pid and converts to a Directory with the "RU" language code.
 */
package com.evtania.expo.communicator;

import com.evtania.expo.providers.Directory;

import java.util.List;

/**
 * <p>
 * <b>Raw data</b> of request GetDirectoryRes data type.<br />
 * </p>
 */
public class RawGetDirectory extends RawApiAnswer {

        public int RECORDCOUNT;     // Number of records sent

        public List<DirectoryItem> RECORDITEMS;

        /**
         * Data type, terminal item.
         * @see Directory
         */
        public static class DirectoryItem {
            public long id;
            public long pid;
            public String title_ru;
            public String title_en;
            public String alias;
            public int published;
            public int trash;
            public String title_lang3;

            public Directory toDirectory() {

                // title_ru goes into the constructor and is also passed to setTitle on the next
                // line.
                Directory directory = new Directory("RU", this.id, this.pid, this.alias, this.title_ru);
                directory.setTitle(this.title_ru);
                directory.setTitleEn(this.title_en);
                directory.setTitleLang3(this.title_lang3);
                // trash and published become true only for the value 1; any other number gives
                // false.
                directory.setTrash(this.trash == 1);
                directory.setPublished(this.published == 1);
                return directory;

            }
        }

    }
